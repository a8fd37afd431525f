/*
 * Connects Java to a separate native image-scaling process using a named Win32 shared-memory view,
 * a named mutex and named events, with every call going through Windows CE's coredll or desktop
 * kernel32, chosen at class load. Either init creates the shared objects first, then launches the
 * executable, and marks the library initialized only if both steps succeed, disposing otherwise.
 * Each cache request writes a UTF-8 path into the mapped view under the mutex, signals the
 * new-image or new-temp-image event, then blocks until the ok or error event fires. dispose sends
 * an empty path as a stop message, waits up to four seconds before terminating the process, and
 * releases the shared objects.
 */
package org.selralio.azahar.core.scale.win;

import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.jna.win.CommonAPI;
import org.selralio.azahar.jna.win.WinBase;
import org.selralio.azahar.jna.win.Windef;
import org.selralio.azahar.jna.win.win32.Kernel32;
import org.selralio.azahar.jna.wince.Coredll;
import org.selralio.azahar.util.Strings;

/**
 * <p><b>Description:</b><br>
 * The <code>ScaleNative.java</code> only provides a bridge between java and
 * native services of ImageCache.exe.
 * </p>
 *
 */
public class ScaleNative {
  //////////////////////////////////////////////////////////////////////////////
  // INTERFAZ
  //////////////////////////////////////////////////////////////////////////////
  private final static int    AZAHAR_FILE_SIZE               = 1024;
  /**
   * Named kernel objects are looked up by name across processes, so these strings are the only
   * link between this class and the process that opens the same objects.
   */
  private final static String AZAHAR_FILE_MAPPING_NAME       = "AzaharImageCache";
  private final static String AZAHAR_FILE_MAPPING_MUTEX_NAME = "AzaharImageCacheMutex";

  private final static String AZAHAR_EVENT_SCALE_NEW_IMAGE_NAME      = "AzaharEventScaleNewImage";
  private final static String AZAHAR_EVENT_SCALE_NEW_TEMP_IMAGE_NAME = "AzaharEventScaleNewTempImage";

  private final static String AZAHAR_EVENT_IMAGE_SCALED_OK_NAME    = "AzaharEventImageScaledOk";
  private final static String AZAHAR_EVENT_IMAGE_SCALED_ERROR_NAME = "AzaharEventImageScaledError";

  /**
   * Executable launched by the size-array init; the other init takes its command explicitly.
   */
  private final static String exePath = Utils.DIR_LIB + "ImageCache.exe";
  
  private static CommonAPI os;
  private static ScaleNative instance;
  
  static {
    if(Platform.isWindowsCE()) {
      os = Coredll.INSTANCE;
    }
    else {
      os = Kernel32.INSTANCE;
    }
  }

  /**
   * Lazily creates the one instance on first call; the constructor is private, so this is the only
   * way to obtain one.
   */
  public static ScaleNative getInstance() {
    if(instance == null) {
      instance = new ScaleNative();
    }

    return instance;
  }

  //////////////////////////////////////////////////////////////////////////////
  // Variable Definitions
  //////////////////////////////////////////////////////////////////////////////
  private boolean libraryInitialized = false;                   // library initialized
  private Windef.HANDLE               g_hMapFileObject;               // map file
  private Windef.HANDLE               g_hMapFileMutex;                // map file mutex
  private Windef.HANDLE               g_hEventScaleNewImage;          // main process has a new image
  private Windef.HANDLE               g_hEventScaleNewTempImage;      // main process has a new temp image
  private Windef.HANDLE               g_hEventImageScaledOk;          // native code has scaled a new image of cache
  private Windef.HANDLE               g_hEventImageScaledError;       // native code has raised an error while scaling a new image
  private Pointer                     g_pImagePathToScale;            // map file to receive image path to scale
  /**
   * Handle from OpenProcess with wait and terminate rights, kept until stopExecutable; its
   * presence is what startExecutable reports as success.
   */
  private Windef.HANDLE               g_hProcessImageCache;
  private WinBase.PROCESS_INFORMATION g_pi;

