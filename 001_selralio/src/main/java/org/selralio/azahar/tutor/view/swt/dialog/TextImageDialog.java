/*
 * Lets the user edit how text goes with pictograms in two separate scopes, a global one and a
 * navigation one, and writes the choices back to a ScreenManagerModel. The constructor stores the
 * model and the title, onDialogCreate captures the screen configuration, and createOptions builds
 * each scope as a preview plus three radio groups (show text, text position, letter case), all set
 * from the model. Radio buttons wired to updateCompositeListener push the current radio state into
 * both previews whenever they are toggled. The model changes only when Accept is pressed; Cancel
 * closes and leaves it as it was.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.ScreenManagerModel;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.PictoPreview;
import org.selralio.azahar.tutor.view.swt.help.HelpIconStuff;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class TextImageDialog extends TutorDialog implements SelectionListener {
    private static final String HELP_MANAGER_PREFIX       = "help_manager_";
    private static final String HELP_MANAGER_GLOBAL       = "help_manager_global";
    private static final String HELP_MANAGER_NAVIGATION   = "help_manager_navigation";

    /**
     * Gives the initial radio states and receives the accepted values; nothing is written to it
     * before Accept.
     */
    private ScreenManagerModel screenModel;

    private Button btnAccept;
    private Button btnCancel;
    /**
     * These eight buttons are read both by updateDataComposites and by onAcceptButtonClick. The
     * No, Down and free buttons stay local to their builders, because their state follows from
     * these: within one SWT group, radio buttons exclude each other.
     */
    private Button textYesBtnGlobal;
    private Button positionUpBtnGlobal;
    private Button typeTextMayBtnGlobal;
    private Button typeTextMinBtnGlobal;
    private Button textYesBtnNav;
    private Button positionUpBtnNav;
    private Button typeTextMayBtnNav;
    private Button typeTextMinBtnNav;
    @SuppressWarnings("unused")
    private Composite textImageGlobalComposite, positionTextGlobalComposite, typeTextGlobalComposite;
    @SuppressWarnings("unused")
    private Composite textImageNavComposite, positionTextNavComposite, typeTextNavComposite;
    /**
     * Both previews are created from the start picto, so the global and navigation settings can be
     * compared on the same image.
     */
    private PictoPreview pictoGlobal;
    private PictoPreview pictoNavigation;

    // Screen configuration
    private ScreenConfiguration scrConfig;


    /**
     * Only stores the model and sets the localized title; no widgets exist until createOptions
     * runs.
     */
    TextImageDialog(Shell parent, LanguageBundle lang, ScreenManagerModel screenModel) {
        super(parent, lang);
        this.screenModel = screenModel;
        setText(lang.getString("title_text_image"));
    }

    /**
     * scrConfig is assigned before delegating to the superclass. createPictoPreview reads it to
     * size the preview area, so it must be set before the options are built.
     */
    protected boolean onDialogCreate() {
        scrConfig = tutorView().getScreenConfiguration();
        return super.onDialogCreate();
    }

    @Override
    protected void createOptions(Composite parent) {
        // A single column stacks the global group above the navigation group.
        parent.setLayout(createGridLayout(1,false));
        // Configuracion global
        Group groupGlobal = new Group(parent, SWT.NONE);
        groupGlobal.setLayoutData(createLayoutData());
        // Two columns: the preview composite, created first, takes the left cell and panelGlobal
        // the right one.
        groupGlobal.setLayout(createGridLayout(2,false));
        groupGlobal.setText(lang.getString("label_group_text_image_global"));
        // Añadimos la ayuda contextual
        HelpIconStuff.associateHelpToControl(groupGlobal,lang.getString(HELP_MANAGER_GLOBAL));
        // Panel de previsualización
        pictoGlobal = createPictoPreview(groupGlobal,screenModel.getStartPicto());
        // Panel de opciones
        Composite panelGlobal = new Composite(groupGlobal,SWT.NONE);
        panelGlobal.setLayoutData(createLayoutData());
        panelGlobal.setLayout(createGridLayout(1,false));
        // Imagen - texto
        textImageGlobalComposite = textImageGlobal(panelGlobal);
        // The option groups are stacked in one column and each is laid out by createGridData,
        // which gives full width and bottom alignment.
        textImageGlobalComposite.setLayoutData(createGridData());
        // Posicion del texto
        positionTextGlobalComposite = positionTextGlobal(panelGlobal);
        positionTextGlobalComposite.setLayoutData(createGridData());
        // Tipo del texto
        typeTextGlobalComposite = typeTextGlobal(panelGlobal);
        typeTextGlobalComposite.setLayoutData(createGridData());

        // Configuración de navegación
        Group groupNavigation = new Group(parent, SWT.NONE);
        groupNavigation.setLayoutData(createLayoutData());
        groupNavigation.setLayout(createGridLayout(2,false));
        groupNavigation.setText(lang.getString("label_group_text_image_navigation"));
        // The navigation group repeats the global layout, with its own help text and its own set
        // of buttons.
        HelpIconStuff.associateHelpToControl(groupNavigation,lang.getString(HELP_MANAGER_NAVIGATION));
        // Panel de previsualización
        pictoNavigation = createPictoPreview(groupNavigation,screenModel.getStartPicto());
        // Panel de opciones
        Composite panelNavigation = new Composite(groupNavigation,SWT.NONE);
        panelNavigation.setLayoutData(createLayoutData());
        panelNavigation.setLayout(createGridLayout(1,false));
        // Imagen - texto
        textImageNavComposite = textImageNavigation(panelNavigation);
        textImageNavComposite.setLayoutData(createGridData());
        // Posicion del texto
        positionTextNavComposite = positionTextNavigation(panelNavigation);
        positionTextNavComposite.setLayoutData(createGridData());
        // Tipo del texto
        typeTextNavComposite = typeTextNavigation(panelNavigation);
        typeTextNavComposite.setLayoutData(createGridData());
        
        // This must come last, because it reads all eight radio fields, which exist only after the
        // six builder calls above. It also makes both previews show the model's initial values at
        // once instead of after the first click.
        updateDataComposites();
    }

    @Override
    protected void createButtons() {
        // buttons
        btnAccept = addButton(lang.getString("label_button_accept"),this);
        // Both buttons report to this dialog's widgetSelected, which tells them apart by
        // reference.
        btnCancel  = addButton(lang.getString("label_button_cancel"),this);
    }

    /**
	 * <p>
     * Recoge los eventos generados por los botones.
     * </p>
     */
    public void widgetSelected(SelectionEvent e) {
        // Widgets are compared by identity, so any other widget that reports here is ignored.
        if (e.widget == btnAccept) {
            onAcceptButtonClick();
        }
        else if(e.widget == btnCancel) {
            // Cancel closes without calling any screenModel setter, so radio changes made in the
            // dialog are dropped.
            closeDialog(null);
        }
    }

    /**
     * Copies the six choices into the model. Each yes/no and up/down pair is stored as the state
     * of its first button alone. Letter case is encoded as 1 for upper, 2 for lower and 3 for
     * free. For example, lowercase chosen globally and uppercase for navigation ends in
     * setTypeTextGlobal(2) and setTypeTextNavigation(1).
     */
    private void onAcceptButtonClick() {
        //Parte global
        screenModel.setTextImageGlobal(textYesBtnGlobal.getSelection());
        screenModel.setUpTextGlobal(positionUpBtnGlobal.getSelection());
        // 1 = mayusculas, 2 = minusculas, 3 = libre
        int value;
        // When neither case button is selected, the free button must be the one chosen, so 3 is
        // the fallback.
        if(typeTextMayBtnGlobal.getSelection())
        	value= 1;
        else if(typeTextMinBtnGlobal.getSelection())
        	value= 2;
        else
        	value= 3;
        screenModel.setTypeTextGlobal(value);
        //Parte navegación
        screenModel.setTextImageNavigation(textYesBtnNav.getSelection());                
        screenModel.setUpTextNavigation(positionUpBtnNav.getSelection());
        
        // The same 1/2/3 mapping is applied again to the navigation buttons. Every branch
        // reassigns value, so the global result cannot carry over.
        if(typeTextMayBtnNav.getSelection())
        	value= 1;
        else if(typeTextMinBtnNav.getSelection())
        	value= 2;
        else
        	value= 3;
        
        screenModel.setTypeTextNavigation(value);
        // The values are read back through the model's getters rather than from the buttons, so
        // the debug line shows what the model returns after the setters.
        Log.logDebug(new StringBuffer().append("textGlobal ")
        .append(screenModel.getTextImageGlobal()).append(" upPositionTextGlobal ")
        .append(screenModel.getUpTextGlobal()).append(" typeTextGlobal ")
        .append(screenModel.getTypeTextGlobal()).append(" textNavigation ")
        .append(screenModel.getTextImageNavigation()).append(" upPositionTextNavigation ")
        .append(screenModel.getUpTextNavigation()).append(" typeTextNavigation ")
        .append(screenModel.getTypeTextNavigation()).toString());
        // The dialog closes only after all six setters have run.
        closeDialog(null);
    }

    public void widgetDefaultSelected(SelectionEvent e) {
        // Default selection is handled exactly like a normal click, so it accepts or cancels in
        // the same way.
        widgetSelected(e);
    }

    /**
     * Builds the global yes/no pair in a two-column group: Yes sits on the left and No is
     * right-aligned on the same row. Toggling either one refreshes the previews.
     */
    private Composite textImageGlobal(Composite parent) {
        Button noBtn;
        //El composite del grupo
        Group group = new Group(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        group.setLayoutData(gd);
        group.setLayout(createGridLayout(2,false));
        group.setText(lang.getString("label_group_text"));
        //El primer boton
        textYesBtnGlobal = new Button(group,SWT.RADIO);
        textYesBtnGlobal.setText(lang.getString("label_radio_yes"));
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        textYesBtnGlobal.setLayoutData(gd);
        textYesBtnGlobal.addSelectionListener(updateCompositeListener);
        //El segundo boton
        noBtn = new Button(group,SWT.RADIO);
        noBtn.setText(lang.getString("label_radio_no"));
        gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        noBtn.setLayoutData(gd);
        noBtn.addSelectionListener(updateCompositeListener);
        // One button is always selected explicitly from the model. Without it, neither radio might
        // be selected, and Accept would then store false because it reads only the Yes button.
        if(screenModel.getTextImageGlobal())
            textYesBtnGlobal.setSelection(true);
        else
            noBtn.setSelection(true);
        
        return group;
    }

    /**
     * Follows the same pattern for text position: Up is selected when getUpTextGlobal is true,
     * otherwise Down. Accept stores only Up's state.
     */
    private Composite positionTextGlobal(Composite parent) {
        Button downBtn;
        //El composite del grupo
        Group group = new Group(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        group.setLayoutData(gd);
        group.setLayout(createGridLayout(2,false));
        group.setText(lang.getString("label_group_position"));
        //El primer boton
        positionUpBtnGlobal = new Button(group,SWT.RADIO);
        positionUpBtnGlobal.setText(lang.getString("label_radio_up"));
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        positionUpBtnGlobal.setLayoutData(gd);
        positionUpBtnGlobal.addSelectionListener(updateCompositeListener);
        //El segundo boton
        downBtn = new Button(group,SWT.RADIO);
        downBtn.setText(lang.getString("label_radio_down"));
        gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        downBtn.setLayoutData(gd);
        downBtn.addSelectionListener(updateCompositeListener);
        if(screenModel.getUpTextGlobal())
            positionUpBtnGlobal.setSelection(true);
        else
            downBtn.setSelection(true);
        
        return group;
    }

    /**
     * A single column stacks the three case options vertically. Only the upper and lower buttons
     * are kept in fields; free is implied when neither of them is selected.
     */
    private Composite typeTextGlobal(Composite parent) {
        Button typeTextFreeBtn;
        //El composite del grupo
        Group group = new Group(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        group.setLayoutData(gd);
        group.setLayout(createGridLayout(1,false));
        group.setText(lang.getString("label_group_type"));
        //El primer boton
        typeTextMayBtnGlobal = new Button(group,SWT.RADIO);
        typeTextMayBtnGlobal.setText(lang.getString("label_radio_mays"));
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        typeTextMayBtnGlobal.setLayoutData(gd);
        typeTextMayBtnGlobal.addSelectionListener(updateCompositeListener);
        //El segundo boton
        typeTextMinBtnGlobal = new Button(group,SWT.RADIO);
        typeTextMinBtnGlobal.setText(lang.getString("label_radio_min"));
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        typeTextMinBtnGlobal.setLayoutData(gd);
        typeTextMinBtnGlobal.addSelectionListener(updateCompositeListener);
        //El tercer boton
        typeTextFreeBtn = new Button(group,SWT.RADIO);
        typeTextFreeBtn.setText(lang.getString("label_radio_free"));
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        typeTextFreeBtn.setLayoutData(gd);
        typeTextFreeBtn.addSelectionListener(updateCompositeListener);

        // Any model value other than 1 or 2, for instance 0, selects the free option. Accepting
        // then stores 3, so such values are saved back as 3.
        switch(screenModel.getTypeTextGlobal()) {
        case 1:
            typeTextMayBtnGlobal.setSelection(true);
            break;
        case 2:
            typeTextMinBtnGlobal.setSelection(true);
            break;
        default:
            typeTextFreeBtn.setSelection(true);
            break;
        }
        return group;
    }

    /**
     * Mirrors textImageGlobal but fills the navigation fields and reads getTextImageNavigation;
     * the label keys are the same, so both scopes show identical captions.
     */
    private Composite textImageNavigation(Composite parent) {
        Button noBtn;
        //El composite del grupo
        Group group = new Group(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        group.setLayoutData(gd);
        group.setLayout(createGridLayout(2,false));
        group.setText(lang.getString("label_group_text"));
        //El primer boton
        textYesBtnNav = new Button(group,SWT.RADIO);
        textYesBtnNav.setText(lang.getString("label_radio_yes"));
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        textYesBtnNav.setLayoutData(gd);
        textYesBtnNav.addSelectionListener(updateCompositeListener);
        //El segundo boton
        noBtn = new Button(group,SWT.RADIO);
        noBtn.setText(lang.getString("label_radio_no"));
        gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        noBtn.setLayoutData(gd);
        noBtn.addSelectionListener(updateCompositeListener);
        // Exactly one of the pair is selected, because Accept infers No only from Yes being
        // unselected.
        if(screenModel.getTextImageNavigation())
            textYesBtnNav.setSelection(true);
        else
            noBtn.setSelection(true);
        
        
        return group;
    }

    /**
     * The navigation counterpart of positionTextGlobal. Up reflects getUpTextNavigation, and only
     * Up's state is saved on Accept.
     */
    private Composite positionTextNavigation(Composite parent) {
        Button downBtn;
        //El composite del grupo
        Group group = new Group(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        group.setLayoutData(gd);
        group.setLayout(createGridLayout(2,false));
        group.setText(lang.getString("label_group_position"));
        //El primer boton
        positionUpBtnNav = new Button(group,SWT.RADIO);
        positionUpBtnNav.setText(lang.getString("label_radio_up"));
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        positionUpBtnNav.setLayoutData(gd);
        positionUpBtnNav.addSelectionListener(updateCompositeListener);
        //El segundo boton
        downBtn = new Button(group,SWT.RADIO);
        downBtn.setText(lang.getString("label_radio_down"));
        gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        downBtn.setLayoutData(gd);
        downBtn.addSelectionListener(updateCompositeListener);

        // Selecting one button here guarantees that the pair never starts with both unselected.
        if(screenModel.getUpTextNavigation())
            positionUpBtnNav.setSelection(true);
        else
            downBtn.setSelection(true);
        
        
        return group;
    }

    /**
     * The navigation counterpart of typeTextGlobal: upper and lower buttons in fields, with free
     * implied when neither is selected.
     */
    private Composite typeTextNavigation(Composite parent) {
        Button freeBtn;
        //El composite del grupo
        Group group = new Group(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        group.setLayoutData(gd);
        group.setLayout(createGridLayout(1,false));
        group.setText(lang.getString("label_group_type"));
        //El primer boton
        typeTextMayBtnNav = new Button(group,SWT.RADIO);
        typeTextMayBtnNav.setText(lang.getString("label_radio_mays"));
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        typeTextMayBtnNav.setLayoutData(gd);
        typeTextMayBtnNav.addSelectionListener(updateCompositeListener);
        //El segundo boton
        typeTextMinBtnNav = new Button(group,SWT.RADIO);
        typeTextMinBtnNav.setText(lang.getString("label_radio_min"));
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        typeTextMinBtnNav.setLayoutData(gd);
        typeTextMinBtnNav.addSelectionListener(updateCompositeListener);
        //El tercer boton
        freeBtn = new Button(group,SWT.RADIO);
        freeBtn.setText(lang.getString("label_radio_free"));
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        freeBtn.setLayoutData(gd);
        // Uses the same mapping as the global switch: 1 selects upper, 2 selects lower, and
        // anything else selects free, which Accept saves as 3.
        switch(screenModel.getTypeTextNavigation()) {
        case 1:
            typeTextMayBtnNav.setSelection(true);
            break;
        case 2:
            typeTextMinBtnNav.setSelection(true);
            break;
        default:
            freeBtn.setSelection(true);
            break;
        }
        return group;
    }

    /**
     * Fills the cell horizontally, aligns to its bottom and takes extra width but not extra
     * height, so each option group keeps its natural height.
     */
    private GridData createGridData() {
        return new GridData(SWT.FILL, SWT.BOTTOM, true, false);
    }



    /**
     * An instance field initializer runs before the constructor body. So this listener already
     * exists when the builder methods attach it, even though it is declared after them. It ignores
     * which button fired and refreshes both previews from the current radio state.
     */
    private final SelectionListener updateCompositeListener = new ButtonSelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
            updateDataComposites();
        }
    };

    /**
     * <p>
     * Rellena los distintos grupos segun el estado en el que esten los botones.
     * </p>
     */
    private void updateDataComposites() {
        // Parte global
        pictoGlobal.setTextParams(textYesBtnGlobal.getSelection(),
                positionUpBtnGlobal.getSelection(),
                typeTextMayBtnGlobal.getSelection(),
                typeTextMinBtnGlobal.getSelection());
        // Configuración de navegación
        pictoNavigation.setTextParams(textYesBtnNav.getSelection(),
                positionUpBtnNav.getSelection(),
                typeTextMayBtnNav.getSelection(),
                typeTextMinBtnNav.getSelection());
    }

    /**
     * Fills and takes spare space in both directions. It is used for the two top-level groups and
     * their option panels, so they share extra room when the dialog grows.
     */
    private GridData createLayoutData() {
        return new GridData(SWT.FILL, SWT.FILL, true, true);
    }

    /**
     * Puts the preview inside its own composite so its cell size can be fixed independently of the
     * options panel next to it.
     */
    private PictoPreview createPictoPreview(Composite panel, Picto picto) {
        Composite auxComp = new Composite(panel,SWT.NONE);
        // getDefaultIconSize supplies the width and height used as the cell's size hints.
        Point pictoText = scrConfig.getDefaultIconSize(true);
        // GridData(width, height) sets the width and height hints, so the preview cell asks for
        // the icon size instead of its content's preferred size.
        auxComp.setLayoutData(new GridData(pictoText.x,pictoText.y));
        GridLayout layout = new GridLayout(1,false);
        // Zero margins let the preview use the whole hinted area.
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        auxComp.setLayout(layout);
        // The caller keeps this reference so that updateDataComposites can later call
        // setTextParams on it.
        return new PictoPreview(auxComp,scrConfig,picto);
    }

}
