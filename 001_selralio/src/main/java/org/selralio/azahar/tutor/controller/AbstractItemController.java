/*
 * Base for controllers tied to one Tutor and one item view, both fixed at construction; subclasses
 * reach them, and the tutor's own view, only through the final getters.
 */
package org.selralio.azahar.tutor.controller;

import org.selralio.azahar.tutor.Tutor;
import org.selralio.azahar.tutor.view.AbstractItemView;
import org.selralio.azahar.tutor.view.AbstractTutorView;

abstract public class AbstractItemController {

	private final Tutor tutor;

	private final AbstractItemView view;

	public AbstractItemController(Tutor tutor, AbstractItemView view) {
		// Rejects a null tutor or view so that getView and getTutor never return null.
		if (tutor == null || view == null)
			throw new IllegalArgumentException("null argument:tutor=" + tutor
					+ ", view=" + view);
		this.tutor = tutor;
		this.view = view;
	}

	protected final AbstractItemView getView() {
		return view;
	}

	protected final Tutor getTutor() {
		return tutor;
	}

	protected final AbstractTutorView getTutorView() {
		return tutor.getTutorView();
	}

}
