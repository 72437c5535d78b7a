// Stand-in for the NativeX SDK's Listener (the NativeX SDK is not served): the base of its listeners.
package com.nativex.monetization.listeners;

public interface Listener {
}
