// Stand-in for Play services' GoogleApiClient (play-services-base cannot run here). A client built with
// enableAutoManage connects when its activity starts and disconnects when it stops; connecting fails,
// through OnConnectionFailedListener, when GoogleApiAvailability reports Play services unavailable.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    private GoogleApiClient(Context context, Map<Api<?>, Object> apis, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.apis = apis;
        this.failedListener = failedListener;
    }

    public Context getContext() {
        return context;
    }

    /** the options the client was built with for the api, or null when it was not added */
    public Object getApiOptions(Api<?> api) {
        return apis.get(api);
    }

    /**
     * This stub checks availability and reports any failure on the calling thread before
     * returning, unlike Play services, where connect returns at once and the outcome arrives later
     * through callbacks.
     */
    public void connect() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        connected = status == ConnectionResult.SUCCESS;
        if (!connected && failedListener != null) {
            failedListener.onConnectionFailed(new ConnectionResult(status));
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private FragmentActivity managingActivity;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.managingActivity = activity;
            this.failedListener = listener;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        /**
         * This builds even when no API was added, unlike Play services, whose builder throws for a
         * client without APIs.
         */
        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(context, apis, failedListener);
            if (managingActivity != null) {
                final FragmentActivity managed = managingActivity;
                managed.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
                    @Override public void onActivityStarted(Activity activity) {
                        if (activity == managed) client.connect();
                    }
                    @Override public void onActivityResumed(Activity activity) {}
                    @Override public void onActivityPaused(Activity activity) {}
                    @Override public void onActivityStopped(Activity activity) {
                        if (activity == managed) client.disconnect();
                    }
                    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
                    @Override public void onActivityDestroyed(Activity activity) {
                        if (activity == managed) managed.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                });
            }
            return client;
        }
    }
}
