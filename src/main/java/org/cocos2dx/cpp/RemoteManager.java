/*
 * Loads Firebase Remote Config once at startup, with defaults from an XML resource and a
 * fetch-and-activate call. Native code then asks for the "ads_config" string through
 * jniFetchAdsConfig, and fetchAdsConfig hands it to AdsManager's native callback on the GL thread.
 * m_isSent makes each value be sent only once, until a fetch activates new values and clears the
 * flag.
 */
package org.cocos2dx.cpp;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zg.mahjong.fish.R;

public class RemoteManager extends ManagerHelper {
    private static final String TAG = "RemoteManager";

    private static RemoteManager m_instance = null;

    /**
     * A lazy singleton; synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized RemoteManager Instance() {
        if (m_instance == null) {
            m_instance = new RemoteManager();
        }
        return m_instance;
    }

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void onInit(AppActivity activity) {
        super.onInit(activity);
        // If setup throws, the exception is swallowed and mFirebaseRemoteConfig may stay null, so
        // fetchAdsConfig returns early.
        try {
            this.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(600 * 60)
                    .build();
            this.mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            this.mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_default);

            this.mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(mActivity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                // The result is true only when newly fetched values were
                                // activated. It then clears m_isSent so the next fetchAdsConfig
                                // sends the fresh value.
                                m_updated = task.getResult();
                                if (m_updated) {
                                    m_isSent = false;
                                }
                                onLog(TAG, "Fetch Failed::" + m_updated);
                            } else {
                                onLog(TAG, "Fetch Failed");
                            }
                        }
                    });

        } catch (Exception e) {
        }
    }

    /**
     * Native entry point; the read is moved to the UI thread.
     */
    public static void jniFetchAdsConfig() {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().fetchAdsConfig();
            }
        });
    }

    boolean m_updated = false;
    boolean m_isSent = false;

    /**
     * Before the fetch completes, getString returns the defaults or the last activated value.
     * m_isSent is set before the read, so even if the read throws, later calls return early until
     * a fetch activates new values.
     */
    public void fetchAdsConfig() {
        if (mFirebaseRemoteConfig == null) {
            return;
        }
        if (m_isSent) {
            return;
        }
        m_isSent = true;
        try {
            String configData = mFirebaseRemoteConfig.getString("ads_config");
            onLog(TAG, "fetchAdsConfig::" + configData);
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    AdsManager.nativeFetchAdsCallback(configData);
                }
            });

        } catch (Exception e) {
            onLog(TAG, "fetchRemoteConfig Exception");
        }
    }

    /**
     * These lifecycle hooks only log.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onLog(TAG, "onActivityResult");
    }

    @Override
    protected void onPause() {
        onLog(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        onLog(TAG, "onResume");
    }

    @Override
    protected void onDestroy() {
        onLog(TAG, "onDestroy");
    }
}
