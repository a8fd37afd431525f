/*
 * Builds the application's folder layout under the process working directory and creates it on
 * disk. Each path constant is derived at class load from DIR, which ends with a separator once
 * resolved, by appending a relative folder that ends in "/". For example, a working directory of
 * /opt/app gives DIR_AUDIO_ALARMS_VOICE as /opt/app/audio/alarms/voice/.
 */
package org.selralio.azahar.core.utilities;

import java.io.File;
import java.io.IOException;

public class Utils {

	/**
	 * DIR is declared first because static fields are initialised in textual order and every
	 * constant below reads it.
	 */
	public static final String DIR = getAzaharPath();
	
	public static final String DIR_APPS = new StringBuffer(String.valueOf(DIR)).append("apps/").toString();
	public static final String DIR_CONFIG = new StringBuffer(String.valueOf(DIR)).append("config/").toString();
	public static final String DIR_ICONS = new StringBuffer(String.valueOf(DIR)).append("icons/").toString();
	public static final String DIR_IMAGES = new StringBuffer(String.valueOf(DIR)).append("icons/images/").toString();
	public static final String DIR_LOG = new StringBuffer(String.valueOf(DIR)).append("log/").toString();
	public static final String DIR_LIB = new StringBuffer(String.valueOf(DIR)).append("lib/").toString();
	public static final String DIR_AUDIO = new StringBuffer(String.valueOf(DIR)).append("audio/").toString();
	public static final String DIR_MUSIC = new StringBuffer(String.valueOf(DIR)).append("music/").toString();
	public static final String DIR_CACHE = new StringBuffer(String.valueOf(DIR)).append("cache/").toString();
	
	public static final String DIR_TONE = new StringBuffer(String.valueOf(DIR_AUDIO)).append("tone/").toString();
	public static final String DIR_MSGCALL = new StringBuffer(String.valueOf(DIR_AUDIO)).append("msgcall/").toString();
	public static final String DIR_AUDIO_SOS = new StringBuffer(String.valueOf(DIR_AUDIO)).append("sos/").toString();
	
	public static final String DIR_AUDIO_ALARMS = new StringBuffer(String.valueOf(DIR_AUDIO)).append("alarms/").toString();
	public static final String DIR_AUDIO_ALARMS_VOICE = new StringBuffer(String.valueOf(DIR_AUDIO_ALARMS)).append("voice/").toString();
	
	public static final String DIR_AUDIO_TICTAC = new StringBuffer(String.valueOf(DIR_AUDIO)).append("tictac/").toString();
	public static final String DIR_AUDIO_TICTAC_FINISH = new StringBuffer(String.valueOf(DIR_AUDIO_TICTAC)).append("finish/").toString();
	
	public static final String DIR_VIDEO = new StringBuffer(String.valueOf(DIR)).append("video/").toString();
	
	public static final String SEPARATE_SMS = ";;";
	
	/**
	 * A path that already exists counts as success; otherwise mkdirs also creates any missing
	 * parent folders.
	 */
	private static boolean createDir(String path) {
		File file = new File(path);

		if (!file.exists()) {
			return file.mkdirs();
		} else {
			return true;
		}
	}
	
	/**
	 * The && chain stops at the first folder that cannot be created, leaving the rest untried, and
	 * returns false. DIR_AUDIO_TICTAC is not listed because mkdirs creates it as the parent of
	 * DIR_AUDIO_TICTAC_FINISH.
	 */
	public static boolean createDirectories() {
		boolean res =
		        createDir(Utils.DIR_APPS) &&
		        createDir(Utils.DIR_CONFIG) &&
		        createDir(Utils.DIR_ICONS) &&
		        createDir(Utils.DIR_IMAGES) &&
		        createDir(Utils.DIR_LOG) &&
		        createDir(Utils.DIR_LIB) &&
		        createDir(Utils.DIR_AUDIO) &&
		        createDir(Utils.DIR_MUSIC) &&
		        createDir(Utils.DIR_CACHE) &&
		        createDir(Utils.DIR_TONE) &&
		        createDir(Utils.DIR_MSGCALL) &&
		        createDir(Utils.DIR_AUDIO_SOS) &&
		        createDir(Utils.DIR_AUDIO_ALARMS) &&
		        createDir(Utils.DIR_AUDIO_ALARMS_VOICE) &&
		        createDir(Utils.DIR_AUDIO_TICTAC_FINISH) &&
		        createDir(Utils.DIR_VIDEO);
		return res;
	}
	
	private static String getAzaharPath() {
		
		String fileSeparator = File.separator;
		String res = null;
		try {
			// The canonical form resolves relative parts, so all derived paths are absolute.
			res = (new File(System.getProperty("user.dir"))).getCanonicalPath();
				
			// A forward slash is appended rather than File.separator; java.io.File also accepts it
			// on platforms with another separator.
			if(!res.endsWith("/") && !res.endsWith(fileSeparator)) {
				// Append unix separator
				res = new StringBuffer(res).append("/").toString();
			}
		}
		catch (IOException e) {
			org.selralio.azahar.core.utilities.Log.logThrowable(e);
		}
		
		return res;
	}
}
