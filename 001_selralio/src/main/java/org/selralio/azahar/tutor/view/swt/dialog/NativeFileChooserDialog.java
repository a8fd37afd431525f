/*
 * Wraps the SWT native file dialog behind FileChooserDialog. The constructor maps the two flags to
 * open or save and to single or multiple selection, and builds the extension filter list. open
 * returns the chosen bare names, or null on cancel, and getPaths, called after open, gives the
 * folder for each name by index.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class NativeFileChooserDialog implements FileChooserDialog {
  
  private FileDialog fileDialog;
  
  public NativeFileChooserDialog(Shell parent, boolean select, boolean multi, String[] extensionsFile) {
    int style = (select?SWT.OPEN:SWT.SAVE);
    style |= (multi?SWT.MULTI:SWT.SINGLE);
    
    this.fileDialog = new FileDialog(parent, style);
    
    int nExtensions;
    if(extensionsFile != null && (nExtensions = extensionsFile.length) > 0) {
      // Slot 0 holds all extensions together, then one slot per extension, then a catch-all; for
      // {"png","jpg"} this gives ["*.png; *.jpg; ", "*.png", "*.jpg", "*.*"].
      String[] extensionFilter = new String[nExtensions+2];
      
      String allExtensions = "";
      
      for(int i = 0; i < extensionsFile.length; i++) {
        extensionFilter[i+1] = "*."+extensionsFile[i];
        allExtensions += extensionFilter[i+1] + "; ";
      }
      extensionFilter [0] = allExtensions;
      extensionFilter[nExtensions+1] = "*.*";
      
      this.fileDialog.setFilterExtensions(extensionFilter);
    }
  }
  
  /* (non-Javadoc)
 * @see org.selralio.azahar.tutor.view.swt.dialog.FileChooserDialog#getPaths()
 */
@Override
  public String[] getPaths() {
    String[] fileNames = this.fileDialog.getFileNames();
    String[] paths = new String[fileNames.length];
    
    // The native dialog reports one folder for the whole selection, so every entry repeats it,
    // keeping paths the same length as the names.
    String filePath = this.fileDialog.getFilterPath();
    Arrays.fill(paths, filePath);
    return paths;
  }
  
  /* (non-Javadoc)
 * @see org.selralio.azahar.tutor.view.swt.dialog.FileChooserDialog#open()
 */
@Override
  public Object open() {
    // Returns bare file names, or null when the dialog is cancelled; getPaths supplies their folder.
    return this.fileDialog.open() == null ? null : this.fileDialog.getFileNames();
  }
  
  /* (non-Javadoc)
 * @see org.selralio.azahar.tutor.view.swt.dialog.FileChooserDialog#setInitialPath(java.lang.String)
 */
@Override
  public void setInitialPath(String initialPath) {
    this.fileDialog.setFilterPath(initialPath);
  }
  
  /* (non-Javadoc)
 * @see org.selralio.azahar.tutor.view.swt.dialog.FileChooserDialog#setText(java.lang.String)
 */
@Override
  public void setText(String text) {
    this.fileDialog.setText(text);
  }
}
