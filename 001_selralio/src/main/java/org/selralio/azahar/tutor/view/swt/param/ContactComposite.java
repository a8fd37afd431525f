/*
 * A parameter editor that lets the user pick a contact, showing its picto image on a coloured
 * square next to a change button. Contacts are found by name in the shared contact base, and
 * getValue returns the chosen contact's name. A mouse-up on the square and a button press both
 * open the same selection dialog. A new pick is stored and then reported through
 * controller.updateModel.
 */
package org.selralio.azahar.tutor.view.swt.param;

import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.core.contacts.ContactBase;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.swt.SWTImage;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.Icon;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.dialog.ContactDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Composite for the user to select contacts.
 * 
 */
public class ContactComposite extends ParamComposite {
    
    /** The contact base. */
    private final static ContactBase contactbase = ContactBase.getInstance();

    /** The contact box. */
    private final Icon contactBox;

    /** The contact. */
    private Contact2 contact;

    /**
     * Instantiates a new contact composite.
     * 
     * @param parent The parent.
     * @param style The style.
     * @param param The parameter selector to interact with this parameter.
     * @param lang The language bundle.
     */
    public ContactComposite(Composite parent, int style, Parameter param, LanguageBundle lang)
    {
        super(parent, style, param, lang);

        composite.setLayout(createLayout());
        createLabel(1);

        // contactBox is final, so it must be assigned here, and it is built before update(param,
        // null) runs so that setValue has a box to draw on.
        contactBox = createContactBox();

        createButton();
        
        composite.layout();
        update(param, null);
    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.tutor.view.swt.param.ParamComposite#getValue()
     */
    @Override
    public String getValue() {
        // Returns null while no contact is chosen; otherwise the name, which is the key setValue
        // looks up, so a value read here can be passed back to setValue.
        return (contact != null) ? contact.getName() : null;
    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.tutor.view.swt.param.ParamComposite#setValue(java.lang.String)
     */
    @Override
    public void setValue(String value) {
        // A null value clears the selection. A name that contactbase.get does not resolve reaches
        // the same cleared branch if that call returns null.
        contact = (value != null) ? contactbase.get(value) : null;

        SWTImage imageData;
        Color bgColor;
        if (contact == null) {
            imageData = null;
            bgColor = null;
            // Only the cleared branch notifies the controller; resolving a contact here leaves the
            // model untouched.
            controller.updateModel();
        } else {
            imageData = loadImage(contact.getPicto().image);
            bgColor = contact.getPicto().color;
        }

        // On the cleared path both values are null, which empties the square's image and
        // background.
        this.contactBox.setImageData(imageData);
        this.contactBox.setBackgroundColor(bgColor);
        this.contactBox.redraw();
    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.tutor.view.swt.param.ParamComposite#checkParameter(org.selralio.azahar.tutor.model.parameter.Parameter)
     */
    @Override
    protected boolean checkParameter(Parameter p) {
        // Accepts the parameter only when it carries a "CONTACT" condition.
        if (p.getCondition("CONTACT") != null) {
            return true;
        }
        return false;
    }

    // --------------------------------------------------------------------------
    // Composite creation
    // --------------------------------------------------------------------------

    /**
     * Creates the layout.
     * 
     * @return the layout
     */
    private Layout createLayout()
    {
        GridLayout gridLayout = new GridLayout(2, false);
        return gridLayout;
    }

    /**
     * Creates the contact box.
     * 
     * @return the composite
     */
    private Icon createContactBox()
    {
        Icon c = new Icon(composite);
        // Both size hints use PICTO_SIZE, so the box is a fixed square aligned to the end of its
        // cell.
        GridData gridData = new GridData(SWT.END, SWT.CENTER, false, false);
        gridData.widthHint = SWTUtilities.PICTO_SIZE;
        gridData.heightHint = SWTUtilities.PICTO_SIZE;
        c.setLayoutData(gridData);
        c.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                onContactBoxMouseUp();
            }
        });

        return c;
    }

    /**
     * Shared by the box's mouse-up and the button. The dialog opens preselected on the current
     * contact, and its open call supplies the result.
     */
    final void onContactBoxMouseUp()
    {
        ContactDialog dialog = new ContactDialog(composite.getShell());
        dialog.setLanguageBundle(lang);
        dialog.setDefault(contact);
        dialog.setText(lang.getString("title_select_a_contact"));

        Contact2 newContact = dialog.open();

        // A null result or a contact equal to the current one changes nothing, so the model is not
        // updated needlessly.
        if (newContact != null && !newContact.equals(contact)) {
            this.contactBox.setImageData(loadImage(newContact.getPicto().image));
            this.contactBox.setBackgroundColor(newContact.getPicto().color);
            this.contactBox.redraw();

            // Sets the contact as active
            this.contact = newContact;
            // Runs after contact is assigned, so a getValue call made while the model updates
            // already returns the new name.
            controller.updateModel();
        }
    }

    /**
     * Loads an image from icons directory.
     *
     * @param filename the filename
     * @return the image
     */
    private SWTImage loadImage(String filename)
    {
        // The path is DIR_ICONS followed directly by the filename with no separator added, so any
        // separator must already be part of one of them.
        StringBuffer sb = new StringBuffer();
        sb.append(Utils.DIR_ICONS);
        sb.append(filename);
        return SWTUtilities.loadImage(sb.toString());
    }

    /**
     * Creates the button.
     */
    private void createButton()
    {
        Button button = new Button(composite, SWT.PUSH);
        button.setText(lang.getString("label_button_change_contact"));
        GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        button.setLayoutData(gd);

        // Pressing the button runs the same handler as clicking the contact box.
        button.addSelectionListener(new ButtonSelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // opens the contact selection dialog.
                onContactBoxMouseUp();
            }
        });
    }

}
