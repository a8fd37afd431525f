/*
 * Builds the SWT editor for a parameter whose value is one prefixed string that says how to run
 * something: open a document (optionally with a chosen application), launch an application, or
 * open a URL. Three radio buttons choose the mode, and updateGroups shows only the groups that
 * mode needs. A DocumentParam and two AppParam instances hold the document path and the chosen
 * applications. getValue encodes that state into the string, setValue decodes it back, and user
 * changes reach the model through controller.updateModel. The "use icon" buttons save a document
 * or application icon as a PNG picto and assign its name to the sibling "picto" parameter.
 */
package org.selralio.azahar.tutor.view.swt.param;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.util.ArrayList;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.scale.Scale;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.swt.WaitDialog;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.jna.win.win32.Shell32;
import org.selralio.azahar.jna.win.win32.User32;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.ParametersModel;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.swt.DefaultMetrics;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.dialog.ChooseApplication;
import org.selralio.azahar.tutor.view.swt.dialog.DialogFactory;
import org.selralio.azahar.tutor.view.swt.dialog.EditPictoDialog2;
import org.selralio.azahar.tutor.view.swt.help.HelpIconStuff;
import org.selralio.azahar.util.Files;
import org.selralio.azahar.util.Strings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Controller de la apertura de documento, de ejecutar una aplicación o de ejecutar una URL
 */
public class ExternAppComposite extends ParamComposite implements SelectionListener {

    /**
     * Appended by getDestFilename to the base name of every icon saved as a picto; it must match
     * the SWT.IMAGE_PNG format passed to the loader in createPicto.
     */
    private static final String SAVE_IMAGE_EXTENSION = ".png";

    // Constants

    private static final String PARAM_PICTO = "picto";

    // Prefijos usados para identificar el modo de ejecutar el valor cuando se procesa
    private static final String PREFIX_OPEN_DOCUMENT = "D";
    /**
     * Every prefix is a single character; setValue strips the launch-app prefix with substring(1),
     * so that code relies on this length.
     */
    private static final String PREFIX_LAUNCH_APP = "L";
    private static final String PREFIX_LAUNCH_URL = "U";

    // Inner Classes

    /**
     * Clase que define la información relacionada con la ejecución de una aplicación
     */
    public static final class AppInfo {

        /**
         * Shown in the application label, and used as the picto name when its icon is turned into
         * a picto.
         */
        public String name;
        /**
         * May hold the executable followed by a '\0' and further text; AppParam keeps only the
         * part before the first '\0' when it builds the image file name.
         */
        public String cmd;
        /**
         * When null, no image is built and the "use icon" button stays disabled.
         */
        public ImageData icon;
    }

    /**
     * Grupo de controles para mostrar y seleccionar una aplicación
     */
    private class AppParam implements SelectionListener {

        /**
         * The icon is drawn scaled to the canvas client area, whose size is fixed at PICTO_SIZE by
         * its layout data.
         */
        private Canvas imgCanvas;
        /**
         * Owned by this group: it is rebuilt from selectedApp.icon on every updateGUI, and it is
         * disposed before replacement and when the canvas is disposed.
         */
        private Image appImage;
        private Label appLabel;
        private Button btnUseImage;
        private Button btnChooseApp;

        /**
         * Also read directly by the outer getValue to build the command part of the value; null
         * means no application is chosen.
         */
        private AppInfo selectedApp;

        private Group group;

