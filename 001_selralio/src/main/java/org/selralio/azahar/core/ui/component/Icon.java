/*
 * Shows one Picto as a tile in the picto's colour with its image and, when text is enabled, a
 * white text box with the picto's text above or below it; it can also play the picto's sound. Text
 * options start from the screen configuration and can be overridden later. The inner painter owns
 * all geometry: layout computes the image and text rectangles and the font height from the current
 * size, and painting loads the image on first use, lays out if needed, then draws. Changing the
 * picto or resizing reruns layout, which shares its monitor with painting.
 */
package org.selralio.azahar.core.ui.component;

import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.audio.AudioPlayer;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.Font;
import org.selralio.azahar.core.ui.GC;
import org.selralio.azahar.core.ui.IPlayable;
import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.Rectangle;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.ui.events.ComponentEvent;
import org.selralio.azahar.ui.events.ComponentListener;
import org.selralio.azahar.ui.events.PaintEvent;
import org.selralio.azahar.ui.events.PaintListener;

public class Icon extends Component implements IPlayable, ComponentListener {

    private Picto picto;
    private Image image;
    private boolean keepAspectRatio = true;
    private boolean showText;
    private boolean pictoTextAtTop;
    private boolean upperCaseText;
    private boolean lowerCaseText;
    private PictoPainter painter;
    /**
     * Display form of the picto text built by updateText; null when there is no picto or it has no
     * text.
     */
    private String text;

    public Icon(Panel parent) {
        this(parent, null);
    }

    public Icon(Panel parent, Picto picto) {
        super(parent);
        ScreenConfiguration scrConfig = getScreen().getScreenConfiguration();
        this.showText = scrConfig.usePictoWithText();
        this.upperCaseText = scrConfig.useUpperCaseText();
        this.lowerCaseText = scrConfig.useLowerCaseText();
        this.pictoTextAtTop = scrConfig.pictoTextAtTop();
        this.painter = new PictoPainter();
        // With a null picto this changes nothing, because the field already holds null.
        setPicto(picto);
        addComponentListener(this);
        addPaintListener(this.painter);
    }

    public void setPicto(Picto picto) {
        if (this.picto != picto) {
            this.picto = picto;
            // The cached image belongs to the old picto, so it is disposed and left null for the
            // next paint to load.
            if (this.image != null) {
                this.image.dispose();
            }
            this.image = null;
            if (picto != null) {
                setBackground(picto.getColor());
            }
            updateText();
            // With image null this layout only clears the rectangles, so the real layout happens
            // in the first paint after the image loads.
            this.painter.layout();
        }
    }

    public Picto getPicto() {
        return this.picto;
    }

    public void setShowText(boolean value) {
        // Only stores the flag; the text box appears or disappears at the next layout, such as
        // after a resize or a picto change.
        this.showText = value;
    }

    public boolean getShowText() {
        return this.showText;
    }

    public void setTextOptions(boolean showText, boolean textAbove, boolean lowerCase, boolean upperCase) {
        this.setShowText(showText);
        this.pictoTextAtTop = textAbove;
        this.lowerCaseText = lowerCase;
        this.upperCaseText = upperCase;
        // Rebuilds the text with the new case options; upper case wins when both case flags are
        // set.
        updateText();

    }

    @Override
    public void syncPlay() throws InterruptedException {
        String sound = this.picto != null ? this.picto.getSound() : null;
        // Nothing plays without a picto or with a null or empty sound name; the path is
        // Utils.DIR_AUDIO plus the sound name, and InterruptedException passes through.
        if (this.picto != null && sound != null && sound.length() > 0) {
            AudioPlayer.getInstance().syncPlay(Utils.DIR_AUDIO + sound);
        }
    }

    @Override
    public Point computeSize(int widthHint, int heightHint) {
        if (showText) {
            return this.painter.computeSize(widthHint, heightHint);
        }
        // Without text the icon is square, sized by heightHint when given.
        if (heightHint > 0) {
            return new Point(heightHint, heightHint);
        }
        return this.painter.computeSize(widthHint, heightHint);
    }

