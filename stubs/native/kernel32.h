/*
 * Stand-in for the Windows kernel32 declarations (a host this machine lacks): the types, constants
 * and functions of libkernel32.so, for the ImageCache.exe stand-in that links it. Strings are
 * wchar_t, as JNA passes them with W32APIOptions.UNICODE_OPTIONS (UTF-32 on Linux).
 */
#ifndef KERNEL32_H
#define KERNEL32_H

#include <wchar.h>

typedef void *HANDLE;
typedef int BOOL;
typedef unsigned int DWORD;

#define INVALID_HANDLE_VALUE ((HANDLE) -1L)
#define INFINITE 0xFFFFFFFFu
#define WAIT_OBJECT_0 0u
#define WAIT_TIMEOUT 0x102u
#define WAIT_FAILED 0xFFFFFFFFu
#define PAGE_READWRITE 4
#define FILE_MAP_ALL_ACCESS 0xF001F

#define ERROR_FILE_NOT_FOUND 2
#define ERROR_INVALID_HANDLE 6
#define ERROR_NOT_ENOUGH_MEMORY 8
#define ERROR_INVALID_PARAMETER 87
#define ERROR_ALREADY_EXISTS 183
#define ERROR_NOT_OWNER 288

typedef struct {
	HANDLE hProcess;
	HANDLE hThread;
	DWORD dwProcessId;
	DWORD dwThreadId;
} PROCESS_INFORMATION;

DWORD GetLastError(void);
DWORD GetCurrentProcessId(void);
DWORD WaitForSingleObject(HANDLE h, DWORD milliseconds);
DWORD WaitForMultipleObjects(DWORD count, const HANDLE *handles, BOOL waitAll, DWORD milliseconds);
HANDLE CreateEventW(void *attributes, BOOL manualReset, BOOL initialState, const wchar_t *name);
BOOL SetEvent(HANDLE event);
HANDLE CreateMutexW(void *attributes, BOOL initialOwner, const wchar_t *name);
BOOL ReleaseMutex(HANDLE mutex);
BOOL CreateProcessW(const wchar_t *applicationName, const wchar_t *commandLine, void *processAttributes,
		void *threadAttributes, BOOL inheritHandles, DWORD creationFlags, void *environment,
		const wchar_t *currentDirectory, void *startupInfo, PROCESS_INFORMATION *processInformation);
HANDLE OpenProcess(DWORD desiredAccess, BOOL inheritHandle, DWORD processId);
BOOL TerminateProcess(HANDLE process, DWORD exitCode);
BOOL CloseHandle(HANDLE h);
HANDLE CreateFileMappingW(HANDLE file, void *attributes, DWORD protect, DWORD maximumSizeHigh,
		DWORD maximumSizeLow, const wchar_t *name);
void *MapViewOfFile(HANDLE mapping, DWORD desiredAccess, DWORD fileOffsetHigh, DWORD fileOffsetLow,
		DWORD numberOfBytesToMap);
BOOL UnmapViewOfFile(void *baseAddress);

#endif