  //////////////////////////////////////////////////////////////////////////////
  // Public methods
  //////////////////////////////////////////////////////////////////////////////
  private ScaleNative() {
  }

  /**
   * Builds the executable's arguments as four quoted values (log file path, app dir, cache dir,
   * current process id) followed by unquoted width/height pairs, e.g. sizes (100,80) and (50,40)
   * append "100 80 50 40 ". The shared objects are created before the process starts, so they
   * already exist when it runs.
   */
  public boolean init(String logCacheFile, Point[] cacheSize) {
    Log.logDebug("[ntvInit] libraryInitialized="+libraryInitialized);
    if (!libraryInitialized) {
      StringBuffer cmd = new StringBuffer();
      {
        cmd.append( '"' ).append( Utils.DIR_LOG ).append( logCacheFile ).append( '"' ).append( ' ' );
        cmd.append( '"' ).append( Strings.removeTrailingSlashes(Utils.DIR) ).append( '"' ).append( ' ' );
        cmd.append( '"' ).append( Strings.removeTrailingSlashes(Utils.DIR_CACHE) ).append( '"' ).append( ' ' );
        int currentProcId;
        // On Windows CE the process id is read through Coredll.Inlined rather than through os.
        if (Platform.isWindowsCE()) {
          currentProcId = Coredll.Inlined.GetCurrentProcessId();
        }
        else {
          currentProcId = os.GetCurrentProcessId();
        }
        cmd.append( '"' ).append( currentProcId ).append( '"' ).append( ' ' );
        for ( int i = 0 ; i < cacheSize.length ; i++ ) {
          cmd.append( cacheSize[ i ].x ).append( ' ' );
          cmd.append( cacheSize[ i ].y ).append( ' ' );
        }
      }
      Log.logDebug("[ntvInit] call initMapFileStuff");
      if(initMapFileStuff()) {
        Log.logDebug("[ntvInit] call startExecutable");
        if(startExecutable(exePath, cmd.toString())) {
          libraryInitialized = true;
        }
        else {
          Log.logError("error starting executable");
        }
      }
      else {
        Log.logError("cannot init map file stuff");
      }
      // Any failure disposes, which closes whatever was created and leaves the flag false, so init
      // can be retried.
      if(!libraryInitialized) {
        dispose();
      }
    }
    else {
      // A repeated call neither relaunches nor rebuilds anything and returns true because the flag
      // is still set.
      Log.logError("[ntvInit] Library was already initialized");
    }

    return libraryInitialized;
  }

  /**
   * Same sequence as the other init, but with a caller-supplied command and command line; forward
   * slashes become backslashes before launch.
   */
  public boolean init(String szCommand, String szCommandLine) {
    Log.logDebug("[ntvInit] libraryInitialized="+libraryInitialized);
    if (!libraryInitialized) {
      Log.logDebug("[ntvInit] call initMapFileStuff");
      if( initMapFileStuff() ) {
        szCommand = szCommand.replace('/', '\\');
        szCommandLine = szCommandLine.replace('/', '\\');
        Log.logDebug("[ntvInit] call startExecutable");
        if( startExecutable( szCommand, szCommandLine ) ) {
          libraryInitialized = true;
        }
        else {
          Log.logError("error starting executable");
        }
      }
      else {
        Log.logError("cannot init map file stuff");
      }
      if( !libraryInitialized ) {
        dispose();
      }
    }
    else {
      Log.logError("[ntvInit] Library was already initialized");
    }

    return libraryInitialized;
  }

  public synchronized boolean cacheImage(String imagePath) {
    return cacheImage(imagePath, false);
  }

  /**
   * Path and filename are joined with no separator, so path must already end with one.
   */
  public synchronized boolean cacheTempImage(String path, String imageFilename) {
    return cacheImage(path + imageFilename, true);
  }

