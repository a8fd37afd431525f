/*
 * Edits a stream address parameter as a text field with a Play/Stop button beside it, laid out in
 * a two-column grid. The typed text reaches the model only when the field loses focus. The button
 * toggles between starting asynchronous playback of that address through the shared AudioPlayer
 * and stopping the player. The plays flag records which of the two actions the next press
 * performs.
 */
package org.selralio.azahar.tutor.view.swt.param;

import org.selralio.azahar.core.audio.AudioPlayer;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;

/**
 * Component to play radio stations.
 * 
 */
public class URLRadioComposite extends StringComposite {

    /**
     * True means the next press starts playback. It starts true, so the button first reads Play.
     */
    private boolean plays = true;

    public URLRadioComposite(SWTTutorView tutorView, Composite parent, Parameter param, LanguageBundle lang) {
        super(tutorView, parent, param, lang);
    }

    /**
     * @see org.selralio.azahar.tutor.view.swt.param.StringComposite#createLayout()
     */
    protected Layout createLayout() {
        GridLayout gridLayout = new GridLayout(2, false);
        return gridLayout;
    }

    /**
     * @see org.selralio.azahar.tutor.view.swt.param.StringComposite#createText(int)
     */
    protected Text createText(int textStyle) {
        // Every style is left-aligned with a border. The switch adds single-line or multi-line
        // bits for textStyle 0, 1 or 2.
        int style = SWT.LEFT | SWT.BORDER;
        GridData gridData = null;
        switch (textStyle) {
            case 0:
                style |= SWT.SINGLE;
                gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
                break;
            case 1:
                style |= SWT.SINGLE;
                gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
                break;
            case 2:
                style |= SWT.MULTI | SWT.V_SCROLL;
                gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
                // Only the multi-line style gets a height hint, set to half the shared text width.
                gridData.heightHint = SWTUtilities.TEXT_WIDTH / 2;
                break;
        }

        // These assignments replace the alignment and grab flags chosen in the switch. As a
        // result, all three styles fill horizontally and center vertically, and the switch decides
        // only the style bits and the height hint.
        gridData.widthHint = SWTUtilities.TEXT_WIDTH;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.CENTER;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = false;

        final Text text = SWTUtilities.createText(composite, style);
        text.setLayoutData(gridData);

        text.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                controller.updateModel();
            }
        });

        // The button is added right after the text, so it takes the grid cell that follows the
        // field.
        final Button playButton = new Button(composite, SWT.PUSH);
        playButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        playButton.setText(lang.getString("label_button_play"));

        playButton.addSelectionListener(new ButtonSelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // When plays is true, a press logs the address, sets the label to Stop, starts
                // playback of the current text and clears the flag. Otherwise the press restores
                // the Play label, sets the flag and stops the player.
                if (isPlaying()) {
                    Log.logDebug("reproduce " + text.getText());
                    playButton.setText(lang.getString("label_button_stop"));
                    AudioPlayer.getInstance().asyncPlay(text.getText(), null);
                    setPlaying(false);
                } else {
                    playButton.setText(lang.getString("label_button_play"));
                    setPlaying(true);
                    AudioPlayer.getInstance().stop();
                }
            }

            private void setPlaying(boolean b) {
                plays = b;
            }

            private boolean isPlaying() {
                return plays;
            }
        });

        return text;
    }

}
