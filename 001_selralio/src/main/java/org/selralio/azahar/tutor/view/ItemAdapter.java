package org.selralio.azahar.tutor.view;

/**
 * Empty implementation of ItemListener.
 */
public abstract class ItemAdapter implements ItemListener
{
	/**
	 * Element selected.
	 * @param element selected element
	 */
	public void onElementSelected(String element)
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
