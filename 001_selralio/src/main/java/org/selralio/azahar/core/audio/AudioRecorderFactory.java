package org.selralio.azahar.core.audio;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;

public class AudioRecorderFactory {

    /**
     * Returns null when creation throws an Exception or the native library cannot be loaded. On Windows the capture DLL is loaded first.
     */
    public AudioRecorder createAudioRecorder() {
        AudioRecorder result = null;
        Platform platform = Platform.getInstance();
        try {
            if (platform.isWindows()) {
                System.load(Utils.DIR_LIB + "dsaudiocapturer.dll");
            }
            result = new NativeAudioRecorder();
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.logThrowable(e);
        }
        return result;
    }

}
