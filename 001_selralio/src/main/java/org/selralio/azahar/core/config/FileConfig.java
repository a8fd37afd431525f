package org.selralio.azahar.core.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;

/**
 * Allows to create and read text file configurations.<br>
 * 
 */
public final class FileConfig {
	/**
	 * load(String) and save(Config) append this to the config name to build the file name under
	 * Utils.DIR_CONFIG.
	 */
	private static final String FILE_CONFIG_EXTENSION = ".conf";
	/*
	 * file's syntax:
	 *
	 * # some comments
	 * name1 = value1
	 * name2 = value2
	 * sectionName1 {
	 *      name1.1     = value1.1
	 *      name1.2     = value1.2
	 *      sectionName1.1  {
	 *          property    = value
	 *      }
	 * }
	 */
	private static final String SECTION_BEGIN     = "{";
	private static final String SECTION_END       = "}";
	private static final String PROPERTY_SEPARATOR = "=";
	private static final String FILE_COMMENT      = "#";
	private static final String LEVEL_TABULATION  = "\t";	
	
	/**
	 * Holds the state of one read or one write. Whichever of reader and writer is unused stays
	 * null.
	 */
	private static final class FileInfo {
		//the name of the file
		public final String name;
		//writes this section in the file
		public final BufferedWriter writer;
		//reader for the config file
		public final BufferedReader reader;
		//tabulation_level in which the line is; 0 is the first possible
		public int currentLevel;
		//line currently beign processed
		public int lineNumber;
		
		public FileInfo(String name,BufferedWriter writer) {
			super();
			this.currentLevel = 0;
			this.lineNumber = 0;
			this.name = name;
			this.writer= writer;
			this.reader = null;
		}
		
		public FileInfo(String name,BufferedReader reader) {
			super();
			this.currentLevel = 0;
			this.lineNumber = 0;
			this.name = name;
			this.writer= null;
			this.reader = reader;
		}
	}
	
	/**
	 * Load a config file.<br>
	 * 
	 * @param configName the name of a config; the storage directory is <code>Utils.DIR_CONFIG</code>
	 * @return a Config loaded from the source given, or null if cannot be read.
	 */
	public static Config load(String configName) {
	    // For example, "app" maps to Utils.DIR_CONFIG + "app.conf".
	    return load(configName,Utils.DIR_CONFIG + configName + FILE_CONFIG_EXTENSION);
	}
	
	/**
	 * Load a config file.<br>
	 * 
	 * @param configName the name of the loaded config.
	 * @param filePath the file pathname
	 * @return a Config loaded from the source given, or null if cannot be read.
	 */
	public static Config load(String configName,String filePath) {
	    Config config = null;
	    try {
	    	//establish the reader
	        BufferedReader reader = new BufferedReader(new FileReader(filePath));
	        try {
	            // config is assigned only after the whole file has parsed. A parse error therefore
	            // returns null, never a partial config.
	            Config aux = new Config(configName);
	            loadSection(new FileInfo(filePath,reader),aux);
	            config = aux;
	        } finally {
	            reader.close();
	        }
	    } catch (Exception e) {//on any throwable error...
	        // Any failure, including a missing file, is logged and yields null.
	        Log.logThrowable(e);
	    }
	    return config;
	}

	/**
	 * Saves a config file.<br>
	 * 
	 * @param config the config to be saved; file name is the name of the section.
	 * @return true if has been saved correctly.
	 */
	public static boolean save(Config config) {
		// The file name comes from the config's name.
		return save(config,Utils.DIR_CONFIG + config.getName() + FILE_CONFIG_EXTENSION);
	}
	
	/**
	 * Saves a config file.<br>
	 * 
	 * @param config the config to be saved.
	 * @param filePath the file pathname
	 * @return true if has been saved correctly.
	 */
	public static boolean save(Config config, String filePath) {
		boolean saveOk = false;
		try {
			//establish the writer...
	        BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
	        try {
	            saveSection(new FileInfo(filePath,writer),config);
	        } finally {
	            writer.close();
	        }
	        saveOk = true;
	    } catch (Exception e) {//on any throwable error...
	        Log.logThrowable(e);
	    }
	    return saveOk;
	}
	
