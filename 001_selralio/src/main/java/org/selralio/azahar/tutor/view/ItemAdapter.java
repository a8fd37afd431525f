package org.selralio.azahar.tutor.view;

/**
 * Empty implementation of ItemListener.
 */
public abstract class ItemAdapter implements ItemListener
{
	/**
	 * Element selected.
	 * @param element selected element
	 * @param oldElement element selected before
	 */
	public void onElementSelected(String element, String oldElement)
	{
	}
	
	/**
	 * On exit.
	 */
	public void onExit()
	{
		
	}
	
	/**
	 * Help pressed.
	 */
	public void onHelpPressed()
	{
		
	}
}
