package org.selralio.azahar.services.telephony.wince;

import com.sun.jna.Function;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import org.selralio.azahar.jna.win.CommonAPI;
import org.selralio.azahar.jna.win.Windef;
import org.selralio.azahar.jna.wince.Coredll;
import org.selralio.azahar.services.log.Log;

/**
 * Wraps two functions of ossvcs.dll that are looked up by ordinal number rather than by name.
 */
public class OssVcs {

    private final static CommonAPI os = Coredll.INSTANCE;

    // Log
    private final Log log;

    // Module handler of the ossvcs.dll
    private Windef.HMODULE hDll;

    // Functions
    private Function SetSpeakerMode;
    private Function GetSpeakerMode;

    public OssVcs() {
        this(null);
    }

    public OssVcs(Log log) {
        this.log = log;
        // GetModuleHandle only finds a module already loaded in this process. It does not load
        // ossvcs.dll.
        this.hDll = os.GetModuleHandle("ossvcs.dll");
        if (log != null) {
            log.logDebug("ossvcs: hDll=" + hDll);
        }
        this.SetSpeakerMode = loadFuncFromIndex(218);
        this.GetSpeakerMode = loadFuncFromIndex(217);
    }

    private Function loadFuncFromIndex(int index) {
        if (log != null) {
            log.logDebug("ossvcs: load from index=" + index);
        }
        // This weird line is the way to get a dll function just using the index from JNA.
        Pointer ptr = os.GetProcAddress(hDll, new Pointer(index));
        if (log != null) {
            log.logDebug("ossvcs: function address pointer=" + ptr);
        }
        if (ptr == null) {
            return null;
        }
        // Another weird line to get JNA Function to work fine when calling the dll ptr
        Function f = Function.getFunction(ptr);
        if (log != null) {
            log.logDebug("ossvcs: function=" + f);
        }
        return f;
    }

    /**
     * This function forces wince phone to use the loudspeaker (dwSpeakerMode = 1) or microphone (dwSpeakerMode = 0).
     *
     * @param dwSpeakerMode, 1 = loudspeaker, 0=microphone, another value = error
     * @return the result of the native call, or -1 if the function is not loaded
     */
    public long setSpeakerMode(int dwSpeakerMode) {

        // When the function was not resolved, no native call is made and -1 is returned. Otherwise
        // the native result is returned unchanged.
        if (SetSpeakerMode != null) {
            Object[] args = new Object[]{(new Integer(dwSpeakerMode))};
            return SetSpeakerMode.invokeLong(args);
        }

        return -1;
    }

    /**
     * This function retrieves the speaker mode of the phone (1 = loudspeaker is used, 0 = microphone is cutoff)
     * @return 1: loudspeaker
     *         0: microphone OK, loudspeaker cutoff
     *         -1: function not loaded or the native call failed
     */
    public long getSpeakerMode() {

        if (GetSpeakerMode != null) {
            IntByReference mode = new IntByReference();

            Object[] args = new Object[]{mode};
            // Only a zero return counts as success, and only then is the mode read from the out
            // parameter.
            if(GetSpeakerMode.invokeLong(args) == 0){
                return mode.getValue();
            }
        }

        return -1;
    }

}