  /**
   * Synchronized so only one request uses the shared view at a time; the call blocks with an
   * infinite timeout (0xFFFFFFFF) until the executable signals either event. The handle order
   * matters because WaitForMultipleObjects returns the index of the signalled handle: 0 for ok, 1
   * for error.
   */
  private synchronized boolean cacheImage(String imagePath, boolean isTemp) {
    boolean res = false;
    if(libraryInitialized) {
      // wait for imageCache exe
      Windef.HANDLE lpHandles[] = new Windef.HANDLE[] {
          g_hEventImageScaledOk,
          g_hEventImageScaledError
      };

      // send image path to scale
      sendImagePathToScale(imagePath, isTemp);

      // start to wait
      int ret = os.WaitForMultipleObjects(
          lpHandles.length,
          lpHandles,
          false,
          0xFFFFFFFF);

      // Only index 0, the ok event, counts as success; the error event or a failed wait returns
      // false.
      if(ret == 0) {
        res = true;
      }
    }
    else {
      Log.logError("Cannot cache image, library it's not initialized");
    }

    return res;
  }

  /**
   * The executable is stopped before the shared objects are released because the stop message
   * travels through the view, mutex and event; releasing first would null them and skip the
   * message. Always returns true.
   */
  public boolean dispose() {
    System.out.println("Dispose");
    // stop imageCache exe
    stopExecutable();

    // stop libraries
    releaseMapFileStuff();

    // set library initialized to false
    libraryInitialized = false;

    return true;
  }

  //////////////////////////////////////////////////////////////////////////////
  //
  //////////////////////////////////////////////////////////////////////////////
  private boolean initMapFileStuff() {
    boolean res = false;

    // Create a file mapping object.
    int flProtect = 4;              // PAGE_READWRITE
    int dwDesiredAccess = 983071;   // FILE_MAP_ALL_ACCESS

    Log.logDebug("[initMapFileStuff] create file mapping");
    // INVALID_HANDLE_VALUE backs the mapping with the paging file; the size is given as high word
    // 0 and low word 1024.
    g_hMapFileObject = os.CreateFileMapping(
        Windef.INVALID_HANDLE_VALUE,// use paging file
        null,                       // default security
        flProtect,                  // read/write access
        0,                          // max. object size
        AZAHAR_FILE_SIZE,           // buffer size
        AZAHAR_FILE_MAPPING_NAME);    // name of mapping object

    if( g_hMapFileObject != null ) {
      // map a view of the file
      Log.logDebug("[initMapFileStuff] create map view of file");
      // A byte count of 0 maps the whole 1024-byte mapping from offset 0.
      g_pImagePathToScale = os.MapViewOfFile(
          g_hMapFileObject,           // handle to map object
          dwDesiredAccess,            // read/write permission
          0,
          0,
          0);

      if( g_pImagePathToScale != null ) {
        // createEvent and createMutex throw on a null handle, which lands in the catch and leaves
        // res false, so the partially created handles are released below.
        try {
          // create events
          g_hEventScaleNewImage = createEvent( AZAHAR_EVENT_SCALE_NEW_IMAGE_NAME );
          g_hEventScaleNewTempImage = createEvent( AZAHAR_EVENT_SCALE_NEW_TEMP_IMAGE_NAME );
          g_hEventImageScaledOk = createEvent( AZAHAR_EVENT_IMAGE_SCALED_OK_NAME );
          g_hEventImageScaledError = createEvent(AZAHAR_EVENT_IMAGE_SCALED_ERROR_NAME);

          // create mutex
          g_hMapFileMutex = createMutex(AZAHAR_FILE_MAPPING_MUTEX_NAME);

          res = true;
          Log.logDebug("[initMapFileStuff] mapped file stuff created correctly");
        }
        catch ( Exception e) {
          Log.logThrowable(e);
        }
      }
      else {
        Log.logDebug("[initMapFileStuff] cannot create map view");
      }
    }
    else {
      Log.logDebug("[initMapFileStuff] cannot create file mapping: " + AZAHAR_FILE_MAPPING_NAME);
    }

    // Releasing on failure means a failed init holds no handles or mapped view.
    if( !res ) {
      releaseMapFileStuff();
    }

    return res;
  }

