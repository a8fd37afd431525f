/*
 * Stand-in for the Windows kernel32 library (a host this machine lacks). JNA loads it as "kernel32"
 * for core/scale/win/ScaleNative through jna/win/CommonAPI with W32APIOptions.UNICODE_OPTIONS, so
 * the functions taking strings are looked up under their W names, strings come as wchar_t
 * (UTF-32 here) and BOOL is an int. Only the functions that ScaleNative and the ImageCache.exe
 * stand-in call are here.
 *
 * Named events, mutexes and file mappings live in one table in POSIX shared memory
 * ("/kernel32-<uid>-<session id>"), guarded by one process-shared robust mutex, so that the same
 * name opens the same object in every process of the session, a child included. As on Windows,
 * where names are local to the logon session, another session (another login or terminal running
 * its own program and ImageCache.exe at the same time) has its own objects. Every change bumps a
 * counter that waiters sleep on with a futex (a process-shared condition variable would hang its
 * signallers once a waiter has been killed).
 * An object goes away when its last handle is closed, or when every process that held it has
 * died; a file mapping is backed by its own shared-memory segment. Waits recheck every 50 ms,
 * which covers process handles and the owners of abandoned mutexes. A handle is a pointer to a
 * small record of this process.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <limits.h>
#include <linux/futex.h>
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <sys/file.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <sys/syscall.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>

#include "kernel32.h"

#define MAX_OBJECTS 64
#define MAX_HOLDERS 8
#define NAME_LEN 128
#define MAX_VIEWS 16
#define TABLE_MAGIC 0x6B33324Cu

enum { K_FREE, K_EVENT, K_MUTEX, K_MAPPING, K_PROCESS, K_THREAD };

struct object {
	int type;
	char name[NAME_LEN];
	int manual, signaled;              /* event */
	pid_t owner_pid, owner_tid;        /* mutex */
	int count;                         /* mutex recursion count, 0 when free */
	unsigned long long size;           /* mapping */
	struct { pid_t pid; int refs; } holders[MAX_HOLDERS];
};

struct table {
	unsigned magic;
	pthread_mutex_t lock;
	unsigned changes; /* futex word, bumped on every change */
	struct object obj[MAX_OBJECTS];
};

struct handle {
	int type;
	int slot;     /* named objects */
	int fd;       /* mappings */
	pid_t pid;    /* processes and threads */
	int exited;
};

extern char **environ;

static __thread DWORD last_error;
static struct table *table;
static char prefix[48]; /* of the table's and the mappings' shared-memory names */
static pthread_once_t table_once = PTHREAD_ONCE_INIT;
static struct { void *addr; size_t len; } views[MAX_VIEWS];
static pthread_mutex_t views_lock = PTHREAD_MUTEX_INITIALIZER;

static void open_table(void)
{
	snprintf(prefix, sizeof prefix, "/kernel32-%u-%d", (unsigned) getuid(), (int) getsid(0));
	int fd = shm_open(prefix, O_RDWR | O_CREAT, 0600);
	if (fd < 0)
		return;
	flock(fd, LOCK_EX);
	struct stat st;
	struct table *t = NULL;
	if (fstat(fd, &st) == 0 && (st.st_size == sizeof *t || ftruncate(fd, sizeof *t) == 0))
		t = mmap(NULL, sizeof *t, PROT_READ | PROT_WRITE, MAP_SHARED, fd, 0);
	if (t == MAP_FAILED)
		t = NULL;
	if (t && t->magic != TABLE_MAGIC) {
		pthread_mutexattr_t ma;
		pthread_mutexattr_init(&ma);
		pthread_mutexattr_setpshared(&ma, PTHREAD_PROCESS_SHARED);
		pthread_mutexattr_setrobust(&ma, PTHREAD_MUTEX_ROBUST);
		pthread_mutex_init(&t->lock, &ma);
		memset(t->obj, 0, sizeof t->obj);
		t->magic = TABLE_MAGIC;
	}
	flock(fd, LOCK_UN);
	close(fd);
	table = t;
}

static int lock(void)
{
	pthread_once(&table_once, open_table);
	if (!table)
		return 0;
	if (pthread_mutex_lock(&table->lock) == EOWNERDEAD)
		pthread_mutex_consistent(&table->lock);
	return 1;
}

static void unlock(void)
{
	pthread_mutex_unlock(&table->lock);
}

