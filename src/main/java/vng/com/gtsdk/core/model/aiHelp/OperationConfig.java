package vng.com.gtsdk.core.model.aiHelp;

/**
 * The game's AIHelp options, handed to AIHelp as they are.
 */
public class OperationConfig {
    private final net.aihelp.config.OperationConfig config;

    public OperationConfig(net.aihelp.config.OperationConfig config) {
        this.config = config;
    }

    public net.aihelp.config.OperationConfig getConfig() {
        return config;
    }
}
