package org.selralio.azahar.tutor.view.swt.param;

import java.util.Arrays;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.PictoView;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.dialog.DialogFactory;
import org.selralio.azahar.tutor.view.swt.dialog.EditPictoDialog2;
import org.selralio.azahar.tutor.view.swt.dialog.PictoDialog2;
import org.selralio.azahar.tutor.view.swt.utils.ColorCanvas;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Picto parameter edition.
 * 
 * <p>
 * This composite shows the selected picto together with its background color,
 * image, sound and tags.<br/>
 * The user may change the picto or edit it.
 * </p>
 */
public class PictoComposite2 extends ParamComposite implements SelectionListener {
	/** Separator for labels in this composite */
	private static final String LABEL_SEPARATOR = ": ";

	/** Postfix for system picto texts */
	private static final String SYSTEM_POSTFIX = " sistema";

	/** The selected picto */
	private Picto picto;

	/** Picto tag used to filter the picto selection dialog */
	private final String defaultPictoTag;

	/** Panel that shows the selected picto */
	private PictoView imageView;

	/** Push buttons on the left of the panel */
	private Button btnEdit, btnChange;

	/** Shows the background color of the picto */
	private ColorCanvas bgColorComposite;

	/** Labels that show picto properties as text */
	private Label imageLabel, soundLabel, tagsLabel;

	/** Share font among labels */
	private Font labelFont;

	/** 
	 * Constructs this composite
	 * @param tutorView
	 * @param parent
	 * @param param the parameter this ParamComposite will show.
	 * @param lang
	 * @param defaultPictoTag picto tag used to filter the picto selection dialog
	 */
	public PictoComposite2(SWTTutorView tutorView,
			Composite parent, Parameter param, LanguageBundle lang, String defaultPictoTag) {
		super(tutorView, parent, param, lang);
		// The panel must exist before update(param, null), because showing a picto writes into
		// imageView, the buttons and the labels.
		createPanel(composite);
		this.defaultPictoTag = defaultPictoTag;
		update(param, null);
	}

	/**
	 * Create this composite
	 * @param parent
	 */
	private void createPanel(Composite parent) {
		parent.setLayout(new GridLayout(2, false));

		Composite leftComposite = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		leftComposite.setLayoutData(gd);
		createLeftPanel(leftComposite);

		Composite rightComposite = new Composite(parent, SWT.NONE);
		rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		createRightPanel(rightComposite);
	}

