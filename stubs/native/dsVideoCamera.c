/*
 * Stand-in for lib/dsVideoCamera.dll, the DirectShow camera of services/camera/ds/DirectShowCamera
 * (a device this machine lacks). It is a Linux JNI library under that name, with the natives of
 * that class: a camera that needs no device and yields plain grey frames of the size asked in
 * createNativePeer. No preview is drawn. takePicture writes one frame as BMP, JPEG or PNG after
 * the file name's extension; a recording is written on stopRecording as an MJPEG AVI of 15 frames
 * a second, as long as the camera ran (pauses left out) since startRecording.
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

#include <gdk-pixbuf/gdk-pixbuf.h>
#include <jni.h>

#define FPS 15
#define GREY 0x808080FFu

enum { IDLE, RUNNING, PAUSED };

struct camera {
	int width, height;
	int state;
	char *recording;       /* file being recorded, or NULL */
	long recorded_ms;      /* recorded time before the last run */
	long since;            /* start of the last run, in ms */
};

static long now_ms(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000L + t.tv_nsec / 1000000;
}

static GdkPixbuf *frame(struct camera *c)
{
	GdkPixbuf *image = gdk_pixbuf_new(GDK_COLORSPACE_RGB, FALSE, 8, c->width, c->height);
	if (image)
		gdk_pixbuf_fill(image, GREY);
	return image;
}

/* Adds the time run since the last start to the recording. */
static void count_recorded(struct camera *c)
{
	if (c->recording && c->state == RUNNING)
		c->recorded_ms += now_ms() - c->since;
}

