/*
 * The test checks that AppHarness's setup leaves the activity resumed and the managers started,
 * and that tearing the activity down reaches the managers too.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppActivityTest extends AppHarness {
    @Test
    public void startsTheManagersAndHandsTheLifecycleOn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IApplication);
        assertTrue(activity.isResumed());
        assertTrue(IapManager.Instance().isConnected());
        for (String sku : IapManager.INAPP_SKUS) {
            assertNotNull(sku, IapManager.Instance().obtainProduct(sku));
        }
        assertTrue(AdsManager.jniIsVideoReady());
        // The resume and pause entries are the first two lines logged under MobclickAgent, so the
        // test checks their order by index.
        assertEquals("onResume AppActivity", logs("MobclickAgent").get(0));

        controller.pause().stop().destroy();
        assertEquals("onPause AppActivity", logs("MobclickAgent").get(1));
        // Once destroyed, the billing connection state reads -1.
        assertEquals(-1, IapManager.Instance().obtainConnectState());
    }
}