/* Wakes every waiter; called locked. */
static void changed(void)
{
	__atomic_add_fetch(&table->changes, 1, __ATOMIC_SEQ_CST);
	syscall(SYS_futex, &table->changes, FUTEX_WAKE, INT_MAX, NULL, NULL, 0);
}

static int alive(pid_t pid)
{
	return kill(pid, 0) == 0 || errno != ESRCH;
}

static int mine(const struct object *o)
{
	return o->owner_pid == getpid() && o->owner_tid == gettid();
}

static void mapping_name(int slot, char *buf, size_t len)
{
	const struct object *o = &table->obj[slot];
	snprintf(buf, len, "%s-%s", prefix, o->name[0] ? o->name : "#");
	for (char *c = buf + 1; *c; c++)
		if (*c == '/')
			*c = '_';
	if (!o->name[0])
		snprintf(buf + strlen(buf), len - strlen(buf), "%d", slot);
}

static void free_slot(int slot)
{
	if (table->obj[slot].type == K_MAPPING) {
		char name[NAME_LEN + 32];
		mapping_name(slot, name, sizeof name);
		shm_unlink(name);
	}
	memset(&table->obj[slot], 0, sizeof table->obj[slot]);
}

/* Drops the references of dead processes and frees the objects nobody holds any more. */
static void drop_dead(void)
{
	for (int i = 0; i < MAX_OBJECTS; i++) {
		struct object *o = &table->obj[i];
		int refs = 0;
		if (o->type == K_FREE)
			continue;
		for (int j = 0; j < MAX_HOLDERS; j++) {
			if (o->holders[j].refs && !alive(o->holders[j].pid))
				o->holders[j].refs = 0;
			refs += o->holders[j].refs;
		}
		if (!refs)
			free_slot(i);
	}
}

static int add_ref(struct object *o)
{
	int free_holder = -1;
	for (int j = 0; j < MAX_HOLDERS; j++) {
		if (o->holders[j].refs && o->holders[j].pid == getpid()) {
			o->holders[j].refs++;
			return 1;
		}
		if (!o->holders[j].refs && free_holder < 0)
			free_holder = j;
	}
	if (free_holder < 0)
		return 0;
	o->holders[free_holder].pid = getpid();
	o->holders[free_holder].refs = 1;
	return 1;
}

/* UTF-32 to UTF-8; the result is always terminated. */
static void to_utf8(const wchar_t *w, char *out, size_t len)
{
	size_t n = 0;
	for (; w && *w && n + 5 < len; w++) {
		uint32_t c = (uint32_t) *w;
		if (c < 0x80) {
			out[n++] = (char) c;
		} else if (c < 0x800) {
			out[n++] = (char) (0xC0 | c >> 6);
			out[n++] = (char) (0x80 | (c & 0x3F));
		} else if (c < 0x10000) {
			out[n++] = (char) (0xE0 | c >> 12);
			out[n++] = (char) (0x80 | (c >> 6 & 0x3F));
			out[n++] = (char) (0x80 | (c & 0x3F));
		} else {
			out[n++] = (char) (0xF0 | c >> 18);
			out[n++] = (char) (0x80 | (c >> 12 & 0x3F));
			out[n++] = (char) (0x80 | (c >> 6 & 0x3F));
			out[n++] = (char) (0x80 | (c & 0x3F));
		}
	}
	out[n] = 0;
}

/*
 * Opens the object of that name, or creates it (an unnamed one is always new). On success the
 * table stays locked, so that the caller can set up a new object, and *created tells which it was.
 */
static int open_object(int type, const wchar_t *wname, int *created)
{
	char name[NAME_LEN];
	int slot = -1;
	to_utf8(wname, name, sizeof name);
	if (!lock()) {
		last_error = ERROR_NOT_ENOUGH_MEMORY;
		return -1;
	}
	drop_dead();
	for (int i = 0; name[0] && i < MAX_OBJECTS; i++)
		if (table->obj[i].type != K_FREE && strcmp(table->obj[i].name, name) == 0)
			slot = i;
	if (slot >= 0 && table->obj[slot].type != type) {
		unlock();
		last_error = ERROR_INVALID_HANDLE;
		return -1;
	}
	*created = slot < 0;
	for (int i = 0; slot < 0 && i < MAX_OBJECTS; i++) {
		if (table->obj[i].type == K_FREE) {
			slot = i;
			table->obj[i].type = type;
			strcpy(table->obj[i].name, name);
		}
	}
	if (slot < 0 || !add_ref(&table->obj[slot])) {
		unlock();
		last_error = ERROR_NOT_ENOUGH_MEMORY;
		return -1;
	}
	last_error = *created ? 0 : ERROR_ALREADY_EXISTS;
	return slot;
}

