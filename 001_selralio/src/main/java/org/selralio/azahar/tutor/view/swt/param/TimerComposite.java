/*
 * Shows a clock parameter as a one-column panel with a label and a TimerControl, and keeps the
 * model in step with that control. The value is carried as milliseconds in decimal text. setValue
 * parses that text into the control, and getValue turns the control's time back into it. Every
 * edit in the control is pushed to the controller at once, rather than on focus loss.
 */
package org.selralio.azahar.tutor.view.swt.param;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.TimerControl;
import org.selralio.azahar.util.Time;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Component for clock parameters.
 * 
 */
public class TimerComposite extends ParamComposite {
    protected final TimerControl timer;

    public TimerComposite(SWTTutorView tutorView, Composite parent, Parameter param, LanguageBundle lang) {
        super(tutorView, parent, param, lang);
        composite.setLayout(createLayout());
        createLabel(1);
        // The timer field must be assigned before update runs, because getValue and setValue in
        // this class dereference it.
        timer = createTimerControl();
        update(param, null);
    }

    /**
     * @see org.selralio.azahar.tutor.view.swt.param.ParamComposite#getValue()
     */
    public String getValue() {
        // For example, a control showing 90000 ms yields the text "90000".
        return Long.toString(timer.getValue().toMillis());
    }

    /**
     * @see org.selralio.azahar.tutor.view.swt.param.ParamComposite#setValue(java.lang.String)
     */
    public void setValue(String value) {
        try {
            timer.setValue(Time.fromMillis(value));
        } catch (NumberFormatException e) {
            // Text that is not a number falls back to a zero time. The model is then updated, so
            // it stores that zero instead of the unparsable text.
            timer.setValue(new Time(0, 0, 0));
            controller.updateModel();
        }
    }

    /**
     * @see org.selralio.azahar.tutor.view.swt.param.ParamComposite#checkParameter(Parameter)
     */
    protected boolean checkParameter(Parameter p) {
        // Accepts only parameters that carry a "TIMER" condition.
        if (p.getCondition("TIMER") != null) {
            return true;
        }
        return false;
    }
    
    private Layout createLayout() {
        GridLayout gridLayout = new GridLayout(1, false);
        return gridLayout;
    }

    protected TimerControl createTimerControl() {
        TimerControl timer = new TimerControl(composite, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        timer.setLayoutData(gridData);
        timer.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                controller.updateModel();
            }
        });
        return timer;
    }

}
