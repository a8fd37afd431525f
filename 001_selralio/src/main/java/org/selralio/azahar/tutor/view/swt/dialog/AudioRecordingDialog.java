/*
 * Records an audio clip into a WAV file in a configured directory, lets the user play it back, and
 * then either keeps it under a chosen name or discards it. Every button reports to widgetSelected,
 * which calls one handler per button. The shared field file holds the current recording, and
 * whether it is null decides if the start button records or plays. The steps unlock in order:
 * record and stop, then the yes/no question, then filename entry with OK. Playback reports back
 * through a nested listener that refreshes the buttons on the display thread.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.selralio.azahar.core.audio.AudioAdapter;
import org.selralio.azahar.core.audio.AudioPlayer;
import org.selralio.azahar.core.audio.AudioRecorder;
import org.selralio.azahar.core.audio.AudioRecorderFactory;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AudioRecordingDialog extends TutorDialog implements SelectionListener {

    private static final String RECORD_BTN = "res/button_record.png";
    private static final String PLAY_BTN = "res/button_play.png";
    private static final String STOP_BTN = "res/button_stop.png";
    /**
     * Base name for new recordings; getDefaultFile adds an optional counter and the ".wav"
     * extension.
     */
    private static final String DEFAULT_FILENAME = "_default";

    private Image recordImg, playImg, stopImg;
    private Button startBtn, stopBtn;
    private Button yesBtn, noBtn;
    private Button okBtn, cancelBtn;
    private Composite confirmationComposite, filenameComposite;
    private Text text;

    /**
     * Null while no recording exists; otherwise the WAV being recorded or reviewed, which
     * onOkClicked later renames.
     */
    private File file;
    private AudioPlayer player = AudioPlayer.getInstance();
    private AudioRecorder recorder = new AudioRecorderFactory().createAudioRecorder();

    /**
     * Static, so it is shared by all instances: setPath on one dialog changes the directory for
     * every dialog, including ones created later.
     */
    private static File path = new File(Utils.DIR_AUDIO);

    public AudioRecordingDialog(Shell parent, LanguageBundle lang) {
        super(parent, lang);
    }

    public AudioRecordingDialog(Shell parent, int style, LanguageBundle lang) {
        super(parent, style, lang);
    }

    /**
     * Default selection, such as pressing Enter on a button, is handled exactly like a click.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }

    /**
     * Matches the source widget by identity against the stored buttons; events from any other
     * widget fall through and are ignored.
     */
    public void widgetSelected(SelectionEvent e) {
        if (startBtn == e.widget) {
            onStartClicked();
        } else if (stopBtn == e.widget) {
            onStopClicked();
        } else if (yesBtn == e.widget) {
            onYesClicked();
        } else if (noBtn == e.widget) {
            onNoClicked();
        } else if (okBtn == e.widget) {
            onOkClicked();
        } else if (cancelBtn == e.widget) {
            onCancelClicked();
        }
    }

    public void setPath(File path) {
        AudioRecordingDialog.path = path;
    }

    protected void createOptions(Composite panel) {
        panel.setLayout(new GridLayout(1, false));

        // Start & stop audio buttons
        Composite audioComposite = createRecordingStep(panel);
        audioComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // Separator
        Control separator = createSeparator(panel);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // Yes - No buttons
        confirmationComposite = createConfirmationStep(panel);
        confirmationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The question step and the filename step start disabled; they are unlocked only by a
        // successful stop and then a yes answer.
        SWTUtilities.setEnabled(confirmationComposite, false);

        // Separator
        separator = createSeparator(panel);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // Choose the filename step
        filenameComposite = createFilenameStep(panel);
        filenameComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        SWTUtilities.setEnabled(filenameComposite, false);
    }

    protected void createButtons() {
        okBtn = addButton(localizeString("label_button_ok"), this);
        cancelBtn = addButton(localizeString("label_button_cancel"), this);
        getShell().setDefaultButton(okBtn);
        // OK stays disabled until onYesClicked, so onOkClicked runs only after a recording exists
        // and has been accepted.
        okBtn.setEnabled(false);
    }

    /**
     * Stops any playback still running, releases the recorder, and frees the three button images
     * created in createRecordingStep, since SWT images hold native resources.
     */
    protected void onDialogClosed() {
        player.stop();
        recorder.dispose();

        recordImg.dispose();
        playImg.dispose();
        stopImg.dispose();
    }

    private Composite createRecordingStep(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));

        // Load button images
        recordImg = loadImage(RECORD_BTN);
        playImg = loadImage(PLAY_BTN);
        stopImg = loadImage(STOP_BTN);

        // This button does two jobs: it records while file is null and plays once a recording
        // exists, and its image switches between recordImg and playImg to match.
        startBtn = new Button(composite, SWT.PUSH);
        startBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
        startBtn.setImage(recordImg);
        startBtn.addSelectionListener(this);

        stopBtn = new Button(composite, SWT.PUSH);
        stopBtn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        stopBtn.setImage(stopImg);
        stopBtn.addSelectionListener(this);

        return composite;
    }

    private Composite createConfirmationStep(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));

        // Question label
        Label label = new Label(composite, SWT.LEFT | SWT.HORIZONTAL);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        label.setText(localizeString("label_want_to_save"));

        // Yes button
        yesBtn = new Button(composite, SWT.PUSH);
        yesBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
        yesBtn.setText(localizeString("label_button_yes"));
        yesBtn.addSelectionListener(this);

        // No button
        noBtn = new Button(composite, SWT.PUSH);
        noBtn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        noBtn.setText(localizeString("label_button_no"));
        noBtn.addSelectionListener(this);

        return composite;
    }

    private Composite createFilenameStep(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));

        // Message label
        Label label = new Label(composite, SWT.LEFT | SWT.HORIZONTAL);
        label.setText(localizeString("label_filename_configuration"));

        text = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        return composite;
    }

    private Control createSeparator(Composite parent) {
        return new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
    }

    private void onStartClicked() {
        // With a recording present, the click plays it without blocking; AudioButtonsUpdater swaps
        // which button is enabled when playback starts and ends.
        if (file != null) {
            player.asyncPlay(file.getAbsolutePath(), new AudioButtonsUpdater(this));
        } else {
            // Record button
            file = getDefaultFile();
            if (recorder.startRecording(file)) {
                startBtn.setEnabled(false);
                stopBtn.setEnabled(true);
            } else {
                // Cleared on failure so the next click tries to record again instead of playing a
                // file that was never written.
                file = null;
            }
        }
    }

    private void onStopClicked() {
        // Playback takes priority: stop ends playback if one is running. Otherwise it ends the
        // recording, and only if that succeeds does it turn start into play and open the question
        // step.
        if (player.isPlaying()) {
            // Current playing, so stop it.
            player.stop();
        } else if (recorder.stopRecording()) {
            // Stop recording button
            startBtn.setEnabled(true);
            stopBtn.setEnabled(false);
            startBtn.setImage(playImg);
            SWTUtilities.setEnabled(confirmationComposite, true);
        }
    }

    private void onYesClicked() {
        SWTUtilities.setEnabled(confirmationComposite, false);
        SWTUtilities.setEnabled(filenameComposite, true);
        okBtn.setEnabled(true);
    }

    private void onNoClicked() {
        player.stop();
        // The rejected clip is deleted; the result of delete is not checked.
        file.delete();
        // Start over with a new recording
        file = null;
        startBtn.setImage(recordImg);
        SWTUtilities.setEnabled(confirmationComposite, false);
    }

    private void onOkClicked() {
        String filename = text.getText().trim();
        // The name is trimmed first, so input made only of spaces counts as empty.
        if (filename.length() > 0) {
            filename += ".wav";
            // The target stays in the recording's own directory; for example the input " take1 "
            // turns _default.wav into take1.wav beside it.
            File f = new File(file.getParentFile(), filename);
            if (f.exists()) {
                showError(localizeString("message_error_file_already_exists"));
            } else if (!file.renameTo(f)) {
                showError(localizeString("message_error_wrong_filename"));
            } else {
                file = f;
                // The renamed file becomes the dialog result; cancelling passes null instead.
                closeDialog(file);
            }
        } else {
            showError(localizeString("message_error_empty_filename"));
        }
    }

    private void onCancelClicked() {
        if (file != null) {
            // An unsaved recording is removed before closing, whichever step the user had reached.
            file.delete();
        }
        closeDialog(null);
    }

    /**
     * Picks the first name that does not exist yet. The counter is incremented before use, so the
     * order is _default.wav, _default2.wav, _default3.wav, and no name ends in 1.
     */
    private static File getDefaultFile() {
        File file = new File(path, DEFAULT_FILENAME + ".wav");
        int counter = 1;
        while (file.exists()) {
            file = new File(path, DEFAULT_FILENAME + (++counter) + ".wav");
        }
        return file;
    }

    private Image loadImage(String name) {
        // The stream is closed in the finally block whether or not the Image constructor throws.
        InputStream input = loadResourceAsStream(name);
        try {
            return new Image(getDisplay(), input);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // Nothing useful can be done if closing fails.
                }
            }
        }
    }

    private static InputStream loadResourceAsStream(String name) {
        ClassLoader cl = AudioRecordingDialog.class.getClassLoader();
        // Resolved by the class loader from the classpath root, which is why the resource names
        // have no leading slash.
        InputStream input = cl.getResourceAsStream(name);
        return input;
    }

    /**
     * Player callbacks may arrive off the UI thread, so both events post this runnable through
     * asyncExec. run reads the player state when it executes: start is enabled while idle and stop
     * while playing.
     */
    private static class AudioButtonsUpdater extends AudioAdapter implements Runnable {

        final AudioRecordingDialog owner;

        private AudioButtonsUpdater(AudioRecordingDialog owner) {
            this.owner = owner;
        }

        public void onStart() {
            owner.getDisplay().asyncExec(this);
        }

        /**
         * The finished flag is ignored; an ended and an interrupted playback trigger the same
         * refresh.
         */
        public void onStop(boolean finished) {
            owner.getDisplay().asyncExec(this);
        }

        public void run() {
            boolean playing = owner.player.isPlaying();
            owner.startBtn.setEnabled(!playing);
            owner.stopBtn.setEnabled(playing);
        }
    }

}
