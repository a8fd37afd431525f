/*
 * Edits an existing picto's image, name, sound and background colour, then writes the changes to
 * the shared PictoBase. createOptions fills each widget from the picto. Button clicks go through
 * widgetSelected, and clicks on the icon or the colour box go through mouseUp. Both paths update
 * the image field or the colour box, which onSaveButtonClick later reads back. A save with a
 * non-empty name replaces picto with the result of modifyPicto, saves the whole base and closes
 * the dialog with that picto. Cancel closes it with null.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.swt.SWTImage;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.swt.Icon;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.util.Files;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditPictoDialog extends TutorDialog implements SelectionListener,
		MouseListener
{
	private static final String LABEL_SEPARATOR = ": ";

	private Picto picto;

	private Button imageButton;
	/**
	 * Current image path. It starts as the picto's own image string and becomes DIR_ICONS plus the
	 * file name once a new image is picked; savePicto strips it back with Files.getFilename.
	 */
	private String image;
	private Icon imageIcon;
	private Text nameText;
	private Combo soundCombo;
	private Composite colorComposite;

	private Button btnSave;
	private Button btnCancel;

	private Button btnTags;

	private PictoBase pictoBase;

	EditPictoDialog(Shell parent, LanguageBundle lang, Picto picto)
	{
		super(parent, lang);

		// Throws IllegalArgumentException with both values in the message.
		if (lang == null || picto == null)
		{
			throw new IllegalArgumentException("lang=" + lang + ", picto="
					+ picto);
		}

		this.picto = picto;
		setText(lang.getString("title_picto"));

		this.pictoBase = PictoBase.getInstance();
	}

	protected void createOptions(Composite panel)
	{
		SWTImage bgImageData;
		Composite composite;
		Label label;
		GridLayout gridLayout;
		GridData gd;

		gridLayout = createGridLayout(1, false);
		gridLayout.verticalSpacing = 1;
		panel.setLayout(gridLayout);

		composite = createRowComposite(panel, 3);

		label = new Label(composite, SWT.NONE);
		label.setText(lang.getString("label_image") + LABEL_SEPARATOR);
		label
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
						false));

		// An image string that contains a colon is loaded as a full path; any other string is
		// prefixed with DIR_ICONS, so "cat.png" loads DIR_ICONS + "cat.png".
		if (!hasPath(picto))
		{
			bgImageData = SWTUtilities
					.loadImage(Utils.DIR_ICONS + picto.getImage());
		}
		else
		{
			bgImageData = SWTUtilities.loadImage(picto.getImage());
		}
		image = picto.getImage();

		imageIcon = new Icon(composite);
		imageIcon.setImageData(bgImageData);
		imageIcon.setBackgroundColor(picto.getColor());
		gd = new GridData(SWTUtilities.PICTO_SIZE, SWTUtilities.PICTO_SIZE);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.RIGHT;
		imageIcon.setLayoutData(gd);
		imageIcon.addMouseListener(this);

		imageButton = new Button(composite, SWT.PUSH);
		imageButton.setText(lang.getString("label_button_change_image"));
		imageButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true,
				false));
		imageButton.addSelectionListener(this);

		composite = createRowComposite(panel, 2);

		label = new Label(composite, SWT.NONE);
		label.setText(lang.getString("label_name") + LABEL_SEPARATOR);
		label
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
						false));

		nameText = SWTUtilities.createText(composite, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// A picto with an empty name shows its image string, so the field is never blank at the
		// start.
		if (!picto.getName().equals(""))
			nameText.setText(picto.getName());
		else
			nameText.setText(picto.getImage());

		composite = createRowComposite(panel, 2);
		label = new Label(composite, SWT.NONE);
		label.setText(lang.getString("label_sound") + LABEL_SEPARATOR);
		label
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
						false));

		soundCombo = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd.widthHint = SWTUtilities.COMBO_WIDTH;
		soundCombo.setLayoutData(gd);
		fillComboData(soundCombo);

		composite = createRowComposite(panel, 2);
		label = new Label(composite, SWT.NONE);
		label.setText(lang.getString("label_bgcolor") + LABEL_SEPARATOR);
		label
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
						false));

		colorComposite = new Composite(composite, SWT.BORDER);
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gridData.widthHint = SWTUtilities.COLOR_BOX_SIZE;
		gridData.heightHint = SWTUtilities.COLOR_BOX_SIZE;
		colorComposite.setLayoutData(gridData);
		colorComposite.addMouseListener(this);

		// With no stored colour, the box keeps its default background, and that default is what
		// the save reads back.
		if (picto.getColor() != null)
			colorComposite.setBackground(SWTUtilities.createColor(picto
					.getColor()));

		composite = createRowComposite(panel, 1);
		btnTags = new Button(composite, SWT.PUSH);
		GridData gridBtnTagsData = new GridData(SWT.LEFT, SWT.CENTER, false,
				false);
		btnTags.setLayoutData(gridBtnTagsData);
		btnTags.setText(lang.getString("label_button_tags"));
		btnTags.addSelectionListener(this);
	}

	protected void createButtons()
	{
		btnSave = addButton(lang.getString("label_button_save"), this);
		btnCancel = addButton(lang.getString("label_button_cancel"), this);
		getShell().setDefaultButton(btnSave);
	}

	public void widgetSelected(SelectionEvent e)
	{
		if (e.widget == btnSave)
			onSaveButtonClick();
		else if (e.widget == btnCancel)
			closeDialog(null);
		else if (e.widget == imageButton)
			onImageButtonClick();
		else if (e.widget == btnTags)
			onTagsButtonClick();
	}

	public void widgetDefaultSelected(SelectionEvent e)
	{
		widgetSelected(e);
	}

	/**
	 * Fills the combo with the sound files in DIR_AUDIO, sorted so binarySearch works. A "no
	 * sound" entry is inserted at 0, which shifts each file up by one. For files [a, b, c] and
	 * sound "b", the search returns 1, so entry 2 is selected. A sound that is no longer listed
	 * gives a negative result, which is reset to 0 and logged. If list returns null, the combo
	 * stays empty.
	 */
	private void fillComboData(Combo comboSound)
	{
		File dir = new File(Utils.DIR_AUDIO);
		String[] files = dir.list(Files.soundNameFilter());
		if (files != null)
		{
			Arrays.sort(files);

			comboSound.setItems(files);

			comboSound.add(lang.getString("label_no_sound"), 0);
			int index = 0;
			if (picto.getSound() != null && !"".equals(picto.getSound()))
			{
				index = Arrays.binarySearch(files, picto.getSound()) + 1;
				if (index <= 0)
				{
					index = 0;
					System.err.println("Sound has been deleted: "
							+ picto.getSound());
				}
			}

			comboSound.select(index);
		}
	}

	/**
	 * Opens the colour chooser preset to the picto's stored colour, not to a colour already picked
	 * in this dialog. It returns the new colour and repaints the icon, or returns the stored
	 * colour if the chooser is cancelled.
	 */
	private Color onCompositeMouseDown(Shell shell)
	{
		ColorDialog dialog = new ColorDialog(shell, SWT.NONE);
		Color current = picto.getColor();
		if (current != null)
			dialog.setRGB(new RGB(current.r, current.g, current.b));
		else
			dialog.setRGB(null);

		RGB rgb = dialog.open();

		if (rgb != null)
		{
			current = new Color(rgb.red, rgb.green, rgb.blue);

			if (imageIcon != null)
			{
				imageIcon.setBackgroundColor(current);
				imageIcon.redraw();
			}
		}
		return current;
	}

	/**
	 * An empty name shows an error box and returns false, so the dialog stays open. Otherwise the
	 * picto field is replaced by the modified picto and the whole base is saved.
	 */
	private boolean savePicto(Shell shell, String name, String image,
			String sound, Color bgColor, String text)
	{
		boolean ret = false;

		if (name.equals(""))
		{
			MessageBox msg = new MessageBox(shell);
			msg.setText(lang.getString("title_error"));
			msg.setMessage(lang.getString("message_error_save_name"));
			msg.open();
		}
		else
		{
			ret = true;
			picto = pictoBase.modifyPicto(picto, name, Files
					.getFilename(image), sound, bgColor, text);
			pictoBase.save();
		}

		return ret;
	}

	/**
	 * Builds one full-width row with the given column count and 2-pixel margins.
	 */
	private Composite createRowComposite(Composite parent, int numColumns)
	{
		Composite res = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		res.setLayout(layout);
		res.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		return res;
	}

	private boolean hasPath(Picto picto)
	{
		if (picto.getImage().indexOf(":") > -1)
			return true;
		return false;
	}

	private void onImageButtonClick()
	{
		DialogFactory factory = tutorView().dialogFactory(lang);

		ImageDialog2 dialog = factory.createImageDialog(getParent());
		dialog.setDirectory(Utils.DIR_ICONS);

		// Sorted so the filter's binarySearch works. The filter accepts a file name only when it
		// is not in the list returned by getImagesUsed.
		final String[] used = pictoBase.getImagesUsed();
		Arrays.sort(used);

		// Only offer images not already used by another picto
		FilenameFilter filter = new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String filename)
			{
				if (Arrays.binarySearch(used, filename) < 0)
				{
					return true;
				}
				return false;
			}
		};
		dialog.setFilter(filter);

		String image = (String) dialog.open();

		if (image != null)
		{
			imageIcon
					.setImageData(SWTUtilities.loadImage(Utils.DIR_ICONS
							+ image));
			imageIcon.redraw();
			// The full path is stored so the save can reduce it back to a bare file name.
			this.image = Utils.DIR_ICONS + image;
		}
	}

	/**
	 * Only the mouse release is handled. A click on the icon acts like the change-image button,
	 * and a click on the colour box opens the colour chooser.
	 */
	public void mouseUp(MouseEvent e)
	{
		if (e.widget == imageIcon)
		{
			onImageButtonClick();
		}
		else if (e.widget == colorComposite)
		{
			onBgColorClick();
		}
	}

	private void onBgColorClick()
	{
		Color bgColor = onCompositeMouseDown(getShell());
		colorComposite.setBackground(SWTUtilities.createColor(bgColor));
		imageIcon.setBackgroundColor(bgColor);
	}

	public void mouseDoubleClick(MouseEvent e)
	{
	}

	public void mouseDown(MouseEvent e)
	{
	}

	private void onTagsButtonClick()
	{
		DialogFactory factory = tutorView().dialogFactory(lang);
		// The check dialog gets the picto itself and is opened with setAllowNewRemoveTags(false);
		// its result is ignored.
		DialogCheck dTags = factory.createCheckDialog(getParent(), picto);
		dTags.setAllowNewRemoveTags(false);
		dTags.open();
	}

	private void onSaveButtonClick()
	{
		String name = nameText.getText();
		// The name and the text passed to savePicto both come from the same field.
		String text = nameText.getText();

		int selectionIndex = soundCombo.getSelectionIndex();
		String sound;
		// Index 0 is the "no sound" entry and -1 means nothing is selected; both give an empty
		// sound string.
		if (selectionIndex > 0)
		{
			sound = soundCombo.getItem(selectionIndex);
		}
		else
			sound = "";

		// The colour saved is whatever the box shows, so a colour picked in the chooser reaches
		// the picto through this background.
		org.eclipse.swt.graphics.Color swtColor = colorComposite
				.getBackground();
		Color bgColor = new Color(swtColor.getRed(), swtColor.getGreen(),
				swtColor.getBlue());
		swtColor.dispose();

		// The dialog closes only after a successful save, and it returns the updated picto.
		if (savePicto(getShell(), name, image, sound, bgColor, text))
		{
			closeDialog(picto);
		}
	}
}
