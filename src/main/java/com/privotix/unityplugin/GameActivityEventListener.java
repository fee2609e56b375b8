package com.privotix.unityplugin;

import android.content.Intent;

/**
 * Told by the game activity of its events; plug-ins override what they need.
 */
public class GameActivityEventListener {
    public GameActivityEventListener() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onSplashPlayFinished() {
    }
}
