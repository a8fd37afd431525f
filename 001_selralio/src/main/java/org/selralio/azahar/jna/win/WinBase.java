/*
 * Holds the Win32 constants and structure layouts passed to and filled by the calls in CommonAPI.
 * Each nested class extends JNA's Structure, and its FieldOrder annotation fixes the order in
 * which the fields are laid out in native memory. Every name in that annotation must match a Java
 * field exactly, and the order must follow the Windows definition, or the native side reads the
 * wrong bytes. The two file mapping access values are taken from the section rights in WinNT, so
 * the bits are defined in one place.
 */
package org.selralio.azahar.jna.win;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * This interface defines the Windows 32-bit constants, low-level interfaces and low-level data structures used to
 * define the rest of the API.
 *
 */
public interface WinBase extends Windef {

    /**
     * As an unsigned DWORD, -1 is 0xFFFFFFFF, which the wait functions treat as no timeout.
     */
    public static final int INFINITE = -1;

    /**
     * WaitForMultipleObjects adds the index of the signaled handle to this base value.
     */
    public static final int WAIT_OBJECT_0 = 0;

    public static final int MSGQUEUE_NOPRECOMMIT = 1;
    public static final int MSGQUEUE_ALLOW_BROKEN = 2;

    /**
     * Counts characters, including the terminating null.
     */
    public static final int MAX_PATH = 260;

    public static final int AC_LINE_OFFLINE = 0;
    public static final int AC_LINE_ONLINE = 1;
    public static final int AC_LINE_BACKUP_POWER = 2;
    public static final int AC_LINE_UNKNOWN = 255;

    public static final int BATTERY_FLAG_HIGH = 1;
    public static final int BATTERY_FLAG_LOW = 2;
    public static final int BATTERY_FLAG_CRITICAL = 4;
    public static final int BATTERY_FLAG_CHARGING = 8;
    public static final int BATTERY_FLAG_NO_BATTERY = 128;
    public static final int BATTERY_FLAG_UNKNOWN = 255;
    public static final int BATTERY_PERCENTAGE_UNKNOWN = 255;

    /**
     * Resolves to 0x000F0000 | 0x1F = 0x000F001F, the full set of section rights from WinNT.
     */
    public static final int FILE_MAP_ALL_ACCESS = WinNT.SECTION_ALL_ACCESS;
    public static final int FILE_MAP_WRITE = WinNT.SECTION_MAP_WRITE;

    @Structure.FieldOrder({ "nLength", "lpSecurityDescriptor", "bInheritHandle" })
    public static class SECURITY_ATTRIBUTES extends Structure {

        // Set at construction to the native size JNA computes from the fields, so Windows receives
        // the correct length without the caller setting it.
        public int nLength = size();
        public Pointer lpSecurityDescriptor;
        // When true, handles created with these attributes can pass to a child process started
        // with bInheritHandles true.
        public boolean bInheritHandle;
    }

    /**
     * Output only: CreateProcess fills all four fields.
     */
    @Structure.FieldOrder({ "hProcess", "hThread", "dwProcessId", "dwThreadId" })
    final static class PROCESS_INFORMATION extends Structure {

        public HANDLE hProcess;
        public HANDLE hThread;
        public int dwProcessId;
        public int dwThreadId;
    }

    @Structure.FieldOrder({ "cb", "lpReserved", "lpDesktop", "lpTitle", "dwX", "dwY", "dwXSize", "dwYSize",
            "dwXCountChars", "dwYCountChars", "dwFillAttribute", "dwFlags", "wShowWindow", "cbReserved2",
            "lpReserved2", "hStdInput", "hStdOutput", "hStdError" })
    final static class STARTUPINFO extends Structure {

        // Four bytes for cb plus eight DWORDs (36), seven pointer-sized fields (three strings,
        // lpReserved2 and three handles), and two WORDs (4); with 4-byte pointers this gives 36 +
        // 28 + 4 = 68.
        public static final int sizeof = 36 + 7 * Native.POINTER_SIZE + 4;

        // Unlike SECURITY_ATTRIBUTES.nLength, this is not initialised here, so the caller must set
        // it to the structure size before calling CreateProcess.
        public int /* DWORD */cb;
        public String lpReserved;
        public String lpDesktop;
        public String lpTitle;
        public int dwX;
        public int dwY;
        public int dwXSize;
        public int dwYSize;
        public int dwXCountChars;
        public int dwYCountChars;
        public int dwFillAttribute;
        public int dwFlags;
        // Windows reads this only when dwFlags includes STARTF_USESHOWWINDOW.
        public short /* WORD */wShowWindow;
        public short /* WORD */cbReserved2;
        public Pointer lpReserved2;
        public HANDLE hStdInput;
        public HANDLE hStdOutput;
        public HANDLE hStdError;
    }

    @Structure.FieldOrder({ "wYear", "wMonth", "wDayOfWeek", "wDay", "wHour", "wMinute", "wSecond",
            "wMilliseconds" })
    final static class SYSTEMTIME extends Structure {

        // Eight WORD fields of two bytes each: 8 × 2 = 16.
        public static final int sizeof = 16;

        public short /* WORD */wYear;
        public short /* WORD */wMonth;
        public short /* WORD */wDayOfWeek;
        public short /* WORD */wDay;
        public short /* WORD */wHour;
        public short /* WORD */wMinute;
        public short /* WORD */wSecond;
        public short /* WORD */wMilliseconds;

        @Override
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("wYear=").append(wYear);
            buf.append(", wMonth=").append(wMonth);
            buf.append(", wDayOfWeek=").append(wDayOfWeek);
            buf.append(", wDay=").append(wDay);
            buf.append(", wHour=").append(wHour);
            buf.append(", wMinute=").append(wMinute);
            buf.append(", wSecond=").append(wSecond);
            buf.append(", wMilliseconds=").append(wMilliseconds);

            return buf.toString();
        }
    }

    /**
     * Splits one 64-bit value across two DWORDs; rebuild it as ((long) dwHighDateTime << 32) |
     * (dwLowDateTime & 0xFFFFFFFFL), masking the low half because Java's int is signed.
     */
    @Structure.FieldOrder({ "dwLowDateTime", "dwHighDateTime" })
    final static class FILETIME extends Structure {

        public int /* DWORD */dwLowDateTime;
        public int /* DWORD */dwHighDateTime;
    }

}