static struct handle *new_handle(int type, int slot, pid_t pid)
{
	struct handle *h = calloc(1, sizeof *h);
	h->type = type;
	h->slot = slot;
	h->fd = -1;
	h->pid = pid;
	return h;
}

DWORD GetLastError(void)
{
	return last_error;
}

DWORD GetCurrentProcessId(void)
{
	return (DWORD) getpid();
}

HANDLE CreateEventW(void *attributes, BOOL manualReset, BOOL initialState, const wchar_t *name)
{
	int created;
	int slot = open_object(K_EVENT, name, &created);
	if (slot < 0)
		return NULL;
	if (created) {
		table->obj[slot].manual = manualReset;
		table->obj[slot].signaled = initialState;
	}
	unlock();
	return new_handle(K_EVENT, slot, 0);
}

HANDLE CreateMutexW(void *attributes, BOOL initialOwner, const wchar_t *name)
{
	int created;
	int slot = open_object(K_MUTEX, name, &created);
	if (slot < 0)
		return NULL;
	if (created && initialOwner) {
		table->obj[slot].owner_pid = getpid();
		table->obj[slot].owner_tid = gettid();
		table->obj[slot].count = 1;
	}
	unlock();
	return new_handle(K_MUTEX, slot, 0);
}

/* Only mappings backed by the paging file are made, which is what hFile INVALID_HANDLE_VALUE asks. */
HANDLE CreateFileMappingW(HANDLE file, void *attributes, DWORD protect, DWORD maximumSizeHigh,
		DWORD maximumSizeLow, const wchar_t *name)
{
	int created;
	char shm[NAME_LEN + 32];
	int slot = open_object(K_MAPPING, name, &created);
	if (slot < 0)
		return NULL;
	struct object *o = &table->obj[slot];
	mapping_name(slot, shm, sizeof shm);
	int fd = shm_open(shm, O_RDWR | O_CREAT, 0600);
	if (created) {
		o->size = (unsigned long long) maximumSizeHigh << 32 | maximumSizeLow;
		/* a new mapping starts zeroed */
		if (fd >= 0 && (ftruncate(fd, 0) != 0 || ftruncate(fd, (off_t) o->size) != 0)) {
			close(fd);
			fd = -1;
		}
	}
	DWORD error = last_error;
	unlock();
	struct handle *h = new_handle(K_MAPPING, slot, 0);
	if (fd < 0) {
		CloseHandle(h);
		last_error = ERROR_NOT_ENOUGH_MEMORY;
		return NULL;
	}
	h->fd = fd;
	last_error = error;
	return h;
}

void *MapViewOfFile(HANDLE mapping, DWORD desiredAccess, DWORD fileOffsetHigh, DWORD fileOffsetLow,
		DWORD numberOfBytesToMap)
{
	struct handle *h = mapping;
	if (!h || h->type != K_MAPPING) {
		last_error = ERROR_INVALID_HANDLE;
		return NULL;
	}
	off_t offset = (off_t) ((unsigned long long) fileOffsetHigh << 32 | fileOffsetLow);
	size_t len = numberOfBytesToMap;
	if (!len && lock()) {
		/* 0 maps from the offset to the end of the mapping */
		len = table->obj[h->slot].size - offset;
		unlock();
	}
	void *addr = mmap(NULL, len, PROT_READ | PROT_WRITE, MAP_SHARED, h->fd, offset);
	if (addr == MAP_FAILED) {
		last_error = ERROR_INVALID_PARAMETER;
		return NULL;
	}
	pthread_mutex_lock(&views_lock);
	for (int i = 0; i < MAX_VIEWS; i++) {
		if (!views[i].addr) {
			views[i].addr = addr;
			views[i].len = len;
			pthread_mutex_unlock(&views_lock);
			return addr;
		}
	}
	pthread_mutex_unlock(&views_lock);
	munmap(addr, len);
	last_error = ERROR_NOT_ENOUGH_MEMORY;
	return NULL;
}

