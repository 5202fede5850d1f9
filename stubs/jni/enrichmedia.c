/*
 * Stand-in for the native transcoding engine behind com.norrebex.media.AVTranscoder (libenrichmedia).
 * It does no media work: a transcode copies the input file to the output path set by
 * native_setOutputInfo in ten steps, posting a progress event (3, percent) after each step, then one
 * end event: 0 done, 1 failed (input or output could not be used), 2 interrupted. AVTranscoder's event
 * thread reads them through native_getEvent. Video and audio settings are accepted and not used.
 * Return values as the engine's: handles are non-zero ints, 0 means success for the rest.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <sys/time.h>
#include <time.h>

#define SLOTS 16
#define QUEUE 32
#define STEPS 10
#define STEP_MS 30

typedef struct {
    int handle; /* 0: free slot */
    char in[4096], out[4096];
    int started, running, interrupted;
    pthread_t thread;
    int events[QUEUE][2];
    int head, count;
} Transcode;

static Transcode slots[SLOTS];
static int nextHandle = 1;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;

/* Callers hold lock. */
static Transcode *find(int h) {
    return h > 0 && slots[h % SLOTS].handle == h ? &slots[h % SLOTS] : NULL;
}

static void post(Transcode *t, int code, int percent) {
    if (t->count < QUEUE) {
        int i = (t->head + t->count++) % QUEUE;
        t->events[i][0] = code;
        t->events[i][1] = percent;
    }
    pthread_cond_broadcast(&changed);
}

