package org.selralio.azahar.tutor.view.swt;

import java.util.ArrayList;
import java.util.Iterator;

import org.selralio.azahar.core.ui.Color;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * ImageGridComposite object.
 */
public class ImageGridComposite extends ScrollPanel {

    private static final int DEFAULT_MARGIN = 10;
    private static final int DEFAULT_SPACING = 10;
    /**
     * Cell width is the picto size plus four font sizes, so the label has room under the image;
     * with PICTO_SIZE 64 and FONT_SIZE 10 it would be 104.
     */
    private static final int CELL_WIDTH = SWTUtilities.PICTO_SIZE + (SWTUtilities.FONT_SIZE * 4);

    private IconWithText selectedIcon = null;
    /**
     * Listener list: every read and write synchronizes on the list itself.
     */
    private final ArrayList selectionUpdatedListeners = new ArrayList(1);

    private final Composite contentComposite;

    /**
     * Create a ImageGridComposite object.
     * 
     * @param parent Parent Composite
     */
    public ImageGridComposite(Composite parent) {
        super(parent, SWT.BORDER | SWT.V_SCROLL);

        // The cast requires the scroll panel's content to be a Composite; all grid cells are
        // created inside it.
        contentComposite = (Composite)getContent();

        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        rowLayout.center = true;
        // All cells in a row get the same height.
        rowLayout.fill = true;
        // Cells stay packed from the left margin instead of being spread across the row.
        rowLayout.justify = false;
        // With pack off, every cell takes the same size, which keeps the grid even.
        rowLayout.pack = false;
        rowLayout.marginWidth = DEFAULT_MARGIN;
        rowLayout.marginHeight = DEFAULT_MARGIN;
        rowLayout.spacing = DEFAULT_SPACING;
        contentComposite.setLayout(rowLayout);
        // When the content goes away, the listeners are dropped and the images disposed.
        contentComposite.addDisposeListener(disposeImages);
    }

    /**
     * Add a listener for the user selection.
     * 
     * @param listener A listener for the user selection.
     */
    public void addSelectionUpdatedListener(SelectionUpdatedListener listener) {
        synchronized (selectionUpdatedListeners) {
            selectionUpdatedListeners.add(listener);
        }
    }

    /**
     * Remove a listener from the selection.
     * 
     * @param listener The listener to remove.
     */
    public void removeSelectionUpdatedListener(SelectionUpdatedListener listener) {
        synchronized (selectionUpdatedListeners) {
            selectionUpdatedListeners.remove(listener);
        }
    }

    /**
     * Listeners run while the lock is held, so a listener must not add or remove listeners from
     * inside updatedSelection; the iterator would fail.
     */
    private void notifySelectionUpdatedListeners(Object userData) {
        synchronized (selectionUpdatedListeners) {
            Iterator itr = selectionUpdatedListeners.iterator();
            while (itr.hasNext()) {
                SelectionUpdatedListener listener;
                listener = (SelectionUpdatedListener)itr.next();
                listener.updatedSelection(userData);
            }
        }
    }

    /**
     * Add a image with default bg color. If the user select this image the user data is used.
     * 
     * @param imagePath The absolutely path where the image is located.
     * @param userData Object associated with this image.
     */
    public void addImage(String imagePath, Object userData) {
        // A null colour stands for the default background colour.
        addImage(imagePath, null, userData);
    }

    /**
     * Every cell shares one mouse listener; its user data is what selection reports.
     */
    private ImageView createImageView(String path, Color color, Object userData) {
        ImageView imageView = new ImageView(contentComposite, path);
        imageView.setIconColor(color);
        imageView.setData(userData);
        imageView.addMouseListener(selectionListener);
        // A height of -1 (SWT.DEFAULT) lets the layout use the view's preferred height.
        imageView.setLayoutData(new RowData(CELL_WIDTH, -1));

        return imageView;
    }

    /**
     * Add a image with a bg color to the grid.
     * 
     * @param imagePath The absolutely path where the image is located.
     * @param bgColor The color associated with the image.
     * @param userData Object associated with this image.
     */
    public void addImage(String imagePath, Color bgColor, Object userData) {
        createImageView(imagePath, bgColor, userData);

        // Recomputes the scrollable area so the new cell can be reached.
        updateContentSize();
    }

    /**
     * Add a set of images with default bg color. If the user select any image its user data is returned.
     * 
     * @param imagePath The array of absolutely path of all the images to add.
     */
    public void addImageArrays(String[] imagePath) {
        if (imagePath == null) {
            throw new IllegalArgumentException("imagePath and userData cannot be null and lengths must be the same.");
        }

        // Every image gets a null colour.
        Color[] bgColorArray = new Color[imagePath.length];
        // Each path is also its own user data, so selecting an image reports its path.
        Object[] userDataArray = imagePath;
        addImageArrays(imagePath, bgColorArray, userDataArray);
    }

    /**
     * Add a set of images with default bg color. If the user select any image its user data is returned.
     * 
     * @param imagePath The array of absolutely path of all the images to add.
     * @param userData The array of object associated with the images.
     */
    public void addImageArrays(String[] imagePath, Object[] userData) {
        if ((imagePath == null) || (userData == null) || (imagePath.length != userData.length)) {
            throw new IllegalArgumentException("imagePath and userData cannot be null and lengths must be the same.");
        }

        Color[] bgColorArray = new Color[imagePath.length];
        addImageArrays(imagePath, bgColorArray, userData);
    }