BOOL UnmapViewOfFile(void *baseAddress)
{
	int ok = 0;
	pthread_mutex_lock(&views_lock);
	for (int i = 0; i < MAX_VIEWS && !ok; i++) {
		if (baseAddress && views[i].addr == baseAddress) {
			munmap(views[i].addr, views[i].len);
			views[i].addr = NULL;
			ok = 1;
		}
	}
	pthread_mutex_unlock(&views_lock);
	if (!ok)
		last_error = ERROR_INVALID_PARAMETER;
	return ok;
}

BOOL SetEvent(HANDLE event)
{
	struct handle *h = event;
	if (!h || h->type != K_EVENT || !lock()) {
		last_error = ERROR_INVALID_HANDLE;
		return 0;
	}
	table->obj[h->slot].signaled = 1;
	changed();
	unlock();
	return 1;
}

BOOL ReleaseMutex(HANDLE mutex)
{
	struct handle *h = mutex;
	if (!h || h->type != K_MUTEX || !lock()) {
		last_error = ERROR_INVALID_HANDLE;
		return 0;
	}
	struct object *o = &table->obj[h->slot];
	int ok = o->count > 0 && mine(o);
	if (ok && --o->count == 0)
		o->owner_pid = o->owner_tid = 0;
	changed();
	unlock();
	if (!ok)
		last_error = ERROR_NOT_OWNER;
	return ok;
}

static int process_exited(struct handle *h)
{
	int status;
	if (!h->exited) {
		pid_t r = waitpid(h->pid, &status, WNOHANG);
		/* ECHILD: not a child of this process, or reaped through another handle */
		h->exited = r == h->pid || (r < 0 && errno == ECHILD && !alive(h->pid));
	}
	return h->exited;
}

/* Whether the object is signalled; with take, a wait on it is satisfied. Called locked. */
static int signalled(struct handle *h, int take)
{
	struct object *o = &table->obj[h->slot];
	switch (h->type) {
	case K_EVENT:
		if (!o->signaled)
			return 0;
		if (take && !o->manual)
			o->signaled = 0;
		return 1;
	case K_MUTEX:
		/* a mutex whose owner has died is abandoned, so it is free */
		if (o->count && !mine(o) && alive(o->owner_pid))
			return 0;
		if (take) {
			if (!o->count || !mine(o)) {
				o->owner_pid = getpid();
				o->owner_tid = gettid();
				o->count = 0;
			}
			o->count++;
		}
		return 1;
	case K_PROCESS:
		return process_exited(h);
	}
	return 0;
}

