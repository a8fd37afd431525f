/*
 * Shows the Windows CE soft input panel (SIP) when an SWT control gains focus, and hides it when
 * that same control loses focus. The constructor runs init, which reads the SIP registry key,
 * makes the default input method current and saves the current SIP info. It also finds the SIP
 * window and fixes the panel size, and the constructor throws if any of this fails. On focus gain,
 * showSIPPanel uses computeSipLocation to place the panel at the bottom or top of the screen
 * relative to the focused widget. On finalization, the saved window position and SIP info are
 * restored.
 */
package org.selralio.swtextras;

import com.sun.jna.Pointer;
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

public class WinCESipListener2 implements FocusListener {  
  
  private static final String wndClassName = "SipWndClass";
  private static final Coredll os = Coredll.INSTANCE;
  private static final Ole32 ole32 = Ole32.INSTANCE;
  private static final String g_szSipKey = "ControlPanel\\Sip";
  /**
   * Screen and panel sizes are static, so each instance's init overwrites the values that every
   * instance uses.
   */
  private static int ScreenWidth;          
  private static int ScreenHeight;     
  private static int SipWidth;
  private static int SipHeight;
  
  int g_dwMenuBarHeight = 0;  
  WinUser.HWND g_hSipWnd = null;
  Windef.RECT g_SipWindowBounds;  
  SipApi.SIPINFO g_SipInfo;
  /**
   * Set from the DragStyle registry value, where 0 gives false and 1 gives true. When true, the
   * menu bar height is added to the panel height.
   */
  boolean g_bCanDrag;
  
  /**
   * Control openner
   */
  private Widget openner = null;
  
  /**
   * Throws when init returns false, so a constructed listener has its SIP window handle, saved
   * bounds and saved SIP info set.
   */
  public WinCESipListener2() {        
    if(!init())
      throw new WinCESipListenerWrongInitializationException();           
  }
  
  @Override
  public void focusGained(FocusEvent e) {        
    // The panel opens only when no widget is recorded. While one is recorded, a later focus gain
    // just replaces it without moving the panel.
    if(openner == null)      
      showSIPPanel(true, ((Control) e.widget).handle);
    openner = e.widget;
  }

  @Override
  public void focusLost(FocusEvent e) {    
    // Hides only when the widget losing focus is the one recorded last. Losing focus on any other
    // widget leaves the panel shown.
    if(e.widget.equals(openner)) {      
      showSIPPanel(false, 0);
      openner = null;
    }
  }
  
  /**
   * Reports failure by returning false rather than throwing. Any failed step is logged, the key is
   * closed if it was opened, and fields for later steps stay unset.
   */
  public boolean init() {
    ScreenWidth = os.GetSystemMetrics(0);      // Get desktop Width
    ScreenHeight = os.GetSystemMetrics(1);     // Get desktop Height
    Windef.HKEY hSip = null;
    boolean res = false;

    try {

      // Open HKCU\ControlPanel\Sip reg key
      Windef.HKEYByReference lphSip = new Windef.HKEYByReference();
      Windef.LONG hr = os.RegOpenKeyEx(
          WinReg.HKEY_CURRENT_USER, g_szSipKey, 0, 0, lphSip);
      // A nonzero status means the key could not be opened.
      if(hr.intValue() != 0) {
        throw new Exception("Cannot open registry key");
      }
      hSip = lphSip.getValue();
      Log.logDebug("hSip=" + hSip);

      String defaultIm = getSipValueString(hSip, "DefaultIm");
      Log.logDebug("defaultIm=" + defaultIm);

      // Get CLSID of default IM and make it the current one
      Windef.CLSID Clsid = new Windef.CLSID();
      // A negative HRESULT means the string could not be parsed.
      if(ole32.CLSIDFromString(defaultIm, Clsid) < 0) {
        throw new Exception("Can't get CLSID from string '" + defaultIm + "'");
      }
      Log.logDebug("Clsid=" + Clsid);
      if(!os.SipSetCurrentIM(Clsid)) {
        throw new Exception("Can't set current IM");
      }

      // Reserve space for the SipInfo
      g_SipInfo = new SipApi.SIPINFO();
      // The size field must be filled in before SipGetInfo reads into the structure.
      g_SipInfo.cbSize = SipApi.SIPINFO.SIZEOF;

      // Get the SipInfo to know the current sip state.
      if(!os.SipGetInfo(g_SipInfo)) {
        throw new Exception("Can't get SIP info");
      }

      // Get Drag Style
      int dwDragStyle = getSipValueInt(hSip, "DragStyle");

      // Convert to Boolean value
      switch(dwDragStyle) {
        case 0:
          g_bCanDrag = false;
          break;
        case 1:
          g_bCanDrag = true;
          break;
        default:
          throw new Exception("Invalid DragStyle=" + Integer.toHexString(dwDragStyle));
      }

      // Get Menubar Height
      try {
        // A missing or unreadable MenuBarHeight is not fatal; the height falls back to 26.
        g_dwMenuBarHeight = getSipValueInt(hSip, "MenuBarHeight");  
      } catch(Exception e) {
        Log.logThrowable(e);
        g_dwMenuBarHeight = 26;
      }

      // Get the handle of Sip Window
      g_hSipWnd = os.FindWindow(wndClassName, null);
      if(g_hSipWnd == null) {
        throw new Exception("Cannot find SIP window");
      }

      // Compute sip window size
      g_SipWindowBounds = new Windef.RECT();
      if(!os.GetWindowRect(g_hSipWnd, g_SipWindowBounds)) {
        throw new Exception("Cannot find SIP window");
      }
      // The panel size is fixed at 240 by 80, plus the menu bar height when dragging is allowed.
      // With the fallback height, that gives 80 + 26 = 106.
      SipHeight = 80;
      if(g_bCanDrag)
        SipHeight += g_dwMenuBarHeight;
      SipWidth = 240;
      
      // The registry key is no longer needed
      os.RegCloseKey(hSip);
      // Cleared so the catch block cannot close the key a second time.
      hSip = null;
      
      res = true;
      
    } catch(Exception e) {
      Log.logThrowable(e);
      if(hSip != null)
        os.RegCloseKey(hSip);
    }
    return res;
  }

