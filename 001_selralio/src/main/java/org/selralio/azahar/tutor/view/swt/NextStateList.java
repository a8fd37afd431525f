/*
 * NextStateList shows the states assigned through one or more StateData objects as picto previews
 * in a PictoGridComposite, placed inside a titled group above an add button and a remove button.
 * The add button opens a list dialog of every unassigned state and adds the chosen name to the
 * first StateData that offers it. The remove button looks up the selected preview's state name in
 * groupStateHash and removes it from the StateData that lists it as available. onStateAdded and
 * onStateRemoved build or drop the preview composites and keep groupStateHash in step with the
 * grid. refresh rebuilds the whole grid from statesData, and button enablement is recomputed after
 * each change.
 */
package org.selralio.azahar.tutor.view.swt;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.controller.AppController;
import org.selralio.azahar.tutor.model.StateData;
import org.selralio.azahar.tutor.model.StateModel;
import org.selralio.azahar.tutor.view.swt.dialog.DialogFactory;
import org.selralio.azahar.tutor.view.swt.dialog.DialogList;
import org.selralio.azahar.tutor.view.swt.help.HelpIconStuff;
import org.selralio.azahar.util.Strings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

final class NextStateList extends NextStateControl {

    // fields
    private   static final String DELIMITER = ";";
    /**
     * Length of the picto array built for one preview in onStateAdded; slots past the number of
     * names in the preview stay null.
     */
    private   static final int         TAM = 4;
    private   StateModel    stModel;
    private   final SWTTutorView  tutorView;
    private   final LanguageBundle lang;
    private   final Group          group;
    private   final Button   addButton;
    private   final Button   removeButton;
    private   PictoGridComposite pictoGridComposite;
    /**
     * Maps each preview composite returned by addPictosMessage to the state name it shows;
     * removeButtonSelected looks names up by composite, and onStateRemoved searches by name.
     */
    private   Hashtable groupStateHash;
    private   AppController appController;
    // initializing
    NextStateList(Composite parent,StateData[] statesData, SWTTutorView tutorView,
                LanguageBundle lang, AppController appController, StateModel stModel) {
        // The superclass receives statesData, which the methods below read as the inherited
        // statesData field.
        super(parent,statesData);
        this.stModel = stModel;
        this.tutorView = tutorView;
        this.lang = lang;
        // create controls
        group = new Group(this,SWT.NONE);
        this.appController = appController;
        // SWT child order follows creation order, so the grid comes first, filling both columns of
        // the GridLayout, and the add and remove buttons share the next row.
        pictoGridComposite = createPictoGrid(group);
        addButton = new Button(group,SWT.PUSH);
        removeButton = new Button(group,SWT.PUSH);
        // set texts
        addButton.setText(lang.getString("label_button_add"));
        removeButton.setText(lang.getString("label_button_remove"));
        // set layouts
        setLayout(new FillLayout());
        group.setLayout(new GridLayout(2,false));
        // The add button grabs the spare width and aligns to its end, which pushes both buttons to
        // the right edge.
        addButton.setLayoutData(new GridData(SWT.END,SWT.CENTER,true,false));
        removeButton.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
        // set selection
        listenToListSelection();
        listenToAddButtonSelection();
        listenToRemoveButtonSelection();
        groupStateHash = new Hashtable();
    }

    /**
     * With at least one state assigned, the grid takes the picto's colour; otherwise null makes
     * the grid fall back to the system widget background.
     */
    public void setBackgrounColor(Picto picto){
        if (thereAreStatesAssigned()){
            pictoGridComposite.setBackgroundColor(picto);
        }
        else{
            pictoGridComposite.setBackgroundColor(null);
        }
    }


