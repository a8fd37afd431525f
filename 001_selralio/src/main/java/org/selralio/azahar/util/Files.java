package org.selralio.azahar.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.ui.swt.WaitDialog;
import org.selralio.azahar.core.utilities.Log;

/**
 * Utility for Java IO operations.
 */
public final class Files
{
  public static final String FILE_EXTENSION_JAR = "jar";
  public static final String FILE_EXTENSION_ZIP = "zip";

  public static final String[] FILE_EXTENSIONS_IMAGE =
  {
    "bmp", "jpg", "jpeg",
    "png", "gif", "svg"
  };

  public static final String[] FILE_EXTENSIONS_AUDIO =
  {
    "mp3", "wav"
  };

  public static final String[] FILE_EXTENSIONS_VIDEO =
  {
    "avi", "mpeg", "wmv"
  };
  
  // Singleton for FileFilter and FilenameFilter
  private static final FilesFilter FILES_FILTER = new FilesFilter();
  /**
   * One stateless instance serves as both the FilenameFilter and the FileFilter.
   */
  public static final FilenameFilter FILES_FILENAME_FILTER = FILES_FILTER;
  public static final FileFilter FILES_FILE_FILTER = FILES_FILTER;

  /**
   * Private constructor to avoid instances of this class.
   */
  private Files()
  {
    // Private constructor to avoid instances of this class.
  }

  /**
   * Returns a FilenameFilter implementation which accepts only files ending with .jar suffix.
   * @return a FilenameFilter implementation which accepts only files ending with .jar suffix.
   */
  public static FilenameFilter jarnameFilter()
  {
    // Each call builds a new filter. Only FILES_FILTER is shared.
    return new ExtensionFilter( new String[] { FILE_EXTENSION_JAR});
  }

  public static FilenameFilter soundNameFilter()
  {
    return new ExtensionFilter( FILE_EXTENSIONS_AUDIO);
  }

  public static FilenameFilter imageNameFilter()
  {
    return new ExtensionFilter( FILE_EXTENSIONS_IMAGE);
  }

  public static File[] listAudioFiles( File dir)
  {
    FileFilter filter = new ExtensionFilter( FILE_EXTENSIONS_AUDIO);
    return dir.listFiles( filter);
  }

  public static String[] listAudioFilenames( File dir)
  {
    FilenameFilter filter = new ExtensionFilter( FILE_EXTENSIONS_AUDIO);
    return dir.list( filter);
  }

  public static File[] listImageFiles( File dir)
  {
    FileFilter filter = new ExtensionFilter( FILE_EXTENSIONS_IMAGE);
    return dir.listFiles( filter);
  }

  public static String[] listImageFilenames( File dir)
  {
    FilenameFilter filter = new ExtensionFilter( FILE_EXTENSIONS_IMAGE);
    return dir.list( filter);
  }

  public static boolean existsFile( String dir, String name)
  {
    File file = new File( dir, name);
    return file.exists();
  }

  //============================================================

  /**
   * Returns the file name (not path) given its full path.
   * @param path Full path of the file.
   * @return the file name.
   */
  public static String getFilename( String path)
  {
    // Only '/' counts as a separator. With no slash, lastIndexOf gives -1 and the whole path is
    // returned.
    return path.substring( path.lastIndexOf('/') + 1);
  }

  /**
   * Copies a file to another.
   * @param src the source file.
   * @param dst the destination file.
   * @throws IOException
   */
  public static void copyFile( File src, File dst) throws IOException
  {
    // Create stream on the source
    InputStream in  = new FileInputStream(src);
    try
    {
      // Create stream on the destination
      OutputStream out = new FileOutputStream(dst);
      // The streams are closed whether or not the copy completes.
      try
      {
        copyStream(in, out);
      }
      finally
      {
        out.close();
      }
    }
    finally
    {
      in.close();
    }
  }

