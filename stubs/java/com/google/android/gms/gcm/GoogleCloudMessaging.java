// Stand-in for Play services' GoogleCloudMessaging (play-services-gcm is not served).
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
