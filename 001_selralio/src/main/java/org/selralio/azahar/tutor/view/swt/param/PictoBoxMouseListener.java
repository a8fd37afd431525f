/*
 * Holds the PictoComposite it was created for and does nothing on mouse-up; the other mouse events
 * come from MouseAdapter.
 */
package org.selralio.azahar.tutor.view.swt.param;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PictoBoxMouseListener extends MouseAdapter {

    final PictoComposite owner;

    PictoBoxMouseListener(PictoComposite composite){
        super();
        owner = composite;
    }

    public void mouseUp(MouseEvent e) {
    }
}
