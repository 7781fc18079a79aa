/* Stand-in for the game library libcocos2dcpp.so (the Cocos2d-x game): implements PlatformSDK's native
   callbacks and reports each call with its arguments through android.util.Log.i("cocos2dcpp", ...).
   Never writes to stdout (the tests' JVM talks to Maven through it). */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void report(JNIEnv *env, const char *format, ...) {
    va_list args;
    va_start(args, format);
    int length = vsnprintf(NULL, 0, format, args);
    va_end(args);
    char *text = malloc(length + 1);
    if (text == NULL) {
        return;
    }
    va_start(args, format);
    vsnprintf(text, length + 1, format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = log == NULL ? NULL : (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    if (info != NULL) {
        jstring tag = (*env)->NewStringUTF(env, "cocos2dcpp");
        jstring message = (*env)->NewStringUTF(env, text);
        (*env)->CallStaticIntMethod(env, log, info, tag, message);
    }
    free(text);
}

/* the Java string as UTF-8 ("null" for null); release with release_text */
static const char *text_of(JNIEnv *env, jstring s) {
    return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release_text(JNIEnv *env, jstring s, const char *text) {
    if (s != NULL) {
        (*env)->ReleaseStringUTFChars(env, s, text);
    }
}

JNIEXPORT void JNICALL Java_com_zalvidor_shentu_PlatformSDK_onWeChatShare(JNIEnv *env, jclass cls, jboolean success) {
    report(env, "onWeChatShare(%s)", success ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_zalvidor_shentu_PlatformSDK_onPaySuccess(JNIEnv *env, jclass cls) {
    report(env, "onPaySuccess()");
}

JNIEXPORT void JNICALL Java_com_zalvidor_shentu_PlatformSDK_onPayResult(JNIEnv *env, jclass cls, jint pay, jstring msg) {
    const char *text = text_of(env, msg);
    report(env, "onPayResult(%d, %s)", pay, text);
    release_text(env, msg, text);
}

JNIEXPORT void JNICALL Java_com_zalvidor_shentu_PlatformSDK_onWechatAuthResult(JNIEnv *env, jclass cls, jint success, jstring code) {
    const char *text = text_of(env, code);
    report(env, "onWechatAuthResult(%d, %s)", success, text);
    release_text(env, code, text);
}

/* the data as hex */
JNIEXPORT void JNICALL Java_com_zalvidor_shentu_PlatformSDK_onBancleHeartBeat(JNIEnv *env, jclass cls, jint type, jint timeout, jbyteArray data) {
    jsize length = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    char *hex = malloc(length * 2 + 1);
    if (hex == NULL) {
        return;
    }
    hex[0] = '\0';
    if (length > 0) {
        jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
        for (jsize i = 0; i < length; i++) {
            sprintf(hex + i * 2, "%02x", (unsigned char) bytes[i]);
        }
        (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    }
    report(env, "onBancleHeartBeat(%d, %d, %s)", type, timeout, hex);
    free(hex);
}