    @Override
    public void onComponentResized(ComponentEvent event) {
        this.painter.layout();
    }

    @Override
    public void onComponentMoved(ComponentEvent event) {
    }

    private void updateText() {
        String text = null;
        if (getPicto() != null) {
            text = getPicto().getText();
            if (text != null) {
                // A trailing " sistema" is cut before case conversion, e.g. "casa sistema" becomes
                // "casa".
                if (text.endsWith(" sistema")) {
                    text = text.substring(0, text.length() - " sistema".length());
                }
                if (this.upperCaseText) {
                    text = text.toUpperCase();
                } else if (this.lowerCaseText) {
                    text = text.toLowerCase();
                }
            }
        }
        this.text = text;
    }

    private final class PictoPainter implements PaintListener {

        /**
         * Font height from the last layout with text, reused by painting; -1 means not computed.
         */
        int fontHeight = -1;

        /**
         * Both rectangles are in icon coordinates; null until a layout with a loaded image has
         * run.
         */
        Rectangle textBoxRect = null;
        Rectangle imageRect = null;

        public Point computeSize(int widthHint, int heightHint) {
            ScreenConfiguration scrConfig = getScreen().getScreenConfiguration();
            int width, height;
            // Each missing hint falls back to the other hint, then to the configured default; e.g.
            // hints (-1, 80) give 80 by 80.
            if (widthHint > 0) {
                width = widthHint;
            } else if (heightHint > 0) {
                width = heightHint;
            } else {
                width = scrConfig.getDefaultIconSize(Icon.this.showText).x;
            }
            if (heightHint > 0) {
                height = heightHint;
            } else if (widthHint > 0) {
                height = widthHint;
            } else {
                height = scrConfig.getDefaultIconSize(Icon.this.showText).y;
            }
            if (Icon.this.showText) {
                if (text != null) {
                    int textBoxHeight = Icon.this.showText ? scrConfig.getTextBoxHeight(height) : 0;
                    GC gc = getScreen().createGC(Icon.this);
                    int fontHeight = Font.calcFontHeight(Icon.this, text, textBoxHeight);
                    Font font = Font.loadDefaultFont(fontHeight);
                    gc.setFont(font);
                    Point stringExtent = gc.stringExtent(Icon.this.text);
                    stringExtent.x += 4;
                    // Width shrinks to the text width plus 4 pixels of padding but not below the
                    // image area height: 100 by 100 with a 20 pixel text box and 60 pixel text
                    // gives min(100, 64) = 64, then max(64, 80) = 80.
                    width = Math.min(width, stringExtent.x);
                    width = Math.max(width, height - textBoxHeight);
                    font.dispose();
                    gc.dispose();
                } else {
                    // With text enabled but no text, the hints are ignored and the default
                    // text-icon size is used.
                    width = scrConfig.getDefaultIconSize(true).x;
                    height = scrConfig.getDefaultIconSize(true).y;
                }
            }
            return new Point(width, height);
        }

        protected void layout() {
            // Runs outside painting, so it creates and disposes its own GC for measuring text.
            GC gc = getScreen().createGC(Icon.this);
            layout(gc);
            gc.dispose();
        }

