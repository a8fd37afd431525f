/*
 * Edits a time-of-day parameter with a TimerControl capped at 23:59, whose style depends on the
 * resolution named by the parameter's DAYTIME condition. getValue returns the control's Time as a
 * string. setValue parses its input with Time.parseTime, and an IllegalArgumentException resets
 * the control to 0:00:00 and pushes that to the model. Every modification of the control also
 * calls controller.updateModel().
 */
package org.selralio.azahar.tutor.view.swt.param;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.DayTime;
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

public class DayTimeComposite extends ParamComposite {

    private final TimerControl timerControl;

    public DayTimeComposite(SWTTutorView tutorView, Composite parent, Parameter param, LanguageBundle lang) {
        super(tutorView, parent, param, lang);
        composite.setLayout(createLayout());
        timerControl = createTimerControl();
        update(param, null);
    }

    public String getValue() {
        return timerControl.getValue().toString();
    }

    public void setValue(String value) {
        try {
            timerControl.setValue(Time.parseTime(value));
        } catch (IllegalArgumentException e) {
            // The fallback is midnight, written back through the controller so the model holds the
            // same time as the control.
            timerControl.setValue(new Time(0, 0, 0));
            controller.updateModel();
        }
    }

    @Override
    protected boolean checkParameter(Parameter p) {
        if (p.getCondition("DAYTIME") != null)
            return true;
        else
            return false;
    }

    private Layout createLayout() {
        GridLayout gridLayout = new GridLayout(1, false);

        return gridLayout;
    }

    private TimerControl createTimerControl() {
        // Requires the parameter to carry a DAYTIME condition of type DayTime, since the
        // constructor builds the control from it before anything else.
        DayTime dayTimeCondition = (DayTime) param.getCondition("DAYTIME");
        int timerStyle = getTimerStyle(dayTimeCondition.getReferent());

        TimerControl control = new TimerControl(composite, SWT.NONE, timerStyle);
        control.setMaximumTimeValue(new Time(23, 59));
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        control.setLayoutData(gridData);
        control.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                controller.updateModel();
            }
        });

        return control;
    }

    // base style plus extra drum flags depending on the time resolution
    private static int getTimerStyle(String timeResolution) {
        // Worked values: "seconds" gives 1|4|2 = 7, "minutes" gives 1|2 = 3, and any other text or
        // null gives 1, because equalsIgnoreCase returns false for null.
        int style = 1;

        if ("seconds".equalsIgnoreCase(timeResolution)) {
            style |= 4;
            style |= 2;
        } else if ("minutes".equalsIgnoreCase(timeResolution)) {
            style |= 2;
        }

        return style;
    }
}
