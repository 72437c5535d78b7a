// Stand-in for the Facebook SDK's CallbackManager (its login and share need Facebook's signed apps and servers):
// hands an activity result to the login or share callback registered for its request code.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
