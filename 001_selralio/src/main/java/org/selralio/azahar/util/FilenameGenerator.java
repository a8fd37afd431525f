package org.selralio.azahar.util;

import java.io.File;

/**
 * Encapsulates the code to generate unique filenames.
 */
public interface FilenameGenerator
{
  /**
   * Generate a file name with the given file extension.
   * @param fileExtension  the string used for the file extension, including the dot.
   * @return a new unique and valid name.
   */
  File generateFilename( String fileExtension);
}
