/*
 * Shows and hides the Windows CE soft input panel (SIP) as SWT controls gain and lose focus. A
 * static init reads SIP settings from the registry under HKEY_CURRENT_USER, selects the default
 * input method, and saves the current SIP info and SIP window rectangle. It then registers a
 * shutdown hook that puts both back. Each constructor runs init and throws if it fails, and every
 * instance shares the same static state. When attached to a control, focusGained positions the SIP
 * window relative to the focused control and shows it, while focusLost hides it.
 */
package org.selralio.azahar.ui.swt.wince;

import com.sun.jna.ptr.IntByReference;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.jna.win.Ole32;
import org.selralio.azahar.jna.win.Utils;
import org.selralio.azahar.jna.win.WinReg;
import org.selralio.azahar.jna.win.WinUser;
import org.selralio.azahar.jna.win.Windef;
import org.selralio.azahar.jna.wince.Coredll;
import org.selralio.azahar.jna.wince.SipApi;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public class WinCESipListener implements FocusListener {

    private static final String wndClassName = "SipWndClass";

    // Object use for SetWindowPos caller
    private static final Coredll os = Coredll.INSTANCE;
    private static final Ole32 ole32 = Ole32.INSTANCE;
    private static final String g_szSipKey = "ControlPanel\\Sip";
    private static int ScreenWidth; 
    private static int ScreenHeight; 
    private static int SipWidth;
    private static int SipHeight;
    private static boolean initialized = false;
    private static boolean initError = false;
    private static SipApi.SIPINFO g_SipInfo;
    private static Windef.RECT g_SipWindowBounds;
    private static boolean g_bCanDrag;
    private static int g_dwMenuBarHeight=0;
    private static WinUser.HWND g_hSipWnd = null;
    /**
     * Widget whose focusGained last showed the panel; a focusLost from any other widget leaves the
     * panel open.
     */
    private Widget openner = null;

    public WinCESipListener(){
        // Si falla la inicialización de WinCESipListener no podremos
        // ser funcionales.
        if (!init()){
            throw new RuntimeException(
                    "cannot initialize WinCESipListener");
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        // The widget is cast to Control to reach its native handle, so this listener must only be
        // added to Controls.
        showSIPPanel(true, ((Control)e.widget).handle);
        openner=e.widget;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (e.widget.equals(openner)) {
            showSIPPanel(false, 0);
            openner=null;
        }
    }

    /**
     * Realiza la inicialización necesaria para mostrar u ocultar
     * el panel del teclado virtual <i>SIP</i>.
     * @return Devuelve si se inicializó correctamente.
     */
    private static boolean init() {
        if(initialized){
            /*
             * Si hubo error de inicialización devolvemos falso
             * pero si no hubo error devolvemos verdadero.
             */
            return !initError;
        }
        Windef.HKEY hSip = null;
        try {
            // Set up front so that any exception leaving the try makes init return false; it is
            // cleared only after every step succeeds, and initialized stays false on failure so a
            // later construction retries.
            initError = true;
            ScreenWidth = os.GetSystemMetrics(0); // SM_CXSCREEN
            ScreenHeight = os.GetSystemMetrics(1); // SM_CYSCREEN

            Windef.HKEYByReference lphSip = new Windef.HKEYByReference();
            Windef.LONG hr = os.RegOpenKeyEx(WinReg.HKEY_CURRENT_USER, g_szSipKey, 0, 0, lphSip);
            // A nonzero result from RegOpenKeyEx is an error code.
            if (hr.intValue()!=0) throw new Exception("Cannot open registry key");
            hSip=lphSip.getValue();
            Log.logDebug("hSip=" + hSip);
            String defaultIm = getSipValueString(hSip, "DefaultIm");
            Log.logDebug("defaultIm=" + defaultIm);
            Windef.CLSID Clsid=new Windef.CLSID();
            // A negative HRESULT means the string could not be parsed as a CLSID.
            if (ole32.CLSIDFromString(defaultIm, Clsid)<0) 
                throw new Exception("Can't get CLSID from string '"+defaultIm+"'");                
            Log.logDebug("Clsid="+Clsid);
            if (!os.SipSetCurrentIM (Clsid)) throw new Exception("Can't set current IM");

            g_SipInfo = new SipApi.SIPINFO ();
            g_SipInfo.cbSize = SipApi.SIPINFO.SIZEOF;
            if (!os.SipGetInfo(g_SipInfo)) {
                throw new Exception("Can't get SIP info");
            }

            // Only 0 (fixed) and 1 (draggable) are accepted; any other DragStyle aborts
            // initialization.
            int dwDragStyle=getSipValueInt(hSip, "DragStyle");
            switch(dwDragStyle) {
            case 0:
                g_bCanDrag = false;
                break;
            case 1:
                g_bCanDrag = true;
                break;
            default:
                throw new Exception("Invalid DragStyle="+Integer.toHexString(dwDragStyle));
            }

            // Unlike the other values, a missing MenuBarHeight is not fatal and falls back to 26.
            try {
                g_dwMenuBarHeight=getSipValueInt(hSip, "MenuBarHeight");
            }
            catch(Exception e) {
                Log.logThrowable(e);
                //MenuBarHeight probably didn't got set, so set it to the default.
                g_dwMenuBarHeight=26;
            }                

            g_hSipWnd = os.FindWindow(wndClassName, null);
            if (g_hSipWnd == null) throw new Exception("Cannot find SIP window");
            g_SipWindowBounds=new Windef.RECT();
            if (!os.GetWindowRect(g_hSipWnd, g_SipWindowBounds)) throw new Exception("Cannot find SIP window");

            // The menu bar height is added only for a draggable SIP, e.g. DragStyle 1 with
            // MenuBarHeight 26 gives 80 + 26 = 106; the width is fixed at 240.
            SipHeight=80+(g_bCanDrag?g_dwMenuBarHeight:0);
            SipWidth=240;

            Runtime runtime = Runtime.getRuntime();            
            runtime.addShutdownHook(new WinCESipListenerCleanUp());
            initialized = true;
            initError = false;
        } catch (Throwable t) {
            Log.logThrowable(t);
        } finally {
            // Runs on success and failure alike, so the key is closed whenever it was opened.
            if (hSip != null) os.RegCloseKey(hSip);
        }    
        return !initError;
    }

    private static String getSipValueString(Windef.HKEY hSip, String valueName) throws Exception {
        IntByReference lpdwSize= new IntByReference();
        Windef.LONG hr;

        Log.logDebug("getSipValueString, get dwSize");
        // The first query passes no buffer and only fills lpdwSize with the byte count; the second
        // reads into an array of exactly that size.
        hr = os.RegQueryValueEx(hSip, valueName, null, null, null, lpdwSize);
        if (hr.intValue()==0) {
            Log.logDebug("getSipValueString, dwSize=" + lpdwSize.getValue());
            byte[] lpData = new byte[lpdwSize.getValue()];
            hr = os.RegQueryValueEx(hSip, valueName, null, null, lpData, lpdwSize);
            if(hr.intValue()==0)
                return Utils.getString(lpData, 0, lpdwSize.getValue());
        }
        throw new Exception("Can't get registry string. hSip="+hSip+
                ", valueName="+valueName);
    }

    private static int getSipValueInt(Windef.HKEY hSip, String valueName) throws Exception {
        IntByReference lpdwSize= new IntByReference();
        Windef.LONG hr;
        // Reads a 4-byte DWORD; lpdwSize must hold the buffer length on entry.
        byte[] buf = new byte[4];
        lpdwSize.setValue(buf.length);
        hr = os.RegQueryValueEx(hSip, valueName, null, null, buf, lpdwSize);
        if (hr.intValue()==0) {
            return Utils.getInt(buf, 0);
        }
        throw new Exception("Can't get registry DWORD. hSip="+hSip+
                ", valueName="+valueName);
    }

    private void showSIPPanel(boolean show, long handle) {
        // 1 = SIPF_ON, 0 = SIPF_OFF
        int dwShow=(show?1:0);
        Windef.RECT widgetBounds = new Windef.RECT();
        Windef.POINT sipLocation = new Windef.POINT();
        // When hiding, handle is 0 and the window rectangle is never read.
        WinUser.HWND hWnd = new WinUser.HWND(handle);

        if (show) {
            if(os.GetWindowRect(hWnd, widgetBounds)){
                computeSipLocation(widgetBounds, sipLocation, SipHeight);
                Log.logDebug("widgetBounds: "+widgetBounds);
                Log.logDebug("sipLocation: " + sipLocation);
                // 36 = SWP_FRAMECHANGED | SWP_NOZORDER
                if (!os.SetWindowPos(g_hSipWnd, null, sipLocation.x, sipLocation.y, SipWidth, SipHeight, 36))
                    PrintError();
            }
        }
        // Called whether or not GetWindowRect succeeded, so the panel can still be shown at its
        // previous position.
        if (!os.SipShowIM(dwShow))
            PrintError(); 
    }

    private void computeSipLocation(Windef.RECT widgetBounds, Windef.POINT pSipLocation, int SipHeight) {
        // Centers horizontally and puts the panel at the screen bottom only if strictly more than
        // SipHeight pixels remain below the widget, else at the top. With ScreenHeight 320 and
        // SipHeight 106, a widget bottom of 200 leaves 120, so y = 214; a bottom of 250 leaves 70,
        // so y = 0.
        pSipLocation.x = (ScreenWidth - 240) / 2;
        if (ScreenHeight-widgetBounds.bottom>SipHeight) {
            pSipLocation.y = ScreenHeight-SipHeight;
        }
        else {
            pSipLocation.y = 0;
        }
    }

    private void PrintError() {
        Log.logError("PrintError");
    }

    private static class WinCESipListenerCleanUp extends Thread {

        public WinCESipListenerCleanUp() {
            super("WinCESipListenerCleanUp");
            setDaemon(true);
        }

        /**
         * Registered only after a successful init, so the saved window bounds and SIP info are
         * set; moves the SIP window back to its saved top-left without resizing and restores the
         * saved SIP info.
         */
        public void run() {   
            Log.logDebug("clean up wince SIP Listener");
            // 5 = SWP_NOSIZE | SWP_NOZORDER
            os.SetWindowPos(g_hSipWnd, null, g_SipWindowBounds.left, g_SipWindowBounds.top, 0, 0, 5);
            os.SipSetInfo(g_SipInfo);
        }
    }	
}
