/*
 * Wraps the Play Billing client as a singleton. It connects, loads product details for a fixed
 * list of in-app IDs, runs one purchase at a time and reports each outcome to native code. onStart
 * or onInit calls onConnect, and a successful setup triggers onQuery, which fills productMap. A
 * native pay request goes through jniOnPay and onPurchase, which stores the product in iapProduct
 * and launches the billing flow. The purchase listener checks the signature with SecurityTool,
 * then consumes or acknowledges the purchase, and every result ends in onPurchaseCallback, which
 * clears iapProduct. Service disconnects trigger a limited number of reconnects, counted in
 * retryConnect.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IapManager extends ManagerHelper {
    public static final String TAG = "IapManager";
    /**
     * onQuery asks only for these IDs, so only they can enter productMap and be bought through
     * onPurchase.
     */
    static final String[] INAPP_SKUS = {
            "com.zg.mahjong.fish001",//299
            "com.zg.mahjong.fish002",//499
            "com.zg.mahjong.fish003",//999
            "com.zg.mahjong.fish004",//1999
            "com.zg.mahjong.fish005",//3999
            "com.zg.mahjong.fish006",//7999

            "com.zg.mahjong.fish007",
            "com.zg.mahjong.fish008",
    };
    static final String[] AUTO_CONSUME_SKUS = {
            "com.zg.mahjong.fish001",
            "com.zg.mahjong.fish002",
            "com.zg.mahjong.fish003",
            "com.zg.mahjong.fish004",
            "com.zg.mahjong.fish005",
            "com.zg.mahjong.fish006",
            "com.zg.mahjong.fish007",
            "com.zg.mahjong.fish008",
    };
    static final String[] SUBSCRIPTION_SKUS = {};
    /**
     * Keyed by product ID and filled by query responses; a repeated ID replaces the earlier entry.
     * obtainProduct reads it.
     */
    private final HashMap<String, ProductDetails> productMap = new HashMap<>();
    static final String SKU_299 = "com.zg.mahjong.fish001";
    static final String SKU_499 = "com.zg.mahjong.fish002";
    static final String SKU_999 = "com.zg.mahjong.fish003";
    static final String SKU_1999 = "com.zg.mahjong.fish004";
    static final String SKU_3999 = "com.zg.mahjong.fish005";
    static final String SKU_7999 = "com.zg.mahjong.fish006";
    static final String SKU_SPECIAL = "com.zg.mahjong.fish007";
    static final String SKU_EXCLUSIVE = "com.zg.mahjong.fish008";
    /**
     * Built lazily by onStart or obtainBillingClient and set back to null by endConnect;
     * needRetryConnect treats null as no retry.
     */
    private BillingClient billingClient = null;

    //正在购买的商品
    ProductDetails iapProduct = null;

    /**
     * Counts reconnect attempts since the last successful setup; setConnectState(1) and endConnect
     * reset it to 0.
     */
    private int retryConnect = 0;
    /**
     * needRetryConnect uses <=, so the counter passes 0, 1, 2 and 3 and allows four retries in a
     * row; at 4 it stops.
     */
    private final static int RETRY_CONNECT_MAX = 3;

    //当前连接状态: -1 未连接, 20 连接中, 1 已连接, 2 断开, 4 失败
    private int connectState = BillingResponseCode.SERVICE_DISCONNECTED;

    /**
     * The holder class is loaded on the first call, so the instance is created lazily, and JVM
     * class initialization makes that creation thread-safe.
     */
    public static IapManager Instance() {
        return InstanceHolder.INSTANCE;
    }

    private IapManager() {

    }

    private static class InstanceHolder {
        private static final IapManager INSTANCE = new IapManager();
    }

    /**
     * Builds the client from the application context only when none exists, then starts
     * connecting; a second call does nothing.
     */
    public void onStart(Application app) {
        if (this.billingClient == null) {
            this.billingClient = BillingClient.newBuilder(app)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
            onConnect();
        }
    }

    /**
     * onConnect reuses any client that onStart already built, through obtainBillingClient, and
     * starts a connection on it.
     */
    @Override
    public void onInit(AppActivity activity) {
        super.onInit(activity);
        this.onConnect();
        onLog(TAG, "onInit");
    }

    /**
     * Closing the connection and nulling the client lets a later onStart or onConnect build a
     * fresh one.
     */
    @Override
    protected void onDestroy() {
        endConnect();
        onLog(TAG, "onDestroy");
    }

    /**
     * ******************************************************************
     * *****************************评估购买*****************************
     * ******************************************************************
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        // An OK code with a null list falls to the last branch and is reported as "error-0",
        // because OK is 0. Cancel and failure results go through the ProductDetails overload, so
        // they are dropped when no purchase is pending.
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            int resultCode = billingResult.getResponseCode();
            if (resultCode == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    onHandlePurchase(purchase);
                }
            } else if (resultCode == BillingResponseCode.USER_CANCELED) {
                onPurchaseCallback(iapProduct, Config.State.CANCEL, "User Canceled");
            } else {
                onPurchaseCallback(iapProduct, Config.State.FAILED, "error-" + resultCode);
            }
        }
    };

    /**
     * Used by handleSubs; it reports on whatever product iapProduct holds when the response
     * arrives.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            int resultCode = billingResult.getResponseCode();
            if (resultCode == BillingResponseCode.OK) {
                onPurchaseCallback(iapProduct, Config.State.SUCCESS, "ok");
            } else {
                onPurchaseCallback(iapProduct, Config.State.FAILED, "error-" + resultCode);
            }
        }
    };

    /**
     * Clears iapProduct, which frees the single purchase slot, and records stats for every status.
     * Only the four terminal states are sent on to native code, and that call is moved to the GL
     * thread where the native side runs.
     */
    public void onPurchaseCallback(String sku, int status, String msg) {
        onLog(TAG, "onPurchaseCallback::sku:: " + sku + "state: " + status + "msg:: " + msg);
        iapProduct = null;
        StatsManager.Instance().statsIap(sku, status, msg);
        if (status == Config.State.SUCCESS
                || status == Config.State.FAILED
                || status == Config.State.CANCEL
                || status == Config.State.ERROR
        ) {
            runOnGLThread(() -> {
                nativePurchaseCallback(sku, status, msg);
            });
        }
    }

    /**
     * Returns without reporting when no purchase is pending, such as a listener response that
     * arrives after the slot was cleared. Otherwise it reports under the pending product's ID.
     */
    public void onPurchaseCallback(ProductDetails productDetails, int status, String msg) {
        ProductDetails iapProduct = this.iapProduct;
        if (iapProduct == null) {
            return;
        }
        String sku = iapProduct.getProductId();
        if (productDetails.getProductId() != sku) {
            return;
        }
        onPurchaseCallback(sku, status, msg);
    }

    /**
     * Implemented in the native library; it receives the product ID, the Config.State value and a
     * short message.
     */
    public static native void nativePurchaseCallback(String sku, int status, String msg);

    /**
     * Native entry point; it moves to the UI thread because launching the billing flow needs the
     * activity.
     */
    public static void jniOnPay(String sku) {
        Instance().runOnUiThread(() -> {
            Instance().onPurchase(sku);
        });
    }

    /**
     * Rejects a request with ERROR in three cases: the service is not connected (a reconnect is
     * also tried), a purchase is already pending, or the ID is not in productMap because the query
     * has not answered yet or the ID is not in INAPP_SKUS.
     */
    public void onPurchase(String sku) {
        if (isConnected()) {
            onLog(TAG, "onPurchase::isReady" + sku);
            if (iapProduct != null) {
                onPurchaseCallback(sku, Config.State.ERROR, "Billing processing");
            } else {
                this.iapProduct = obtainProduct(sku);
                if (iapProduct != null) {
                    onPay(this.iapProduct);
                } else {
                    onPurchaseCallback(sku, Config.State.ERROR, "Product not found");
                }
            }
        } else {
            onPurchaseCallback(sku, Config.State.ERROR, "Not connected");
            // This only reconnects when the state is 2 (disconnected); a failed setup (4) or a
            // connection in progress is left alone.
            onRetryConnect();
        }
    }

    /**
     * Builds a flow for exactly one product. The outcome does not come back here; it arrives later
     * through purchasesUpdatedListener.
     */
    public void onPay(ProductDetails skuDetails) {
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(skuDetails).build();

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(productDetailsParams);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        this.billingClient.launchBillingFlow(mActivity, billingFlowParams);
    }

    /**
     * The signature is checked first, and a mismatch ends the purchase without consuming it. The
     * product type comes from iapProduct, the product being bought, not from the Purchase object.
     */
    public void onHandlePurchase(Purchase purchase) {
        if (!isSignatureValid(purchase)) {
            onPurchaseCallback(this.iapProduct, 2, "Invalid signature");
            return;
        }
        // 消费型产品消耗, 其他类型确认
        String type = this.iapProduct.getProductType();
        if (!type.equals(BillingClient.ProductType.INAPP)) {
            handleSubs(purchase);
        } else {
            handleInApp(purchase);
        }
    }

    /**
     * ******************************************************************
     * *****************************query*********************************
     * ******************************************************************
     */
    public void onQuery() {
        // Sends one INAPP entry for each ID in INAPP_SKUS. Each returned product is stored in
        // productMap, and IDs the store does not return stay absent, so obtainProduct gives null
        // for them. It runs after every successful setup, so the details refresh on each
        // reconnect.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String sku : INAPP_SKUS) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
            onLog(TAG, "onQuery::" + sku);
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                int responseCode = billingResult.getResponseCode();
                onLog(TAG, "onProductDetailsResponse::" + responseCode + "====" + productDetailsList.size());
                for (ProductDetails productDetails : productDetailsList) {
                    updateProductMap(productDetails);
                }
            }
        });
    }

    /**
     * ******************************************************************
     * *****************************Consume*********************************
     * ******************************************************************
     */
    void handleInApp(Purchase purchase) {
        //未消耗
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                int resultCode = billingResult.getResponseCode();
                if (resultCode == BillingResponseCode.OK) {
                    onPurchaseCallback(iapProduct, Config.State.SUCCESS, "ok");
                } else {
                    onPurchaseCallback(iapProduct, Config.State.FAILED, "error-" + resultCode);
                }
            }
        };
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * ******************************************************************
     * *****************************Acknowledge*****************************
     * ******************************************************************
     */
    void handleSubs(Purchase purchase) {
        // Only purchased, not yet acknowledged purchases are acknowledged; for pending or already
        // acknowledged ones no callback is sent from here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    /**
     * Returns the raw code, using the values listed at the connectState field.
     */
    public int obtainConnectState() {
        return this.connectState;
    }

    /**
     * Marks the state as connecting (20) before the asynchronous setup; the two callbacks then set
     * 2, 1 or 4.
     */
    public void onConnect() {
        this.billingClient = obtainBillingClient();
        setConnectState(20);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                onLog(TAG, "onBillingServiceDisconnected");
                setConnectState(2);
                // A disconnect can lead to another onConnect; needRetryConnect limits how many
                // times.
                onRetryConnect();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                onLog(TAG, "onBillingSetupFinished::" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    setConnectState(1);
                    // Runs the query on every successful setup; until it answers, onPurchase
                    // reports "Product not found".
                    onQuery();
                } else {
                    setConnectState(4);
                }
            }
        });
    }

    /**
     * Does nothing when no client exists. Otherwise it returns the state to -1 and resets the
     * retry counter.
     */
    void endConnect() {
        if (this.billingClient != null) {
            this.billingClient.endConnection();
            this.billingClient = null;
            this.connectState = -1;
            this.retryConnect = 0;
        }
    }

    /**
     * Builds a client from the activity's application context only when none exists and an
     * activity is set; otherwise it returns the current client, which can be null.
     */
    BillingClient obtainBillingClient() {
        if (this.billingClient == null && mActivity != null) {
            this.billingClient = BillingClient.newBuilder(mActivity.getApplicationContext())
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        return this.billingClient;
    }

    ProductDetails obtainProduct(String sku) {
        if (productMap.containsKey(sku)) {
            return productMap.get(sku);
        }
        return null;
    }

    void updateProductMap(ProductDetails productDetails) {
        String sku = productDetails.getProductId();
        productMap.put(sku, productDetails);
        onLog(TAG, sku + "::" + productDetails.getName());
    }

    /**
     * Verifies the purchase's original JSON against its signature, using the public key embedded
     * in SecurityTool.
     */
    public boolean isSignatureValid(@NonNull Purchase purchase) {
        return SecurityTool.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * Increments the counter before reconnecting. For example, with retryConnect at 3 and state 2,
     * it goes to 4 and reconnects; the next disconnect finds 4 > 3 and stops.
     */
    public void onRetryConnect() {
        onLog(TAG, "onRetryConnect::" + retryConnect + "::" + connectState);
        if (this.needRetryConnect()) {
            this.retryConnect++;
            this.onConnect();
        }
    }

    public void setConnectState(int resultCode) {
        this.connectState = resultCode;
        if (resultCode == 1) {
            this.retryConnect = 0;
        }
    }

    /**
     * Allows a retry only when a client exists, the last state is 2 and the counter is at most
     * RETRY_CONNECT_MAX.
     */
    public boolean needRetryConnect() {
        if (billingClient == null) {
            return false;
        }
        if (connectState == 2) {
            return this.retryConnect <= RETRY_CONNECT_MAX;
        }
        return false;
    }

    public boolean isConnected() {
        return connectState == 1;
    }

    public boolean isConnecting() {
        return connectState == 0;
    }

    /**
     * Maps a billing response code to a readable message and logs it; any code not listed gives
     * "Unknown".
     */
    public String billingMessage(int resultCode) {
        String message = "Unknown";
        switch (resultCode) {
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                message = "Feature not supported";
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                message = "Service disconnected";
                break;
            case BillingResponseCode.OK:
                message = "Ok";
                break;
            case BillingResponseCode.USER_CANCELED:
                message = "User canceled";
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                message = "Service unavailable";
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                message = "Billing unavailable";
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                message = "Item unavailable";
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                message = "Developer error";
                break;
            case BillingResponseCode.ERROR:
                message = "Error";
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                message = "Item already owned";
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                message = "Item not owned";
                break;
            default:
                break;
        }
        onLog(TAG, "billingMessage: " + message);
        return message;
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

    public void refreshVip() {
    }

    /**
     * Native entry point; it runs refreshVip on the UI thread.
     */
    public static void jniRefreshVip() {
        Instance().runOnUiThread(() -> {
            Instance().refreshVip();
        });
    }

    /**
     * Verifies purchase data with SHA1withRSA against an RSA public key stored in Base64-encoded
     * X.509 form.
     */
    public static class SecurityTool {
        private static final String TAG = "IABUtil/Security";
        private static final String KEY_FACTORY_ALGORITHM = "RSA";
        private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
        private static final String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt0HJV0Hdqzn3tJdSDAC0T631fEcV5Bwf8ukvQzcM0Hbzjdl9FwoZxkkhh75lAIjMvQMvSKCUxMRYX2/oWMXRxein6et1MaDIKz0sii8t0n6kDjngrR1XNfXIhh2H87HYbVLKqj3vZg0MjJqZNmREkQNTEObJ9NdCFR695JXvpVFg1/wlXZZ+N8LZP0MFGdk5HabI1KgEvU7JJmhowWYkvCBcpdIBgcbRkBPODU/M29DAGOpSIObEgCo1xFDEZmQAXxAANYbeZHSTsB0hdIb+ceablyCLpGbIc5dDJLzY0Mtt6UjJdeFeL4TWiRS7x7TLUu0wfbU5V3EPQE+FQ20LKwIDAQAB";

        /**
         * A missing RSA algorithm cannot be recovered from and is rethrown unchecked. A malformed
         * key becomes an IOException, which verifyPurchase turns into false.
         */
        private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
            try {
                byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
                KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
                return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                String msg = "Invalid key specification: " + e;
                Log.w(TAG, msg);
                throw new IOException(msg);
            }
        }

        /**
         * Bad Base64 in the signature, a bad key or a signature error all log and return false;
         * only a missing algorithm throws. getBytes uses the platform default charset, which is
         * UTF-8 on Android.
         */
        private static Boolean verify(PublicKey publicKey, String signedData, String signature) {
            byte[] signatureBytes;
            try {
                signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Base64 decoding failed.");
                return Boolean.FALSE;
            }

            try {
                Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
                sig.initVerify(publicKey);
                sig.update(signedData.getBytes());
                if (!sig.verify(signatureBytes)) {
                    Log.w(TAG, "Signature verification failed...");
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeyException e) {
                Log.e(TAG, "Invalid key specification.");
            } catch (SignatureException e) {
                Log.e(TAG, "Signature exception.");
            }
            return Boolean.FALSE;
        }

        /**
         * Returns false straight away when the data or the signature is null or empty, because
         * TextUtils.isEmpty is true for both; otherwise the result comes from verify.
         */
        public static boolean verifyPurchase(String signedData, String signature) {
            if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY)
                    || TextUtils.isEmpty(signature)) {
                Log.w(TAG, "Purchase verification failed: missing data.");
                return false;
            }

            String base64Key = BASE_64_ENCODED_PUBLIC_KEY;
            try {
                PublicKey key = generatePublicKey(base64Key);
                return verify(key, signedData, signature);

            } catch (IOException e) {
                Log.e(TAG, "Error generating PublicKey from encoded key: " + e.getMessage());
                return false;
            }
        }
    }
}
