/*
 * Turns the image chosen in this dialog into a new pictogram for the given application. It asks
 * PictoBase to create the pictogram and puts the image file into the icons folder if it is not
 * already there. It then opens EditPictoDialog on the new pictogram. The edited pictogram becomes
 * this dialog's result.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import java.io.File;
import java.io.IOException;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.util.Files;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class NewPictoDialog extends ImageDialog2 {
	
	/**
	 * Passed to createPicto as the application the new pictogram belongs to.
	 */
	private String appName;
	
	/**
	 * Builds a new "new pictogram" dialog.
	 * @param parent a <code>Shell</code> object, the parent.
	 * @param lang a <code>LanguageBundle</code> object, the application
	 * string bundle.
	 * @param appName the application the new pictogram belongs to.
	 */
	public NewPictoDialog(final Shell parent, final LanguageBundle lang, String appName) {
		super(parent, lang);
		this.appName = appName;
	}
	
	/**
	 * Sets inserted image as new pictogram, calls edit dialog and
	 * returns entered value.
	 */
	protected void onSelectButtonPressed() {
		// Records whether this call copied the image, so a cancelled edit deletes only a file it
		// created.
		boolean copy = false;
        if(getSelected() != null){
            File src = new File(getSelected());
            Picto selectedPicto = PictoBase.getInstance().createPicto("", src.getName(), 
                    null, new Color(255, 128, 128), appName);
            // A null pictogram is reported to the user as the image being already in use.
            if (selectedPicto == null){
            	MessageBox msg = new MessageBox(getShell());
            	msg.setText(lang.getString("title_error"));
            	msg.setMessage(lang.getString("message_image_already_used"));
            	msg.open();
            } else {
            	File dest = new File(Utils.DIR_ICONS + selectedPicto.image);
            	// File.compareTo compares pathnames, so zero means the source already is the icon
            	// path and no copy is made.
            	if(src.compareTo(dest) != 0) {
            		copy = true;
            		try {
						Files.copyFile(src, dest);
					} catch (IOException io) {
						Log.logThrowable(io);
					}
            	}
            	EditPictoDialog editPictoDialog = new EditPictoDialog(getShell(), lang, selectedPicto);
                Picto pictoDialog = editPictoDialog.open();
                // A null from the edit dialog is treated as a cancel, and any file this call
                // copied is deleted again.
                if(pictoDialog == null) {
                	if(copy) {
                		if(Utils.deleteFile(dest)) {
                			MessageBox msg = new MessageBox(getShell());
                			msg.setMessage(lang.getString("message_delete_ok"));
                			msg.open();
                		}
                	}
                }
                // The result is stored even when it is null, so the caller sees null after a
                // cancelled edit.
                this.setResult(pictoDialog);
                this.getShell().close();                
            }	
        }
	}
}
