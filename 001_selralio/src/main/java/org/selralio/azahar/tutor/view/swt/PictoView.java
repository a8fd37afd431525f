/*
 * Displays a picto through the inherited icon-with-text widget, copying its text, background color
 * and image, or clearing all three. System pictos, as decided by PictoBase, show a localized label
 * from the static lang bundle instead of their own text, or empty text when no bundle has been
 * assigned.
 */
package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.ui.swt.SWTImage;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.eclipse.swt.widgets.Composite;

public class PictoView extends IconWithText {
    private static PictoBase pictoBase = PictoBase.getInstance();
    
    /**
     * Static and shared by every instance; while it is null, system pictos get an empty label.
     */
    protected static LanguageBundle lang;

    protected Picto  picto;
    protected String imagePath;
    
    public PictoView(Composite parent) {
        this(parent, null);
    }
    
    public PictoView(Composite parent, Picto picto) {
        super(parent);
        
        setPicto(picto);
    }
    
    public void setPicto(Picto picto) {
        this.picto=picto;
        
        // A picto without an image is cleared like null, although the picto field still keeps it.
        if(picto!=null && picto.getImage()!=null) {
            if( pictoBase.isSystem(picto) ) {
                if( lang!=null )
                    setText(lang.getString("label_system_picto_name"));
                else
                    setText("");
            } else {
                setText(picto.getText());
            }
            setIconColor(picto.getColor());
            // Kept alongside the picto as the icons directory followed by the image name.
            imagePath = Utils.DIR_ICONS + picto.getImage();
            setIconImageData((SWTImage)Image.loadImage(imagePath));
        } else {
            setText(null);
            setIconColor(null);
            imagePath=null;
            setIconImageData((SWTImage)null);
        }
    }
    
    public Picto getPicto() {
        return picto;
    }
}
