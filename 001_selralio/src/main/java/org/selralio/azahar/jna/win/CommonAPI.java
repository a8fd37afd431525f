/*
 * Declares the Win32 functions this package calls: waiting on kernel objects, events and mutexes,
 * process start, lookup and termination, hotkeys, shared memory mappings, window placement and
 * dynamic library lookup. It is an interface with no bodies, so the calls only work once JNA binds
 * it to a native library and matches each method to the export of the same name. Handles returned
 * by CreateEvent, CreateMutex, OpenProcess, CreateProcess and CreateFileMapping stay open until
 * passed to CloseHandle. A view from MapViewOfFile should be released with UnmapViewOfFile before
 * its mapping handle is closed.
 */
package org.selralio.azahar.jna.win;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * This interface defines the API calls available in whatever Windows version.
 *
 */
public interface CommonAPI extends Windef {

    /**
     * Reads the calling thread's last error code, so call it right after the failing call, before
     * any other native call can overwrite it.
     */
    public int GetLastError();

    /**
     * Returns WinBase.WAIT_OBJECT_0 once the object is signaled or WinError.WAIT_TIMEOUT when the
     * time runs out; WinBase.INFINITE waits with no limit.
     */
    public int WaitForSingleObject(HANDLE hHandle, int dwMilliseconds);

    /**
     * With bWaitAll false, the result minus WAIT_OBJECT_0 is the index of the signaled handle, so
     * a result of 2 means lpHandles[2]; nCount must not exceed lpHandles.length.
     */
    public int WaitForMultipleObjects(int nCount, HANDLE[] lpHandles, boolean bWaitAll, int dwMilliseconds);

    public HANDLE CreateEvent(WinBase.SECURITY_ATTRIBUTES lpEventAttributes, boolean bManualReset,
                              boolean bInitialState, String lpName);

    public boolean SetEvent(HANDLE hEvent);

    public HANDLE CreateMutex(WinBase.SECURITY_ATTRIBUTES lpMutexAttributes, boolean bInitialOwner, String lpName);

    public boolean ReleaseMutex(HANDLE hMutex);

    /**
     * On success Windows fills lpProcessInformation with two new handles, hProcess and hThread,
     * and each needs its own CloseHandle.
     */
    public boolean CreateProcess(String lpApplicationName, String lpCommandLine,
                                 WinBase.SECURITY_ATTRIBUTES lpProcessAttributes,
                                 WinBase.SECURITY_ATTRIBUTES lpThreadAttributes,
                                 boolean bInheritHandles, int dwCreationFlags, Pointer lpEnvironment,
                                 String lpCurrentDirectory, WinBase.STARTUPINFO lpStartupInfo,
                                 WinBase.PROCESS_INFORMATION lpProcessInformation);

    public HANDLE OpenProcess(int dwDesiredAccess, boolean bInheritHandle, int dwProcessId);

    public int GetCurrentProcessId();

    public boolean TerminateProcess(HANDLE hProcess, int uExitCode);

    public boolean CloseHandle(HANDLE hObject);

    public boolean RegisterHotKey(WinUser.HWND hWnd, int id, int fsModifiers, int vk);

    /**
     * The mapping size is split into 32-bit halves, so 4096 bytes is passed as high 0 and low
     * 4096.
     */
    public HANDLE CreateFileMapping(HANDLE hFile, WinBase.SECURITY_ATTRIBUTES lpFileMappingAttributes, int flProtect,
                                    int dwMaximumSizeHigh, int dwMaximumSizeLow, String lpName);

    public Pointer MapViewOfFile(HANDLE hFileMappingObject, int dwDesiredAccess, int dwFileOffsetHigh,
                                 int dwFileOffsetLow, int dwNumberOfBytesToMap);

    public boolean UnmapViewOfFile(Pointer lpBaseAddress);

    public WinUser.HWND FindWindow(String lpClassName, String lpWindowName);

    public boolean SetWindowPos(WinUser.HWND hWnd, WinUser.HWND hWndInsertAfter, int X, int Y, int cx, int cy,
                                int uFlags);

    public boolean IsWindowVisible(WinUser.HWND hWnd);

    public boolean ShowWindow(WinUser.HWND hWnd, int nCmdShow);

    public int GetSystemMetrics(int nIndex);

    public WinUser.HWND GetForegroundWindow();

    public int GetWindowThreadProcessId(WinUser.HWND hWnd, IntByReference lpdwProcessId);

    public boolean GetWindowRect(WinUser.HWND hWnd, RECT lpRect);

    public Pointer GetProcAddress(HMODULE hModule, Pointer procname);

    public Pointer GetProcAddress(HMODULE hModule, String procname);

    public HINSTANCE LoadLibrary(String lpFileName);

    public HMODULE GetModuleHandle(String lpModuleName);

}
