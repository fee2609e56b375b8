/*
 * Base for SDK screens: holds a root view and offers empty hooks for resume, back presses,
 * activity results and permission results. Both constructors call setupLocalizable, which passes
 * an exception to Utils.throwException unless a subclass overrides it.
 */
package vng.com.gtsdk.core;

import android.content.Intent;
import android.view.View;

import vng.com.gtsdk.core.helper.Utils;

public class ViewController {
    protected View view;

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    /**
     * Read by MainActivity.onBackPressed; it defaults to false, so back is ignored unless a
     * controller enables it.
     */
    public boolean allowBackButton = false;

    public ViewController() {
        view = new View(Utils.getContext());
        setupLocalizable();
    }

    public ViewController(int layoutID) {
        view = Utils.createView(layoutID);
        setupLocalizable();
    }

    /**
     * Called from the constructors, so an override runs before the subclass's own fields are
     * initialized.
     */
    protected void setupLocalizable() {
        Exception ex = new Exception("This method need be override!!!");
        Utils.throwException(ex);
    }

    public void onResume() {
    }

    /**
     * Returning false lets MainActivity dismiss this controller; returning true consumes the back
     * press.
     */
    public boolean handleBackPressed() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
