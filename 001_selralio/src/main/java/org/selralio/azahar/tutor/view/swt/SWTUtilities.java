/*
 * Shared static helpers for the tutor's SWT views: size constants scaled from the default
 * display's system font, a lazily loaded animated waiting image, widget factories with fixed
 * styles and grid data, recursive enabling of a widget tree, conversions between the core color
 * type and SWT colors, and a reflective call to a Windows-only image constructor. Loading the
 * class reads the system font through Display.getDefault(), which creates the default Display on
 * that thread if none exists yet.
 */
package org.selralio.azahar.tutor.view.swt;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.ui.swt.SWTImage;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.ui.swt.wince.WinCESipListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SWTUtilities {

    private static final String WAITING_IMAGE = "res/wait.gif";

    /**
     * Height in points of the system font's first FontData, from which the other sizes scale; for
     * example a height of 9 gives PICTO_SIZE 45, COMBO_WIDTH and TEXT_WIDTH 135, and SPINNER_WIDTH
     * and COLOR_BOX_SIZE 18.
     */
    public static final int FONT_SIZE = Display.getDefault().getSystemFont().getFontData()[0].getHeight();

    public static final int PICTO_SIZE = FONT_SIZE * 5;

    public static final int COMBO_WIDTH = PICTO_SIZE * 3;

    public static final int TEXT_WIDTH = COMBO_WIDTH;

    public static final int SPINNER_WIDTH = Math.round(FONT_SIZE * 2.0F);

    public static final int COLOR_BOX_SIZE = SPINNER_WIDTH;

    public static final int TOOLTIP_WIDTH = COMBO_WIDTH;

    private static SWTAnimatedImage waitingImage;

    /**
     * Decodes all frames of the GIF with ImageLoader and wraps them, with the loader's background
     * pixel, in one SWTAnimatedImage on the default display; later calls reuse it, while a missing
     * resource returns null and is retried next call.
     */
    public static SWTAnimatedImage getWaitingImage() {
        if (waitingImage == null) {
            ImageLoader loader = new ImageLoader();

            // The Class is resolved once and kept in cachedClass; its class loader resolves the
            // path from the classpath root, not from this package.
            Class clazz = cachedClass;
            if (clazz == null) {
                try {
                    clazz = Class.forName("org.selralio.azahar.tutor.view.swt.SWTUtilities");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                cachedClass = clazz;
            }
            InputStream stream = clazz.getClassLoader().getResourceAsStream(WAITING_IMAGE);
            if (stream != null) {
                ImageData[] imageData = loader.load(stream);
                if (imageData != null) {
                    waitingImage = new SWTAnimatedImage(Display.getDefault(), imageData, loader.backgroundPixel);
                }
                // Closing happens after decoding, and a close failure is only logged, so the image
                // already built is kept.
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.logThrowable(e);
                }
            } else {
                System.err.println("Cannot load waiting image: " + WAITING_IMAGE);
            }
        }
        return waitingImage;
    }

    /**
     * Disallow instantiation.
     */
    private SWTUtilities() {
    }

    /**
     * Loads an Image.
     *
     * @param imageName The name of the image.
     * @return A <code>SWTImage</code> instance.
     * @see org.selralio.azahar.core.ui.swt.SWTImage
     */
    public static SWTImage loadImage(String imageName) {
        return (SWTImage) Image.loadImage(imageName);
    }

    public static Label createLabel(Composite parent, String format) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(format);
        return label;
    }

    /**
     * Fills its cell horizontally, takes extra width and spans span columns; the GridData only
     * applies under a GridLayout parent.
     */
    public static Label createLabel(Composite parent, String format, int span) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(format);

        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalSpan = span;
        label.setLayoutData(gd);

        return label;
    }

    /**
     * Only when Platform reports Windows CE is a focus listener attached; elsewhere the Text is
     * returned exactly as created.
     */
    public static Text createText(Composite parent, int style) {
        Text text = new Text(parent, style);
        Platform platform = Platform.getInstance();
        if (platform.isWindowsCE()) {
            // add listener for sip focus
            text.addFocusListener(new WinCESipListener());
        }
        return text;
    }

    public static Combo createCombo(Composite parent) {
        Combo combo = new Combo(parent, SWT.SINGLE | SWT.READ_ONLY);
        return combo;
    }

    public static Button createPushButton(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);

        // Centred, non-grabbing cell so the button keeps its preferred size instead of stretching.
        GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        button.setLayoutData(gridData);

        return button;
    }

    public static Button createRadioButton(Composite parent, String text) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(text);
        return button;
    }

    /**
     * Recurses depth-first so every descendant, not only direct children, gets the flag and a
     * redraw; the composite's own enabled state is left unchanged and it is only redrawn.
     */
    public static void setEnabled(Composite composite, boolean enabled) {
        Control[] children = composite.getChildren();
        for (int i = 0; i < children.length; i++) {

            children[i].setEnabled(enabled);
            children[i].redraw();

            if (children[i] instanceof Composite) {
                setEnabled((Composite) children[i], enabled);
            }
        }
        composite.redraw();
    }

    public static Color createColor(org.selralio.azahar.core.ui.Color color) {
        // The new SWT Color holds a native resource that the caller must dispose, for example with
        // disposeResource.
        return new Color(Display.getDefault(), color.r, color.g, color.b);
    }

    public static org.selralio.azahar.core.ui.Color createColor(Color color) {
        return new org.selralio.azahar.core.ui.Color(color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * Disposes an SWT Resource.
     */
    public static final void disposeResource(Resource resource) {
        // Null and already disposed resources are skipped, so repeated calls on one resource are
        // harmless.
        if (resource != null && !resource.isDisposed()) {
            resource.dispose();
        }
    }

    /**
     * Wraps a native Windows image handle, such as an HICON, in a new SWT image. Image.win32_new
     * is only in SWT for Windows, so it is called by reflection and the tutor builds on every
     * platform. Its handle is an int in 32-bit SWT and a long in 64-bit SWT, and newer versions
     * add the native zoom, here 100 so the image keeps the icon's own pixels.
     */
    public static org.eclipse.swt.graphics.Image win32_new(Device device, int type, long handle) {
        // Uses the first public win32_new overload with three or four parameters; that overload's
        // handle type decides whether the long is narrowed to its low 32 bits or passed unchanged.
        Method[] methods = org.eclipse.swt.graphics.Image.class.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] params = methods[i].getParameterTypes();
            if ("win32_new".equals(methods[i].getName()) && (params.length == 3 || params.length == 4)) {
                Object[] args = new Object[params.length];
                args[0] = device;
                args[1] = Integer.valueOf(type);
                args[2] = params[2] == int.class ? (Object) Integer.valueOf((int) handle) : Long.valueOf(handle);
                if (params.length == 4)
                    args[3] = Integer.valueOf(100);
                try {
                    // The method is static, so the receiver is null; any reflective failure,
                    // including an exception thrown inside win32_new, is rethrown wrapped in a
                    // RuntimeException.
                    return (org.eclipse.swt.graphics.Image) methods[i].invoke(null, args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new UnsupportedOperationException("Image.win32_new is only in SWT for Windows");
    }

    static Class cachedClass;

    /**
     * Sorts check button zo it will be alphabetically placed. It's very likely that this only works for insertions not
     * for the whole list.
     *
     * @param parent The buttons composite.
     */
    public static final void sortLastCheckButton(Composite parent) {
        // There must be at least one child and every child must be a Button, otherwise the index
        // or the cast throws.
        Control[] children = parent.getChildren();

        // The last child is compare with other childs.
        Button lastButton = (Button) children[children.length - 1];
        String lastButtonText = lastButton.getText();

        for (int i = 0; i < children.length - 1; i++) {
            Button button = (Button) children[i];

            // The last button goes above the first sibling whose text sorts after it by
            // case-sensitive String.compareTo; with Apple, Cherry, Banana it moves above Cherry,
            // giving Apple, Banana, Cherry, and with no later-sorting sibling it stays at the end.
            if (lastButtonText.compareTo(button.getText()) < 0) {
                // Move Control.
                lastButton.moveAbove(button);
                break;
            }
        }
    }
}
