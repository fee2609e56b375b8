// Stand-in for AIHelp's operation-page options (net.aihelp.config.OperationConfig).
package net.aihelp.config;

public class OperationConfig {
    private final String title;
    private final int selectIndex;
    private final ConversationConfig conversationConfig;

    OperationConfig(String title, int selectIndex, ConversationConfig conversationConfig) {
        this.title = title;
        this.selectIndex = selectIndex;
        this.conversationConfig = conversationConfig;
    }

    public String getConversationTitle() {
        return title;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public ConversationConfig getConversationConfig() {
        return conversationConfig;
    }

    public static class Builder {
        private String title;
        private int selectIndex;
        private ConversationConfig conversationConfig;

        public Builder setConversationTitle(String v) {
            title = v;
            return this;
        }

        public Builder setSelectIndex(int v) {
            selectIndex = v;
            return this;
        }

        public Builder setConversationConfig(ConversationConfig v) {
            conversationConfig = v;
            return this;
        }

        public OperationConfig build() {
            return new OperationConfig(title, selectIndex, conversationConfig);
        }
    }
}