  /**
   * Copy file with some defaults.
   *
   * @param src Source file.
   * @param dest Destination filename. If it is a path, base name of source file will be used.
   * @param overwrite whether or not overwrite if destination file already exists. 
   * @param rename If <b>overwrite</b> is false and rename is true, then rename destination file to
   * avoid conflicts.
   * @return Copied file.
   * @throws IOException
   */
  public static File copyFile( File src, File dest, boolean overwrite, boolean rename)
      throws IOException
  {
    if (src == null || !src.isFile() || dest == null)
    {
      throw new IllegalArgumentException();
    }
    if (dest.isDirectory())
    {
      // If destination is a directory, build the file with the same name as the source.
      dest = new File( dest, src.getName());
    }
    // Check for src and dest are the same file
    if (src.equals(dest))
    {
      return dest;
    }
    // When overwrite is true, dest is left as is and the copy below replaces it. When both flags
    // are false, the existing file is returned and nothing is copied.
    if (dest.exists())
    {
      if (!overwrite)
      {
        if (!rename)
        {
          return dest;
        }
        else
        {
          // Takes the first free NAME_N.EXT, starting at N = 2.
          dest = rename( dest);
        }
      }
    }
    copyFile( src, dest);
    return dest;
  }

  public static void copyFile( File src, File dst, final WaitDialog waitDialog) throws IOException
  {
    // Create stream on the source
    InputStream in  = new FileInputStream(src);
    try
    {
      // Create stream on the destination
      OutputStream out = new FileOutputStream(dst);
      try
      {
        copyStream(in, out, waitDialog);
      }
      finally
      {
        out.close();
      }
    }
    finally
    {
      in.close();
    }
  }

  /**
   * Tries to rename file:
   *   PATH/NAME.EXT -> PATH/NAME_XX.EXT where XX is a number from 2 on.
   * @param file
   * @return
   */
  public static File rename( File file)
  {
    String filename = file.getName();
    File result = file.getAbsoluteFile();
    File parent = result.getParentFile();
    // The last dot starts the suffix. With no dot the suffix is empty and the number goes at the
    // end, e.g. "data" becomes "data_2".
    int ind = filename.lastIndexOf( '.');
    if (ind < 0)
    {
      ind = filename.length();
    }
    StringBuffer sb = new StringBuffer( filename.substring( 0, ind));
    sb.append( '_');
    int v = 2;
    do
    {
      // Cuts back to "NAME_" before each number, so "photo.jpg" tries photo_2.jpg, then
      // photo_3.jpg, until one does not exist.
      sb.delete( ind + 1, sb.length());
      sb.append( v++);
      sb.append( filename.substring( ind));
      // Update filename
      result = new File( parent, sb.toString());
    }
    while (result.exists());    
    return result;
  }
  
  /**
   * Copy the input stream to the output stream.
   *
   * @param is Input stream (source)
   * @param os Output stream (destination)
   * @throws IOException
   */
  public static void copyStream( InputStream is, OutputStream os) throws IOException
  {
    if (is == null || os == null)
    {
      throw new IllegalArgumentException( "is=" + is + ", os=" + os);
    }
    int tam = 4096;
    // The buffer is 16 KB on Windows and Linux and 4 KB elsewhere.
    if (Platform.getInstance().isWindows() || Platform.getInstance().isLinux())
    {
      tam *= 4;
    }
    byte[] buf = new byte[tam];

    int len;
    // The loop ends when read returns -1 or 0. Neither stream is closed here; the caller owns
    // them.
    while ((len = is.read(buf)) > 0)
    {
      os.write(buf, 0, len);
    }
  }

  //--------------------------------------------------------------------------
  /**
   * Copy the input stream to the output stream.
   *
   * @param is Input stream (source)
   * @param os Output stream (destination)
   * @throws IOException
   */
  public static void copyStream( final InputStream is, final OutputStream os, final WaitDialog waitDialog) throws IOException
  {
    if (is == null || os == null)
    {
      throw new IllegalArgumentException( "is=" + is + ", os=" + os);
    }
    int tam = 4096;
    if (Platform.getInstance().isWindows() || Platform.getInstance().isLinux())
    {
      tam *= 4;
    }
    // waitDialog is used without a null check, so it must not be null.
    waitDialog.setProgressValue(tam);
    final byte[] buf = new byte[tam];
    final IOException[] error = new IOException[1];

    // Copy in a daemon thread while the wait dialog shows the progress
    Thread t = new Thread(new Runnable(){
      @Override
      public void run()
      {
    try
    {
      int len;
      while ((len = is.read(buf)) > 0)
        {
          os.write(buf, 0, len);
          waitDialog.updateProgressBar ();
        }

      }
      catch (IOException ioe)
      {
        Log.logThrowable(ioe);
        error[0] = ioe;
      }
      // Reached after both a finished copy and a logged IOException, so the dialog is closed
      // either way.
      waitDialog.close();
      }
    });
    // As a daemon, the copy thread does not keep the JVM running on its own.
    t.setDaemon(true);
    t.start();
    // Open the dialog
    waitDialog.open();
    if (error[0] != null)
    {
      throw error[0];
    }
  }

