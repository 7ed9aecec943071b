/*
 * Exercises BillingHelper with its BillingClient swapped for a Mockito mock, checking which Play
 * Billing calls it makes and what it hands NativeGame, read back from the NativeGame log tag. The
 * fields res and data are what every mocked async query answers with, so each test sets them
 * before the call they should affect. Product data is built from JSON, ProductDetails through its
 * non-public constructor.
 */
package com.alnelia.nuan3.core.util;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import android.app.Activity;

import com.android.billingclient.api.*;

import org.junit.*;
import org.junit.runner.*;
import org.mockito.*;
import org.mockito.stubbing.Answer;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    Activity act = Robolectric.buildActivity(Activity.class).setup().get();
    BillingHelper h = BillingHelper.getInstance();
    BillingResult res;
    List<?> data;

    static BillingResult result(int code) {
        // The debug message carries the code, so logged messages show which result produced them,
        // for example m6 after ERROR.
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("m" + code).build();
    }

    static List<String> game() {
        return ShadowLog.getLogsForTag("NativeGame").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    static SkuDetails sku(String id) throws Exception {
        // org.json accepts the single-quoted keys and values.
        return new SkuDetails("{'productId':'" + id + "','type':'inapp','price':'$" + id + "','price_currency_code':'USD'}");
    }

    static ProductDetails product(String id) throws Exception {
        var c = ProductDetails.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        return c.newInstance("{'productId':'" + id + "','type':'inapp','oneTimePurchaseOfferDetails':{'offerIdToken':'o'}}");
    }

    private BillingClient store() throws Exception {
        // init runs first so the helper is set up before its client field is replaced.
        h.init(act);
        BillingClient c = mock(BillingClient.class);
        when(c.isReady()).thenReturn(true);
        when(c.launchBillingFlow(any(), any())).thenReturn(result(OK));
        // call the listener's one method
        Answer<?> reply = i -> { Object l = i.getArgument(1);
            // Relies on each listener interface declaring exactly one method; consume listeners
            // get the token "t", all others get data.
            return l.getClass().getInterfaces()[0].getMethods()[0].invoke(l, res, l instanceof ConsumeResponseListener ? "t" : data); };
        doAnswer(reply).when(c).queryProductDetailsAsync(any(), any());
        doAnswer(reply).when(c).querySkuDetailsAsync(any(), any());
        doAnswer(reply).when(c).queryPurchasesAsync(any(QueryPurchasesParams.class), any());
        doAnswer(reply).when(c).consumeAsync(any(), any());
        // The helper keeps its client in the private field billingClient, set here by reflection.
        var f = BillingHelper.class.getDeclaredField("billingClient");
        f.setAccessible(true);
        f.set(h, c);
        return c;
    }

    @Test
    public void noStoreSetupFailsCallsSilent() {
        h.init(act);
        // Without a store in the test environment, init shows this toast, and the later calls send
        // nothing to NativeGame.
        assertEquals("In-App Purchase service settings are abnormal", ShadowToast.getTextOfLatestToast());
        h.queryAndLaunchFlow("1", "u");
        h.queryProductInfoAsync(List.of("1"));
        assertEquals(List.of(), game());
    }

    @Test
    public void bothQueryPathsLaunchOrReport() throws Exception {
        var c = store();
        var pd = product("1");
        var sd = sku("1");
        // With PRODUCT_DETAILS supported the helper takes the ProductDetails path, otherwise the
        // SkuDetails path; each round launches for "1", reports -101 for the unknown "9", and
        // reports -102 when the query fails.
        for (int feature : new int[] {OK, FEATURE_NOT_SUPPORTED}) {
            when(c.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)).thenReturn(result(feature));
            // The wanted product sits second, so the helper must pick it by id, not by position.
            data = feature == OK ? List.of(product("2"), pd) : List.of(sku("2"), sd);
            res = result(OK);
            h.queryAndLaunchFlow("1", "u");
            h.queryAndLaunchFlow("9", "u");
            res = result(ERROR);
            h.queryAndLaunchFlow("1", "u");
        }
        var p = ArgumentCaptor.forClass(BillingFlowParams.class);
        // Two launches in all, one per path, both on this activity.
        verify(c, times(2)).launchBillingFlow(same(act), p.capture());
        // billing 5.1.0 getters: zzb account id, zzf ProductDetailsParams, zze SkuDetails
        var byPd = p.getAllValues().get(0);
        assertSame(pd, ((BillingFlowParams.ProductDetailsParams) byPd.zzf().get(0)).zza());
        assertEquals(List.of(sd), p.getValue().zze());
        // Both flows carry the account id "u".
        assertEquals("uu", byPd.zzb() + p.getValue().zzb());
        String no = "onAppBilingCallBack -101 can not find sku", err = "onAppBilingCallBack -102 query Sku Details error 6 m6";
        assertEquals(List.of(no, err, no, err), game());
    }

    @Test
    public void purchasesConsumedThenReported() throws Exception {
        var c = store();
        String json = "{'purchaseToken':'tok','obfuscatedAccountId':'u'}";
        Purchase bought = new Purchase(json, "sig"), pending = new Purchase("{'purchaseState':4}", "");
        res = result(OK);
        // The pending purchase (state 4) leaves no log entry; the bought one is consumed and, with
        // res OK, sent on as data.
        h.onPurchasesUpdated(result(OK), List.of(pending, bought));
        // A user cancel with a null list is reported as code 1 with its debug message.
        h.onPurchasesUpdated(result(USER_CANCELED), null);
        data = List.of(bought);
        h.queryPurchases();
        // When consuming fails with ITEM_NOT_OWNED, its code, 8, is reported instead of the
        // purchase.
        res = result(ITEM_NOT_OWNED);
        h.onPurchasesUpdated(result(OK), List.of(bought));
        // Three consumes of token tok: from the first update, the restore query and the failing
        // update.
        verify(c, times(3)).consumeAsync(argThat(p -> "tok".equals(p.getPurchaseToken())), any());
        assertEquals(List.of("onAppBilingDataCallBack " + json + " sig", "onAppBilingCallBack 1 m1",
                "onAppBilingRestoreAndroidCallBack " + json + " sig",
                "onAppBilingCallBack 8 onSkuDetailsResponse: m8"), game());
    }

    @Test
    public void productInfoAndDestroy() throws Exception {
        var c = store();
        res = result(OK);
        data = List.of(sku("1"), sku("2"));
        h.queryProductInfoAsync(List.of("1", "2"));
        // An empty answer for "3" sends nothing to the game, so only one dealProductInfo line
        // appears.
        data = List.of();
        h.queryProductInfoAsync(List.of("3"));
        verify(c).querySkuDetailsAsync(argThat(p -> p.getSkusList().equals(List.of("1", "2"))), any());
        assertEquals(List.of("dealProductInfo 1:USD:$1 2:USD:$2"), game());
        h.onDestroy();
        verify(c).endConnection();
    }
}
