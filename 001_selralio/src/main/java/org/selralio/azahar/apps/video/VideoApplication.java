/*
 * Plays back videos and keeps a copy of the application config in persistentConfig, which addVideo
 * edits and finish writes to XML only if something changed. addVideo adds a "state" section for
 * VideoState with a millisecond id, then adds a "reference" carrying the same id under the
 * VideoMenuState section. getStateConfig finds a section by scanning for "state" entries whose
 * "class" value matches. Class objects are looked up by name once and cached in static fields.
 * init must run before addVideo or getPlayerStateConfiguration, because it sets persistentConfig.
 */
package org.selralio.azahar.apps.video;

import java.util.Iterator;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.util.Strings;

/**
* Application that plays back videos stored in device
*/

public final class VideoApplication extends Application {
	
	static final String ATT_FILE = "file";
	static final Picto DEFAULT_VIDEO_PICTO = PictoBase.getInstance().getPicto("video sistema");
	
	private Config persistentConfig;
	private boolean configModified;
	/**
	 * Filled lazily on first use by the methods below, then reused.
	 */
	static Class videoStateClass, videoPlayerStateClass, videoMenuStateClass;
	
	protected void init() {
		// Edits go to this copy rather than the live config, and it is in place before super.init
		// runs.
		persistentConfig = getConfig().copy();
		super.init();
	}
	
	protected void finish() {
		   if (configModified) {
			   // Saved under a file name derived from the runtime class name.
			   String filename = Strings.getSimpleClassName(getClass().getName());
			   XMLConfig.save(persistentConfig, filename);
		   }
	   }
	
	void addVideo(Picto picto, String filename) {
		Config videoConfig = new Config("state", persistentConfig);
		// The id links this state section to the menu reference created below; it comes from the
		// clock in milliseconds.
		long id = System.currentTimeMillis();
		videoConfig.setLongValue("id", id);
		videoConfig.setValue("name", filename);
		
		Class c = videoStateClass;
		if (c == null) {
			try {
				c = Class.forName("org.selralio.azahar.apps.video.VideoState");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			videoStateClass = c;
		}
		videoConfig.setValue("class", c.getName());
		videoConfig.setValue("picto", picto.getName());
		videoConfig.setValue(ATT_FILE, filename);
		
		// The reference is placed under the VideoMenuState section so that section points to the
		// new video by id.
		Config reference = new Config("reference", getVideoMenuConfig());
		reference.setLongValue("id", id);

		// Marks the copy dirty so finish writes it out.
		configModified = true;
	}
	
	/**
	 * Returns the VideoPlayerState section of persistentConfig, or null if none matches.
	 */
	Config getPlayerStateConfiguration() {
		Class c = videoPlayerStateClass;
		if (c == null) {
			try {
				c = Class.forName("org.selralio.azahar.apps.video.VideoPlayerState");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			videoPlayerStateClass = c;
		}
		return getStateConfig(c.getName());
	}
	
	private Config getVideoMenuConfig() {
		Class c = videoMenuStateClass;
		if (c == null) {
			try {
				c = Class.forName("org.selralio.azahar.apps.video.VideoMenuState");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			videoMenuStateClass = c;
		}
		return getStateConfig(c.getName());
	}
	
	/**
	 * Returns the first section named "state" whose "class" equals classname, or null if none
	 * does.
	 */
	private Config getStateConfig(String classname) {
		Iterator it = persistentConfig.sectionIterator();
		while (it.hasNext()) {
			Config config = (Config)it.next();
			
			boolean found = "state".equals(config.getName()) && classname.equals(config.getValue("class"));
			if (found) {
				return config;
			}
		}
		return null;
	}
}
