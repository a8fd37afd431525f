package org.selralio.azahar.tutor.view.swt.dialog;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.Tutor;
import org.selralio.azahar.tutor.model.ScreenManagerModel;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * Factora de dialogos.
 * 
 */
public final class DialogFactory {
  /**
   * Tutor.
   */
  private final Tutor             tutor;

  /**
   * tutorView
   */
  private final SWTTutorView      tutorView;

  /**
   * LanguageBundle.
   */
  private final LanguageBundle    lang;

  /**
   * Costructor.
   * 
   * @param tutor
   *          tutor.
   * @param tutorView
   *          tutorView.
   * @param languageBundle
   *          LanguageBundle.
   */
  public DialogFactory(
      final Tutor tutor, final SWTTutorView tutorView, final LanguageBundle languageBundle) {
    // Only references are kept. Config crawler, app manager, services model and main menu model
    // are fetched from the tutor on each create call, never cached here.
    this.tutor = tutor;
    this.tutorView = tutorView;
    this.lang = languageBundle;
  }

  /**
   * Crea y devuelve una PictoDialog.
   * 
   * @param shell
   *          shell padre.
   * @param style
   *          estilo del dialogo.
   * @param tag
   *          Picto tag.
   * @return una PictoDialog.
   */
  public PictoDialog2 createPictoDialog(
      final Shell shell, final int style, final String tag) {
    // Every picto dialog gets the view and the tutor's config crawler before it is returned, so
    // callers only add selection or tag settings.
    final PictoDialog2 dialog = new PictoDialog2(shell, style, this.lang, tag);
    dialog.setTutorView(this.tutorView);
    dialog.setConfigCrawler(tutor.getConfigCrawler());
    return dialog;
  }

  /**
   * Crea y devuelve una PictoDialog.
   * 
   * @param shell
   *          shell padre.
   * @param style
   *          estilo del dialogo.
   * @param defaultSelection
   *          picto seleccinado por defecto.
   * @param tag
   *          Picto tag.
   * @return una PictoDialog.
   */
  public PictoDialog2 createPictoDialog(
      final Shell shell, final int style,
      final Picto defaultSelection, final String tag) {
    // Reuses the basic overload, so the tag goes to the constructor and is then applied again with
    // setPictoTag after the default selection is set.
    final PictoDialog2 dialog = this.createPictoDialog(shell, style, tag);
    dialog.setDefaultSelection(defaultSelection);
    dialog.setPictoTag(tag);
    return dialog;
  }

  /**
   * Wired the same way as the picto dialog. The picto to edit is fixed at construction.
   */
  public EditPictoDialog2 createEditPictoDialog2(
      final Shell shell, final Picto picto) {
    final EditPictoDialog2 dialog = new EditPictoDialog2(shell, this.lang, picto);
    dialog.setTutorView(tutorView);
    dialog.setConfigCrawler(tutor.getConfigCrawler());
    return dialog;
  }

  /**
   * Crea y define un ImageDialog.
   * 
   * @param shell
   *          el shell.
   * @return el ImageDialog creado.
   */
  public ImageDialog2 createImageDialog(final Shell shell) {
    // Image dialogs get only the view. No config crawler is attached.
    final ImageDialog2 dialog = new ImageDialog2(shell, this.lang);
    dialog.setTutorView(tutorView);
    return dialog;
  }

  /**
   * Crea y define un SoundDialog.
   * 
   * @param shell
   *          el shell.
   * @return el SoundDialog creado.
   */
  public SoundDialog createSoundDialog(final Shell shell) {
    final SoundDialog dialog = new SoundDialog(shell, this.lang);
    dialog.setTutorView(tutorView);
    return dialog;
  }

  /**
   * Crea y define un EventsDialog.
   * 
   * @param shell
   *          el shell.
   * @return el EventsDialog creado.
   */
  public EventsDialog createEventsDialog(final Shell shell) {
    // App manager and services model are taken from the tutor when the dialog is built, so they
    // must be available by then.
    final EventsDialog dialog = new EventsDialog(shell, this.lang);
    dialog.setTutorView(tutorView);
    dialog.setApplicationManager(tutor.getAppManager());
    dialog.setServicesModel(tutor.getServicesModel());
    return dialog;
  }

  /**
   * Crea y define un NavegationDialog.
   * 
   * @param shell
   *          el shell.
   * @param screenModel
   *          screenModel.
   * @return el NavegationDialog creado.
   */
  public NavegationDialog createNavegationDialog(
      final Shell shell, final ScreenManagerModel screenModel) {
    final NavegationDialog dialog =
      new NavegationDialog(shell, this.lang, screenModel);
    dialog.setTutorView(tutorView);
    return dialog;
  }

  /**
   * Crea y define un DialogManagerOptions.
   * 
   * @param shell
   *          el shell.
   * @return el DialogManagerOtions creado.
   */
  public DialogManagerOptions createSettingsDialog(final Shell shell) {
    // The settings dialog works on the tutor's main menu model, not a copy held by this factory.
    final DialogManagerOptions dialog =
      new DialogManagerOptions(shell, this.lang, tutor.getMainMenuModel());
    dialog.setTutorView(tutorView);
    return dialog;
  }