  /**
   * Deletes recursively all files on the given directory.
   * @param directory
   */
  public static void deletes( File directory, WaitDialog waitDialog)
  {
    if (directory == null)
    {
      throw new IllegalArgumentException( "directory cannot be null");
    }

    // listFiles gives null for a plain file or an unreadable directory, so such an entry only
    // reaches the final delete.
    File[] files = directory.listFiles();
    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
      {
        if (files[i].isDirectory())
        {
          // Children are emptied first, because a directory that still has entries cannot be
          // deleted. Delete results are ignored. The progress bar advances once per entry, at
          // every depth.
          deletes( files[i], waitDialog);
        }
        files[i].delete();
        if (waitDialog != null)
        {
          waitDialog.updateProgressBar();
        }
      }
    }
    directory.delete();
  }

  /**
   * Recursively list a directory tree.
   * @param rootDir
   * @param fileTree
   */
  public static void listFileTree( File rootDir, List fileTree)
  {
    if (rootDir == null || fileTree == null)
    {
      throw new IllegalArgumentException( "args cannot be null, rootDir=" + rootDir + ", list=" + fileTree);
    }

    // Iterative depth-first walk that uses subdirs as a stack through removeLast. Only files are
    // added, as paths relative to the first root: root "icons" and file "icons/a/b.png" give
    // "a/b.png".
    LinkedList subdirs = new LinkedList();
    // Take the path of the root dir
    String iconsDirPath = rootDir.getPath();
    do
    {
      File[] files = rootDir.listFiles();
      for (int i = 0; files != null && i < files.length; i++)
      {
        if (files[i].isDirectory())
        {
          subdirs.add( files[i]);
        }
        else
        {
          // It is a file then update the relative path
          String path = files[i].getPath();
          fileTree.add( path.substring( iconsDirPath.length() + 1));
        }
      }
      rootDir = subdirs.isEmpty() ? null : (File) subdirs.removeLast();
    }
    while (rootDir != null);
  }

  /**
   * Returns a string array with the filenames of all the existent files in <code>dir</code>.
   * @param dir  the directory in which the files are listed.
   * @return a string array with the filenames of all the existent files in <code>dir</code>.
   */
  public static String[] listFilenames( File dir)
  {
    if (dir == null || !dir.isDirectory())
    {
      throw new IllegalArgumentException( "dir must be a directory.");
    }
    // Lists regular files only; subdirectories are left out.
    return dir.list( FILES_FILTER);
  }

  //==========================================================================
  private static final class ExtensionFilter implements FilenameFilter, FileFilter
  {
    private final String[] extensions;

    private ExtensionFilter( String[] extensions)
    {
      this.extensions = extensions;
    }

    public boolean accept( File dir, String filename)
    {
      File file = new File( dir, filename);
      // The file must be a file (not a directory)
      if (!file.isFile())
      {
        return false;
      }
      return accept( filename);
    }

    public boolean accept( File file)
    {
      if (!file.isFile())
      {
        return false;
      }
      return accept( file.getName());
    }

    private boolean accept( String filename)
    {
      int index = filename.lastIndexOf( '.');
      // If it does not have an extension, discard it.
      if (index < 0)
      {
        return false;
      }
      for (int i = 0; i < extensions.length; i++)
      {
        // Check if filename's extension matchs one of the extensions
        if (checkExtension( filename, extensions[i]))
        {
          return true;
        }
      }
      return false;
    }

    private boolean checkExtension( String filename, String extension)
    {
      int extLength = extension.length();
      int offset = filename.length() - extLength;
      // The offset must be above 1, so at least two characters precede the extension. "a.PNG"
      // matches "png" because case is ignored, while ".png" is rejected.
      if (offset > 1 && filename.charAt( offset - 1) == '.'
          && filename.regionMatches( true, offset, extension, 0, extLength))
      {
        return true;
      }
      return false;
    }
  }

  private static final class FilesFilter implements FilenameFilter, FileFilter
  {
    public boolean accept( File dir, String filename)
    {
      File file = new File( dir, filename);
      return accept( file);
    }

    public boolean accept( File pathname)
    {
      return pathname.isFile();
    }
  }
}
