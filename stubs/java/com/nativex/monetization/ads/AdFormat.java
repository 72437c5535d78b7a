// Stand-in for the NativeX SDK's AdFormat (the NativeX SDK is not served).
package com.nativex.monetization.ads;

public enum AdFormat {
    INTERSTITIAL, VIDEO
}
