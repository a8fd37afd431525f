package org.selralio.azahar.tutor.view.swt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.controller.AppController;
import org.selralio.azahar.tutor.controller.StateController;
import org.selralio.azahar.tutor.language.LanguageKeys;
import org.selralio.azahar.tutor.model.StateData;
import org.selralio.azahar.tutor.model.StateModel;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.observer.StateObserver;
import org.selralio.azahar.tutor.view.AbstractStateView;
import org.selralio.azahar.tutor.view.swt.help.HelpIconStuff;
import org.selralio.azahar.tutor.view.swt.param.ParamComposite;
import org.selralio.azahar.tutor.view.swt.param.ParamCompositeFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * View for one StateModel inside an item's content area. A non-unique state gets a StateList for
 * picking, creating and deleting named instances, and it starts disabled until a name is chosen. A
 * unique state has no list and stays enabled. stList, checkBox and associatedNextStateList stay
 * null when they are not created, so every use checks them first.
 */
class SWTStateView extends AbstractStateView
{
    //--- Attributes ------------------------------------------------

    private final SWTTutorView tutorView;

    /**
     * The outermost widget of this view; getData() hands it out.
     */
    private ScrollPanel scrollPanel;    // Contains the mainPanel
    private Composite paramsComposite;    // Contains the directAccessCheckBox, parameterList and nextStateList
    private CheckBoxControl checkBox;
    StateList stList;
    /**
     * This single list holds every non-unique next state. It is null when all next states are
     * unique.
     */
    private NextStateList associatedNextStateList;

    // Parameter composites and unique next state controls
    private ArrayList paramCompositeList = new ArrayList();
    /**
     * Holds one control per unique next state, in model order. setEnabled casts each entry to
     * Composite, so every control added here must be one.
     */
    private ArrayList nextStateList = new ArrayList();

    //---------------------------------------------------------------

    /**
     * Creates a <b>SWTStateView</b> associated to the specified <b>StateModel</b>. The
     * SWTStateView uses the specified <b>Composite</b> as GUI base and add to it the components
     * for managing the that StateModel parameters and next states.
     *
     * @param parent Composite used as parent for all the created GUI components.
     * @param stModel State model used for creating the view.
     * @param lang Language bundle used for creating the GUI components.
     */
    SWTStateView(Composite parent, StateModel stModel, LanguageBundle lang, SWTTutorView tutorView,
                 StateController stContoller)
    {
        super(stModel, lang);
        this.tutorView = tutorView;

        // Create the ScrollPanel wrapper
        scrollPanel = new ScrollPanel(parent);

        // Initialize all needed variables
        setStateController(stContoller);

        // Create the panels
        Composite contentComposite = createPanel(scrollPanel);
        // The controller is set above and the content composite exists before createOptions runs.
        // createNextStates reads stateController, and every control is added to that composite.
        scrollPanel.setContent(contentComposite);

        // And the different panel options
        createOptions(contentComposite, stModel);
    }

    //---------------------------------------------------------------

    public void setEnabled(boolean enabled)
    {
        // Enable/disable all the views state controls
        paramsComposite.setEnabled(enabled);
        if (checkBox != null)
            checkBox.setEnabled(enabled);

        // Parameters
        Iterator itr = paramCompositeList.iterator();
        while (itr.hasNext()) {
            ParamComposite param = (ParamComposite) itr.next();
            param.setEnabled(enabled);
        }

        // Next states
        itr = nextStateList.iterator();
        while (itr.hasNext()) {
            Composite composite = (Composite) itr.next();
            SWTUtilities.setEnabled(composite, enabled);
        }

        if (associatedNextStateList != null)
            associatedNextStateList.setEnabled(enabled);
    }

    //---------------------------------------------------------------

    public boolean isEnabled()
    {
        // Only paramsComposite is read here. setEnabled enables or disables it together with all
        // other controls, so it stands for the whole view.
        return paramsComposite.isEnabled();
    }

    //---------------------------------------------------------------

    public Object getData()
    {
        return scrollPanel;
    }

    //---------------------------------------------------------------

    public boolean isDirectAccess()
    {
        // No checkbox means the state cannot be a direct access, so the answer is false.
        return checkBox != null ? checkBox.isChecked() : false;
    }

    //---------------------------------------------------------------

    public void setDirectAccess(boolean directAccess)
    {
        if (checkBox != null)
            checkBox.check(directAccess);
    }

    //---------------------------------------------------------------

    public String getName()
    {
        // Unique states have no list and report a null name.
        return stList != null ? stList.getSelection() : null;
    }

    //---------------------------------------------------------------

    public void selectState(String state)
    {
        if (stList != null)
            stList.select(state);
    }

    //---------------------------------------------------------------

    /**
     * Reloads all model's data in the view.
     */
    public void refresh()
    {
        // Only the next state list and the parameter composites reload. The checkbox and the state
        // list keep what they show.
        if (associatedNextStateList != null)
            associatedNextStateList.refresh();

        Iterator it = paramCompositeList.iterator();
        while (it.hasNext())
            ((ParamComposite)it.next()).refresh();
    }

    //--- Internal use data -----------------------------------------