  /**
   * On desktop Windows the quoted command is prefixed to the command line so the child sees it as
   * its first argument, e.g. command C:\lib\ImageCache.exe with line "a b" becomes
   * "\"C:\lib\ImageCache.exe\" a b". On CE only the arguments are passed, without startup info.
   */
  private boolean startExecutable(String szCommand, String szCommandLine) {
    szCommand = szCommand.replace('/', '\\');
    szCommandLine = szCommandLine.replace('/', '\\');

    // create a process
    WinBase.STARTUPINFO startupInfo;
    int fdwAccess = 0;
    if (Platform.isWindowsCE()) {
      startupInfo = null;
      fdwAccess = 0;
    }
    else {
      // store in szCommandLine the command and the args
      StringBuffer buf = new StringBuffer(szCommand.length() + szCommandLine.length() + 3);
      buf.append('"').append(szCommand).append('"').append(' ');
      buf.append(szCommandLine);
      szCommandLine = buf.toString();

      startupInfo = new WinBase.STARTUPINFO();
      startupInfo.cb = WinBase.STARTUPINFO.sizeof;
      // These rights are exactly what stopExecutable needs: waiting on the process and terminating
      // it.
      fdwAccess = 1048577; // SYNCHRONIZE | PROCESS_TERMINATE
    }
    
    Log.logDebug("[startExecutable] szCommand="+szCommand);
    Log.logDebug("[startExecutable] szCommandLine="+szCommandLine);

    g_pi = new WinBase.PROCESS_INFORMATION();
    Log.logDebug("[startExecutable] CreateProcess");
    if( os.CreateProcess(
            // use this if you want to use command line (make sure you include .exe at end
            szCommand,
            szCommandLine,
            // end command line
            null, // processa security
            null, // thread security
            false, // handle inheritance
            0, // creation flags
            null, // new environment block
            null, // current directory name
            startupInfo, // startup info
            g_pi)
    ){
      Log.logDebug("[startExecutable] Process created");
      {
        Log.logDebug("[startExecutable] Try to open process");

        // The process is reopened with the narrower rights and the CreateProcess handles are
        // closed in both branches. If opening fails, the child is terminated, since no handle
        // would remain to stop it later.
        g_hProcessImageCache = os.OpenProcess(fdwAccess, false, g_pi.dwProcessId);

        if(g_hProcessImageCache == null || g_hProcessImageCache.getPointer() == Pointer.NULL) {
          Log.logError("[startExecutable] Error OpenProcess: err="+Integer.toHexString(os.GetLastError()));
          os.TerminateProcess(g_pi.hProcess, 0);
          os.CloseHandle(g_pi.hProcess);
          os.CloseHandle(g_pi.hThread);
        }
        else {
          Log.logDebug("[startExecutable] Process opened");
          os.CloseHandle(g_pi.hProcess);
          os.CloseHandle(g_pi.hThread);
        }
      }
    }
    else {
      Log.logError("[startExecutable] error creating process err="+Integer.toHexString(os.GetLastError()));
    }

    // Success depends on having a usable process handle, not on CreateProcess alone.
    if(g_hProcessImageCache != null && g_hProcessImageCache.getPointer() != Pointer.NULL) {
      return true;
    }

    return false;
  }

  /**
   * Each handle is nulled after closing, so repeated calls, such as init failure followed by
   * dispose, do nothing the second time. The view is unmapped before its mapping handle is closed.
   */
  private void releaseMapFileStuff() {
    if( g_pImagePathToScale != null ) {
      os.UnmapViewOfFile(g_pImagePathToScale);
      g_pImagePathToScale = null;
    }

    if( g_hMapFileObject != null ) {
      os.CloseHandle(g_hMapFileObject);
      g_hMapFileObject = null;
    }

    if( g_hEventImageScaledOk != null ) {
      os.CloseHandle(g_hEventImageScaledOk);
      g_hEventImageScaledOk = null;
    }

    if( g_hEventImageScaledError != null ) {
      os.CloseHandle(g_hEventImageScaledError);
      g_hEventImageScaledError = null;
    }
    
    if( g_hEventScaleNewTempImage != null ) {
      os.CloseHandle(g_hEventScaleNewTempImage);
      g_hEventScaleNewTempImage = null;
    }

    if( g_hEventScaleNewImage != null ) {
      os.CloseHandle(g_hEventScaleNewImage);
      g_hEventScaleNewImage = null;
    }

    if( g_hMapFileMutex != null ) {
      os.CloseHandle(g_hMapFileMutex);
      g_hMapFileMutex = null;
    }
  }

