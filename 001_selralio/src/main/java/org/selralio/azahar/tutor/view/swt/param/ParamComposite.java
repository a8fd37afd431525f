/*
 * Base for the parameter editors. Each instance wraps a titled group, checks that the parameter
 * suits the subclass, and observes the parameter. Subclasses build their widgets in their own
 * constructors and finish by calling update, which copies the model value into the view through
 * setValue. User edits travel the other way through the controller's updateModel, which compares
 * getValue with the model value.
 */
package org.selralio.azahar.tutor.view.swt.param;

import java.util.Observable;
import java.util.Observer;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public abstract class ParamComposite implements Observer {
	protected final Composite composite;
	protected final Parameter param;
	protected final ParameterController controller;
	protected final LanguageBundle lang;

	private final SWTTutorView tutorView;
	
	protected ParamComposite(SWTTutorView tutorView, Composite parent, Parameter param, LanguageBundle lang) {
		Group group= new Group(parent, SWT.NONE);
		// The group title is the localized parameter name followed by two spaces.
		group.setText(new StringBuffer().append(param.getLocalizedName(lang)).append("  ").toString());
		this.composite = group;
		
		// checkParameter runs before any subclass field is initialized, so an override must rely
		// only on its argument.
		if (!checkParameter(param) || lang == null) {
			throw new IllegalArgumentException();
		}
		
		this.tutorView = tutorView;
		
		this.lang  = lang;
		this.param = param;
		controller = new ParameterController(param, this);
		// Each notification from the parameter makes update re-read the model value into the view.
		param.addObserver(this);
	}

	public Composite getComposite() {
		return composite;
	}
	
	public void setEnabled(boolean enabled) {
		SWTUtilities.setEnabled(composite, enabled);
	}
	
	/**
	 * Only direct children get the font; controls nested deeper keep their own.
	 */
	public void setFont(Font font) {
		composite.setFont(font);
		Control[] children = composite.getChildren();
		for (int i=0; i<children.length; i++) {
			children[i].setFont(font);
		}
	}

	public void setLayoutData(Object layoutData) {
		composite.setLayoutData(layoutData);
	}
		
	public abstract void setValue(String value);

	public abstract String getValue();

	public int getDesiredHeight() {
		return SWT.DEFAULT;
	}
	
	public void refresh() {
	}

	protected abstract boolean checkParameter(Parameter p);
	
	protected final String localizeString(String string) {
		return lang.getString(string);
	}
	
	protected final String localizeString(String string, String param) {
		return lang.getStringWithParam(string, param);
	}
	
	protected final String localizeString(String key, String[] params) {
		return lang.getStringWithParameters(key, params);
	}

	public void update(Observable observable, Object data) {
		setValue(param.getValue());
	}
		
	protected final Label createLabel(int span) {
		return null;
	}
	
	protected final SWTTutorView getTutorView() {
		return tutorView;
	}
}
