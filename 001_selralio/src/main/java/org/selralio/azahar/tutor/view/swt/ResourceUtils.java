/*
 * Deletes audio or music files from their resource directories, but only when the tutor's
 * configuration crawler reports the file as unused. A file still in use is left alone and a
 * localized error box naming it is shown.
 */
package org.selralio.azahar.tutor.view.swt;

import java.io.File;

import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.Tutor;

public class ResourceUtils {
    public static boolean deleteMusicResource(Tutor tutor, LanguageBundle lang, String audioResource) {
        return deleteAudio(tutor, lang, Utils.DIR_MUSIC, audioResource);
    }

    public static boolean deleteAudio(Tutor tutor, LanguageBundle lang,
            String audioResource) {
        return deleteAudio(tutor, lang, Utils.DIR_AUDIO, audioResource);
    }

    private static boolean deleteAudio(Tutor tutor, LanguageBundle lang,
            String resourceDir, String audioResource) {
        // The usage check comes first so a file still referenced by the configuration is never
        // removed.
        if( !tutor.getConfigCrawler().isAudioUsed(audioResource) ) {
            File dst = new File(resourceDir, audioResource);
            // File.delete returns false when the file is missing or cannot be removed, and no
            // message is shown in that case.
            return dst.delete();
        } else {
            // The in-use branch only informs the user; the method then returns false.
            tutor.getTutorView().showMessageBox(
                    lang.getString("title_error_audio_exists"),
                    lang.getStringWithParam("message_error_deleting_audio", audioResource));
        }
        return false;
    }
}
