/*
 * Edits a boolean parameter with a yes and a no radio button that map to the strings "true" and
 * "false". setValue selects at most one of them. getValue returns null when neither is selected,
 * and any button selection calls controller.updateModel(). Only parameters carrying a BOOLEAN
 * condition pass checkParameter.
 */
package org.selralio.azahar.tutor.view.swt.param;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public final class BooleanComposite extends ParamComposite {

    private static final String TRUE = String.valueOf(true);
    private static final String FALSE = String.valueOf(false);

    private Button buttonTrue;
    private Button buttonFalse;

    public BooleanComposite(SWTTutorView tutorView, Composite parent, Parameter param, LanguageBundle lang) {
        super(tutorView, parent, param, lang);
        composite.setLayout(createLayout());
        createLabel(2);
        createRadioButtons();
        update(param, null);
    }

    public String getValue() {
        // Neither button selected, for instance after setValue with an unrecognized string, yields
        // null rather than a default.
        return buttonTrue.getSelection() ? TRUE : (buttonFalse.getSelection() ? FALSE : null);
    }

    public void setValue(String value) {
        // Matching is exact and case-sensitive: "TRUE" or null clears both buttons.
        buttonTrue.setSelection(TRUE.equals(value));
        buttonFalse.setSelection(FALSE.equals(value));
    }

    @Override
    protected boolean checkParameter(Parameter p) {
        if (p.getCondition("BOOLEAN") != null)
            return true;
        else
            return false;
    }

    private Layout createLayout() {
        GridLayout gridLayout = new GridLayout(2, false);
        return gridLayout;
    }

    private Button createRadioButton(String text) {
        Button button = new Button(composite, SWT.RADIO);
        button.setText(lang.getString(text));
        button.addSelectionListener(updateModelOnSelection);
        GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        button.setLayoutData(gridData);
        return button;
    }

    private void createRadioButtons() {
        buttonTrue = createRadioButton("label_radio_yes");
        buttonFalse = createRadioButton("label_radio_no");
    }


    /**
     * Instance initializers run as soon as the super constructor returns, so this listener already
     * exists when createRadioButtons attaches it.
     */
    private SelectionListener updateModelOnSelection = new ButtonSelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
            controller.updateModel();
        }
    };
}
