/*
 * Wraps an SWT check box in a one-column composite that carries a help icon. The constructor sets
 * the right margin and the help association before it creates the button, and check and isChecked
 * set and read the button's selection.
 */
package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.tutor.view.swt.help.HelpIconStuff;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CheckBoxControl extends Composite
{
  Button checkBox;
  Label helpIcon;

  public CheckBoxControl(Composite parent, String label, String helpString)
  {
    super(parent, SWT.NONE);

    GridLayout gridLayout = new GridLayout(1, false);
    // Leave room on the right for the help icon
    gridLayout.marginRight = HelpIconStuff.getHelpIconSize() + 2;
    setLayout(gridLayout);
    HelpIconStuff.associateHelpToControl(this, helpString);

    // Two spaces are appended to the label text, so "Sound" is shown as "Sound  ".
    checkBox = createCheckBox(label + "  ");
  }

  public Button getCheckBoxControl()
  {
    return checkBox;
  }

  public void check(boolean value)
  {
    checkBox.setSelection(value);
  }

  public boolean isChecked()
  {
    return checkBox.getSelection();
  }

  private Button createCheckBox(String label)
  {
    Button res = new Button(this, SWT.CHECK);
    // Fills the row horizontally and takes any extra width, so the check box stretches across the
    // composite up to the reserved margin.
    GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    res.setLayoutData(gridData);
    res.setText(label);
    return res;
  }
}
