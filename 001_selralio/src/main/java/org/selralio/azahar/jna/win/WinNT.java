/*
 * Collects Win32 access-right masks, page protection, registry value types and the GUID layout.
 * Several masks are built by OR-ing smaller rights, so a changed bit carries through to
 * SECTION_ALL_ACCESS, KEY_READ and WinBase.FILE_MAP_ALL_ACCESS.
 */
package org.selralio.azahar.jna.win;

import com.sun.jna.Structure;

/**
 * This interface defines data structures and interfaces used on the system APIs.
 *
 */
public interface WinNT {

    public static final int STATUS_WAIT_0 = 0x000000;

    public static final int PROCESS_TERMINATE = 0x0001;
    public static final int SYNCHRONIZE = 0x00100000;

    public static final int PAGE_READWRITE = 0x4;

    public static final int STANDARD_RIGHTS_REQUIRED = 0x000F0000;

    public static final int SECTION_QUERY = 0x0001;
    public static final int SECTION_MAP_WRITE = 0x0002;
    public static final int SECTION_MAP_READ = 0x0004;
    public static final int SECTION_MAP_EXECUTE = 0x0008;
    public static final int SECTION_EXTEND_SIZE = 0x0010;
    public static final int SECTION_MAP_EXECUTE_EXPLICIT = 0x0020; // not included in SECTION_ALL_ACCESS
    /**
     * 0x000F0000 | 0x1F = 0x000F001F; SECTION_MAP_EXECUTE_EXPLICIT (0x20) is left out.
     */
    public static final int SECTION_ALL_ACCESS = (STANDARD_RIGHTS_REQUIRED | SECTION_QUERY | SECTION_MAP_WRITE
            | SECTION_MAP_READ | SECTION_MAP_EXECUTE | SECTION_EXTEND_SIZE);

    public static final int REG_SZ = 1;
    public static final int REG_EXPAND_SZ = 2;
    public static final int REG_DWORD = 4;

    public static final int READ_CONTROL = 0x00020000;
    public static final int STANDARD_RIGHTS_READ = (READ_CONTROL);

    public static final int KEY_QUERY_VALUE = (0x0001);
    public static final int KEY_ENUMERATE_SUB_KEYS = (0x0008);
    public static final int KEY_NOTIFY = (0x0010);
    /**
     * (0x00020000 | 0x1 | 0x8 | 0x10) & ~0x00100000 = 0x00020019; none of the OR-ed parts sets the
     * SYNCHRONIZE bit, so the mask clears nothing.
     */
    public static final int KEY_READ = ((STANDARD_RIGHTS_READ | KEY_QUERY_VALUE | KEY_ENUMERATE_SUB_KEYS | KEY_NOTIFY) & (~SYNCHRONIZE));

    /**
     * Globally unique identifier.
     */
    @Structure.FieldOrder({ "Data1", "Data2", "Data3", "Data4" })
    public static class GUID extends Structure {

        public int Data1;
        public short Data2;
        public short Data3;
        // The fixed eight-byte array is laid out inline, giving a 16-byte structure (4 + 2 + 2 +
        // 8).
        public byte[] Data4 = new byte[8];
    }

}
