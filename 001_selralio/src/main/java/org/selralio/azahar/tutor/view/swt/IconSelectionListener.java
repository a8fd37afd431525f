package org.selralio.azahar.tutor.view.swt;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * One listener is shared by every clickable picto and group; each widget names its selection
 * target under "iconWithTextObject".
 */
class IconSelectionListener extends MouseAdapter
{

    /**
     * A listener for mouse events on icons.
     *
     * @param composite the icon grid owning this listener.
     */
    IconSelectionListener(PictoGridComposite composite)
    {
        this.grid = composite;
    }

     // The icon grid owning this listener.
    private final PictoGridComposite grid;

    /**
     * Overrides {@link MouseAdapter#mouseUp}.
     * <p>
     * Updates the icon selection with the composite stored as the
     * "iconWithTextObject" data of the source of the mouse event.
     */
    public void mouseUp(MouseEvent e)
    {
        // Selection changes on mouse release, to the composite the clicked widget names.
        Composite pictoView = (Composite) e.widget.getData("iconWithTextObject");
        grid.changeSelectedIcon(pictoView);
    }

};
