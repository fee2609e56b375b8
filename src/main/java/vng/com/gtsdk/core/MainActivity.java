/*
 * Hosts the SDK's on-screen flows in one activity whose layout lets controllers add and remove
 * views, plus a loading "hub" overlay. Callers go through show, which launches the activity and
 * defers their callback until onCreate, or runs it at once when an instance is already alive.
 * currentActivity and activityStatus are static state, cleared again in onDestroy. Activity
 * results, permission results and back presses are relayed to the payment, social and login
 * managers and to the SDK's current view controller. When started without an initialized SDK or
 * after a state restore, it relaunches the app's launcher activity instead.
 */
package vng.com.gtsdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.login.adapter.CiamModule;

public class MainActivity extends FragmentActivity {
    /**
     * Pending callback for a launch in progress; it is static because the new instance reads it in
     * onCreate, and it is reset in onDestroy.
     */
    private static MainActivityStatus activityStatus;
    public static MainActivity currentActivity;

    RelativeLayout mainView;
    RelativeLayout hub;
    TextView lblHubTitle;
    boolean isShowHub = false;

    public interface MainActivityStatus {
        void onReady();
    }

    /**
     * If show is called twice before onCreate, the second callback replaces the first, so only the
     * latest one runs.
     */
    public static void show(Context context, MainActivityStatus activityStatus) {
        if (currentActivity == null) {
            MainActivity.activityStatus = activityStatus;
            context.startActivity(new Intent(context, MainActivity.class));
        } else {
            activityStatus.onReady();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the callback runs, so a show call made from inside onReady calls back
        // directly instead of launching another instance.
        currentActivity = this;
        Utils.setActivity(this);
        setContentView(R.layout.gt_main_activity);
        mainView = (RelativeLayout) findViewById(R.id.mainView);
        hub = (RelativeLayout) findViewById(R.id.hub);
        lblHubTitle = (TextView) hub.findViewById(R.id.lblTitle);
        // The hub is detached right after inflating so it stays hidden until showHub adds it back
        // to mainView.
        mainView.removeView(hub);

        // A notification launch redirects elsewhere and skips the pending callback entirely.
        if (handleNotification(getIntent())) {
            return;
        }

        // The callback runs before the restart check below, so it fires even when this instance is
        // about to finish and relaunch the app.
        if (activityStatus != null)
            activityStatus.onReady();

        // A null GTSDK.shared or a saved state means the activity was recreated by the system;
        // instead of restoring, the task is cleared and the launcher activity restarted.
        if (GTSDK.shared == null || savedInstanceState != null) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns true when the intent carries a "CurrentAct" class name. It then reopens that
     * activity, or the launcher when the SDK is not initialized, and finishes this one, so the
     * caller must stop its own work.
     */
    private boolean handleNotification(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("CurrentAct")) {
                String curActName = intent.getStringExtra("CurrentAct");
                if (GTSDK.shared == null) {
                    Intent newIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(newIntent);
                    finish();
                } else {
                    try {
                        Intent curAct = new Intent(this, Class.forName(curActName));
                        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the named
                        // activity forward instead of stacking a new one on top.
                        curAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(curAct);
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        finish();
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotification(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentActivity = null;
        activityStatus = null;
        // The finish callback is one-shot: it is invoked and then cleared, so a later destroy does
        // not call it again.
        if (GTSDK.shared != null) {
            if (GTSDK.shared.mFinishActivityCallback != null) {
                GTSDK.shared.mFinishActivityCallback.onSuccess();
                GTSDK.shared.mFinishActivityCallback = null;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GTSocialManager.shared.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GTSocialManager.shared.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back only closes a controller that allows it and whose handleBackPressed returns false;
        // with no controller, back does nothing and the activity stays open.
        ViewController vc = GTSDK.shared.currentViewController();
        if (vc != null) {
            if (vc.allowBackButton) {
                if (vc.handleBackPressed() == false) {
                    GTSDK.shared.dismissController();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all the receivers below regardless of request code.
        GTPaymentManager.shared.onActivityResult(requestCode, resultCode, data);
        Utils.printLog("onActivityResult: " + requestCode + " - " + resultCode);
        GTSocialManager.shared.onActivityResult(requestCode, resultCode, data);
        GTLoginManager.shared.onActivityResult(requestCode, resultCode, data);
        handleWebviewOnActivityResult(requestCode, resultCode, data);
        CiamModule.getInstance(Utils.getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    public void addView(View view, RelativeLayout.LayoutParams params) {
        mainView.addView(view, params);
    }

    public void removeView(View view) {
        mainView.removeView(view);
    }

    public void showHub() {
        // The flag is tested on the caller's thread and again inside the posted runnable, because
        // it is only set on the main thread; two quick calls can both pass the first test, but the
        // hub is still added once.
        if (!isShowHub) {
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isShowHub) {
                        return;
                    }
                    isShowHub = true;
                    lblHubTitle.setVisibility(View.GONE);
                    mainView.addView(hub);
                }
            });
        }
    }

    public void showHub(final String title) {
        // Unlike the untitled overload, the posted runnable checks the hub's parent rather than
        // the flag, so a hub already in place is not added a second time.
        if (!isShowHub) {
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    isShowHub = true;
                    lblHubTitle.setVisibility(View.VISIBLE);
                    lblHubTitle.setText(title);
                    if (hub.getParent() == null) mainView.addView(hub);
                }
            });
        } else {
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    lblHubTitle.setVisibility(View.VISIBLE);
                    lblHubTitle.setText(title);
                }
            });
        }

    }

    public void hideHub() {
        if (isShowHub) {
            // Removal is posted to the main thread, like the adds in the show methods.
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    isShowHub = false;
                    mainView.removeView(hub);
                }
            });
        }
    }

    private void handleWebviewOnActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK's current view controller receives the same result as the managers above.
        ViewController vc = GTSDK.shared.currentViewController();
        if (vc != null) {
            vc.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.printLog(TextUtils.join(", ", permissions));
        // Permission results go only to the current view controller, not to the managers.
        ViewController vc = GTSDK.shared.currentViewController();
        if (vc != null) {
            vc.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
