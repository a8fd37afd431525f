package org.selralio.azahar.core.ui;

import java.util.StringTokenizer;

/**
 * Represents a RGB color.
 */
public class Color implements Comparable
{
  /** Separates the components R, G and B of the color. */
  private static final String SEPARATOR = ";";

  /** Red component. */
  public final int r;
  /** Green component. */
  public final int g;
  /** Blue component. */
  public final int b;

  public Color(final int r, final int g, final int b)
  {
    // Each component must be within 0..255; anything else throws ColorFormatException.
    if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255)
    {
      throw new ColorFormatException("rgb values must be in the range 0 to 255: r=" + r + " g="
          + g + " b=" + b);
    }

    this.r = r;
    this.g = g;
    this.b = b;
  }

  public Color(final Color color)
  {
    this(color.r, color.g, color.b);
  }

  /**
   * Parse a color from a string.
   * @param string The string with a color to parse.
   * @return The color.
   * @throws ColorFormatException If the string does not have the expected format.
   */
  public static Color parseColor(final String string)
  {
    if (string == null)
    {
      throw new ColorFormatException(string);
    }

    // The format is "r;g;b", the same as toString(). StringTokenizer skips empty tokens, so
    // "1;;2;3" parses as 1, 2, 3.
    StringTokenizer st = new StringTokenizer(string, SEPARATOR);
    
    if (st.countTokens() != 3)
    {
      throw new ColorFormatException(string);
    }

    try
    {
      int r = Integer.parseInt(st.nextToken());
      int g = Integer.parseInt(st.nextToken());
      int b = Integer.parseInt(st.nextToken());

      return new Color(r, g, b);
    }
    catch (NumberFormatException e)
    {
      // Non-numeric tokens are reported with the whole input string.
      throw new ColorFormatException(string);
    }
  }

  public String toString()
  {
    return "" + r + SEPARATOR + g + SEPARATOR + b;
  }
  
  public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + b;
      result = prime * result + g;
      result = prime * result + r;
      return result;
  }
  
  public boolean equals(Object obj) {
      if (this == obj) {
          return true;
      }
      // Equal exactly when all three components match, which agrees with hashCode().
      if (compareTo(obj) == 0) {
          return true;
      }
      return false;
  }

    public int compareTo(Object arg0) {
        // A null or non-Color argument compares as -1, so equals() returns false for it.
        int res = -1;
        if (arg0 != null && arg0 instanceof Color) {
            Color colorB = (Color)arg0;
            // Components are within 0..255, so the differences cannot overflow.
            res = r - colorB.r;
            if (res == 0) {
                res = g - colorB.g;
                if (res == 0) {
                    res = b - colorB.b;
                }
            }
        }
        return res;
    }

}
