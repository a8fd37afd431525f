/*
 * Reads the GPS position on Windows CE through JNA bindings to coredll and the GPS API. start
 * checks a registry flag, creates three auto-reset events and opens the GPS device. getPosition
 * then polls that handle in a loop and reopens the device when its state drops from on to off.
 * stop closes the handle. start must run first, because it sets the log and m_gps fields that
 * getPosition uses. stopping and gpsReachedOnState carry state between loop iterations and across
 * calls.
 */
package org.selralio.azahar.services.gps.wince;

import com.sun.jna.ptr.IntByReference;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.jna.win.Utils;
import org.selralio.azahar.jna.win.WinReg;
import org.selralio.azahar.jna.win.Windef;
import org.selralio.azahar.jna.wince.Coredll;
import org.selralio.azahar.jna.wince.Gpsapi;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.gps.GPSPosition;
import org.selralio.azahar.services.gps.GpsService;
import org.selralio.azahar.services.log.Log;

public class WinMobileGps implements GpsService {

    
    /**
     * Fetched from the service context in start; it is null until then.
     */
    private Log log;
    /**
     * Loop exit flag, set on a usable fix or on an unhandled error code.
     */
    private boolean stopping;
    /**
     * Kept across calls, so an off state triggers a reopen only after an on state was seen
     * earlier.
     */
    private boolean gpsReachedOnState;
    /**
     * In milliseconds; it is passed as GPSGetPosition's maximum-age argument and, in gpsRecieve,
     * as the WaitForMultipleObjects timeout.
     */
    private int MaximumMainLoopWaitTime = 5000;
    /**
     * Handle from GPSOpenDevice, used by getPosition and stop.
     */
    private Windef.HANDLE m_gps = null;
    private Windef.HANDLE m_newDataEvent; 
    private Windef.HANDLE m_gpsStateChange;
    private Windef.HANDLE m_wakeUpEvent;
    /**
     * Must equal the length of the handles arrays passed to WaitForMultipleObjects.
     */
    private final int handleCount = 3;
  
    private static final Coredll os = Coredll.INSTANCE;
    private static final Gpsapi gpsApi = Gpsapi.INSTANCE;
    
