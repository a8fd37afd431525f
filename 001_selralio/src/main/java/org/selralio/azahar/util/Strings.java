package org.selralio.azahar.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Utility class for String manipulation.
 */
public final class Strings
{
  public static final String STRING_LIST_DELIM = ";";

  private static final int HEX_INTEGER_LENGTH = 8;
  
  /**
   * Private constructor to avoid instances of this class.
   */
  private Strings()
  {
    // Private constructor to avoid instances of this class.
  }

  /**
   * Divide a string in tokens using <code>delimiter</code> as the delimiter.
   * @param string
   * @param delimiter
   * @return a String array with the tokens obtained from the given string.
   */
  public static String[] split( String string, String delimiter)
  {
    if (string == null)
    {
      return null;
    }
    if (delimiter == null)
    {
      return new String[] { string };
    }
    // Every character of delimiter is a separator, and empty tokens are dropped: "a;;b" gives
    // {"a","b"}, and "" gives an empty array.
    StringTokenizer token = new StringTokenizer( string, delimiter);
    String[] res = new String[token.countTokens()];
    for (int i = 0; i < res.length; i++)
    {
      res[i] = token.nextToken();
    }
    return res;
  }

  public static String[] parseStringList( String string)
  {
    return split( string, STRING_LIST_DELIM);
  }

  /**
   * Transforms an array of objects into a string list.
   * The delimiter is placed between the objects.
   * @param array
   * @return a String list (use STRING_LIST_DELIM as the delimiter).
   */
  public static String toStringList( Object[] array)
  {
    return toStringList( array, STRING_LIST_DELIM);
  }

  /**
   * Transforms an array of objects into a string list using the specified delimiter.
   * @param array  the objects to transform in a String list.
   * @param delim  the String to be used as the delimiter..
   * @return
   */
  public static String toStringList( Object[] array, String delim)
  {
    StringBuffer res = new StringBuffer();
    if (array != null && array.length > 0)
    {
      // A null element adds nothing but keeps its delimiter, so {"a", null, "b"} gives "a;;b". A
      // null or empty array gives "".
      if (array[0] != null)
      {
        res.append( array[0]);
      }
      for (int i = 1; i < array.length; i++)
      {
        res.append( delim);
        if (array[i] != null)
        {
          res.append( array[i]);
        }
      }
    }
    return res.toString();
  }

  public static String toStringList( Collection collection)
  {
    return toStringList( collection, STRING_LIST_DELIM);
  }
      
  public static String toStringList( Collection collection, String delim)
  {
    StringBuffer res = new StringBuffer();
    // Unlike the array version, collection must not be null.
    Iterator itr = collection.iterator();
    if (itr.hasNext())
    {
      Object elem = itr.next();
      if (elem != null)
      {
        res.append( elem.toString());
      }
      // Now the delimiter plus element (if there is one)  
      while (itr.hasNext())
      {
        res.append( delim);        
        elem = itr.next();
        if (elem != null)
        {
          res.append( elem.toString());
        }
      }
    }    
    return res.toString();
  }
  
  /**
   * Returns the index of <code>token</code> at <code>string</code> when it is divided
   * by <code>delinmiter</code>.
   * 
   * @param string  the String to search.
   * @param delimiter  the delimiter to devide in tokens.
   * @param token  the token to search for.
   * @return the index of the token or -1 if it was not found.
   */
  public static int indexOf( String string, String delimiter, String token)
  {
    if (string == null)
    {
      throw new IllegalArgumentException( "string cannot be null.");
    }
    String[] tokens = split( string, delimiter);
    // Indexes follow split, where empty tokens were dropped, so in "a;;b" the token "b" has index
    // 1.
    for (int index = 0; index < tokens.length; index++)
    {
      if (tokens[index].equals( token))
      {
        return index;
      }
    }
    return -1;
  }

  /**
   * Deletes a token from the given string, returning the string obtained.
   * @param string  the String to parse.
   * @param delimiter  the token delimiter.
   * @param token  the token to delete.
   * @return a new string that does not contains the token.
   */
  public static String deleteToken( String string, String delimiter, String token)
  {
    if (string == null)
    {
      throw new IllegalArgumentException( "string cannot be null.");
    }
    StringBuffer sb = new StringBuffer( string.length());
    String[] tokens = split( string, delimiter);
    for (int i = 0; i < tokens.length; i++)
    {
      if (!tokens[i].equals( token))
      {
        // Each kept token is followed by the delimiter, and the last one is cut off below, so
        // delimiter must not be null. Removing "b" from "a;b;c" gives "a;c".
        sb.append( tokens[i]).append( delimiter);
      }
    }
    if (sb.length() == 0)
    {
      return "";
    }
    return sb.substring( 0, sb.length() - delimiter.length());
  }