static long long now_ms(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

DWORD WaitForMultipleObjects(DWORD count, const HANDLE *handles, BOOL waitAll, DWORD milliseconds)
{
	long long deadline = now_ms() + milliseconds;
	for (DWORD i = 0; i < count; i++) {
		struct handle *h = handles[i];
		if (!h || (h->type != K_EVENT && h->type != K_MUTEX && h->type != K_PROCESS)) {
			last_error = ERROR_INVALID_HANDLE;
			return WAIT_FAILED;
		}
	}
	if (!count || !lock()) {
		last_error = ERROR_INVALID_PARAMETER;
		return WAIT_FAILED;
	}
	for (;;) {
		DWORD ready = 0;
		for (DWORD i = 0; i < count; i++) {
			if (!waitAll && signalled(handles[i], 1)) {
				unlock();
				return WAIT_OBJECT_0 + i;
			}
			ready += waitAll && signalled(handles[i], 0);
		}
		if (waitAll && ready == count) {
			for (DWORD i = 0; i < count; i++)
				signalled(handles[i], 1);
			unlock();
			return WAIT_OBJECT_0;
		}
		long long left = milliseconds == INFINITE ? 50 : deadline - now_ms();
		if (left <= 0) {
			unlock();
			return WAIT_TIMEOUT;
		}
		struct timespec slice = { 0, (left < 50 ? left : 50) * 1000000 };
		unsigned seen = table->changes;
		unlock();
		syscall(SYS_futex, &table->changes, FUTEX_WAIT, seen, &slice, NULL, 0);
		lock();
	}
}

DWORD WaitForSingleObject(HANDLE h, DWORD milliseconds)
{
	return WaitForMultipleObjects(1, &h, 0, milliseconds);
}

/* Splits a command line the way Windows programs do: blanks separate, quotes group, and
 * backslashes are literal unless they come before a quote. */
static char **split_command_line(const char *s, char *out)
{
	char **argv = calloc(strlen(s) / 2 + 2, sizeof *argv);
	int argc = 0;
	for (;;) {
		while (*s == ' ' || *s == '\t')
			s++;
		if (!*s)
			break;
		argv[argc++] = out;
		int quoted = 0;
		while (*s && (quoted || (*s != ' ' && *s != '\t'))) {
			if (*s == '\\') {
				int n = 0;
				while (*s == '\\') {
					n++;
					s++;
				}
				if (*s == '"') {
					for (; n >= 2; n -= 2)
						*out++ = '\\';
					if (n) {
						*out++ = '"';
						s++;
					}
				} else {
					while (n--)
						*out++ = '\\';
				}
			} else if (*s == '"') {
				quoted = !quoted;
				s++;
			} else {
				*out++ = *s++;
			}
		}
		*out++ = 0;
	}
	return argv;
}

/* The environment, the directory and the startup information are not used: the child gets this
 * process's own. */
BOOL CreateProcessW(const wchar_t *applicationName, const wchar_t *commandLine, void *processAttributes,
		void *threadAttributes, BOOL inheritHandles, DWORD creationFlags, void *environment,
		const wchar_t *currentDirectory, void *startupInfo, PROCESS_INFORMATION *processInformation)
{
	size_t len = (wcslen(commandLine ? commandLine : L"") + wcslen(applicationName ? applicationName : L"")) * 4 + 1;
	char *line = malloc(len), *path = malloc(len), *args = malloc(len);
	to_utf8(commandLine ? commandLine : applicationName, line, len);
	char **argv = split_command_line(line, args);
	if (applicationName)
		to_utf8(applicationName, path, len);
	else
		strcpy(path, argv[0] ? argv[0] : "");
	for (char *c = path; *c; c++)
		if (*c == '\\')
			*c = '/';

	posix_spawn_file_actions_t actions;
	posix_spawn_file_actions_init(&actions);
	if (!inheritHandles)
		posix_spawn_file_actions_addclosefrom_np(&actions, 3);
	pid_t pid;
	int error = argv[0] ? posix_spawn(&pid, path, &actions, NULL, argv, environ) : ENOENT;
	posix_spawn_file_actions_destroy(&actions);
	free(argv);
	free(args);
	free(line);
	free(path);
	if (error) {
		last_error = ERROR_FILE_NOT_FOUND;
		return 0;
	}
	processInformation->hProcess = new_handle(K_PROCESS, 0, pid);
	processInformation->hThread = new_handle(K_THREAD, 0, pid);
	processInformation->dwProcessId = (DWORD) pid;
	processInformation->dwThreadId = (DWORD) pid;
	return 1;
}

HANDLE OpenProcess(DWORD desiredAccess, BOOL inheritHandle, DWORD processId)
{
	if (!processId || !alive((pid_t) processId)) {
		last_error = ERROR_INVALID_PARAMETER;
		return NULL;
	}
	return new_handle(K_PROCESS, 0, (pid_t) processId);
}

BOOL TerminateProcess(HANDLE process, DWORD exitCode)
{
	struct handle *h = process;
	if (!h || h->type != K_PROCESS || kill(h->pid, SIGKILL) != 0) {
		last_error = ERROR_INVALID_HANDLE;
		return 0;
	}
	return 1;
}

BOOL CloseHandle(HANDLE object)
{
	struct handle *h = object;
	if (!h || h == INVALID_HANDLE_VALUE) {
		last_error = ERROR_INVALID_HANDLE;
		return 0;
	}
	if (h->type == K_EVENT || h->type == K_MUTEX || h->type == K_MAPPING) {
		if (lock()) {
			struct object *o = &table->obj[h->slot];
			int refs = 0, dropped = 0;
			for (int j = 0; j < MAX_HOLDERS; j++) {
				if (!dropped && o->holders[j].refs && o->holders[j].pid == getpid()) {
					o->holders[j].refs--;
					dropped = 1;
				}
				refs += o->holders[j].refs;
			}
			if (!refs)
				free_slot(h->slot);
			unlock();
		}
		if (h->fd >= 0)
			close(h->fd);
	}
	free(h);
	return 1;
}
