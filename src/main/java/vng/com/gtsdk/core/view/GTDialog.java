package vng.com.gtsdk.core.view;

/**
 * SDK alert dialogs, shown through Utils.showAlert.
 */
public class GTDialog {
    public interface GTDialogAction {
        void handle();
    }
}
