package org.selralio.azahar.tutor.view.swt.dialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.swt.SWTMessageBox;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.util.Files;
import org.selralio.azahar.util.Strings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Dialog for choose a directory or a file.
 * <p>When selectFile is true, this dialog allow select a file; and when isn't a file is select the
 * directory.</p>
 * <p>The selected file or directory could be unique or multiple, depends of constructor (multi)</p>
 * <p>When this dialog only allow select directories, and the selectFile property is false, a input
 * text allow write a unique file name that will be added to the selected path, for example, for
 * saving a exercise and png files in a tutor.</p>
 * <p>If the selectFile property is true, can specify a set of file extensions that allow this
 * dialog to show only these files</p>
 *
 */
public class CustomFileChooserDialog extends TutorDialog implements FileChooserDialog, SelectionListener {

    /*** Resource path for image *close* */
    private static final String IMG_FOLDER_CLOSE = "res/folder_close.png";

    /*** Resource path for image *open* */
    private static final String IMG_FOLDER_OPEN = "res/folder_open.png";

    /*** Resource path for image of zip file */
    private static final String IMG_ZIP_FILE = "res/icon_zip.png";

    /*** Resource path for image of audio file */
    private static final String IMG_AUDIO_FILE = "res/icon_audio.png";

    /*** Resource path for image of image file */
    private static final String IMG_IMAGE_FILE = "res/icon_image.png";

    /*** list of the all extensions file */
    private List listExtensions;

    /*** the tree for the file system */
    private Tree treeDir;

    /*** the path selected */
    private String pathFile;

    /*** indicate if the selections is file or directory; when is true to select a file */
    private boolean selectFile;

    /*** indicate if select multiple files */
    private boolean multi;

    /*** the text area */
    private Text text;

    /*** the images loaded */
    private Image imgFolderClose, imgFolderOpen, imgFile;

    /*** The files selected */
    private String[] selectedFiles;

    /*** For select automatic the path of file or folder */
    private String path;

    /*** the buttons */
    private Button btnSave, btnCancel;

    /*** the list of paths selected */
    private List listPath;

    /**
     * Construct a default FIleChooser for choose directory path or file path
     *
     * @param parent    the parent frame for this dialog
     * @param lang      the language bundle for the dialog texts.
     * @param selectFile If true, the dialog allow choose a file; if false, choose a directory
     * @param multi     if true allow select multiple files or directories
     * @param extensionsFile The list of files extensions will be selectable; when the selectFile
     *                  parameter is false means that extension allow save this type of file.
     */
    CustomFileChooserDialog(SWTTutorView tutorView, Shell parent, LanguageBundle lang,
                            boolean selectFile, boolean multi, String[] extensionsFile) {
        // A null extension array is logged with a stack trace and the dialog goes on with an empty
        // list, so accept() then admits directories only.
        super(parent, lang);
        setTutorView(tutorView);
        this.selectFile = selectFile;
        this.multi = multi;
        listExtensions = new ArrayList();
        listPath = new ArrayList();

        if (extensionsFile != null) {
            for (int i = 0; i < extensionsFile.length; i++)
                listExtensions.add(extensionsFile[i]);
        }
        else {
            try {
                throw new IllegalAccessException();
            }
            catch (IllegalAccessException e) {
                Log.logThrowable(e);
            }
        }
        setScrollable(false);
    }

    protected void createOptions(Composite panel) {

        GridLayout layout = createGridLayout(2, true);
        panel.setLayout(layout);

        imgFolderOpen = loadImageResource(IMG_FOLDER_OPEN);
        imgFolderClose = loadImageResource(IMG_FOLDER_CLOSE);
        imgFile = loadImageResource(getImageNode());

        int style = multi ? SWT.BORDER | SWT.MULTI : SWT.BORDER;
        treeDir = new Tree(panel, style);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        treeDir.setLayoutData(gd);
        treeDir.addTreeListener(new FileTreeListener());
        createTreeContent();

        if (!selectFile) {
            createInputFile(panel);
        }
    }

    protected Point getPreferredOptionPanelSize() {
        int widthDef = 600;
        Rectangle rect = getDisplay().getBounds();
        // On a display wider than 600 the panel is 600 x 600. Otherwise it takes the full display
        // bounds, e.g. 500 x 400 stays 500 x 400.
        if(rect.width > widthDef)
        {
            rect.width = widthDef;
            rect.height = widthDef;
        }
        return new Point(rect.width, rect.height);
    }

    /**
     * The three images are created per dialog in createOptions, so they are released here.
     */
    protected void onDialogClosed() {
        // Dispose resources
        SWTUtilities.disposeResource(imgFolderOpen);
        SWTUtilities.disposeResource(imgFolderClose);
        SWTUtilities.disposeResource(imgFile);

    }

    /**
     * Expand and colapse the tree of file system
     */
    private final class FileTreeListener implements TreeListener {
        public void treeCollapsed(TreeEvent e) {
            TreeItem node = (TreeItem) e.item;
            node.setImage(imgFolderClose);
        }

