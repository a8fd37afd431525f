/*
 * Edits an integer parameter with a spinner whose bounds come from the parameter's comparison
 * conditions. The constructor creates the spinner and then calls update, which parses the
 * parameter's value into it. A verify listener vetoes keystrokes that would leave the text
 * unparsable or out of range. Each text change pushes the spinner's value to the model through the
 * controller.
 */
package org.selralio.azahar.tutor.view.swt.param;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Bound;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;

public class IntegerComposite extends ParamComposite {
	/**
	 * With no bound conditions, the spinner spans the whole int range.
	 */
	private static final int MIN = Integer.MIN_VALUE; 
	private static final int MAX = Integer.MAX_VALUE;
	
	private final Spinner spinner;

	public IntegerComposite(SWTTutorView tutorView, Composite parent,
			Parameter param, LanguageBundle lang) {
		super(tutorView, parent, param, lang);
		composite.setLayout(createLayout());
		createLabel(1);
		spinner = createSpinner();
		update(param, null);
	}

	public String getValue() {
		return String.valueOf(spinner.getSelection());
	}
	
	public void setValue(String value) {
		try {
			spinner.setSelection(Integer.parseInt(value));
		} catch (NumberFormatException e) {
			// An unparsable value, null included, falls back to the minimum, and that minimum is
			// written back so model and view agree.
			spinner.setSelection(spinner.getMinimum());
			// update value in case it was not valid
			controller.updateModel();
		}
	}

	protected boolean checkParameter(Parameter p) {
		if (p.getCondition("INTEGER") != null) {
			return true;
		}
		return false;
	}
	
	private Layout createLayout() {
		GridLayout gridLayout = new GridLayout(2, false);
		return gridLayout;
	}
	
	private Spinner createSpinner() {
		final Spinner spinner = new Spinner(composite, SWT.BORDER);
		final int min = getMinimum();
		final int max = getMaximum();
		spinner.setMinimum(min);
		spinner.setMaximum(max);
		spinner.setIncrement(1);
		// This is computed in long so that max - min + 1 cannot overflow. For the full int range
		// it is 2^32 / 10, about 429 million; for 0..99 it is 10.
		spinner.setPageIncrement((int) ((1L + max-min) / 10L));
		spinner.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event event) {
				onSpinnerVerify(event);
			}
		});
		
		spinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				controller.updateModel();
			}
		});

		return spinner;
	}

	private int getMinimum() {
		// The strict bound is checked first. So GREATERTHAN 5 gives a minimum of 6, even when
		// GREATERTHANOREQUALTO is also present.
		Bound bound = (Bound) param.getCondition("GREATERTHAN");
		if (bound != null) {
			return Integer.parseInt(bound.getReferent()) + 1;
		}
		bound = (Bound) param.getCondition("GREATERTHANOREQUALTO");
		if (bound != null) {
			return Integer.parseInt(bound.getReferent());
		}
		return MIN;
	}
	
	private int getMaximum() {
		Bound bound = (Bound) param.getCondition("LESSTHAN");
		if (bound != null) {
			// LESSTHAN 10 gives a maximum of 9, and the strict bound wins over LESSTHANOREQUALTO.
			return Integer.parseInt(bound.getReferent()) - 1;
		}
		bound = (Bound) param.getCondition("LESSTHANOREQUALTO");
		if (bound != null) {
			return Integer.parseInt(bound.getReferent());
		}
		return MAX;
	}
	
	private void onSpinnerVerify(Event e) {
		// Only digit and '-' keystrokes are checked. The edit is applied to the current text and
		// vetoed if the result is not an int or cannot reach the range by typing more digits. For
		// example, with max 99, typing '3' after "12" gives "123" and is rejected.
		if (('0' <= e.character && e.character <= '9') || e.character == '-') {
			int min = spinner.getMinimum();
			int max = spinner.getMaximum();
			StringBuffer sb = new StringBuffer(spinner.getText());
			sb.replace(e.start, e.end, e.text);
			try {
				int value = Integer.parseInt(sb.toString());
				// Non-negative values are compared only with max, and negative ones only with min.
				// With a range of 5..99, typing "1" is allowed because "15" may still follow.
				if ((value >= 0 && value > max) || (value < 0 && value < min)) {
					e.doit = false;
				}
			} catch (NumberFormatException ex) {
				// Text that is not an int is vetoed here, for example text beyond the int range.
				e.doit = false;
			}
		}
	}
}
