/* Stand-in for FMOD's libfmod.so (the sound engine that AppActivity loads): nothing to play here, it only
   tells the JVM which JNI version it speaks. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
