/*
 * Builds a file path from the current time in the given DateFormat, an underscore, a zero-padded
 * counter and the caller's extension. The counter is raised until no such file exists. With a null
 * directory, names resolve against the working directory.
 */
package org.selralio.azahar.util;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public final class DateFilenameGenerator implements FilenameGenerator
{
  private static final int INDEX_DIGITS = 4;
  private static final char SEPARATOR = '_';

  private final DateFormat dateFormat;
  private final File dir;

  public DateFilenameGenerator( DateFormat dateFormat)
  {
    this(dateFormat, null);
  }

  public DateFilenameGenerator( DateFormat dateFormat, File dir)
  {
    if (dir != null && !dir.isDirectory())
    {
      throw new IllegalArgumentException("dir is not a directory: " + dir);
    }
    if (dateFormat == null)
    {
      throw new IllegalArgumentException("dateFormat cannot be null.");
    }
    this.dateFormat = dateFormat;
    this.dir = dir;
  }

  @Override
  public File generateFilename( String fileExtension)
  {
    String formattedDate = dateFormat.format(new Date());
    int index = 0;
    File file;
    do
    {
      // The counter starts at 0 and is padded to four digits. With date text "d" and ".png", the
      // first try is d_0000.png and the next is d_0001.png. Past 9999 the counter widens to five
      // digits instead of wrapping.
      String formattedIndex = Strings.toString(index++, INDEX_DIGITS);
      file = new File(dir, formattedDate + SEPARATOR + formattedIndex + fileExtension);
    }
    while (file.exists());
    return file;
  }
}
