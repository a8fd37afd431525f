/*
 * Holds the ImageComposite it was created for and does nothing on mouse-up; the other mouse events
 * come from MouseAdapter.
 */
package org.selralio.azahar.tutor.view.swt.param;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ImageBoxMouseListener extends MouseAdapter {

    final ImageComposite owner;

    ImageBoxMouseListener(ImageComposite composite) {
        super();
        owner = composite;
    }

    public void mouseUp(MouseEvent e) {
    }
}
