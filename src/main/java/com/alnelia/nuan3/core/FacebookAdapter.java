/*
 * Wraps the Facebook SDK behind one process-wide instance that handles login, friend lists, app
 * invites, and link or photo sharing, and reports each outcome through small listener interfaces.
 * initialize creates the CallbackManager and registers the login callback once; after that, the
 * host Activity must forward onActivityResult here so the SDK can finish logins and dialogs. Login
 * runs as a chain of asynchronous Graph calls: an existing or new token is checked for the granted
 * permissions, then the /me profile is fetched and kept as the current User. The friend-list calls
 * require that stored profile and page through results with an opaque next handle.
 */
package com.alnelia.nuan3.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookAdapter {

    /**
     * Set once by getInstance; volatile so the double-checked lock never publishes a partly built
     * instance to another thread.
     */
    private static volatile FacebookAdapter instance;
    private static final String TAG = "FacebookAdapter";
    private static final String PERMISSION_STATUS_GRANTED = "granted";
    /**
     * Both must show status granted in the /me permissions list before login fetches the profile;
     * otherwise the login dialog is shown again.
     */
    private static final Collection<String> READ_PERMISSIONS =
            Arrays.asList("public_profile", "user_friends");

    public interface OnLoginFinishedListener {
        void onSuccess(User profile);
        void onCancel();
        void onError();
    }

    public interface OnInviteFinishedListener {
        void onSuccess();
        void onCancel();
        void onError();
    }

    public interface OnShareFinishedListener {
        void onSuccess();
        void onCancel();
        void onError();
    }

    public interface OnRequestFriendListFinishedListener {
        /**
         * next is the SDK's request for the following page, typed as Object; hand it back to
         * requestFriendNextList to load more.
         */
        void onSuccess(Map<String, User> friendList, Object next);
        void onError();
    }

    private FacebookAdapter() { }

    public static FacebookAdapter getInstance() {
        if (instance == null) {
            synchronized (FacebookAdapter.class) {
                if (instance == null) {
                    instance = new FacebookAdapter();
                }
            }
        }
        return instance;
    }

    /**
     * Login state shared by the asynchronous callbacks, holding one listener and one activity at a
     * time; each new login call replaces the previous ones. m_callbackManager is created in
     * initialize and is also used by the invite and share dialogs.
     */
    private boolean m_initialization = false;
    private CallbackManager m_callbackManager = null;
    private User m_publicProfile = null;
    private Activity m_loginActivity = null;
    private OnLoginFinishedListener m_onLoginFinishedListener = null;

    /**
     * Runs once, and later calls return at once. It must precede onActivityResult, invite and
     * share calls, which all use the callback manager made here.
     */
    public void initialize(Context context) {
        if(m_initialization) {
            return;
        }
        FacebookSdk.sdkInitialize(context);
        if(m_callbackManager == null) {
            m_callbackManager = CallbackManager.Factory.create();
        }
        LoginManager.getInstance().registerCallback(m_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onLoginSuccess(loginResult);
            }
            @Override
            public void onCancel() {
                onLoginCancel();
            }
            @Override
            public void onError(FacebookException exception) {
                onLoginError(exception);
            }
        });
        m_initialization = true;
    }

    /**
     * The host Activity must forward its results here; without this, the login, invite and share
     * callbacks never fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        m_callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public User getUser() { return m_publicProfile; }

    /**
     * With a current token, no login screen is shown and the token's permissions are checked
     * straight away. Without one, the read-permission login starts, and its result arrives through
     * the callback registered in initialize once onActivityResult is forwarded. The stored profile
     * is cleared first, so getUser returns null until this login succeeds.
     */
    public void login(Activity activity, OnLoginFinishedListener listener) {
        m_publicProfile = null;
        m_loginActivity = activity;
        m_onLoginFinishedListener = listener;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null) {
            requestPermissions(accessToken);
        } else {
            applyLoginBehavior();
            LoginManager.getInstance().logInWithReadPermissions(m_loginActivity, READ_PERMISSIONS);
        }
    }

    /**
     * The native app, with fallback, is tried only when one of the checked packages is installed;
     * otherwise login uses a web view alone.
     */
    private void applyLoginBehavior() {
        if (isFacebookAppInstalled(m_loginActivity)) {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        } else {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
        }
    }

    /**
     * getPackageInfo throws when a package is absent, so the first lookup that returns marks an
     * installed app; a null context counts as not installed.
     */
    private boolean isFacebookAppInstalled(Context context) {
        if (context == null) {
            return false;
        }
        String[] packageNames = new String[] {
                "com.facebook.katana",
                "com.facebook.lite",
        };
        PackageManager pm = context.getPackageManager();
        for (String packageName : packageNames) {
            try {
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (Exception exception) { }
        }
        return false;
    }

    /**
     * Clearing the profile makes requestFriendList fail until the next successful login.
     */
    public void logout() {
        m_publicProfile = null;
        LoginManager.getInstance().logOut();
    }

    /**
     * A fresh login still goes through the permission check, since the user may have declined some
     * of the requested permissions.
     */
    private void onLoginSuccess(LoginResult loginResult) {
        requestPermissions(loginResult.getAccessToken());
    }

    private void onLoginCancel() {
        if(m_onLoginFinishedListener != null) {
            m_onLoginFinishedListener.onCancel();
        }
        // Cleared after use so each login reports at most once.
        m_onLoginFinishedListener = null;
    }

    private void onLoginError(FacebookException exception) {
        Log.e(TAG, exception.toString());
        if(m_onLoginFinishedListener != null) {
            m_onLoginFinishedListener.onError();
        }
        m_onLoginFinishedListener = null;
    }

    /**
     * Asks the Graph API for /me with only the permissions field; the token is captured so the
     * callback can fetch the profile with the same token.
     */
    private void requestPermissions(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json, GraphResponse response) {
                        requestPermissionsCallback(json, response, accessToken);
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "permissions");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * There are three outcomes. An unreadable reply reports an error, a missing grant restarts the
     * login dialog while keeping the same listener, and a full grant moves on to the profile
     * request.
     */
    private void requestPermissionsCallback(JSONObject json, GraphResponse response, AccessToken accessToken) {
        JSONArray permissions =  capturePermissions(json, response);
        if(permissions == null) {
            Log.e(TAG, "permissions is null");
            if(m_onLoginFinishedListener != null) {
                m_onLoginFinishedListener.onError();
            }
            m_onLoginFinishedListener = null;
            return;
        }
        if(confirmPermissions(permissions) == false) {
            applyLoginBehavior();
            LoginManager.getInstance().logInWithReadPermissions(m_loginActivity, READ_PERMISSIONS);
            return;
        }
        requestPublicProfile(accessToken);
    }

    /**
     * Collects the names whose status is granted and checks them against READ_PERMISSIONS.
     * Example: entries public_profile granted and user_friends declined give the set
     * {public_profile}, so the result is false.
     */
    private boolean confirmPermissions(JSONArray permissions) {
        Set<String> confirmedList = new HashSet<>();
        for(int i = 0; i < permissions.length(); i++) {
            JSONObject permission = permissions.optJSONObject(i);
            if(permission == null) {
                continue;
            }
            if(false == permission.optString("status").equals(PERMISSION_STATUS_GRANTED)) {
                continue;
            }
            confirmedList.add(permission.optString("permission"));
        }
        return confirmedList.containsAll(READ_PERMISSIONS);
    }

    /**
     * Requests /me with User.FIELDS; the reply's id, name and picture url become the stored
     * profile.
     */
    private void requestPublicProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json, GraphResponse response) {
                        requestPublicProfileCallback(json, response);
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", User.FIELDS);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The profile is stored before the listener runs, so getUser already returns it inside
     * onSuccess.
     */
    private void requestPublicProfileCallback(JSONObject json, GraphResponse response) {
        if(checkResponseData(json, response) == false) {
            if(m_onLoginFinishedListener != null) {
                m_onLoginFinishedListener.onError();
            }
            m_onLoginFinishedListener = null;
            return;
        }
        m_publicProfile = new User(json);
        if(m_onLoginFinishedListener != null) {
            m_onLoginFinishedListener.onSuccess(m_publicProfile);
        }
        m_onLoginFinishedListener = null;
    }

    /**
     * A Graph error takes precedence over the body; either an error or a null body logs and
     * returns false.
     */
    private boolean checkResponseData(JSONObject json, GraphResponse response) {
        FacebookRequestError err = response.getError();
        if(err != null) {
            Log.e(TAG, err.toString());
            return false;
        }
        if(json == null) {
            Log.e(TAG, "null == json");
            return false;
        }
        return true;
    }

    /**
     * Expects a body shaped like {"permissions": {"data": [...]}}. Returns null when the response
     * fails, the permissions object is absent, or it has no data array.
     */
    private JSONArray capturePermissions(JSONObject json, GraphResponse response) {
        if(checkResponseData(json, response) == false) {
            return null;
        }
        JSONObject permissionsObject = json.optJSONObject("permissions");
        if(permissionsObject == null) {
            Log.e(TAG, "permissionsObject is null");
            return null;
        }
        return permissionsObject.optJSONArray("data");
    }

    /**
     * Requires both a profile from a login here and a current SDK token; if either is missing, the
     * listener's onError runs at once, before any request. limit is sent as a string and must not
     * be null.
     */
    public void requestFriendList(final Integer limit, final OnRequestFriendListFinishedListener listener) {
        if(m_publicProfile == null) {
            Log.e(TAG, "請先登入 facebook!!");
            listener.onError();
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        if(token == null) {
            Log.e(TAG, "請先登入 facebook (accessToken is null)!");
            listener.onError();
            return;
        }
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                token,
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                        requestFriendListCallback(jsonArray, response, listener);
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", User.FIELDS);
        parameters.putString("limit", limit.toString());
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * next must be the object passed to onSuccess by an earlier friend-list call. Its callback is
     * replaced so the page's data array goes through the same handling as the first page.
     */
    public void requestFriendNextList(Object next, final OnRequestFriendListFinishedListener listener) {
        GraphRequest request = (GraphRequest)next;
        if(next == null) {
            Log.e(TAG, "invaild next token");
            listener.onError();
            return;
        }
        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                JSONArray friends = json != null ? json.optJSONArray("data") : null;
                requestFriendListCallback(friends, response, listener);
            }
        });
        request.executeAsync();
    }

    /**
     * Builds a map from each friend's id to a User. Entries that are not objects or have an empty
     * id are skipped, and a repeated id keeps the later entry. Errors and a missing array call
     * onError, and the paging request for the next page is passed as next.
     */
    private void requestFriendListCallback(JSONArray friends, GraphResponse response, final OnRequestFriendListFinishedListener listener) {
        FacebookRequestError err = response.getError();
        if(err != null) {
            Log.e(TAG, err.toString());
            if(listener != null)
                listener.onError();
            return;
        }
        if(friends == null) {
            Log.e(TAG, "friend json array is null");
            if(listener != null)
                listener.onError();
            return;
        }
        Map<String, User> friendList = new HashMap<>();
        for(int i = 0; i < friends.length(); i++) {
            JSONObject friendObject = friends.optJSONObject(i);
            if(friendObject != null) {
                User user = new User(friendObject);
                if(TextUtils.isEmpty(user.getId()) == false) {
                    friendList.put(user.getId(), user);
                }
            }
        }
        if(listener != null) {
            listener.onSuccess(friendList, response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT));
        }
    }

    /**
     * When the invite dialog cannot be shown, onError runs at once. Otherwise the outcome comes
     * back through the shared callback manager, so onActivityResult must be forwarded.
     */
    public void invite(Activity activity, String applinkUrl, String previewImageUrl, final OnInviteFinishedListener listener) {
        if(AppInviteDialog.canShow() == false) {
            Log.e(TAG, "AppInviteDialog cannot show!");
            listener.onError();
            return;
        }
        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(applinkUrl)
                .setPreviewImageUrl(previewImageUrl)
                .build();
        AppInviteDialog dialog = new AppInviteDialog(activity);
        dialog.registerCallback(m_callbackManager, new FacebookCallback<AppInviteDialog.Result>() {

            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                listener.onSuccess();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, exception.toString());
                listener.onError();
            }
        });
        dialog.show(content);
    }

    /**
     * Both URLs are parsed as given; a share-link dialog that cannot be shown reports onError at
     * once.
     */
    public void publish(Activity activity, String contentUrl, String imageUrl, String contentTitle, String contentDescription, final OnShareFinishedListener listener) {
        if(ShareDialog.canShow(ShareLinkContent.class) == false) {
            Log.e(TAG, "ShareDialog cannot show ShareLinkContent!");
            listener.onError();
            return;
        }
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(contentUrl))
                .setImageUrl(Uri.parse(imageUrl))
                .setContentTitle(contentTitle)
                .setContentDescription(contentDescription)
                .build();
        showShareDialog(activity, content, listener);
    }

    public void publishPhoto(Activity activity, Bitmap image, final OnShareFinishedListener listener) {
        if(ShareDialog.canShow(SharePhotoContent.class) == false) {
            Log.e(TAG, "ShareDialog cannot show SharePhotoContent!");
            listener.onError();
            return;
        }
        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        // SharePhotoContent takes a list, so the single bitmap is wrapped in a one-item list.
        SharePhotoContent content = new SharePhotoContent.Builder()
                .setPhotos(new ArrayList<>(Arrays.asList(sharePhoto)))
                .build();
        showShareDialog(activity, content, listener);
    }

    /**
     * Result routing matches invite: the callback is tied to the shared callback manager and fires
     * only after onActivityResult is forwarded.
     */
    private void showShareDialog(Activity activity, ShareContent content, final OnShareFinishedListener listener) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(m_callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                listener.onSuccess();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, exception.toString());
                listener.onError();
            }
        });
        dialog.show(content);
    }

    /**
     * Inner, non-static class, so each User belongs to the adapter instance that built it. Its
     * fields default to empty strings and are never null.
     */
    public class User {
        private String m_id = "";
        private String m_name = "";
        private String m_pictureUrl = "";

        /**
         * Used for both the profile and the friend requests; it asks for a 100 by 100 picture and
         * only its url.
         */
        public static final String FIELDS = "id, name, picture.width(100).height(100){url}";

        public User() { }

        /**
         * Reads id and name directly and the picture url from picture.data.url; any missing part
         * leaves the empty string.
         */
        public User(JSONObject json) {
            m_id = json.optString("id");
            m_name = json.optString("name");
            JSONObject pictureObject = json.optJSONObject("picture");
            if(pictureObject != null) {
                JSONObject dataObject = pictureObject.optJSONObject("data");
                if(dataObject != null) {
                    m_pictureUrl = dataObject.optString("url");
                }
            }
        }

        public String getId() {
            return m_id;
        }

        public String getName() {
            return m_name;
        }

        public String getPictureUrl() {
            return m_pictureUrl;
        }

        /**
         * Reads the SDK's current token on each call rather than one saved at login, so it returns
         * null after logout.
         */
        public String getAccessToken() {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if(token != null) {
                return token.getToken();
            }
            return null;
        }
    }
}
