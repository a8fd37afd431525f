/*
 * Stand-in for lib/libLinuxAudioPlayer_x86_64.so, the GStreamer player of core/audio/LinuxAudioPlayer
 * (this machine has no sound device). It has the natives of that class and plays by timing: a play
 * lasts as long as the file would, its length taken from the file itself (WAV header, the frame
 * headers of an MP3, the last granule position of an Ogg Vorbis or Opus stream). Pause and resume
 * keep the position. A worker thread calls back, in order, the player's onStart, onPause,
 * onResume, and onStop(true) when the file has played to its end, as NativeAudioPlayer expects;
 * onStop(false) for a stop comes from ntvStop itself, before a next play can change the listener.
 * There is one player per process, as AudioPlayer.getInstance makes.
 * It also has the natives of core/audio/NativeAudioRecorder, which on Linux are looked up in this
 * library: there is no capture device either, so a recording is silence, written on stop as a WAV
 * file (8 kHz, 16-bit mono) as long as the recording ran.
 * The same file is built under this name on every architecture.
 */
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include <jni.h>

enum { STOPPED, PLAYING, PAUSED };
enum { EV_START, EV_PAUSE, EV_RESUME, EV_STOP, EV_END };
#define MAX_EVENTS 16

struct player {
	pthread_mutex_t lock;
	pthread_cond_t changed;
	jobject self;
	FILE *log;
	int state;
	long duration_ms, position_ms; /* position before the last start */
	long started_ms;
	int events[MAX_EVENTS], nevents;
	int quit;
};

static JavaVM *jvm;
static jmethodID on_start, on_pause, on_resume, on_stop;
static struct player *P;

static long now_ms(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000L + t.tv_nsec / 1000000;
}

static void logmsg(struct player *p, const char *format, ...)
{
	va_list args;
	if (!p->log)
		return;
	va_start(args, format);
	vfprintf(p->log, format, args);
	va_end(args);
	fputc('\n', p->log);
	fflush(p->log);
}

static uint32_t le32(const unsigned char *b)
{
	return b[0] | b[1] << 8 | b[2] << 16 | (uint32_t) b[3] << 24;
}

static long wav_ms(const unsigned char *b, size_t len)
{
	uint32_t byte_rate = 0;
	for (size_t pos = 12; pos + 8 <= len;) {
		uint32_t size = le32(b + pos + 4);
		if (memcmp(b + pos, "fmt ", 4) == 0 && pos + 20 <= len)
			byte_rate = le32(b + pos + 16);
		if (memcmp(b + pos, "data", 4) == 0) {
			uint64_t data = size < len - pos - 8 ? size : len - pos - 8;
			return byte_rate ? (long) (data * 1000 / byte_rate) : -1;
		}
		pos += 8 + (uint64_t) size + (size & 1);
	}
	return -1;
}

static long mp3_ms(const unsigned char *b, size_t len)
{
	static const int kbps[2][3][16] = {
		{ /* MPEG 1, layers I, II, III */
			{ 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448, 0 },
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, 0 },
			{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0 } },
		{ /* MPEG 2 and 2.5 */
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256, 0 },
			{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0 },
			{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0 } } };
	static const int rates[3] = { 44100, 48000, 32000 };
	size_t pos = 0;
	double seconds = 0;
	int frames = 0;
	if (len >= 10 && memcmp(b, "ID3", 3) == 0)
		pos = 10 + (b[6] << 21 | b[7] << 14 | b[8] << 7 | b[9]) + (b[5] & 0x10 ? 10 : 0);
	while (pos + 4 <= len) {
		int version = b[pos + 1] >> 3 & 3;    /* 0: 2.5, 2: 2, 3: 1 */
		int layer = 3 - (b[pos + 1] >> 1 & 3); /* 0: I, 1: II, 2: III */
		int bitrate = kbps[version != 3][layer < 3 ? layer : 0][b[pos + 2] >> 4] * 1000;
		int rate_index = b[pos + 2] >> 2 & 3;
		if (b[pos] != 0xFF || (b[pos + 1] & 0xE0) != 0xE0 || version == 1 || layer == 3 || !bitrate
				|| rate_index == 3) {
			pos++;
			continue;
		}
		int rate = rates[rate_index] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
		int padding = b[pos + 2] >> 1 & 1;
		int samples = layer == 0 ? 384 : layer == 2 && version != 3 ? 576 : 1152;
		size_t length = layer == 0 ? (12 * bitrate / rate + padding) * 4 : samples / 8 * bitrate / rate + padding;
		if (pos + length > len)
			break;
		seconds += (double) samples / rate;
		frames++;
		pos += length;
	}
	return frames ? (long) (seconds * 1000) : -1;
}