    /**
     * The double backslashes are Java escapes; the key is read under HKEY_LOCAL_MACHINE.
     */
    private static final String gpsKey ="System\\CurrentControlSet\\GPS Intermediate Driver";
    private static final String isEnabled=  "isEnabled";

    
    /**
     * @inheritDoc
     * @throws Exception Si el GPS no está conectado a nivel de systema
     */
    public void start(IServiceContext context, Config config) throws Exception {
        // Fetched first because every later step logs.
        log = (Log) context.getService(Log.class.getName());
        
        log.logDebug("start()");
        
        //comprobar si el valor System\\CurrentControlSet\\GPS Intermediate Driver\\isEnabled es distinto de 0
        
        Windef.HKEYByReference hSip = new Windef.HKEYByReference();
        // Win32 registry calls return 0 on success, so any other value aborts start before any
        // event or device is created.
        Windef.LONG hr = os.RegOpenKeyEx(WinReg.HKEY_LOCAL_MACHINE, gpsKey, 0, 0, hSip);
        
        log.logDebug("RegOpenKeyEx hr=" + Long.toHexString(hr.longValue()));
        if (hr.longValue() != 0)
        {
            throw new Exception ("Error al abrir del registro del sistema del GPS");
        }
        
        // dwSize is in/out: 4 bytes in, which fits a DWORD value, and the written length comes
        // back out; a larger stored value makes the query return nonzero and start throws.
        IntByReference dwSize = new IntByReference(4);
        byte[] lpGPSData = new byte[dwSize.getValue()];
        hr = os.RegQueryValueEx(hSip.getValue(), isEnabled, null, null, lpGPSData, dwSize);
        // The key is closed before the result is checked, so it is released on both the success
        // and failure paths.
        os.RegCloseKey(hSip.getValue());
        log.logDebug("RegQueryValueEx hr=" + Long.toHexString(hr.longValue()));
        if (!(hr.longValue() == 0 ) || (lpGPSData == null))
        {
            throw new Exception ("Error en la query del registro del sistema del GPS");
        }
        // Zero means the intermediate driver is disabled; any nonzero value lets start continue.
        int isGpsEnabled = Utils.getInt(lpGPSData, 0);
        if (isGpsEnabled == 0)
        {
            throw new Exception ("GPS no acepta conexiones");
        }
        
        stopping = false;
        // GPS Intermediate Driver is enabled, so we create the events for the device
        m_newDataEvent = os.CreateEvent(null, false, false, null);
        m_gpsStateChange = os.CreateEvent(null, false, false, null);
        m_wakeUpEvent = os.CreateEvent(null, false, false, null);
        Windef.HANDLE[] handles = {m_newDataEvent, m_gpsStateChange, m_wakeUpEvent};
        log.logInfo("inicializado el GPS");
        
        // Create GPS device
        m_gps = gpsApi.GPSOpenDevice(m_newDataEvent, m_gpsStateChange, null, 0);
        
        }

    
    /**
     * @inheritDoc
     */
    public void stop() throws Exception {
        // Closes only a device that start actually opened.
        if (m_gps != null)
        {
            gpsApi.GPSCloseDevice(m_gps);
        }        
    }

   
    /**
     * @inheritDoc
     */
    public String getServiceInterface() {
        return GpsService.class.getName();
    }

   
    /**
     * Blocks until a fix with both coordinates non-zero arrives, or until GPSGetPosition returns a
     * code other than 0 or 1. Each call polls again, so a later call gets the current position.
     */
    public GPSPosition getPosition() {
        
        // Reset on entry so a call loops again even after an earlier call ended the loop.
        stopping = false;
        double latitude = 0.0;
        double longitude = 0.0;
        
        int timeout = MaximumMainLoopWaitTime;
        int dwRet;
        
        while( ! stopping ) {
            // A fresh structure is used each iteration with auto-sync off, so only fields
            // explicitly written or read cross the JNA boundary. The GPS API requires dwVersion
            // and dwSize to be filled in before the call.
            Gpsapi.GPS_POSITION posn = new Gpsapi.GPS_POSITION();

            posn.setAutoSynch(false);
            posn.writeField("dwVersion",new Integer(1));
            posn.writeField("dwSize",new Integer(344));
            
            log.logInfo("se invoca al gpsApi para obtener la posición");
            
            // Get the current position
            dwRet = gpsApi.GPSGetPosition(m_gps, posn, timeout, 0);        
            
            log.logDebug("dwRet en GPSGetPosition " + dwRet);

            // bits de dwValidFields que deben estar presentes
            int valid = 2055;
            //if valid, empezar a leer
            if (dwRet == 0) {
                // With auto-sync off, each readField copies only that one field out of native
                // memory.
                posn.readField("dwValidFields");
                if ((posn.dwValidFields & valid) == valid) {
                    posn.readField("dblLatitude");
                    posn.readField("dblLongitude");
                    // Debug dump of the whole structure. Integer.toHexString sign-extends negative
                    // bytes, so byte 0xF0 prints as fffffff0.
                    byte[] array = posn.getPointer().getByteArray(0, posn.size());
                    StringBuffer buf = new StringBuffer();
                    
                    buf.append(Integer.toHexString(array[0]));
                    for (int i = 1; i < array.length; i++) {
                        buf.append(", ").append(Integer.toHexString(array[i]));
                    }
                    log.logDebug("array: " + buf.toString());
                    
                    log.logDebug("posn: " + posn.toString());
                    latitude = posn.dblLatitude;
                    longitude = posn.dblLongitude;
                    log.logDebug("postion: latitude " + latitude + " longitude " + longitude );
                    // The loop ends only when both coordinates are nonzero; a fix with either one
                    // exactly 0.0 keeps polling.
                    if (!((latitude == 0.0) || (longitude == 0.0))) {
                        stopping= true;
                    }
                }
            } else{
                log.logInfo("error al solicitar la posicion");        
            }
            // If the loop ends here, the method returns the last coordinates read. For example, an
            // earlier read of latitude 0.0 and longitude 5.0 followed by error code 2 returns
            // (0.0, 5.0); with no earlier read it returns (0.0, 0.0).
            if(!(dwRet == 0)) {
                log.logInfo("se busca el device");
                if (dwRet == 1) {
                    log.logDebug("se crea el device. dwRet = " + dwRet);
                    Gpsapi.GPS_DEVICE device = new Gpsapi.GPS_DEVICE();
                    device.setAutoSynch(false);
                    device.writeField("dwVersion", new Integer(1));
                    device.writeField("dwSize", new Integer(Gpsapi.GPS_DEVICE.sizeof));
                    
                    // The return code overwrites dwRet but is not checked; only the state field
                    // read below decides the branch.
                    dwRet = gpsApi.GPSGetDeviceState(device);
                    log.logDebug("estado del device. dwRet = " + dwRet);
                    device.readField("dwDeviceState");
                    // State 1 records that the device was on. State 0 after an on state reopens
                    // the handle. Any other state falls through to the next iteration, because
                    // stopping stays false.
                    if (device.dwDeviceState == 1) 
                    {
                        gpsReachedOnState = true;
                        log.logInfo("service state ON");
                        continue;
                    } 
                    
                    else if (device.dwDeviceState == 0 && 
                            gpsReachedOnState) 
                    {
                        gpsReachedOnState = false;
                        // The old handle is closed before m_gps is replaced, so it is released
                        // before the new one is opened.
                        if (m_gps != null) gpsApi.GPSCloseDevice(m_gps);
                        m_gps = gpsApi.GPSOpenDevice(m_newDataEvent, m_gpsStateChange, null, 0);
                        log.logInfo("service state OFF, se hace el OpenDevice. m_gps = " + m_gps);
                        continue;
                    }
                } 
                else {
                    log.logInfo("no se ha creado el device. Se para el bucle");                
                    stopping = true;
                }
            }
        }
        log.logDebug("construimos GPSPosition, latitude " + latitude + " longitude " + longitude );
        // Holds the last values read, or 0.0 for any coordinate never read.
        return new GPSPosition(latitude, longitude);
    }
    
