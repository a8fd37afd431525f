/*
 * Supplies the constants passed to GetSystemMetrics, ShowWindow, SetWindowPos and RegisterHotKey,
 * plus HWND, the window handle type those calls take and FindWindow and GetForegroundWindow
 * return. HWND adds no behaviour to HANDLE; its constructors only wrap a raw value in a JNA
 * Pointer. A hotkey is registered with a virtual key code and a mask of MOD_ values OR-ed
 * together. Windows then reports each press as a WM_HOTKEY message carrying the id given at
 * registration.
 */
package org.selralio.azahar.jna.win;

import com.sun.jna.Pointer;

/**
 * This interface defines constants and interfaces used in the User interface APIs.
 *
 */
public interface WinUser extends Windef {

    public static final int SM_CXSCREEN = 0;
    public static final int SM_CYSCREEN = 1;

    public static final int SW_HIDE = 0;
    public static final int SW_SHOWNA = 8;
    public static final int SW_SHOWMAXIMIZED = 3;

    /**
     * A zero handle, which SetWindowPos reads as the top of the Z order.
     */
    public static final HWND HWND_TOP = new HWND(0);

    public static final int SWP_NOSIZE = 0x0001;
    public static final int SWP_NOZORDER = 0x0004;
    /**
     * SWP_FRAMECHANGED and SWP_DRAWFRAME share 0x0020, so either name sets the same bit.
     */
    public static final int SWP_FRAMECHANGED = 0x0020;
    public static final int SWP_DRAWFRAME = 0x0020;

    /**
     * Function keys are consecutive from 0x70, so VK_Fn = 0x6F + n; for example VK_F16 = 0x6F + 16
     * = 0x7F.
     */
    public static final int VK_F1 = 0x70;
    public static final int VK_F2 = 0x71;
    public static final int VK_F3 = 0x72;
    public static final int VK_F4 = 0x73;
    public static final int VK_F5 = 0x74;
    public static final int VK_F6 = 0x75;
    public static final int VK_F7 = 0x76;
    public static final int VK_F8 = 0x77;
    public static final int VK_F9 = 0x78;
    public static final int VK_F10 = 0x79;
    public static final int VK_F11 = 0x7A;
    public static final int VK_F16 = 0x7F;
    public static final int VK_F17 = 0x80;
    public static final int VK_F18 = 0x81;
    public static final int VK_F19 = 0x82;
    public static final int VK_F20 = 0x83;
    public static final int VK_F21 = 0x84;
    public static final int VK_F23 = 0x86;
    public static final int VK_F24 = 0x87;
    public static final int VK_LWIN = 0x5B;
    public static final int VK_RETURN = 0x0D;
    public static final int VK_ESCAPE = 0x1B;
    public static final int VK_LEFT = 0x25;
    public static final int VK_UP = 0x26;
    public static final int VK_RIGHT = 0x27;
    public static final int VK_DOWN = 0x28;

    /**
     * Posted to the window given to RegisterHotKey, or to the thread's queue when that window is
     * null; wParam holds the registration id.
     */
    public static final int WM_HOTKEY = 0x0312;

    /**
     * Combine with OR for fsModifiers, so MOD_CONTROL | MOD_ALT = 0x0003.
     */
    public static final int MOD_ALT = 0x0001;
    public static final int MOD_CONTROL = 0x0002;
    public static final int MOD_SHIFT = 0x0004;
    public static final int MOD_WIN = 0x0008;
    public static final int MOD_KEYUP = 0x1000;

    /**
     * Handle to a window.
     */
    public static class HWND extends HANDLE {

        public HWND() {
            super();
        }

        /**
         * The int value is widened to long and used directly as the handle's address.
         */
        public HWND(int handle) {
            super(new Pointer(handle));
        }

        /**
         * SWT handles are long on 64-bit platforms.
         */
        public HWND(long handle) {
            super(new Pointer(handle));
        }

    }

}
