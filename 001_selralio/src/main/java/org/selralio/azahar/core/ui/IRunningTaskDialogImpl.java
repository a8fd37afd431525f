package org.selralio.azahar.core.ui;

/**
 * Methods that specify how a running dialog must behave and what its capable of
 * doing. This class must be implemented by classes that wants to become a
 * dialog.
 * <p>
 * Behaviour of this dialog varies from one to other. When creating a dialog
 * that is going to be showed to the user, you may want to implement this class.
 * </p>
 */
public interface IRunningTaskDialogImpl {
	/**
	 * Sets a message that will be showed in the dialog.
	 * 
	 * @param text
	 *            New text to showed.
	 * @see #getText()
	 */
	public void setText(String text);
	/**
	 * Returns text that is currently in use in the dialog.
	 * 
	 * @return Text currently showed.
	 * @see #setText(String)
	 */
	public String getText();
	/**
	 * Sets whether the text is showed to the user.
	 * 
	 * @param show
	 */
	public void showText(boolean show);
	/**
	 * Changes the image that is showed in dialog.
	 * 
	 * @param image
	 *            Image to show.
	 * @see Image
	 * @see #getImage()
	 */
	public void setImage(Image image);
	/**
	 * Returns the current image used in the dialog showed to the user.
	 * 
	 * @return Image showed in the dialog.
	 * @see Image
	 * @see #setImage(Image)
	 */
	public Image getImage();
	/**
	 * Sets whether the image is showed to the user.
	 * 
	 * @param show
	 */
	public void showImage(boolean show);
	/**
	 * Changes the value that is used to represent the progress on the task.
	 * 
	 * @param value
	 *            Value that indicates the completion percent of execution.
	 * @see #getProgressValue()
	 */
	public void setProgressValue(int value);
	/**
	 * Returns the value that indicates the progress percent of execution.
	 * 
	 * @return Actual value that indicates the completion percent of execution.
	 * @see #setProgressValue(int)
	 */
	public int getProgressValue();
	/**
	 * Sets the visibility of the progress bar in the dialog. The progress bar
	 * shows the progress of the execution. It is useful when doing a task with
	 * a fixed number of steps.
	 * 
	 * @param show
	 *            New visibility status of the progress bar.
	 */
	public void showProgressBar(boolean show);
}
