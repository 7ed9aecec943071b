/*
 * Wraps one Google Play BillingClient for one-time (INAPP) products and reports every outcome to
 * static AppActivity callbacks. init must run first: it stores the Activity, builds the client
 * with this object as purchase listener, and connects. Every query method then returns early
 * unless checkReady passes. A purchase request looks up product details, finds the exact id and
 * launches the billing flow. Play answers in onPurchasesUpdated, and handlePurchase consumes each
 * completed purchase before passing its JSON and signature on. The same consume path serves
 * restores, which queryPurchases feeds shortly after connecting.
 */
package com.alnelia.nuan3.core.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.alnelia.nuan3.core.AppActivity;
import com.alnelia.nuan3.core.ProductModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the purchase listener for the client it builds, so Play delivers the results of flows
 * started by launchBillingFlow to onPurchasesUpdated on this instance.
 */
public class BillingHelper implements PurchasesUpdatedListener {
    private final static String TAG = "==BillingHelper==";
    /**
     * Messages shown to the user through showToast when billing setup, connection or purchase
     * verification fails.
     */
    private static final String GOOGLE_PAY_BILLING_NOT_INIT = "In-App Purchase service hasn't been initialized";
    private static final String GOOGLE_PAY_BILLING_NOT_VERIFY = "Fail on the purchase verification";
    private static final String GOOGLE_PAY_BILLING_SETTING_ERROR = "In-App Purchase service settings are abnormal";
    private static final String GOOGLE_PAY_BILLING_DISCONNECT = "In-App Purchase service is unable to connect";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile BillingHelper INSTANCE;

    /**
     * Both fields are set by init and shared by every method. billingClient is null before init
     * and again after onDestroy closes a ready connection, and checkReady treats both cases as not
     * ready.
     */
    private BillingClient billingClient = null;
    private Activity myActivity = null;

