package org.selralio.azahar.jna.win;

import com.sun.jna.Native;
import com.sun.jna.Platform;

import java.io.UnsupportedEncodingException;

/**
 * Utility functions.
 *
 */
public abstract class Utils {

    private static final String WINDOWS_UNICODE = "UTF-16LE";

    /**
     * Utility function for array logging in the StringBuffer.
     * 
     * @param buf
     *            StringBuffer to append stuff
     * @param array
     *            array of bytes to print
     */
    public static void appendArray(StringBuffer buf, byte[] array) {

        // A null or empty array appends nothing. Values are joined without a trailing separator,
        // e.g. {1, 2, 3} gives "1, 2, 3".
        if (array != null && array.length > 0) {
            buf.append(array[0]);
            for (int i = 1; i < array.length; i++) {
                buf.append(", ").append(array[i]);
            }
        }

    }

    /**
     * Utiliy function to return a UTF-16LE decoded string from the specified byte array.
     * 
     * @param buffer
     *            The byte array that holds the string.
     * 
     * @return the string from the byte array
     */
    public static String getString(byte[] buffer) {
        // The buffer must not be null, and the whole buffer is decoded.
        return getString(buffer, 0, buffer.length);
    }

    /**
     * Utiliy function to return a UTF-16LE decoded string from the byte array starting at the 'offset' byte (even
     * though it is not way to go concerning a nice pattern, lets not optimize too early).
     * 
     * @param buffer
     *            The byte array that holds the string.
     * @param offset
     *            Offset indicating where the string is stored within the specified byte array.
     * @param size
     *            Number of bytes to read from the array, up to 'size' bytes are read and end of string or the end of the
     *            buffer is reached then the string is returned.
     * 
     * @return A chunk of the byte array specified decoded to a string, cut at the first terminator character.
     */
    public static String getString(byte[] buffer, int offset, int size) {
        String res = null;
        try {
            // Two bytes make one character, so size should be even. An odd final byte decodes as a
            // replacement character.
            res = new String(buffer, offset, size, WINDOWS_UNICODE);

            // Cuts at the first NUL so zero-padded native buffers yield only the text, e.g. bytes
            // 41 00 00 00 give "A".
            int zeroIndex = res.indexOf('\0');
            if (zeroIndex != -1) {
                if (zeroIndex == 0) {
                    res = "";
                } else {
                    res = res.substring(0, zeroIndex);
                }
            }

        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-16LE, so this is not reached in practice. If it
            // were, the method would return null.
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Utiliy function to return an integer stored in little-endian format in the byte array starting at the 'offset'
     * byte.
     * 
     * @param buffer
     *            The byte array that holds the integer.
     * @param offset
     *            Where the integer is stored at the byte array.
     * 
     * @return the integer
     */
    public static int getInt(byte[] buffer, int offset) {
        // Reads buffer[offset] through buffer[offset + 3]. The top byte needs no mask because the
        // shift by 24 discards its sign extension. Example: {0x78, 0x56, 0x34, 0x12} gives
        // 0x12345678.
        return (((buffer[offset + 3] << 24) | ((buffer[offset + 2] & 0xFF) << 16) | ((buffer[offset + 1] & 0xFF) << 8) | (buffer[offset] & 0xFF)));
    }

    /**
     * Utiliy function to return the little-endian byte array representing an integer.
     * 
     * @param value
     *            The integer to convert to a byte array.
     * 
     * @return A byte array with the integer
     */
    public static byte[] toByteArray(int value) {
        // Inverse of getInt: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        return new byte[] { (byte) (value & 0xFF), (byte) (value >> 8 & 0xFF), (byte) (value >> 16 & 0xFF),
                (byte) (value >> 24 & 0xFF) };
    }

    /**
     * Utiliy function to return the byte array representing a specific String. On Windows CE the string is encoded as
     * UTF-16LE without a terminator; elsewhere Native#toByteArray(String) is used.
     * 
     * @param value
     *            The string to convert to a byte array.
     * 
     * @return A byte array with the string
     */
    public static byte[] toByteArray(String value) {
        byte[] aux = null;
        // The two branches can yield different lengths for the same string, so callers must size
        // buffers from the returned array.
        if (Platform.isWindowsCE()) {
            try {
                aux = value.getBytes(WINDOWS_UNICODE);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            aux = Native.toByteArray(value);
        }
        return aux;
    }

    /**
     * Copies the byte representation of a string, as returned by {@link #toByteArray(String)}, into an array.
     * 
     * @param array
     *            The array to copy the string into
     * @param offset
     *            The offset in the array
     * @param value
     *            The string to copy into the array
     */
    public static void setByteArray(byte[] array, int offset, String value) {
        if (value == null || array == null) {
            return;
        }
        byte[] aux = Utils.toByteArray(value);

        if (aux != null) {
            // The array needs aux.length free bytes from offset, otherwise this throws. Bytes
            // after the copied string are left untouched.
            System.arraycopy(aux, 0, array, offset, aux.length);
        }
    }

}
