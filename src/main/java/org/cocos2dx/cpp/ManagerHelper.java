package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Message;
import android.util.Log;

/**
 * Base of the managers. It keeps the activity that onInit gives, runs work on its UI and GL
 * threads, and sends Config.Msg messages through the activity's Handler.
 */
public abstract class ManagerHelper {
    /**
     * Null until onInit; the thread and message helpers below throw NullPointerException if called
     * before it.
     */
    protected AppActivity mActivity;

    public void onInit(AppActivity activity) {
        this.mActivity = activity;
    }

    protected abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    protected abstract void onPause();

    protected abstract void onResume();

    protected abstract void onDestroy();

    public void runOnUiThread(Runnable runnable) {
        mActivity.runOnUiThread(runnable);
    }

    public void runOnGLThread(Runnable runnable) {
        mActivity.runOnGLThread(runnable);
    }

    /**
     * The message only takes effect if AppActivity's switch has a case for `what`.
     */
    public void sendMsg(int what) {
        mActivity.mHandler.sendEmptyMessage(what);
    }

    public void sendDelayMsg(Message msg, long millis) {
        mActivity.mHandler.sendMessageDelayed(msg, millis);
    }

    public void onLog(String tag, String message) {
        // Config.IsLog gates every log written through here.
        if (Config.IsLog) {
            Log.d(tag, message);
        }
    }
}
