package org.selralio.azahar.tutor.view.swt.dialog;

import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.core.contacts.ContactBase;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.ImageGridComposite;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Diálogo que se muestra al inicio para seleccionar un contacto o crear uno nuevo.
 */
public class ContactDialog extends Dialog {

    // Elementos globales
    private static final ContactBase contactbase = ContactBase.getInstance();
    private LanguageBundle lang;
    private Contact2 result;
    private Contact2 def;

    // Objetos del UI
    private ImageGridComposite contactPanel;
    private Button bNew;
    private Button bEdit;
    private Button bCancel;
    private Button bOK;

    public ContactDialog(Shell parent) {
        super(parent);
    }

    /**
     * The default is matched by identity against the objects from ContactBase.getAll(), so only
     * that same instance is preselected. An equal copy or null leaves nothing selected.
     */
    public void setDefault(Contact2 contact) {
        this.def = contact;
    }

    /**
     * Must be set before open(), since the button labels are read from this bundle while the
     * dialog is built.
     */
    public void setLanguageBundle(LanguageBundle lang) {
        this.lang = lang;
    }

    /**
     * Obtiene el contacto seleccionado (o null si se cancela).
     */
    public Contact2 open() {

        // Inicializar
        this.result = null;

        // Configurar interfaz
        final Shell shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.TITLE);
        shell.setText(getText());
        shell.setLayout(new GridLayout(1, true));

        // Agregar el grupo principal
        createGroup(shell);

        // Crear los botones
        createButtons(shell);

        // Mostrar el diálogo
        shell.open();

        // Cargar la lista de contactos
        loadContacts(contactPanel);

        // Hasta que se cierre el diálogo (presionando botones, etc.)...
        Display display = shell.getDisplay();
        // Blocks until the shell is disposed. exit() fills in result before closing, so result
        // stays null if the shell goes away by any other path.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        // Devolver el contacto seleccionado
        return this.result;
    }

    private Group createGroup(Composite parent) {

        // Crear un grupo para el panel
        Group group = new Group(parent, 0);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        group.setLayout(new GridLayout(1, false));

        // Crear el panel de pictogramas
        contactPanel = new ImageGridComposite(group);
        contactPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Reads bEdit and bOK, which createButtons creates later. This holds only because the
        // first selection is set in loadContacts, after both buttons exist.
        contactPanel.addSelectionUpdatedListener(new ImageGridComposite.SelectionUpdatedListener() {
            public void updatedSelection(Object userData) {
                bEdit.setEnabled(userData != null);
                bOK.setEnabled(userData != null);
            }
        });

        return group;
    }

    private void createButtons(Composite parent) {

        // Crear el panel de botones
        Composite panel = new Composite(parent, 0);
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout layout = new GridLayout(4, false);
        // No margins, so the button row lines up with the edges of the group above.
        layout.marginHeight = layout.marginWidth = 0;
        panel.setLayout(layout);

        // Crear el botón de nuevo
        bNew = new Button(panel, SWT.PUSH);
        bNew.setText(lang.getString("label_button_new"));
        // Only this first button grabs the extra width, and with END alignment that pushes all
        // four buttons to the right.
        bNew.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        bNew.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // A null contact tells the edit dialog to create a new one.
                openEditContactDialog(null);
            }
        });

        // Crear el botón de editar
        bEdit = new Button(panel, SWT.PUSH);
        bEdit.setText(lang.getString("label_button_edit"));
        bEdit.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        bEdit.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                openEditContactDialog((Contact2) contactPanel.getSelectionUserData());
            }
        });

        // Crear el botón de aceptar
        bOK = new Button(panel, SWT.PUSH);
        bOK.setText(lang.getString("label_button_ok"));
        bOK.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        bOK.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                exit(false);
            }
        });

        // Crear el botón de cancelar
        bCancel = new Button(panel, SWT.PUSH);
        bCancel.setText(lang.getString("label_button_cancel"));
        bCancel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        bCancel.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                exit(true);
            }
        });
    }

    /**
     * Carga todos los contactos disponibles en el panel.
     */
    private void loadContacts(ImageGridComposite parent) {

        // Obtener los contactos
        Contact2[] contacts = contactbase.getAll();

        // Agregar los contactos
        String[] paths = new String[contacts.length];
        Color[] colors = new Color[contacts.length];
        // Stays -1 when the default is null or not among the loaded contacts, and is passed to
        // setSelectionByIndex as is.
        int defIndex = -1;
        for (int i = 0; i < contacts.length; i++) {
            paths[i] = Utils.DIR_ICONS + contacts[i].getPicto().image;
            colors[i] = contacts[i].getPicto().color;
            if (contacts[i] == def) {
                defIndex = i;
            }
        }
        // Each contact becomes the user data of its image, at the same index as its path and
        // color, hence the Contact2 casts on the selection.
        parent.addImageArrays(paths, colors, contacts);

        // Seleccionar el valor por defecto
        parent.setSelectionByIndex(defIndex);

        // Actualizar el layout
        parent.layout();
    }

    /**
     * On cancel the result is always null. Otherwise it is the current selection, which can also
     * be null. Closing the shell ends the loop in open().
     */
    private void exit(boolean cancel) {

        // Obtener el contacto seleccionado
        this.result = cancel ? null : (Contact2) contactPanel.getSelectionUserData();

        // Cerrar el diálogo
        contactPanel.getShell().close();
    }

    private void openEditContactDialog(Contact2 contact) {

        // Llamar al diálogo para editar/crear un contacto
        EditContactDialog dialog = new EditContactDialog(bNew.getShell());
        dialog.setLanguageBundle(lang);
        dialog.setContact(contact);
        Contact2 newContact = dialog.open();

        // Si devolvió un contacto (editado o nuevo), actualizar
        if (newContact != null) {
            // Cleared first because loadContacts only adds images. The reload re-reads ContactBase
            // and preselects the default again, not the edited contact.
            contactPanel.removeAllImages();
            loadContacts(contactPanel);
        }
    }

}
