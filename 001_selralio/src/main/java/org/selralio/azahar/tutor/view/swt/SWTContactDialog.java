/*
 * Modal dialog for creating a contact or editing the one returned by getDefault(). The user picks
 * a picture through a picto chooser and enters a name and a phone number. open() builds the shell,
 * fills the fields from the default contact if there is one, then pumps display events until the
 * shell is disposed. Save runs the name, picture and number checks in that order; once all pass it
 * either updates the default contact in the model or asks the model for a new one. exit() stores
 * the value in the result field and closes the shell, which ends the loop in open(), and Cancel
 * closes with a null result.
 */
package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.tutor.model.ContactsModel;
import org.selralio.azahar.tutor.view.AbstractContactDialog;
import org.selralio.azahar.tutor.view.swt.dialog.DialogFactory;
import org.selralio.azahar.tutor.view.swt.dialog.PictoDialog2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SWTContactDialog extends AbstractContactDialog {

    private static final String HELP_MANAGER_PREFIX = "help_manager_";

    private final SWTTutorView tutorView;

    private Shell parent;
    private Contact2 result;
    /**
     * Picture tile. Its widget data holds the chosen Picto, or null until one is picked, and the
     * save checks and the paint prompt read it from there.
     */
    private Icon picto;
    private Text name;
    private Text number;
    private Button bSave;
    private Button bCancel;

    SWTContactDialog(SWTTutorView tutorView, Shell parent, ContactsModel model) {
        super(model);
        this.tutorView = tutorView;
        setParent(parent);
    }

    public Contact2 open() {
        // Cleared so that a dialog opened a second time returns null unless it is saved again.
        this.result = null;
        Shell shell = new Shell(this.parent, SWT.TITLE | SWT.APPLICATION_MODAL);
        shell.setText(getTitle());

        // Two columns: the picture group on the left, the info group on the right, and the button
        // row spanning both.
        shell.setLayout(new GridLayout(2, false));
        createPictoGroup(shell);
        createInfoGroup(shell);
        createButtons(shell);

        // In edit mode setPicto also stores the default Picto as the tile's widget data, so
        // checkPicto accepts the picture unchanged.
        if (getDefault() != null) {
            this.name.setText(getDefault().getName());
            setPicto(getDefault().getPicto());
            this.number.setText(getDefault().getNumber());
        }

        shell.pack();
        shell.setDefaultButton(this.bSave);
        shell.open();
        // On Windows CE the save button takes focus first, and focus then moves to the name field
        // as on every platform.
        if (Platform.getInstance().isWindowsCE()) {
            this.bSave.setFocus();
        }
        this.name.setFocus();
        Display display = shell.getDisplay();
        // Blocks the caller in a local event loop. The result is filled in by exit() before the
        // shell closes.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return this.result;
    }

    private void setParent(Shell parent) {
        // A null parent is rejected at construction rather than later, when the shell is created.
        if (parent == null) {
            throw new IllegalArgumentException("parent cannot be null.");
        }
        this.parent = parent;
    }

    private void createPictoGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

        group.setText(this.lang.getString("label_image"));
        group.setLayout(new FillLayout());

        if (getDefault() != null) {
            // Edit mode loads the current picture at once, from a path made of the icons directory
            // followed by the Picto's image name.
            this.picto = new Icon(group, SWTUtilities
                    .loadImage(new StringBuffer(String.valueOf(Utils.DIR_ICONS)).append(
                            getDefault().getPicto().getImage()).toString()),
                    getDefault().getPicto().getColor());
        } else {
            // Without a default contact the tile starts blank and paints a prompt until a picture
            // is chosen.
            this.picto = new Icon(group);
            this.picto.addPaintListener(new PaintListener() {
                public void paintControl(PaintEvent e) {
                    drawNoPictoText(e);
                }
            });
        }

        // In either mode, clicking the tile opens the picture chooser.
        this.picto.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                onPictoMouseUp();
            }
        });
    }

    private void createInfoGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.horizontalSpacing = 0;
        group.setLayout(gl);

        SWTUtilities.createLabel(group, this.lang.getString("label_name"), GridData.BEGINNING);
        this.name = SWTUtilities.createText(group, SWT.SINGLE | SWT.BORDER | SWT.LEFT);

        // The same GridData is applied to both text fields. In a two-column grid a span of 2
        // cannot fit next to the label, so each field gets its own row under its label.
        GridData gd = new GridData(GridData.FILL, SWT.CENTER, true, false);
        gd.horizontalSpan = 2;
        this.name.setLayoutData(gd);

        SWTUtilities.createLabel(group, this.lang.getString("label_phone"), GridData.CENTER);
        this.number = SWTUtilities.createText(group, SWT.SINGLE | SWT.BORDER | SWT.LEFT);

        // At most 15 characters can be typed or pasted into the number field.
        this.number.setTextLimit(15);
        gd.horizontalSpan = 2;
        this.number.setLayoutData(gd);
        this.number.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                onVerifyNumber(e);
            }
        });
    }

    private void createButtons(Composite parent) {
        Composite compoButtons = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 2;

        // Equal-width columns give Save and Cancel the same share of the row.
        GridLayout gl = new GridLayout(2, true);

        compoButtons.setLayout(gl);
        compoButtons.setLayoutData(gd);

        this.bSave = new Button(compoButtons, SWT.PUSH);
        this.bSave.setText(this.lang.getString("label_button_save"));
        this.bSave.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        this.bSave.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onSave();
            }
        });

        this.bCancel = new Button(compoButtons, SWT.PUSH);
        this.bCancel.setText(this.lang.getString("label_button_cancel"));
        this.bCancel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        this.bCancel.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Cancel closes with a null result, so open() returns null.
                exit(null);
            }
        });
    }

    private void setPicto(Picto picto) {
        // The Picto itself is kept as the tile's data. Passing null clears the image, the colour
        // and the data together.
        this.picto.setData(picto);
        if (picto != null) {
            this.picto.setImageData(SWTUtilities.loadImage(new StringBuffer(String.valueOf(Utils.DIR_ICONS))
                    .append(picto.getImage()).toString()));
            this.picto.setBackgroundColor(picto.getColor());
        } else {
            this.picto.setImageData(null);
            this.picto.setBackgroundColor(null);
        }
        this.picto.redraw();
    }

    private void exit(Contact2 result) {
        this.result = result;
        // Any control's shell is the dialog shell, and closing it disposes it, which ends the
        // event loop in open().
        this.picto.getShell().close();
    }

    private void onSave() {
        // The checks short-circuit, so only the first failing check shows its message box.
        if (checkName() && checkPicto() && checkNumber()) {
            if (getDefault() != null) {
                // Edit mode updates the existing contact through the model and returns that same
                // object. Create mode returns whatever the model creates.
                this.model.updateContact(getDefault(), this.name.getText().trim(), formNumber(),
                        (Picto) this.picto.getData(), "", "");
                exit(getDefault());
            } else {
                exit(this.model.createContact(this.name.getText().trim(), formNumber(),
                        (Picto) this.picto.getData(), "", ""));
            }
        }
    }

    private String formNumber() {
        return (this.number.getText().trim());
    }

    private boolean checkName() {
        boolean result = true;
        // Only new contacts are checked: the name must be non-blank after trimming and not already
        // used in the model. In edit mode the name passes unchecked.
        if (getDefault() == null) {
            String name = this.name.getText().trim();
            result = name.length() > 0 && !this.model.isNameUsed(name);
            if (!result) {
                MessageBox msg = new MessageBox(this.name.getShell());
                msg.setText(this.lang.getString("title_error"));
                msg.setMessage(this.lang.getString("message_error_save_name"));
                msg.open();
            }
        }
        return result;
    }

    private boolean checkPicto() {
        boolean result;
        // Having no picture at all gives its own message, separate from the one for a picture
        // already in use.
        if (this.picto.getData() == null) {
            MessageBox msg = new MessageBox(this.picto.getShell());
            msg.setText(this.lang.getString("title_error"));
            msg.setMessage(this.lang.getString("message_error_no_picto"));
            msg.open();
            return false;
        }

        Picto p = (Picto) this.picto.getData();
        if (getDefault() != null) {
            // When editing, keeping the contact's own picture passes even though the model counts
            // it as used, and any other picture must be unused. Identity, not equals, decides
            // whether it is the same picture.
            result = getDefault().getPicto() == p || p != null && !this.model.isPictoUsed(p);
        } else {
            result = p != null && !this.model.isPictoUsed(p);
        }

        if (!result) {
            MessageBox msg = new MessageBox(this.picto.getShell());
            msg.setText(this.lang.getString("title_error"));
            msg.setMessage(this.lang.getString("message_error_picto"));
            msg.open();
        }

        return result;
    }

    private boolean checkNumber() {
        String pn = formNumber();
        // The trimmed number needs at least two characters: "5" is refused and "55" passes.
        boolean result = (pn.length() > 1);
        if (!result) {
            MessageBox msg = new MessageBox(this.number.getShell());
            msg.setText(this.lang.getString("title_error"));
            msg.setMessage(this.lang.getString("message_error_phone"));
            msg.open();
        }
        return result;
    }

    final void onPictoMouseUp() {
        DialogFactory factory = this.tutorView.dialogFactory(this.lang);
        PictoDialog2 dialog = factory.createPictoDialog(this.picto.getShell(), 1,
                (Picto) this.picto.getData(), null);
        dialog.setDefaultSelection((Picto) this.picto.getData());
        // Opens the chooser preselected with the current picture. A null return leaves the current
        // picture as it is.
        Picto newPicto = (Picto) dialog.open();
        if (this.picto != null && newPicto != null) {
            setPicto(newPicto);
        }
    }

    /**
     * Digits, backspace, delete and text starting with "+" or a space pass through. Anything else,
     * such as pasted text, is accepted only if it parses as a long: "123" passes and "12a" is blocked.
     */
    private void onVerifyNumber(VerifyEvent e) {
        if ('0' <= e.character && e.character <= '9') {
            return;
        }
        Log.logDebug(" e character /" + e.character + "/ text " + e.text);
        // The prefix tests look at the whole inserted text, so pasted "+34 abc" passes as well.
        if (e.character == SWT.BS || e.character == SWT.DEL || e.text.startsWith("+") || e.text.startsWith(" ")) {
            return;
        }
        try {
            // Any text that Long accepts passes here, so pasted "-12" is let through. Empty text
            // throws and is blocked.
            Long.parseLong(e.text);
            return;
        } catch (NumberFormatException ex) {
            Log.logThrowable(ex);
            e.doit = false;
        }
    }

    private void drawNoPictoText(PaintEvent e) {
        // The prompt shows only while the tile has no Picto as data. Once setPicto stores one,
        // repaints skip the prompt.
        if (e.widget.getData() == null) {
            String msg = this.lang.getString("click_to_select_img");
            e.gc.drawText(msg, 5, 10, SWT.DRAW_DELIMITER);
        }
    }

}
