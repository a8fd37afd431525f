package org.selralio.azahar.tutor.view;

/**
 * An element of an item view, shown in its own tab.
 */
public abstract class AbstractElementView
{
	/**
	 * @return the toolkit object that shows this element
	 */
	public abstract Object getData();

	/**
	 * @param enabled whether the element accepts user input
	 */
	public abstract void setEnabled(boolean enabled);

	/**
	 * @return whether the element accepts user input
	 */
	public abstract boolean isEnabled();

	/**
	 * Reloads the shown data. Elements that show nothing from a model do nothing.
	 */
	public void refresh()
	{
	}
}
