/*
 * Edits a video parameter by naming a file inside videoDir. A disabled combo lists the "no_video"
 * placeholder followed by the file names in that folder. Search copies a chosen file into the
 * folder and selects it. Play opens a modal window that plays the selected file. Remove deletes
 * the selected file when the ConfigCrawler reports at most one use of it. Combo selection, every
 * Remove press and each successful Search ask the controller to update the model, and getValue
 * reports the placeholder as an empty string.
 */
package org.selralio.azahar.tutor.view.swt.param;

import java.io.File;
import java.io.IOException;

import org.selralio.azahar.core.ui.swt.WaitDialog;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.services.mediaplayer.Player;
import org.selralio.azahar.services.mediaplayer.wmp.WMPVideoPlayer;
import org.selralio.azahar.tutor.ConfigCrawler;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.AbstractMessageBox;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.dialog.DialogFactory;
import org.selralio.azahar.tutor.view.swt.dialog.FileChooserDialog;
import org.selralio.azahar.util.Files;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Component for video parameters.
 * 
 */
public class VideoComposite extends ParamComposite {

    private final File videoDir;
    private Combo combo;
    private final Button searchButton;
    private final Button playButton;

    public VideoComposite(SWTTutorView tutorView, Composite parent, Parameter param, LanguageBundle lang, final File videoDir, final ConfigCrawler configCrawler) {
        super(tutorView, parent, param, lang);

        this.videoDir = videoDir;
        composite.setLayout(new GridLayout(2, false));

        // An inner two-column grid spans both outer columns. This keeps the combo and the Play
        // button on one row above the Search and Remove buttons.
        final Composite videoComposite = new Composite(composite, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.marginWidth = 0;
        videoComposite.setLayout(gl);
        videoComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        this.combo = SWTUtilities.createCombo(videoComposite);

        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        this.combo.setLayoutData(gd);
        // With the combo disabled, its contents change only through Search, Remove and setValue.
        this.combo.setEnabled(false);
        this.combo.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                controller.updateModel();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                this.widgetSelected(e);
            }
        });
        this.combo.setItems(getItems());

        this.playButton = new Button(videoComposite, SWT.PUSH);
        this.playButton.setText(lang.getString("label_button_play"));
        this.playButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        this.playButton.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                VideoPlayerDialog dialog = new VideoPlayerDialog(composite.getShell());
                // The file to play is videoDir joined with the combo text. For example, "clip.avi"
                // gives videoDir/clip.avi.
                File file = new File(videoDir, combo.getText());
                dialog.open(file);
            }
        });

        this.searchButton = new Button(composite, SWT.PUSH);
        this.searchButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
        this.searchButton.setText(lang.getString("label_button_search"));
        this.searchButton.addSelectionListener(new ChooseButtonListener());

        final Button clearButton = new Button(composite, SWT.PUSH);
        clearButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        clearButton.setText(lang.getString("label_button_remove"));
        clearButton.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Index 0 is the placeholder added by getItems, and -1 means nothing is selected.
                // In both cases Remove deletes nothing and only updates the model.
                if (combo.getSelectionIndex() > 0) {
                    // The file is deleted only when the crawler counts at most one use of this
                    // name. With two or more uses, an error box names the file and it stays in the
                    // folder.
                    if (configCrawler.getVideoUses(combo.getText()) <= 1) {
                        File file = new File(videoDir, combo.getText());
                        file.delete();
                        combo.remove(combo.getText());
                        // After removal, the placeholder is shown and a warning box opens with the
                        // save-state title and message.
                        combo.setText(lang.getString("no_video"));
                        AbstractMessageBox msgBox = getTutorView().createMessageBox(lang.getString("title_warning_save_state"), lang.getString("message_warning_save_state"));
                        msgBox.open();
                    } else {
                        AbstractMessageBox msgBox = getTutorView().createMessageBox(lang.getString("title_error_video_exists"), lang.getStringWithParam("message_error_deleting_video", combo.getText()));
                        msgBox.open();
                    }
                }
                controller.updateModel();
            }
        });
        update(param, null);
    }

    /**
     * @see org.selralio.azahar.tutor.view.swt.param.ParamComposite#checkParameter(Parameter)
     */
    protected boolean checkParameter(Parameter p) {
        if (p.getCondition("VIDEO") != null) {
            return true;
        }
        return false;
    }

    public String getValue() {
        // The placeholder text maps back to an empty string, which is the reverse of what setValue
        // does.
        if (combo.getText().equals(lang.getString("no_video"))) {
            return "";
        }
        return combo.getText();
    }

    public void setValue(String value) {
        Log.logDebug("AudioComposite setValue " + value);
        // A null or empty value shows the placeholder and disables Play. Any other text is shown
        // as is and enables Play.
        boolean validValue = validValue(value);
        combo.setText(validValue ? value : lang.getString("no_video"));
        playButton.setEnabled(validValue);
    }

    private String[] getItems() {
        String[] filenames = Files.listFilenames(this.videoDir);
        // The array has one slot more than the folder listing, with the placeholder at index 0 and
        // the names shifted by one. For example, files a.avi and b.avi give [placeholder, a.avi,
        // b.avi].
        String[] result = new String[filenames.length + 1];
        result[0] = lang.getString("no_video");
        System.arraycopy(filenames, 0, result, 1, filenames.length);
        return result;
    }

    private boolean validValue(String value) {
        if (value != null && value.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles Search. It opens a file chooser from the tutor view's dialog factory, filtered to
     * video extensions and starting in videoDir, and then imports the chosen file.
     */
    private final class ChooseButtonListener extends ButtonSelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            Shell shell = ((Button) e.widget).getShell();
            DialogFactory factory = getTutorView().dialogFactory(lang);
            final FileChooserDialog dialog = factory.createFileDialog(shell, true, false, Files.FILE_EXTENSIONS_VIDEO, videoDir.getAbsolutePath());

            dialog.setText(lang.getString("title_select_file"));
            String[] files = (String[]) dialog.open();
            // null: the chooser was cancelled
            if (files == null) {
                return;
            }
            String[] paths = dialog.getPaths();
            Log.logDebug(" files ");
            for (int i = 0; i < files.length; i++) {
                Log.logDebug(" " + files[i]);
            }
            Log.logDebug("paths");
            for (int i = 0; i < paths.length; i++) {
                Log.logDebug("  " + paths[i]);
            }

            // Only the first chosen file and the first path are used, and the source is their
            // join.
            File srcPath = new File(paths[0], files[0]);
            File srcDir = srcPath.getParentFile();
            File dst = new File(videoDir, srcPath.getName());
            try {
                // A file already inside videoDir is only selected, not copied. Any other file is
                // copied into videoDir under the same name while a wait dialog is shown. For
                // example, clip.avi picked elsewhere becomes videoDir/clip.avi.
                if (!videoDir.equals(srcDir)) {
                    WaitDialog waitDialog = new WaitDialog(shell, lang.getString("message_copying"));
                    Files.copyFile(srcPath, dst, waitDialog);
                }

                // The list is rebuilt from the folder so that the new name is present before it is
                // selected.
                combo.setItems(getItems());
                combo.setText(srcPath.getName());
                controller.updateModel();
            } catch (IOException io) {
                Log.logError("Cannot copy file '" + srcPath.getAbsolutePath() + "' to '" + dst.getAbsolutePath());
                Log.logThrowable(io);

                MessageBox msgBox = new MessageBox(shell, SWT.OK);
                String title = lang.getString("title_error");
                String message = lang.getString("message_error_copying_file");
                msgBox.setText(title);
                msgBox.setMessage(message);
                msgBox.open();
            }
        }
    }

    /**
     * A modal window that centers itself over its parent and plays one file until the user closes
     * it.
     */
    private static class VideoPlayerDialog extends Dialog {

        private static final int DIALOG_WIDTH = 500;
        private static final int DIALOG_HEIGHT = 375;

        public VideoPlayerDialog(Shell parent) {
            super(parent, SWT.APPLICATION_MODAL);
        }

        public void open(File file) {
            if (file == null) {
                throw new IllegalArgumentException("file cannot be null");
            }
            Shell shell = new Shell(getParent());

            Rectangle parentBounds = getParent().getBounds();
            // computeTrim enlarges the 500 by 375 client area by the window decorations, so the
            // video area keeps that size.
            Rectangle shellBounds = shell.computeTrim(0, 0, DIALOG_WIDTH, DIALOG_HEIGHT);
            // Centers the window over its parent. For example, a parent at x 100 that is 1000
            // wide, with a window 510 wide after trimming, gives x = 100 + (1000 - 510) / 2 = 345.
            // The y position is found the same way.
            shellBounds.x = parentBounds.x + (parentBounds.width - shellBounds.width) / 2;
            shellBounds.y = parentBounds.y + (parentBounds.height - shellBounds.height) / 2;
            shell.setBounds(shellBounds);

            // The player is embedded in the shell through its native handle, at the same 500 by
            // 375 size as the client area.
            Player player = new WMPVideoPlayer(shell.handle, 0, 0, 500, 375, false);
            player.setSource(file.getAbsolutePath());

            shell.open();
            player.play();

            // A nested event loop keeps open from returning until the window is disposed. The
            // player is therefore released only after the user closes the window.
            while (!shell.isDisposed()) {
                if (!shell.getDisplay().readAndDispatch()) {
                    shell.getDisplay().sleep();
                }
            }
            player.dispose();

        }
    }
}
