package org.selralio.azahar.core.ui;

import java.util.HashMap;
import java.util.Map;

import org.selralio.azahar.ui.events.ComponentEvent;
import org.selralio.azahar.ui.events.ComponentListener;
import org.selralio.azahar.ui.events.DisposeEvent;
import org.selralio.azahar.ui.events.DisposeListener;
import org.selralio.azahar.ui.events.Event;
import org.selralio.azahar.ui.events.Listenable;
import org.selralio.azahar.ui.events.MouseListener;
import org.selralio.azahar.ui.events.PaintEvent;
import org.selralio.azahar.ui.events.PaintListener;

/**
 * Base class for UI elements that are placed inside a Panel and drawn
 * on a Screen.
 */
public abstract class Component extends Listenable {

	/**
	 * Not read in this class; getData() and setData(Object) pass the literal "default data key"
	 * instead.
	 */
	private final static String DEFAULT_DATA_KEY = "default data key";
	/**
	 * Shared by every component and read when a frame is drawn. setFrameColor rejects null.
	 */
	private static Color frameColor;
	Panel parent;
	int x;
	int y;
	int width;
	int height;
	int scrX;
	int scrY;
	int preferredWidth = -1;
	int preferredHeight = -1;
	/**
	 * White only until the public constructor copies the parent's background.
	 */
	Color backgroundColor = new Color(255, 255, 255);
	boolean visible = true;
	boolean enabled = true;
	boolean greyed;
	boolean drawFrame;
	Screen screen;
	LayoutData layoutData;
	private Map data;
	private boolean disposed;
	/**
	 * One instance per component, so setFrame(false) can remove the same listener that
	 * setFrame(true) added.
	 */
	private final PaintListener framePainter = new PaintListener() {

		public void onPaintComponent(PaintEvent event) {
			drawFrame(event.gc);
		}
	};
	/**
	 * Dirty area relative to this component, merged by each redraw call. When null,
	 * getInvalidatedScreenRect falls back to the whole component.
	 */
	Rectangle invalidatedRect;

	/**
	 * Creates a new Component with the specified parent as a parent for this
	 * component.
	 * 
	 * @param parent Component's parent
	 */
	public Component(Panel parent) {
		if(parent == null) {
			throw new IllegalArgumentException("parent cannot be null.");
		}
		this.parent = parent;
		// The component registers with the parent before it takes the parent's screen and origin.
		parent.addComponent(this);
		screen = parent.getScreen();
		// x and y are still 0 here, so the screen origin equals the parent's.
		scrX = parent.scrX;
		scrY = parent.scrY;
		backgroundColor = parent.getBackground();
	}

	/**
	 * Leaves parent and screen null. isVisible and isEnabled then depend only on this component's
	 * own flags.
	 */
	Component() { }

	/**
	 * Gets the parent.
	 *
	 * @return the parent
	 */
	public final Panel getParent() {
		return parent;
	}

	/**
	 * Sets the parent of this Component. The new and previous parents must be
	 * attached to a Screen hierarchy, but not necessarily to the same instance
	 * of this hierarchy.
	 * 
	 * @param parent New parent for this Component
	 */
	public final void setParent(Panel parent) {
		checkComponent();
		if(parent == null) {
			throw new IllegalArgumentException("parent cannot be null.");
		}
		if(this.parent != parent) {
			Panel oldParent = this.parent;
			// Read before detaching, because isVisible depends on the whole parent chain.
			boolean wasVisible = isVisible();
			this.parent.removeComponent(this);
			parent.addComponent(this);
			this.parent = parent;
			screen = parent.getScreen();
			// x and y stay relative to the parent, so the screen origin is rebuilt from the new
			// parent's origin.
			scrX = parent.scrX + x;
			scrY = parent.scrY + y;
			if(wasVisible) {
				// x and y are in the old parent's coordinates, which is where the component used
				// to be drawn.
				oldParent.redraw(x, y, width, height);
			}
			if (isVisible()) {
				redraw();
			}
		}
	}

