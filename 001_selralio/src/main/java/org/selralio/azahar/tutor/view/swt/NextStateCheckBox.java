package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.tutor.model.StateData;
import org.selralio.azahar.tutor.view.swt.help.HelpIconStuff;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Check box for a unique next state. Checking assigns the state under its own name, unchecking
 * unassigns it; the box follows the assignments made elsewhere, such as loading a state.
 */
final class NextStateCheckBox extends NextStateControl {

    private final Button checkBox;

    NextStateCheckBox(Composite parent, StateData stateData) {
        super(parent, new StateData[] {stateData});

        GridLayout gridLayout = new GridLayout(1, false);
        // Leave room on the right for the help icon
        gridLayout.marginRight = HelpIconStuff.getHelpIconSize() + 2;
        setLayout(gridLayout);

        checkBox = new Button(this, SWT.CHECK);
        checkBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        checkBox.setSelection(stateData.hasAssigned());
        // The listener reads the StateData from the button and never uses its view.
        checkBox.setData("StateData", stateData);
        checkBox.addSelectionListener(new UniqueStateCheckBoxListener(null));
    }

    void setText(String text) {
        checkBox.setText(text);
    }

    void setHelpText(String text) {
        HelpIconStuff.associateHelpToControl(this, text);
    }

    void onStateAdded(String name, StateData stateData) {
        checkBox.setSelection(stateData.hasAssigned());
    }

    void onStateRemoved(String name, StateData stateData) {
        checkBox.setSelection(stateData.hasAssigned());
    }

    void onAvailableChanged(StateData stateData) {
        // a unique state is assigned under its own name, whatever states are available
    }
}
