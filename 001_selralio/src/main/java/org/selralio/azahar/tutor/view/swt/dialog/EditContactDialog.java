package org.selralio.azahar.tutor.view.swt.dialog;

import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.core.contacts.ContactBase;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.Icon;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Create a new user o modify an existing one.
 * 
 */
public class EditContactDialog extends Dialog {

	/**
	 * Shared store used both to check that the name, picto and number are unused and to create new
	 * contacts.
	 */
	private static final ContactBase contactbase = ContactBase.getInstance();

	/**
	 * Actual language bundle
	 */
	private LanguageBundle lang;

	/**
	 * Contact result, null if cancel or the user too tired to press the right button
	 */
	private Contact2 result;

	/**
	 * If null a user is created, if not the user is modified
	 */
	private Contact2 contact;

	/**
	 * Icon used to show the profile image of the contact
	 */
	private Icon picto;
	
	/**
	 * Text box of the name of the contact
	 */
	private Control name;

	/**
	 * Text box of the number of the contact
	 */
	private Text number;

	/**
	 * Save button props
	 */
	private Button bSave;

	/**
	 * Cancel
	 */
	private Button bCancel;

	/**
	 * Retrieve a instance of the EditContactDialog
	 * 
	 * @param parent the parent shell
	 */
	public EditContactDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Set the language to use in strings
	 * 
	 * @param lang LanguageBundle
	 */
	public void setLanguageBundle(LanguageBundle lang) {
		this.lang = lang;
	}

	/**
	 * Set the conctact that will be edited or null if a new one must be created
	 * 
	 * @param contact contnat
	 */
	public void setContact(Contact2 contact) {
		// Must be called before open(). The picto and info groups choose their widgets by whether
		// this is null.
		this.contact = contact;
	}

	/**
	 * Open the dialog window
	 * 
	 * @return the contact or null if canceled
	 */
	public Contact2 open() {
		// Cleared so a reused dialog does not return the previous result when it is closed without
		// saving.
		result = null;		
		Shell shell =  new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.TITLE);		
		shell.setText(lang.getString("title_contact"));
		// Two columns: the picto group sits beside the info group, and Save and Cancel go on the
		// next row. Save grabs the spare width, so both buttons end up on the right.
		shell.setLayout(new GridLayout(2, true));

		createPictoGroup(shell);
		createInfoGroup(shell);
		createButtons(shell);
	
		if (contact != null) {
			((Label) name).setText(contact.getName());
			setPicto(contact.getPicto());
			// substring(1) drops the leading '+' that formNumber() adds, since the "+" label
			// already stands before the field; "+34600" becomes "34600".
			number.setText(contact.getNumber().substring(1));
		}
		
		shell.setDefaultButton(bSave);
		shell.pack();
		
