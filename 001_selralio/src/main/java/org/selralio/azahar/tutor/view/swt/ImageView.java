package org.selralio.azahar.tutor.view.swt;

import java.io.File;

import org.eclipse.swt.widgets.Composite;

/**
 * Shows an image file with its file name through IconWithText.
 */
public class ImageView extends IconWithText {

    public ImageView(Composite parent, String imagePath) {
        super(parent);

        setText(new File(imagePath).getName());
        setIconImageData(SWTUtilities.loadImage(imagePath));
    }
}
