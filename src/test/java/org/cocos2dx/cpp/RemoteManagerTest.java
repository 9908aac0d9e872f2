/*
 * Checks that two fetches of the ads config during one activation reach the native side only once,
 * with an empty JSON object.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class RemoteManagerTest extends AppHarness {
    @Test
    public void sendsTheAdsConfigOncePerActivation() {
        RemoteManager.jniFetchAdsConfig();
        RemoteManager.jniFetchAdsConfig();
        idle();
        assertEquals(List.of("nativeFetchAdsCallback {}"), NativeGame.calls);
    }
}