  /**
   * Deletes the token on position <code>index</code> from <code>string</code>, returning the string
   * obtained.
   * @param string  the String to parse.
   * @param delimiter  the token delimiter.
   * @param index  the index of the the token to delete.
   * @return a new string that does not contains the token.
   */
  public static String deleteToken( String string, String delimiter, int index)
  {
    if (string == null)
    {
      throw new IllegalArgumentException( "string cannot be null.");
    }
    StringBuffer sb = new StringBuffer( string.length());
    String[] tokens = split( string, delimiter);
    for (int i = 0; i < tokens.length; i++)
    {
      // An index out of range removes nothing, but the result is still rejoined without the empty
      // tokens.
      if (index != i)
      {
        sb.append( tokens[i]).append( delimiter);
      }
    }
    if (sb.length() == 0)
    {
      return "";
    }
    return sb.substring( 0, sb.length() - delimiter.length());
  }

  /**
   * Returns the "className" string to the "fully.qualified.className" string.
   *
   * @param className  the string from which to extract the simple name.
   * @return the simple class name.
   */
  public static String getSimpleClassName( String className)
  {
    int index = className.lastIndexOf( '.');
    // Also null when the name has no dot or ends with one, e.g. "Foo" or "a.".
    if ((index < 0) || (index >= className.length() - 1))
    {
      return null;
    }
    return className.substring( index + 1);
  }

  /**
   * Returns the file extension of a filename.
   * 
   * @param filename the string which has the file extension.
   * @return File extension without the dot, in lower case.
   */
  public static String getFileExtension( final String filename)
  {
    // "Photo.JPG" gives "jpg", and a name without an extension gives "".
    String lastPath = getSimpleClassName( filename);
    if (lastPath != null)
    {
      return lastPath.toLowerCase();
    }
    else
    {
      return "";
    }
  }
  
  /**
   * Compare two versions of the form <code>x.x.x</code>, where <code>x</code>
   * is an integer. There may be any number of versibn components.
   * 
   * @param versionA Any retrieved version from some source.
   * @param versionB Any other version.
   * @return 0 if <code>versionA</code> equals <code>versionB</code>,
   *         otherwise an integer indicating which version to an another.
   * @throws NumberFormatException If there are any errors in the version format.
   */
  public static int compareVersions( String versionA, String versionB) throws NumberFormatException
  {
    int res = 0;
    String[] arrA = split( versionA, ".");
    String[] arrB = split( versionB, ".");
    // Missing components count as 0, so "1.2" equals "1.2.0". The result is the difference of the
    // first unequal components: "1.5" against "1.2" gives 3.
    for (int i = 0; i < Math.max( arrA.length, arrB.length); i++)
    {
      int vA = (i < arrA.length) ? Integer.parseInt( arrA[i]) : 0;
      int vB = (i < arrB.length) ? Integer.parseInt( arrB[i]) : 0;
      res = vA - vB;
      if (res != 0)
      {
        break;
      }
    }
    return res;
  }

  /**
   * Remove any slash (<code>/</code>) from the end of the path.
   * 
   * @param path The path that may end with multiple trailing slashes.
   * @return The path without trailing slashes, if any.
   */
  public static String removeTrailingSlashes( final String path)
  {
    int end = path.length() - 1;
    while (end >= 0 && path.charAt( end) == '/')
    {
      end--;
    }
    end = end + 1;
    
    // Returns the same instance when nothing is stripped. "a//" gives "a", and "/" gives "".
    if (end == path.length())
    {
      return path;
    }
    
    return path.substring( 0, end);
  }
  
  public static String toString( final int i, final int minDigits)
  {
    String digits = Integer.toString( i);
    // Pads with zeros and never truncates: (7, 4) gives "0007", (12345, 4) gives "12345".
    int pad = Math.max( minDigits - digits.length(), 0);
    StringBuffer sb = new StringBuffer( digits.length() + pad);
    for (; pad > 0; pad--)
    {
      sb.append( '0');
    }
    sb.append( digits);
    return sb.toString();
  }
  
  public static String toHexString( final int i)
  {
    String hex = Integer.toHexString( i);
    StringBuffer sb = new StringBuffer( HEX_INTEGER_LENGTH);
    int count = HEX_INTEGER_LENGTH;
    // Integer.toHexString gives up to eight digits, so 255 becomes "000000ff".
    while (count > hex.length())
    {
      sb.append( '0');
      count--;
    }
    sb.append( hex);
    return sb.toString();
  }

  public static String formatTime( final int hour, final int minute)
  {
    // A negative second leaves out the seconds section, giving HH:MM.
    return formatTime( hour, minute, -1);
  }

  public static String formatTime( final int hour, final int minute, final int second)
  {
    StringBuffer buffer = new StringBuffer();
    formatTimeSection( buffer, hour);
    buffer.append( ':');
    formatTimeSection( buffer, minute);
    if (second >= 0)
    {
      buffer.append( ':');
      formatTimeSection( buffer, second);
    }
    return buffer.toString();
  }

  private static void formatTimeSection( final StringBuffer buffer, final int number)
  {
    // Only values below 10 get a leading zero, so hour 25 prints as "25".
    if (number < 10)
    {
      buffer.append( '0');
    }
    buffer.append( Integer.toString( number));
  }
}
