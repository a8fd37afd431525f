/*
 * A dialog for editing one picto: it shows the picto's image, background colour, text and sound,
 * lets the user change each, and on save writes the edits through the shared picto base.
 * createOptions builds the widgets and ends with parsePicto, which fills them from the picto.
 * Button, combo and mouse events all arrive at widgetSelected or mouseUp and are routed to
 * per-action handlers. The handlers share the image path, the SWT colour owned by the dialog and
 * the audio player singleton, whose playing state drives the play/stop button. The sound combo
 * keeps a "no sound" entry at index 0 ahead of the sorted audio file names, so an index above 0
 * means a real sound and searches begin at index 1.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.audio.AudioAdapter;
import org.selralio.azahar.core.audio.AudioPlayer;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.swt.SWTImage;
import org.selralio.azahar.core.ui.swt.WaitDialog;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.ConfigCrawler;
import org.selralio.azahar.tutor.view.swt.Icon;
import org.selralio.azahar.tutor.view.swt.SWTMessageBox;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.help.HelpIconStuff;
import org.selralio.azahar.util.Files;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog is its own dispose, selection and mouse listener, so each handler tells widgets apart
 * by comparing e.widget with the stored widget fields.
 */
public class EditPictoDialog2 extends TutorDialog
   implements DisposeListener, SelectionListener, MouseListener
{
   private static final String LABEL_SEPARATOR = ": ";

   private static final String HELP_TEXT = "help_editpictodialog_text";

   // WARN Dialogs should not have their own logic so we should redesign this to avoid passing
   // the picto object as a parameter
   private Picto picto;
   /**
    * Holds the picto's image as stored, or DIR_ICONS plus the chosen name after the image dialog;
    * only the file name part reaches modifyPicto on save.
    */
   private String image ;

   private Text textText ;
   private Combo soundCombo;
   private Composite bgColorComposite;
   private PictoBase pictoBase;

   private Button btnSave;

   private Button btnCancel;

   private Button imageButton;

   private Button btnTags;

   /**
    * SWT colour created by this dialog for the swatch; it is owned here and disposed when replaced
    * or when the panel is disposed.
    */
   private Color currentBgColor;
   private Icon imageView;
   private Button btnChangeImage;

   private Button btnPlaySound;
   private Button btnSearchSound;
   private Button btnRemoveSound;

   private Button btnRecordSound;

   /**
    * Must be set before the remove button is used, because onRemoveButtonClick calls getAudioUses
    * on it with no null check.
    */
   private ConfigCrawler configCrawler;

   /**
    * Create the dialog.
    *
    * @param parent
    * @param lang
    * @param picto
    */

   EditPictoDialog2(Shell parent, LanguageBundle lang, Picto picto)
   {
      super(parent, lang);

      // A null picto is rejected at once; the message would read "picto=null".
      if (picto == null)
      {
         throw new IllegalArgumentException(new StringBuffer("picto=").append(picto).toString());
      }
      this.picto = picto;
      setText(lang.getString("title_picto"));
      // All system checks, modifications and saves go through this shared instance.
      this.pictoBase = PictoBase.getInstance();
   }

   public void setConfigCrawler(ConfigCrawler configCrawler)
   {
      this.configCrawler = configCrawler;
   }

   protected void createOptions(Composite panel)
   {
      GridLayout layout = createGridLayout(1, false);
      panel.setLayout(layout);
      // Disposal of the panel triggers widgetDisposed, which stops playback and frees the owned
      // colour.
      panel.addDisposeListener(this);

      // data row
      Composite imageRow = createRowComposite(panel, 2);
      
      imageView = new Icon(imageRow );
      // The image spans two rows of the two-column grid, so the change button and the colour row
      // stack to its right.
      imageView.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 2));
      imageView.addMouseListener(this);
      
      btnChangeImage = new Button(imageRow, SWT.PUSH);
      btnChangeImage.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
      btnChangeImage.setText(lang.getString("label_button_change_image"));
      btnChangeImage.addSelectionListener(this);

      Composite bgRow = createRowComposite(imageRow, 2);
      bgRow.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
      Label labelBGColor = new Label(bgRow, SWT.NONE);
      labelBGColor.setText(new StringBuffer(String.valueOf(lang.getString("label_bgcolor"))).append(LABEL_SEPARATOR)
            .toString());
      labelBGColor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

      bgColorComposite = new Composite(bgRow, SWT.BORDER);
      GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
      gridData.widthHint = SWTUtilities.COLOR_BOX_SIZE;
      gridData.heightHint = SWTUtilities.COLOR_BOX_SIZE;
      bgColorComposite.setLayoutData(gridData);
      bgColorComposite.addMouseListener(this);

      // text info row
 
      Composite textRow = new Composite(panel, SWT.NONE);
      GridLayout gl = new GridLayout(2, false);
      gl.marginRight = 5;
      gl.marginWidth = 2;
      gl.marginHeight = 2;
      textRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      textRow.setLayout(gl);

      Label labelText = new Label(textRow, SWT.NONE);
      labelText.setText(new StringBuffer(String.valueOf(lang.getString("label_text"))).append(LABEL_SEPARATOR)
            .toString());
      labelText.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 2));

      Label labelMaxChar = new Label(textRow, SWT.CENTER);
      labelMaxChar.setText(lang.getString("label_text_max_char"));
      labelMaxChar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

      textText = SWTUtilities.createText(textRow, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
      GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
      gd.widthHint = SWTUtilities.TEXT_WIDTH;
      textText.setLayoutData(gd);

      HelpIconStuff.associateHelpToControl(labelMaxChar, lang.getString(HELP_TEXT));

      // sound row

      Group soundGroup = new Group(panel, SWT.NONE);
      soundGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      soundGroup.setLayout(createGridLayout(3, false));
      soundGroup.setText(lang.getString("label_sound"));

      soundCombo = new Combo(soundGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
      GridData gd1 = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
      gd1.widthHint = SWTUtilities.COMBO_WIDTH;
      soundCombo.setLayoutData(gd1);
      soundCombo.addSelectionListener(this);
      // The combo is filled before parsePicto runs, so that selectComboItem can find the picto's
      // current sound.
      updateComboData(soundCombo);

      btnPlaySound = new Button(soundGroup, SWT.PUSH);
      btnPlaySound.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
      btnPlaySound.addSelectionListener(this);

      btnSearchSound = new Button(soundGroup, SWT.PUSH);
      btnSearchSound.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
      btnSearchSound.setText(lang.getString("label_button_search"));
      btnSearchSound.addSelectionListener(this);

      btnRemoveSound = new Button(soundGroup, SWT.PUSH);
      btnRemoveSound.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
      btnRemoveSound.setText(lang.getString("label_button_remove"));
      btnRemoveSound.addSelectionListener(this);

      btnRecordSound = new Button(soundGroup, SWT.PUSH);
      btnRecordSound.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
      btnRecordSound.setText(localizeString("label_button_record"));
      // if building for pocket PC disable it
      btnRecordSound.setVisible(!Platform.getInstance().isWindowsCE());
      btnRecordSound.addSelectionListener(this);

      btnTags = new Button(panel, SWT.PUSH);
      btnTags.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
      btnTags.setText(lang.getString("label_button_tags"));
      btnTags.addSelectionListener(this);

      // Must come after every widget exists; updateSoundButtons then sets the play and remove
      // states for the sound just selected.
      parsePicto(picto);
      updateSoundButtons();

   }

   private void parsePicto(Picto picto)
   {
      SWTImage bgImageData;
      // An image name containing a colon is loaded as is; otherwise it is taken as a bare name and
      // prefixed, so "cat.png" loads DIR_ICONS + "cat.png".
      if (!hasPath(picto))
      {
         bgImageData = SWTUtilities.loadImage(new StringBuffer(String.valueOf(Utils.DIR_ICONS))
               .append(picto.getImage()).toString());
      }
      else
      {
         bgImageData = SWTUtilities.loadImage(picto.getImage());
      }

      // Keeps the raw value without the DIR_ICONS prefix.
      image = picto.getImage();
      imageView.setImageData(bgImageData);
      setBgColor(picto.getColor());
     
      boolean isSystemPicto = pictoBase.isSystem(picto);
 
      if (picto.getText() != null && picto.getText().length() > 0)
      {
         textText.setText(picto.getText());
      }

      // A null sound, or one not in the list, falls back to index 0, the "no sound" entry.
      if (!selectComboItem(soundCombo, picto.getSound()))
      {
         soundCombo.select(0);
      }

      // System pictos get no tags button.
      setControlVisible( btnTags, !isSystemPicto);
   }

   private void setControlVisible( Control control, boolean visible)
   {
      control.setVisible(visible);
      GridData gd = (GridData) btnTags.getLayoutData();
      // Setting exclude along with hiding makes the grid layout close the gap the hidden button
      // would leave.
      gd.exclude = !visible;
   }

   /**
    * Create contents of the button bar
    */
   protected void createButtons()
   {
      // Both buttons use this dialog as listener; making save the default button lets Enter in the
      // text field trigger a save.
      btnSave = addButton(lang.getString("label_button_save"), this);
      btnCancel = addButton(lang.getString("label_button_cancel"), this);
      getShell().setDefaultButton(btnSave);
   }

   /**
    * called by swt when the dialog is closed dispose colors if required
    */
   public void widgetDisposed(DisposeEvent e)
   {
      // Playback is stopped here so it does not outlive the dialog.
      if (audioPlayer.isPlaying())
      {
         audioPlayer.stop();
      }
      if (currentBgColor != null && !currentBgColor.isDisposed())
      {
         currentBgColor.dispose();
      }
   }

   public void widgetSelected(SelectionEvent e)
   {
      if (e.widget == imageButton)
      {
         onImageButtonClick();
      }
      else if (e.widget == btnChangeImage)
      {
         // The button and a click on the image (see mouseUp) open the same image chooser.
         onImageButtonClick();
      }
      else if (e.widget == btnPlaySound)
      {
         onPlayButtonClick();
      }
      else if (e.widget == btnSearchSound)
      {
         onSearchButtonClick();
      }
      else if (e.widget == btnRemoveSound)
      {
         onRemoveButtonClick();
      }
      else if (e.widget == btnRecordSound)
      {
         onRecordSoundClick();
      }
      else if (e.widget == btnTags)
      {
         onTagsButtonClick();
      }
      else if (e.widget == btnSave)
      {
         onSaveButtonClick();
      }
      else if (e.widget == btnCancel)
      {
         this.closeDialog(null);
      }
      else if (e.widget == soundCombo)
      {
         // While playing, a new selection only stops playback and the button refresh arrives
         // through AudioListener's onStop; otherwise the buttons are refreshed directly.
         if (audioPlayer.isPlaying())
         {
            audioPlayer.stop();
         }
         else
         {
            updateSoundButtons();
         }
      }
   }

   public void widgetDefaultSelected(SelectionEvent e)
   {
      // A default selection, such as Enter on a widget, is handled exactly like a normal
      // selection.
      widgetSelected(e);
   }

   private void updateComboData(Combo combo)
   {
      // The list is rebuilt from the audio directory and sorted before the "no sound" label goes
      // in at index 0, which keeps indices 1 and up in sorted order for the binary searches. If
      // the directory cannot be listed the combo stays empty, with no "no sound" entry either.
      combo.removeAll();
      File dir = new File(Utils.DIR_AUDIO);
      String[] files = dir.list(Files.soundNameFilter());
      if (files != null)// null when the directory cannot be listed
      {
         Arrays.sort(files);
         combo.setItems(files);
         combo.add(lang.getString("label_no_sound"), 0);
      }
   }

   private void updateSoundButtons()
   {
      // While playing the button offers stop and stays enabled; otherwise play is enabled only
      // when a real sound (index above 0) is selected.
      String buttonText = (audioPlayer.isPlaying()) ? "label_button_stop" : "label_button_play";
      btnPlaySound.setText(lang.getString(buttonText));
      btnPlaySound.setEnabled(audioPlayer.isPlaying() || soundCombo.getSelectionIndex() > 0);
      btnRemoveSound.setEnabled(soundCombo.getSelectionIndex() > 0);
   }

   /**
    * Selects the given value in the combo, skipping the "no sound" entry.
    *
    * @param combo
    * @param value
    * @return true if the value was found and selected
    */
   private boolean selectComboItem(Combo combo, String value)
   {
      if (value != null)
      {
         String[] values = combo.getItems();
         // The search covers indices 1 to length-1 and skips the "no sound" entry. binarySearch
         // returns a negative value when the value is absent, so only index > 0 selects. For items
         // ["no sound", "a.wav", "b.wav"], "b.wav" gives 2 and is selected; "c.wav" gives -4 and
         // the result is false.
         int index = (values.length > 1) ? Arrays.binarySearch(values, 1, values.length, value) : -1;
         if (index > 0)
         {
            combo.select(index);
            return true;
         }
      }
      return false;
   }

   private org.selralio.azahar.core.ui.Color onCompositeMouseDown(Shell shell)
   {
      ColorDialog dialog = new ColorDialog(shell, SWT.NONE);
      org.selralio.azahar.core.ui.Color current;
      // The dialog starts from the color shown in this dialog, so an earlier pick is kept.
      current = (currentBgColor != null) ? SWTUtilities.createColor(currentBgColor) : picto.getColor();
      if (current != null)
      {
         // Seeds the colour dialog with the shown colour, or the picto's colour when the dialog
         // owns none yet.
         RGB color = new RGB(current.r, current.g, current.b);
         dialog.setRGB(color);
      }
      else
      {
         dialog.setRGB(null);
      }
      // On cancel rgb is null and the shown color is returned unchanged, so setBgColor reapplies
      // it.
      RGB rgb = dialog.open();
      if (rgb != null)
      {
         // The preview image takes the picked colour at once; the caller updates the swatch
         // through setBgColor.
         current = new org.selralio.azahar.core.ui.Color(rgb.red, rgb.green, rgb.blue);
         if (imageView != null)
         {
            imageView.setBackgroundColor(current);
            imageView.redraw();
         }
      }

      return current;
   }

   private boolean savePicto(String name, String image, String sound, org.selralio.azahar.core.ui.Color bgColor,
                             String text)
   {
      // An empty name blocks the save and shows an error box. Since the name comes from
      // picto.getName(), a picto with an empty name cannot be saved from here.
      boolean saved = name.length() > 0;
      if (!saved)
      {
         tutorView().showLocalizedMessageBox("title_error", "message_error_save_name");
      }
      else
      {
         // modifyPicto returns the updated picto, or null on failure; null counts as not saved and
         // skips pictoBase.save(). Files.getFilename drops any DIR_ICONS prefix from the image.
         // The returned instance replaces the field and is later handed to closeDialog.
         picto = pictoBase.modifyPicto(picto, name, Files.getFilename(image), sound, bgColor, text);
         saved = (picto != null);
         if (saved)
         {
            pictoBase.save();
         }
      }
      return saved;
   }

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
      // A colon in the image value is the only test for whether a path is already present.
      if (picto.getImage().indexOf(":") > -1)
      {
         return true;
      }
      return false;
   }

   private void onImageButtonClick()
   {

      DialogFactory factory = tutorView().dialogFactory(lang);
      ImageDialog2 dialog = factory.createImageDialog(getParent());
      dialog.setDirectory(Utils.DIR_ICONS);
      // Sorted so the filter can use binarySearch. Images already used by any picto are hidden
      // from the chooser, except this picto's own image.
      final String[] used = pictoBase.getImagesUsed();
      Arrays.sort(used);
      dialog.setFilter(new FilenameFilter()
      {
         public boolean accept(File dir, String filename)
         {
            if (Arrays.binarySearch(used, filename) < 0)
            {
               return true;
            }
            if (filename.equals(picto.getImage()))
            {
               return true;
            }
            return false;
         }
      });

      String image = (String) dialog.open();
      if (image != null)
      {
         // The preview loads the chosen image from DIR_ICONS straight away.
         imageView.setImageData(SWTUtilities.loadImage(new StringBuffer(String.valueOf(Utils.DIR_ICONS)).append(image)
               .toString()));
         imageView.redraw();
         // Stored with the DIR_ICONS prefix; savePicto passes only the file name on to
         // modifyPicto.
         this.image=  new StringBuffer(String.valueOf(Utils.DIR_ICONS)).append(image)
         .toString();
      }
   }

   public void mouseUp(MouseEvent e)
   {
      if (e.widget == imageView)
      {
         onImageButtonClick();
      }
      else if (e.widget == bgColorComposite)
      {
         // The returned colour is either the new pick or the colour already shown; setBgColor then
         // rebuilds the swatch from it and disposes the old SWT colour.
         org.selralio.azahar.core.ui.Color bgColor = onCompositeMouseDown(getShell());
         setBgColor(bgColor);

      }

   }

   private void setBgColor(org.selralio.azahar.core.ui.Color bgColor)
   {
      // dispose previous color if is was created by us
      if (currentBgColor != null && !currentBgColor.isDisposed())
      {
         currentBgColor.dispose();
         currentBgColor = null;
      }
      // With a null colour the old one is still disposed and no new one is created.
      if (bgColor != null)
      {
         imageView.setBackgroundColor(bgColor);
         // A fresh SWT colour is made on each call and kept in currentBgColor until it is replaced
         // or the panel is disposed.
         Color newColor = SWTUtilities.createColor(bgColor);
         bgColorComposite.setBackground(newColor);
         currentBgColor = newColor;
      }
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
      DialogCheck dTags = factory.createCheckDialog(getParent(), picto);
      dTags.setAllowNewRemoveTags(true);
      dTags.open();
   }

   private void onSaveButtonClick()
   {
      // The name is not editable here; the picto's existing name is reused.
      String name = picto.getName();
      String text = textText.getText().trim();
      int selectionIndex = soundCombo.getSelectionIndex();
      String sound;
      // Index 0 ("no sound") or -1 (nothing selected) both save as an empty sound string.
      if (selectionIndex > 0)
      {
         sound = soundCombo.getItem(selectionIndex);
      }
      else
      {
         sound = "";
      }

      // The colour is read back from the swatch, so it matches what the user sees, whether it was
      // picked here or set from the picto.
      Color swtColor = bgColorComposite.getBackground();
      org.selralio.azahar.core.ui.Color bgColor = new org.selralio.azahar.core.ui.Color(swtColor.getRed(), swtColor
            .getGreen(), swtColor.getBlue());

      // The dialog closes with the updated picto only when the save succeeds; otherwise it stays
      // open.
      if (savePicto(name, image, sound, bgColor, text))
      {
         closeDialog(picto);
      }

   }

   private void onRemoveButtonClick()
   {
      String audioResource = getSelectedSound();
      if (audioResource != null)
      {
         // Playback is stopped before a delete is attempted, and the buttons are refreshed to
         // match.
         if (audioPlayer.isPlaying())
         {
            audioPlayer.stop();
            updateSoundButtons();
         }
         // This picto's own use is discounted, since it is the one being edited. If the sound is
         // used only by this picto: 1 becomes 0 and the file is deleted. If another picto also
         // uses it: 2 becomes 1 and an error box is shown instead.
         int uses = configCrawler.getAudioUses(audioResource);
         if (audioResource.equals(picto.getSound()))
         {
            uses--;
         }
         if (uses == 0)
         {
            File file = new File(Utils.DIR_AUDIO, audioResource);
            // If the delete fails, the combo is left unchanged and no message is shown.
            if (file.delete())
            {
               String[] items = soundCombo.getItems();
               // Relies on items 1 and up being sorted; idx > 0 means the name was found.
               int idx = Arrays.binarySearch(items, 1, items.length, audioResource);
               if (idx > 0)
               {
                  soundCombo.remove(idx);
                  soundCombo.select(0);
                  updateSoundButtons();
               }
            }
         }
         else
         // we don't want to delete the audio because is used by more than one picto
         {
            tutorView().showMessageBox(lang.getString("title_error_audio_exists"),
                  lang.getStringWithParam("message_error_deleting_audio", audioResource));
         }
      }
   }

   private void onRecordSoundClick()
   {
      DialogFactory factory = tutorView().dialogFactory(lang);
      AudioRecordingDialog dialog = factory.createAudioRecordingDialog(getShell());

      // The recording dialog returns the recorded File, or null when cancelled.
      File file = (File) dialog.open();
      if (file != null)
      {
         // The list is reloaded from disk so the new recording appears; setText on the read-only
         // combo then selects the item whose text matches.
         updateComboData(soundCombo);
         soundCombo.setText(file.getName());
         updateSoundButtons();
      }

   }

   private void onSearchButtonClick()
   {
      DialogFactory factory = tutorView().dialogFactory(lang);
      FileChooserDialog importDialog = factory.createFileDialog(getShell(), true, false,
            Files.FILE_EXTENSIONS_AUDIO);
      importDialog.setText(lang.getString("title_select_file"));
      // The two arrays run in parallel: only the first name and its folder are used.
      String[] fileNameList = (String[]) importDialog.open();
      String[] paths = importDialog.getPaths();
      Log.logDebug(new StringBuffer("files ").append(fileNameList).append(" paths ").append(paths).toString());
      if (fileNameList != null)
      {
         String filename = fileNameList[0];
         String path = paths[0];
         File src = new File(path, filename);
         File dest = new File(new StringBuffer(String.valueOf(Utils.DIR_AUDIO)).append(filename).toString());
         // File.compareTo compares path names. A result of 0 means the file already sits in the
         // audio directory, so no copy is made.
         if (src.compareTo(dest) != 0)
         {
            try
            {
               // The wait dialog is passed to the copy to show progress while it runs.
               WaitDialog waitDialog = new WaitDialog(getShell(), lang.getString("message_copying"));
               Files.copyFile(src, dest, waitDialog);
            }
            catch (IOException io)
            {
               // A failed copy is logged and reported, and the search ends here, leaving the combo
               // as it was.
               Log.logThrowable(io);
               tutorView().showMessageBox(lang.getString("title_error"),
                     lang.getStringWithParam("message_error_copying_file", dest.getAbsolutePath()));
               return;
            }
         }
         // The combo is rebuilt so the imported file is listed, then that file is selected.
         updateComboData(soundCombo);
         selectComboItem(soundCombo, filename);
         updateSoundButtons();
         SWTMessageBox mb = new SWTMessageBox(getShell(), SWT.ICON_ERROR, lang);
         mb.setMessage(lang.getString("message_saved"));
         mb.open();

      }

   }

   private String getSelectedSound()
   {
      String currentSelection = null;
      // Returns null for the "no sound" entry or when nothing is selected.
      int idx = soundCombo.getSelectionIndex();
      if (idx > 0)
      {
         currentSelection = soundCombo.getItem(idx);
      }
      return currentSelection;
   }

   /**
    * Shared singleton: isPlaying reflects any playback on it, not only playback started by this
    * dialog.
    */
   private final AudioPlayer audioPlayer = AudioPlayer.getInstance();

   private void onPlayButtonClick()
   {
      // One button toggles between stopping and starting playback.
      if (audioPlayer.isPlaying())
      {
         audioPlayer.stop();
      }
      else
      {
         String audioResource = getSelectedSound();
         if (audioResource != null)
         {
            File dst = new File(Utils.DIR_AUDIO, audioResource);
            Log.logDebug(new StringBuffer("reproduce ").append(dst).toString());
            // asyncPlay returns at once; the listener refreshes the buttons when playback starts
            // and again when it stops.
            audioPlayer.asyncPlay(dst.getAbsolutePath(), new AudioListener(this));
         }
      }
   }

   /**
    * the runnable is used to run the method within the gui thread
    */
   private static class AudioListener extends AudioAdapter implements Runnable
   {
      /**
       * Holds the dialog so the callbacks can reach its display and buttons.
       */
      final EditPictoDialog2 dialog;

      private AudioListener(EditPictoDialog2 dialog)
      {
         this.dialog = dialog;
      }

      public void onStart()
      {
         // Start and stop both post this same runnable, so each event leads to one button refresh
         // on the display thread.
         dialog.getDisplay().asyncExec(this);
      }

      public void onStop(boolean finished)
      {
         Log.logDebug(new StringBuffer("listener onStop. finished ").append(finished).toString());
         dialog.getDisplay().asyncExec(this);
      }

      public void run()
      {
         // The dialog may be closed before the queued refresh runs; the disposed check keeps it
         // away from dead widgets.
         if (!dialog.btnPlaySound.isDisposed())
         {
            dialog.updateSoundButtons();
         }
      }

   }

}
