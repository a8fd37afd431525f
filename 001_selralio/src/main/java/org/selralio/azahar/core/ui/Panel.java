package org.selralio.azahar.core.ui;

import java.util.ArrayList;
import java.util.List;

import org.selralio.azahar.ui.events.PaintEvent;
import org.selralio.azahar.ui.events.PaintListener;

/**
 * A panel is a {@link Component} that contains other components.
 * 
 * All components that contain other components extend from this class.
 * This is the default implementation used by containers
 */
public class Panel extends Component{

	/**
	 * Shared by all panels, so removePaintListener gets the same instance that was added.
	 */
	private static PaintListener defaultBorderPainter;
	
	/** one or more children for this container */
	private List children = new ArrayList();
	/** this container's layout or null if no layout has been set */
	private Layout layout;
	/** alpha level opaque level (0-255) */
	private int alpha = 255;
	/** panel's border size (0 for no border) */
	private int borderSize = 0;

	/**
	 * Constructs a new instance of this class given its parent (it must be 
	 * a {@link Panel} in order to host the new panel).
	 *
	 * @param parent a panel which will be the parent of the new instance
	 * @see org.selralio.azahar.core.ui.Component#Component(Component)
	 */
	public Panel(Panel parent){
		super(parent);
	}
	
	// constructor used by Screen
	Panel(){	
		super();
	}

	/**
	 * Returns the child with the specified index.
	 * 
	 * @param index child index.
	 * @return child.
	 */
	public final Component getChild(int index){
		return (Component)children.get(index);
	}

	/**
	 * Returns an array with the children for this panel. This is a copy 
	 * of the children list so it can be easily modified.
	 * 
	 * @return children array.
	 */
	public final Component[] getChildren(){
		Component[] result = new Component[children.size()];
		// The returned array is a snapshot. Callers iterate it while the list itself may change.
		children.toArray(result);
		return result;
	}
	
	/**
	 * Returns the number of children {@link Component} elements.
	 * 
	 * @return number of children.
	 */
	public final int getNumberOfChildren(){
		return children.size();
	}
	
	/**
	 * Returns the client area of this panel. The client area is a rectangle 
	 * where the content of the panel is placed. Without a border the client 
	 * rectangle origin is <code>(0,0)</code> and its size is the panel's size. 
	 * With a border the origin is <code>(borderSize,borderSize)</code> and the 
	 * size is the panel's size minus 2 times the border size (never negative).
	 * 
	 * @return a rectangle that represents the client area for this panel.
	 * 
	 * @see #setBorderSize(int)
	 * @see #computeSize(int, int)
	 * @see #getSize()
	 */
	public Rectangle getClientArea(){
		Point size = getSize();

		if (borderSize == 0){
			return new Rectangle(size.x, size.y);
		}else{
			// A 100x40 panel with border 5 gives (5,5,90,30). With border 25 the height becomes
			// max(40 - 50, 0) = 0.
			return new Rectangle(borderSize, borderSize, 
					Math.max(size.x - (borderSize * 2), 0), 
					Math.max(size.y - (borderSize * 2), 0));
		}
	}

	/**
	 * Tests the widget to determine whether the specified {@link Component} is a descendant.
	 * 
	 * @param component component to test.
	 * @return true if the component is a descendant of the receiver, and false otherwise.
	 */
	public final boolean isDescendant(Component component){
		checkComponent();
		if (component == null){
			throw new IllegalArgumentException("component cannot be null.");
		}
		
		return component.isAncestor(this);
	}
	
	/**
	 * Determines the Z order of the specified {@link Component} with respect to this container.
	 * 
	 * @param component component.
	 * @return the Z order of the component or -1 if the component is not a child of this container.
	 */
	public final int zOrderOf(Component component){
		return children.indexOf(component);
	}
	
	/**
	 * Returns the current alpha level (0-255) for the panel. 255 means 
	 * opaque, 0 means completely transparent.
	 * 
	 * @return alpha level.
	 * 
	 * @see #setAlpha(int)
	 */
	public final int getAlpha(){
		return alpha;
	}

	/**
	 * Sets the alpha level for the panel. 255 means 
	 * opaque, 0 means completely transparent.
	 * 
	 * @param alpha new alpha level. Must be between 0 (completely transparent) 
	 * and 255 (fully opaque).
	 * 
	 * @see #getAlpha()
	 */
	public final void setAlpha(int alpha){
		this.alpha = alpha;
	}
	
