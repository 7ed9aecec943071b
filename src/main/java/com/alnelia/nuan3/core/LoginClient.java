/*
 * Front end for login that routes every request to the Facebook adapter and reports one result per
 * attempt through OnLoginFinishedListener. A non-null m_loginActivity marks a login in progress.
 * Login calls made meanwhile are ignored, and onLoginFinished clears the marker before notifying.
 * The caller's loginType is passed back untouched with the result.
 */
package com.alnelia.nuan3.core;

import android.app.Activity;
import android.content.Context;

public class LoginClient {
    private static volatile LoginClient m_instance;

    public interface OnLoginFinishedListener {
        /**
         * resultCode is Activity.RESULT_OK (-1) on success with a non-null user; it is 1 on cancel
         * and 0 on error, both with a null user.
         */
        void onResult(int resultCode, FacebookAdapter.User user, int type);
    }

    public static LoginClient getInstance() {
        if(m_instance == null) {
            synchronized (LoginClient.class) {
                if(m_instance == null) {
                    m_instance = new LoginClient();
                }
            }
        }
        return m_instance;
    }

    private LoginClient() { }

    private Activity m_loginActivity = null;
    private OnLoginFinishedListener m_loginCallback = null;

    /**
     * Uses the application context rather than the caller's Activity.
     */
    public void initialize(Context context) {
        FacebookAdapter.getInstance().initialize(context.getApplicationContext());
    }

    public void login( Activity activity, OnLoginFinishedListener callback, int loginType ) {
        if(m_loginActivity != null) {
            return;
        }
        m_loginActivity = activity;
        m_loginCallback = callback;
        loginByFacebook(loginType);
    }

    private void loginByFacebook(int loginType) {
        FacebookAdapter.getInstance().login(m_loginActivity, new FacebookAdapter.OnLoginFinishedListener() {

            @Override
            public void onSuccess(FacebookAdapter.User user) {
                onLoginFinished(Activity.RESULT_OK, user, loginType);
            }

            @Override
            public void onCancel() {
                onLoginFailed(1, loginType);
            }

            @Override
            public void onError() {
                onLoginFailed(0, loginType);
            }
        });
    }

    private void onLoginFailed(int resultCode, int loginType) {
        onLoginFinished(resultCode, null, loginType);
    }

    /**
     * The activity guard is cleared before the callback check, so a new login can start even when
     * no listener was given.
     */
    private void onLoginFinished(int resultCode, FacebookAdapter.User user, int loginType) {
        m_loginActivity = null;
        if(m_loginCallback == null) {
            return;
        }
        m_loginCallback.onResult(resultCode, user, loginType);
        m_loginCallback = null;
    }
}
