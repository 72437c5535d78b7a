// Stand-in for the NativeX SDK's BuildInfo (the NativeX SDK is not served): the SDK's build type.
package com.nativex.common;

public class BuildInfo {

    public static String getBuildType() {
        return "Release";
    }
}
