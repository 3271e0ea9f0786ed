/**
 * Stand-in for the Facebook SDK's CallbackManager. The stand-in login shows no screen of its own,
 * so no activity result is ever its to handle.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