		shell.open();		
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}		
		return result;
	}

	private void createPictoGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));		
		group.setText(lang.getString("label_pictograms"));
		group.setLayout(new FillLayout());
			
		if ( contact != null ) {
			// MODIFICATION OF CONTACT
			picto = new Icon(group, SWTUtilities.loadImage(new StringBuffer(Utils.DIR_ICONS).append(contact.getPicto().image).toString()), contact.getPicto().color);
		} else {
			picto = new Icon(group);
		}
		
		picto.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				onPictoMouseUp();		
			}
		});
	}

	private void createInfoGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		// Three columns: the name label, then the name spanning two columns; next row: the phone
		// label, a fixed "+", then the number.
		group.setLayout(new GridLayout(3, false));
		
		// Name label
		SWTUtilities.createLabel(group, lang.getString("label_name"), 1);

		if ( contact != null ) {
			// MODIFY CONTACT
			name = new Label(group, SWT.NONE);
		} else {
			// NEW CONTACT
			name = SWTUtilities.createText(group, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		}
		
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true,  false, 2, 1); // Center and fill
		name.setLayoutData(gd);


		SWTUtilities.createLabel(group, lang.getString("label_phone"), 1);
	
		SWTUtilities.createLabel(group, "+", 1);

		number = SWTUtilities.createText(group, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		// At most 15 digits, so formNumber() yields at most 16 characters, within the buffer's
		// initial 20.
		number.setTextLimit(15);
		number.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				onVerifyNumber(e);
			}
		});
	}

	private void createButtons(Composite parent) {
		bSave = new Button(parent, SWT.PUSH);
		bSave.setText(lang.getString("label_button_save"));
		bSave.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		bSave.addSelectionListener(new ButtonSelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onSave();
			}
		});

		bCancel = new Button(parent, SWT.PUSH);
		bCancel.setText(lang.getString("label_button_cancel"));
		bCancel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		bCancel.addSelectionListener(new ButtonSelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {				
				exit(null);
			}
		});
	}

	/**
	 * result is set before closing because closing the shell ends the loop in open(), which then
	 * returns it.
	 */
	private void exit(Contact2 result) {
		this.result = result;
		picto.getShell().close();		
	}

	private void onSave() {
		// Checks short-circuit at the first failure, so only one error box is shown per save
		// attempt.
		if ( checkName() && checkPicto() && checkNumber() ) {
			if ( contact != null ) {
				// edit an existing user: its name stays, the number and picto are applied
				contactbase.update(contact, contact.getName(), formNumber(),
						(Picto)picto.getData(), contact.getTone(), contact.getMsgCall());
				exit(contact);
			} else {
				// new serUser, save
				exit(contactbase.create(((Text)name).getText().trim(),  formNumber()  , (Picto)picto.getData(), "", ""));
			}
		}
	}

	/**
	 * Prefixes '+' to the trimmed field: " 600123 " gives "+600123".
	 */
	private String formNumber() {
		StringBuffer sb = new StringBuffer(20);
		sb.append('+').append(number.getText().trim());
		return sb.toString();
	}

	private boolean checkName() {
		boolean result = true;
		
		if ( contact == null ) {
			// Trimmed, so a name of only spaces is rejected. When editing, the name is a fixed
			// Label and this check is skipped.
			String name = ((Text)this.name).getText().trim();
			// not used name
			result = name.length() > 0 && !contactbase.isNameUsed(name);
			if ( !result ) {
				MessageBox msg = new MessageBox(this.name.getShell());
				msg.setText(lang.getString("title_error"));
				msg.setMessage(lang.getString("message_error_save_name"));
				msg.open();
			}
		}
		
		return result;
	}

	private boolean checkPicto() {
		Picto p = (Picto)picto.getData();
		boolean result = false;
		if ( contact != null ) {
			// A picto is ok if is unsed or is the currently selection
			result = contact.getPicto() == p || (p != null && !contactbase.isPictoUsed(p));
		} else {
			//check if not null and unused
			result = p != null && !contactbase.isPictoUsed(p);
		}
		if ( !result ) {
			MessageBox msg = new MessageBox(picto.getShell());
			msg.setText(lang.getString("title_error"));
			msg.setMessage(lang.getString("message_error_picto"));
			msg.open();
		}
		return result;
	}

	private boolean checkNumber() {
		String pn = formNumber();
		boolean result;
		
		if ( contact != null ) {
			// The contact's own unchanged number passes although it is in use. length() > 1
			// requires at least one digit after '+'.
			result = contact.getNumber().equals(pn) || (pn.length() > 1 && !contactbase.isPhoneNumberUsed(pn));
		} else {
			//check if not null and unused
			result = pn.length() > 1 &&  !contactbase.isPhoneNumberUsed(pn);
		}
		
		if ( !result ) {
			MessageBox msg = new MessageBox(number.getShell());
			msg.setText(lang.getString("title_error"));
			msg.setMessage(lang.getString("message_error_phone"));
			msg.open();
		}
		
		return result;
	}

	private void setPicto(Picto picto) {
		this.picto.setData(picto);
		// A null picto clears both the image and the colour, leaving the icon empty.
		if ( picto != null ) {
			this.picto.setImageData(SWTUtilities.loadImage(new StringBuffer(Utils.DIR_ICONS).append(picto.image).toString()));
			this.picto.setBackgroundColor(picto.color);
		} else {
			this.picto.setImageData(null);
			this.picto.setBackgroundColor(null);
		}

		this.picto.redraw();
	}

	final void onPictoMouseUp() {
		PictoDialog2 dialog = new PictoDialog2(picto.getShell(), lang, (Picto)picto.getData(), null);
		Picto newPicto = (Picto)dialog.open();
		if ( newPicto != null ) {
			setPicto(newPicto);
		}
	}

	private void onVerifyNumber(VerifyEvent e) {
		// Any event inserting text with a character outside '0'..'9' is cancelled, so only digits
		// get into the field.
		if ( !e.text.matches("[0-9]*") ) {
			e.doit = false;
		}
	}

}
