/*
 * Lets the user choose an audio file kept in resourceDir through a combo whose index 0 is a
 * localized "no sound" placeholder and whose other entries are the file names found there. Buttons
 * play or stop the selection, import a file by copying it into resourceDir, delete the selected
 * file, or record a new one. Every action that changes the selection ends in
 * controller.updateModel(), which reads back getValue(). The play button's label and enabled state
 * come from the shared AudioPlayer singleton. updatePlayButton refreshes them from setValue and,
 * through asyncExec, from the playback listener.
 */
package org.selralio.azahar.tutor.view.swt.param;

import java.io.File;
import java.io.IOException;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.audio.AudioPlayer;
import org.selralio.azahar.core.audio.IAudioListener;
import org.selralio.azahar.core.ui.swt.WaitDialog;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.ConfigCrawler;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.AbstractMessageBox;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.dialog.AudioRecordingDialog;
import org.selralio.azahar.tutor.view.swt.dialog.DialogFactory;
import org.selralio.azahar.tutor.view.swt.dialog.FileChooserDialog;
import org.selralio.azahar.util.Files;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class AudioComposite extends ParamComposite {

    /**
     * The player is a process-wide singleton, so isPlaying() is true for any playback, not just
     * one started from this composite.
     */
    private final AudioPlayer audioPlayer = AudioPlayer.getInstance();

    private final Button searchButton;

    private final Button playButton;

    private Button recordButton;

    private final File resourceDir;

    private Combo combo;

    public AudioComposite(SWTTutorView tutorView, Composite parent, Parameter param, LanguageBundle lang,
                          File resourceDir, final ConfigCrawler configCrawler) {
        super(tutorView, parent, param, lang);
        this.resourceDir = resourceDir;
        // Three columns: the sound row spans all three, then search, remove and record each take
        // one cell of the next row.
        composite.setLayout(new GridLayout(3, false));

        Composite soundComposite = new Composite(composite, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.marginWidth = 0;
        soundComposite.setLayout(gl);
        soundComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
                3, 1));

        combo = SWTUtilities.createCombo(soundComposite);

        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.widthHint = SWTUtilities.COMBO_WIDTH;
        combo.setLayoutData(gd);
        // Disabled, so the selection changes through updateComboContents and setValue rather than
        // by direct user choice; the listener still forwards any selection event to the model.
        combo.setEnabled(false);
        combo.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                controller.updateModel();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        playButton = new Button(soundComposite, SWT.PUSH);
        playButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
                false));
        playButton.addSelectionListener(new ButtonSelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Index 0 is the placeholder, so playback starts only for a real file and only
                // when nothing is playing; in every other case the click stops the player, which
                // makes one button toggle between play and stop.
                if ((combo.getSelectionIndex() > 0) && !audioPlayer.isPlaying()) {
                    File dst = new File(resourceDir, combo.getText());
                    Log.logDebug("dst nulo, cambia a "+dst);
                
                    // SWT widgets may only be touched on the display thread, so both start and
                    // stop hand the button refresh to asyncExec instead of calling
                    // updatePlayButton directly.
                    IAudioListener listener = new IAudioListener() {

                        public void onStop(boolean finished) {
                            Log.logDebug("listener onStop. finished "+finished);
                            Display.getDefault().asyncExec(updatePlayButtonRunnable);

                        }

                        public void onStart() {
                            Display.getDefault().asyncExec(updatePlayButtonRunnable);
                        }

                        public void onResume() {
                        }

                        public void onPause() {
                        }
                    };

                    audioPlayer.asyncPlay(dst.getAbsolutePath(), listener);

                } else {
                    audioPlayer.stop();
                }
            }

        });

        searchButton = new Button(composite, SWT.PUSH);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        searchButton.setLayoutData(gd);
        searchButton.setText(lang.getString("label_button_search"));
        searchButton.addSelectionListener(new AudioImporter());

        Button clearButton = new Button(composite, SWT.PUSH);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        clearButton.setLayoutData(gd);
        clearButton.setText(lang.getString("label_button_remove"));
        clearButton.addSelectionListener(new ButtonSelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (combo.getSelectionIndex() > 0) {
                    // Counts how many configuration entries refer to this file name; the file is
                    // deleted only when at most one does, e.g. a file used by two parameters
                    // returns 2 and is kept with an error message instead.
                    int inst = configCrawler.getAudioUses(combo.getText());

                    if (inst <= 1) {
                        File file = new File(resourceDir, combo.getText());
                        file.delete();
                        // Rebuilding with a null selection drops the deleted name and falls back
                        // to the placeholder at index 0.
                        updateComboContents(null);
                    } else {
                        AbstractMessageBox msgBox = getTutorView()
                                .createMessageBox(lang.getString("title_error_audio_exists"),
                                        lang.getStringWithParam("message_error_deleting_audio", combo.getText()));
                        msgBox.open();
                    }
                }
                // Stopping and updating the model happen even when nothing was selected or the
                // deletion was refused.
                audioPlayer.stop();
                controller.updateModel();
            }

        });

        recordButton = new Button(composite, SWT.PUSH);
        gd = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
        recordButton.setLayoutData(gd);
        recordButton.setText(localizeString("label_button_record"));
        recordButton.setVisible(!Platform.getInstance().isWindowsCE());
        recordButton.addSelectionListener(new RecordDialogLauncher());

        // The list is filled before update applies the parameter's stored value, so that value can
        // match an existing entry.
        updateComboContents(null);
        update(param, null);
    }

    public String getValue() {
        // The placeholder maps to an empty string, so the localized "no sound" text never reaches
        // the model.
        return combo.getSelectionIndex() > 0 ? combo.getText() : "";
    }

    public void setValue(String value) {
        Log.logDebug("AudioComposite setValue " + value);
        // A null or empty value shows the placeholder; then the play button is re-evaluated
        // against the new text.
        combo.setText(isValidData(value) ? value : lang
                .getString("no_sound"));
        updatePlayButton();
    }

    @Override
    protected boolean checkParameter(Parameter p) {
        return true;
    }

    private boolean isValidData(String value) {
        if (value != null && value.length() > 0)
            return true;
        else
            return false;
    }

    private void updatePlayButton() {
        final String buttonText = audioPlayer.isPlaying() ? "label_button_stop"
                : "label_button_play";
        playButton.setText(lang.getString(buttonText));
        // Stays enabled while playing so the user can stop, and otherwise only when the combo
        // shows something other than the placeholder.
        playButton.setEnabled(audioPlayer.isPlaying()
                || !lang.getString("no_sound").equals(combo.getText()));
    }

    private void updateComboContents(String selection) {
        // Rebuilds the list from resourceDir and then inserts the placeholder at 0, shifting files
        // to 1..n. With a.wav and b.wav the items become [no sound, a.wav, b.wav], and selecting
        // "b.wav" picks index 2. An unknown name gives indexOf -1, which Math.max clamps to the
        // placeholder.
        combo.removeAll();
        combo.setItems(Files.listAudioFilenames(resourceDir));
        combo.add(localizeString("no_sound"), 0);
        int index = 0;
        if (selection != null) {
            index = Math.max(0, combo.indexOf(selection));
        }
        combo.select(index);
    }

    private final Runnable updatePlayButtonRunnable = new Runnable() {
        public void run() {
            updatePlayButton();
        }
    };

    /**
     * Opens a file chooser filtered to audio extensions and rooted at resourceDir, and uses only
     * the first chosen file. It copies that file into resourceDir behind a wait dialog, then
     * selects it and updates the model; a copy failure is logged and reported in a message box.
     */
    private final class AudioImporter extends ButtonSelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            Shell shell = ((Button) e.widget).getShell();
            DialogFactory factory = getTutorView().dialogFactory(lang);
            FileChooserDialog dialog = factory.createFileDialog(shell,
                    true, false, Files.FILE_EXTENSIONS_AUDIO, resourceDir
                    .getAbsolutePath());
            dialog.setText(lang.getString("title_select_file"));
            String[] files = (String[]) dialog.open();
            // null: the chooser was cancelled
            if (files == null) {
                return;
            }
            String[] paths = dialog.getPaths();

            Log.logDebug(" files ");
            for (int i= 0; i< files.length; i++) {
                Log.logDebug(" "+files[i]);
            }
            Log.logDebug("paths");
            for (int i= 0; i< paths.length; i++) {
                Log.logDebug(" "+paths[i]);
            }

            File srcPath;
            srcPath = new File(paths[0], files[0]);

            File srcDir = srcPath.getParentFile();
            File dst = new File(resourceDir, srcPath.getName());
            try {
                // A file picked from resourceDir itself is not copied, since source and
                // destination would be the same file; it is just selected.
                if (!resourceDir.equals(srcDir)) {
                    WaitDialog waitDialog = new WaitDialog(shell, lang
                            .getString("message_copying"));
                    Files.copyFile(srcPath, dst, waitDialog);
                }
                updateComboContents(dst.getName());
                controller.updateModel();
            } catch (IOException io) {
//              Escritura en el log
                Log.logError("Cannot copy file '" + srcPath.getAbsolutePath()
                        + "' to '" + dst.getAbsolutePath());
                Log.logThrowable(io);

                MessageBox msgBox = new MessageBox(shell, SWT.OK);
                String title = lang.getString("title_error");
                String message = lang.getStringWithParam(
                        "message_error_copying_file", dst.getAbsolutePath());
                msgBox.setText(title);
                msgBox.setMessage(message);
                msgBox.open();
            }
        }
    }

    /**
     * Opens the recording dialog targeted at resourceDir; a non-null returned file is selected by
     * name and pushed to the model, while null leaves the combo as it was.
     */
    private final class RecordDialogLauncher extends ButtonSelectionAdapter {

        public void widgetSelected(SelectionEvent e) {
            DialogFactory factory = getTutorView().dialogFactory(lang);
            AudioRecordingDialog dialog = factory
                    .createAudioRecordingDialog(combo.getShell());
            dialog.setPath(resourceDir);

            File file = (File) dialog.open();
            if (file != null) {
                updateComboContents(file.getName());
                controller.updateModel();
            }
        }
    }
}