	/**
	 * Sets the {@link Layout} to use when calculating the size and
	 * location of the children of this container.
	 *
	 * @param layout the new layout or null.
	 *
	 * @see Layout
	 * @see #getLayout()
	 * @see #computeSize(int, int)
	 */
	public final void setLayout(Layout layout){
		checkComponent();
		this.layout = layout;
	}
	
	/**
	 * Returns the {@link Layout} which is associated with this panel.
	 * 
	 * @return the {@link Layout} for this panel or null if no layout is set.
	 * 
	 * @see #setLayout(Layout)
	 */
	public final Layout getLayout(){
		checkComponent();
		return layout;
	}

	/**
	 * Configures this panel's border size in pixels. Panels have client areas. 
	 * If a border is set, the client area is <b>panel's display with minus 2 times 
	 * the border size</b> and <b>panel's display height minus 2 times the border size</b>.
	 * 
	 * <p>
	 * Setting a border size greater than zero adds a paint listener for the panel 
	 * that draws its border. Setting it to zero removes that listener.
	 * </p>
	 * <p>
	 * <b>Note: </b>
	 * Override this method to implement your own border system.
	 * </p>
	 * @param size new border size or 0 for no border.
	 * 
	 * @see #getClientArea()
	 */
	public void setBorderSize(int size){
		// The listener is added only on the step from 0 to a positive size. Changing between
		// positive sizes keeps the single listener. A negative size is stored without adding or
		// removing it.
		if (borderSize == 0 && size > 0){
			borderSize = size;
			addPaintListener(getBorderPainter());
		}else{
			borderSize = size;

			if (size == 0){
				removePaintListener(getBorderPainter());
			}
		}
	}
	
	/**
	 * Returns the current border size for this panel.
	 * 
	 * @return border size in pixels or 0 for no border.
	 */
	public int getBorderSize(){
		return borderSize;
	}
	
	/**
	 * Lays out the children of this panel.
	 */
	public final void layout(){
		checkComponent();
		layout(true);
	}
	
	/**
	 * Computes the preferred size of this panel. If a width hint and height hint are provided, the 
	 * returned {@link Point} will be the size whose x coordinate is equal to the hint width and 
	 * whose y coordinate is equal to the hint height.
	 *
	 * <p>
	 * <b>Note:</b> If a {@link Layout} is set for this panel, then the results 
	 * of {@link Layout#computeSize(Component, int, int)} will be used as the 
	 * size of this panel. If no {@link Layout} is set, the size of this panel will 
	 * be a rectangle including all children components.
	 * 
	 * @param wHint
	 * @param hHint
	 * @return a new {@link Point} with the size.
	 * 
	 * @see Layout#computeSize(Component, int, int)
	 */
	public Point computeSize(int wHint, int hHint) {
		checkComponent();

		final Point size;

		if (layout == null){
			// Without a layout, the size reaches the farthest child edge. Children (10,10,30,20)
			// and (50,0,10,5) give 60x30. A negative hint means the hint is not given.
			int width = 0;
			int height = 0;

			final Component[] children = getChildren();
			for (int i = 0; i < children.length; i++){
				Rectangle rect = children[i].getBounds(); 
				width = Math.max(width, rect.x + rect.width);
				height = Math.max(height, rect.y + rect.height);
			}

			size = new Point(wHint < 0 ? width : wHint, hHint < 0 ? height : hHint);
		}else{
			// use layout
			if (wHint >= 0 && hHint >= 0) {
				size = new Point(wHint, hHint);
			}else{
				size = layout.computeSize(this, wHint, hHint);
			}
		}

		return size;
	}

	/**
	 * Adds the specified {@link Component} as the last child for this panel.
	 * 
	 * @param component component to add. Cannot be null.
	 * 
	 * @see #removeComponent(Component) 
	 */
	final void addComponent(Component component){
		if (component == null){
			throw new IllegalArgumentException("component cannot be null");
		}
		
		children.add(component);
	}
	
	/**
	 * Removes the specified {@link Component} from this panel.
	 * 
	 * @param component child component to remove.
	 * 
	 * @see #addComponent(Component)
	 */
	final void removeComponent(Component component){
		children.remove(component);
	}
	