        /**
         * The canvas, label and buttons all go into a two-column grid, so the canvas and label
         * share the first row and the two buttons share the second. updateGUI runs at the end so
         * that the widgets show the current selectedApp.
         */
        public Group createGroup(Composite parent) {

            group = new Group(parent, SWT.NONE);
            group.setLayout(createLayout(2, false));

            parent = group;

            imgCanvas = new Canvas(parent, SWT.BORDER);
            imgCanvas.addPaintListener(
                    new PaintListener() {

                        @Override
                        public void paintControl(PaintEvent e) {
                            if (appImage != null) {
                                Rectangle bounds = imgCanvas.getClientArea();
                                Rectangle imgBounds = appImage.getBounds();
                                // A disabled canvas gets a grayscale copy that is built and
                                // disposed within each paint, so no extra image has to be kept or
                                // freed later.
                                if (imgCanvas.isEnabled()) {
                                    e.gc.drawImage(appImage, 0, 0, imgBounds.width, imgBounds.height, 0, 0, bounds.width, bounds.height);
                                } else {
                                    Image grayIcon = new Image(e.display, appImage, SWT.IMAGE_GRAY);
                                    e.gc.drawImage(grayIcon, 0, 0, imgBounds.width, imgBounds.height, 0, 0, bounds.width, bounds.height);
                                    grayIcon.dispose();
                                }
                            }
                        }
                    });
            GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
            gd.widthHint = SWTUtilities.PICTO_SIZE;
            gd.heightHint = SWTUtilities.PICTO_SIZE;
            imgCanvas.setLayoutData(gd);

            imgCanvas.addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent e) {
                    if (appImage != null && !appImage.isDisposed()) {
                        appImage.dispose();
                    }
                }
            });
            appLabel = new Label(parent, SWT.WRAP);
            appLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

            btnUseImage = new Button(parent, SWT.PUSH);
            btnUseImage.addSelectionListener(this);
            btnUseImage.setText(lang.getString("label_button_use_icon"));
            btnUseImage.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
            // Starts disabled; updateGUI enables it only once an application with an icon is
            // selected.
            btnUseImage.setEnabled(false);

            btnChooseApp = new Button(parent, SWT.PUSH);
            btnChooseApp.addSelectionListener(this);
            btnChooseApp.setText(lang.getString("label_button_choose_app"));
            btnChooseApp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

            updateGUI();

            return group;
        }

        /**
         * Setting null clears the label and disables "use icon"; setValue relies on this to reset
         * the group.
         */
        public void setSelectedApp(AppInfo appInfo) {
            this.selectedApp = appInfo;
            updateGUI();
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // The image file name comes from the executable, not from the display name. For
            // example, a cmd of viewer.exe, then a '\0', then -x gives the executable viewer.exe
            // and the file name "viewer".
            if (e.widget == btnUseImage) {
                if (selectedApp != null) {
                    String name = selectedApp.name;
                    ImageData imgData = selectedApp.icon;

                    // Obtiene el nombre de la imagen según el nombre del ejecutable
                    int idx = selectedApp.cmd.indexOf('\0');
                    String executable;
                    // The test is idx > 0, so a '\0' at index 0 (like no '\0' at all) leaves the
                    // whole cmd as the executable.
                    if (idx > 0) {
                        executable = selectedApp.cmd.substring(0, idx);
                    } else {
                        executable = selectedApp.cmd;
                    }
                    executable = ChooseApplication.getExecutable(executable);
                    String file = new File(executable).getName();
                    // Saca la extensión
                    idx = file.lastIndexOf('.');
                    String imgFilename = idx >= 0 ? file.substring(0, idx) : file;

                    createPicto(name, imgData, imgFilename, false);
                }
            } else if (e.widget == btnChooseApp) {
                String extension;
                // For a document such as notes.txt the dialog receives ".txt"; in launch-app mode,
                // or when no document is chosen yet, it receives null.
                if (isOpenDocument() && docParam.getDocumentPath() != null) {
                    // Si se está usando un documento, se obtiene la extensión para posicionarse sobre las aplicaciones
                    // que admiten esa extensión
                    File file = new File(docParam.getDocumentPath());
                    String filename = file.getName();
                    extension = "." + Strings.getFileExtension(filename);
                } else {
                    extension = null;
                }
                ChooseApplication dialog = new ChooseApplication(getComposite().getShell(), lang, extension);
                AppInfo cmd = (ExternAppComposite.AppInfo) dialog.open();
                // A cancelled dialog returns null and leaves the previous selection and the model
                // untouched.
                if (cmd != null) {
                    // Hay cmd, se muestra
                    selectedApp = cmd;
                    updateGUI();
                    controller.updateModel();
                }
            }
        }

        /**
         * Disposes the previous image before building a new one, so repeated selections don't leak
         * native images. Because it rereads selectedApp, it is also called after the surrounding
         * group is re-enabled, to restore the button state.
         */
        private void updateGUI() {
            if (appImage != null && !appImage.isDisposed()) {
                appImage.dispose();
            }
            appImage = null;
            if (selectedApp != null) {
                if (selectedApp.icon != null) {
                    appImage = new Image(getComposite().getDisplay(), selectedApp.icon);
                }
                appLabel.setText(selectedApp.name);
                btnUseImage.setEnabled(appImage != null);
            } else {
                appLabel.setText("");
                btnUseImage.setEnabled(false);
            }
            imgCanvas.redraw();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }
    }

    /**
     * Clase que se asegura que todos los componentes que se usen para manejar el control, sean usados por el padre desde fuera
     */
    private class DocumentParam implements SelectionListener {

        /**
         * Null or empty means no document; updateGUI then shows the "no document" text and
         * disables the application group.
         */
        private String documentPath;

        private Group group;
        private Canvas imgCanvas;

        private Image docImage;
        private Label docLabel;
        private Button btnUseImage;
        private Button btnChooseDoc;
        private Button btnUseDefaultApp;

        public String getDocumentPath() {
            return documentPath;
        }

        /**
         * Ticked means the document opens with its default application, and getValue then leaves
         * out the command part.
         */
        public boolean useDefaultApp() {
            return btnUseDefaultApp.getSelection();
        }

        public void setUseDefaultApp(boolean value) {
            this.btnUseDefaultApp.setSelection(value);
        }

        /**
         * Mirrors AppParam.createGroup, and adds a check box that spans both columns. updateGUI
         * runs before the outer class creates groupDocApp, which is why updateGUI checks that
         * field for null.
         */
        public Group createGroup(Composite parent) {

            group = new Group(parent, SWT.NONE);
            group.setLayout(createLayout(2, false));

            imgCanvas = new Canvas(group, SWT.BORDER);
            imgCanvas.addPaintListener(new PaintListener() {

                @Override
                public void paintControl(PaintEvent e) {
                    if (docImage != null) {
                        Rectangle bounds = imgCanvas.getClientArea();
                        Rectangle imgBounds = docImage.getBounds();
                        e.gc.drawImage(docImage, 0, 0, imgBounds.width, imgBounds.height, 0, 0, bounds.width, bounds.height);
                    }
                }
            });
            GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
            gd.widthHint = SWTUtilities.PICTO_SIZE;
            gd.heightHint = SWTUtilities.PICTO_SIZE;
            imgCanvas.setLayoutData(gd);

            imgCanvas.addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent e) {
                    if (docImage != null && !docImage.isDisposed()) {
                        docImage.dispose();
                    }
                }
            });
            docLabel = new Label(group, SWT.WRAP);
            docLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            docLabel.setText(lang.getString("label_no_document_selected"));

            btnUseImage = new Button(group, SWT.PUSH);
            btnUseImage.addSelectionListener(this);
            btnUseImage.setText(lang.getString("label_button_use_icon"));
            btnUseImage.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
            btnUseImage.setEnabled(false);

            btnChooseDoc = new Button(group, SWT.PUSH);
            btnChooseDoc.addSelectionListener(this);
            btnChooseDoc.setText(lang.getString("label_button_choose_doc"));
            btnChooseDoc.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

            btnUseDefaultApp = new Button(group, SWT.CHECK);
            btnUseDefaultApp.addSelectionListener(this);
            btnUseDefaultApp.setText(lang.getString("label_check_default_app"));
            btnUseDefaultApp.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

            updateGUI();

            return group;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            if (e.widget == btnUseImage) {
                // The label holds the full document path, and that path becomes the picto name.
                // With no document, the label holds the localized "no document" text, but the
                // button is then disabled.
                String name = docLabel.getText();
                if (name != null && name.length() > 0) {
                    // Obtiene la imagen del control, transforma (si se puede la transformación)
                    ImageData imgData = null;
                    if (docImage != null) {
                        imgData = docImage.getImageData();
                    }

                    String file = new File(name).getName();
                    int idx = file.lastIndexOf('.');
                    // The extension is stripped for the image file name: for example,
                    // report.final.txt gives "report.final".
                    String imgFilename = idx >= 0 ? file.substring(0, idx) : file;

                    createPicto(name, imgData, imgFilename, false);
                }
            } else if (e.widget == btnChooseDoc) {
                FileDialog dialog = new FileDialog(getComposite().getShell(), SWT.OPEN);
                String file = dialog.open();
                // Picking a new document clears the application chosen for the old one, and
                // getValue then omits the command until another is chosen.
                if (file != null) {
                    // Hay path, se muestra
                    documentPath = file;
                    docAppParam.setSelectedApp(null);
                    updateGUI();
                    controller.updateModel();
                }
            } else if (e.widget == btnUseDefaultApp) {
                // The application group is enabled exactly when the default-application box is
                // unticked.
                SWTUtilities.setEnabled(groupDocApp, !btnUseDefaultApp.getSelection());
                if (!btnUseDefaultApp.getSelection()) {
                    // Re-enabling the group is followed by a refresh, so that the "use icon"
                    // button again reflects whether the chosen application has an icon.
                    docAppParam.updateGUI();
                }
                controller.updateModel();
            }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }

        /**
         * The caller must run updateGUI (or something that calls it) on the outer state
         * afterwards; setValue does this explicitly.
         */
        public void setDocument(String docPath) {
            this.documentPath = docPath;
            updateGUI();
        }

        /**
         * Actualiza los controles según el documento seleccionado
         */
        private void updateGUI() {
            if (docImage != null && !docImage.isDisposed()) {
                docImage.dispose();
                docImage = null;
            }
            // The image is looked up from the extension only, through the shell, so the file does
            // not need to exist when the path is restored by setValue.
            if (documentPath != null && documentPath.length() > 0) {
                // Obtiene el icono asociado a la extensión del documento
                docImage = getAssociatedImage(documentPath);
                docLabel.setText(documentPath);
                btnUseImage.setEnabled(docImage != null);
                // The application group is created after this one, so groupDocApp is still null
                // while createGroup first calls this method. Here the group is enabled only while
                // the default-application box is unticked.
                if (groupDocApp != null) {
                    SWTUtilities.setEnabled(groupDocApp, !useDefaultApp() && btnUseDefaultApp.getEnabled());
                }
            } else {
                docLabel.setText(lang.getString("label_no_document_selected"));
                btnUseImage.setEnabled(false);
                if (groupDocApp != null) {
                    SWTUtilities.setEnabled(groupDocApp, false);
                }
            }
            imgCanvas.redraw();
        }

        /**
         * Obtiene la imagen asociada a la extensión del fichero cuyo path se indica
         *
         * @param file Path hacia el fichero del que obtener el icono
         *
         * @return La imagen o null si no es posible obtenerla
         */
        private Image getAssociatedImage(String file) {
            // The returned image belongs to the caller: updateGUI disposes it on the next refresh,
            // and the canvas dispose listener disposes it at the end.
            Image res = null;

            // Obtiene el icono grande asociado a la extensión
            Shell32.SHFILEINFO shfi = new Shell32.SHFILEINFO();

            // SHGFI_ICON | SHGFI_USEFILEATTRIBUTES
            int flags = 272;
            // The shell is queried with a wildcard name built from the extension, for example
            // "*.txt" for letter.txt; together with the file-attributes flag, the file itself is
            // not read.
            String extension = "*." + Strings.getFileExtension(file);
            // 128: FILE_ATTRIBUTE_NORMAL
            // shell32 is loaded on first use here, not when the class loads.
            Shell32.INSTANCE.SHGetFileInfo(extension, 128, shfi, Shell32.SHFILEINFO.SIZEOF, flags);
            if (shfi.hIcon != null) {
                // Obtiene el IntByReference del hIcon y pasa el objeto a Pointer
                Pointer ptrIcon = new PointerByReference(shfi.hIcon.getPointer()).getPointer();
                int handle = ptrIcon.getInt(0L);
                Image image = SWTUtilities.win32_new(null, SWT.ICON, handle);
                res = new Image(getComposite().getDisplay(), image.getImageData());
                image.dispose();

                // The shell allocates a fresh icon for each SHGetFileInfo call, so it is destroyed
                // here once its pixels have been copied.
                User32.INSTANCE.DestroyIcon(shfi.hIcon);
            }

            return res;
        }
    }

    // Instance variables

    private DocumentParam docParam;
    /**
     * Holds the application used to open the document. It is separate from appParam so that each
     * mode keeps its own choice while the user switches radio buttons.
     */
    private AppParam docAppParam;
    private AppParam appParam;

    private Button btnOpenDoc;
    private Button btnLaunchApp;
    private Button btnLaunchURL;

    /**
     * These three groups, plus txtURL, are shown or hidden by updateGroups according to the
     * selected radio button.
     */
    private Group groupDoc;
    private Group groupDocApp;
    private Group groupApp;

    private Text txtURL;

    // Constructors

    protected ExternAppComposite(SWTTutorView tutorView, Composite parent, Parameter param, LanguageBundle lang) {
        super(tutorView, parent, param, lang);

        createComposite();
    }

    // Protected instance methods

    @Override
    protected boolean checkParameter(Parameter parameter) {
        // This editor accepts only parameters that carry an "EXTERNAPP" condition.
        if (parameter.getCondition("EXTERNAPP") != null) {
            return true;
        } else {
            return false;
        }
    }

    // Public instance methods

    /**
     * Obtiene el valor actual a ejecutar por el parámetro
     *
     * @return Cadena con el prefijo del modo de ejecución seguido de los datos a ejecutar
     */
    @Override
    public String getValue() {
        // With no document in open-document mode, or no application in launch-app mode, the result
        // stays the empty string.
        String res = "";
        if (isOpenDocument()) {
            String selectedDoc = docParam.getDocumentPath();
            if (selectedDoc != null) {
                if (!selectedDoc.startsWith("\"")) {
                    selectedDoc = "\"" + selectedDoc + "\"";
                }
                res = PREFIX_OPEN_DOCUMENT + selectedDoc;
                if (!docParam.useDefaultApp() && docAppParam.selectedApp != null) {
                    // Hay aplicación, la agrega al comando
                    String cmd = docAppParam.selectedApp.cmd;
                    if (!cmd.startsWith("\"")) {
                        cmd = "\"" + cmd + "\"";
                    }
                    res += '\0' + cmd;
                }
            }
        } else if (!isURLSelected() && appParam.selectedApp != null) {
            String cmd = appParam.selectedApp.cmd;
            if (!cmd.startsWith("\"")) {
                cmd = "\"" + cmd + "\"";
            }
            res = PREFIX_LAUNCH_APP + cmd;
        } else if (isURLSelected()) {
            // The URL is stored as typed, with no quoting, so setValue restores it unchanged.
            res = PREFIX_LAUNCH_URL + txtURL.getText();
        }
        Log.logDebug("External App getValue: '" + res + "'");

        return res;
    }

    @Override
    public void setValue(String value) {
        Log.logDebug("setValue: '" + value + "'");
        // All radio buttons are set explicitly, because SWT does not clear the sibling radio
        // buttons when setSelection is called from code.
        btnOpenDoc.setSelection(false);
        if (value.startsWith(PREFIX_OPEN_DOCUMENT)) {
            btnOpenDoc.setSelection(true);
            btnLaunchApp.setSelection(false);
            btnLaunchURL.setSelection(false);
            // In "D" values a '\0' separates the document from the application. Since index 0
            // holds the prefix, sepIdx <= 0 only happens when no separator exists (-1).
            int sepIdx = value.indexOf('\0');
            if (sepIdx <= 0) {
                // Se abrirá el documento pero no se habrá definido aplicación
                String docPath = value.substring(PREFIX_OPEN_DOCUMENT.length());
                // Unquoting drops the first and the last character. For example, "C:\docs\a.txt"
                // in quotes becomes C:\docs\a.txt, which inverts the quoting done in getValue.
                if (docPath.startsWith("\"")) {
                    docPath = docPath.substring(1, docPath.length() - 1);
                }
                // Lo pone en la cadena a mostrar
                docParam.setDocument(docPath);
                // A value without an application part means "open with default application", so
                // the box is ticked to match.
                docParam.setUseDefaultApp(true);
                docParam.updateGUI();
                // Elimina cualquier aplicación seleccionada en el otro panel
                docAppParam.setSelectedApp(null);
                docAppParam.updateGUI();
            } else {
                String docPath = value.substring(PREFIX_OPEN_DOCUMENT.length(), sepIdx);
                if (docPath.startsWith("\"")) {
                    docPath = docPath.substring(1, docPath.length() - 1);
                }
                // Lo pone en la cadena a mostrar
                docParam.setDocument(docPath);
                docParam.setUseDefaultApp(false);
                docParam.updateGUI();
                // Muestra información sobre la aplicación
                String appPath = value.substring(sepIdx + 1);
                if (appPath.startsWith("\"")) {
                    appPath = appPath.substring(1, appPath.length() - 1);
                }
                ExternAppComposite.AppInfo selectedApp = getAppInfo(appPath);
                docAppParam.setSelectedApp(selectedApp);
                docAppParam.updateGUI();
            }
        } else if (value.startsWith(PREFIX_LAUNCH_APP)) {
            btnLaunchApp.setSelection(true);
            btnLaunchURL.setSelection(false);
            // The single-character "L" prefix is stripped by position.
            String appPath = value.substring(1);
            if (appPath.startsWith("\"")) {
                appPath = appPath.substring(1, appPath.length() - 1);
            }
            ExternAppComposite.AppInfo selectedApp = getAppInfo(appPath);
            appParam.setSelectedApp(selectedApp);
        } else if (value.startsWith(PREFIX_LAUNCH_URL)) {
            btnLaunchApp.setSelection(false);
            btnLaunchURL.setSelection(true);
            txtURL.setText(value.substring(PREFIX_LAUNCH_URL.length()));
        } else {
            // Valor vacío o sin prefijo conocido: se limpian todos los controles
            txtURL.setText("");
            btnLaunchApp.setSelection(false);
            btnLaunchURL.setSelection(false);
            docParam.setDocument(null);
            docParam.updateGUI();
            docAppParam.setSelectedApp(null);
            docAppParam.updateGUI();
            appParam.setSelectedApp(null);
            appParam.updateGUI();
        }

        // Runs on every branch, so group visibility always follows the radio buttons just set.
        updateGroups();
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only radio changes are handled here; changing the mode alone doesn't call updateModel.
        if (e.widget == btnOpenDoc || e.widget == btnLaunchApp || e.widget == btnLaunchURL) {
            updateGroups();
        }
    }

    private void updateGroups() {
        boolean openDoc = isOpenDocument();
        boolean urlLaunch = isURLSelected();
        GridData gd = (GridData) groupDoc.getLayoutData();
        // The exclude flag also frees the layout space of each hidden control, not only its
        // pixels. For example, in URL mode only txtURL stays in the layout.
        gd.exclude = !openDoc;
        groupDoc.setVisible(openDoc);
        gd = (GridData) groupDocApp.getLayoutData();
        gd.exclude = !openDoc;
        groupDocApp.setVisible(openDoc);
        gd = (GridData) groupApp.getLayoutData();
        gd.exclude = openDoc || urlLaunch;
        groupApp.setVisible(!openDoc && !urlLaunch);
        gd = (GridData) txtURL.getLayoutData();
        gd.exclude = !urlLaunch;
        txtURL.setVisible(urlLaunch);
        // Nuevo cálculo del tamaño por el cambio de groups visibles
        getComposite().getParent().getParent().pack(true); // Así cojo todo el grupo de parámetros!
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }

    // Private instance methods

    /**
     * @return true si se especificó que se abriese el documento indicado
     */
    private boolean isOpenDocument() {
        return this.btnOpenDoc.getSelection();
    }

    /**
     * @return true si se especificó que se ejecutase el URL indicado
     */
    private boolean isURLSelected() {
        return this.btnLaunchURL.getSelection();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The base class changes the widgets' enabled state; the refreshes afterwards restore each
        // group's own rules, such as "use icon" being enabled only when an image exists.
        super.setEnabled(enabled);
        docParam.updateGUI();
        docAppParam.updateGUI();
        appParam.updateGUI();
    }

    private GridLayout createLayout(int columns, boolean equal) {
        GridLayout layout = new GridLayout(columns, equal);
        layout.marginWidth = DefaultMetrics.MARGIN_WIDTH;
        layout.marginHeight = DefaultMetrics.MARGIN_HEIGHT;
        return layout;
    }

    private void createComposite() {
        Composite parent = getComposite();
        // All the controls are stacked in one column: first the mode radios with the URL field,
        // then the document group, the document-application group and the launch-application
        // group.
        parent.setLayout(createLayout(1, true));

        Composite options = new Composite(parent, SWT.NONE);
        options.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        options.setLayout(createLayout(1, true));

        btnOpenDoc = new Button(options, SWT.RADIO);
        btnOpenDoc.setText(lang.getString("label_radio_open_doc"));
        btnOpenDoc.addSelectionListener(this);
        // Open-document is the initial mode until setValue restores a stored value.
        btnOpenDoc.setSelection(true);
        btnLaunchApp = new Button(options, SWT.RADIO);
        btnLaunchApp.setText(lang.getString("label_radio_launch_app"));
        btnLaunchApp.addSelectionListener(this);
        btnLaunchURL = new Button(options, SWT.RADIO);
        btnLaunchURL.setText(lang.getString("label_radio_launch_url"));
        btnLaunchURL.addSelectionListener(this);

        txtURL = SWTUtilities.createText(options, SWT.SINGLE | SWT.LEFT | SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        txtURL.setLayoutData(gd);
        // The URL reaches the model only when the field loses focus, not on each keystroke.
        txtURL.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                controller.updateModel();
            }
        });

        // This order matters: DocumentParam must exist before either AppParam, because AppParam
        // reads docParam when choosing an application for a document.
        docParam = new DocumentParam();
        groupDoc = docParam.createGroup(parent);
        groupDoc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        groupDoc.setText(lang.getString("label_group_doc_to_be_opened"));
        HelpIconStuff.associateHelpToControl(groupDoc, lang.getString("help_label_group_doc_to_be_opened"));

        docAppParam = new AppParam();
        groupDocApp = docAppParam.createGroup(parent);
        groupDocApp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        groupDocApp.setText(lang.getString("label_group_app_open_doc"));
        HelpIconStuff.associateHelpToControl(groupDocApp, lang.getString("help_label_group_app_open_doc"));
        // Starts disabled, because no document is chosen yet; DocumentParam.updateGUI enables it
        // later.
        SWTUtilities.setEnabled(groupDocApp, false);

        appParam = new AppParam();
        groupApp = appParam.createGroup(parent);
        groupApp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        groupApp.setText(lang.getString("label_group_launch_app"));
        HelpIconStuff.associateHelpToControl(groupApp, lang.getString("help_label_group_launch_app"));

        updateGroups();
    }

    /**
     * The mask is turned into per-pixel alpha, one mask bit per pixel with the high bit first. For
     * example, the mask byte 0xA0 (1010 0000) gives alpha values FF,00,FF,00,00,00,00,00. The mask
     * is then cleared, so the PNG is saved with alpha transparency.
     */
    private void convertImage(ImageData img) {
        img.alphaData = new byte[img.width * img.height];
        int j = 0;
        int mask;
        for (int i = 0; i < img.maskData.length; i++) {
            mask = img.maskData[i] & 0xFF;
            img.alphaData[j++] = (mask & 0x80) != 0 ? (byte) 0xFF : (byte) 0x00;
            img.alphaData[j++] = (mask & 0x40) != 0 ? (byte) 0xFF : (byte) 0x00;
            img.alphaData[j++] = (mask & 0x20) != 0 ? (byte) 0xFF : (byte) 0x00;
            img.alphaData[j++] = (mask & 0x10) != 0 ? (byte) 0xFF : (byte) 0x00;
            img.alphaData[j++] = (mask & 0x08) != 0 ? (byte) 0xFF : (byte) 0x00;
            img.alphaData[j++] = (mask & 0x04) != 0 ? (byte) 0xFF : (byte) 0x00;
            img.alphaData[j++] = (mask & 0x02) != 0 ? (byte) 0xFF : (byte) 0x00;
            img.alphaData[j++] = (mask & 0x01) != 0 ? (byte) 0xFF : (byte) 0x00;
        }
        img.maskData = null;
        img.maskPad = -1;
        img.type = SWT.IMAGE_PNG;
    }

    /**
     * When a file of that name already exists, Files.rename is asked for other candidates until
     * one is free, so an existing icon is never overwritten.
     */
    private File getDestFilename(String filename) {
        File dest = new File(Utils.DIR_ICONS, filename + SAVE_IMAGE_EXTENSION);
        while (dest.exists()) {
            dest = Files.rename(dest);
        }
        return dest;
    }

    /**
     * Writes the picto entry first, then saves the PNG and the picto base. Scaled copies are made
     * on a daemon thread while the wait dialog is shown. If editPicto is set and the edit is
     * cancelled, the entry, the PNG and its scaled copy are removed again.
     */
    private void createPicto(String name, ImageData imgData, String imgFilename, boolean editPicto) {
        WaitDialog waitDialog = new WaitDialog(getComposite().getShell(), lang.getString("message_save_images"));
        // Crea el escalador de las imágenes del nuevo picto
        Scale scale = new Scale(false, waitDialog);
        PictoBase pictoBase = PictoBase.getInstance();

        // Crea un nuevo picto con la imagen indicada
        File destImage = this.getDestFilename(imgFilename);
        // The picto refers to the image by file name only, with a white background colour; the
        // file itself is written just after.
        Picto newPicto = pictoBase.createPicto(name, destImage.getName(), null, new Color(255, 255, 255), name, lang.getString("application_name"));
        if (newPicto != null) {
            imgData.type = SWT.IMAGE_PNG;
            ImageLoader loader = new ImageLoader();
            this.convertImage(imgData);
            loader.data = new ImageData[]{imgData};
            loader.save(destImage.getAbsolutePath(), SWT.IMAGE_PNG);
            pictoBase.save();
            // Prepara el Scale para generar los nuevos ficheros con el tamaño adecuado
            ArrayList list = new ArrayList();
            list.add(destImage.getName());
            scale.setFilenames(list);
            // The progress target is the number of files to scale, here 1.
            waitDialog.setProgressValue(list.size());
            Thread threadScale = new Thread(scale);
            threadScale.setDaemon(true);
            threadScale.start();
            waitDialog.open();
            // Edita el picto creado, para ratificar los cambios
            Picto picto;
            if (editPicto) {
                DialogFactory factory = getTutorView().dialogFactory(lang);
                EditPictoDialog2 dialog = factory.createEditPictoDialog2(getComposite().getShell(), newPicto);
                picto = (Picto) dialog.open();
                Log.logDebug("SWTGalleryPanel: picto " + picto);
                if (picto == null) {
                    // Si el usuario canceló la edición, elimina el picto creado, eliminando también los ficheros que se hayan podido asociado
                    pictoBase.removePicto(newPicto);
                    pictoBase.save();
                    destImage.delete();
                    scale.deleteScaledImage(destImage.getName());
                }
            } else {
                picto = newPicto;
            }
            if (picto != null) {
                // Asigna el picto al parámetro y actualiza el parámetro
                ParametersModel paramModel = param.getOwner();
                // The chosen picto is stored by name in the sibling "picto" parameter of the same
                // owner model, not in this parameter.
                Parameter pictoParam = paramModel.findParameter(PARAM_PICTO);
                pictoParam.setValue(picto.getName());
                controller.updateModel();
            }
        } else {
            // El picto ya existe: se busca por nombre y se asigna al parámetro
            newPicto = pictoBase.getPicto(name);
            if (newPicto != null) {
                // Asigna el picto al parámetro y actualiza el parámetro
                ParametersModel paramModel = param.getOwner();
                Parameter pictoParam = paramModel.findParameter(PARAM_PICTO);
                pictoParam.setValue(newPicto.getName());
                controller.updateModel();
            }
        }
    }

    /**
     * The application chooser reads the Windows registry and loads Windows libraries, so on
     * other systems no application information is known.
     */
    private static AppInfo getAppInfo(String appPath) {
        // A null result clears the application group through setSelectedApp(null).
        return Platform.getInstance().isWindows() ? ChooseApplication.getAppInfo(appPath) : null;
    }
}
