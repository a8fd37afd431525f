/*
 * Stand-in for lib/ImageCache.exe, the Windows helper that core/scale/win/ScaleNative starts to
 * fill the image cache (a host this machine lacks). It is a Linux program under that name, talks
 * to ScaleNative through the named objects of the kernel32 stand-in (libkernel32.so, beside it)
 * and scales with gdk-pixbuf (SVG through librsvg's loader).
 *
 * Command line: "<log file>" "<base dir>" "<cache dir>" "<parent pid>" W1 H1 W2 H2 ... with
 * Windows paths ('\' is a separator).
 * For each request ScaleNative writes a UTF-8 path, with no terminator, into the 1024-byte
 * mapping under the mutex, and sets the new-image event (path relative to the base dir) or the
 * new-temp-image event (path relative to <cache>/temp). The helper reads it and clears the buffer,
 * writes <cache>/<W>x<H>/<path without extension>.png for every size, the image fitted into
 * W x H with its aspect ratio kept (the cached file's own size gives the picture's proportions),
 * then sets the ok or the error event. An empty path, or the death of the parent, stops it.
 */
#include <errno.h>
#include <limits.h>
#include <signal.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#include <gdk-pixbuf/gdk-pixbuf.h>

#include "kernel32.h"

#define FILE_SIZE 1024

static FILE *logfile;
static const char *base, *cache;
static int nsizes;
static int (*sizes)[2];

static void logmsg(const char *format, ...)
{
	va_list args;
	time_t now = time(NULL);
	char stamp[32];
	if (!logfile)
		return;
	strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", localtime(&now));
	fprintf(logfile, "%s [ImageCache] ", stamp);
	va_start(args, format);
	vfprintf(logfile, format, args);
	va_end(args);
	fputc('\n', logfile);
	fflush(logfile);
}

static char *unix_path(char *path)
{
	for (char *c = path; *c; c++)
		if (*c == '\\')
			*c = '/';
	return path;
}

static void make_parent_dirs(char *path)
{
	for (char *c = path + 1; *c; c++) {
		if (*c == '/') {
			*c = 0;
			mkdir(path, 0777);
			*c = '/';
		}
	}
}

static int scale_image(const char *path, int temp)
{
	char src[2 * PATH_MAX], rel[FILE_SIZE + 1], dst[2 * PATH_MAX];
	snprintf(src, sizeof src, temp ? "%s/temp/%s" : "%s/%s", temp ? cache : base, path);
	snprintf(rel, sizeof rel, "%s", path);
	char *slash = strrchr(rel, '/');
	char *dot = strrchr(slash ? slash : rel, '.');
	if (dot)
		*dot = 0;
	for (int i = 0; i < nsizes; i++) {
		GError *error = NULL;
		snprintf(dst, sizeof dst, "%s/%dx%d/%s.png", cache, sizes[i][0], sizes[i][1], rel);
		make_parent_dirs(dst);
		GdkPixbuf *image = gdk_pixbuf_new_from_file_at_scale(src, sizes[i][0], sizes[i][1], TRUE, &error);
		if (image)
			gdk_pixbuf_save(image, dst, "png", &error, NULL);
		if (image)
			g_object_unref(image);
		if (error) {
			logmsg("cannot cache '%s' as '%s': %s", src, dst, error->message);
			g_error_free(error);
			return 0;
		}
	}
	return 1;
}

int main(int argc, char **argv)
{
	if (argc < 7 || (argc - 5) % 2) {
		fprintf(stderr, "usage: ImageCache.exe log base cache pid width height [width height ...]\n");
		return 2;
	}
	logfile = fopen(unix_path(argv[1]), "a");
	base = unix_path(argv[2]);
	cache = unix_path(argv[3]);
	pid_t parent = (pid_t) atol(argv[4]);
	nsizes = (argc - 5) / 2;
	sizes = calloc(nsizes, sizeof *sizes);
	for (int i = 0; i < nsizes; i++) {
		sizes[i][0] = atoi(argv[5 + 2 * i]);
		sizes[i][1] = atoi(argv[6 + 2 * i]);
	}

	HANDLE mapping = CreateFileMappingW(INVALID_HANDLE_VALUE, NULL, PAGE_READWRITE, 0, FILE_SIZE, L"AzaharImageCache");
	char *buffer = mapping ? MapViewOfFile(mapping, FILE_MAP_ALL_ACCESS, 0, 0, 0) : NULL;
	HANDLE mutex = CreateMutexW(NULL, 0, L"AzaharImageCacheMutex");
	HANDLE requests[2] = {
		CreateEventW(NULL, 0, 0, L"AzaharEventScaleNewImage"),
		CreateEventW(NULL, 0, 0, L"AzaharEventScaleNewTempImage")
	};
	HANDLE scaledOk = CreateEventW(NULL, 0, 0, L"AzaharEventImageScaledOk");
	HANDLE scaledError = CreateEventW(NULL, 0, 0, L"AzaharEventImageScaledError");
	if (!buffer || !mutex || !requests[0] || !requests[1] || !scaledOk || !scaledError) {
		logmsg("cannot open the shared objects, error %u", GetLastError());
		return 1;
	}
	logmsg("started: base '%s', cache '%s', %d sizes", base, cache, nsizes);

	for (;;) {
		DWORD request = WaitForMultipleObjects(2, requests, 0, 1000);
		if (request == WAIT_TIMEOUT) {
			if (kill(parent, 0) != 0 && errno == ESRCH) {
				logmsg("parent %d is gone", (int) parent);
				break;
			}
			continue;
		}
		if (request > 1)
			break;
		char path[FILE_SIZE + 1];
		WaitForSingleObject(mutex, INFINITE);
		memcpy(path, buffer, FILE_SIZE);
		memset(buffer, 0, FILE_SIZE);
		ReleaseMutex(mutex);
		path[FILE_SIZE] = 0;
		if (!path[0])
			break;
		SetEvent(scale_image(unix_path(path), request == 1) ? scaledOk : scaledError);
	}

	logmsg("stopped");
	UnmapViewOfFile(buffer);
	CloseHandle(mapping);
	CloseHandle(mutex);
	CloseHandle(requests[0]);
	CloseHandle(requests[1]);
	CloseHandle(scaledOk);
	CloseHandle(scaledError);
	return 0;
}
