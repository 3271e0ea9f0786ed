/*
 * Wraps one Facebook SDK AccessToken, given at construction and replaceable through the setter, so
 * the token can travel as a single object.
 */
package com.example.object;

import com.facebook.AccessToken;

public class FBModel {
    AccessToken accessToken;

    public FBModel(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