	/**
	 * Attempts to move the specified {@link Component} right above its 
	 * sibling. If the sibling is null it will be moved from below all
	 * components to above all components. Both components must be 
	 * siblings or this method will fail.
	 * 
	 * 
	 * @param component component to move.
	 * @param above component to move above or null for moving above 
	 * all other components.
	 * @return true if the component was succesfully moved, false otherwise.
	 * 
	 * @see #moveBelow(Component, Component)
	 */
	final boolean moveAbove(Component component, Component above){
		// Components with different parents are rejected. If component itself is not a child,
		// indexOf gives -1 and moveComponent returns false.
		if (above != null && component.parent != above.parent){
			return false;
		}
		
		int componentIndex = children.indexOf(component);
		// With a null sibling the target is index 0, the top. Children are painted from index 0
		// first and claim their area first.
		int aboveIndex = above != null ? children.indexOf(above) : 0;
		
		// Sets the component over the 'above' component which is
		// zero-indexed (moving the later components one position up).
		return moveComponent(componentIndex, aboveIndex);
	}
	
	/**
	 * Attempts to move the specified {@link Component} right below its 
	 * sibling. If the sibling is null it will be moved from above all
	 * components to below all components. Both components must be 
	 * siblings or this method will fail.
	 * 
	 * 
	 * @param component component to move.
	 * @param below component to move below or null for moving below 
	 * all other components.
	 * @return true if the component was successfully moved, false otherwise.
	 * 
	 * @see #moveAbove(Component, Component)
	 */
	final boolean moveBelow(Component component, Component below){
		if (below != null && component.parent != below.parent){
			return false;
		}
		
		int componentIndex = children.indexOf(component);
		// With a null sibling the target is size(), i.e. after the last child, the bottom.
		int belowIndex = below != null ? children.indexOf(below) : children.size() - 1;
		
		// Places the component right after the 'below' component.
		return moveComponent(componentIndex, belowIndex + 1);
	}

	/**
	 * Updates the bounds of the panel. Children screen coordinates are 
	 * shifted when the location changes, and the panel is laid out again 
	 * when its size changes.
	 * 
	 * @param x new bounds x coordinate.
	 * @param y new bounds y coordinate.
	 * @param width new bounds width.
	 * @param height new bounds height.
	 * @param redraw passed to {@link Component#setBounds(int, int, int, int, boolean)}.
	 * 
	 * @see Component#setBounds(int, int, int, int, boolean)
	 */
	void setBounds(int x, int y, int width, int height, boolean redraw) {
		// The deltas and the size-change flag are computed before super.setBounds overwrites x, y,
		// width and height.
		int relX = x - this.x;
		int relY = y - this.y;
		boolean layout = this.width != width || this.height != height;
		
		super.setBounds(x, y, width, height, redraw);
		
		// Get children components and fix their coordinates.
		if (relX != 0 || relY != 0){
			Component[] children = getChildren();
			for (int i = 0; i < children.length; i++){
				// Every child is shifted by the same delta. Panel children recurse through the
				// fixScreenCoordinates override.
				children[i].fixScreenCoordinates(relX, relY);
			}
		}
		
		// layout if needed
		if (layout){
			// Lays out without a redraw of its own.
			layout(false);
		}
	}
	
	/**
	 * Disposes the panel and its children. Children are disposed without 
	 * redrawing, the children list is cleared and the layout is released.
	 * 
	 * @param redrawAfterDestroy passed to {@link Component#dispose(boolean)} for this panel.
	 */
	void dispose(boolean redrawAfterDestroy){
		layout = null;

		// dispose children before parent
		Component[] children = getChildren();
		for (int i = 0; i < children.length; i++){
			// Children are disposed with false, so only this panel's own disposal decides about a
			// redraw.
			children[i].dispose(false);
		}
		this.children.clear();

		super.dispose(redrawAfterDestroy);
	}

	void fixScreenCoordinates(int relX, int relY){
		super.fixScreenCoordinates(relX, relY);
		
		// update screen coordinates for children
		Component[] children = getChildren();
		for (int i = 0; i < children.length; i++){
			children[i].fixScreenCoordinates(relX, relY);
		}
	}
	
    /** 
     * Forces the component's layout.
     * 
     * Sending true as a parameter will layout and redraw the panel and 
     * all its contained children components. Sending false for the redraw
     * value will allow the caller to perform an additional layout
     * before redrawing the component to avoid flickering.
     * 
     * @param redraw true to lay out and redraw the contents of the panel, 
     * false to only layout the component.
     * 
     * @see #layout()
     */
    void layout(boolean redraw){
    	if (layout != null){
    		layout.layout(this);
    	}
    	
    	if (redraw){
    		redraw();
    	}
    }
    
