package org.selralio.azahar.core.ui;

/**
 * A {@link Layout} that places the children of a panel as the slides 
 * of a slide show.
 * 
 * <p>It's also important to note that <code>SlideShowLayout</code> ignores 
 * all layout hints other than the widthHint/heightHint of a <code>Component</code>.  
 * See {@link #layout(Panel)} for more details on that.</p>
 */
public class SlideShowLayout implements Layout {

	// size of slides 
	protected Point slideSize = null;
	// true if a long animation is being performed
	protected boolean longMove = false;
	// active offset within slides
	protected final Point offset = new Point(0, 0);
	// true if a slide size has already been set
	protected boolean initialSize = false;

	public String toString() {
		return "slideSize=" + this.slideSize 
				+ ", offset=" + this.offset;
	}
	
	public Point getSlideSize() {
		if (this.slideSize != null)
			return new Point(this.slideSize.x, this.slideSize.y);
		else
			return null;
	}
	
	public synchronized void setOffset(int x, int y) {
		// slideSize is assigned only by layout, so this must not run before the first layout. A
		// jump of more than one slide width marks a long move.
		if (Math.abs(x - this.offset.x) > this.slideSize.x)
			this.longMove = true;
		this.offset.x = x;
		this.offset.y = y;
	}
	
	public synchronized Point getOffset(){
		return new Point(this.offset.x, this.offset.y);
	}

	/**
	 * @see Layout#computeSize(Panel, int, int)
	 */
	public Point computeSize (Panel panel, int wHint, int hHint) {
		// assume we have the space that we want
		return new Point(wHint, hHint);
	}

	/**
	 * @see Layout#layout(Panel) 
	 * 
	 * <p>When both the widthHint and the heightHint of a <code>Component</code>
	 * are set, the slide is sized to fit the slide area keeping that ratio.</p>
	 */
	public void layout(Panel panel) {
		
		Rectangle clientArea = panel.getClientArea();
		this.slideSize = new Point(clientArea.width, clientArea.height);

		Component[] children = panel.getChildren();

		if (children.length > 0 && this.slideSize.x > 0 && this.slideSize.y > 0) {
			// Java's % keeps the sign of the dividend, hence the correction below. This keeps the
			// offset in [0, n * slideWidth), e.g. 3 slides 100 wide and offset -50 give 250.
			this.offset.x %= children.length * this.slideSize.x;
			if (this.offset.x < 0)
				this.offset.x += children.length * this.slideSize.x;

			this.offset.y %= children.length * this.slideSize.y;
			if (this.offset.y < 0)
				this.offset.y += children.length * this.slideSize.y;

			this.longMove = false;
			
			// try to resize children
			for (int i = 0; i < children.length; i++) {
				Point size = this.slideSize;
				Component child = children[i];
				LayoutData layoutData = child.getLayoutData();
				if (layoutData == null) {
					layoutData = new LayoutData();
					child.setLayoutData(layoutData);
				}

				// try to keep image ratio no matter what size hints
				// are specified in the component layout's layout data
				if (layoutData.widthHint >= 0 && layoutData.heightHint >= 0) 
				{
					// This fits the hinted ratio inside the slide, rounding to nearest. For a
					// 400x300 slide, hints 200x100 give 400x200. Hints 100x200 would give a height
					// of 800, so the height-bound branch gives 150x300.
					float wr = this.slideSize.x / (float) layoutData.widthHint;

					int h = (int) ((wr * layoutData.heightHint) + 0.5);
					if (h <= this.slideSize.y) {
						size = new Point(this.slideSize.x, h);
					} else {
						float hr = this.slideSize.y / (float) layoutData.heightHint;
						int w = (int) ((hr * layoutData.widthHint) + 0.5);
						size = new Point(w, this.slideSize.y);
					}
				}
				// Every slide is first parked at x = slide width, just past the visible area. Only
				// the two slides placed below are then moved into view.
				child.setBounds(this.slideSize.x, 0, size.x, size.y, false);
			}

			// if there is only one child, then place it in 
			// it's center, otherwise, place two neighboring
			// slides properly according to the offset
			if (children.length == 1) {
				Point size = children[0].getSize();
				children[0].setLocation(
						(this.slideSize.x - size.x) / 2,
						(this.slideSize.y - size.y) / 2);
				return;
			}

			// Example: width 100, offset 250 and 3 children give rightIdx 2, leftIdx 0 and
			// rightOffSet 50. The next index wraps to the first slide.
			int rightIdx = this.offset.x / this.slideSize.x;
			int leftIdx = (rightIdx + 1) % children.length;
			int rightOffSet = this.offset.x % this.slideSize.x;

			Component currChild = children[rightIdx];
			Point size = currChild.getSize();
			
			Point location = new Point(
					(this.slideSize.x - size.x) / 2 - rightOffSet, 
					(this.slideSize.y - size.y) / 2);
			currChild.setLocation(location);
			
			// next
			currChild = children[leftIdx];
			size = currChild.getSize();
			location = new Point(
					this.slideSize.x + (this.slideSize.x - size.x) / 2 - rightOffSet,
					(this.slideSize.y - size.y) / 2);
			currChild.setLocation(location);
		}
	}
}