    public void refresh(){
        // The hash must be cleared because its keys are children of the grid disposed on the next
        // line.
        groupStateHash.clear();
        pictoGridComposite.dispose();
        pictoGridComposite = createPictoGrid(group);
        // A newly created control is last among the group's children; moveAbove(null) puts it
        // first again so the layout places it above the buttons.
        pictoGridComposite.moveAbove(null);
        for(int i=0; i<statesData.length; i++) {
            String[] assigned = statesData[i].getAssigned();
            for(int j=0; j<assigned.length; j++) {
                onStateAdded(assigned[j], statesData[i]);
            }
        }
        group.layout();
        // The new grid has no listeners, so without re-registering, selecting a preview would no
        // longer update the buttons.
        listenToListSelection();
    }

    public void setEnabled(boolean enabled) {
        SWTUtilities.setEnabled(group, enabled);
        // Enabling goes through updateButtons so that each button reflects whether adding or
        // removing is possible, instead of simply being switched on.
        if (enabled) {
            updateButtons();
        }
        else {
            addButton.setEnabled(false);
            removeButton.setEnabled(false);
        }
    }

    void onAvailableChanged(StateData stateData) {
        updateButtons();
    }

    /**
     * Crea la vista previa de los pictos del estado añadido
     * @param name
     * @param stateData
     */
    void onStateAdded(String name, StateData stateData) {
        Log.logDebug("state added "+name);
        String preview = appController.getStatePreview(name,stateData.getClassname());
        // A missing preview stops here, before any grid change, with no entry added to
        // groupStateHash.
        if (preview==null) throw new NullPointerException();
        // If the split yields three names, pictos[0..2] are looked up and pictos[3] stays null; 3
        // is passed as the count, so a message group also gets hidden views for the null
        // remainder.
        String[] pictoNames = Strings.split(preview,DELIMITER);
        Picto[] pictos = new Picto[NextStateList.TAM];
        for(int j=0; j<pictoNames.length; j++) {
            pictos[j] = PictoBase.getInstance().getPicto(pictoNames[j]);
        }
        Color color = stateBackgroundColor();
        Composite group = pictoGridComposite.addPictosMessage(
                pictos,pictoNames.length,
                appController.isPictoMessage(name,stateData.getClassname()),
                color);
        // For a non-message preview, addPictosMessage returns the last view it created, or null
        // when there are no names; only non-null composites are tracked.
        if (group!=null)
            groupStateHash.put(group,name);
        updateButtons();
    }


    /**
     * @param name
     * @param stateData
     */
    void onStateRemoved(String name, StateData stateData) {
        // The hash is keyed by composite, so finding the name needs a linear scan; the loop breaks
        // after the first match, so a name stored twice loses only one preview per call.
        if (groupStateHash.containsValue(name)){
                for (Enumeration keys = groupStateHash.keys(); keys.hasMoreElements();){
                    Composite group = (Composite)keys.nextElement();
                    if (((String)groupStateHash.get(group)).equals(name)){
                        pictoGridComposite.removeStatePreview(group);
                        groupStateHash.remove(group);
                        break;
                    }
                }
        }
        // Once no previews remain, the tint is reset to the default background.
        if (groupStateHash.isEmpty()){
            pictoGridComposite.setBackgroundColor(null);
        }
        updateButtons();
    }

    void setText(String text) {
        group.setText(text);
        // Changing the title can alter the group's trim, so the layout is recomputed.
        layout(true);
    }


    void setHelpText(String text) {
       HelpIconStuff.associateHelpToControl(group, text);
    }

    // helping methods
    private void updateButtons() {
        // add button is enabled if there are still available states to be added
        boolean canAdd = false;
        // The loop stops at the first StateData that can still take more states.
        for(int i=0; i<statesData.length && !canAdd; i++){
            canAdd = statesData[i].canAssignMoreStates();
        }
        // remove button is enabled if there is something selected
        boolean canRemove = pictoGridComposite.getSelectionUserData() != null;
        // set button status
        addButton.setEnabled(canAdd);
        removeButton.setEnabled(canRemove);
    }

    private void listenToListSelection() {
        // The listener only triggers a button update; the selection's user data is ignored.
        pictoGridComposite.addSelectionUpdatedListener(new PictoGridComposite.SelectionUpdatedListener(){
            public void updatedSelection(Object userData){
                listSelected(userData);
            }
        });
    }

