/*
 * Stand-in for lib/wmpVideoPlayer.dll, the Windows Media Player control of
 * services/mediaplayer/wmp/WMPVideoPlayer (a renderer this machine lacks). It is a Linux JNI
 * library under that name, with the natives of that class. No video is drawn: a play lasts as long
 * as the file would. The length is taken from the main header of an AVI file (frame time times
 * frame count); any other readable file is taken to run at 1 Mbit/s (size in bytes * 8 / 1000 ms).
 *
 * As the control does, it reports its play states to the WMPListener through playStateChange on
 * the UI thread: they are posted to the GLib main loop that SWT runs, as window messages would be
 * on Windows. setSource gives Ready (or error() when the file cannot be read), play gives Playing,
 * pause Paused, stop Stopped, and the end of the media MediaEnded then Stopped. Times are in ms.
 */
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <glib.h>
#include <jni.h>

#define WMPPS_UNDEFINED 0
#define WMPPS_STOPPED 1
#define WMPPS_PAUSED 2
#define WMPPS_PLAYING 3
#define WMPPS_MEDIAENDED 8
#define WMPPS_READY 10
#define EV_ERROR -1
#define MAX_EVENTS 16

struct peer {
	pthread_mutex_t lock;
	jobject listener;
	jmethodID play_state_change, error;
	int state;
	long duration_ms, position_ms; /* position before the last start */
	gint64 started_ms;
	int volume;
	guint timer;                   /* end of media, 0 when not playing */
	int events[MAX_EVENTS], nevents;
	guint idle;                    /* delivery of the events, 0 when none is pending */
	int destroyed;
};

static JavaVM *jvm;

