// Stand-in for the NativeX SDK's UdidSet (the NativeX SDK is not served): the device ids sent in ClientInfo;
// nothing in the tree fills it.
package com.nativex.common;

public class UdidSet {
}
