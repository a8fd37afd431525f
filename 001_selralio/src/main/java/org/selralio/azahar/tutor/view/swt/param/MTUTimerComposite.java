/*
 * Extends the timer editor for MTU_TIMER parameters by tying its allowed range to a sibling
 * parameter named "duration" in the same model. The range is set once from the current duration
 * and again each time an observer reports a duration change.
 */
package org.selralio.azahar.tutor.view.swt.param;

import java.util.Observable;
import java.util.Observer;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.ParametersModel;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.util.Time;
import org.eclipse.swt.widgets.Composite;

public class MTUTimerComposite extends TimerComposite {
	public MTUTimerComposite(SWTTutorView tutorView, Composite parent,
			Parameter param, LanguageBundle lang) {
		super(tutorView, parent, param, lang);
		
		addDurationCheck();
	}

	protected boolean checkParameter(Parameter p) {
		if (p.getCondition("MTU_TIMER") != null) {
			return true;
		}
		return false;
	}
	
	protected void addDurationCheck() {
		ParametersModel paramModel = param.getOwner();
		Parameter duration = paramModel.findParameter("duration");
		if (duration != null) {
			Time curValue = Time.fromMillis(duration.getValue());
			updateTimer(curValue);
			duration.addObserver(new TimerParamObserver());
		}
	}
	
	private void updateTimer(Time durationValue) {
		long duration = durationValue.toMillis();
		// The allowed range runs from a 24th to a quarter of the duration, in milliseconds. For
		// 240000 ms the minimum is 10000 and the maximum 60000; the maximum never drops below 1
		// ms.
		int min = (int) Math.ceil(duration / 24.0D); 
		int max = Math.max(1, (int) Math.floor(duration / 4.0D));
		timer.setMinMax(Time.fromMillis(min), Time.fromMillis(max));
	}
	
	private final class TimerParamObserver implements Observer {
		public void update(Observable o, Object arg) {
			String newValue = (String) arg;
			// Only a non-null new value resets the range.
			if (newValue != null) {
				updateTimer(Time.fromMillis(newValue));
			}
		}
	}
}