    /**
     * Determines whether a particular child component is partially "superimposed"
     * inside the display zone of this panel. This is done in order to determine
     * if the child needs to be redrawn when its parent is redrawn.
     * 
     * @param component component to test visibility.
     * @return true if the child must be repainted, false otherwise.
     */
    boolean isChildVisible(Component component){
		boolean result = false;

		// Only direct children count, in coordinates relative to this panel. A child overlapping
		// by one pixel is visible. With width 100, a child at x -20 of width 20 gives 0 > 0, so it
		// is not visible, while one at x 99 is.
		if (this == component.parent){
			// child coordinates are relative to this panel
			result = component.x + component.width > 0
        			&& component.x < this.width
        			&& component.y + component.height > 0
        			&& component.y < this.height;
		}
		
		return result;
    }
    
    /**
     * Sets the greyed state for this panel and children components. All children 
     * components receive the same value.
	 *
     * @param greyed new greyed state.
     * @param redraw true to redraw after changing the state, false otherwise.
     */
    void setGreyed(boolean greyed, boolean redraw){
    	// If the state is unchanged, children are not touched either. Children get redraw false,
    	// so at most this panel redraws.
    	if (greyed == this.greyed) {
			return;
		}

		// Set flag for all children.
		Component[] children = getChildren();
		for (int i = 0; i < children.length; i++){
			children[i].setGreyed(greyed, false);
		}

		// If asked, force repaint
		super.setGreyed(greyed, redraw);
    }

	/**
	 * Moves the child at the first index so that it is placed right before the 
	 * element currently at the second index.
	 * 
	 * @param index1 index of the child to move.
	 * @param index2 target position in the children list.
	 * 
	 * @return true if the child was moved, false if there was no need to move 
	 * (indexes are invalid, the same or consecutive).
	 */
	private boolean moveComponent(int index1, int index2){
		// index1 + 1 == index2 means the child already sits right before the target. A -1 index
		// from indexOf on a non-child ends here.
		if (index1 < 0 || index2 < 0 || index1 == index2 || index1 + 1 == index2){
			return false;
		}
		
		// Move component by removing it from one place
		// and inserting it in another place.
		Object tmp = children.remove(index1);
		// Removing index1 shifts later elements down by one, hence index2 - 1. With [A,B,C,D],
		// moving (0,3) gives [B,C,A,D]; moving (3,1) gives [A,D,B,C].
		children.add(index1 < index2 ? index2 - 1 : index2, tmp);
		return true;
	}
	
	/**
	 * Lazy initializes the border painter for this panel.
	 * 
	 * @return default border painter.
	 */
	private PaintListener getBorderPainter(){
		if (defaultBorderPainter == null){
			defaultBorderPainter = new DefaultBorderPainter();
		}
		
		return defaultBorderPainter;
	}
	
	/**
	 * Border paint listener implementation.
	 * 
	 */
	private static class DefaultBorderPainter implements PaintListener{
		
		public void onPaintComponent(PaintEvent event){
			// this method is called each time the panel is repainted.
			GC gc = event.gc; // the graphics context to draw
			Color oldFgColor = gc.getForeground();
			
			// generate colors based on background.
			Color endRGB = gc.getBackground();
			// Halving each channel gives the darker outer color.
			Color beginRGB = 
				new Color(Math.min(255, endRGB.r /  2), 
						Math.min(255, endRGB.g /  2), 
						Math.min(255, endRGB.b /  2));
			
			// border size
			Panel panel = (Panel)event.component;
			int borderSize = panel.getBorderSize();
			
			// Rectangle named bounds = panel rectangle
			Rectangle bounds = panel.getBounds();
			bounds.x = 0;
			bounds.y = 0;
			bounds.width--;
			bounds.height--;
			
			// repeat border size number of times
			for (int i = 0; i < borderSize; i++){
				// Ring 0 uses beginRGB and each inner ring moves toward the background. With a red
				// of 200 and border 4, the rings are 100, 125, 150 and 175. The background value
				// itself is never reached.
				Color current = new Color(beginRGB.r + ((endRGB.r - beginRGB.r) * 100 * i / borderSize) / 100, 
						beginRGB.g + ((endRGB.g - beginRGB.g) * 100 * i / borderSize) / 100, 
						beginRGB.b + ((endRGB.b - beginRGB.b) * 100 * i / borderSize) / 100);

				gc.setForeground(current);
				gc.drawRectangle(bounds);
				bounds.x++;
				bounds.y++;
				// Each ring moves one pixel inward on every side.
				bounds.width -= 2;
				bounds.height -= 2;
			}
			
			// restore old foreground
			if (oldFgColor != null){
				gc.setForeground(oldFgColor);
			}
		}
	}
}
