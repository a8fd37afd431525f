/*
 * Photo album application that keeps two configurations: the live one from getConfig() and a copy
 * taken in init, which is the one saved to disk. assignPhotoToDefaultAlbum finds the first album
 * wrapper state that has photos in the live config. It then finds the section with the same id in
 * the copy, prepends the new photo to both, and saves the copy. parsePhotosAttribute turns a
 * ";"-separated list of picto names into Picto objects for the album states. getTagPhotos supplies
 * the localized tag that StCamera attaches to new photos.
 */
package org.selralio.azahar.apps.albumfotos;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.util.Strings;

public class AppPhotoAlbum extends Application {
    
    static final String ATT_PHOTOS = "photos";
    static final String ATT_CANDELETEPHOTOS = "candeletephotos";
    static final String ATT_DELETEPICTO = "deletepicto";

    /**
     * Language bundle key whose localized text is the tag given to every photo created by
     * StCamera.
     */
    private static String KEY_TAG_PHOTOS = "tag_photos";

    private Config persistentConfig;

    protected void init() {

        // The copy is taken before super.init runs; later photo edits are written into both
        // configs, but only this copy is saved.
        this.persistentConfig = getConfig().copy();

        super.init();
    }
    
    protected void finish() {
    }

    String getTagPhotos() {
        LanguageBundle languageBundle = getContext().getLanguageBundle();
        return languageBundle.getString(KEY_TAG_PHOTOS);
    }

    void assignPhotoToDefaultAlbum(String photo) {

        // Only an album that already has photos qualifies; if none does, the photo is not added to
        // any album.
        Config resolvedConfig = findFirstNonEmptyAlbum(getConfig());

        if (resolvedConfig != null) {

            final String albumId = resolvedConfig.getValue("id");

            Config unresolvedConfig = findStateConfig(persistentConfig, albumId);

            // No section with the same id in the saved copy means nothing is changed and nothing
            // is saved.
            if (unresolvedConfig != null) {

                // The new name goes in front, so "p3" added to "p1;p2" gives "p3;p1;p2" and the
                // newest photo comes first.
                String photos =
                        photo + AppPhotoAlbum.ATT_PHOTOS_SEPARATOR
                                + resolvedConfig.getValue(AppPhotoAlbum.ATT_PHOTOS);

                resolvedConfig.setValue(AppPhotoAlbum.ATT_PHOTOS, photos);

                unresolvedConfig.setValue(AppPhotoAlbum.ATT_PHOTOS, photos);

                XMLConfig.save(persistentConfig, Strings.getSimpleClassName(AppPhotoAlbum.class.getName()));
            }
        }
    }

    /**
     * Lazily filled cache for the wrapper's Class object, shared by all calls.
     */
    static Class albumPhotoStateWrapperClass;

    private static Config findFirstNonEmptyAlbum(Config root) {

        Config found = null;

        final List states = root.getSections("state");

        // The loop condition stops at the first match, so later qualifying albums are never
        // chosen.
        for (Iterator it = states.iterator(); it.hasNext() && (found == null); ) {
            Config stateConfig = (Config) it.next();

            String stateclass = stateConfig.getValue("class");
            String photos = stateConfig.getValue(AppPhotoAlbum.ATT_PHOTOS, "");

            Class c = albumPhotoStateWrapperClass;
            if(c == null) {
                try {
                    c = Class.forName("org.selralio.azahar.apps.albumfotos.AlbumPhotoStateWrapper");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                albumPhotoStateWrapperClass = c;
            }

            // Only the class attribute string is compared with the wrapper's class name;
            // subclasses or aliases do not match.
            if(c.getName().equals(stateclass) && (photos.length() > 0)) {

                found = stateConfig;
            }
        }
        return found;
    }

    /**
     * Returns the first "state" section whose id equals the given id, or null when none does.
     */
    private static Config findStateConfig(Config root, final String id) {

        Config found = null;

        List states = root.getSections("state");

        for (Iterator it = states.iterator(); it.hasNext() && (found == null); ) {
            Config stateConfig = (Config) it.next();

            String stateid = stateConfig.getValue("id");

            if (id.equals(stateid)) {
                found = stateConfig;
            }
        }
        return found;
    }

    static final String ATT_PHOTOS_SEPARATOR = ";";

    /**
     * Names with no picto in PictoBase are logged and dropped, so "a;b;c" with b missing gives two
     * pictos, a and c.
     */
    Picto[] parsePhotosAttribute(String attribute) {

        final String[] pictonames = Strings.split(attribute, ATT_PHOTOS_SEPARATOR);

        List pictolist = new LinkedList();

        final PictoBase pictoBase = PictoBase.getInstance();

        for (int i = 0; i < pictonames.length; i++) {

            Picto picto = pictoBase.getPicto(pictonames[i]);

            if (picto != null) {
                pictolist.add(picto);
            }
            else {
                Log.logError("Photo not found: " + pictonames[i]);
            }
        }

        // The array is sized to the list so that toArray fills it and returns it with the Picto[]
        // type.
        Picto[] pictos = new Picto[pictolist.size()];
        pictos = (Picto[]) pictolist.toArray(pictos);

        return pictos;
    }

}