static long ogg_ms(const unsigned char *b, size_t len)
{
	long rate = 0;
	for (size_t pos = 0; pos + 16 <= len && pos < 4096 && !rate; pos++) {
		if (memcmp(b + pos, "\001vorbis", 7) == 0)
			rate = le32(b + pos + 12);
		else if (memcmp(b + pos, "OpusHead", 8) == 0)
			rate = 48000;
	}
	for (size_t pos = len >= 14 ? len - 14 : 0; rate && pos > 0; pos--) {
		if (memcmp(b + pos, "OggS", 4) == 0) {
			uint64_t granule = le32(b + pos + 6) | (uint64_t) le32(b + pos + 10) << 32;
			return (long) (granule * 1000 / rate);
		}
	}
	return -1;
}

/* The length of the file in ms, or -1 when it cannot be read or its format is not known. */
static long duration_ms(const char *path)
{
	FILE *f = fopen(path, "rb");
	if (!f)
		return -1;
	fseek(f, 0, SEEK_END);
	long len = ftell(f);
	rewind(f);
	unsigned char *b = len > 0 ? malloc(len) : NULL;
	long ms = -1;
	if (b && fread(b, 1, len, f) == (size_t) len && len >= 12) {
		if (memcmp(b, "RIFF", 4) == 0 && memcmp(b + 8, "WAVE", 4) == 0)
			ms = wav_ms(b, len);
		else if (memcmp(b, "OggS", 4) == 0)
			ms = ogg_ms(b, len);
		else
			ms = mp3_ms(b, len);
	}
	free(b);
	fclose(f);
	return ms;
}

static long position_ms(struct player *p)
{
	return p->position_ms + (p->state == PLAYING ? now_ms() - p->started_ms : 0);
}

/* Queues a callback for the worker; called locked. */
static void post(struct player *p, int event)
{
	if (p->nevents < MAX_EVENTS)
		p->events[p->nevents++] = event;
	pthread_cond_broadcast(&p->changed);
}

