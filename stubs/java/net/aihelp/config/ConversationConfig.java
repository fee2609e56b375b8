// Stand-in for AIHelp's conversation options (net.aihelp.config.ConversationConfig).
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

public class ConversationConfig {
    private final ConversationIntent intent;
    private final boolean alwaysShowHumanSupportButton;

    ConversationConfig(ConversationIntent intent, boolean alwaysShowHumanSupportButton) {
        this.intent = intent;
        this.alwaysShowHumanSupportButton = alwaysShowHumanSupportButton;
    }

    public ConversationIntent getConversationIntent() {
        return intent;
    }

    public boolean isAlwaysShowHumanSupportButtonInBotPage() {
        return alwaysShowHumanSupportButton;
    }

    public static class Builder {
        private ConversationIntent intent = ConversationIntent.BOT_SUPPORT;
        private boolean alwaysShow;

        public Builder setConversationIntent(ConversationIntent v) {
            intent = v;
            return this;
        }

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean v) {
            alwaysShow = v;
            return this;
        }

        public ConversationConfig build() {
            return new ConversationConfig(intent, alwaysShow);
        }
    }
}
