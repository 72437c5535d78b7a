/* Stand-in for the app's missing native library "dummy" (net.dalnebex.havana.Dummy.stringFromJNI).
 * The real value stays hidden: this one hands back the salt that the setting ADPOCKET_STUB_SALT holds,
 * which the server stand-in (stubs/server) reads too to check each request's "h". */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_net_dalnebex_havana_Dummy_stringFromJNI(JNIEnv *env, jobject self) {
    const char *salt = getenv("ADPOCKET_STUB_SALT");
    return (*env)->NewStringUTF(env, salt ? salt : "");
}
