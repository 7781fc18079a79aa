/* Stand-in for FMOD Studio's libfmodstudio.so (loaded by AppActivity after libfmod.so): nothing to play here,
   it only tells the JVM which JNI version it speaks. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
