/*
 * Opens a JAR once and keeps its JarFile handle and manifest for lookups until close() releases
 * the handle. Entries can be read as streams or addressed as jar: URLs. Manifest attributes come
 * from the main section or a named section. A class loader can also be built over the same file.
 */
package org.selralio.azahar.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.selralio.azahar.core.utilities.Log;

public final class JARInspector
{
  private static final char DELIMITER = '.';

  private final String jarFilePath;
  private final URL jarURL;
  private final JarFile jarFile;
  private final Manifest manifest;

  public static final File[] listJarFiles( String directory)
  {
    File dir = new File( directory);
    return dir.listFiles( Files.jarnameFilter());
  }

  public JARInspector( String path)
  {
    this( new File( path));
  }

  public JARInspector( File file)
  {
    // Null values, directories and unreadable files are rejected before anything is opened.
    if (file == null || !(file.isFile() && file.canRead()))
    {
      throw new IllegalArgumentException( file == null ? "null" : file.getAbsolutePath());
    }

    jarFilePath = file.getAbsolutePath();
    try
    {
      this.jarURL = file.toURL();
      this.jarFile = new JarFile( file);
      this.manifest = jarFile.getManifest();
      // A JAR without a manifest is refused, and its handle is closed first. The catch below turns
      // this exception, like any other, into an IllegalStateException with the same message.
      if (manifest == null)
      {
        jarFile.close();
        throw new IllegalArgumentException( "No manifest found.");
      }
    }
    catch (Exception e)
    {
      throw new IllegalStateException( e.getMessage());
    }
  }

  public void close()
  {
    if (jarFile != null)
    {
      try
      {
        jarFile.close();
      }
      catch (IOException ioe)
      {
        Log.logThrowable( ioe);
      }
    }
  }

  /**
   * @return Returns the jarFilePath.
   */
  public String getJarFilePath()
  {
    return jarFilePath;
  }

  public InputStream loadResource( String path)
  {
    try
    {
      // Any IOException yields null, so callers must check the result.
      return jarFile.getInputStream( new JarEntry( path));
    }
    catch (IOException ioe)
    {
      return null;
    }
  }

  public URL getResource( String path)
  {
    URL res = null;
    try
    {
      // The result has the form jar:file:<jar path>!/<entry path>; for example, entry icons/a.png
      // in /x/p.jar gives jar:file:/x/p.jar!/icons/a.png.
      StringBuffer sb = new StringBuffer( 30);
      sb.append( "jar:file:");
      sb.append( jarURL.getPath());
      sb.append( "!/").append( path);
      res = new URL( sb.toString());
    }
    catch (MalformedURLException ex)
    {
      Log.logThrowable( ex);
    }
    return res;
  }

  /**
   * Returns an InputStream pointing to a resource.
   * The resource path is acquired from manifest file.
   * 
   * @param name Attribute name
   * @return InputStream pointing to resource
   */
  public InputStream loadManifestResource( String name)
  {
    InputStream result = null;
    
    String resourcePath = getManifestValue( name);
    if (resourcePath != null)
    {
      return loadResource( resourcePath);
    }
    
    return result;
  }
  
  public String getManifestValue( String key)
  {
    if (key == null)
    {
      throw new IllegalArgumentException( "name cannot be null");
    }
    String result = null;
    // Check if the name contains a section name
    int index = key.lastIndexOf( DELIMITER);
    // The key is split at its last dot, so "a.b.Icon" reads attribute Icon from section "a.b". A
    // key with no dot reads the main attributes, and a missing section gives null.
    if (index < 0)
    {
      result = manifest.getMainAttributes().getValue( key);
    }
    else
    {
      // Attribute name lies in supplied section
      Attributes atts = manifest.getAttributes( key.substring( 0, index));
      if (atts != null)
      {
        result = atts.getValue( key.substring( index + 1));
      }
    }
    return result;
  }

  public ClassLoader createClassLoader()
  {
    try
    {
      // Each call builds a new loader over the JAR path, parented by the system class loader.
      URL[] urls = { new File( jarFile.getName()).toURI().toURL() };
      return new URLClassLoader( urls);
    }
    catch (MalformedURLException mue)
    {
      throw new RuntimeException( mue);
    }
  }
}
