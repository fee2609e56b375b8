package vng.com.gtsdk.core.model.aiHelp;

/**
 * The game's AIHelp options, handed to AIHelp as they are.
 */
public class ConversationConfig {
    private final net.aihelp.config.ConversationConfig config;

    public ConversationConfig(net.aihelp.config.ConversationConfig config) {
        this.config = config;
    }

    public net.aihelp.config.ConversationConfig getConfig() {
        return config;
    }
}