static void call_back(JNIEnv *env, struct player *p, int event)
{
	switch (event) {
	case EV_START:
		(*env)->CallVoidMethod(env, p->self, on_start);
		break;
	case EV_PAUSE:
		(*env)->CallVoidMethod(env, p->self, on_pause);
		break;
	case EV_RESUME:
		(*env)->CallVoidMethod(env, p->self, on_resume);
		break;
	default:
		(*env)->CallVoidMethod(env, p->self, on_stop, event == EV_END ? JNI_TRUE : JNI_FALSE);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

/* Delivers the callbacks and ends each play on time; after ntvDispose it drains and frees the player. */
static void *worker(void *arg)
{
	struct player *p = arg;
	JNIEnv *env;
	(*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
	pthread_mutex_lock(&p->lock);
	for (;;) {
		if (p->nevents) {
			int event = p->events[0];
			memmove(p->events, p->events + 1, --p->nevents * sizeof *p->events);
			pthread_mutex_unlock(&p->lock);
			call_back(env, p, event);
			pthread_mutex_lock(&p->lock);
		} else if (p->quit) {
			break;
		} else if (p->state == PLAYING && position_ms(p) >= p->duration_ms) {
			p->state = STOPPED;
			p->position_ms = 0;
			logmsg(p, "end of play");
			post(p, EV_END);
		} else if (p->state == PLAYING) {
			struct timespec until;
			long ms = p->duration_ms - position_ms(p);
			clock_gettime(CLOCK_REALTIME, &until);
			until.tv_sec += ms / 1000;
			until.tv_nsec += ms % 1000 * 1000000;
			if (until.tv_nsec >= 1000000000) {
				until.tv_sec++;
				until.tv_nsec -= 1000000000;
			}
			pthread_cond_timedwait(&p->changed, &p->lock, &until);
		} else {
			pthread_cond_wait(&p->changed, &p->lock);
		}
	}
	pthread_mutex_unlock(&p->lock);
	(*env)->DeleteGlobalRef(env, p->self);
	if (p->log)
		fclose(p->log);
	pthread_cond_destroy(&p->changed);
	pthread_mutex_destroy(&p->lock);
	free(p);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

JNIEXPORT void JNICALL Java_org_selralio_azahar_core_audio_LinuxAudioPlayer_initIDs(JNIEnv *env, jclass cls)
{
	(*env)->GetJavaVM(env, &jvm);
	on_start = (*env)->GetMethodID(env, cls, "onStart", "()V");
	on_pause = (*env)->GetMethodID(env, cls, "onPause", "()V");
	on_resume = (*env)->GetMethodID(env, cls, "onResume", "()V");
	on_stop = (*env)->GetMethodID(env, cls, "onStop", "(Z)V");
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_core_audio_LinuxAudioPlayer_ntvInit(JNIEnv *env, jobject self,
		jstring logFile)
{
	struct player *p = calloc(1, sizeof *p);
	pthread_t thread;
	if (!p)
		return JNI_FALSE;
	const char *log = (*env)->GetStringUTFChars(env, logFile, NULL);
	p->log = fopen(log, "a");
	(*env)->ReleaseStringUTFChars(env, logFile, log);
	pthread_mutex_init(&p->lock, NULL);
	pthread_cond_init(&p->changed, NULL);
	p->self = (*env)->NewGlobalRef(env, self);
	if (pthread_create(&thread, NULL, worker, p) != 0) {
		(*env)->DeleteGlobalRef(env, p->self);
		free(p);
		return JNI_FALSE;
	}
	pthread_detach(thread);
	P = p;
	logmsg(p, "player initialized (no sound device: plays by timing the file)");
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_core_audio_LinuxAudioPlayer_ntvSetVolume(JNIEnv *env,
		jobject self, jint volume)
{
	/* there is no output to set it on */
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_core_audio_LinuxAudioPlayer_ntvPlay(JNIEnv *env, jobject self,
		jstring path)
{
	const char *file = (*env)->GetStringUTFChars(env, path, NULL);
	long ms = duration_ms(file);
	pthread_mutex_lock(&P->lock);
	if (ms < 0) {
		logmsg(P, "cannot play '%s': not readable, or not WAV, MP3 or Ogg", file);
	} else {
		logmsg(P, "play '%s' (%ld ms)", file, ms);
		P->state = PLAYING;
		P->duration_ms = ms;
		P->position_ms = 0;
		P->started_ms = now_ms();
		post(P, EV_START);
	}
	pthread_mutex_unlock(&P->lock);
	(*env)->ReleaseStringUTFChars(env, path, file);
	return ms >= 0;
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_core_audio_LinuxAudioPlayer_ntvPause(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&P->lock);
	int ok = P->state == PLAYING;
	if (ok) {
		P->position_ms = position_ms(P);
		P->state = PAUSED;
		post(P, EV_PAUSE);
	}
	pthread_mutex_unlock(&P->lock);
	return ok;
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_core_audio_LinuxAudioPlayer_ntvResume(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&P->lock);
	int ok = P->state == PAUSED;
	if (ok) {
		P->started_ms = now_ms();
		P->state = PLAYING;
		post(P, EV_RESUME);
	}
	pthread_mutex_unlock(&P->lock);
	return ok;
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_core_audio_LinuxAudioPlayer_ntvStop(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&P->lock);
	int stopped = P->state != STOPPED;
	if (stopped) {
		P->state = STOPPED;
		P->position_ms = 0;
		pthread_cond_broadcast(&P->changed);
	}
	pthread_mutex_unlock(&P->lock);
	/* called back before returning, so the stop reaches the listener of the play it ends */
	if (stopped)
		call_back(env, P, EV_STOP);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_org_selralio_azahar_core_audio_LinuxAudioPlayer_ntvDispose(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&P->lock);
	P->quit = 1;
	pthread_cond_broadcast(&P->changed);
	pthread_mutex_unlock(&P->lock);
	P = NULL;
}

static jboolean in_state(int state)
{
	pthread_mutex_lock(&P->lock);
	jboolean res = P->state == state;
	pthread_mutex_unlock(&P->lock);
	return res;
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_core_audio_LinuxAudioPlayer_ntvIsPlaying(JNIEnv *env, jobject self)
{
	return in_state(PLAYING);
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_core_audio_LinuxAudioPlayer_ntvIsPaused(JNIEnv *env, jobject self)
{
	return in_state(PAUSED);
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_core_audio_LinuxAudioPlayer_ntvIsStopped(JNIEnv *env, jobject self)
{
	return in_state(STOPPED);
}

/* NativeAudioRecorder: a peer is the file being recorded and the time the recording started. */
struct recorder {
	char *file;
	long started_ms;
};

JNIEXPORT jlong JNICALL Java_org_selralio_azahar_core_audio_NativeAudioRecorder_createNativePeer(JNIEnv *env, jobject self)
{
	return (jlong)(intptr_t)calloc(1, sizeof(struct recorder));
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_core_audio_NativeAudioRecorder_startRecording(JNIEnv *env, jobject self, jlong peer, jstring file)
{
	struct recorder *r = (struct recorder *)(intptr_t)peer;
	const char *path = (*env)->GetStringUTFChars(env, file, NULL);
	free(r->file);
	r->file = strdup(path);
	(*env)->ReleaseStringUTFChars(env, file, path);
	r->started_ms = now_ms();
	return JNI_TRUE;
}

static void put32(unsigned char *b, uint32_t v)
{
	b[0] = v; b[1] = v >> 8; b[2] = v >> 16; b[3] = v >> 24;
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_core_audio_NativeAudioRecorder_stopRecording(JNIEnv *env, jobject self, jlong peer)
{
	struct recorder *r = (struct recorder *)(intptr_t)peer;
	uint32_t size = (uint32_t)((now_ms() - r->started_ms) * 8000 / 1000) * 2;
	unsigned char header[44] = "RIFF....WAVEfmt \x10\0\0\0\1\0\1\0....\0\0\0\0\2\0\x10\0data....";
	put32(header + 4, 36 + size);
	put32(header + 24, 8000);
	put32(header + 28, 16000);
	put32(header + 40, size);
	FILE *out = r->file ? fopen(r->file, "wb") : NULL;
	if (!out)
		return JNI_FALSE;
	fwrite(header, 1, sizeof header, out);
	for (uint32_t i = 0; i < size; i++)
		fputc(0, out);
	int ok = fclose(out) == 0;
	free(r->file);
	r->file = NULL;
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_core_audio_NativeAudioRecorder_destroyNativePeer(JNIEnv *env, jobject self, jlong peer)
{
	struct recorder *r = (struct recorder *)(intptr_t)peer;
	free(r->file);
	free(r);
	return JNI_TRUE;
}