	private static final String getLine(FileInfo file) throws IOException {
		// Incremented before reading, so lineNumber is the 1-based number of the line just
		// returned; error messages use it.
		file.lineNumber++;
		String line = file.reader.readLine();
		// Lines are trimmed, so indentation is ignored and '#', '{' and '}' are recognized after
		// leading blanks.
		return line != null ? line.trim() : null;
	}
	
	private static void loadSection(FileInfo file,Config config) throws IOException {
		String line = getLine(file);
		int startLevel = file.currentLevel;
		try {
			while (line != null) {
				// Only lines that start with '#' are comments. Text after a property value is
				// never treated as a comment.
				if (!line.startsWith(FILE_COMMENT)) {
					int propertySep = line.indexOf(PROPERTY_SEPARATOR);
					// The '=' test comes first, so a line with both '=' and '{' is read as a
					// property. Only the first '=' splits: "a = b=c" gives key "a" and value
					// "b=c".
					if (propertySep >= 0) {//is a property
						String propertyName = line.substring(0,propertySep).trim();
						if (propertyName.equals("")) {
						    throw new IOException("property name cannot be null");
						}
						config.setValue(propertyName,line.substring(propertySep + 1).trim());
					} else {
						int sectionBegin = line.indexOf(SECTION_BEGIN);
						if (sectionBegin >= 0) {//is a section
							String sectionName = line.substring(0,sectionBegin).trim();
							if (sectionName.equals("")) {
							    throw new IOException("section name cannot be null");
							}
							Config section = new Config(sectionName);
							//entering a nested section; the matching end lowers the level again
							file.currentLevel++;
							// The nested call reads up to its matching '}' and then returns. The
							// section is added to its parent only once it is complete.
							loadSection(file,section);
							config.addSection(section);
						} else {
							if (line.equals(SECTION_END)) {
								// A '}' at level 0 has no open section to close.
								if (file.currentLevel == 0) {
								    throw new IOException("unexpected }");
								}
								file.currentLevel--;
								// Leaves this level's loop and returns to the caller, which
								// continues with the parent section.
								break;
							} else if (!line.equals("")) {
							    throw new IOException("invalid line");
							}
						}
					}
				}
				line = getLine(file);
			}
		} catch (IOException io) {
			// Adds the file name and line number to the message, e.g. "app.conf:line 12: invalid
			// line". Nested levels pass the exception up so only the outermost call adds it.
			if (startLevel > 0) {
			    throw io;
			}
			throw new IOException(file.name+":line "+file.lineNumber+": "+io.getLocalizedMessage());
		}
	}
	
	private static void saveSection(FileInfo file,Config configSection) 
	throws IOException {
		// The root section at level 0 gets no header and no braces; its content sits at the top of
		// the file.
		if (file.currentLevel > 0) {
		    println(file,configSection.getName() + " " + SECTION_BEGIN);
		}
		file.currentLevel++;
		//save subsections in this property configSection...
		for(Iterator itr = configSection.getAllSections().iterator(); itr.hasNext(); ) {
		    // Subsections are written before properties. load accepts either order.
		    saveSection(file,(Config)itr.next());
		}
		for(Iterator itr = configSection.getProperties().entrySet().iterator(); itr.hasNext(); ) {
			Map.Entry entry = (Map.Entry)itr.next();
			String propertyName = (String)entry.getKey();
			String propertyValue = (String)entry.getValue();
			println(file,propertyName + PROPERTY_SEPARATOR + propertyValue);
		}
		file.currentLevel--;
		if (file.currentLevel > 0) {
		    println(file,SECTION_END);
		}
	}
	
	/**
	 * Indents by currentLevel - 1 tabs. A subsection header at level 1 gets none, and its
	 * properties at level 2 get one.
	 */
	private static void println(FileInfo file, String line) throws IOException {
	    //is 1 less because currentLevel 0 is for zero tabulation
	    for (int i = 0; i < (file.currentLevel - 1); i++) {
	        file.writer.write(LEVEL_TABULATION);
	    }
	    file.writer.write(line);
	    file.writer.newLine();
		file.lineNumber++;	
	}
}
