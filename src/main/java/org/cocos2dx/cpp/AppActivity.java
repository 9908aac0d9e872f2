/*
 * The activity passes each Android lifecycle step and activity result to the managers in array
 * order, always after its own super call, so the Cocos2d-x base activity has handled the step
 * before any manager sees it. The managers share this activity and its Handler. The Handler is
 * bound to the main looper, so a message a manager sends with sendMsg or sendDelayMsg reaches
 * AdsManager on the main thread, whatever thread sent it.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Launcher activity. It starts the managers, hands its lifecycle and activity results on to them,
 * and its Handler turns their Config.Msg messages into AdsManager's calls on the main thread.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Empty until onCreate, so a lifecycle call that arrives earlier loops over nothing instead of
     * failing on null.
     */
    private ManagerHelper[] mManagers = {};

    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // For the two callback cases, msg.arg1 carries the ad's result code; a message with
            // any other what value is dropped.
            switch (msg.what) {
                case Config.Msg.INTERS_CALLBACK:
                    AdsManager.Instance().onHandlerInterCallback(msg.arg1);
                    break;
                case Config.Msg.VIDEO_CALLBACK:
                    AdsManager.Instance().onHandlerVideoCallback(msg.arg1);
                    break;
                case Config.Msg.UPDATE_BANNER:
                    AdsManager.Instance().onHandlerUpdateBanner();
                    break;
                case Config.Msg.UPDATE_NATIVE:
                    AdsManager.Instance().onHandlerUpdateNative();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StatsManager comes first: IapManager records every purchase result through it.
        mManagers = new ManagerHelper[]{StatsManager.Instance(), AdsManager.Instance(),
                IapManager.Instance(), RemoteManager.Instance()};
        // Each manager gets onInit in array order. ManagerHelper.onInit stores the activity, which
        // runOnUiThread, sendMsg and the other helpers dereference, so a manager must not use them
        // before this loop reaches it.
        for (ManagerHelper manager : mManagers) {
            manager.onInit(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ManagerHelper manager : mManagers) {
            manager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ManagerHelper manager : mManagers) {
            manager.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in the same order as start, StatsManager first, not in reverse.
        super.onDestroy();
        for (ManagerHelper manager : mManagers) {
            manager.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every manager is handed every result, whatever the request code, so each manager has to
        // filter the codes it did not start.
        super.onActivityResult(requestCode, resultCode, data);
        for (ManagerHelper manager : mManagers) {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
