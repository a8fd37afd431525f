/*
 * Edits an image-file parameter with a two-column grid that holds a clickable preview icon and a
 * change button. The constructor builds the widgets and then calls update, which passes the
 * parameter's current value through setValue into the preview. Clicking either the icon or the
 * button opens an image dialog rooted at the images directory. A new choice is stored in filename,
 * drawn, and written back through the controller. Names the image filter rejects are cleared to
 * null, and that null is pushed to the model.
 */
package org.selralio.azahar.tutor.view.swt.param;

import java.io.File;

import org.selralio.azahar.core.ui.swt.SWTImage;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.Icon;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.dialog.DialogFactory;
import org.selralio.azahar.tutor.view.swt.dialog.ImageDialog2;
import org.selralio.azahar.util.Files;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class ImageComposite extends ParamComposite {
	private final Icon imgBox;
	
	private String filename;

	public ImageComposite(SWTTutorView tutorView, Composite parent,
			Parameter param, LanguageBundle lang) {
		super(tutorView, parent, param, lang);
		composite.setLayout(createLayout());
		createLabel(1);
		imgBox = createImgBox();
		createButton();
		// This must follow createImgBox, because setValue draws into imgBox.
		update(param, null);
	}

	/**
	 * Only parameters with an IMAGE condition are accepted; the base constructor throws
	 * IllegalArgumentException for any other.
	 */
	protected boolean checkParameter(Parameter p) {
		if (p.getCondition("IMAGE") != null) {
			return true;
		}
		return false;
	}
	
	public String getValue() {
		return filename;
	}
	
	public void setValue(String value) {
		this.filename = value;
		final SWTImage imageData;
		// A null name, or one the image name filter rejects, clears the selection. updateModel
		// then reads null through getValue and writes it to the parameter if the parameter held
		// something else.
		if (! checkValue(value)) {
			this.filename = null;
			imageData = null;
			controller.updateModel();
		} else {
			imageData = loadImage(filename);
		}
		imgBox.setImageData(imageData);
		imgBox.redraw();
	}

	private Layout createLayout() {
		GridLayout gridLayout = new GridLayout(2, false);
		return gridLayout;
	}

	private Icon createImgBox() {
		Icon icon = new Icon(composite);

		GridData gridData = new GridData(SWT.END,
				SWT.CENTER, false, false);
		gridData.widthHint = SWTUtilities.PICTO_SIZE;
		gridData.heightHint = SWTUtilities.PICTO_SIZE;
		icon.setLayoutData(gridData);

		icon.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				onImgBoxMouseUp();
			}
		});

		return icon;
	}

	final void onImgBoxMouseUp() {
		final DialogFactory factory = getTutorView().dialogFactory(lang);
		final ImageDialog2 dialog;
		dialog = factory.createImageDialog(composite.getShell());
		dialog.setDirectory(Utils.DIR_IMAGES);
		dialog.setSelected(filename);
		final String img = (String) dialog.open();
		// Cancelling (null) or picking the file already shown leaves the preview and the model
		// untouched.
		if (img != null && !img.equals(filename)) {
			this.filename = img;
			imgBox.setImageData(loadImage(filename));
			imgBox.redraw();
			controller.updateModel();
		}
	}

	private SWTImage loadImage(String filename) {
		// The name is appended straight onto the images directory constant, so values are always
		// relative names within that directory.
		return SWTUtilities.loadImage(new StringBuffer().append(
				Utils.DIR_IMAGES).append(filename).toString());
	}

	private boolean checkValue(String value) {
		if (value == null) {
			return false;
		}
		return Files.imageNameFilter().accept(new File(Utils.DIR_IMAGES),
				value);
	}

	private void createButton() {
		final Button button = new Button (composite, SWT.PUSH);
		button.setText(lang.getString("label_button_change_image"));
		GridData gridBtnSaveData = new GridData(SWT.CENTER,
				SWT.CENTER, false, false);
		button.setLayoutData(gridBtnSaveData);
		button.addSelectionListener(new ButtonSelectionAdapter() {		
			public void widgetSelected(SelectionEvent e) {
				onImgBoxMouseUp();
			}
		});	
		
	}
}