	/**
	 * Create the controls at the left of the panel
	 * @param parent parent
	 */
	private void createLeftPanel(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		// The PictoView
		imageView = new PictoView(parent);
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		imageView.setLayoutData(gd);

		// Change button
		btnChange = new Button(parent, SWT.PUSH);
		btnChange.setText(lang.getString("label_button_change_image"));
		btnChange.addSelectionListener(this);
		btnChange.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false,
				false));

		// Edit button
		btnEdit = new Button(parent, SWT.PUSH);
		btnEdit.setText(lang.getString("label_button_edit_image"));
		btnEdit.addSelectionListener(this);
		btnEdit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
	}

	/**
	 * Create the controls at the right of the panel
	 * @param parent parent
	 */
	private void createRightPanel(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		Composite composite = createRow(parent);
		Label label = new Label(composite, SWT.NONE);
		label.setText(lang.getString("label_bgcolor") + LABEL_SEPARATOR);
		// labelFont is assigned here, before the createLabelValue calls below, which give each
		// name label this font.
		labelFont = getTutorView().getBoldLabelFont();
		label.setFont(labelFont);
		Point labelSize = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		bgColorComposite = new ColorCanvas(composite, SWT.BORDER);
		// The colour swatch is a square whose side is the bold label's preferred height, so it
		// lines up with the text row.
		bgColorComposite.setLayoutData(new GridData(labelSize.y, labelSize.y));

		imageLabel = createLabelValue(parent, lang.getString("label_image") + LABEL_SEPARATOR);
		soundLabel = createLabelValue(parent, lang.getString("label_sound") + LABEL_SEPARATOR);
		tagsLabel = createLabelValue(parent, lang.getString("label_tags") + LABEL_SEPARATOR);
	}

	/**
	 * Set the picto to show.
	 * @param picto the picto to show, null for no picto.
	 */
	private void setPicto(Picto picto) {
		this.picto = picto;
		if (picto != null) {
			// Get common attributes
			PictoBase pictoBase = PictoBase.getInstance();
			pictoBase.isSystem(picto);
			String imagePath;
			Color bgColor;

			imagePath = picto.getImage();
			bgColor = picto.getColor();

			// Set the picto for the PictoView
			imageView.setPicto(picto);
			imageView.redraw();

			// Relayout all descendants, since the picto view and the labels may now need a
			// different size.
			getComposite().layout(true, true);

			// Update the buttons
			btnEdit.setEnabled(true);

			// Update the labels
			bgColorComposite.setColor(bgColor);
			imageLabel.setText(imagePath);
			// A picto without sound shows an empty text.
			soundLabel.setText((picto.getSound() != null) ? picto.getSound() : "");
			tagsLabel.setText(getTagsString(picto));
		} else {
			imageView.setIconImageData(null);
			imageView.setIconColor(null);
			imageView.setText("");
			imageView.redraw();

			// Update the buttons
			btnEdit.setEnabled(false);

			// Update the labels
			bgColorComposite.setBackground(null);
			imageLabel.setText("");
			soundLabel.setText("");
			tagsLabel.setText("");
		}
	}

	/**
	 * Get a string representation of the tags in the given picto
	 *
	 * @param picto the picto to get the tags string representation.
	 * @return the tags string representation.
	 */
	private String getTagsString(Picto picto) {
		PictoBase pictoBase = PictoBase.getInstance();
		String[] appTags = pictoBase.pictoGetAppTags(picto);
		String[] tags = pictoBase.pictoGetTags(picto);
		// App tags and the picto's own tags are merged and sorted; duplicates are kept. For
		// example, app tags {"b"} and tags {"c", "a"} give "a, b, c". With no tags at all, the
		// localized "label_no_tags" text is shown instead.
		String[] tagList = new String[appTags.length + tags.length];
		System.arraycopy(appTags, 0, tagList, 0, appTags.length);
		System.arraycopy(tags, 0, tagList, appTags.length, tags.length);
		Arrays.sort(tagList);
		StringBuffer strBuf = new StringBuffer();

		if (tagList.length > 0) {
			strBuf.append(tagList[0]);
			for (int i = 1; i < tagList.length; i++) {
				strBuf.append(", ").append(tagList[i]);
			}
		} else {
			strBuf.append(lang.getString("label_no_tags"));
		}

		return strBuf.toString();
	}

	/**
	 * Create a row with label and value
	 * @param parent parent
	 * @return the new composite
	 */
	private Composite createRow(Composite parent) {
		Composite res = new Composite(parent, SWT.NONE);
		res.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout layout = new GridLayout(2, false);
		// With zero margins, rows stack tightly and line up with each other in the right column.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		res.setLayout(layout);
		return res;
	}

	/**
	 * Create a row with a label and value text
	 * @param parent parent
	 * @param label label value
	 * @return the value label
	 */
	private Label createLabelValue(Composite parent, String label) {
		Composite composite = createRow(parent);
		Label name = new Label(composite, SWT.NONE);
		name.setText(label);
		name.setFont(labelFont);
		Label res = new Label(composite, SWT.NONE);
		res.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return res;
	}

	/**
	 * Handles selections for controls in this composite, delegating into
	 * onEditButton() or onChangeButton().
	 */
	public void widgetSelected(SelectionEvent e) {
		// Both buttons share this listener, so the source widget decides the action.
		if (e.widget == btnEdit) {
			onEditButton();
		} else if (e.widget == btnChange) {
			onChangeButton();
		}
	}

	/**
	 * Handles default selections for controls in this composite, delegating
	 * into widgetSelected().
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	/**
	 * Shows the edition of the displayed picto.
	 * First we warn the user when editing a system picto (but may continue)
	 * After the user edits the picto, we update the current picto reference.
	 */
	private void onEditButton() {
		PictoBase pictobase = PictoBase.getInstance();
		// The warning only informs the user. Editing continues whatever they answer.
		if (pictobase.isSystem(picto)) {
			getTutorView().showMessageBox(lang.getString("title_warning"), lang.getString("message_warning_edit_system_picto"));
		}
		DialogFactory factory = getTutorView().dialogFactory(lang);
		EditPictoDialog2 dialog = factory.createEditPictoDialog2(getComposite().getShell(), picto);

		Picto newPicto = (Picto) dialog.open();
		if (newPicto != null) {
			// The model passes through a null value first, so the next updateModel reports a
			// change even when the edited picto keeps the same name.
			setPicto(null); // So the controller don't see the same picto
			controller.updateModel();
			setPicto(newPicto);
			controller.updateModel();
			// relayout the enclosing containers
			composite.getParent().getParent().pack();
			composite.getParent().getParent().layout();
		}
	}

	/**
	 * Displays the modal picto list.
	 * If the user chooses a different picto, it becomes the selected picto.
	 * In any case we update the model.
	 */
	private void onChangeButton() {
		DialogFactory factory = getTutorView().dialogFactory(lang);
		PictoDialog2 dialog = factory.createPictoDialog(composite.getShell(), 1, picto, defaultPictoTag);
		dialog.setText(lang.getString("title_select_a_picto"));
		Picto newPicto = (Picto) dialog.open();
		// A cancelled dialog (null) and choosing the current picto both take the else branch. The
		// current picto, possibly null, is kept.
		if (newPicto != null && !newPicto.equals(picto)) {
			setPicto(newPicto);
		} else {
			// Clear and restore the picto so the controller notices the
			// update of the same picto.
			Picto pictoAux = picto;
			setPicto(null);
			controller.updateModel();
			setPicto(pictoAux);
		}
		// The model is always updated, even when nothing changed.
		controller.updateModel();
		// relayout the enclosing containers
		composite.getParent().getParent().pack();
		composite.getParent().getParent().layout();
	}

	@Override
	public void refresh() {
		setValue(param.getValue());
	}

	@Override
	public String getValue() {
		// With no picto, the parameter value is null.
		return (picto != null) ? picto.getName() : null;
	}

	@Override
	public void setValue(String value) {
		PictoBase pictoBase = PictoBase.getInstance();
		// setPicto also accepts null and then clears the whole display.
		Picto newPicto = pictoBase.getPicto(value);
		setPicto(newPicto);
	}

	@Override
	protected boolean checkParameter(Parameter p) {
		// This composite only handles parameters that carry a PICTO condition.
		if (p.getCondition("PICTO") != null) {
			return true;
		} else {
			return false;
		}
	}
}
