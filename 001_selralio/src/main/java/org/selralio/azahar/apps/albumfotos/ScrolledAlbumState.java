/*
 * Menu state that shows album photos side by side in a horizontal scroll panel, one visible page
 * per photo. createPanel places a content panel inside a ScrollPanel, sets its width to the page
 * width times the number of photos, and sets the scroll step to one page. The menu base then asks
 * createNextElement for icons in order, and FillVisibleAreaLayout places each one at its page
 * offset. Selecting any photo posts message 4.
 */
package org.selralio.azahar.apps.albumfotos;

import java.util.NoSuchElementException;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.Layout;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.Rectangle;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.ScrollPanel;
import org.selralio.azahar.models.states.StMenu;

public class ScrolledAlbumState extends StMenu {

	private final Picto[] photos;
	/**
	 * Counts the icons handed out so far; it is never reset, so each photo is shown once for the
	 * life of this state.
	 */
	private int index;
	
	public ScrolledAlbumState(Application app, Config config) {
		super(app, config);

		final String photos = config.getValue(AppPhotoAlbum.ATT_PHOTOS);
		
		this.photos = ((AppPhotoAlbum) app).parsePhotosAttribute(photos);
	}

	public boolean isFinal() {
		return true;
	}
	
	protected int getNumberOfElements() {
		return photos.length;
	}

	protected Panel createPanel(final Panel parent, ScreenConfiguration scrConfig) {

		final Color background = parent.getBackground();
		
		final ScrollPanel scrollPanel = new ScrollPanel(parent, 1);
		
		scrollPanel.setBackground(background);
		
		// computes the scroll panel maximum visible size
		parent.layout();
		// Read only after parent.layout(), so the scroll panel's client area has its real size.
		Rectangle visibleArea = scrollPanel.getClientArea();
		
		System.out.println(visibleArea);
		
		final Panel panel = new Panel(scrollPanel);
		
		panel.setLayout(new FillVisibleAreaLayout(FillVisibleAreaLayout.MODE_HORIZONTAL));
		panel.setBackground(background);

		scrollPanel.setContent(panel);
		
		// One scroll step equals one page width, so each move brings exactly one whole photo into
		// view. For example, with a 240-pixel width and 5 photos the content panel is 1200 pixels
		// wide.
		scrollPanel.setMovementStep(visibleArea.width);
		
		// fixes the size of the content panel
		panel.setSize(visibleArea.width * getNumberOfElements(), visibleArea.height);
		
		return panel;
	}

    protected Component createNextElement(Panel parent, ScreenConfiguration scrConfig) {
    	
    	// Asking for more elements than getNumberOfElements reports throws instead of repeating
    	// photos.
    	if (index >= getNumberOfElements()) {
    		throw new NoSuchElementException("no more photos.");
    	}
    	
    	final Icon icon = new Icon(parent, photos[index++]);
    	
        return icon;
    }
    
    /**
     * Every photo gives the same result; which element was chosen is not used.
     */
    protected void onElementSelected(Component element) {
    	postMsgToApp(4);
	}


    /**
     * Gives each child the full client-area size of the panel's parent and lines the children up
     * end to end along one axis.
     */
    private static class FillVisibleAreaLayout implements Layout {

    	private final int mode;
    	
        public FillVisibleAreaLayout() {
        	this(MODE_HORIZONTAL);
        }
    	
        public FillVisibleAreaLayout(int mode) {
        	checkMode(mode);
        	this.mode = mode;
        }
        
        /**
         * Example: with a parent area of 240x320 and 5 children in horizontal mode the size is
         * 1200x320; a hint of zero or more replaces the matching dimension.
         */
        public Point computeSize(Panel panel, int widthHint, int heightHint)  {
        	
        	Rectangle parentCA = panel.getParent().getClientArea();
        	
        	final int nChildren = panel.getNumberOfChildren();

        	Point size = new Point(parentCA.width, parentCA.height);
        	        	
        	if (isHorizontal()) {
        		size.x *= nChildren;
        	}
        	else {
        		size.y *= nChildren;
        	}
        	
            if (widthHint >= 0) {
            	size.x = widthHint;
            }
            if (heightHint >= 0) {
            	size.y = heightHint;
            }
            
            return size;
        }

        public void layout(Panel panel) {

        	Rectangle childBounds = panel.getParent().getClientArea();
        	Rectangle panelBounds = panel.getBounds();
        	
        	// Zeroing both origins makes the intersection below trim only sizes, so a child is
        	// never larger than either the visible area or the panel.
        	childBounds.y = 0;
        	childBounds.x = 0;
        	panelBounds.y = 0;
        	panelBounds.x = 0;
        	
        	childBounds.intersect(panelBounds);
        	
            Component[] children = panel.getChildren();
            
            for (int i = 0; i < children.length; i++) {

            	if (isHorizontal()) {
            		// Child i starts at i times the page width, so with a width of 240 the third
            		// child is at x=480.
            		childBounds.x = i * childBounds.width;
            	}
            	else {
            		childBounds.y = i * childBounds.height;
            	}
            	
            	children[i].setBounds(childBounds);
            }
        }

        private boolean isHorizontal() {
        	return (mode == MODE_HORIZONTAL);
        }
    	
    	public static final int MODE_HORIZONTAL = 1;
    	public static final int MODE_VERTICAL = 2;
	    
	    /**
	     * Only 1 (horizontal) and 2 (vertical) are accepted; any other value fails at
	     * construction.
	     */
	    private static void checkMode(int mode) {
	    	if ((MODE_HORIZONTAL != mode) && (MODE_VERTICAL != mode)) {
	    		throw new IllegalArgumentException("wrong 'mode' value: " + mode);
	    	}
	    }
    }
}
