/*
 * Shows a picto as a child image widget plus an optional white text box, placed above or below the
 * image. The text options come from the screen configuration at construction and can be replaced
 * through setTextParams. setPicto loads the image and color into the child and recomputes the
 * text. The nested layout computes a preferred size and, when laid out, splits the area into
 * imageRect and textBoxRect and places the child in imageRect. paintControl draws only the text
 * box, using the rectangles and font height from the last layout, so a layout pass must run before
 * painting shows any text.
 */
package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.ui.Rectangle;
import org.selralio.azahar.core.ui.swt.SWTImage;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.ui.swt.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class PictoPreview extends Canvas implements PaintListener {

    public final static String OBJECT_INSTANCE="iconWithTextObject";
    
    private ScreenConfiguration scrConfig;
    
    private Picto picto;
    private boolean showText;
    private boolean textAtTop;
    private boolean upperCaseText, lowerCaseText;
    private String  text;
    
    /**
     * Stays null when text is hidden, which makes paintControl skip the box; calcRects recomputes
     * both rectangles on every layout.
     */
    private Rectangle textBoxRect=null;
    private Rectangle imageRect  =null;
    
    /**
     * Stays -1 until calcRects measures non-empty text; paintControl passes it to loadDefaultFont.
     */
    private int fontHeight=-1;
    
    private Icon icon;
    
    
    public PictoPreview(Composite parent, ScreenConfiguration scrConfig, Picto picto) {
        super(parent, SWT.NONE);
        
        this.scrConfig = scrConfig;
        
        this.showText      = scrConfig.usePictoWithText();
        this.upperCaseText = scrConfig.useUpperCaseText();
        this.lowerCaseText = scrConfig.useLowerCaseText();
        this.textAtTop     = scrConfig.pictoTextAtTop();
        
        addPaintListener(this);
        
        // Created before setPicto, because setPicto writes image data and color into it.
        icon = new Icon(this,SWT.NO_BACKGROUND);
        
        setLayout(new PictoLayout(this));
        
        // this.picto is still null here, so a null argument fails the identity test and no image
        // loading or clearing happens.
        setPicto(picto);
    }

    public void paintControl(PaintEvent e) {
        final GC gc = e.gc;
        
        // With no picto nothing is painted here; the child widget still occupies imageRect.
        if( picto==null )
            return;
        
        if( textBoxRect!=null ) {
            gc.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            gc.fillRectangle(textBoxRect.x, textBoxRect.y, textBoxRect.width, textBoxRect.height);
            gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLACK));
            // SWT draws a rectangle outline spanning width+1 by height+1 pixels, so the -1 keeps
            // the border inside the filled box.
            gc.drawRectangle(textBoxRect.x, textBoxRect.y, textBoxRect.width-1, textBoxRect.height-1);
            // With no text the bordered box is still drawn empty.
            if( text==null )
                return;
            
            Font font = SWTUtil.loadDefaultFont(fontHeight);
            gc.setFont(font);
            
            Point stringExtent = gc.stringExtent(text);
            
            Point iconSize = this.getSize();
            
            // Centered on the whole control width but never closer than 2 px to the left edge; a
            // 100 px control and 60 px text give 20, while 120 px text gives -10, raised to 2.
            final int offX = Math.max((iconSize.x-stringExtent.x)/2, 2);
            // Centered vertically inside the box; a box at y 80 of height 20 with 14 px text gives
            // 83.
            final int offY = textBoxRect.y + (textBoxRect.height-stringExtent.y)/2;
            
            // The transparent flag keeps the white fill showing behind the glyphs.
            gc.drawText(text, offX, offY, true);
            
            // Each paint loads its own font, so it is disposed right after drawing.
            font.dispose();
        }
    }
    
    public void setPicto(Picto picto) {
        // Compared by identity, so passing the same instance again reloads nothing even if its
        // fields changed.
        if( this.picto!=picto ) {
            this.picto = picto;
            
            if( picto!=null ) {
                final String imagePath = Utils.DIR_ICONS + picto.getImage();
                icon.setImageData((SWTImage)Image.loadImage(imagePath));
                icon.setBackgroundColor(picto.getColor());
            } else {
                icon.setImageData(null);
                icon.setBackgroundColor(null);
            }
            
            // Only the text and a repaint follow; no layout runs here, so the rectangles keep
            // their values from the last layout.
            updateText();
            
            this.redraw();
        }
    }
    
    public void setTextParams(boolean showText, boolean textAtTop, boolean upperCaseText, boolean lowerCaseText) {
        this.showText      = showText;
        this.textAtTop     = textAtTop;
        this.upperCaseText = upperCaseText;
        this.lowerCaseText = lowerCaseText;
        
        updateText();
        
        // The parent lays this control out again because its preferred size depends on showText
        // and the text; layout(false) then recomputes the rectangles and the child's bounds.
        this.getParent().layout(new Control[]{this});
        this.layout(false);
        this.redraw();
    }

    private void updateText() {
        String text = null;
        if( picto!=null ) {
            text = picto.getText();
            if( text!=null ) {
                // Drops a trailing " sistema" before casing, so "agua sistema" becomes "agua".
                if( text.endsWith(" sistema") ) {
                    text = text.substring(0, text.length()-" sistema".length());
                }
                // Upper case takes priority when both case flags are set.
                if( upperCaseText )
                    text = text.toUpperCase();
                else if( lowerCaseText )
                    text = text.toLowerCase();
            }
        }
        this.text=text;
    }

    private void calcRects(GC gc) {
        final Point  iconSize = this.getSize();
        final org.selralio.azahar.core.ui.Point defIconSize = scrConfig.getDefaultIconSize(false);
        
        if( showText ) {
            // The configuration derives the box height from the full control height.
            int textBoxHeight = (showText? scrConfig.getTextBoxHeight(iconSize.y):0);
            if( textAtTop ) {
                textBoxRect = new Rectangle( 0, 0, iconSize.x, textBoxHeight);
                imageRect   = new Rectangle( 0, textBoxHeight, iconSize.x, iconSize.y-textBoxHeight);
            } else {
                imageRect   = new Rectangle( 0, 0, iconSize.x, iconSize.y-textBoxHeight);
                textBoxRect = new Rectangle( 0, iconSize.y-textBoxHeight, iconSize.x, textBoxHeight);
            }
            
            // The image slot is shrunk to the default icon proportions and centered in its part of
            // the area.
            imageRect = stretchAndCenter(imageRect, defIconSize);
            
            // The box fits the text plus 4 px of margin, is at least as wide as the image and at
            // most as wide as the control, and is centered; a 100 px control, 80 px image and 90
            // px text give width 94 at x 3.
            if( text!=null && text.length()!=0 ) {
                fontHeight = SWTUtil.calcFontHeight(gc, text, textBoxHeight);
                Font font = SWTUtil.loadDefaultFont(fontHeight);
                gc.setFont(font);
                final Point stringExtent = gc.stringExtent(text);
                stringExtent.x += 4;
                
                textBoxRect.width  = Math.max(stringExtent.x, imageRect.width);
                textBoxRect.width  = Math.min(textBoxRect.width, iconSize.x);
                textBoxRect.x  = (iconSize.x- textBoxRect.width )/2;
                
                font.dispose();
            } else {
                textBoxRect.width  = imageRect.width;
                textBoxRect.x  = (iconSize.x- textBoxRect.width )/2; 
            }
        } else {
            // Without text the image takes the whole area and no box exists.
            imageRect   = new Rectangle( 0, 0, iconSize.x, iconSize.y);
            textBoxRect = null;
        }
    }
    
    /**
     * Centers the size returned by Point.scaleSize inside bounds; if that is 80x80 for a 100x80
     * area at 0,0, the result starts at x 10, y 0.
     */
    private static Rectangle stretchAndCenter(Rectangle bounds, org.selralio.azahar.core.ui.Point origSize) {
        final org.selralio.azahar.core.ui.Point scaledSize = org.selralio.azahar.core.ui.Point.scaleSize(
                origSize.x, origSize.y, 
                bounds.width, bounds.height);
        return new Rectangle(
                bounds.x + (bounds.width -scaledSize.x)/2,
                bounds.y + (bounds.height-scaledSize.y)/2,
                scaledSize.x, scaledSize.y);
    }

    private final static class PictoLayout extends Layout {
        final PictoPreview preview;

        private PictoLayout(PictoPreview preview) {
            this.preview = preview;
        }

        /**
         * A single positive hint is used for both sides, giving a square; with no hints the
         * default icon size for the current showText applies.
         */
        protected Point computeSize(Composite composite, int widthHint, int heightHint, boolean flushCache) {
            int width;
            if( widthHint>0 )
                width = widthHint;
            else if( heightHint>0)
                width = heightHint;
            else
                width = preview.scrConfig.getDefaultIconSize(preview.showText).x;
            int height;
            if( heightHint>0 )
                height = heightHint;
            else if( widthHint>0)
                height = widthHint;
            else
                height = preview.scrConfig.getDefaultIconSize(preview.showText).y;
            
            // With text, the width becomes the larger of the text extent plus 4 and the image side
            // (height minus box height), replacing any width hint; height 100 and box 20 give an
            // 80 px image side, so 90 px text yields width 94.
            if( preview.showText && preview.text!=null ) {
                final int textBoxHeight = (preview.showText? preview.scrConfig.getTextBoxHeight(height):0);
                // A temporary GC is used only for measuring and is disposed before returning.
                GC gc = new GC(composite);
                {
                    final int fontHeight = SWTUtil.calcFontHeight(gc, preview.text, textBoxHeight);
                    Font font = SWTUtil.loadDefaultFont(fontHeight);
                    gc.setFont(font);
                    final Point stringExtent = gc.stringExtent(preview.text);
                    stringExtent.x += 4;
                    
                    width  = Math.max(stringExtent.x, height - textBoxHeight);
                    
                    font.dispose();
                }
                gc.dispose();
            }
            
            return new Point(width, height);
        }

        protected void layout(Composite composite, boolean flushCache) {
            GC gc=new GC(composite);
            
            // calcRects needs a GC to measure the text; the child's bounds are set only after the
            // rectangles exist.
            preview.calcRects(gc);

            gc.dispose();

            preview.icon.setBounds(preview.imageRect.x, preview.imageRect.y, preview.imageRect.width, preview.imageRect.height);
        }
    }

}