    private BillingHelper() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static BillingHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (BillingHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingHelper();
                }
            }
        }

        return INSTANCE;
    }


    /**
     * Each call replaces the stored Activity and builds a new client. Call it before any other
     * method, since showToast and launchBillingFlow use myActivity and the query methods need a
     * connected client.
     */
    public void init(Activity activity) {
        Log.d(TAG, "init");
        myActivity = activity;
        // Establish connection to billing client
        // Callback is registered to receive updates on purchase events

        billingClient = BillingClient.newBuilder(myActivity)
                .setListener(this)//purchase listener
                .enablePendingPurchases()
                .build();

        // With pending purchases enabled, Play can report purchases whose state is PENDING.
        // handlePurchase skips any purchase not yet PURCHASED, so a pending one is consumed only
        // when a later update or restore query sees it completed.
        if (!billingClient.isReady()) {
            // startConnection is asynchronous and init returns before this callback runs. A
            // purchase call made straight after init can therefore fail checkReady and return
            // silently.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    final int responseCode = billingResult.getResponseCode();
                    Log.d(TAG, "onBillingSetupFinished: " + responseCode + " "
                            + billingResult.getDebugMessage());
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // the Play Billing library startup finished.    Now it's possible to make other api requests.
                        // check for already established purchases.
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                queryPurchases();
                            }
                        };
                        // queryPurchases runs once, on the Timer's own background thread, 4000 ms
                        // after a successful setup. It feeds each owned purchase through
                        // handlePurchase with isRestore true, so leftover purchases get consumed
                        // and reported through the restore callback.
                        Timer timer = new Timer();// 实例化Timer类
                        timer.schedule(task, 4000);// 4秒后

                    } else {
                        // A setup code other than OK only shows a toast, and no retry is scheduled
                        // here.
                        showToast(GOOGLE_PAY_BILLING_SETTING_ERROR);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // No reconnection is attempted here; checkReady keeps failing until init
                    // builds and connects a client again.
                    Log.d(TAG, "GOOGLE_PAY_BILLING_DISCONNECT");
                    showToast(GOOGLE_PAY_BILLING_DISCONNECT);
                }
            });
        } else {
            Log.d(TAG, "GOOGLE_PAY_BILLING_NOT_INIT");
        }
    }

    /**
     * A Toast must be shown on the UI thread, but billing callbacks and the Timer task may run
     * elsewhere, so the message is posted through runOnUiThread. This needs init to have set
     * myActivity.
     */
    private void showToast(final String toastMessage) {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(myActivity, toastMessage, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Asks Play for the INAPP purchases the user currently owns. Handled purchases are consumed,
     * so anything returned here was not consumed before, and each one goes through handlePurchase
     * as a restore.
     */
    public void queryPurchases() {
        if (!checkReady()) {
            return;
        }

        Log.d(TAG, "queryPurchases");

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                        // The response code is only logged. A non-null list is processed whatever
                        // the code, and an empty list does nothing.
                        if (purchasesList != null) {
                            Log.d(TAG, "queryPurchases: purchasesList num = " + purchasesList.size());
                            for (int i = 0; i < purchasesList.size(); i++) {
                                Purchase purchase = purchasesList.get(i);
                                // Process the result.
                                handlePurchase(purchase,true);
                            }
                        } else {
                            Log.d(TAG, "processPurchases: with no purchases");
                        }
                    }
                }
        );
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.d(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        Log.d(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                } else {
                    for (Purchase purchase : purchases) {
                        Log.d(TAG, "purchase received");
                        // isRestore false routes a successful consume to the data callback rather
                        // than the restore callback.
                        handlePurchase(purchase,false);
                    }
                }
                break;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.d(TAG, "onPurchasesUpdated: The user already owns this item");
                break;

            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.d(TAG, "onPurchasesUpdated: Developer error");
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                AppActivity.onAppBilingCallBack(responseCode,debugMessage);
                Log.d(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
        }
    }

    /**
     * Consumes one completed purchase so the same product can be bought again, then reports it.
     * Null and non-PURCHASED purchases return with no callback. A failed verification shows a
     * toast and forwards code -100. After consumeAsync, the outcome arrives later in the listener
     * below.
     */
    private void handlePurchase(final Purchase purchase, final boolean isRestore) {
        if (purchase == null) {
            return;
        }
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "handlePurchase: purchase not completed, state = " + purchase.getPurchaseState());
            return;
        }
        if (purchase != null && !verifyDeveloperPayload(purchase)) {
            //purchase list is not null, but verify fail
            showToast(GOOGLE_PAY_BILLING_NOT_VERIFY);
            AppActivity.onAppBilingCallBack(-100,"verify payload not up to stand");
            return;
        }

        // The purchase token tells Play which purchase to consume.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(TAG, "responseCode:responseCode："+"====="+responseCode+"=========="+debugMessage);
                // JSON and signature are forwarded only after Play confirms consumption. isRestore
                // picks the callback: true when called from queryPurchases, false when called from
                // onPurchasesUpdated.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "onConsumeResponse 商品购买成功,向服务器请求======" + outToken);
                    if(isRestore){
                        Log.d(TAG, "getObfuscatedAccountId:"+purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        AppActivity.onAppBilingRestoreAndroidCallBack(purchase.getOriginalJson(),purchase.getSignature());
                    }else {
                        AppActivity.onAppBilingDataCallBack(purchase.getOriginalJson(), purchase.getSignature());
                    }
                } else {

                    // A failed consume forwards Play's response code and debug message, and
                    // neither JSON callback fires. The purchase therefore stays unconsumed, and
                    // the next queryPurchases returns it again as a restore.
                    AppActivity.onAppBilingCallBack(responseCode,"onSkuDetailsResponse: " + debugMessage);
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }




    /**
     * An OK result selects the ProductDetails path. Any other result, including an unsupported
     * feature, falls back to the SkuDetails path.
     */
    public void queryAndLaunchFlow(String id,String userId) {
        // Requires init first, because billingClient is used here before any checkReady guard.
        // isFeatureSupported answers synchronously, so the path is chosen before any network
        // query.
        BillingResult billingResult =
                billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        int responseCode = billingResult.getResponseCode();
        if(responseCode==BillingClient.BillingResponseCode.OK){
            Log.d(TAG, "queryProductDetailsAndLaunchFlow");
            queryProductDetailsAndLaunchFlow(id,userId);
        }else {
            Log.d(TAG, "querySkuDetailsAndLaunchFlow");
            querySkuDetailsAndLaunchFlow(id,userId);
        }


    }


    public void queryProductDetailsAndLaunchFlow(final String skuID,final String userId) {

        if (!checkReady()) {
            return;
        }

        Log.d(TAG, "queryProductDetailsAndLaunchFlow: " + skuID);


        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(skuID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        Log.d(TAG, "queryProductDetailsAsync");

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(
                            BillingResult billingResult,
                            List<ProductDetails> productDetailsList) {
                        // check billingResult
                        // process returned productDetailsList
                        if (billingResult == null) {
                            Log.d(TAG, "onProductDetailsResponse: null BillingResult");
                            return;
                        }
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        Log.d(TAG, "onProductDetailsResponse:responseCode："+"====="+responseCode+"=========="+debugMessage);

                        // Every non-OK code is forwarded as -102 before the switch, so the
                        // switch's error cases only add a log line. For example,
                        // SERVICE_UNAVAILABLE yields callback -102 with text containing its code,
                        // followed by one log entry.
                        if(billingResult.getResponseCode()!=BillingClient.BillingResponseCode.OK){
                            AppActivity.onAppBilingCallBack(-102,"query Sku Details error "+responseCode+" "+debugMessage);
                        }


                        switch (responseCode) {
                            case BillingClient.BillingResponseCode.OK:

                                Log.d(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);

                                // An OK result with a null list sends no callback at all. An empty
                                // list instead reaches the not-found check below and sends -101.
                                if (productDetailsList == null) {
                                    Log.d(TAG, "onProductDetailsResponse: Found null productDetailsList.");
                                } else {

                                    boolean findSkuId=false;
                                    for (ProductDetails productDetails : productDetailsList) {
                                      String productId=  productDetails.getProductId();
                                        Log.d(TAG, "获取到的商品ID====="+productId);
                                        // Matching with equals ties the launch to the requested id
                                        // even if Play returns other entries, and break stops at
                                        // the first match. For example, requesting id A with the
                                        // list [B, A] launches once with A, findSkuId ends true,
                                        // and no -101 is sent.
                                        if(skuID.equals(productId)){
                                            findSkuId=true;
                                            Log.d(TAG, "find sku success " + productDetails.toString());

                                            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                                            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                    .setProductDetails(productDetails)
                                                    .build());

                                            // Play returns the result of this flow to
                                            // onPurchasesUpdated, not to this callback.
                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                    .setObfuscatedAccountId(userId)
                                                    .build();

                                            launchBillingFlow(billingFlowParams);
                                            break;
                                        }


                                    }

                                   if(!findSkuId) {
                                       Log.d(TAG, "======can not find sku=====");
                                       AppActivity.onAppBilingCallBack(-101,"can not find sku");
                                   }

                                }
                                break;
                            case BillingClient.BillingResponseCode.ERROR:
                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                                Log.d(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                                break;
                            default:
                                Log.d(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                        }
                    }
                }
        );


    }
    /**
     * Does the same lookup and launch as queryProductDetailsAndLaunchFlow, but through the older
     * SkuDetails API, which queryAndLaunchFlow picks when the ProductDetails feature check is not
     * OK. Callback codes -101 and -102 are sent under the same conditions.
     */
    public void querySkuDetailsAndLaunchFlow(final String skuID, final String userId) {

        if (!checkReady()) {
            return;
        }

        Log.d(TAG, "querySkuDetailsAndLaunchFlow: " + skuID);


        List<String> skuIdList = new ArrayList<>();
        skuIdList.add(skuID);

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.ProductType.INAPP)
                .setSkusList(skuIdList)
                .build();

        Log.d(TAG, "querySkuDetailsAsync");

        billingClient.querySkuDetailsAsync(params,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(
                            BillingResult billingResult,
                            List<SkuDetails> skuDetailsList) {


                        if (billingResult == null) {
                            Log.d(TAG, "onSkuDetailsResponse: null BillingResult");
                            return;
                        }
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        Log.d(TAG, "onSkuDetailsResponse:responseCode："+"====="+responseCode+"=========="+debugMessage);

                        // As in the ProductDetails path, any non-OK code is forwarded as -102
                        // first and then logged by the switch.
                        if(billingResult.getResponseCode()!=BillingClient.BillingResponseCode.OK){
                            AppActivity.onAppBilingCallBack(-102,"query Sku Details error "+responseCode+" "+debugMessage);
                        }


                        switch (responseCode) {
                            case BillingClient.BillingResponseCode.OK:

                                Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);

                                if (skuDetailsList == null) {
                                    Log.d(TAG, "onSkuDetailsResponse: Found null SkuDetails.");
                                } else {

                                    boolean findSkuId=false;
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                      String sid=  skuDetails.getSku();
                                        Log.d(TAG, "获取到的商品ID====="+sid);
                                        if(skuID.equals(sid)){
                                            findSkuId=true;
                                            Log.d(TAG, "find sku success " + skuDetails.toString());

                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setSkuDetails(skuDetails)
                                                    .setObfuscatedAccountId(userId)
                                                    .build();
                                            launchBillingFlow(billingFlowParams);
                                            break;
                                        }


                                    }

                                   if(!findSkuId) {
                                       Log.d(TAG, "======can not find sku=====");
                                       AppActivity.onAppBilingCallBack(-101,"can not find sku");
                                   }

                                }
                                break;
                            case BillingClient.BillingResponseCode.ERROR:
                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                                Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                break;
                            default:
                                Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        }
                    }
                });
    }

    /**
     * Readiness is re-checked because the details callback arrives asynchronously, after onDestroy
     * or a disconnect may have happened. The returned BillingResult only says whether the flow
     * could start; its code is logged, and this method sends no AppActivity callback.
     */
    private void launchBillingFlow(BillingFlowParams billingFlowParams) {
        if (!checkReady()) {
            return;
        }
        BillingResult billingResult = billingClient.launchBillingFlow(myActivity, billingFlowParams);
        Log.d(TAG, "launchBillingFlow: BillingResponse " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());

    }

    /**
     * Ends the connection and clears the client only when it is ready; a client that never
     * connected stays referenced. Afterwards every guarded method returns early until init runs
     * again.
     */
    public void onDestroy() {
        Log.d(TAG, "destroy");
        if (billingClient != null && billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once closing connection");
            billingClient.endConnection();
            billingClient = null;
        }
    }

    private boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        //TODO Verify developer payload
        return true;
    }

    /**
     * Shared guard for the public query methods and launchBillingFlow. It returns false before
     * init, after onDestroy, and while the connection is not yet set up or has dropped.
     */
    public boolean checkReady() {
        if (billingClient == null) {
            Log.d(TAG, "billingClient not null");
            return false;
        }

        if (!billingClient.isReady()) {
            Log.d(TAG, "billingClient not ready");
            return false;
        }
        return true;
    }

    /**
     * 获取在谷歌后台创建的商品列表product
     */
    public void queryProductInfoAsync(List<String> skuIdList) {
        // Fetches price data for a list of INAPP ids, always through the SkuDetails API, and
        // passes one ProductModel per returned entry to AppActivity.dealProductInfo. skuIdList
        // must be non-null, since the loop below iterates it to copy the ids into a new list.
        Log.d(TAG, "querySkuDetails2");
        if (!checkReady()) {
            return;
        }
        Log.d(TAG, "querySkuDetails");
        List<String> skuIsList = new ArrayList<>();

        for (String skuId : skuIdList) {
            Log.d(TAG, "querySkuDetails" + skuId);
            skuIsList.add(skuId);
        }

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.ProductType.INAPP)
                .setSkusList(skuIsList)
                .build();

        Log.d(TAG, "querySkuDetailsAsync");

        billingClient.querySkuDetailsAsync(params,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(
                            BillingResult billingResult,
                            List<SkuDetails> skuDetailsList) {



                        if (billingResult == null) {
                            Log.d(TAG, "onSkuDetailsResponse: null BillingResult");
                            return;
                        }
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();

                        Log.d(TAG, "onSkuDetailsResponse:responseCode："+"====="+responseCode+"=========="+debugMessage);
                        // Unlike the purchase paths, this callback sends nothing on failure:
                        // non-OK codes and a null list are only logged.
                        switch (responseCode) {
                            case BillingClient.BillingResponseCode.OK:

                                Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);

                                if (skuDetailsList == null) {
                                    Log.d(TAG, "onSkuDetailsResponse: Found null SkuDetails.");
                                } else {

                                  ArrayList<ProductModel> productModelArrayList=new ArrayList<>();

                                    for (SkuDetails skuDetails : skuDetailsList) {


                                      String sid=  skuDetails.getSku();
                                        // 货币代码，例如 USD
                                      String pricecode=skuDetails.getPriceCurrencyCode();

                                      // getPrice is Play's formatted price string, currency sign
                                      // included. It goes into the model unparsed, next to the
                                      // separate currency code.
                                      String price=skuDetails.getPrice();
                                        Log.d(TAG, "获取到的商品ID====="+sid+ "pricecode:"+pricecode+"getPrice:"+price);
                                        ProductModel productModel=new ProductModel(sid,pricecode,price);
                                        productModelArrayList.add(productModel);

                                    }

                                    // An empty result, such as when every requested id is unknown
                                    // to Play, makes no dealProductInfo call. The receiver then
                                    // gets no call at all, just as with a failed query.
                                    if(productModelArrayList.size()>0) {
                                        AppActivity.dealProductInfo(productModelArrayList);
                                    }
                                }
                                break;
                            case BillingClient.BillingResponseCode.ERROR:
                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                                Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                break;
                            default:
                                Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        }

                    }
                });

    }

}
