/*
 * Pushes a view's value into its Parameter only when it differs from the current value, null
 * included.
 */
package org.selralio.azahar.tutor.view.swt.param;

import org.selralio.azahar.tutor.model.parameter.Parameter;

/**
 * Keeps a model (Parameter) and a view (ParamComposite) synchronized.
 */
class ParameterController {

	private Parameter model;
	private ParamComposite view;
	
	ParameterController(Parameter model, ParamComposite view) {
		if (model == null || view == null) {
			throw new IllegalArgumentException();
		}
		this.model = model;
		this.view = view;
	}

	void updateModel() {
		final String value = view.getValue();
		final String current = model.getValue();
		// A null view value replaces a non-null model value. Equal values, including both null,
		// cause no write.
		if (value == null && current != null || value != null && !value.equals(current)) {
			model.setValue(value);
		}
	}
}
