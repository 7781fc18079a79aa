/* Stand-in for libamr-codec.so (the game's AMR voice codec, loaded by AppActivity): nothing to encode here,
   it only tells the JVM which JNI version it speaks. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
