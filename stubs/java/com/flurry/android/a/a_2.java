// Stand-in for Flurry's FlurryAdErrorType under the shrunk name the Supersonic adapter imports (Flurry's SDK
// is not served).
package com.flurry.android.a;

public enum a_2 {
    FETCH, RENDER, CLICK
}
