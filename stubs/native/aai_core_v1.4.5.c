/*
 * Stand-in for the vendor's native telemetry library aai_core_v1.4.5 (the natives of
 * aai.telemetry.AAITelemetryJNI that the app calls). No claim to match the vendor's format:
 * an event block is "<timestamp>\t<event json>\n", and an upload is a line naming the session
 * that init was given, followed by the blocks as they are.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char session[512] = "";

static void utf(JNIEnv *env, jstring s, char *out, size_t size) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(out, size, "%s", c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

static jbyteArray bytes(JNIEnv *env, const char *head, size_t headLen, const char *tail, size_t tailLen) {
    jbyteArray out = (*env)->NewByteArray(env, (jsize) (headLen + tailLen));
    (*env)->SetByteArrayRegion(env, out, 0, (jsize) headLen, (const jbyte *) head);
    (*env)->SetByteArrayRegion(env, out, (jsize) headLen, (jsize) tailLen, (const jbyte *) tail);
    return out;
}

JNIEXPORT void JNICALL Java_aai_telemetry_AAITelemetryJNI_ooooooooo(JNIEnv *env, jclass cls,
        jstring appId, jstring bizNo, jstring userId, jstring packageName, jstring channelNo, jstring model,
        jstring brand, jint screenWidth, jdouble screenHeight, jint apiLevel, jboolean appDebug, jstring info1,
        jstring info2, jstring info3, jstring info4, jstring sdkClient, jstring clientId, jstring deviceIndex,
        jstring versionCode, jstring sdkVersion, jstring sdkName, jstring algoVersion) {
    char app[128], pkg[128], sdk[64], device[128];
    utf(env, appId, app, sizeof app);
    utf(env, packageName, pkg, sizeof pkg);
    utf(env, sdkVersion, sdk, sizeof sdk);
    utf(env, deviceIndex, device, sizeof device);
    snprintf(session, sizeof session, "appId=%s;package=%s;sdk=%s;device=%s;api=%d\n", app, pkg, sdk, device, apiLevel);
}

JNIEXPORT jbyteArray JNICALL Java_aai_telemetry_AAITelemetryJNI_O0OO0oOo0o00000(JNIEnv *env, jclass cls,
        jstring jsonStr, jlong timestamp) {
    char head[32];
    int headLen = snprintf(head, sizeof head, "%lld\t", (long long) timestamp);
    const char *json = (*env)->GetStringUTFChars(env, jsonStr, NULL);
    size_t jsonLen = strlen(json);
    char *tail = (char *) malloc(jsonLen + 1);
    memcpy(tail, json, jsonLen);
    tail[jsonLen] = '\n';
    (*env)->ReleaseStringUTFChars(env, jsonStr, json);
    jbyteArray out = bytes(env, head, (size_t) headLen, tail, jsonLen + 1);
    free(tail);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_aai_telemetry_AAITelemetryJNI_O0OO0oOo0o0o(JNIEnv *env, jclass cls,
        jobjectArray blocks) {
    jsize count = (*env)->GetArrayLength(env, blocks);
    size_t total = 0;
    for (jsize i = 0; i < count; i++) {
        jbyteArray block = (jbyteArray) (*env)->GetObjectArrayElement(env, blocks, i);
        total += block ? (size_t) (*env)->GetArrayLength(env, block) : 0;
    }
    char *all = (char *) malloc(total + 1);
    size_t at = 0;
    for (jsize i = 0; i < count; i++) {
        jbyteArray block = (jbyteArray) (*env)->GetObjectArrayElement(env, blocks, i);
        if (!block) continue;
        jsize len = (*env)->GetArrayLength(env, block);
        (*env)->GetByteArrayRegion(env, block, 0, len, (jbyte *) (all + at));
        at += (size_t) len;
    }
    jbyteArray out = bytes(env, session, strlen(session), all, total);
    free(all);
    return out;
}
