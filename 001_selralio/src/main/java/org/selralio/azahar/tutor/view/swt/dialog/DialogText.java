/*
 * Collects one name from the user in a single-line text field inside a titled group. The OK
 * button, or the default selection, returns the typed text through closeDialog, but an empty field
 * shows an error box and leaves the dialog open. Cancel closes the dialog with a null result.
 * createButtons gives focus to the field built in createOptions, so it relies on createOptions
 * having run first.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import org.selralio.azahar.Platform;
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

public class DialogText extends TutorDialog implements SelectionListener
{
	private Button okButton;
	private Button cancelButton;
	private Text text;

	DialogText(Shell parent, LanguageBundle lang)
	{
		super(parent, lang);
	}

	protected void createOptions(Composite panel)
	{
		// Two equal columns; the group below spans both of them, so it takes the full width.
		panel.setLayout(createGridLayout(2, true));

		// ==========================================================================
		// Nombre
		Group global = new Group(panel, SWT.NONE);
		global.setLayout(new GridLayout(2, false));
		global.setText(lang.getString("title_name_tag"));
		global.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2,
				1));

		Label labelName = new Label(global, SWT.NONE);
		labelName.setText(lang.getString("label_name"));
		labelName.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		text = SWTUtilities.createText(global, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	protected void createButtons()
	{
		okButton = addButton(lang.getString("label_button_ok"), this);
		cancelButton = addButton(lang.getString("label_button_cancel"), this);
		getShell().setDefaultButton(okButton);
		// On Windows CE focus goes to the OK button; on other platforms it goes to the text field
		// so the user can type at once.
		if (Platform.getInstance().isWindowsCE())
		{
			okButton.setFocus();
		}
		else
		{
			text.setFocus();
		}
	}

	/**
	 * Handles a default selection, such as Enter, the same way as a click.
	 */
	public void widgetDefaultSelected(SelectionEvent e)
	{
		widgetSelected(e);
	}

	public void widgetSelected(SelectionEvent e)
	{
		if (e.widget == okButton)
			onOkButtonClick();
		else if (e.widget == cancelButton)
			onCancelButtonClick();
	}

	private void onOkButtonClick()
	{
		String name = text.getText();
		// Only an exactly empty string is refused, so a name made only of spaces is accepted.
		if (name.equals(""))
		{
			SWTMessageBox mb = new SWTMessageBox(getShell(), SWT.ICON_ERROR,
					lang);
			mb.setTitle(lang.getString("message_warning"));
			mb.setMessage(lang.getString("message_error_save_name"));
			mb.open();
		}
		else
			closeDialog(name);
	}

	private void onCancelButtonClick()
	{
		// A null result tells the caller the dialog was cancelled.
		closeDialog(null);
	}
}
