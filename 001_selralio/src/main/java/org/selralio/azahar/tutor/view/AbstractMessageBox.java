package org.selralio.azahar.tutor.view;

/**
 * Dialog that shows a message with a set of buttons.
 */
public abstract class AbstractMessageBox
{
	/** Open returns ok */
	public static final int OK     = 1;
	/** Open returns cancel */
	public static final int CANCEL = 2;
	/** Open returns yes */
	public static final int YES    = 4;
	/** Open returns no */
	public static final int NO     = 8;

	/**
	 * The options are only validated here and are not stored by this class.
	 */
	public AbstractMessageBox(int btns)
	{
		checkOptions(btns);
	}

	/**
	 *  @param title window title
	 */
	public abstract void setTitle(String title);
	
	/**
	 * @param message contents to be configured
	 */
	public abstract void setMessage(String message);

	/** @return contents message */
	public abstract String getMessage();
	
	/**
	 * @return return code after opening the dialog
	 */
	public abstract int open();

	/**
	 * Checks if the input options values are correct.
	 * @param options options values for message box
	 */
	private static void checkOptions(int options)
	{
		// Only these sets are accepted: OK (1), OK|CANCEL (1+2=3), YES|NO (4+8=12) and
		// YES|NO|CANCEL (2+4+8=14). Any other combination throws.
		switch (options)
		{
			case  1 :
			case  3 :
			case 12 :
			case 14 :
				break;
			default :
				throw new IllegalArgumentException();
		}
	}
}
