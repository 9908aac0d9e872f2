package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine's activity. There is no engine and no GL thread here, so
 * runOnGLThread runs the work on the caller's thread.
 */
public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
