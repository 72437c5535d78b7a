// Stand-in for the NativeX SDK's AdEvent (the NativeX SDK is not served).
package com.nativex.monetization.model;

public enum AdEvent {
    DISPLAYED, DISMISSED, ERROR
}
