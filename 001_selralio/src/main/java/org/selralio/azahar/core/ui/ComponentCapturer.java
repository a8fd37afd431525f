/*
 * Declares a callback that renders a given Component into an SWT Image.
 */
package org.selralio.azahar.core.ui;

public interface ComponentCapturer {

	org.eclipse.swt.graphics.Image capture(Component component);

}