	/**
	 * Does a complete check of this Component parents until a parent matching object param
	 * is found, at that point, returns true, otherwise returns false.
	 * 
	 * @param panel Panel to check if this Component belongs to it as
	 *            an ancestor
	 * @return true if this Component has the specified panel as an ancestor,
	 *         false otherwise
	 */
	public final boolean isAncestor(Panel panel) {
		checkComponent();
		if(panel == null) {
			throw new IllegalArgumentException("panel cannot be null.");
		}
		Panel parent = this.parent;
		// The walk starts at the direct parent, so that parent counts as an ancestor. Reaching a
		// null parent means the panel was not found.
		while(parent != null && parent != panel) {
			parent = parent.parent;
		}
		if (parent != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Gets this's component location relative to its parent.
	 * 
	 * @see #getScreenLocation()
	 * @return this component's location relative to its parent
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final Point getLocation() {
		checkComponent();
		return new Point(x, y);
	}

	/**
	 * Sets's this component location relative to its parent.
	 * 
	 * @see #setBounds(int, int, int, int)
	 * @param location This component's location relative to its parent to set.
	 * @throws ComponentDisposedException if this component is disposed
	 * @throws IllegalArgumentException if <code>location</code> is null
	 */
	public final void setLocation(Point location) {
		checkComponent();
		if(location == null) {
			throw new IllegalArgumentException("location cannot be null.");
		}
		setBounds(location.x, location.y, width, height, true);
	}

	/**
	 * Sets's this component location relative to its parent.
	 * 
	 * @see #setBounds(int, int, int, int)
	 * @param x The component's x ordinate.
	 * @param y The component's y ordinate.
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final void setLocation(int x, int y) {
		checkComponent();
		setBounds(x, y, width, height, true);
	}

	/**
	 * Gets this component size.
	 * 
	 * @return this component size
	 */
	public final Point getSize() {
		checkComponent();
		return new Point(width, height);
	}

	/**
	 * Sets this component size.
	 * 
	 * @param size this component size to set
	 */
	public final void setSize(Point size) {
		checkComponent();
		if(size == null) {
			throw new IllegalArgumentException("size cannot be null.");
		}
		setBounds(x, y, size.x, size.y, true);
	}

	/**
	 * Sets this component size.
	 * 
	 * @param width component's width
	 * @param height component's height
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final void setSize(int width, int height) {
		checkComponent();
		setBounds(x, y, width, height, true);
	}

	/**
	 * Gets this component bounds relative to its parent.
	 * 
	 * @return Returns this component bounds relative to its parent.
	 */
	public final Rectangle getBounds() {
		return new Rectangle(x, y, width, height);
	}

	/**
	 * Sets this component bounds relative to its parent.
	 * 
	 * @param bounds Bounds to set.
	 * @throws ComponentDisposedException if this component is disposed
	 * @throws IllegalArgumentException if <code>bounds</code> is null
	 */
	public final void setBounds(Rectangle bounds) {
		checkComponent();
		if(bounds == null) {
			throw new IllegalArgumentException("bounds cannot be null.");
		}
		setBounds(bounds.x, bounds.y, bounds.width, bounds.height, true);
	}

	/**
	 * Sets this component bounds relative to its parent.
	 * 
	 * @param x Bounds x ordinate.
	 * @param y Bounds y ordinate.
	 * @param width Bounds width.
	 * @param height Bounds height.
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final void setBounds(int x, int y, int width, int height) {
		checkComponent();
		setBounds(x, y, width, height, true);
	}

	/**
	 * Gets this component location in screen coordinates.
	 * 
	 * @return Returns this component location in screen coordinates.
	 */
	public final Point getScreenLocation() {
		return new Point(scrX, scrY);
	}

	/**
	 * Gets this component bounds in screen coordinates.
	 * 
	 * @return Returns this component bounds in screen coordinates.
	 */
	public final Rectangle getScreenBounds() {
		return new Rectangle(scrX, scrY, width, height);
	}

	/**
	 * Gets invalidated rect in screen coordinates.
	 * 
	 * @return Returns invalidated rect in screen coordinates.
	 */
	public final Rectangle getInvalidatedScreenRect() {
		Rectangle invalidated = invalidatedRect;
		if(invalidated == null) {
			invalidated = new Rectangle(0, 0, width, height);
		}
		// Moves the component-relative dirty area into screen space using the cached screen
		// origin.
		Rectangle invRect = new Rectangle(scrX + invalidated.x, scrY + invalidated.y, invalidated.width, invalidated.height);
		return invRect;
	}

	/**
	 * Gets the minimum component size.
	 * 
	 * @param wHint Maximum width hint to compute component size.
	 * @param hHint Maximum height hint to compute component size.
	 * @return the minimum component size.
	 */
	public Point computeSize(int wHint, int hHint) {
		checkComponent();
		// A negative hint means no hint and yields 0. For example (-1, 50) gives (0, 50).
		return new Point(wHint >= 0 ? wHint : 0, hHint >= 0 ? hHint : 0);
	}

	/**
	 * Gets this component background color.
	 * 
	 * @return Returns the background color of this Component.
	 */
	public final Color getBackground() {
		return backgroundColor;
	}

	/**
	 * Sets this component background color.
	 *  
	 * @param color New background color for this Component.
	 */
	public final void setBackground(Color color) {
		checkComponent();
		if(color == null) {
			throw new IllegalArgumentException("color cannot be null.");
		}
		backgroundColor = color;
		if (isVisible()) {
			redraw();
		}
	}

	/**
	 * Gets this component visibility. This depends on the visibility for all of this component parents.
	 * 
	 * @return true if this Component is visible or false in otherwise.
	 */
	public final boolean isVisible() {
		// True only if this component and every ancestor are visible.
		boolean result = visible;
		if(parent != null) {
			result &= parent.isVisible();
		}
		return result;
	}

	/**
	 * Sets visibility only of this component an does not commit this visibility to its parent or any other child of its parent.
	 * 
	 * @param visible New visible value.
	 */
	public final void setVisible(boolean visible) {
		if (visible != this.visible) {
			// Must be taken before the flag changes, so a hide can tell whether anything was on
			// screen.
			boolean wasVisible = isVisible();
			this.visible = visible;
			if(wasVisible && !visible) {
				// Hiding repaints the parent over the area this component covered.
				parent.redraw(x, y, width, height);
			}
			else if (visible && isVisible()) {
				redraw();
			}
		}
	}

	/**
	 * Gets this component enabled value. This depends on the enabled value for all of this component parents.
	 * 
	 * @return true if this component is enabled or false in otherwise.
	 */
	public final boolean isEnabled() {
		boolean result = enabled;
		if(parent != null) {
			result &= parent.isEnabled();
		}
		return result;
	}

	public boolean hasFrame() {
		return drawFrame;
	}

	/**
	 * Sets enabled value.
	 * 
	 * @param enabled New enabled value.
	 */
	public final void setEnabled(boolean enabled) {
		if(enabled != this.enabled) {
			// Only the flag changes; nothing is redrawn.
			this.enabled = enabled;
		}
	}

	/**
	 * Gets this component style over translucent effects.
	 * 
	 * @return true if this Component is over translucent style or false in otherwise.
	 */
	public final boolean isGreyed() {
		return greyed;
	}

	/**
	 * Sets this component style over translucent effects.
	 * 
	 * @param greyed New greyed style for this component.
	 */
	public final void setGreyed(boolean greyed) {
		setGreyed(greyed, true);
	}

	public final void setFrame(boolean frame) {
		if(frame != drawFrame) {
			drawFrame = frame;
			if(frame) {
				// Draws the frame at once with a temporary GC, then registers the listener so
				// later repaints draw it again.
				GC gc = screen.createGC(this);
				drawFrame(gc);
				gc.dispose();
				addPaintListener(framePainter);
			}
			else {
				removePaintListener(framePainter);
				// A full redraw is needed so the frame pixels are painted over.
				redraw();
			}
		}
	}

	/**
	 * Shorthand for <code>getData("default data key")</code>.
	 * 
	 * @return Returns an Object holding a data element managed by
	 *         this component under the key "default data key".
	 */
	public final Object getData() {
		return getData("default data key");
	}

	/**
	 * Shorthand for <code>setData("default data key", Object)</code>.
	 * 
	 * @param data Object associated to a data element managed by
	 *            this component under the key "default data key".
	 */
	public final void setData(Object data) {
		setData("default data key", data);
	}

	/**
	 * Gets a data element managed by this component under the
	 * key <code>key</code>.
	 * 
	 * @param key Key of the data element to retrieve.
	 * @return Returns the data element managed by this Component under
	 *         the key <code>key</code>.
	 * @throws IllegalArgumentException if <code>key</code> is null.
	 */
	public final Object getData(String key) {
		if(key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}
		Object result = null;
		// The map is only created by setData. Before that, every key returns null. A stored null
		// value cannot be told apart from a missing key.
		if(data != null) {
			result = data.get(key);
		}
		return result;
	}

	/**
	 * Sets the <code>value</code> Object as a data element
	 * under the key <code>key</code>.
	 * 
	 * @param key Key to associate with the specified
	 *            data element.
	 * @param value Data element to associate with an key.
	 * @throws IllegalArgumentException if <code>key</code> is
	 *             null.
	 */
	public final void setData(String key, Object value) {
		if(key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}
		if(data == null) {
			data = new HashMap();
		}
		data.put(key, value);
	}

	/**
	 * Gets this component screen.
	 * 
	 * @return Returns this component Screen.
	 */
	public final Screen getScreen() {
		return screen;
	}

	/**
	 * Gets this component layout data.
	 * 
	 * @return Returns a layout data assigned to this component.
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final LayoutData getLayoutData() {
		checkComponent();
		return layoutData;
	}

	/**
	 * Sets layout data to this component
	 * 
	 * @param layoutData Layout data for this component.
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final void setLayoutData(LayoutData layoutData) {
		checkComponent();
		this.layoutData = layoutData;
	}

	/**
	 * Places this component just above <code>target</code> in the same parent
	 * children list.
	 * 
	 * @param target Component to place this component just above.
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final void moveAbove(Component target) {
		checkComponent();
		// Repaints only when the parent reports that the order actually changed, and only if the
		// component is visible.
		if(parent.moveAbove(this, target) && isVisible()) {
			parent.redraw(x, y, width, height);
		}
	}

	/**
	 * Places this component just below <code>target</code> in the same parent
	 * children list.
	 * 
	 * @param target Component to place this component just below.
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final void moveBelow(Component target) {
		checkComponent();
		if(parent.moveBelow(this, target) && isVisible()) {
			parent.redraw(x, y, width, height);
		}
	}

	/**
	 * Forces this component to be redrawn in its entire area.
	 */
	public final void redraw() {
		redraw(new Rectangle(0, 0, width, height));
	}

	/**
	 * Invalidates (makes dirty) a certain area of this component
	 * regardless of its visibility.
	 * 
	 * @param rect Rectangle representing the area to invalidate, 
	 * relative to this component.
	 * @throws ComponentDisposedException if this component is disposed
	 * @throws IllegalArgumentException if <code>rect</code> is null.
	 */
	public final void redraw(Rectangle rect) {
		if(rect == null) {
			throw new IllegalArgumentException();
		}
		checkComponent();
		// Clips the requested area to this component's own bounds before it is merged.
		rect.intersect(new Rectangle(0, 0, width, height));
		// Dirty areas add up until the screen repaints the component. This happens even when the
		// component is hidden.
		invalidatedRect = invalidatedRect == null ? rect : invalidatedRect.add(rect);
		screen.redraw(this);
	}

	/**
	 * Invalidates (makes dirty) a certain area of this component
	 * regardless of its visibility.
	 * 
	 * @param x Invalidated area x-coordinate,
	 * relative to this component.
	 * @param y Invalidated area y-coordinate,
	 * relative to this component.
	 * @param width Invalidated area width.
	 * @param height Invalidated area height.
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final void redraw(int x, int y, int width, int height) {
		redraw(new Rectangle(x, y, width, height));
	}

	/**
	 * Disposes this component.
	 */
	public final void dispose() {
		dispose(true);
	}

	/**
	 * Checks if this Component is disposed.
	 * 
	 * @return true if this component is disposed or false otherwise.
	 */
	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Adds a mouse listener to this component.
	 * 
	 * @param listener Listener to add.
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final void addMouseListener(MouseListener listener) {
		checkComponent();
		// Hook type ids used here: 1 paint, 2 dispose, 3 mouse, 4 location change, 5 size change.
		hook(3, listener);
	}

	/**
	 * Removes a mouse listener from this component.
	 * 
	 * @param listener Listener to remove.
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final void removeMouseListener(MouseListener listener) {
		checkComponent();
		unhook(3, listener);
	}

	/**
	 * Adds a paint listener to this component.
	 * 
	 * @param listener Listener to add.
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final void addPaintListener(PaintListener listener) {
		checkComponent();
		hook(1, listener);
	}

	/**
	 * Removes a paint listener from this component.
	 * 
	 * @param listener Listener to remove.
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final void removePaintListener(PaintListener listener) {
		checkComponent();
		unhook(1, listener);
	}

	/**
	 * Adds a component listener to this component, for both location
	 * and size changes.
	 * 
	 * @param listener Listener to add.
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final void addComponentListener(ComponentListener listener) {
		checkComponent();
		// The same listener is registered for both event types that setBounds posts.
		hook(4, listener);
		hook(5, listener);
	}

	/**
	 * Removes a component listener from this component.
	 * 
	 * @param listener Listener to remove.
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final void removeComponentListener(ComponentListener listener) {
		checkComponent();
		unhook(4, listener);
		unhook(5, listener);
	}

	/**
	 * Adds a dispose listener to this component.
	 * 
	 * @param listener Listener to add.
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final void addDisposeListener(DisposeListener listener) {
		checkComponent();
		hook(2, listener);
	}

	/**
	 * Removes a dispose listener from this component.
	 * 
	 * @param listener Listener to remove.
	 * @throws ComponentDisposedException if this component is disposed
	 */
	public final void removeDisposeListener(DisposeListener listener) {
		checkComponent();
		unhook(2, listener);
	}

	/**
	 * Compares two objects for equality using the inherited implementation.
	 * 
	 * @param object Another object to compare with this component.
	 */
	public final boolean equals(Object object) {
		return super.equals(object);
	}

	/**
	 * Computes the hash code using the inherited implementation.
	 * 
	 * @return The hash code for this component.
	 */
	public final int hashCode() {
		return super.hashCode();
	}

	public static void setFrameColor(Color frameColor) {
		if(frameColor == null) {
			throw new IllegalArgumentException();
		}
		Component.frameColor = frameColor;
	}

	/**
	 * Checks if this component is not disposed.
	 */
	protected void checkComponent() {
		if (disposed) {
			throw new ComponentDisposedException();
		}
	}

	/**
	 * Order matters here. The dispose event is posted while disposed is still false, so listeners
	 * can still call checked methods. The flag is set last. Passing false lets a caller skip
	 * repainting the parent area.
	 */
	void dispose(boolean redrawParent) {
		layoutData = null;
		Event event = new DisposeEvent(this);
		event.type = 2;
		postEvent(event);
		if (parent != null) {
			parent.removeComponent(this);
			if (redrawParent) {
				parent.redraw(x, y, width, height);
			}
		}
		disposed = true;
	}

	/**
	 * Package-private entry with no disposed check. Layouts pass redraw=false so the parent is not
	 * repainted once per child.
	 */
	void setBounds(int x, int y, int width, int height, boolean redraw) {
		if(width < 0 || height < 0) {
			throw new IllegalArgumentException();
		}
		int deltaX = x - this.x;
		int deltaY = y - this.y;
		int deltaWidth = width - this.width;
		int deltaHeight = height - this.height;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// Shifts the cached screen origin by the same delta. For example, x going from 10 to 15
		// moves scrX from 110 to 115.
		scrX += deltaX;
		scrY += deltaY;
		// location changed
		if(deltaX != 0 || deltaY != 0) {
			ComponentEvent event = new ComponentEvent(this);
			event.type = 4;
			event.deltaX = deltaX;
			event.deltaY = deltaY;
			postEvent(event);
		}
		
		// size changed
		if(deltaWidth != 0 || deltaHeight != 0) {
			ComponentEvent event = new ComponentEvent(this);
			event.type = 5;
			event.deltaWidth = deltaWidth;
			event.deltaHeight = deltaHeight;
			postEvent(event);
		}
		if (redraw && isVisible()) {
			// Redraws the whole parent, so the area left behind after a move or shrink is
			// repainted too.
			parent.redraw();
		}
	}

	void setGreyed(boolean greyed, boolean redraw) {
		// Does nothing when the value is unchanged.
		if(greyed == this.greyed) {
			return;
		}
		this.greyed = greyed;
		if (redraw) {
			redraw();
		}
	}

	/**
	 * Called when an ancestor moves. Only the cached screen origin changes; x and y stay relative
	 * to the parent.
	 */
	void fixScreenCoordinates(int deltaX, int deltaY) {
		scrX += deltaX;
		scrY += deltaY;
	}

	final void postEvent(Event event) {
		notifyEvent(event);
	}

	private void drawFrame(GC gc) {
		// Line width is min(width, height) / 20, with a minimum of 3. A 200x100 component gets 5;
		// a 40x40 one gets 3.
		gc.setLineWidth((Math.max(Math.min(width, height) / 20, 3)));
		gc.setForeground(frameColor);
		// Inset by one pixel, so the right and bottom edges fall inside the component.
		gc.drawRectangle(0, 0, width - 1, height - 1);
	}
}
