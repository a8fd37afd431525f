package org.selralio.azahar.core.ui;

/**
 * Exception that is thrown when a color has a bad format.
 */
public class ColorFormatException extends IllegalArgumentException
{
  /**
   * Unchecked, being an IllegalArgumentException, so callers need not declare it.
   */
  private static final long serialVersionUID = -4996968724710664754L;
  
  public ColorFormatException()
  {
  }
  
  public ColorFormatException(final String s)
  {
    super(s);
  }
}
