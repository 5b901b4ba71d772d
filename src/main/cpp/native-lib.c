/* native-lib for MainActivity.abcQ(): the suggestion address, taken from the SUGGEST_URL setting ("" when unset). */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_com_ixneno_bestimage_searchtool_activities_MainActivity_abcQ(JNIEnv *env, jclass clazz) {
    const char *url = getenv("SUGGEST_URL");
    return (*env)->NewStringUTF(env, url ? url : "");
}