    /**
     * Opens its own device and, before each poll, waits up to the timeout for any of the three
     * events. Its result is then overwritten by GPSGetPosition, so the wait only paces the loop.
     * The device is closed when the loop exits.
     */
    private void gpsRecieve() {
        
        double latitude = 0.0;
        double longitude = 0.0;
        
        Windef.HANDLE[] handles = {m_newDataEvent, m_gpsStateChange, m_wakeUpEvent};
        m_gps = gpsApi.GPSOpenDevice(m_newDataEvent, m_gpsStateChange, null, 0);
        log.logDebug("comienza el bucle para obtener la posicion del GPS.OpenDevice. m_gps = " + m_gps);
        while( ! stopping ) {
            
            int timeout = MaximumMainLoopWaitTime;
            int dwRet; 
            dwRet = os.WaitForMultipleObjects( handleCount, handles, false, timeout );
            
            Gpsapi.GPS_POSITION posn = new Gpsapi.GPS_POSITION();

            posn.setAutoSynch(false);
            posn.writeField("dwVersion",new Integer(1));
            posn.writeField("dwSize",new Integer(344));
            
            
            log.logInfo("se invoca al gpsApi para obtener la posición");
            
            // Get the current position
            dwRet = gpsApi.GPSGetPosition(m_gps, posn, timeout, 0);        
            
            log.logDebug("dwRet en GPSGetPosition " + dwRet);

            // bits de dwValidFields que deben estar presentes
            int valid = 2055;
            //if valid, empezar a leer
            if (dwRet == 0) {
                posn.readField("dwValidFields");
                if ((posn.dwValidFields & valid) == valid) {
                    posn.readField("dblLatitude");
                    posn.readField("dblLongitude");
                    byte[] array = posn.getPointer().getByteArray(0, posn.size());
                    StringBuffer buf = new StringBuffer();
                    
                    buf.append(Integer.toHexString(array[0]));
                    for (int i = 1; i < array.length; i++) {
                        buf.append(", ").append(Integer.toHexString(array[i]));
                    }
                    log.logDebug("array: " + buf.toString());
                    
                    log.logDebug("posn: " + posn.toString());
                    latitude = posn.dblLatitude;
                    longitude = posn.dblLongitude;
                    log.logDebug("postion: latitude " + latitude + " longitude " + longitude );
                    if (!((latitude == 0.0) || (longitude == 0.0))) 
                    {
                        stopping= true;
                    }
                }
            } else{
                log.logInfo("error al solicitar la posicion");        
            }
            if(!(dwRet == 0)) {
                log.logInfo("se busca el device");
                if (dwRet == 1) {
                    log.logDebug("se crea el device. dwRet = " + dwRet);
                    Gpsapi.GPS_DEVICE device = new Gpsapi.GPS_DEVICE();
                    // Fields are set directly instead of with writeField. With default auto-sync,
                    // JNA writes them to native memory before the call and reads dwDeviceState
                    // back after it.
                    device.dwVersion  =1;
                    device.dwSize = Gpsapi.GPS_DEVICE.sizeof;
                    
                    dwRet = gpsApi.GPSGetDeviceState(device);
                    log.logDebug("estado del device. dwRet = " + dwRet);
                    if (device.dwDeviceState == 1) 
                    {
                        gpsReachedOnState = true;
                        log.logInfo("service state ON");
                        continue;
                    } 
                    
                    else if (device.dwDeviceState == 0 && 
                            gpsReachedOnState) 
                    {
                        gpsReachedOnState = false;
                        m_gps = gpsApi.GPSOpenDevice(m_newDataEvent, m_gpsStateChange, null, 0);
                        log.logInfo("service state OFF, se hace el OpenDevice. m_gps = " + m_gps);
                        continue;
                    }
                } 
                else {
                    log.logInfo("no se ha creado el device. Se para el bucle");                
                    stopping = true;
                }
            }
        }
        // Closes whichever handle m_gps holds when the loop ends.
        if(m_gps != null) gpsApi.GPSCloseDevice(m_gps);
    }
}
