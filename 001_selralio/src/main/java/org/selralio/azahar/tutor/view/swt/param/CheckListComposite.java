/*
 * Shows one check box per label in checkStringList, laid out in a row, and stores which are ticked
 * as semicolon-separated zero-based indices. For example, ticking the first and third boxes gives
 * "0;2". setValue clears all boxes and re-ticks the listed indices, and each toggle calls
 * controller.updateModel(). checkParameter accepts any parameter.
 */
package org.selralio.azahar.tutor.view.swt.param;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.util.Strings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CheckListComposite extends ParamComposite {

    private final String[] checkStringList;

    private Button[] checkButtonList;

    protected CheckListComposite(SWTTutorView tutorView, Composite parent,
                                 Parameter param, LanguageBundle lang,
                                 String[] checkStringList) {
        super(tutorView, parent, param, lang);

        this.checkStringList = checkStringList;

        create();
    }

    @Override
    protected boolean checkParameter(Parameter p) {
        return true;
    }

    public String getValue() {
        StringBuffer buf = new StringBuffer();

        // Indices are positions in checkButtonList, which line up with checkStringList, so
        // reordering the labels changes what stored values mean.
        for (int i = 0; i < checkButtonList.length; i++) {
            if (checkButtonList[i].getSelection()) {
                buf.append(Integer.toString(i));
                buf.append(";");
            }
        }

        // drop the trailing separator
        if (buf.length() > 0)
            buf.setLength(buf.length() - 1);

        // "0;2;" has become "0;2" here; with nothing ticked the result is an empty string.
        return buf.toString();
    }

    public void setValue(String value) {
        // Clearing first means boxes absent from the new value end up unticked; a null value
        // leaves all of them clear.
        clearAllChecks();

        if (value != null) {
            String[] dayList = Strings.parseStringList(value);
            for (int i = 0; i < dayList.length; i++) {
                // Empty entries are skipped, and indices at or beyond the button count are
                // ignored, so a value listing more options than exist does not fail.
                if (dayList[i].length() > 0) {
                    int index = Integer.parseInt(dayList[i]);
                    if (index < checkButtonList.length)
                        checkButtonList[index].setSelection(true);
                }
            }
        }

    }

    private void create() {
        Composite composite = getComposite();
        composite.setLayout(new RowLayout());

        checkButtonList = new Button[checkStringList.length];

        for (int i = 0; i < checkButtonList.length; i++) {
            checkButtonList[i] = new Button(composite, SWT.CHECK);
            checkButtonList[i].setText(checkStringList[i]);
            checkButtonList[i].addSelectionListener(buttonPressedListener);
        }
    }

    private void clearAllChecks() {
        for (int i = 0; i < checkButtonList.length; i++)
            checkButtonList[i].setSelection(false);
    }

    /**
     * Built in an initializer, which runs before create() in the constructor, so it is set when
     * the boxes are created.
     */
    private SelectionListener buttonPressedListener = new SelectionListener() {

        public void widgetDefaultSelected(SelectionEvent e) {
        }

        public void widgetSelected(SelectionEvent e) {
            controller.updateModel();
        }
    };
}