    /**
     * Returns the name of the state used in the language bundle.
     */
    private String getStateName()
    {
        // The name falls back to the type. The result is used to build the language keys for help
        // texts and titles, so the bundle needs entries under whichever one applies.
        return model.getName() != null ? model.getName() : model.getType();
    }

    //---------------------------------------------------------------

    /**
     * Creates the state list, the direct access checkbox, the parameters
     * and the next state controls.
     */
    private void createOptions(Composite parent, StateModel stModel)
    {
        if (!stModel.isUnique()) {
            // The group key uses the lower-cased type; a type "Foo" reads "state_list_group_foo".
            // The two trailing spaces pad the group title.
            stList = new StateList(parent, lang,
                    lang.getString("state_list_group_" + stModel.getType().toLowerCase()) + "  ");
            Composite composite = stList.getComposite();
            composite.setLayoutData(createParamCompositeGridData());
            // Add necessary listeners to the StateList.
            stList.addSelectionListener(comboListListener);
            stList.addButtonNewListener(buttonNewListener);
            stList.addButtonDeleteListener(buttonDeleteListener);
            // The list observes the model's state list, so names added or removed there show up in
            // it.
            stModel.addStateListObserver(stList);

            // Add a help for that state list
            String helpString = lang.getString(LanguageKeys.stateListHelpStringKey(getStateName()));
            HelpIconStuff.associateHelpToControl(composite, helpString);
        }

        // Create the composite that will have all state view configuration controls
        paramsComposite = new Composite(parent, SWT.NONE);
        // Zero margins and spacing keep the nested controls flush with the rest of the panel.
        paramsComposite.setLayout(createLayout(0));
        paramsComposite.setLayoutData(createParamCompositeGridData());

        // Create the direct access checkbox
        if (stModel.canBeDirectAccess())
            checkBox = createDirectAccessCheckBox(paramsComposite, stModel);

        // Create the parameter list
        createParameters(paramsComposite, stModel);

        // Create the next state controls
        createNextStates(paramsComposite, stModel);

        // A name change from the model selects it in the list and enables the view. Until then, a
        // non-unique state stays disabled because of the setEnabled call below. That call must
        // come after every control is created, since it touches paramsComposite and all the lists.
        stModel.addStateObserver(new StateObserver() {
            public void onNameChanged(String name)
            {
                if (stList != null) {
                    stList.select(name);
                    setEnabled(true);
                }
            }
        });

        // Set if the composite is initially enabled or disabled
        // If the model is unambiguous then it makes no sense to disable the
        // ConfigurationComposite. In this case, set the enable state to true
        setEnabled(stModel.isUnique());

        // Refresh the next state list when the picto parameter changes
        Parameter param = stModel.findParameter("PICTO");
        // Only states with a PICTO parameter refresh the next state list on change. A value with
        // no matching picto leaves the background color as it was.
        if (param != null) {
            param.addObserver(new Observer() {
                public void update(Observable observable, Object data)
                {
                    if (associatedNextStateList != null) {
                        associatedNextStateList.refresh();

                        Picto picto = PictoBase.getInstance().getPicto(((Parameter) observable).getValue());
                        if (picto != null) {
                            associatedNextStateList.setBackgrounColor(picto);
                        }
                    }
                }
            });
        }
    }

    //---------------------------------------------------------------

    /**
     * Called when the new item on the StateList is selected
     */
    final void onStListSelected(StateList stList)
    {
        // getSelectionIndex returns -1 when nothing is selected, and then no state is notified.
        int index = stList.combo.getSelectionIndex();
        if (index >= 0)
            notifyStateSelected(stList.combo.getItem(index));
    }

    //---------------------------------------------------------------

    /**
     * Creates the {@link CheckBoxControl} for the direct access.
     *
     * @param parent Parent where to add the "Direct Access" checkbox
     * @param stModel StateModel used for creating the CheckButton
     */
    private CheckBoxControl createDirectAccessCheckBox(Composite parent, StateModel stModel)
    {
        // Get necessary parameters to create the CheckBoxControl
        String help = lang.getString(LanguageKeys.directAccessHelpStringKey(getStateName()));
        String label = lang.getString("label_show_in_main_menu");

        // Create the checkbox and return it
        CheckBoxControl res = new CheckBoxControl(parent, label, help);
        res.setLayoutData(createParamCompositeGridData());

        return res;
    }

    //---------------------------------------------------------------

    /**
     * Creates and adds the parameter composites.
     */
    private void createParameters(Composite parent, StateModel stModel)
    {
        // A new factory is made for each view, using this view's language bundle.
        ParamCompositeFactory factory = tutorView.paramCompositeFactory(lang);
        String applicationName = model.getAppModel().getName();
        ParamComposite paramComposite;
        Iterator it = stModel.iterateParameters();

        while (it.hasNext()) {
            Parameter p = (Parameter) it.next();
            paramComposite = factory.createParamComposite(parent, p, applicationName, this.getStateName());
            GridData gd = createParamCompositeGridData();
            // The grid data grabs extra width only, so the height comes from the composite's own
            // desired height.
            gd.heightHint = paramComposite.getDesiredHeight();
            paramComposite.setLayoutData(gd);

            paramCompositeList.add(paramComposite);
        }
    }

