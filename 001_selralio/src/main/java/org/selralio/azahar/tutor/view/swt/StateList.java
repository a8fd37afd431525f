/*
 * Shows a titled group holding a read-only combo of state names across both grid columns, with New
 * and Delete buttons beneath it. As a StateListObserver it mirrors the model: created states are
 * appended and selected, deleted ones removed, and the combo stays disabled whenever it is empty.
 * Callers attach their own listeners for selection and the two buttons, and read or set the
 * selection by name.
 */
package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.observer.StateListObserver;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class StateList implements StateListObserver {
    Combo combo;
    
    private final Composite panel;
    private final Button buttonNew;
    private final Button buttonDelete;
    
    public StateList(Composite parent, LanguageBundle lang, String title) {        
        Group group = new Group(parent, SWT.NONE);
        group.setText(title);
        panel = group;
                
        GridLayout gridLayout = new GridLayout(2, false);
        panel.setLayout(gridLayout);
                
        // Starts disabled because no states exist until onStateCreated runs.
        combo = new Combo(panel, SWT.SINGLE | SWT.READ_ONLY);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.minimumWidth = SWTUtilities.COMBO_WIDTH;
        gd.horizontalSpan = 2;
        combo.setLayoutData(gd);
        combo.setEnabled(false);
        
        buttonNew = new Button(group, SWT.PUSH);
        buttonNew.setText(lang.getString("label_button_new"));
        buttonNew.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        
        buttonDelete = new Button(group, SWT.PUSH);
        buttonDelete.setText(lang.getString("label_button_delete"));
        buttonDelete.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));        
    }
    
    public Composite getComposite() {
        return this.panel;
    }
    
    /**
     * A null name or one not in the list clears the selection instead of keeping the old one.
     */
    public void select(String name) {        
        if (name != null && combo.indexOf(name) >= 0) {
            combo.select(combo.indexOf(name));
        } else {
            combo.deselectAll();
        }
    }
    
    /**
     * A duplicate name is added again, but indexOf returns the first match, so the earlier entry
     * is the one selected.
     */
    public void onStateCreated(String state) {
        // the new state is added at the end of the combo menu
        combo.add(state);        
        // select the newly added state
        combo.select(combo.indexOf(state));
        // enable
        combo.setEnabled(true);
    }

    /**
     * Combo.remove(String) drops the first matching item and throws IllegalArgumentException when
     * the name is absent.
     */
    public void onStateDeleted(String state) {
        combo.remove(state);
        if (combo.getItemCount() == 0) {
            combo.setEnabled(false);
        }
    }
    
    public void addSelectionListener(SelectionListener listener) {
        combo.addSelectionListener(listener);
    }
    
    public void addButtonNewListener(SelectionListener listener) {
        buttonNew.addSelectionListener(listener);
    }
    
    public void addButtonDeleteListener(SelectionListener listener) {
        buttonDelete.addSelectionListener(listener);
    }
    
    /**
     * Returns null when nothing is selected, for example after select cleared it.
     */
    public String getSelection() {
        int index = combo.getSelectionIndex();
        if (index >= 0) {
            return combo.getItem(index);
        } else {
            return null;
        }
    }
}
