/**
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service): logging in shows no screen; it
 * makes a new access token, makes it current and hands it to the registered callback on the main
 * thread, as the SDK delivers its result.
 * Only a test's own call to refuseNextLogin makes a login end cancelled or failed.
 */
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;
    private static boolean refuseNext;
    private static FacebookException refusal;

    /** The next login is cancelled (error null) or fails with the error, as when the user backs out or the service refuses. */
    public static void refuseNextLogin(FacebookException error) {
        refuseNext = true;
        refusal = error;
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (refuseNext && callback != null) {
                    refuseNext = false;
                    if (refusal == null) callback.onCancel();
                    else callback.onError(refusal);
                    return;
                }
                AccessToken accessToken = new AccessToken(UUID.randomUUID().toString());
                AccessToken.setCurrentAccessToken(accessToken);
                if (callback != null) callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }
}
