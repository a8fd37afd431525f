/*
 * Shows a modal dialog while a task runs on a background thread, and lets the task update the
 * dialog's image, text and progress. doTask runs run on the UI thread, which builds the shell from
 * the style bits, starts the daemon "Task" thread and spins the event loop until the shell is
 * disposed, so doTask returns only then, with the result the task set. The task calls the setters
 * from its own thread; each stores the value and, once the control exists, pushes it to the widget
 * with syncExec. When the task ends, onEndTask either closes the shell or turns the button into an
 * accept button.
 */
package org.selralio.azahar.core.ui.swt;

import org.selralio.azahar.core.Manager;
import org.selralio.azahar.core.ui.IRunningTaskDialog;
import org.selralio.azahar.core.ui.IRunningTaskDialogImpl;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.ui.swt.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class RunningTaskDialog implements IRunningTaskDialog, IRunningTaskDialogImpl, Runnable, DisposeListener, ControlListener {

    private static final String LABEL_BUTTON_ACCEPT = "label_button_accept"; //$NON-NLS-1$

    private static final String LABEL_BUTTON_CANCEL = "label_button_cancel"; //$NON-NLS-1$

    private final Shell parent;

    private final Display display;

    private final IRunningTaskDialog.ITask task;

    /**
     * Bit flags read in createShell and onEndTask: 2 image, 4 text, 8 progress bar, 0x10 no trim,
     * 0x20 cancel button, 0x40 accept button shown when the task ends.
     */
    private final int style;

    private Thread taskThread;

    private Shell shell;

    private Label imageLabel;

    private Label textLabel;

    private ProgressBar progressBar;

    private Button actionButton;

    /**
     * Written by the task thread and read by doTask after the event loop ends; run sets it to 2
     * before the task starts, and it keeps that value when the task throws.
     */
    private int taskResult;

    private Exception taskException;

    private String text;

    private org.selralio.azahar.core.ui.Image image;

    /**
     * The native image shown in imageLabel; this dialog creates it and releases it through
     * disposeSWTImage.
     */
    private org.eclipse.swt.graphics.Image swtImage;

    private int progressValue;

    public RunningTaskDialog(Shell parent, IRunningTaskDialog.ITask task, int style) {
        super();
        this.parent = parent;
        this.task = task;
        this.display = parent.getDisplay();
        this.style = style;
    }

    /**
     * createShell sets shell during the first call, so a later call throws while it is still set.
     * syncExec runs run on the UI thread and blocks until it returns, that is until the dialog is
     * closed.
     */
    public int doTask() {
        if (shell != null) {
            throw new IllegalStateException("This dialog only can be used one time"); //$NON-NLS-1$
        }
        display.syncExec(this);
        return taskResult;
    }

    /*
     * (non-Javadoc)
     * @see org.selralio.azahar.core.ui.IRunningTaskDialog#getImage()
     */
    public org.selralio.azahar.core.ui.Image getImage() {
        return image;
    }

    /*
     * (non-Javadoc)
     * @see org.selralio.azahar.core.ui.IRunningTaskDialog#getProgressValue()
     */
    public int getProgressValue() {
        return progressValue;
    }

    /*
     * (non-Javadoc)
     * @see org.selralio.azahar.core.ui.IRunningTaskDialog#getText()
     */
    public String getText() {
        return text;
    }

    /*
     * (non-Javadoc)
     * @see org.selralio.azahar.core.ui.IRunningTaskDialog#getTaskException()
     */
    public Exception getTaskException() {
        return taskException;
    }

    /*
     * (non-Javadoc)
     * @see org.selralio.azahar.core.ui.IRunningTaskDialog#setImage(org.selralio.azahar.core.ui.Image)
     */

    public void setImage(org.selralio.azahar.core.ui.Image image) {
        // Before the shell exists the value is only stored, and createShell applies it later;
        // after that the widget update runs on the UI thread while the caller waits.
        this.image = image;
        if (imageLabel != null) {
            display.syncExec(setImageRunnable);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.selralio.azahar.core.ui.IRunningTaskDialog#setText(java.lang.String)
     */
    public void setText(String text) {
        this.text = text;
        if (textLabel != null) {
            display.syncExec(setTextRunnable);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.selralio.azahar.core.ui.IRunningTaskDialog#setProgressValue(int)
     */
    public void setProgressValue(int value) {
        // The bar's range is fixed to 0..100 in createShell.
        this.progressValue = value;
        if (progressBar != null) {
            display.syncExec(setProgressRunnable);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.selralio.azahar.core.ui.IRunningTaskDialog#setResult(int)
     */
    public void setResult(int value) {
        // Only stores the value; execRunTask overwrites it with runTask's return value, and doTask
        // returns whatever was set last.
        this.taskResult = value;
    }

    /*
     * (non-Javadoc)
     * @see org.selralio.azahar.core.ui.IRunningTaskDialog#showImage(boolean)
     */
    public void showImage(boolean value) {
        if (imageLabel != null) {
            // A new Runnable is built on each call because it carries the control and the flag;
            // nothing happens if the style did not create the control.
            display.syncExec(new ShowControlRunnable(imageLabel, value));
        }
    }

    /*
     * (non-Javadoc)
     * @see org.selralio.azahar.core.ui.IRunningTaskDialog#showProgressBar(boolean)
     */
    public void showProgressBar(boolean value) {
        if (progressBar != null) {
            display.syncExec(new ShowControlRunnable(progressBar, value));
        }
    }

    /*
     * (non-Javadoc)
     * @see org.selralio.azahar.core.ui.IRunningTaskDialog#showText(boolean)
     */
    public void showText(boolean value) {
        if (textLabel != null) {
            display.syncExec(new ShowControlRunnable(textLabel, value));
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // result kept when the task fails with an exception
        this.taskResult = 2;
        // create dialog controls
        createShell();
        // run the dialog
        if (shell != null) {
            // pack sizes the shell to its controls before it is shown.
            shell.pack();
            shell.open();
            // run the task in a thread
            taskThread = new Thread(execRunTask, "Task"); //$NON-NLS-1$
            // Daemon, so a task still running does not keep the JVM alive on exit.
            taskThread.setDaemon(true);
            taskThread.start();

            // Nested event loop: it keeps dispatching UI events, including the task's syncExec and
            // asyncExec calls, until the shell is disposed; only then do run and doTask return.
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }

            // Frees the native image once the dialog is gone.
            disposeSWTImage();
        }
    }

    /**
     * Adds only the controls whose style bits are set; the other widget fields stay null, which is
     * how the setters and show methods know to skip the update. Each control is filled at once
     * from its stored value by calling its Runnable directly, since this already runs on the UI
     * thread.
     */
    private void createShell() {
        int styles = SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE;
        // style 0x10: no trim and no margins
        if ((style & 0x10) != 0) {
            styles |= SWT.NO_TRIM;
        }
        shell = new Shell(parent, styles);
        shell.setLayout(new FillLayout());

        Composite contentParent = new Composite(shell, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        if ((style & 0x10) != 0) {
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            layout.verticalSpacing = 0;
        }
        contentParent.setLayout(layout);

        // Listening on the content composite lets controlResized re-center the shell whenever
        // packing changes its size.
        contentParent.addControlListener(this);
        // add controls
        // image
        if ((style & 2) != 0) {
            imageLabel = new Label(contentParent, SWT.NONE);
            GridData gd;
            if (image != null) {
                Point size = image.getSize();
                // Sized from an image set before doTask; setImageRunnable then replaces these
                // hints with the image's size.
                gd = new GridData(size.x, size.y);
            } else {
                gd = new GridData(SWT.DEFAULT, SWT.DEFAULT);
            }
            gd.horizontalAlignment = SWT.CENTER;
            gd.verticalAlignment = SWT.CENTER;
            gd.grabExcessHorizontalSpace = false;
            gd.grabExcessVerticalSpace = false;
            imageLabel.setLayoutData(gd);
            setImageRunnable.run();
        }
        // text
        if ((style & 4) != 0) {
            textLabel = new Label(contentParent, SWT.WRAP);
            GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
            textLabel.setLayoutData(gd);
            setTextRunnable.run();
        }

        // progress bar
        if ((style & 8) != 0) {
            progressBar = new ProgressBar(contentParent, SWT.SMOOTH | SWT.HORIZONTAL);
            GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
            gd.widthHint = 20;
            progressBar.setLayoutData(gd);
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
            setProgressRunnable.run();
        }
        // add action buttons
        if ((style & (0x20 | 0x40)) != 0) {
            actionButton = new Button(contentParent, SWT.PUSH);
            GridData gd = new GridData(SWT.CENTER, SWT.BOTTOM, true, true);
            if ((style & 0x20) != 0) {
                actionButton.setText(Manager.getLangBundle().getString(LABEL_BUTTON_CANCEL));
                actionButton.addSelectionListener(cancelButtonSelection);
            } else {
                // hidden until the task ends
                gd.exclude = true;
            }
            actionButton.setLayoutData(gd);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
     */
    public void widgetDisposed(DisposeEvent e) {
        // Drops the widget references so later setter calls from the task thread skip their
        // syncExec, and disposes the image the label shows.
        shell = null;
        if (imageLabel != null && !imageLabel.isDisposed()) {
            org.eclipse.swt.graphics.Image swtImage = imageLabel.getImage();
            swtImage.dispose();
            imageLabel = null;
        }
        textLabel = null;
        progressBar = null;
        actionButton = null;
    }

    // ****************** Runnables */
    private final Runnable execRunTask = new Runnable() {

        // Runs on the task thread; runTask receives this dialog so it can call the setters while
        // it works.
        public void run() {
            try {
                int result = task.runTask(RunningTaskDialog.this);
                setResult(result);
            } catch (InterruptedException ie) {
                setResult(1);

            } catch (Exception e) {
                // Any other exception is logged and kept for getTaskException, while taskResult
                // keeps the 2 set in run.
                Log.logThrowable(e);
                taskException = e;
            }
            // asyncExec lets the task thread finish without waiting for the UI thread; onEndTask
            // runs later from the event loop.
            display.asyncExec(onEndTask);
        }
    };

    private final Runnable onEndTask = new Runnable() {

        /*
         * (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            // The shell may already be gone, so it is checked first. With 0x40 the button becomes
            // Accept and the dialog waits for the user; otherwise it closes at once, which ends
            // the loop in run.
            if (shell != null && !shell.isDisposed()) {
                if ((style & 0x40) != 0) {
                    actionButton.setText(Manager.getLangBundle().getString(LABEL_BUTTON_ACCEPT));
                    actionButton.removeSelectionListener(cancelButtonSelection);
                    actionButton.addSelectionListener(acceptButtonSelection);
                    GridData gd = (GridData) actionButton.getLayoutData();
                    gd.exclude = false;
                    shell.pack(true);
                } else {
                    shell.close();
                }
            }
        }
    };

    // ***************** listeners

    private final SelectionListener cancelButtonSelection = new SelectionListener() {

        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetSelected(SelectionEvent e) {
            // Only asks the task to stop; the dialog stays open until runTask returns and
            // onEndTask runs.
            taskThread.interrupt();
        }
    };

    private final SelectionListener acceptButtonSelection = new SelectionListener() {

        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetSelected(SelectionEvent e) {
            if (shell != null && !shell.isDisposed()) {
                // Closing the shell ends the event loop in run, letting doTask return.
                shell.close();
            }
        }
    };

    // ***************** Runnables

    private final Runnable setImageRunnable = new Runnable() {

        /*
         * (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            if (imageLabel != null && !imageLabel.isDisposed() && image != null) {
                // The cast means the image must be an SWTImage. The previous native image is
                // disposed before the new one is made, so at most one is held, and the ImageData
                // is requested at the image's own size.
                SWTImage srcImage = (SWTImage) image;
                GridData gd = (GridData) imageLabel.getLayoutData();
                Point imageSize = srcImage.getSize();
                gd.widthHint = imageSize.x;
                gd.heightHint = imageSize.y;
                disposeSWTImage();
                swtImage = new org.eclipse.swt.graphics.Image(display, srcImage.getImageData(imageSize.x, imageSize.y));
                imageLabel.setImage(swtImage);
                imageLabel.update();
                // Repacks so that the new size hints take effect.
                layout();
            }
        }
    };

    private final Runnable setTextRunnable = new Runnable() {

        /*
         * (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            if (textLabel != null && !textLabel.isDisposed()) {
                if (text != null) {
                    textLabel.setText(text);
                } else {
                    // A null text shows as an empty label.
                    textLabel.setText(""); //$NON-NLS-1$
                }
                // Repacks so the dialog fits the new text.
                layout();
            }
        }
    };

    private final Runnable setProgressRunnable = new Runnable() {

        /*
         * (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            if (progressBar != null && !progressBar.isDisposed()) {
                // update repaints the bar at once instead of waiting for the next paint event; its
                // size does not change, so no relayout is done.
                progressBar.setSelection(progressValue );
                progressBar.update();
            }
        }
    };

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.ControlListener#controlMoved(org.eclipse.swt.events.ControlEvent)
     */
    public void controlMoved(ControlEvent e) {
        // empty
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.ControlListener#controlResized(org.eclipse.swt.events.ControlEvent)
     */
    public void controlResized(ControlEvent e) {
        // Runs whenever the content composite is resized, for example after each pack in layout,
        // keeping the dialog centred.
        SWTUtil.centerShell(shell);
    }

    /**
     * pack(true) resizes the shell to its content, layout(true, true) relays out every descendant
     * and update paints straight away; nothing happens once the shell is gone.
     */
    private void layout() {
        if (shell != null && !shell.isDisposed()) {
            shell.pack(true);
            shell.layout(true, true);
            shell.update();
        }
    }

    // ******** Runnable implementation
    private class ShowControlRunnable implements Runnable {
        private final Control control;

        private final boolean showControl;

        public ShowControlRunnable(Control control, boolean showControl) {
            this.control = control;
            this.showControl = showControl;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            if (control != null && !control.isDisposed()) {
                // exclude takes the hidden control out of the grid so it uses no space; setVisible
                // alone would leave a gap.
                GridData gd = (GridData) control.getLayoutData();
                gd.exclude = !showControl;
                control.setVisible(showControl);
                layout();
            }
        }

    }

    /**
     * Clears the field after disposing, so a second call does nothing.
     */
    private void disposeSWTImage() {
        if (swtImage != null) {
            if (!swtImage.isDisposed()) {
                swtImage.dispose();
            }
            swtImage = null;
        }
    }
}