static JNIEnv *ui_env(void)
{
	JNIEnv *env;
	if ((*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		(*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL);
	return env;
}

static long position(struct peer *p)
{
	return p->position_ms + (p->state == WMPPS_PLAYING ? g_get_monotonic_time() / 1000 - p->started_ms : 0);
}

static void free_peer(JNIEnv *env, struct peer *p)
{
	(*env)->DeleteGlobalRef(env, p->listener);
	pthread_mutex_destroy(&p->lock);
	free(p);
}

/* Runs on the UI thread: hands the posted events to the listener, in order. */
static gboolean deliver(gpointer data)
{
	struct peer *p = data;
	JNIEnv *env = ui_env();
	pthread_mutex_lock(&p->lock);
	while (p->nevents && !p->destroyed) {
		int event = p->events[0];
		memmove(p->events, p->events + 1, --p->nevents * sizeof *p->events);
		pthread_mutex_unlock(&p->lock);
		if (event == EV_ERROR)
			(*env)->CallVoidMethod(env, p->listener, p->error);
		else
			(*env)->CallVoidMethod(env, p->listener, p->play_state_change, event);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionDescribe(env);
			(*env)->ExceptionClear(env);
		}
		pthread_mutex_lock(&p->lock);
	}
	p->idle = 0;
	int destroyed = p->destroyed;
	pthread_mutex_unlock(&p->lock);
	if (destroyed)
		free_peer(env, p);
	return G_SOURCE_REMOVE;
}

/* Called locked. */
static void post(struct peer *p, int event)
{
	if (p->nevents < MAX_EVENTS)
		p->events[p->nevents++] = event;
	if (!p->idle)
		p->idle = g_idle_add(deliver, p);
}

static void cancel_timer(struct peer *p)
{
	if (p->timer)
		g_source_remove(p->timer);
	p->timer = 0;
}

/* Runs on the UI thread when the media has played to its end. */
static gboolean media_ended(gpointer data)
{
	struct peer *p = data;
	pthread_mutex_lock(&p->lock);
	/* a timer cancelled from another thread while it was due is left alone */
	if (!g_source_is_destroyed(g_main_current_source())) {
		p->timer = 0;
		p->state = WMPPS_STOPPED;
		p->position_ms = 0;
		post(p, WMPPS_MEDIAENDED);
		post(p, WMPPS_STOPPED);
	}
	pthread_mutex_unlock(&p->lock);
	return G_SOURCE_REMOVE;
}

/* Called locked. */
static void start(struct peer *p)
{
	cancel_timer(p);
	p->started_ms = g_get_monotonic_time() / 1000;
	p->state = WMPPS_PLAYING;
	p->timer = g_timeout_add(p->duration_ms - p->position_ms, media_ended, p);
}

static long duration_ms(const char *path)
{
	unsigned char h[56];
	FILE *f = fopen(path, "rb");
	if (!f)
		return -1;
	size_t n = fread(h, 1, sizeof h, f);
	fseek(f, 0, SEEK_END);
	long size = ftell(f);
	fclose(f);
	if (n == sizeof h && memcmp(h, "RIFF", 4) == 0 && memcmp(h + 8, "AVI ", 4) == 0
			&& memcmp(h + 24, "avih", 4) == 0) {
		uint32_t frame_us = h[32] | h[33] << 8 | h[34] << 16 | (uint32_t) h[35] << 24;
		uint32_t frames = h[48] | h[49] << 8 | h[50] << 16 | (uint32_t) h[51] << 24;
		return (long) ((uint64_t) frame_us * frames / 1000);
	}
	return size * 8 / 1000;
}

#define PEER(peer) ((struct peer *) (intptr_t) (peer))

JNIEXPORT jlong JNICALL Java_org_selralio_azahar_services_mediaplayer_wmp_WMPVideoPlayer_createNativePeer(
		JNIEnv *env, jobject self, jlong windowId, jint x, jint y, jint width, jint height, jboolean useButtons,
		jobject listener)
{
	struct peer *p = calloc(1, sizeof *p);
	jclass cls = (*env)->GetObjectClass(env, listener);
	if (!p)
		return 0;
	(*env)->GetJavaVM(env, &jvm);
	pthread_mutex_init(&p->lock, NULL);
	p->listener = (*env)->NewGlobalRef(env, listener);
	p->play_state_change = (*env)->GetMethodID(env, cls, "playStateChange", "(I)V");
	p->error = (*env)->GetMethodID(env, cls, "error", "()V");
	p->duration_ms = -1;
	p->volume = 100;
	return (jlong) (intptr_t) p;
}

JNIEXPORT void JNICALL Java_org_selralio_azahar_services_mediaplayer_wmp_WMPVideoPlayer_destroyNativePeer(
		JNIEnv *env, jobject self, jlong peer)
{
	struct peer *p = PEER(peer);
	pthread_mutex_lock(&p->lock);
	cancel_timer(p);
	p->destroyed = 1;
	int pending = p->idle != 0;
	pthread_mutex_unlock(&p->lock);
	/* with events pending, deliver frees it */
	if (!pending)
		free_peer(env, p);
}

JNIEXPORT void JNICALL Java_org_selralio_azahar_services_mediaplayer_wmp_WMPVideoPlayer_setSource(
		JNIEnv *env, jobject self, jlong peer, jstring filepath)
{
	struct peer *p = PEER(peer);
	const char *path = (*env)->GetStringUTFChars(env, filepath, NULL);
	long ms = duration_ms(path);
	(*env)->ReleaseStringUTFChars(env, filepath, path);
	pthread_mutex_lock(&p->lock);
	cancel_timer(p);
	p->duration_ms = ms;
	p->position_ms = 0;
	p->state = ms < 0 ? WMPPS_UNDEFINED : WMPPS_READY;
	post(p, ms < 0 ? EV_ERROR : WMPPS_READY);
	pthread_mutex_unlock(&p->lock);
}

/* Plays from the start, or from where it was paused or set. Playing again restarts, as Player.play says. */
JNIEXPORT void JNICALL Java_org_selralio_azahar_services_mediaplayer_wmp_WMPVideoPlayer_play(
		JNIEnv *env, jobject self, jlong peer)
{
	struct peer *p = PEER(peer);
	pthread_mutex_lock(&p->lock);
	if (p->state != WMPPS_UNDEFINED) {
		if (p->state == WMPPS_PLAYING)
			p->position_ms = 0;
		else
			post(p, WMPPS_PLAYING);
		start(p);
	}
	pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_org_selralio_azahar_services_mediaplayer_wmp_WMPVideoPlayer_pause(
		JNIEnv *env, jobject self, jlong peer)
{
	struct peer *p = PEER(peer);
	pthread_mutex_lock(&p->lock);
	if (p->state == WMPPS_PLAYING) {
		cancel_timer(p);
		p->position_ms = position(p);
		p->state = WMPPS_PAUSED;
		post(p, WMPPS_PAUSED);
	}
	pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_org_selralio_azahar_services_mediaplayer_wmp_WMPVideoPlayer_stop(
		JNIEnv *env, jobject self, jlong peer)
{
	struct peer *p = PEER(peer);
	pthread_mutex_lock(&p->lock);
	if (p->state != WMPPS_UNDEFINED && p->state != WMPPS_STOPPED) {
		cancel_timer(p);
		p->position_ms = 0;
		p->state = WMPPS_STOPPED;
		post(p, WMPPS_STOPPED);
	}
	pthread_mutex_unlock(&p->lock);
}

JNIEXPORT jint JNICALL Java_org_selralio_azahar_services_mediaplayer_wmp_WMPVideoPlayer_getVolume(
		JNIEnv *env, jobject self, jlong peer)
{
	return PEER(peer)->volume;
}

JNIEXPORT void JNICALL Java_org_selralio_azahar_services_mediaplayer_wmp_WMPVideoPlayer_setVolume(
		JNIEnv *env, jobject self, jlong peer, jint volume)
{
	PEER(peer)->volume = volume;
}

/* A local file is all there at once. */
JNIEXPORT jint JNICALL Java_org_selralio_azahar_services_mediaplayer_wmp_WMPVideoPlayer_getBufferingLevel(
		JNIEnv *env, jobject self, jlong peer)
{
	return 100;
}

JNIEXPORT void JNICALL Java_org_selralio_azahar_services_mediaplayer_wmp_WMPVideoPlayer_setPosition(
		JNIEnv *env, jobject self, jlong peer, jint position_ms)
{
	struct peer *p = PEER(peer);
	pthread_mutex_lock(&p->lock);
	if (p->duration_ms >= 0) {
		p->position_ms = position_ms < 0 ? 0 : position_ms > p->duration_ms ? p->duration_ms : position_ms;
		if (p->state == WMPPS_PLAYING)
			start(p);
	}
	pthread_mutex_unlock(&p->lock);
}

JNIEXPORT jint JNICALL Java_org_selralio_azahar_services_mediaplayer_wmp_WMPVideoPlayer_getPosition(
		JNIEnv *env, jobject self, jlong peer)
{
	struct peer *p = PEER(peer);
	pthread_mutex_lock(&p->lock);
	long ms = position(p);
	pthread_mutex_unlock(&p->lock);
	return (jint) ms;
}

JNIEXPORT jint JNICALL Java_org_selralio_azahar_services_mediaplayer_wmp_WMPVideoPlayer_getDuration(
		JNIEnv *env, jobject self, jlong peer)
{
	return (jint) PEER(peer)->duration_ms;
}

JNIEXPORT jstring JNICALL Java_org_selralio_azahar_services_mediaplayer_wmp_WMPVideoPlayer_getStatus(
		JNIEnv *env, jobject self, jlong peer)
{
	static const char *names[] = { "", "Stopped", "Paused", "Playing" };
	struct peer *p = PEER(peer);
	pthread_mutex_lock(&p->lock);
	int state = p->state;
	pthread_mutex_unlock(&p->lock);
	return (*env)->NewStringUTF(env, state == WMPPS_READY ? "Ready" : names[state]);
}
