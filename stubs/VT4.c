/*
 * Stand-in for the native engine libVT4.so, which is not part of this project. It runs no game:
 * every native method of jp.co.calvotor.vtc.SegaLibBridge only reports the call it received, with
 * its arguments, through android.util.Log.i under the tag "VT4". getGamePlayState returns 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *fmt, ...)
{
    char line[512];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "VT4"), (*env)->NewStringUTF(env, line));
}

#define BRIDGE(name) JNICALL Java_jp_co_calvotor_vtc_SegaLibBridge_##name
#define NO_ARGS(name) \
    JNIEXPORT void BRIDGE(name)(JNIEnv *env, jclass c) { report(env, #name "()"); }
#define TWO_STRINGS(name) \
    JNIEXPORT void BRIDGE(name)(JNIEnv *env, jclass c, jstring a, jstring b) \
    { \
        const char *sa = (*env)->GetStringUTFChars(env, a, NULL); \
        const char *sb = (*env)->GetStringUTFChars(env, b, NULL); \
        report(env, #name "(%s, %s)", sa, sb); \
        (*env)->ReleaseStringUTFChars(env, a, sa); \
        (*env)->ReleaseStringUTFChars(env, b, sb); \
    }

JNIEXPORT void BRIDGE(startup)(JNIEnv *env, jclass c, jint width, jint height, jstring path)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    report(env, "startup(%d, %d, %s)", width, height, p);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

NO_ARGS(shutdown)
NO_ARGS(resumeAppRunning)
NO_ARGS(resumeSound)
NO_ARGS(pauseAppRunning)
NO_ARGS(pauseSound)
NO_ARGS(pauseGame)
NO_ARGS(mainLoop)
NO_ARGS(deniedBluetoothCallback)
NO_ARGS(enabledBluetoothCallback)
NO_ARGS(deniedDiscoverableCallback)
NO_ARGS(onRestoreCallback)
NO_ARGS(onLostCallback)
NO_ARGS(disconnect)
TWO_STRINGS(foundHostCallback)
TWO_STRINGS(connectCallback)
TWO_STRINGS(acceptCallback)

JNIEXPORT void BRIDGE(updateTouchEventFromJava)(JNIEnv *env, jclass c, jint state, jint id, jint x, jint y)
{
    report(env, "updateTouchEventFromJava(%d, %d, %d, %d)", state, id, x, y);
}

JNIEXPORT void BRIDGE(updateKeyEventFromJava)(JNIEnv *env, jclass c, jint first, jint second)
{
    report(env, "updateKeyEventFromJava(%d, %d)", first, second);
}

JNIEXPORT void BRIDGE(setAccelerometerValue)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
    report(env, "setAccelerometerValue(%g, %g, %g)", x, y, z);
}

JNIEXPORT void BRIDGE(setAndroidType)(JNIEnv *env, jclass c, jint type)
{
    report(env, "setAndroidType(%d)", type);
}

JNIEXPORT void BRIDGE(localeFromJava)(JNIEnv *env, jclass c, jint code)
{
    report(env, "localeFromJava(%d)", code);
}

JNIEXPORT jint BRIDGE(getGamePlayState)(JNIEnv *env, jclass c)
{
    report(env, "getGamePlayState()");
    return 0;
}