static void *run(void *arg) {
    int h = (int) (intptr_t) arg, code = 0, step;
    char in[4096], out[4096];
    pthread_mutex_lock(&lock);
    Transcode *t = find(h);
    snprintf(in, sizeof in, "%s", t->in);
    snprintf(out, sizeof out, "%s", t->out);
    pthread_mutex_unlock(&lock);
    FILE *src = fopen(in, "rb");
    FILE *dst = src ? fopen(out, "wb") : NULL;
    long size = 0, done = 0;
    if (!dst || fseek(src, 0, SEEK_END) != 0 || (size = ftell(src)) <= 0 || fseek(src, 0, SEEK_SET) != 0) {
        code = 1;
    }
    for (step = 1; code == 0 && step <= STEPS; step++) {
        char buf[65536];
        long end = size * step / STEPS;
        while (done < end) {
            size_t n = fread(buf, 1, end - done < (long) sizeof buf ? (size_t) (end - done) : sizeof buf, src);
            if (n == 0 || fwrite(buf, 1, n, dst) != n) {
                code = 1;
                break;
            }
            done += n;
        }
        struct timespec pause = {0, STEP_MS * 1000000L};
        nanosleep(&pause, NULL);
        pthread_mutex_lock(&lock);
        if (find(h)->interrupted) {
            code = 2;
        } else if (code == 0) {
            post(find(h), 3, step * 100 / STEPS);
        }
        pthread_mutex_unlock(&lock);
    }
    if (src) fclose(src);
    if (dst && fclose(dst) != 0 && code == 0) code = 1;
    if (code != 0) remove(out);
    pthread_mutex_lock(&lock);
    post(find(h), code, code == 0 ? 100 : 0);
    find(h)->running = 0;
    pthread_mutex_unlock(&lock);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_norrebex_media_AVTranscoder_native_1create(JNIEnv *env, jobject self, jboolean useMediaCodec) {
    int i, h = 0;
    pthread_mutex_lock(&lock);
    for (i = 0; i < SLOTS && h == 0; i++) {
        int candidate = nextHandle;
        nextHandle = nextHandle == INT32_MAX ? 1 : nextHandle + 1;
        if (slots[candidate % SLOTS].handle == 0) {
            memset(&slots[candidate % SLOTS], 0, sizeof(Transcode));
            slots[candidate % SLOTS].handle = h = candidate;
        }
    }
    pthread_mutex_unlock(&lock);
    return h;
}

/* Stops a running transcode, waits for it and frees the handle. */
JNIEXPORT jint JNICALL Java_com_norrebex_media_AVTranscoder_native_1release(JNIEnv *env, jobject self, jint h) {
    pthread_mutex_lock(&lock);
    Transcode *t = find(h);
    if (!t) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    t->interrupted = 1;
    int started = t->started;
    pthread_t thread = t->thread;
    pthread_mutex_unlock(&lock);
    if (started) pthread_join(thread, NULL);
    pthread_mutex_lock(&lock);
    t->handle = 0;
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
    return 0;
}

static jint known(jint h) {
    pthread_mutex_lock(&lock);
    int r = find(h) ? 0 : -1;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_norrebex_media_AVTranscoder_native_1setAudioInfo(JNIEnv *env, jobject self, jint h, jint type, jint bitrate) {
    return known(h);
}

JNIEXPORT jint JNICALL Java_com_norrebex_media_AVTranscoder_native_1setVideoInfo(JNIEnv *env, jobject self, jint h, jint resize, jint width, jint height, jint bitrate, jint ratio) {
    return known(h);
}

static jint setPath(JNIEnv *env, jint h, jstring path, int output) {
    if (!path) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&lock);
    Transcode *t = find(h);
    int r = t && !t->running && strlen(p) < sizeof t->in ? 0 : -1;
    if (r == 0) strcpy(output ? t->out : t->in, p);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return r;
}

JNIEXPORT jint JNICALL Java_com_norrebex_media_AVTranscoder_native_1setOutputInfo(JNIEnv *env, jobject self, jint h, jint format, jstring path) {
    return setPath(env, h, path, 1);
}

JNIEXPORT jint JNICALL Java_com_norrebex_media_AVTranscoder_native_1startTranscode(JNIEnv *env, jobject self, jint h, jstring file) {
    pthread_mutex_lock(&lock);
    Transcode *t = find(h);
    int ready = t && !t->running && t->out[0];
    int joinFirst = ready && t->started;
    pthread_t old = ready ? t->thread : 0;
    pthread_mutex_unlock(&lock);
    if (!ready) return -1;
    if (joinFirst) pthread_join(old, NULL);
    if (setPath(env, h, file, 0) != 0) return -1;
    pthread_mutex_lock(&lock);
    t->interrupted = 0;
    t->running = 1;
    t->started = pthread_create(&t->thread, NULL, run, (void *) (intptr_t) h) == 0;
    t->running = t->started;
    pthread_mutex_unlock(&lock);
    return t->started ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_norrebex_media_AVTranscoder_native_1interruptTranscode(JNIEnv *env, jobject self, jint h) {
    pthread_mutex_lock(&lock);
    Transcode *t = find(h);
    if (t) t->interrupted = 1;
    pthread_mutex_unlock(&lock);
    return t ? 0 : -1;
}

/* The oldest event as {code, percent}, waiting up to ms for one; null when none came or h is gone. */
JNIEXPORT jintArray JNICALL Java_com_norrebex_media_AVTranscoder_native_1getEvent(JNIEnv *env, jobject self, jint h, jint ms) {
    struct timeval now;
    struct timespec until;
    gettimeofday(&now, NULL);
    long nsec = now.tv_usec * 1000L + (ms % 1000) * 1000000L;
    until.tv_sec = now.tv_sec + ms / 1000 + nsec / 1000000000L;
    until.tv_nsec = nsec % 1000000000L;
    jint event[2];
    int got = 0;
    pthread_mutex_lock(&lock);
    Transcode *t;
    while ((t = find(h)) && t->count == 0) {
        if (pthread_cond_timedwait(&changed, &lock, &until) != 0) break;
    }
    if ((t = find(h)) && t->count > 0) {
        event[0] = t->events[t->head][0];
        event[1] = t->events[t->head][1];
        t->head = (t->head + 1) % QUEUE;
        t->count--;
        got = 1;
    }
    pthread_mutex_unlock(&lock);
    if (!got) return NULL;
    jintArray result = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, result, 0, 2, event);
    return result;
}
