package org.selralio.azahar.tutor.view.swt.dialog;

import java.io.File;
import java.io.IOException;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.util.Files;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A simple dialog that copies a list of files from one directory to another,
 * showing a progress bar.
 */
public class CopyFilesDialog {

	/**
	 * Language to use in the dialog. 
	 */
	private final LanguageBundle lang;

	/**
	 * The source folder used as a reference to copy the files.
	 */
	private final File sourceDirectory;

	/**
	 * The directory where the files will be copied.
	 */
	private final File destinyDirectory;

	/**
	 * The list filenames (in the source directory) that are going to be copied.
	 */
	private final String[] filenameList;

	/**
	 * The number of files successfully copied.
	 */
	private int numOfCopiedFiles;

	/**
	 * The dialog for displaying the progressBar and getting its handlers.
	 */
	private Shell shell;

	/**
	 * The message in the top of the dialog.
	 */
	private Label messageLabel;

	/**
	 * The progress bar.
	 */
	private ProgressBar progressBar;

	/**
	 * The cancel button. Available only when the copy process is performing.
	 */
	private Button cancelButton;

	/**
	 * Constructor.
	 * 
	 * @param lang
	 *            The language in which the dialog must be written.
	 * @param sourceDirectory
	 *            The source directory.
	 * @param destinyDirectory
	 *            The destiny directory.
	 * @param filenameList
	 *            The files that must be copied.
	 */
	public CopyFilesDialog(final LanguageBundle lang,
			final File sourceDirectory, final File destinyDirectory,
			final String[] filenameList) {

		// All four arguments are required. Any null is rejected, with every value shown in the
		// message.
		if ((lang == null) || (sourceDirectory == null)
				|| (destinyDirectory == null) || (filenameList == null)) {
			throw new IllegalArgumentException("lang=" + lang + ", "
					+ "sourceDirectory=" + sourceDirectory + ", "
					+ "destinyDirectory=" + destinyDirectory + ", "
					+ "filenameList=" + filenameList);
		} else {

			this.lang = lang;
			this.sourceDirectory = sourceDirectory;
			this.destinyDirectory = destinyDirectory;
			this.filenameList = filenameList;

		}
	}

	/**
	 * Opens the CopyFiles dialog. The dialog will disappear when it finishes
	 * the copy.
	 * 
	 * @param parent
	 *            The parent dialog.
	 * @return The number of files copied so far.
	 */
	public int open(final Shell parent) {

		// Initialize the dialog
		if (shell == null) {

			// Set up only on the first call. Later calls just report the count, even after the
			// shell is gone, and never copy again.
			numOfCopiedFiles = 0;

			// Only a title bar, no close box: the dialog ends by Cancel, by OK after an error, or
			// when all files are copied.
			shell = new Shell(parent, SWT.TITLE);
			shell.setLayout(new GridLayout(1, false));

			messageLabel = new Label(shell, SWT.NONE);
			messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					true));

			progressBar = new ProgressBar(shell, SWT.NONE);
			progressBar.setMinimum(0);
			// The bar counts files: with 4 files it stands at 2 of 4 after the second copy.
			progressBar.setMaximum(filenameList.length);

			cancelButton = new Button(shell, SWT.PUSH);
			cancelButton.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM,
					false, false));
			cancelButton.setText(lang.getString("label_button_cancel"));
			cancelButton.addSelectionListener(closeShellOnClick);

			// Copies the files
			shell.getDisplay().asyncExec(copyFile);

			shell.open();
		}

		// Does not block, and copying starts later from the event loop, so the first call returns
		// 0.
		return numOfCopiedFiles;
	}

	/**
	 * Copies the files, one per run, rescheduling itself until all are done.
	 */
	private Runnable copyFile = new Runnable() {
		// Copies one file per run, then requeues itself, so Cancel is handled between copies. Once
		// Cancel has disposed the shell, the chain stops.
		public void run() {

			if ((shell != null) && (!shell.isDisposed())) {
				// File copy
				if (numOfCopiedFiles < filenameList.length) {

					// The count doubles as the index of the next file. It grows only after a
					// successful copy, so after an error it holds the files copied before it.
					String filename = filenameList[numOfCopiedFiles];
					File src = new File(sourceDirectory, filename);
					File dest = new File(destinyDirectory, filename);

					try {

						Files.copyFile(src, dest);
					} catch (IOException io) {
						showError(filename);
						// The progress bar is gone; stop copying
						return;
					}

					numOfCopiedFiles++;
					progressBar.setSelection(numOfCopiedFiles);
					shell.getDisplay().asyncExec(this);
				}
				// Copying finished
				else {
					// Reached on the first run for an empty list.
					shell.dispose();
				}
			}
		}
	};

	/**
	 * Replaces the progress bar and the cancel button with an OK button that
	 * closes the dialog.
	 * 
	 * @param filename
	 *            The file that could not be copied.
	 */
	private final void showError(String filename) {

		messageLabel.setText(lang.getStringWithParam("message_error_copying_file", filename));

		progressBar.dispose();

		cancelButton.dispose();

		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, false,
				false));
		okButton.setText(lang.getString("label_button_ok"));
		okButton.addSelectionListener(closeShellOnClick);

		// Relayout so the OK button takes the place of the disposed controls.
		shell.layout();
	}

	/**
	 * Finishes the dialog.
	 */
	private final SelectionListener closeShellOnClick = new ButtonSelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {

			if ((shell != null) && (!shell.isDisposed())) {
				shell.dispose();
			}
		}
	};
}
