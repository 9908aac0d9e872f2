/*
 * Each test begins with startApp and ends with stopApp. startApp resets the shared state, builds
 * and resumes a fresh AppActivity, then drains the main looper. The static helpers drive that
 * looper and read the captured logs.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app before each test as Android does, in a state that no earlier test has touched:
 * the managers are singletons that outlive an activity, and Robolectric keeps static state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    ActivityController<AppActivity> controller;
    AppActivity activity;

    @Before
    public void startApp() throws ReflectiveOperationException {
        // Only AdsManager and RemoteManager have their m_instance field cleared this way.
        // IapManager is kept and only its iapProduct is cleared, and StatsManager is left as it
        // is.
        for (Class<?> manager : new Class<?>[]{AdsManager.class, RemoteManager.class}) {
            Field instance = manager.getDeclaredField("m_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        IapManager.Instance().iapProduct = null;
        NativeGame.calls.clear();
        // setup() runs create, start, resume and visible, so every manager has been inited and
        // resumed before the test body runs.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Runs what the managers posted while starting, such as the billing client's connection
        // and product answers.
        idle();
    }

    @After
    public void stopApp() {
        // Skips the teardown when a test has already done it itself, as AppActivityTest does.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Advances the looper clock by millis and runs every task that comes due, which the
        // delayed ad callbacks and load retries need.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