    //---------------------------------------------------------------

    /**
     * Creates the next state controls.
     */
    private void createNextStates(Composite parent, StateModel stModel)
    {
        // Each unique next state gets its own checkbox. All the non-unique ones share a single
        // NextStateList, and when there are none, associatedNextStateList stays null.
        StateData[] statesData = stModel.getNextStates();

        // Translation states can appear ambiguous, so I have to add a NextStateControl per state
        List nonUniqueNextStates = new LinkedList();

        for (int i = 0; i < statesData.length; i++) {
            if (statesData[i].isUnique()) {
                String helpText = lang.getString(LanguageKeys.nextStateHelpStringKey(getStateName(), statesData[i].getName()));
                NextStateControl control = createUniqueNextStateControl(parent, statesData[i]);
                control.setHelpText(helpText);
                control.setLayoutData(createParamCompositeGridData());
                nextStateList.add(control);
            } else {
                // Accumulate the states that are not unique
                nonUniqueNextStates.add(statesData[i]);
            }
        }

        // If some states are not unique, create an unic NextStateControl to all
        if (!nonUniqueNextStates.isEmpty()) {
            StateData[] ssdd = new StateData[nonUniqueNextStates.size()];
            nonUniqueNextStates.toArray(ssdd);

            associatedNextStateList = createDefaultNextStateControl(parent,
                    ssdd,
                    stateController.getAppController(),
                    stModel);
            // This help key has no next state name, unlike the per-state key used for the
            // checkboxes.
            String helpText = lang.getString(LanguageKeys.nextStateHelpStringKey(getStateName()));
            associatedNextStateList.setHelpText(helpText);
            associatedNextStateList.setText(lang.getString(LanguageKeys.nextStateTitle(getStateName())));
            associatedNextStateList.setLayoutData(createParamCompositeGridData());
        }
    }

    //---------------------------------------------------------------

    /**
     * Creates the main Composite
     */
    private Composite createPanel(Composite parent)
    {
        Composite res = new Composite(parent, SWT.NONE);
        res.setLayout(createLayout());

        return res;
    }

    //---------------------------------------------------------------

    /**
     * Creates a <b>GridLayout</b> for composites.
     */
    private Layout createLayout()
    {
        return createLayout(0);
    }

    //---------------------------------------------------------------

    /**
     * Creates a <b>GridLayout</b> for Composite.
     */
    private Layout createLayout(int borderSize)
    {
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = borderSize;
        gridLayout.marginWidth = borderSize;
        gridLayout.horizontalSpacing = borderSize;
        gridLayout.verticalSpacing = borderSize;

        return gridLayout;
    }

    //---------------------------------------------------------------

    /**
     * Creates a GridData suitable for all panels.
     */
    private GridData createParamCompositeGridData()
    {
        // Fill in both directions but grab extra width only, so panels stretch across and stack at
        // their preferred heights.
        return new GridData(SWT.FILL, SWT.FILL, true, false);
    }

    //---------------------------------------------------------------

    /**
     * Creates a Next State Control, for UNIQUE states.
     * <br>
     * This methods implement the Factory Method pattern for creating the NextStateCheckBox control.
     *
     * @param  parent SWT Composite where the control is added.
     * @param stateData A one unique StateData corresponding to a next state.
     * @return an instance of NextStateCheckBox.
     */
    private NextStateControl createUniqueNextStateControl(Composite parent,
                                                           StateData stateData)
    {
        NextStateCheckBox result;

        // Create the NextStateCheckBox control
        result = new NextStateCheckBox(parent, stateData);

        // Set the necessary text to the created control
        result.setText(lang.getString("label_show_unique_state_" + stateData.getName()));

        return result;
    }

    //---------------------------------------------------------------

    /**
     * Creates a Next State Control for more than one next state, for NON UNIQUE ones.
     *
     * @param  parent SWT Composite where the control is added.
     * @param statesData The possible next states to choose.
     * @return an instance of NextStateList.
     */
    private NextStateList createDefaultNextStateControl(Composite parent,
                                    StateData[] statesData, AppController appController, StateModel stModel)
    {
        NextStateList result;

        result = new NextStateList(parent, statesData, tutorView, lang, appController, stModel);

        return result;
    }

    //---------------------------------------------------------------

    /**
     * Listeners for the StateList combo and its New and Delete buttons.
     */
    private final SelectionListener comboListListener = new SelectionAdapter() {
        // Field initializers run before the constructor body, so these listeners are already set
        // when createOptions registers them.
        public void widgetSelected(SelectionEvent e)
        {
        	onStListSelected(stList);
        }
    };

    private final SelectionListener buttonNewListener = new ButtonSelectionAdapter() {
        public void widgetSelected(SelectionEvent e)
        {
        	stateController.onNewPressed();
        }
    };

    private final SelectionListener buttonDeleteListener = new ButtonSelectionAdapter() {
        public void widgetSelected(SelectionEvent e)
        {
        	stateController.onDeletePressed();
        }
    };

    //---------------------------------------------------------------
}
