/*
 * Edits a pictogram parameter, stored as the picto's name, with a two-column grid of a clickable
 * preview icon and a change button. Names are resolved through the shared PictoBase instance. The
 * picto found supplies both the image, loaded from the icons directory, and the icon's background
 * colour. The constructor stores the default tag, builds and lays out the widgets, and only then
 * calls update so that setValue can draw. Clicking the icon or the button opens a picto dialog
 * seeded with the current picto and the default tag.
 */
package org.selralio.azahar.tutor.view.swt.param;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.swt.SWTImage;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.Icon;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.dialog.DialogFactory;
import org.selralio.azahar.tutor.view.swt.dialog.PictoDialog2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class PictoComposite extends ParamComposite {
	private final Icon pictoBox;
	
	private Picto picto;
	
	/**
	 * Every instance uses the same PictoBase singleton for name lookups.
	 */
	private final PictoBase pictobase = PictoBase.getInstance();
	
	private final String defaultPictoTag;
	
	public PictoComposite(SWTTutorView tutorView, Composite parent, Parameter param, 
							LanguageBundle lang, String defaultPictoTag) {
		super(tutorView, parent, param, lang);
		this.defaultPictoTag = defaultPictoTag;
	
		composite.setLayout(createLayout());
		createLabel(1);
		pictoBox = createPictoBox();
		createButton();
		composite.layout();
		update(param, null);
	}
	
	public String getValue() {
		// Returns null when no picto is set; the controller then writes null to the model as a
		// cleared value.
		return picto != null ? picto.getName() : null;
	}

	public void setValue(String value) {
		// When the lookup yields null, the preview image and colour are cleared and null is pushed
		// to the model.
		this.picto = pictobase.getPicto(value);
		final SWTImage imageData;
		final Color bgColor;
		if (picto == null) {
			imageData = null;
			bgColor = null;
			controller.updateModel();
		} else {
			imageData = loadImage(picto.getImage());
			bgColor = picto.getColor();
		}
		pictoBox.setImageData(imageData);
		pictoBox.setBackgroundColor(bgColor);
		pictoBox.redraw();
	}

	/**
	 * Only parameters with a PICTO condition are accepted.
	 */
	protected boolean checkParameter(Parameter p) {
		if (p.getCondition("PICTO") != null) {
			return true;
		}
		return false;
	}
	
	private Layout createLayout() {
		GridLayout gridLayout = new GridLayout(2, false);
		return gridLayout;
	}
	
	private Icon createPictoBox() {
		Icon icon = new Icon(composite);
		
		GridData gridData = new GridData(SWT.END,
										 SWT.CENTER, false, false);
		gridData.widthHint = SWTUtilities.PICTO_SIZE;
		gridData.heightHint = SWTUtilities.PICTO_SIZE;
		icon.setLayoutData(gridData);
		
		icon.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				onPictoBoxMouseUp();
			}
		});
		
		return icon;
	}

	final void onPictoBoxMouseUp() {
		final DialogFactory factory = getTutorView().dialogFactory(lang);
		final PictoDialog2 dialog;
		dialog = factory.createPictoDialog(composite.getShell(), 1, picto, defaultPictoTag);
		dialog.setText(lang.getString("title_select_a_picto"));
		final Picto newPicto = (Picto) dialog.open();
		// Cancelling, or picking a picto equal to the current one, changes nothing. Otherwise the
		// icon is redrawn, and picto must be assigned before updateModel, which reads the new name
		// through getValue.
		if (newPicto != null && !newPicto.equals(picto)) {
			pictoBox.setImageData(loadImage(newPicto.getImage()));
			pictoBox.setBackgroundColor(newPicto.getColor());
			pictoBox.redraw();
			this.picto = newPicto;
			controller.updateModel();
		}
	}

	private SWTImage loadImage(String filename) {
		// Picto image names are relative to the icons directory, not to the images directory that
		// ImageComposite uses.
		return SWTUtilities.loadImage(new StringBuffer().append(Utils.DIR_ICONS).append(filename).toString());
	}
	
	private void createButton() {
		final Button button = new Button (composite, SWT.PUSH);
		button.setText(lang.getString("label_button_change_image"));
		GridData gridBtnSaveData = new GridData(SWT.CENTER,
				SWT.CENTER, false, false);
		button.setLayoutData(gridBtnSaveData);
		button.addSelectionListener(new ButtonSelectionAdapter() {		
			public void widgetSelected(SelectionEvent e) {
				onPictoBoxMouseUp();
			}
		});	
		
	}
}
