/*
 * Holds no state; each token refresh callback only starts RegistrationIntentService, which does
 * all token fetching, storing and server registration.
 */
package net.dalnebex.havana.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * GCM token을 refresh하면 실행되어 RegistrationIntentService를 실행시킨다.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {


    @Override
    public void onTokenRefresh() {
        // refresh가 되면 RegistrationIntentService를 실행시킨다.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

}