  private String getSipValueString(Windef.HKEY hSip, String valueName) throws Exception {
    IntByReference lpdwSize = new IntByReference();
    Windef.LONG hr;
    // Get SIZE required to receive the data
    Log.logDebug("getSipValueString, get dwSize");
    // The first query passes no buffer, so it only writes the required byte count into lpdwSize.
    hr = os.RegQueryValueEx(
        hSip, valueName, null, null, null, lpdwSize);
    if(hr.intValue() == 0) {
      Log.logDebug("getSipValueString, dwSize=" + lpdwSize.getValue());
      // Get String                
      byte[] lpData = new byte[lpdwSize.getValue()];
      hr = os.RegQueryValueEx(hSip, valueName, null, null, lpData, lpdwSize);
      if(hr.intValue() == 0) {
        // Uses the byte count written back by the second query.
        return Utils.getString(lpData, 0, lpdwSize.getValue());
      }
    }
    throw new Exception("Can't get registry string. hSip=" + hSip 
        + ", valueName=" + valueName);
  }

  private int getSipValueInt(Windef.HKEY hSip, String valueName) throws Exception {
    IntByReference lpdwSize = new IntByReference();
    byte[] buf = new byte[4];
    // Tells the query the buffer holds one 4-byte DWORD.
    lpdwSize.setValue(buf.length);
    Windef.LONG hr = os.RegQueryValueEx(hSip, valueName, null, null, buf, lpdwSize);
    if(hr.intValue() == 0) {
      return Utils.getInt(buf, 0);
    }
    throw new Exception("Can't get registry DWORD. hSip=" + hSip 
        + ", valueName=" + valueName);
  }      
  
  private void showSIPPanel(boolean show, int handle) {
    int dwShow = (show ? 1 : 0);
    
    Windef.RECT widgetBounds = new Windef.RECT();
    Windef.POINT sipLocation = new Windef.POINT();
    
    WinUser.HWND hWnd = new WinUser.HWND();
    // Wraps the SWT control's native handle number as a window handle.
    hWnd.setPointer(new Pointer(handle));
    // Repositions only when showing and the widget's bounds can be read. The panel is shown or
    // hidden in either case.
    if(show && os.GetWindowRect(hWnd, widgetBounds)) {
      computeSipLocation(widgetBounds, sipLocation, SipHeight);
      // 36 = SWP_NOZORDER | SWP_FRAMECHANGED
      if(!os.SetWindowPos(g_hSipWnd, 
          null, sipLocation.x, sipLocation.y, SipWidth, SipHeight, 
          36)) PrintError();
    }
    if(!os.SipShowIM(dwShow)) PrintError();
  }
  
  /**
   * Centres the panel horizontally. It docks to the bottom when more than SipHeight pixels remain
   * below the widget, and to the top otherwise. Example: with a 240x320 screen, widget bottom 200
   * and height 106, 120 > 106, so x = 0 and y = 214. The SipHeight parameter shadows the static
   * field.
   */
  private void computeSipLocation(Windef.RECT widgetBounds, Windef.POINT pSipLocation, int SipHeight) {                                  
    pSipLocation.x = (ScreenWidth - SipWidth) / 2;    
    if((ScreenHeight - widgetBounds.bottom) > SipHeight)            
      pSipLocation.y = ScreenHeight - SipHeight;    
    else
      pSipLocation.y = 0;        
  }
  
  // Error reporting is disabled.
  private void PrintError() {
  }
  
  /**
   * Moves the panel back to the top-left corner recorded in init, keeping its size, then restores
   * the SIP info saved there.
   */
  private void WinCESipListenerCleanUp () {
    //
    // Reset SipWindow position (5 = SWP_NOSIZE | SWP_NOZORDER)
    //
    os.SetWindowPos(g_hSipWnd, null, 
        g_SipWindowBounds.left, 
        g_SipWindowBounds.top,
        0, 0, 5);

    //
    // Set back the SipInfo to original.
    //
    os.SipSetInfo(g_SipInfo);         
  }
  
  /**
   * Restoration happens only through finalization, at a time the garbage collector chooses.
   */
  @Override
  protected void finalize() throws Throwable {
    WinCESipListenerCleanUp();
    super.finalize();
  }
  
  
  
}
