package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for Firebase Remote Config with no server: the active values are the defaults read
 * from an XML resource (defaultsMap of entries with a key and a value), and a fetch never brings
 * anything newer.
 */
public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /** There is no server to fetch from, so no fetch interval to keep. */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    /** Reads the defaults with the application's resources, found as Context-free libraries do. */
    public void setDefaultsAsync(int resourceId) {
        // Reads at once on the caller's thread; Firebase sets defaults asynchronously and returns
        // a Task.
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String key = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if ("value".equals(parser.getName())) {
                    values.put(key, parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Unreadable defaults resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /** Completes with false: there is no server, so nothing newer is ever activated. */
    public Task<Boolean> fetchAndActivate() {
        return new Task<>(false);
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
