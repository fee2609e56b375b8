package vng.com.gtsdk.core.model.aiHelp;

/**
 * The game's AIHelp options, handed to AIHelp as they are.
 */
public class FaqConfig {
    private final net.aihelp.config.FaqConfig config;

    public FaqConfig(net.aihelp.config.FaqConfig config) {
        this.config = config;
    }

    public net.aihelp.config.FaqConfig getConfig() {
        return config;
    }
}
