// Stand-in for the Unity engine's host activity (com.unity3d.player.UnityPlayerActivity): it builds the
// engine's view, shows it and passes the command line on, as the engine's own activity does; no engine runs.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
    /** The command line that the engine was started with. */
    public String commandLine;

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commandLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
