/*
 * An unchecked exception, thrown by the listener's constructor when init fails, optionally with a
 * message.
 */
package org.selralio.swtextras;

public class WinCESipListenerWrongInitializationException extends RuntimeException {

  private static final long serialVersionUID = -2489373533782942087L;
  
  public WinCESipListenerWrongInitializationException() {
    super();
  }
  
  public WinCESipListenerWrongInitializationException(String detailMessage) {
    super(detailMessage);    
  }
  
}
