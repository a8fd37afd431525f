/*
 * On mouse release, looks up the PictoView stored under the clicked widget's "iconWithTextObject"
 * key and hands it to the grid's changeSelectedIcon.
 */
package org.selralio.azahar.tutor.view.swt;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PictoGridComposite$1 extends MouseAdapter {

    final PictoGridComposite grid;

    PictoGridComposite$1(PictoGridComposite grid) {
        this.grid = grid;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // Throws ClassCastException if that key holds anything other than a PictoView.
        PictoView pictoView = (PictoView)e.widget.getData("iconWithTextObject");
        grid.changeSelectedIcon(pictoView);
    }
}
