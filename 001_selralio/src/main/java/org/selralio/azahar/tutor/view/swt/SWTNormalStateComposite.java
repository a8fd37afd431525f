/*
 * Shows the states linked to one StateData as a list with Add and Remove buttons. The constructor
 * registers this object as that StateData's observer. The buttons change only the StateData: Add
 * offers the available states in a list dialog and adds the chosen one, and Remove removes each
 * selected entry. The visible list changes only through the onStateAdded and onStateRemoved
 * callbacks. onAvailableChanged enables Add only while unassigned states remain.
 */
package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.StateData;
import org.selralio.azahar.tutor.observer.StateDataObserver;
import org.selralio.azahar.tutor.view.swt.dialog.DialogFactory;
import org.selralio.azahar.tutor.view.swt.dialog.DialogList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;

class SWTNormalStateComposite implements StateDataObserver {
    private final SWTTutorView tutorView;
    private final LanguageBundle lang;
    private final StateData stateData;
    private final Composite composite;
    private final Button addButton;
    private final Button removeButton;
    private final List list;

    SWTNormalStateComposite(SWTTutorView tutorView, Composite parent, StateData newStateData, LanguageBundle lang) {
        this.tutorView = tutorView;
        stateData = newStateData;
        stateData.addObserver(this);
        this.lang = lang;

        final Group group;

        group = new Group(parent, SWT.NONE);

        // The title key is built from the lower-cased state name, so the name "Foo" gives
        // next_states_group_foo. Two spaces are appended to the translated text.
        group.setText(lang.getString(new StringBuffer(
                "next_states_group_").append(
                stateData.getName().toLowerCase()).toString())
                + "  ");
        group.setLayout(new GridLayout(2, true));

        composite = group;

        list = new List(composite, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);

        // The list spans both grid columns above the two buttons and asks for a box half as tall
        // as it is wide.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);

        gd.widthHint = SWTUtilities.TEXT_WIDTH;
        gd.heightHint = SWTUtilities.TEXT_WIDTH / 2;
        list.setLayoutData(gd);
        // Java runs field initialisers before the constructor body, so the listener fields are
        // already non-null here.
        list.addSelectionListener(onListSelection);

        addButton = new Button(composite, SWT.PUSH);
        addButton.setText(lang.getString("label_button_add"));
        addButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false,
                false));
        addButton.addSelectionListener(onAddButtonNextStates);

        removeButton = new Button(composite, SWT.PUSH);
        removeButton.setText(lang.getString("label_button_remove"));
        removeButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false,
                false));
        removeButton.addSelectionListener(onRemoveButtonNextStates);
        // Remove starts disabled and is enabled by the first list selection.
        removeButton.setEnabled(false);
    }

    Composite getComposite() {
        return composite;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.selralio.azahar.tutor.observer.StateDataObserver#onAvailableChanged()
     */
    public void onAvailableChanged() {
        addButton.setEnabled(stateData.thereAreStatesUnassigned());
    }

    /*
     * (non-Javadoc)
     *
     * @see org.selralio.azahar.tutor.observer.StateDataObserver#onStateAdded(java.lang.String)
     */
    public void onStateAdded(String name) {
        // Names already shown are skipped, so repeated notifications never create duplicate rows.
        if (list.indexOf(name) < 0) {
            list.add(name);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.selralio.azahar.tutor.observer.StateDataObserver#onStateRemoved(java.lang.String)
     */
    public void onStateRemoved(String name) {
        // SWT's List.remove(String) throws IllegalArgumentException when the name is absent, so
        // each removal must match an earlier addition.
        list.remove(name);
    }

    // Listener implementations for components
    private SelectionListener onListSelection = new ButtonSelectionAdapter() {

        public void widgetSelected(final SelectionEvent e) {
            removeButton.setEnabled(true);
        }

    };
    private SelectionListener onAddButtonNextStates = new ButtonSelectionAdapter() {

        public void widgetSelected(final SelectionEvent e) {
            DialogFactory factory;
            DialogList dialog;
            String item;

            factory = tutorView.dialogFactory(lang);
            dialog = factory.createListDialog(composite.getShell(),
                    stateData.getAvailable());
            dialog
                    .setText(lang.getString(new StringBuffer(
                            "title_dialog_choose_").append(
                            stateData.getName().toLowerCase()).toString()));

            // A null result means the dialog closed without a choice, and nothing is added.
            item = (String) dialog.open();

            if (item != null) {
                stateData.add(item);
            }
        }

    };
    private SelectionListener onRemoveButtonNextStates = new ButtonSelectionAdapter() {

        public void widgetSelected(final SelectionEvent e) {
            Control control = (Control) e.widget;
            // The selection is read into an array once, so the loop is unaffected when observer
            // callbacks remove list rows as each state is removed.
            String[] selectedItems = list.getSelection();

            for (int i = 0; i < selectedItems.length; i++) {
                stateData.remove(selectedItems[i]);
            }

            // e.widget is the Remove button itself. It is disabled again because the removed rows
            // leave nothing selected.
            control.setEnabled(false);
        }

    };
}
