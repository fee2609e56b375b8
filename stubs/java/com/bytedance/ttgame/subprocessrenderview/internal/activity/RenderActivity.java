// Stand-in for the sub-process render library's RenderActivity: the activity whose window hosts the views
// rendered in the player process.
package com.bytedance.ttgame.subprocessrenderview.internal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class RenderActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