        /**
         * Synchronized on the painter, the monitor onPaintComponent also holds, so painting never
         * reads rectangles mid-rebuild.
         */
        private synchronized void layout(GC gc) {
            // No image yet: clear everything so the paint after loading lays out again.
            if (image == null) {
                imageRect = null;
                textBoxRect = null;
                fontHeight = -1;
                return;
            }
            Point iconSize = getSize();
            Point imageSize = image.getSize();
            if (showText) {
                ScreenConfiguration scrConfig = getScreen().getScreenConfiguration();
                int textBoxHeight = Icon.this.showText ? scrConfig.getTextBoxHeight(iconSize.y) : 0;
                // The text box height comes from the screen configuration for the icon height, and
                // the image area gets the rest, below or above the box.
                if (pictoTextAtTop) {
                    textBoxRect = new Rectangle(iconSize.x, textBoxHeight);
                    imageRect = new Rectangle(0, textBoxHeight, iconSize.x, iconSize.y - textBoxHeight);
                } else {
                    imageRect = new Rectangle(iconSize.x, iconSize.y - textBoxHeight);
                    textBoxRect = new Rectangle(0, iconSize.y - textBoxHeight, iconSize.x, textBoxHeight);
                }
                // The image rectangle is replaced by Rectangle.stretchAndCenter of that area and
                // the image size.
                imageRect = Rectangle.stretchAndCenter(imageRect, imageSize);
                if (text == null || text.length() == 0) {
                    textBoxRect.width = imageRect.width;
                    textBoxRect.x = (iconSize.x - textBoxRect.width) / 2;
                } else {
                    fontHeight = Font.calcFontHeight(Icon.this, text, textBoxHeight);
                    Font font = Font.loadDefaultFont(fontHeight);
                    gc.setFont(font);
                    Point stringExtent = gc.stringExtent(text);
                    stringExtent.x += 4;
                    // The box is at least as wide as the image and the padded text but no wider
                    // than the icon; icon 100, image 70, text 54 give width 70 at x 15.
                    textBoxRect.width = Math.max(stringExtent.x, imageRect.width);
                    textBoxRect.width = Math.min(textBoxRect.width, iconSize.x);
                    textBoxRect.x = (iconSize.x - textBoxRect.width) / 2;
                    font.dispose();
                }
            } else {
                imageRect = new Rectangle(iconSize.x, iconSize.y);
                textBoxRect = null;
            }
        }

        @Override
        public synchronized void onPaintComponent(PaintEvent event) {

            if (Icon.this.picto == null) {
                // picto not set -> do nothing.
                return;
            }

            // Loaded from Utils.DIR_ICONS plus the picto's image name and kept until setPicto
            // disposes it.
            if (Icon.this.image == null && Icon.this.picto.getImage() != null) {
                Icon.this.image = Image.loadImage(Utils.DIR_ICONS + Icon.this.picto.getImage());
            }
            if (Icon.this.image == null) {
                // no image available -> do nothing.
                return;
            }

            GC gc = event.gc;

            // Rectangles are null after setPicto or before the image existed, so layout runs here
            // with the paint GC.
            if (imageRect == null) {
                layout(gc);
            }

            if (imageRect != null) {
                gc.setBackground(getPicto().getColor());
                gc.fillRectangle(imageRect);
                gc.drawImage(image, imageRect.x, imageRect.y, imageRect.width, imageRect.height, keepAspectRatio);
            }

            if (textBoxRect != null) {
                gc.setBackground(new Color(255, 255, 255));
                gc.fillRectangle(textBoxRect);
                gc.setForeground(new Color(0, 0, 0));
                // The outline uses width - 1 and height - 1 so its right and bottom edges stay
                // inside the filled box.
                gc.drawRectangle(textBoxRect.x, textBoxRect.y, textBoxRect.width - 1, textBoxRect.height - 1);
                if (text != null) {
                    Font font = Font.loadDefaultFont(fontHeight);
                    gc.setFont(font);
                    Point stringExtent = gc.stringExtent(text);
                    Point iconSize = getSize();
                    // The text is centred across the whole icon, not the box, and starts no
                    // further left than 2 pixels; icon 100 and text 120 give -10, raised to 2.
                    int x = Math.max((iconSize.x - stringExtent.x) / 2, 2);
                    int y = textBoxRect.y + (textBoxRect.height - stringExtent.y) / 2;
                    gc.drawText(text, x, y);
                    font.dispose();
                }
            }
        }
    }
}