    /**
     * Add a set of images. If the user select any image its user data is returned.
     * 
     * @param imagePath The array of absolutely path of all the images to add.
     * @param bgColor The array of Color of all the images to add.
     * @param userData The array of object associated with the images.
     */
    public void addImageArrays(String[] imagePath, Color[] bgColor, Object[] userData) {
        // All three arrays must be non-null and the same length. Empty arrays are accepted and add
        // no cells.
        if ((imagePath == null) || (userData == null) || (bgColor == null) || (imagePath.length != userData.length) ||
            (imagePath.length != bgColor.length)) {
            throw new IllegalArgumentException(
                "imagePath, bgColor and userData cannot be null and lengths must be the same.");
        }

        // The bar is a child of the panel, not of the content, so it never becomes a grid cell and
        // removeAllImages does not touch it.
        ProgressBar progressBar = new ProgressBar(this, SWT.SMOOTH);
        Rectangle r = getClientArea();
        // Centres a bar of half the client width; for a 400-pixel-wide area it starts at x = 100
        // and is 200 wide.
        progressBar.setBounds(r.x + (r.width / 4), r.y + (r.height / 2) - (SWTUtilities.PICTO_SIZE / 2), r.width / 2,
            SWTUtilities.PICTO_SIZE);
        progressBar.setMinimum(0);
        progressBar.setMaximum(imagePath.length);

        for (int i = 0; i < imagePath.length; ++i) {
            createImageView(imagePath[i], bgColor[i], userData[i]);
            // Reaches at most length - 1, since it is set before the last cell is counted.
            progressBar.setSelection(i);
            // Forces a repaint, because the loop keeps the event loop from running until it ends.
            progressBar.update();
        }

        progressBar.dispose();

        updateContentSize();
        // Lays out the content once, after all cells exist, so each cell is not placed one at a
        // time.
        contentComposite.layout();
    }

    /**
     * Remove all the image from the grid.
     */
    public void removeAllImages() {
        // getChildren returns an array, so disposing children while looping over it does not skip
        // any.
        Control[] children = contentComposite.getChildren();
        for (int i = 0; i < children.length; i++) {
            children[i].dispose();
        }

        // Clears the selection and tells listeners with null. During disposal the listeners have
        // already been cleared.
        setSelectedIcon(null);

        updateContentSize();
    }

    /**
     * Return true if the user has selected some image.
     * 
     * @return returns true if there is a selection; false otherwise.
     */
    public boolean existSelection() {
        if (selectedIcon != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return the user data from the selection icon.
     * 
     * @return The user data from the selection icon.
     */
    public Object getSelectionUserData() {
        if (selectedIcon != null) {
            return selectedIcon.getData();
        } else {
            return null;
        }
    }

    /**
     * Set a new icon as a selection
     * 
     * @param newSelection
     */
    public void setSelectedIcon(IconWithText newSelection) {
        // Listeners are notified even when the icon is unchanged. This method does not change any
        // highlight; changeSelectedIcon does.
        selectedIcon = newSelection;
        if (selectedIcon != null) {
            notifySelectionUpdatedListeners(selectedIcon.getData());
        } else {
            notifySelectionUpdatedListeners(null);
        }
    }

    /**
     * Set the selection by indices.
     * 
     * @param childIndex
     */
    public void setSelectionByIndex(int childIndex) {
        Control[] children = contentComposite.getChildren();
        if ((childIndex >= 0) && (childIndex < children.length)) {
            // Out-of-range indices are ignored. The cast requires every child to be an
            // IconWithText.
            changeSelectedIcon((IconWithText)children[childIndex]);
        }
    }

    /**
     * Does nothing when the icon is already selected. Listeners are told before the new icon is
     * highlighted and the old one un-highlighted. Expects a non-null icon.
     */
    final void changeSelectedIcon(IconWithText newSelection) {
        IconWithText oldSelectedIcon = selectedIcon;
        if (newSelection != selectedIcon) {
            setSelectedIcon(newSelection);
            selectedIcon.setSelection(true);
            selectedIcon.redraw();
            if (oldSelectedIcon != null) {
                oldSelectedIcon.setSelection(false);
                oldSelectedIcon.redraw();
            }
        }
    }

    /** Show the selected icon. */
    public void scrollToSelection() {
        if (selectedIcon != null) {
            showControl(selectedIcon);
        }
    }

    private final MouseListener selectionListener = new MouseAdapter() {

        @Override
        public void mouseUp(MouseEvent event) {
            // The clicked widget stores its owning icon under "iconWithTextObject"; that icon is
            // the one selected.
            IconWithText iconWithText = (IconWithText)event.widget.getData("iconWithTextObject");
            changeSelectedIcon(iconWithText);

        }

    };

    private final DisposeListener disposeImages = new DisposeListener() {

        public void widgetDisposed(DisposeEvent e) {
            // Listeners are cleared first so that the null selection in removeAllImages reaches no
            // one.
            synchronized (selectionUpdatedListeners) {
                selectionUpdatedListeners.clear();
            }
            removeAllImages();
        }
    };

    /** The SelectionUpdatedListener interface. */
    public interface SelectionUpdatedListener {

        /**
         * A listener for the changes in selection.
         * 
         * @param userData The user data of the selected icon.
         */
        void updatedSelection(Object userData);
    }
}
