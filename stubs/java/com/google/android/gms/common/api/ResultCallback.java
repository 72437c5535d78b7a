// Stand-in for Play services' ResultCallback (play-services-base cannot run here).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
