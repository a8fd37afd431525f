package org.selralio.azahar.core.ui;

/**
 * Interface that must implement panels that can select one of their
 * components.
 * <p>
 * The selection can be changed in two ways: selecting a component directly
 * using setSelection, or by its index using setSelectionByIndex.
 * </p>
 */
public interface ISelectionPanel {
	/**
	 * Selects the <code>component</code>.
	 * 
	 * @param component
	 *            The component to select.
	 */
	public void setSelection(Component component);
	/**
	 * Selects the component at the specified index.
	 * 
	 * @param index
	 *            The panel index.
	 */
	public void setSelectionByIndex(int index);
	/**
	 * Returns the currently selected panel.
	 * 
	 * @return The selected panel.
	 */
	public Component getSelection();
	/**
	 * Returns the index of the currently selected panel.
	 * 
	 * @return Index of the selected panel.
	 */
	public int getSelectionIndex();
}
