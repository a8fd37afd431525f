/*
 * Converts each regular file ending in ".conf" in Utils.DIR_CONFIG to XML: its base name is loaded
 * through FileConfig.load and, when that succeeds, passed to XMLConfig.save. A failed log init
 * only prints a warning, and a missing directory ends the run quietly.
 */
package org.selralio.azahar.core.config;

import java.io.File;
import java.io.FilenameFilter;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;

/**
 * Converts configuration files in format conf to xml.<br>
 * 
 */
public class FileToXML {
    private static final String FILE_EXTENSION = ".conf";

    public static void main(String[] args) {
    	if (!Log.init("filetoxml")) {
    	    System.err.println("Log initialization has failed. No log service during this execution.");
    	}
    	File dir = new File(Utils.DIR_CONFIG);
    	if (!dir.isDirectory()) {
    	    return;
    	}
    	String[] filenames = dir.list(new FilenameFilter() {
    		public boolean accept(File dir, String filename) {
    			File file = new File(dir,filename);
    			if (!file.isFile()) {
    			    return false;
    			}
    			return filename.endsWith(FILE_EXTENSION);
    		}
    	});
    	
    	for (int i = 0; i < filenames.length; i++) {
    	    // Strips the extension, e.g. "app.conf" has length 8 minus 5 gives "app", because load
    	    // adds the directory and ".conf" back itself.
    	    int end = filenames[i].length() - FILE_EXTENSION.length();
    	    String filename = filenames[i].substring(0,end);
    		// load returns null when the file cannot be read; it has logged why.
    		Config config = FileConfig.load(filename);
    		if (config != null) {
    		    XMLConfig.save(config,filename);
    		}
    	}
    }
}
