// Stand-in for AIHelp's FAQ options (net.aihelp.config.FaqConfig).
package net.aihelp.config;

import net.aihelp.config.enums.ShowConversationMoment;

public class FaqConfig {
    private final ShowConversationMoment moment;

    FaqConfig(ShowConversationMoment moment) {
        this.moment = moment;
    }

    public ShowConversationMoment getShowConversationMoment() {
        return moment;
    }

    public static class Builder {
        private ShowConversationMoment moment = ShowConversationMoment.NEVER;

        public Builder setShowConversationMoment(ShowConversationMoment v) {
            moment = v;
            return this;
        }

        public FaqConfig build() {
            return new FaqConfig(moment);
        }
    }
}
