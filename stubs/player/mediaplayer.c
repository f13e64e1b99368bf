/*
 * Stand-in for the native player library (libmediaplayer-armeabi*.so, a decoder and renderer
 * that is a device part no registry serves). Built with gcc for the machine the tests run on and
 * served by the server stand-in as the library download, so that the app's own download, unzip
 * and System.load path runs. It decodes nothing: it takes the source's duration from the
 * json:// data source (seconds; 60 s when the source names none), reports prepared and a video
 * size, keeps the position by the clock while started, reports seek and stop as done and the
 * end of the source as playback complete.
 * It also carries the natives of the DRM provider (a device certificate key; the exchange hands
 * its input on unchanged) and of the Lua script decoder (the stand-in's scripts are stored as
 * Base64 text, so the file is handed on as it is).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_PLAYERS 64
#define DEFAULT_DURATION_MS 60000
#define VIDEO_WIDTH 640
#define VIDEO_HEIGHT 360

typedef struct {
    int used;
    jobject ref;          /* global ref to the WeakReference given to _setup */
    int duration_ms;
    int position_ms;      /* position when last paused, seeked or started */
    long long started_at; /* clock ms when started; 0 while not playing */
} player_t;

static player_t players[MAX_PLAYERS + 1];
static jclass player_class;
static jfieldID context_field;
static jmethodID post_event;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static void init_ids(JNIEnv *env) {
    if (player_class == NULL) {
        jclass cls = (*env)->FindClass(env, "com/qihoo/qplayer/QMediaPlayer");
        player_class = (*env)->NewGlobalRef(env, cls);
        context_field = (*env)->GetFieldID(env, player_class, "mNativeContext", "I");
        post_event = (*env)->GetStaticMethodID(env, player_class, "postEventFromNative",
                "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    }
}

static player_t *get_player(JNIEnv *env, jobject thiz) {
    init_ids(env);
    int slot = (*env)->GetIntField(env, thiz, context_field);
    return (slot > 0 && slot <= MAX_PLAYERS && players[slot].used) ? &players[slot] : NULL;
}

static void post(JNIEnv *env, player_t *p, int what, int arg1, int arg2) {
    (*env)->CallStaticVoidMethod(env, player_class, post_event, p->ref, what, arg1, arg2, NULL);
}

static int position(player_t *p) {
    long long pos = p->position_ms;
    if (p->started_at) {
        pos += now_ms() - p->started_at;
    }
    return (int) (pos < p->duration_ms ? pos : p->duration_ms);
}

/* Seconds of the first "duration" of the source; when that is 0, the sum of the others. */
static int parse_duration_ms(const char *source) {
    double first = -1, rest = 0;
    const char *s = source;
    while ((s = strstr(s, "\"duration\"")) != NULL) {
        s += strlen("\"duration\"");
        while (*s == ' ' || *s == ':') s++;
        double value = strtod(s, NULL);
        if (first < 0) first = value; else if (value > 0) rest += value;
    }
    double seconds = first > 0 ? first : rest;
    return seconds > 0 ? (int) (seconds * 1000) : DEFAULT_DURATION_MS;
}

JNIEXPORT jint JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1init(JNIEnv *env, jclass cls,
        jstring path, jstring cache, jstring lib, jint sdk) {
    init_ids(env);
    return 0;
}

JNIEXPORT void JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1setup(JNIEnv *env, jobject thiz,
        jobject ref, jstring pkgPath) {
    init_ids(env);
    for (int slot = 1; slot <= MAX_PLAYERS; slot++) {
        if (!players[slot].used) {
            memset(&players[slot], 0, sizeof(player_t));
            players[slot].used = 1;
            players[slot].ref = (*env)->NewGlobalRef(env, ref);
            players[slot].duration_ms = DEFAULT_DURATION_MS;
            (*env)->SetIntField(env, thiz, context_field, slot);
            return;
        }
    }
}

JNIEXPORT void JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1setDataSource(JNIEnv *env, jobject thiz,
        jstring path, jobjectArray keys, jobjectArray values) {
    player_t *p = get_player(env, thiz);
    if (p == NULL || path == NULL) return;
    const char *source = (*env)->GetStringUTFChars(env, path, NULL);
    p->duration_ms = parse_duration_ms(source);
    p->position_ms = 0;
    p->started_at = 0;
    (*env)->ReleaseStringUTFChars(env, path, source);
}

JNIEXPORT jint JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1prepareAsync(JNIEnv *env, jobject thiz,
        jint unused) {
    player_t *p = get_player(env, thiz);
    if (p == NULL) return 0;
    post(env, p, 1, 1, 0);
    post(env, p, 5, VIDEO_WIDTH, VIDEO_HEIGHT);
    return 1;
}

JNIEXPORT void JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1start(JNIEnv *env, jobject thiz) {
    player_t *p = get_player(env, thiz);
    if (p != NULL && !p->started_at) p->started_at = now_ms();
}

JNIEXPORT void JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1pause(JNIEnv *env, jobject thiz) {
    player_t *p = get_player(env, thiz);
    if (p == NULL) return;
    p->position_ms = position(p);
    p->started_at = 0;
}

JNIEXPORT void JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1seekTo(JNIEnv *env, jobject thiz, jint msec) {
    player_t *p = get_player(env, thiz);
    if (p == NULL) return;
    p->position_ms = msec < 0 ? 0 : (msec > p->duration_ms ? p->duration_ms : msec);
    if (p->started_at) p->started_at = now_ms();
    post(env, p, 4, 0, 0);
}

JNIEXPORT void JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1stop(JNIEnv *env, jobject thiz) {
    player_t *p = get_player(env, thiz);
    if (p == NULL) return;
    p->position_ms = 0;
    p->started_at = 0;
    post(env, p, 1013, 0, 0);
}

JNIEXPORT void JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1release(JNIEnv *env, jobject thiz) {
    player_t *p = get_player(env, thiz);
    if (p == NULL) return;
    (*env)->DeleteGlobalRef(env, p->ref);
    p->used = 0;
    (*env)->SetIntField(env, thiz, context_field, 0);
}

JNIEXPORT jint JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1getDuration(JNIEnv *env, jobject thiz) {
    player_t *p = get_player(env, thiz);
    return p == NULL ? 0 : p->duration_ms;
}

/* Reaching the end while started stops the clock and reports playback complete. */
JNIEXPORT jint JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1getCurrentPosition(JNIEnv *env, jobject thiz) {
    player_t *p = get_player(env, thiz);
    if (p == NULL) return 0;
    int pos = position(p);
    if (p->started_at && pos >= p->duration_ms) {
        p->position_ms = p->duration_ms;
        p->started_at = 0;
        post(env, p, 2, 0, 0);
    }
    return pos;
}

/* Nothing is fetched, so everything counts as buffered. */
JNIEXPORT jint JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1getBufferredPosition(JNIEnv *env, jobject thiz) {
    player_t *p = get_player(env, thiz);
    return p == NULL ? 0 : p->duration_ms;
}

JNIEXPORT jint JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1getVideoWidth(JNIEnv *env, jobject thiz) {
    return VIDEO_WIDTH;
}

JNIEXPORT jint JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1getVideoHeight(JNIEnv *env, jobject thiz) {
    return VIDEO_HEIGHT;
}

JNIEXPORT jint JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1getRotate(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1isUseHardware(JNIEnv *env, jobject thiz) {
    return JNI_FALSE;
}

/* Settings of a decoder, a renderer and a sensor that the stand-in does not have. */
JNIEXPORT void JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1setVideoSurface(JNIEnv *env, jobject thiz, jobject surface) {}
JNIEXPORT void JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1detachSurface(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1setParams(JNIEnv *env, jobject thiz, jstring key, jint value) {}
JNIEXPORT void JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1setMaxCacheSize(JNIEnv *env, jobject thiz, jlong size) {}
JNIEXPORT void JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1setHeighCacheTime(JNIEnv *env, jobject thiz, jint ms) {}
JNIEXPORT void JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1setLowCacheTime(JNIEnv *env, jobject thiz, jint ms) {}
JNIEXPORT jint JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1enableSensor(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1disableSensor(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1updateOrientation(JNIEnv *env, jobject thiz, jint o) { return 0; }
JNIEXPORT void JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1audioTrackReady(JNIEnv *env, jobject thiz, jobject track) {}
JNIEXPORT void JNICALL Java_com_qihoo_qplayer_QMediaPlayer_setEncryptKey(JNIEnv *env, jobject thiz, jbyteArray key) {}

/* No decoder: no HLS address and no media information. */
JNIEXPORT jstring JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1getHLSUrl(JNIEnv *env, jclass cls, jstring path, jstring key) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_qihoo_qplayer_QMediaPlayer__1getVideoInfo(JNIEnv *env, jclass cls, jstring path, jstring option) {
    return NULL;
}

static jbyteArray to_array(JNIEnv *env, const char *bytes, int length) {
    jbyteArray array = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) bytes);
    return array;
}

JNIEXPORT jbyteArray JNICALL Java_com_calladex_qihoo_DRMQihooImpl_getCertificateKey(JNIEnv *env, jobject thiz, jobject context) {
    static const char key[] = "stand-in device certificate";
    return to_array(env, key, sizeof(key) - 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_calladex_qihoo_DRMQihooImpl_getCertificateInfomation(JNIEnv *env, jobject thiz,
        jobject context, jbyteArray input) {
    return input;
}

JNIEXPORT jbyteArray JNICALL Java_com_qihoo_xstmcrack_localparse_LuaParse_nativedecodeFile(JNIEnv *env, jclass cls,
        jobject context, jstring fileName) {
    const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
    FILE *file = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, fileName, name);
    if (file == NULL) return NULL;
    fseek(file, 0, SEEK_END);
    long length = ftell(file);
    fseek(file, 0, SEEK_SET);
    char *bytes = malloc(length > 0 ? length : 1);
    long read = fread(bytes, 1, length, file);
    fclose(file);
    jbyteArray array = to_array(env, bytes, (int) read);
    free(bytes);
    return array;
}
