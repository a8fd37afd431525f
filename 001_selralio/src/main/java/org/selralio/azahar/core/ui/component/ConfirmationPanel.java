/*
 * Builds a panel with an optional picture, a message and two buttons labelled from the language
 * bundle, and forwards button presses to one ConfirmationListener. The constructor adds the
 * children to a three-column grid in the order picture canvas, yes button, message canvas, no
 * button. The picture's paint listener loads the image lazily from imagePath and caches it until
 * setImage changes the path. The message font is recomputed when the message or the canvas size
 * changes, and paint centres the message with it.
 */
package org.selralio.azahar.core.ui.component;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Font;
import org.selralio.azahar.core.ui.GridData;
import org.selralio.azahar.core.ui.GridLayout;
import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.ui.events.ComponentAdapter;
import org.selralio.azahar.ui.events.ComponentEvent;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;
import org.selralio.azahar.ui.events.PaintEvent;
import org.selralio.azahar.ui.events.PaintListener;

public class ConfirmationPanel extends Panel {

    private static final int MARGIN = 5;
    private static final int DEFAULT_BUTTON_SIZE = 50;

    /**
     * Set and read only in synchronized methods; may be null, and then button presses notify
     * nobody.
     */
    private ConfirmationListener listener;

    private String imagePath;
    private Image image;
    private Panel imgCanvas;
    private Panel textCanvas;
    private Button yesButton, noButton;

    private String message = "";
    /**
     * Font chosen by updateTextFont for the current message and canvas size; null until the first
     * update, and disposed when replaced.
     */
    private Font textFont;

    public ConfirmationPanel(Panel parent, LanguageBundle lang) {
        super(parent);
        createContents(lang);
    }

    public void setMessage(String message) {
        if (message == null) {
            throw new IllegalArgumentException("message cannot be null");
        }
        // An equal message skips the font recomputation and the repaint.
        if (!message.equals(this.message)) {
            this.message = message;
            updateTextFont();
            textCanvas.redraw();
        }
    }

    public void setImage(String imagePath) {
        // Paths are compared ignoring case, so a change of case alone keeps the cached image; two
        // nulls also count as unchanged.
        if ((imagePath != null && imagePath.equalsIgnoreCase(this.imagePath)) || (imagePath == null && this.imagePath == null)) {
            return;
        }
        this.imagePath = imagePath;
        if (image != null) {
            image.dispose();
            image = null;
        }
        // The repaint starts the lazy load of the new path; with a null path nothing is drawn.
        imgCanvas.redraw();
    }

    /**
     * Reads the yes button's hint only; setButtonSize keeps both buttons at the same square size,
     * so it stands for both.
     */
    public int getButtonSize() {
        GridData gd = (GridData) yesButton.getLayoutData();
        return gd.heightHint;
    }

    public void setButtonSize(int buttonSize) {
        if (buttonSize <= 0) {
            throw new IllegalArgumentException("buttonSize must be positive.");
        }
        GridData gd = (GridData) yesButton.getLayoutData();
        gd.heightHint = buttonSize;
        gd.widthHint = buttonSize;
        gd = (GridData) noButton.getLayoutData();
        gd.heightHint = buttonSize;
        gd.widthHint = buttonSize;
        // Relayout applies the new hints; e.g. setButtonSize(80) makes both buttons 80 by 80
        // instead of the default 50 by 50.
        layout();
    }

    public synchronized void setConfirmationListener(ConfirmationListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized with setConfirmationListener so the null check and the call see the same
     * listener.
     */
    synchronized void notifyYes() {
        if (listener != null) {
            listener.onYes();
        }
    }

    synchronized void notifyNo() {
        if (listener != null) {
            listener.onNo();
        }
    }

    private void createContents(LanguageBundle lang) {
        GridLayout gl = new GridLayout(3, false);
        gl.setHorizontalSpacing(MARGIN);
        gl.setVerticalSpacing(MARGIN);
        gl.setMarginHeight(MARGIN);
        gl.setMarginWidth(MARGIN);
        this.setLayout(gl);

        this.imgCanvas = new Panel(this);
        GridData gd = new GridData(4, 4, true, true, 3, 1);
        this.imgCanvas.setLayoutData(gd);
        this.imgCanvas.addPaintListener(new PaintListener() {

            @Override
            public void onPaintComponent(PaintEvent event) {
                if (image == null && imagePath != null) {
                    image = Image.loadImage(imagePath, false);
                }
                if (image != null) {
                    Point size = imgCanvas.getSize();
                    event.gc.drawImage(image, 0, 0, size.x, size.y);
                }
            }
        });

        this.yesButton = new Button(this);
        this.yesButton.setBackground(new Color(128, 128, 0));
        this.yesButton.setText(lang.getString("label_button_yes"));
        gd = new GridData(2, 2, false, false);
        gd.heightHint = DEFAULT_BUTTON_SIZE;
        gd.widthHint = DEFAULT_BUTTON_SIZE;
        this.yesButton.setLayoutData(gd);
        this.yesButton.addMouseListener(new MouseListener() {

            @Override
            public void onMouseEvent(MouseEvent e) {
                // The button is framed during the callback; the listener may dispose it, so the
                // frame is removed only if the button still exists.
                e.component.setFrame(true);
                notifyYes();
                if (!e.component.isDisposed()) {
                    e.component.setFrame(false);
                }
            }
        });

        this.textCanvas = new Panel(this);
        gd = new GridData(4, 4, true, false);
        this.textCanvas.setLayoutData(gd);
        this.textCanvas.addPaintListener(new PaintListener() {

            @Override
            public void onPaintComponent(PaintEvent e) {
                drawText(e);
            }
        });
        // Recomputing the font on resize keeps the message fitted to the new canvas area.
        this.textCanvas.addComponentListener(new ComponentAdapter() {

            @Override
            public void onComponentResized(ComponentEvent event) {
                updateTextFont();
            }
        });

        this.noButton = new Button(this);
        this.noButton.setBackground(new Color(0, 128, 128));
        this.noButton.setText(lang.getString("label_button_no"));
        gd = new GridData(2, 2, false, false);
        gd.heightHint = DEFAULT_BUTTON_SIZE;
        gd.widthHint = DEFAULT_BUTTON_SIZE;
        this.noButton.setLayoutData(gd);
        this.noButton.addMouseListener(new MouseListener() {

            @Override
            public void onMouseEvent(MouseEvent e) {
                // Same framing as the yes button, but it notifies onNo.
                e.component.setFrame(true);
                notifyNo();
                if (!e.component.isDisposed()) {
                    e.component.setFrame(false);
                }
            }
        });
    }

    private void updateTextFont() {
        Point area = textCanvas.getSize();
        // Font.loadFont gets the canvas, the message and the canvas width and height; the old font
        // is disposed only when an unequal one comes back.
        Font font = Font.loadFont(textCanvas, this.message, area.x, area.y);
        if (!font.equals(textFont)) {
            if (textFont != null) {
                textFont.dispose();
            }
            textFont = font;
        }
    }

    private void drawText(PaintEvent e) {
        // An empty message draws nothing, which covers the initial state before any font exists.
        if (this.message.length() > 0) {
            e.gc.setFont(textFont);
            Point extent = e.gc.stringExtent(this.message);
            Point area = e.component.getSize();
            // Centres the text: an area of 200 by 50 and an extent of 120 by 20 draw it at (40,
            // 15).
            e.gc.drawText(this.message, (area.x - extent.x) / 2, (area.y - extent.y) / 2);
        }
    }
}
