/*
 * File chooser dialog contract: set title and start path, open, then read selected paths.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

public interface FileChooserDialog {
	void setText(String string);
	Object open();
	String[] getPaths();
	void setInitialPath(String string);
}