  /**
   * Crea y define un DialogInstallApp.
   * 
   * @param shell
   *          el shell.
   * @return el DialogInstallApp creado.
   */
  public DialogInstallApp createApplicationInstallationDialog(final Shell shell) {
    // DialogInstallApp throws IllegalArgumentException if the tutor returns a null app manager.
    final DialogInstallApp dialog =
      new DialogInstallApp(shell, this.lang, tutor.getAppManager());
    dialog.setTutorView(tutorView);
    return dialog;
  }

  /**
   * Crea y devuelve un FileChooserDialog 
   * 
   * @param shell
   *          shell padre
   * @param selectFile
   *          debe ser true si se selecciona fichero, false si se selecciona
   *          directorio 
   * @param multi
   *          true si se pueden seleccionar varios ficheros, false si solo se
   *          puede seleccionar uno. 
   * @param extensionsFile
   *          array con las extensiones de ficheros a mostrar. 
   * @return Objetos FileChooserDialog 
   * 
   * @see {@link FileChooserDialog}. 
   */
  public FileChooserDialog createFileDialog(
      final Shell shell, final boolean selectFile,
      final boolean multi, final String[] extensionsFile) {
    // A null initial path is passed, the same as calling the five-argument form with no start
    // directory.
    return this.createFileDialog(
        shell, selectFile, multi, extensionsFile, null);
  }

  /**
   * Crea y devuelve un FileChooserDialog.
   * 
   * @param shell
   *          shell padre
   * @param selectFile
   *          debe ser true si se selecciona fichero, false si se selecciona
   *          directorio 
   * @param multi
   *          true si se pueden seleccionar varios ficheros, false si solo se
   *          puede seleccionar uno. 
   * @param extensionsFile
   *          array con las extensiones de ficheros a mostrar. 
   * @param initialPath
   *          path inicial. 
   * @return Objetos FileChooserDialog 
   * 
   * @see {@link FileChooserDialog}. 
   */
  public FileChooserDialog createFileDialog(
      final Shell shell, final boolean selectFile,
      final boolean multi, final String[] extensionsFile,
      final String initialPath) {
    final FileChooserDialog dialog;
    // Windows CE gets a custom chooser built with the view and language bundle. Every other
    // platform gets the native chooser, which takes no bundle.
    if (Platform.getInstance().isWindowsCE()) {
      dialog = new CustomFileChooserDialog(
          tutorView, shell, this.lang, selectFile, multi, extensionsFile);
    }
    else {
      dialog = new NativeFileChooserDialog(
          shell, selectFile, multi, extensionsFile);
    }
    dialog.setInitialPath(initialPath);
    return dialog;
  }

  /**
   * Crea y define un DialogText.
   * 
   * @param shell
   *          el shell.
   * @return el DialogText creado.
   */
  public DialogText createTextDialog(final Shell shell) {
    final DialogText dialog = new DialogText(shell, this.lang);
    dialog.setTutorView(tutorView);
    return dialog;
  }

  /**
   * Crea y define un DialogNameTag.
   * 
   * @param shell
   *          el shell.
   * @return el DialogNameTag creado.
   */
  public DialogNameTag createTagNameDialog(final Shell shell) {
    final DialogNameTag dialog = new DialogNameTag(shell, this.lang);
    dialog.setTutorView(tutorView);
    return dialog;
  }

  /**
   * Cr un Dialogo con una lista. 
   * 
   * @param shell 
   *            shell padre.
   * @return el dialogo creado.         
   */
  public DialogList createListDialog(Shell shell) {
    final DialogList dialog = new DialogList(shell, this.lang);
    dialog.setTutorView(tutorView);
    return dialog;
  }

  /**
   * Cr un Dialogo con una lista. 
   * 
   * @param shell 
   *          shell padre.
   * @param items
   *          items.        
   * @return el dialogo creado.         
   */
  public DialogList createListDialog(Shell shell, String[] items) {
    // The inner call already sets the view. Items must be set before the dialog builds its
    // options, because DialogList reads them only at that point.
    final DialogList dialog = this.createListDialog(shell);
    dialog.setTutorView(tutorView);
    dialog.setItems(items);
    return dialog;
  }

  /**
   * Crea un dialogo check. 
   * 
   * @param shell
   *          shell padre
   * @return el dialogo creado. 
   */
  public DialogCheck createCheckDialog(Shell shell) {
    // A null title picto is passed through to DialogCheck.
    return this.createCheckDialog(shell, null);
  }

  /**
   * Crea un dialogo check. 
   * 
   * @param shell
   *          shell padre.
   * @param defaultTitle 
   *          picto del dialogo.
   * @return el dialogo creado. 
   */
  public DialogCheck createCheckDialog(Shell shell, Picto defaultTitle) {
    final DialogCheck dialog = new DialogCheck(shell, this.lang, defaultTitle);
    dialog.setTutorView(tutorView);
    return dialog;
  }
  
  public TextImageDialog createTextImageDialog(
      final Shell shell, final ScreenManagerModel screenModel) {
    final TextImageDialog dialog = new TextImageDialog(shell, this.lang, screenModel);
    dialog.setTutorView(tutorView);
    return dialog;
  }
  
  public AudioRecordingDialog createAudioRecordingDialog(final Shell shell) {
    final AudioRecordingDialog dialog = new AudioRecordingDialog(shell, this.lang);
    dialog.setTutorView(tutorView);
    return dialog;
  }
}
