/*
 * Edits a parameter as free text, using one SWT Text widget placed under a label in a one-column
 * grid. The text shown is the parameter value itself. Edits reach the model through
 * controller.updateModel() when the field loses focus or when setValue writes a new value.
 * Subclasses can change the arrangement and the widget by overriding createLayout and createText.
 */
package org.selralio.azahar.tutor.view.swt.param;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;

/**
 * Implementation of ParamComposite.
 */
public class StringComposite extends ParamComposite {

    /**
     * Protected so subclasses can reach the field; the constructor assigns it from createText.
     */
    protected Text text;

    public static final int STYLE_SINGLE_LINE = 0;
    public static final int STYLE_IS_URL = 1;

    public static final int STYLE_MULTI_LINE = 2;

    public StringComposite(final SWTTutorView tutorView,
			   final Composite parent,
			   final Parameter param,
			   final LanguageBundle lang) {

	// Without a style argument the field is single-line.
	this(tutorView, parent, param, lang, STYLE_SINGLE_LINE);
    }

    /**
     * 
     * @param tutorView
     * @param parent
     * @param param
     * @param lang
     * @param textStyle the style of the text: multi line, one line or URL
     */
    public StringComposite(final SWTTutorView tutorView,
			   final Composite parent,
			   final Parameter param,
			   final LanguageBundle lang,
			   final int textStyle) {

	super(tutorView, parent, param, lang);

	composite.setLayout(createLayout());

	createLabel(1);
	
	text = createText(textStyle);
	
	update(param, null);
    }

    /**
     * Gets the text of the field.
     */
    public String getValue() {
	return text.getText();
    }

    /**
     * Sets the value to show in the text field
     */
    public void setValue(final String value) {
	// A null value shows as an empty field, so getValue then returns "".
	text.setText(value != null ? value : "");
        controller.updateModel();
    }

    protected boolean checkParameter(final Parameter p) {
	// Any parameter is accepted.
	return true;
    }

    /**
     * Creates the layout to use to arrange the controls.
     */
    protected Layout createLayout() {
	GridLayout gridLayout = new GridLayout(1, false);
	return gridLayout;
    }

    /**
     * Creates the text widget for text editing.
     */
    protected Text createText(final int textStyle) {
	// gridData is assigned only for the three STYLE_ constants, so textStyle must be one of them
	// before widthHint is set below.
	int style = SWT.LEFT | SWT.BORDER;
	GridData gridData = null;
	switch (textStyle) {
	// Multi-line fills the cell width, scrolls vertically and gets a height of half of TEXT_WIDTH;
	// single-line is left-aligned; URL is single-line but fills the width.
	case STYLE_MULTI_LINE:
	    style |= SWT.MULTI | SWT.V_SCROLL;
	    gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
	    gridData.heightHint = SWTUtilities.TEXT_WIDTH / 2;
	    break;
	case STYLE_SINGLE_LINE:
	    style |= SWT.SINGLE;
	    gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
	    break;
	case STYLE_IS_URL:
	    style |= SWT.SINGLE;
	    gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
	    break;
	}
	gridData.widthHint = SWTUtilities.TEXT_WIDTH;
	Text text = SWTUtilities.createText(composite, style);
	text.setLayoutData(gridData);
	// Typing alone does not update the model; the value is pushed when focus leaves the field.
	text.addFocusListener(new FocusAdapter() {
	    public void focusLost(FocusEvent e) {
	        controller.updateModel();
	    }
	});
	return text;
    }
}
