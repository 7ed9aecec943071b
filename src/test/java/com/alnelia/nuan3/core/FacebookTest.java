/*
 * Drives the app's Facebook login and FacebookAdapter calls under Robolectric against a
 * GraphApiStandIn. Each test starts from setUp's user 7 with both permissions granted, then
 * changes the token, permissions or error code, and reads outcomes from the shared got list, which
 * both the login lambda and the listener L append to. The until helper pumps the main looper while
 * background requests finish, and loginScreen checks the login request the SDK is about to show.
 */
package com.alnelia.nuan3.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.okhttp.HttpsHandler;
import com.android.okhttp.internal.tls.OkHostnameVerifier;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.standin.facebook.GraphApiStandIn;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Once the first setUp sets this, every later setUp skips the block, because
     * URL.setURLStreamHandlerFactory throws an Error if it is set a second time in the same JVM.
     */
    static boolean androidHttps;
    GraphApiStandIn fb;
    Activity act;
    ShadowActivity sa;
    /**
     * Outcomes in arrival order; each assertion compares the whole list, so an extra or missing
     * callback fails the test.
     */
    final List<String> got = new ArrayList<>();
    final FacebookAdapter ad = FacebookAdapter.getInstance();

    /**
     * One listener for invites, shares and friend pages, so a test can pass the same instance to
     * every adapter call.
     */
    class L implements FacebookAdapter.OnInviteFinishedListener, FacebookAdapter.OnShareFinishedListener,
            FacebookAdapter.OnRequestFriendListFinishedListener {
        /**
         * Paging cursor from the last friend page, handed back to requestFriendNextList; null once
         * the last page has been seen.
         */
        Object next;
        public void onSuccess() { got.add("ok"); }
        public void onCancel() { got.add("cancel"); }
        public void onError() { got.add("error"); }
        public void onSuccess(Map<String, FacebookAdapter.User> m, Object n) {
            StringBuilder b = new StringBuilder();
            // The TreeMap sorts friends by map key, so the line does not depend on the map's
            // iteration order; id, name and picture URL are run together, and each user ends in a
            // space.
            for (FacebookAdapter.User u : new TreeMap<>(m).values()) b.append(u.getId() + u.getName() + u.getPictureUrl() + " ");
            got.add(b + (n == null ? "end" : "more"));
            next = n;
        }
    }

    @Before
    public void setUp() throws Exception {
        if (!androidHttps) { // Android's own HTTPS stack from android-all, as on a device
            // Returning null for every other protocol leaves http and the rest on the JVM's
            // default handlers.
            URL.setURLStreamHandlerFactory(p -> p.equals("https") ? new HttpsHandler() : null);
            HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
            androidHttps = true;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        fb = new GraphApiStandIn();
        // Points the SDK at the domain fb reports, so its Graph calls go there.
        FacebookSdk.setFacebookDomain(fb.domain());
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
        sa = shadowOf(act);
        fb.user = new String[] {"7", "Ann", "https://p/7"};
        fb.permissions.put("public_profile", "granted");
        fb.permissions.put("user_friends", "granted");
    }

    @After
    public void tearDown() {
        fb.stop();
    }

    void token() {
        AccessToken.setCurrentAccessToken(new AccessToken("tk", FacebookSdk.getApplicationId(), "7",
                null, null, null, null, null, null));
    }

    /**
     * Polls at most 1000 times with a 10 ms sleep, about ten seconds, idling the main looper each
     * round so posted callbacks run. It does not fail on timeout; the assertion that follows does.
     */
    void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    void login(int type) {
        // Each login records "result user type", with the user as id, name and picture URL, or
        // null, so the type passed in shows which call a result belongs to.
        LoginClient.getInstance().login(act, (r, u, t) -> got.add(r + " " + (u == null ? null
                : u.getId() + " " + u.getName() + " " + u.getPictureUrl()) + " " + t), type);
    }

    Intent loginScreen() {
        Intent i = sa.getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), i.getComponent().getClassName());
        // Reads the login request back through a Parcel; this relies on the request writing its
        // login behavior first and its permission list right after.
        Parcel p = Parcel.obtain();
        ((Parcelable) i.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request")).writeToParcel(p, 0);
        p.setDataPosition(0);
        assertEquals("WEB_VIEW_ONLY", p.readString());
        assertEquals(Arrays.asList("public_profile", "user_friends"), p.createStringArrayList());
        return i;
    }

    @Test
    public void loginScreenCancelRetryAndError() throws Exception {
        AccessToken.setCurrentAccessToken(null);
        login(1);
        login(2);
        Intent i = loginScreen();
        // A second login while the first screen is still open starts no new screen and, judging by
        // the final list, never reports.
        assertNull(sa.getNextStartedActivity());
        sa.receiveResult(i, Activity.RESULT_CANCELED, null);
        token();
        // With a token present but user_friends declined, login(3) has to wait on a background
        // round trip before it shows the login screen again, hence the until.
        fb.permissions.put("user_friends", "declined");
        login(3);
        until(() -> sa.peekNextStartedActivity() != null);
        sa.receiveResult(loginScreen(), Activity.RESULT_CANCELED, null);
        // A Graph error code makes login(4) fail; the final list shows a cancel reported as 1 and
        // this error as 0.
        fb.errorCode = 100;
        login(4);
        until(() -> got.size() == 3);
        assertEquals(Arrays.asList("1 null 1", "1 null 3", "0 null 4"), got);
    }

    @Test
    public void friendsAfterLoginPagedAndLogoutClears() throws Exception {
        L l = new L();
        // Before any token exists this request fails, which gives the first entry, "error".
        ad.requestFriendList(2, l);
        token();
        login(5);
        // A finished login reports -1 with the user and its type, 5, as the second entry.
        until(() -> got.size() == 2);
        fb.friends.add(new String[] {"8", "Bo", "https://p/8"});
        // The friend with no id never shows up in any page, so the first page of two lists only
        // friend 8.
        fb.friends.add(new String[] {null, "Nx", "https://p/x"});
        fb.friends.add(new String[] {"9", "Cy", "https://p/9"});
        ad.requestFriendList(2, l);
        until(() -> got.size() == 3);
        ad.requestFriendNextList(l.next, l);
        until(() -> got.size() == 4);
        // The cursor is null after the last page, and this request fails without any waiting, so
        // the fifth entry is already in place for the assertion.
        ad.requestFriendNextList(l.next, l);
        assertEquals(Arrays.asList("error", "-1 7 Ann https://p/7 5", "8Bohttps://p/8 more",
                "9Cyhttps://p/9 end", "error"), got);
        ad.logout();
        assertNull(ad.getUser());
    }

    @Test
    public void inviteCannotShowShareDialogsShowAndAnswer() throws Exception {
        token();
        L l = new L();
        // The invite cannot be shown here and reports error; publish opens a feed dialog whose
        // link the assertions read back from the intent.
        ad.invite(act, "https://app/link", "https://app/p.png", l);
        ad.publish(act, "https://c/1", "https://c/1.png", "T", "D", l);
        Intent i = sa.getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), i.getComponent().getClassName());
        Bundle args = NativeProtocol.getMethodArgumentsFromIntent(i);
        assertEquals("feed", args.getString("action"));
        assertEquals("https://c/1", args.getBundle("params").getString("link"));
        // An OK result with an empty bundle reports ok; the photo share below answers with a
        // cancel exception and reports cancel.
        sa.receiveResult(i, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(i, new Bundle(), null));
        ad.publishPhoto(act, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), l);
        i = sa.getNextStartedActivity();
        args = NativeProtocol.getMethodArgumentsFromIntent(i);
        assertEquals("share", args.getString("action"));
        // The 4x4 bitmap travels as a single media entry.
        assertEquals(1, args.getBundle("params").getStringArray("media").length);
        sa.receiveResult(i, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(i, null, new FacebookOperationCanceledException()));
        assertEquals(Arrays.asList("error", "ok", "cancel"), got);
    }
}