JNIEXPORT jlong JNICALL Java_org_selralio_azahar_services_camera_ds_DirectShowCamera_createNativePeer(
		JNIEnv *env, jobject self, jlong screen, jint x, jint y, jint width, jint height)
{
	if (width <= 0 || height <= 0)
		return 0;
	struct camera *c = calloc(1, sizeof *c);
	if (!c)
		return 0;
	c->width = width;
	c->height = height;
	return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL Java_org_selralio_azahar_services_camera_ds_DirectShowCamera_destroyNativePeer(
		JNIEnv *env, jobject self, jlong peer)
{
	struct camera *c = (struct camera *) (intptr_t) peer;
	free(c->recording);
	free(c);
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_services_camera_ds_DirectShowCamera_run(
		JNIEnv *env, jobject self, jlong peer)
{
	struct camera *c = (struct camera *) (intptr_t) peer;
	if (c->state != RUNNING)
		c->since = now_ms();
	c->state = RUNNING;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_services_camera_ds_DirectShowCamera_pause(
		JNIEnv *env, jobject self, jlong peer)
{
	struct camera *c = (struct camera *) (intptr_t) peer;
	count_recorded(c);
	c->state = PAUSED;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_services_camera_ds_DirectShowCamera_stop(
		JNIEnv *env, jobject self, jlong peer)
{
	struct camera *c = (struct camera *) (intptr_t) peer;
	count_recorded(c);
	c->state = IDLE;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_services_camera_ds_DirectShowCamera_takePicture(
		JNIEnv *env, jobject self, jlong peer, jstring fileName)
{
	struct camera *c = (struct camera *) (intptr_t) peer;
	const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
	const char *dot = strrchr(path, '.');
	const char *type = NULL;
	if (dot && strcasecmp(dot, ".bmp") == 0)
		type = "bmp";
	else if (dot && (strcasecmp(dot, ".jpg") == 0 || strcasecmp(dot, ".jpeg") == 0))
		type = "jpeg";
	else if (dot && strcasecmp(dot, ".png") == 0)
		type = "png";
	GdkPixbuf *image = type ? frame(c) : NULL;
	jboolean ok = image && gdk_pixbuf_save(image, path, type, NULL, NULL);
	if (image)
		g_object_unref(image);
	(*env)->ReleaseStringUTFChars(env, fileName, path);
	return ok;
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_services_camera_ds_DirectShowCamera_startRecording(
		JNIEnv *env, jobject self, jlong peer, jstring fileName)
{
	struct camera *c = (struct camera *) (intptr_t) peer;
	const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
	/* the file is made at once, so that a path that cannot be written fails here */
	FILE *f = fopen(path, "wb");
	if (f) {
		fclose(f);
		free(c->recording);
		c->recording = strdup(path);
		c->recorded_ms = 0;
		c->since = now_ms();
	}
	(*env)->ReleaseStringUTFChars(env, fileName, path);
	return f != NULL;
}

static void put32(FILE *f, unsigned v)
{
	unsigned char b[4] = { v, v >> 8, v >> 16, v >> 24 };
	fwrite(b, 1, 4, f);
}

static void put16(FILE *f, unsigned v)
{
	unsigned char b[2] = { v, v >> 8 };
	fwrite(b, 1, 2, f);
}

static void fourcc(FILE *f, const char *code)
{
	fwrite(code, 1, 4, f);
}

/* Writes an AVI of frames copies of one JPEG frame. */
static int write_avi(const char *path, int width, int height, const gchar *jpeg, unsigned size, unsigned frames)
{
	FILE *f = fopen(path, "wb");
	if (!f)
		return 0;
	unsigned padded = size + (size & 1);
	unsigned movi = 4 + frames * (8 + padded);
	unsigned idx1 = frames * 16;
	/* hdrl list: 'hdrl', avih (8 + 56), strl list (12 + strh 8 + 56 + strf 8 + 40) */
	unsigned hdrl = 4 + 64 + 124;

	fourcc(f, "RIFF"); put32(f, 4 + 8 + hdrl + 8 + movi + 8 + idx1); fourcc(f, "AVI ");
	fourcc(f, "LIST"); put32(f, hdrl); fourcc(f, "hdrl");
	fourcc(f, "avih"); put32(f, 56);
	put32(f, 1000000 / FPS); put32(f, padded * FPS); put32(f, 0); put32(f, 0x10 /* AVIF_HASINDEX */);
	put32(f, frames); put32(f, 0); put32(f, 1); put32(f, padded);
	put32(f, width); put32(f, height); put32(f, 0); put32(f, 0); put32(f, 0); put32(f, 0);
	fourcc(f, "LIST"); put32(f, 116); fourcc(f, "strl");
	fourcc(f, "strh"); put32(f, 56);
	fourcc(f, "vids"); fourcc(f, "MJPG"); put32(f, 0); put16(f, 0); put16(f, 0); put32(f, 0);
	put32(f, 1); put32(f, FPS); put32(f, 0); put32(f, frames); put32(f, padded); put32(f, 0xFFFFFFFFu); put32(f, 0);
	put16(f, 0); put16(f, 0); put16(f, width); put16(f, height);
	fourcc(f, "strf"); put32(f, 40);
	put32(f, 40); put32(f, width); put32(f, height); put16(f, 1); put16(f, 24); fourcc(f, "MJPG");
	put32(f, width * height * 3); put32(f, 0); put32(f, 0); put32(f, 0); put32(f, 0);
	fourcc(f, "LIST"); put32(f, movi); fourcc(f, "movi");
	for (unsigned i = 0; i < frames; i++) {
		fourcc(f, "00dc"); put32(f, size);
		fwrite(jpeg, 1, size, f);
		if (size & 1)
			fputc(0, f);
	}
	fourcc(f, "idx1"); put32(f, idx1);
	for (unsigned i = 0; i < frames; i++) {
		fourcc(f, "00dc"); put32(f, 0x10 /* AVIIF_KEYFRAME */); put32(f, 4 + i * (8 + padded)); put32(f, size);
	}
	return fclose(f) == 0;
}

JNIEXPORT jboolean JNICALL Java_org_selralio_azahar_services_camera_ds_DirectShowCamera_stopRecording(
		JNIEnv *env, jobject self, jlong peer)
{
	struct camera *c = (struct camera *) (intptr_t) peer;
	gchar *jpeg = NULL;
	gsize size = 0;
	if (!c->recording)
		return JNI_FALSE;
	count_recorded(c);
	unsigned frames = (unsigned) (c->recorded_ms * FPS / 1000);
	GdkPixbuf *image = frame(c);
	int ok = image && gdk_pixbuf_save_to_buffer(image, &jpeg, &size, "jpeg", NULL, NULL)
			&& write_avi(c->recording, c->width, c->height, jpeg, (unsigned) size, frames ? frames : 1);
	if (image)
		g_object_unref(image);
	g_free(jpeg);
	free(c->recording);
	c->recording = NULL;
	return ok ? JNI_TRUE : JNI_FALSE;
}
