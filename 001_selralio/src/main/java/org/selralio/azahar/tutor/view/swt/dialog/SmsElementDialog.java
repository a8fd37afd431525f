package org.selralio.azahar.tutor.view.swt.dialog;

import java.io.File;
import java.util.Arrays;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.ImageGridComposite;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog to display a list of images for selection. Used by the
 * SMS implementation.
 * 
 */
public class SmsElementDialog extends Dialog {

    /**
     * Tag of the pictograms offered in this dialog.
     */
    private static final String SMS_TAG =
        "sms";
    /**
     * Background colour that sets pictograms apart from plain images in the grid.
     */
    private static final Color COLOR_PICTO =
        new Color(128,192,255);
    private static final Color COLOR_IMAGE =
        new Color(205, 156, 112);
    
    private LanguageBundle lang;
    private String def;
    private final PictoBase pictoBase;
    private ImageGridComposite imgPanel;
    private int imgIndex = -1;
    /**
     * Icon name suffixed with "P" or "I", or null when cancelled.
     */
    private String result;
    
    /**
     * Builds the dialog. Callers need to call
     * {@link setLanguageBundle()} and
     * {@link setDefault()} before {@link open()}
     * @param parent the parent shell
     */
    public SmsElementDialog(final Shell parent) {
        // setLanguageBundle must be called before open, because createButtons reads lang.
        super(parent);
        pictoBase = PictoBase.getInstance();
    }
    
    /**
     * Provides the localized strings to be shown.
     * @param lang the strings to be shown.
     */
    public void setLanguageBundle(final LanguageBundle lang) {
        this.lang = lang;
    }
    
    /**
     * Sets the image that will be initially selected
     * @param def the path of the image to be tagged
     * as default. <code>null</code> if none should be
     * marked as default.
     */
    public void setDefault(final String def) {
        this.def = def;
    }
    
    /**
     * Creates and launches the modal dialog window
     * @return selection, a <code>String</code> containing an icon file 
     * suffixed with "I" for images or "P" for pictograms, or 
     * <code>null</code> if canceled
     */
    public String open() {
        // Reset so that a dialog reopened and then closed without accepting returns null rather
        // than the earlier choice.
        result = null;
        Shell shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.TITLE);
        shell.setText(getText());
        shell.setLayout(new GridLayout(1, false));
        imgPanel = createImageComposite(shell);
        createButtons(shell);
        shell.open();
        
        loadPictosAndImages(imgPanel);

        // MESSAGE LOOP
        final Display disp = shell.getDisplay();
        while (!shell.isDisposed()){
            if(!disp.readAndDispatch()){
                disp.sleep();
            }
        }
        return result;
    }
    
    private ImageGridComposite createImageComposite(final Composite parent) {
        ImageGridComposite res = new ImageGridComposite(parent);
        res.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return res;
    }
    
    private void createButtons(final Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        panel.setLayout(layout);
        Button bOK = new Button(panel, SWT.PUSH);
        bOK.setText(lang.getString("label_button_accept"));
        bOK.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
        bOK.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // Accepting returns the grid's current selection data.
                exit(false);
            }
        });
        Button bCancel = new Button(panel, SWT.PUSH);
        bCancel.setText(lang.getString("label_button_cancel"));
        bCancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        bCancel.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                exit(true);
            }
        });
    }
        
    private void loadPictosAndImages(final ImageGridComposite parent) {
        // retrieve all SMS pictograms and sort them
        Picto[] pictos = pictoBase.getPictos(SMS_TAG);
        Arrays.sort(pictos);
        // Boundary between the two groups: cells below imgIndex are pictograms and the rest are
        // images. For example, 3 pictos and 2 images give 5 cells, 0-2 pictograms and 3-4 images
        // taken from images[i-3].
        imgIndex = pictos.length;
        String[] images = getImages();
        // batch them all
        String[] paths = new String[pictos.length + images.length];
        Color[] colors = new Color[paths.length];
        // data will hold the name and the element type (P or I)
        Object[] userData = new Object[paths.length];
        int defIndex = -1;
        for(int i = 0; i < paths.length; i++) {
            if(i < imgIndex) {
                // generate a pictogram
                paths[i] = Utils.DIR_ICONS + pictos[i].image;
                colors[i] = COLOR_PICTO;
                userData[i] = pictos[i].name + "P";
            } else {
                // File.list returns bare names, so the folder is prepended here and the bare name
                // goes into the user data.
                paths[i] = Utils.DIR_IMAGES + images[i-imgIndex];
                colors[i] = COLOR_IMAGE;
                userData[i] = images[i-imgIndex] + "I";
            }
            // check whether it is the default
            if(paths[i].equals(def)) {
                defIndex = i;
            }
        }
        // load them in the composite
        parent.removeAllImages();
        parent.addImageArrays(paths, colors, userData);
        if(defIndex >= 0) {
            parent.setSelectionByIndex(defIndex);
        }
        parent.layout();
    }
    
    private String[] getImages() {
        File folder = new File(Utils.DIR_IMAGES);
        return folder.list(SWTUtilities.supportedImageFormatFilter);
    }
    
    private void exit(final boolean cancel) {
        // The user data already carries the "P" or "I" suffix added in loadPictosAndImages.
        result = cancel ? null : (String) imgPanel.getSelectionUserData();
        Shell shell = imgPanel.getShell();
        shell.close();
    }
}
