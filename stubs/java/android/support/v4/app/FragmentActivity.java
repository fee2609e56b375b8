// Stand-in for the support library's FragmentActivity (android.support.v4.app.FragmentActivity, whose AAR no
// reachable registry serves). The login screens use none of its fragment members, so it is a plain
// Activity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
