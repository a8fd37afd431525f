package org.selralio.azahar.tutor.model;

/**
  * To be thrown when a Condition has an unrecognizable type.
  * <p>
  * A Condition with type different from the
  * pre-established types cannot be managed. Such a Condition is useless.
  * It makes no sense to define a Condition which cannot be interpreted.
  * In this case, an unsupported Condition cannot be verified. For that
  * reason, this Exception signals this situation and informs about it.
*/
public class ConditionTypeNotFoundException extends RuntimeException {

  /**
   * Unchecked, so methods may throw it without declaring it. A fixed serialVersionUID keeps
   * serialized instances readable after this class is recompiled.
   */
  private static final long serialVersionUID = 5273176394609946988L;
  
  /**
    * Creates a <code>ConditionTypeNotFoundException</code> without giving
    * it a detailed description.
    * @see java.lang.Throwable
  */
  public ConditionTypeNotFoundException() {
    super();
  }// Constructor.

  /**
    * Creates a <code>ConditionTypeNotFoundException</code> with a detailed
    * description.
    * @see java.lang.Throwable
  */
  public ConditionTypeNotFoundException (String detailMessage) {
    super (detailMessage);
  }// Constructor.

}// ConditionTypeNotFoundException.
