/*
 * Asks for a new tag name and adds it to the shared PictoBase. It rejects an empty name and any
 * name that matches an existing tag without regard to case, keeping the dialog open in both cases.
 * An accepted name is created, saved, and passed to closeDialog, while Cancel passes null.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.swt.SWTMessageBox;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Listens for its own Save and Cancel buttons only.
 */
public class DialogNameTag extends TutorDialog implements SelectionListener {
	
	private Button saveButton;
	private Button cancelButton;
	
	private Text text;
	
	DialogNameTag(Shell parent, LanguageBundle lang){
		super(parent, lang);
	}
	
	/**
	 * The name group spans both grid columns. Its label and text field sit side by side in two
	 * equal columns.
	 */
	protected void createOptions(Composite panel){
		panel.setLayout(createGridLayout(2, true));
		
		Group global = new Group(panel, SWT.NONE);
	    global.setLayout(new GridLayout(2, true));
	    global.setText(lang.getString("title_name_tag"));
	    global.setLayoutData(new GridData(SWT.FILL,
	                      										 SWT.CENTER,false, false, 2, 1));
	    
	    Label labelName = new Label(global, SWT.NONE);
	    labelName.setText(lang.getString("label_name"));
	    labelName.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
	    
	    text = SWTUtilities.createText(global, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
	}
	
	/**
	 * Save is the shell's default button, so pressing Enter in the text field triggers it.
	 */
	protected void createButtons(){
		saveButton = addButton(lang.getString("label_button_save"), this);
		cancelButton = addButton(lang.getString("label_button_cancel"), this);
		getShell().setDefaultButton(saveButton);
		// On Windows CE the initial focus goes to the Save button, and everywhere else to the text
		// field.
		if (Platform.getInstance().isWindowsCE()) {
			saveButton.setFocus();
		} else {
			text.setFocus();	
		}		
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	/**
	 * Default selection reaches this method through widgetDefaultSelected, so it acts like a
	 * click.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == saveButton) {
			onSaveButtonClick();
		} else if (e.widget == cancelButton) {
			onCancelButtonClick();
		}
	}
	
	/**
	 * Only the exact empty string is rejected here. A name made only of spaces goes on to the
	 * duplicate check.
	 */
	private void onSaveButtonClick(){
		String name=text.getText();
		if (name.equals("")) {
			SWTMessageBox mb = new SWTMessageBox(getShell(),
                    							 SWT.ICON_ERROR, lang);
            mb.setTitle(lang.getString("message_warning"));
            mb.setMessage(lang.getString("message_error_save_name"));
            mb.open();          
		} else {
			// A duplicate has already been reported to the user inside nameUsed, so this simply
			// returns and leaves the dialog open for another try.
			if (nameUsed(getShell(),name)){
				return;
			} else {
				// The tag is created and the whole base saved before the dialog closes with the
				// name as its result.
				PictoBase.getInstance().createTag(name);
	            PictoBase.getInstance().save();
	            closeDialog(name);
		    }
	    }
	}
	
	private void onCancelButtonClick(){
		closeDialog(null);
	}
	
	/**
	 * Scans every existing tag and stops at the first case-insensitive match. For example, typing
	 * "Food" matches an existing "food". On a match it shows a message and returns true.
	 */
	private boolean nameUsed(Shell shell, String name){
		PictoBase pictoBase = PictoBase.getInstance();
		String[] tags=pictoBase.getTagList();
		for (int i=0; i<tags.length; i++){
			if (tags[i].equalsIgnoreCase(name)){
				SWTMessageBox mb = new SWTMessageBox(shell, SWT.OK, lang);
				mb.setTitle(lang.getString("message_error"));
				mb.setMessage(lang.getString("message_name_already_used"));
				mb.open();
				return true;
			}
		}
		return false;
	}
}
