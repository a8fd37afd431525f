package org.selralio.azahar.jna.win;

import com.sun.jna.IntegerType;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;
import com.sun.jna.Structure;
import com.sun.jna.ptr.ByReference;
import com.sun.jna.win32.StdCallLibrary;

/**
 * This interface defines the basic Windows types (windef.h) that every library interface shares.
 *
 */
public interface Windef extends StdCallLibrary {

    /**
     * The all-ones pointer, returned by some calls on failure and passed to CreateFileMapping to
     * back a mapping with the paging file.
     */
    public static final HANDLE INVALID_HANDLE_VALUE = new HANDLE(Pointer.createConstant(-1L));

    /**
     * Handle to an object. Tapi looks this class up by its binary name, so it keeps this name.
     */
    public static class HANDLE extends PointerType {

        public HANDLE() {
        }

        public HANDLE(Pointer p) {
            super(p);
        }
    }

    public static class HINSTANCE extends HANDLE {
    }

    public static class HMODULE extends HINSTANCE {
    }

    public static class HICON extends HANDLE {
    }

    /**
     * Handle to a registry key. The int constructor makes the predefined root keys.
     */
    public static class HKEY extends HANDLE {

        public HKEY() {
        }

        public HKEY(int value) {
            super(new Pointer(value));
        }
    }

    /**
     * Receives an opened registry key.
     */
    public static class HKEYByReference extends ByReference {

        public HKEYByReference() {
            super(Native.POINTER_SIZE);
        }

        public HKEY getValue() {
            Pointer p = getPointer().getPointer(0);
            if (p == null) {
                return null;
            }
            HKEY key = new HKEY();
            key.setPointer(p);
            return key;
        }
    }

    /**
     * 32-bit signed value, the result of the registry calls.
     */
    public static class LONG extends IntegerType {
        private static final long serialVersionUID = 1L;

        public LONG() {
            this(0);
        }

        public LONG(long value) {
            super(4, value);
        }
    }

    /**
     * 32-bit unsigned value.
     */
    public static class DWORD extends IntegerType {
        private static final long serialVersionUID = 1L;

        public DWORD() {
            this(0);
        }

        public DWORD(int value) {
            super(4, value, true);
        }
    }

    @Structure.FieldOrder({ "left", "top", "right", "bottom" })
    public static class RECT extends Structure {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    @Structure.FieldOrder({ "x", "y" })
    public static class POINT extends Structure {
        public int x;
        public int y;
    }

    /**
     * Class identifier, a GUID.
     */
    public static class CLSID extends WinNT.GUID {
    }

}