  private void stopExecutable() {
    // stop the imageCache if necessary
    if(
        g_hMapFileMutex   != null &&  // the objects were created
        g_pImagePathToScale != null &&
        g_hEventScaleNewImage      != null
    ) {
      // send an empty path to make the iamgeCache.exe stop
      sendImagePathToScale("",false);
    }
    
    // Waits 4000 ms for the process to exit. Only WAIT_TIMEOUT (0x102) leads to termination; any
    // other wait result just closes the handle.
    if( g_hProcessImageCache != null ) {
      int WAIT_TIMEOUT = 0x00000102;
      if(os.WaitForSingleObject(g_hProcessImageCache, 4000) == WAIT_TIMEOUT) {
        os.TerminateProcess(g_hProcessImageCache, 0);
      }
      os.CloseHandle(g_hProcessImageCache);
      g_hProcessImageCache = null;
    }

  }

  /**
   * The mutex keeps the other process from reading a half-written path. The event is set only
   * after the mutex is released, so the reader can take the mutex as soon as it wakes.
   */
  private void sendImagePathToScale(String imagePath, boolean isTempImage) {
    // wait for mutex.lock
    os.WaitForSingleObject(g_hMapFileMutex, 0xFFFFFFFF);
    
    int i;
    // JNA's Native.toByteArray appends a terminating zero, so "a.png" writes 6 bytes and the empty
    // stop path writes a single zero byte at offset 0.
    byte [] b = Native.toByteArray(imagePath, "utf8");
    for(i = 0; i < b.length; i++) {
      g_pImagePathToScale.setByte(i, b[i]);
    }

    // realease the mutex
    os.ReleaseMutex(g_hMapFileMutex);

    // set new scale
    Windef.HANDLE event;
    if(isTempImage) {
      event = g_hEventScaleNewTempImage;
    }
    else {
      event = g_hEventScaleNewImage;
    }
    
    // On Windows CE the event is set through Coredll.Inlined rather than through os.
    if (Platform.isWindowsCE()) {
      Coredll.Inlined.SetEvent(event);
    }
    else {
      os.SetEvent(event);
    }

  }

  //////////////////////////////////////////////////////////////////////////////
  // CreateEvent
  //////////////////////////////////////////////////////////////////////////////
  private Windef.HANDLE createEvent(String eventName) throws Exception {
    Log.logDebug("[initMapFileStuff] create event: " + eventName);
    // Created as auto-reset and initially non-signalled, so each SetEvent wakes one wait and then
    // clears itself. An existing object with the same name is opened instead of created.
    Windef.HANDLE handle = os.CreateEvent( null, false, false, eventName );
    if( handle == null ) {
      throw new Exception("[initMapFileStuff] cannot create event: " + eventName);
    }
    return handle;
  }

  //////////////////////////////////////////////////////////////////////////////
  // CreateMutex
  //////////////////////////////////////////////////////////////////////////////
  private Windef.HANDLE createMutex(String mutexName) throws Exception {
    Log.logDebug("[initMapFileStuff] create mutex: " + mutexName);
    // Created without initial ownership, so the first WaitForSingleObject in sendImagePathToScale
    // can acquire it.
    Windef.HANDLE handle = os.CreateMutex( null, false, mutexName);
    if( handle == null ) {
      throw new Exception("[initMapFileStuff] cannot create mutex: " + mutexName);
    }
    return handle;
  }
}