        /**
         * Each collapsed node carries a data-less placeholder child from setItemCount(1). A child
         * that carries a File means the level is already built, so the method returns early.
         * Otherwise the placeholders are disposed and the real children are listed.
         */
        public void treeExpanded(TreeEvent e) {
            TreeItem node = (TreeItem) e.item;
            node.setImage(imgFolderOpen);
            TreeItem[] items = node.getItems();
            // Build the tree if it does not exists yet
            for (int i = 0; i < items.length; i++) {
                if (items[i].getData() != null)
                    return;
                items[i].dispose();
            }
            expandTree(node);
        }
    }

    public void setInitialPath(String path) {
        if (path != null)
            this.path = new File(path).getAbsolutePath();
        else
            this.path = null;
    }

    public String[] getPaths() {
        String[] paths = new String[listPath.size()];
        return (String[]) listPath.toArray(paths);
    }

    /**
     * Create the components for the save configuration.
     *
     */
    private void createInputFile(Composite parent) {
        Label labelName = new Label(parent, SWT.NONE);
        labelName.setText(lang.getString("label_filename_configuration"));
        labelName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

        text = SWTUtilities.createText(parent, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
    }

    private void createTreeContent() {
        File[] roots = File.listRoots();

        // Build the first level of the tree
        for (int i = 0; i < roots.length; i++) {
            // Roots that cannot be read are left out of the tree entirely.
            if (roots[i].canRead()) {
                TreeItem item = new TreeItem(treeDir, SWT.NONE);
                item.setText(roots[i].getPath());
                item.setData(roots[i]);

                // Set the open/closed image
                if (path != null && path.startsWith(roots[i].getPath())) {
                    item.setImage(imgFolderOpen);
                    item.setExpanded(true);
                    expandTree(item);
                }
                else {
                    item.setImage(imgFolderClose);
                    // One empty dummy child so the node can be expanded and built lazily in
                    // treeExpanded.
                    item.setItemCount(1); // One empty dummy node for the sub-items
                }
            }
        }
    }

    private File[] orderByType(File[] roots) {
        // Sorts the given array in place and returns that same array.
        java.util.Arrays.sort(roots, new FilesComparator());
        return roots;
    }

    /**
     * Expands the tree from parent item 'node' e.g. '/home/user'
     *
     * @param node the parent TreeItem node
     */
    private void expandTree(TreeItem node) {
        File dir = (File) node.getData();
        File[] files = dir.listFiles();
        // The directory could not be listed (e.g. no read permission)
        if (files == null)
            return;
        files = orderByType(files);
        for (int i = 0; i < files.length; i++) {
            // Is this file allowed?
            if (accept(files[i], files[i].getName())) {
                TreeItem item = new TreeItem(node, SWT.NONE);
                item.setText(files[i].getName());
                item.setData(files[i]);

                // Set the open/closed image
                if (files[i].isDirectory()) {
                    item.setImage(imgFolderClose);
                    // If the path contains this dir name
                    if ((path != null) && (path.equals(files[i].getAbsolutePath())
                            || path.startsWith(files[i].getAbsolutePath() + File.separator))) {
                        // Expand the nodes
                        item.getParentItem().setExpanded(true);
                        item.setImage(imgFolderOpen);
                        // Recurses, so every matching level down to the initial path is built and
                        // opened before the dialog shows.
                        expandTree(item);
                        item.setExpanded(true);
                        if (path.equals(files[i].getAbsolutePath()))
                            treeDir.select(item);
                    }
                    else
                        item.setItemCount(1);
                }
                else {
                    item.setImage(imgFile);
                }
            }
        } // end for
    }

    protected void createButtons() {
        String key = selectFile ? "label_button_select" : "label_button_save";
        btnSave = addButton(lang.getString(key), this);
        btnCancel = addButton(lang.getString("label_button_cancel"), this);
    }

    // Listener for the buttons
    public void widgetSelected(SelectionEvent e) {
        if (e.widget == btnSave) {
            onSaveButton();
        }
        else if (e.widget == btnCancel) {
            // Cancelling clears the selection and closes with null.
            selectedFiles = null;
            closeDialog(null);
        }
    }

    public void widgetDefaultSelected(SelectionEvent e) {
        // Default selection (e.g. Enter on a focused button) is handled like a click.
        this.widgetSelected(e);
    }

    /**
     * Fires when the saved button is pressed:
     * <ul>
     * <li>if selectFile is true and the selection path is a file, return the names of the
     * selected files; otherwise show an error message.</li>
     * <li>if selectFile is false, and the selection path isn't a directory, show an message
     * error.</li>
     * <li>if the selection path is a directory and the file name is void a error message is
     * showed.</li>
     * <li>if the selection path is a directory, and the file name isn't void; return a array whose
     * first value is the file name</li>
     * </ul>
     */
    private void onSaveButton() {
        TreeItem[] selection = treeDir.getSelection();
        selectedFiles = new String[selection.length];
        for (int i = 0; i < selection.length; i++) {
            selectedFiles[i] = selection[i].getText();
            Log.logDebug(new StringBuffer("selection ").append(selectedFiles[i]).toString());
            pathFile = getPath(selection[i]);
            // Each press appends to listPath, including presses that end in an error message, so
            // getPaths() can hold entries from earlier attempts.
            addPath(pathFile);
            Log.logDebug(new StringBuffer("pathFile ").append(pathFile).toString());
        }
        // The checks below use only the last selected item's path. With several items selected,
        // the others are not validated.
        if (pathFile == null)
            return;
        File f = new File(pathFile);
        Log.logDebug(new StringBuffer("path ").append(pathFile).append(" selected de 0 ").append(
                f).toString());

        if (selectFile) {
            if (!f.isFile()) {
                SWTMessageBox mb = new SWTMessageBox(getShell(), 1, lang);
                mb.setTitle(lang.getString("title_error"));
                mb.setMessage(lang.getStringWithParam("message_error_must_be",
                        lang.getString("label_a_file")));
                mb.open();
            }
            else {
                closeDialog(selectedFiles);
            }
        }
        else {
            String filename = text.getText();
            Log.logDebug(new StringBuffer("texto del nodo ").append(filename).toString());
            if (!f.isDirectory() || filename.equals("")) {
                SWTMessageBox mb = new SWTMessageBox(getShell(), 1, lang);
                mb.setTitle(lang.getString("title_error"));
                mb.setMessage(lang.getString("message_error_save_name"));
                mb.open();
            }
            else {
                // In save mode the typed name replaces the first entry. Any further entries keep
                // their tree item texts.
                selectedFiles[0] = filename;
                closeDialog(selectedFiles);
            }
        }
    }

    /** Load the image from the application jar package. */
    private Image loadImageResource(String path) {
        Image res = null;
        if (path == null)
            return res;
        try {
            InputStream is = this.getClass().getClassLoader().getResourceAsStream(path);
            res = new Image(getDisplay(), is);
            // The stream is closed only after the image has been decoded from it.
            is.close();
        }
        catch (IOException io) {
            Log.logThrowable(io);
        }
        return res;
    }

    /**
     * Return if the filename is a file or directory allowed by application.
     *
     * @param dir      File
     * @param filename The filename
     * @return <code>true</code> only if the file is a directory or extension file is allowed.
     */
    private boolean accept(File dir, String filename) {
        boolean dev = false;
        if (dir.isDirectory())
            dev = true;
        else if (selectFile
                && listExtensions.contains(org.selralio.azahar.util.Strings.getFileExtension(filename)))
            dev = true;

        return dev;

    }

    /** Return the absolute path of the node */
    private String getPath(TreeItem node) {
        return ((File) node.getData()).getAbsolutePath();
    }

    /**
     * Return the resource path of the image for the file nodes of the tree, depending on the file
     * extensions of the dialog.
     * <p>When file extensions contains the zip or jar extensions, return a image for compressed
     * files, when extensions contains extensions of audio files, return a image for audio files,
     * when contains image files return image for image file; otherwise return null</p>
     *
     * @return image for filters purposes.
     */
    private String getImageNode() {
        String dev = null;
        boolean audio = false;

        // Icon priority is zip/jar, then audio, then image. An extension list matching none of
        // these gives null.
        if (listExtensions.contains("zip") || listExtensions.contains("jar")) {
            dev = IMG_ZIP_FILE;
        }
        else {
            for (int i = 0; i < Files.FILE_EXTENSIONS_AUDIO.length; i++) {
                if (listExtensions.contains(Files.FILE_EXTENSIONS_AUDIO[i])) {
                    dev = IMG_AUDIO_FILE;
                    audio = true;
                    break;
                }
            }
            if (!audio) {
                for (int i = 0; i < Files.FILE_EXTENSIONS_IMAGE.length; i++) {
                    if (listExtensions.contains(Files.FILE_EXTENSIONS_IMAGE[i])) {
                        dev = IMG_IMAGE_FILE;
                        break;
                    }
                }
            }
        }
        return dev;
    }

    private void addPath(String pathFile) {
        File dir = new File(pathFile);
        String path = dir.getAbsolutePath();
        // For a file the parent directory is recorded. For example, "/home/u/a.zip" becomes
        // "/home/u".
        if (!dir.isDirectory())
            path = dir.getAbsoluteFile().getParent();

        Log.logDebug(new StringBuffer(String.valueOf(path)).append(" se añade a la lista de paths").toString());
        listPath.add(path);
    }

    class FilesComparator implements Comparator {
        /**
         * Directories sort before files. Two directories or two files compare equal, and because
         * Arrays.sort on objects is stable, they keep the order listFiles returned.
         */
        public int compare(Object object1, Object object2) {
            File file1 = (File) object1;
            File file2 = (File) object2;
            if (file1.isDirectory() && !file2.isDirectory())
                return -1;
            if (!file1.isDirectory() && file2.isDirectory())
                return 1;
            return 0;
        }
    }

}
