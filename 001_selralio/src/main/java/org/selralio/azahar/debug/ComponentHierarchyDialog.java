/*
 * Shows a debug window that lists a Screen's component tree and outlines whichever component is
 * picked in it. Pressing Snap rebuilds the tree from the live screen: a root item holding screen
 * configuration values, then one item per component, recursing into Panel children, each with its
 * properties as leaf items. Each component item stores its Component as item data. Selecting an
 * item reads that data back, clears the frame on the previously selected component and sets it on
 * the new one. The dialog is the selection listener for both widgets, and open must run first
 * because it builds them.
 */
package org.selralio.azahar.debug;

import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Screen;
import org.selralio.azahar.util.Strings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ComponentHierarchyDialog extends Dialog implements
		SelectionListener {
	private Shell shell;
	private Button btnSnap;
	private Tree componentTree;
	private Screen screen;
	/**
	 * Component whose frame is currently turned on, or null; kept so the next selection can turn
	 * that frame off before framing another.
	 */
	private Component currentSelection;

	public ComponentHierarchyDialog(Shell parent, Screen screen) {
		super(parent);
		this.screen = screen;
	}

	/**
	 * Builds the shell with the button above the tree and registers this dialog as listener on
	 * both; the tree stays empty until Snap is pressed.
	 */
	private void create() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM);
		shell.setLayout(new GridLayout(1, false));

		// btnSnap
		btnSnap = new Button(shell, SWT.PUSH);
		btnSnap.setText("Snap");
		btnSnap.addSelectionListener(this);

		// componentTree
		componentTree = new Tree(shell, SWT.SINGLE);
		// Preferred width 500 and height 600 for the tree within the one-column grid.
		componentTree.setLayoutData(new GridData(500, 600));
		componentTree.addSelectionListener(this);
	}

	public void open() {
		create();
		shell.open();
		// Packing sizes the shell to the preferred sizes of the button and the tree.
		shell.pack();
	}

	private void onTreeSelection() {
		TreeItem[] items = componentTree.getSelection();

		// remove frame on old current selection
		if (currentSelection != null) {
			currentSelection.setFrame(false);
			currentSelection = null;
		}

		// new frame
		if (items.length > 0) {
			// Property leaf items carry no data, so selecting one leaves nothing framed after the
			// old frame is cleared.
			Component component = (Component) items[0].getData();
			if (component != null) {
				currentSelection = component;
				currentSelection.setFrame(true);
			}
		}
	}

	private void onSnapButton() {
		// Each press discards the previous snapshot and rebuilds the whole tree from the screen's
		// current state.
		componentTree.removeAll();
		TreeItem screenItem = new TreeItem(componentTree, SWT.NULL);
		screenItem.setText("Screen");
		screenItem.setData(screen);

		// screen configuration
		ScreenConfiguration cfg = screen.getScreenConfiguration();
		new TreeItem(screenItem, SWT.NULL).setText(new StringBuffer(
				"defPicto: ").append(cfg.getDefaultIconSize(false)).toString());
		new TreeItem(screenItem, SWT.NULL).setText(new StringBuffer(
				"defPicto(text): ").append(cfg.getDefaultIconSize(true))
				.toString());
		new TreeItem(screenItem, SWT.NULL).setText(new StringBuffer(
				"bigPicto: ").append(cfg.getBigIconSize(false)).toString());
		new TreeItem(screenItem, SWT.NULL).setText(new StringBuffer(
				"bigPicto(text): ").append(cfg.getBigIconSize(true))
				.toString());
		new TreeItem(screenItem, SWT.NULL).setText(new StringBuffer(
				"topBottomSectionsHeight: ").append(
				cfg.getTopBottomSectionsHeight()).toString());
		new TreeItem(screenItem, SWT.NULL).setText(new StringBuffer(
				"defaultGradientSize: ").append(cfg.getDefaultGradientSize())
				.toString());

		screenItem.setExpanded(true);

		Component[] children = screen.getChildren();
		// Each top-level component becomes a subtree under the screen item; only the screen item
		// is expanded.
		for (int i = 0; i < children.length; i++) {
			createSubTree(screenItem, children[i]);
		}
	}

	/**
	 * Adds an item labelled with the component's simple class name and screen bounds, then its
	 * property leaves, then one subtree per child when the component is a Panel, so tree depth
	 * mirrors component nesting.
	 */
	private void createSubTree(TreeItem parentItem, Component component) {
		TreeItem item = new TreeItem(parentItem, SWT.NULL);
		item.setText(new StringBuffer(String.valueOf(Strings.getSimpleClassName(component
				.getClass().getName()))).append(" ").append(
				component.getScreenBounds()).toString());
		item.setData(component);

		// Component properties
		new TreeItem(item, SWT.NULL).setText(new StringBuffer("bounds: ")
				.append(component.getBounds()).toString());
		new TreeItem(item, SWT.NULL).setText(new StringBuffer("background: ")
				.append(component.getBackground()).toString());

		if (component instanceof Panel) {
			Panel panel = (Panel) component;
			String layout;
			// A Panel without layout shows "layout: null"; otherwise it shows the layout's simple
			// class name followed by the layout's own string form.
			if (panel.getLayout() != null) {
				layout = new StringBuffer(String.valueOf(Strings.getSimpleClassName(panel
						.getLayout().getClass().getName()))).append(": ")
						.append(panel.getLayout()).toString();
			} else {
				layout = "null";
			}

			new TreeItem(item, SWT.NULL).setText(new StringBuffer("layout: ")
					.append(layout).toString());
			new TreeItem(item, SWT.NULL)
					.setText(new StringBuffer("clientArea: ").append(
							panel.getClientArea()).toString());
		}
		new TreeItem(item, SWT.NULL).setText(new StringBuffer("layoutData: ")
				.append(component.getLayoutData()).toString());

		if (component instanceof Panel) {
			Panel panel = (Panel) component;
			Component[] children = panel.getChildren();
			for (int i = 0; i < children.length; i++) {
				createSubTree(item, children[i]);
			}
		}
	}

	// ****************************************************************
	// SelectionListener

	public void widgetSelected(SelectionEvent e) {
		// Button and tree share this listener, so the event's source widget picks the handler.
		if (e.widget == btnSnap) {
			onSnapButton();

		} else if (e.widget == componentTree) {
			onTreeSelection();
		}
	}

	/**
	 * Default selection, such as a double-click or Enter on a tree item, is handled the same as a
	 * normal selection.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}
}
