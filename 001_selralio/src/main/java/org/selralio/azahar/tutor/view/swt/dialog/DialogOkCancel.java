/*
 * Shows a modal dialog that asks the user to confirm a deletion and returns the choice from open()
 * as a Boolean. open() builds the shell and label, adds the button row from createButtonRow, then
 * runs the event loop until the shell is disposed. Each button listener stores true or false in
 * the shared field devOk and closes the shell, so open() returns that value. If the shell closes
 * without a button press, devOk keeps its earlier value, which is null for a new instance.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DialogOkCancel extends Dialog {	
	private LanguageBundle lang;
	/**
	 * Answer written by the button listeners and returned by open(). It is not reset when open()
	 * starts, so a second call can return the first call's answer.
	 */
	Boolean devOk;
	// BUTTONS
	private Button okButton;
	private Button cancelButton;

	public DialogOkCancel(Shell parent, LanguageBundle lang) {
		super(parent);
		this.lang = lang;
	}
	
	public Object open() {
		Shell parent = getParent();
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		Shell shell =  new Shell(parent, SWT.APPLICATION_MODAL | SWT.TITLE);		
		shell.setText(lang.getString("message_warning"));
		shell.setLayout(new GridLayout(1, true));
		
		Composite global = new Composite(shell, SWT.NONE);
		GridData globalGridData = new GridData(GridData.FILL_BOTH);
		globalGridData.horizontalSpan = 2;
		global.setLayoutData(globalGridData);
		global.setLayout(new GridLayout(2, false));

		Label label = new Label(global, SWT.NONE);
		label.setText(lang.getString("message_want_to_delete"));	
		
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		
		Composite buttonRow = createButtonRow(shell);
		buttonRow.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
								
		shell.pack();
		shell.open();
		Display display = parent.getDisplay();
		// Keeps open() from returning until a listener closes the shell, so devOk is read only
		// after a button sets it.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		
		return devOk;				
	}	
	
	private Composite createButtonRow(Composite parent) {
		// init the composite
		Composite buttonRow = new Composite(parent, SWT.NONE);
		buttonRow.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		// create OK button
		okButton =  new Button(buttonRow, SWT.PUSH);
		okButton.setText(lang.getString("label_button_accept"));	
		okButton.addSelectionListener(okButtonListener);
		
		// create the cancel button
		cancelButton =  new Button(buttonRow, SWT.PUSH);
		cancelButton.setText(lang.getString("label_button_cancel"));	
		cancelButton.addSelectionListener(cancelButtonListener);
		
		return buttonRow;
	}
	
	/**
	 * Field initializers run before the constructor body, so both listeners already exist when
	 * createButtonRow attaches them.
	 */
	private final SelectionListener okButtonListener = new ButtonSelectionAdapter() {		

		public void widgetSelected(SelectionEvent e) {
			// Closing the shell that holds the pressed button ends the loop in open().
			Shell shell = ((Button)e.widget).getShell();
			devOk = (new Boolean("true"));
			shell.close();						
		}

	};	
	
	private final SelectionListener cancelButtonListener = new ButtonSelectionAdapter() {

		public void widgetSelected(SelectionEvent e) {	
			Shell shell = ((Button)e.widget).getShell();
			devOk = (new Boolean("false"));
			shell.close();						
		}

	};	
	
}