    private void listenToAddButtonSelection() {
        addButton.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addButtonSelected(e);
            }
        });
    }

    private void listenToRemoveButtonSelection() {
        removeButton.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removeButtonSelected(e);
            }
        });
    }

    private void listSelected(Object userData) {
        updateButtons();
    }

    private void addButtonSelected(SelectionEvent e) {
        DialogFactory factory = tutorView.dialogFactory(lang);
        List listUnassigned = new ArrayList();
        String unassigned[];
        // Unassigned names from all StateData are collected in array order into one list for the
        // dialog.
        for(int i=0; i<statesData.length; i++) {
            unassigned = statesData[i].getUnassigned();
            for(int j=0; j<unassigned.length; j++) {
                listUnassigned.add(unassigned[j]);
            }
        }
        unassigned = new String[listUnassigned.size()];
        listUnassigned.toArray(unassigned);
        DialogList dialog = factory.createListDialog(getShell(), unassigned);
        // The resource key joins the state names, e.g. names "x" and "y" give
        // "title_dialog_choose_x_y".
        dialog.setText(lang.getString(new StringBuffer("title_dialog_choose_").append(concatenate(statesData)).toString()));
        String item;
        boolean find;
        find = false;
        item = (String)dialog.open();
        // A null dialog result leaves all StateData untouched.
        if (item != null) {
            for(int i=0; i<statesData.length; i++) {
                unassigned = statesData[i].getUnassigned();
                for(int j=0; j<unassigned.length; j++) {
                    if (unassigned[j].equals(item)) {
                        find = true;
                        break;
                    }
                }
                if (find) {
                    // Only the StateData is changed here; previews are built solely by
                    // onStateAdded.
                    statesData[i].add(item);
                    break;
                }
            }
        }
    }

    private String concatenate(StateData[] statesData) {
        // This requires at least one StateData; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        String res = statesData[0].getName();
        for(int i=1; i<statesData.length; i++) {
            res = new StringBuffer(res).append("_").append(statesData[i].getName()).toString();
        }
        return res;
    }

    private void removeButtonSelected(SelectionEvent e) {
        // get the selected item
        Composite       group = (Composite)pictoGridComposite.getSelectionUserData();
        // The selected composite is used as a key into the map that onStateAdded fills.
        String stateName = (String)groupStateHash.get(group);
        // search for the associated state data
        boolean find = false;
        // look in each stateData for this state
        for(int i=0; i<statesData.length; i++) {
            // get available states for one state data
            String available[] = statesData[i].getAvailable();
            // search for the state
            for(int j=0; j<available.length; j++) {
                // The match is made against getAvailable, not getUnassigned, and only the first
                // StateData that lists the name removes it; the preview itself is dropped only by
                // onStateRemoved.
                if (available[j].equals(stateName)) {
                    find = true;
                    break;
                }
            }
            if (find) {
                // remove it
                statesData[i].remove(stateName);
                break;
            }
        }
        updateButtons();
    }

    /**
     * Obtiene el color del estado
     * @return Color
     */
    private Color stateBackgroundColor(){
        Color color = null;
        // The colour comes from the model's PICTO parameter; if that parameter is absent or names
        // no known picto, the result is null and previews stay untinted.
        if (stModel.findParameter("PICTO")!=null){
            String pictoname = stModel.getValue("PICTO");
            Picto picto = PictoBase.getInstance().getPicto(pictoname);
            if (picto!=null)
                color = picto.getColor();
            else
                color = null;
        }
        return color;
    }


    private PictoGridComposite createPictoGrid(Composite parent){
        PictoGridComposite pictoGrid  = new PictoGridComposite(parent);
        // The grid spans both group columns and is sized by square TEXT_WIDTH hints, and the
        // remaining space goes to it.
        GridData gd = new GridData(SWT.FILL,SWT.FILL,true,true,2,1);
        gd.widthHint = SWTUtilities.TEXT_WIDTH;
        gd.heightHint = SWTUtilities.TEXT_WIDTH;
        pictoGrid.setLayoutData(gd);
        return pictoGrid;
    }

}
