/*
 * The tests exercise IapManager's purchase path against the billing client under src/stubs and
 * check the native callback lines and the analytics logs it produces. Setting iapProduct by hand
 * marks a purchase as under way, and setConnectState forces a connection state, so each branch can
 * be reached with no store.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class IapManagerTest extends AppHarness {
    private static final String SKU = IapManager.INAPP_SKUS[0];

    @Test
    public void unpaidPurchaseReportsUserCanceled() {
        // The billing client answers every flow USER_CANCELED with no purchase, and that arrives
        // at the native side as code 3.
        IapManager.jniOnPay(SKU);
        idle();
        assertEquals(List.of("nativePurchaseCallback " + SKU + " 3 User Canceled"), NativeGame.calls);
        // z_attr is whatever the latest statsDay gave
        assertTrue(lastOf(logs("FirebaseAnalytics")).matches("event_iap_pay z_attr=\\S+ z_msg=User Canceled z_name=" + SKU));
    }

    @Test
    public void refusesWithoutConnectionDuringAPurchaseOrForAnUnknownProduct() {
        IapManager iap = IapManager.Instance();
        // Three refusals in a row: an unknown id, then a purchase already under way, then
        // connection state 2.
        IapManager.jniOnPay("com.zg.mahjong.unknown");
        iap.iapProduct = iap.obtainProduct(SKU);
        IapManager.jniOnPay(SKU);
        // State 2 counts as not connected, and the refusal starts a reconnect, which the last
        // assertion checks.
        iap.setConnectState(2);
        IapManager.jniOnPay(SKU);
        idle();
        assertEquals(List.of(
                "nativePurchaseCallback com.zg.mahjong.unknown 4 Product not found",
                "nativePurchaseCallback " + SKU + " 4 Billing processing",
                "nativePurchaseCallback " + SKU + " 4 Not connected"), NativeGame.calls);
        // the refusal for no connection reconnected
        assertTrue(iap.isConnected());
    }

    @Test
    public void invalidSignatureIsNeverConsumed() throws JSONException {
        IapManager iap = IapManager.Instance();
        iap.iapProduct = iap.obtainProduct(SKU);
        // The signature does not verify, so the purchase is reported with code 2 and is never
        // consumed.
        iap.onHandlePurchase(new Purchase("{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"token\"}", "c2lnbmF0dXJl"));
        idle();
        assertEquals(List.of("nativePurchaseCallback " + SKU + " 2 Invalid signature"), NativeGame.calls);
    }

    @Test
    public void consumingReportsOkOrTheError() throws JSONException {
        IapManager iap = IapManager.Instance();
        iap.iapProduct = iap.obtainProduct(SKU);
        // With a token, the client's consume answers OK, reported as "1 ok"; with no token it
        // answers DEVELOPER_ERROR, 5, reported as "2 error-5".
        iap.handleInApp(new Purchase("{\"purchaseToken\":\"token\"}", ""));
        idle();
        iap.iapProduct = iap.obtainProduct(SKU);
        iap.handleInApp(new Purchase("{}", ""));
        idle();
        assertEquals(List.of("nativePurchaseCallback " + SKU + " 1 ok",
                "nativePurchaseCallback " + SKU + " 2 error-5"), NativeGame.calls);
    }

    @Test
    public void reconnectsAtMostFourTimesInARow() {
        IapManager iap = IapManager.Instance();
        // Starting from state 1, each round sets state 2 and asks for a retry. Reading 20
        // afterwards means a reconnect began, and the fifth retry in a row is refused.
        iap.setConnectState(1);
        List<Boolean> reconnected = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            iap.setConnectState(2);
            iap.onRetryConnect();
            reconnected.add(iap.obtainConnectState() == 20);
        }
        assertEquals(List.of(true, true, true, true, false), reconnected);
    }

    private static String lastOf(List<String> lines) {
        return lines.get(lines.size() - 1);
    }
}
