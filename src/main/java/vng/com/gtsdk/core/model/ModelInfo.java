package vng.com.gtsdk.core.model;

/**
 * Base of the models saved as JSON through Utils.saveModel; Utils.loadModel builds them back through
 * their String constructor.
 */
public abstract class ModelInfo {
    public ModelInfo() {
    }

    public ModelInfo(String json) {
    }

    public abstract String toJson();
}
