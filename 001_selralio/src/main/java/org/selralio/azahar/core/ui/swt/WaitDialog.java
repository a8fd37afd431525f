package org.selralio.azahar.core.ui.swt;

import org.selralio.azahar.ui.swt.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal progress dialog with a name label above a progress bar and a percent label. open() blocks
 * in the event loop until close() disposes the shell.
 */
public class WaitDialog extends Dialog {
	private ProgressBar progressBar;
	private int progressValue;
	/**
	 * Each WaitDialog has its own counter, and the constructor resets it to 0.
	 */
	private int increasevalue;
	private String textLabel;
	private int percent;
	private Label labelPercent;
	private Label labelName;
	private Display display;
	private Shell shell;
	   
	public WaitDialog(Shell parent, String textLabel) {		
		super(parent,SWT.NONE);
		
		display = parent.getDisplay();
		increasevalue = 0;
		this.textLabel = textLabel;
		// Starts at 100 so that open() measures "100%", the widest text the label shows, before
		// switching the label to 0%.
		percent = 100;
		this.shell = new Shell(parent, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		this.shell.setLayout(new GridLayout(2, false));
		labelName = new Label(this.shell,SWT.NONE);
		
		GridData gdName = new GridData(SWT.FILL,SWT.CENTER,true,false,2,1);
		labelName.setLayoutData(gdName);

		progressBar= new ProgressBar(this.shell,SWT.SMOOTH | SWT.HORIZONTAL);
		GridData gd = new GridData(SWT.FILL,SWT.CENTER,true,false);
		gd.widthHint=20;
		progressBar.setLayoutData(gd);	
		
		labelPercent = new Label(this.shell,SWT.NONE);			
	}
	
	public Object open() {
		
	
		labelName.setText(textLabel);
		progressBar.setMinimum(0);
		// The maximum comes from setProgressValue, so that must be called before open().
		progressBar.setMaximum(progressValue);
		
		labelPercent.setText(percent + "%");
		
		Point tamLabel = labelPercent.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		
		GridData gdPercent = new GridData(SWT.LEFT,SWT.CENTER,false,false);
		
		gdPercent.widthHint=tamLabel.x;		
		labelPercent.setLayoutData(gdPercent);
		
		percent = 0;
		labelPercent.setText(percent + "%");
		
		Rectangle rect = this.getParent().getBounds();
		
		// The width follows the parent shell's width. The height is whatever the content needs.
		Point size = this.shell.computeSize(rect.width,SWT.DEFAULT);
				
		this.shell.setSize(size);
		SWTUtil.centerShell(this.shell);
		
		this.shell.open();
		
		// Returns only once closeRunnable has closed the shell, and the result is always null.
		while(!shell.isDisposed()){
			if (!display.readAndDispatch()) display.sleep();
		}
		return null;
	}	
	
	public void setProgressValue(int value) {
		progressValue = value;
	}
	




	/**
	 * Closes the dialog box.
	 */
	public void close() {
		// Display.getCurrent() is non-null only on the UI thread. Elsewhere syncExec blocks the
		// caller until the close has run on that thread.
		if (Display.getCurrent() != null) {
			// display invoked from display thread
			closeRunnable.run();
		} else {
			// display invoked from a non-display thread
			display.syncExec(closeRunnable);
		}
	}
	

	/**
	 * Updates the progress of the dialog box.
	 */
	public void updateProgressBar() { 
		if (Display.getCurrent() != null) {
			// display invoked from display thread
			updateProgressBarRunnable.run();
		} else {
			// display invoked from a non-display thread
			display.syncExec(updateProgressBarRunnable);
		}
	}
	
	
	/**
	 * Updates the percent value of the progress bar.
	 */
	private Runnable updateProgressBarRunnable = new Runnable() {
		public void run() {
			// The selection and the percent both take the value after the increment. With
			// maximum 4, the first call shows selection 1 and 25%.
			progressBar.setSelection(++increasevalue);
			percent = (100*increasevalue)/progressBar.getMaximum();
			labelPercent.setText(percent + "%");
			progressBar.update();
		}
	};

	
	/**
	 * Closes the dialog box.
	 */
	private Runnable closeRunnable = new Runnable() {
		public void run() {
			progressBar.dispose();
			shell.close();
		}
	};
}
