package com.quadeno.mlbbvn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void appNameResolves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("MLBB VN", activity.getString(R.string.app_name));
    }
}
