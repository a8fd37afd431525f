/*
 * Shows a read-only drop-down of strings and returns the chosen string as the dialog result when
 * it closes. Items given through setItems are read only when createOptions builds the combo, so
 * they must be set before the dialog content is created. DialogFactory's two-argument
 * createListDialog does this for the caller.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * Asistente que muestra una lista de Strings desplegable y devuelve
 * al cerrarse el String seleccionado.
 *
 */
public class DialogList extends TutorDialog {
    
    private Combo combo;
    
    private String[] items;
        
    /**
     * Constructor.
     * 
     * @param shell Shell.
     * @param lang LanguageBundle.
     */
    DialogList(final Shell shell, final LanguageBundle lang) {
      super(shell, lang);
    }
     
    /**
     * Establece los elementos de la lista.
     * 
     * @param items elementos de la lista.
     */ 
    public void setItems(final String[] items) {
      this.items = items;
    }
     
    /**
     * OK is made the shell's default button so that pressing Enter accepts, and Cancel closes with
     * no result.
     */
    protected void createButtons() {
      final Button okButton = this.addButton(
    	  this.lang.getString("label_button_ok"),
    	  new ButtonSelectionAdapter() {
          public void widgetSelected(final SelectionEvent e) {
            DialogList.this.onAccept();
          }
        }
      );
      this.getShell().setDefaultButton(okButton);
      this.addButton(
    	  this.lang.getString("label_button_cancel"),
    	  new ButtonSelectionAdapter() {
          public void widgetSelected(final SelectionEvent e) {
            DialogList.this.onCancel();
          }
        }
      );
    }
    
    protected void createOptions(final Composite panel) {
      panel.setLayout(new GridLayout(1, false));
      // crear el combo
      this.combo = new Combo(panel, SWT.READ_ONLY | SWT.DROP_DOWN);
      // With null or empty items the combo stays empty and nothing is selected. Otherwise the
      // first item is preselected, so OK returns a value unless the list is empty.
      if (this.items != null) {
        for (int i = 0; i < this.items.length; i++) {
          this.combo.add(this.items[i]);
        }
        if (this.combo.getItemCount() > 0) {
          this.combo.select(0);
        }
      }
      // poner la anchura al combo
      final GridData gridData =
        new GridData(SWT.CENTER, SWT.CENTER, true, false);
      // The fixed width hint keeps the combo the same size whatever the item lengths are.
      gridData.widthHint = SWTUtilities.COMBO_WIDTH;
      this.combo.setLayoutData(gridData); 
    }
    
    /**
     * getSelectionIndex returns -1 when nothing is selected, for example with no items, and then
     * the result is null. A caller therefore gets null both in this case and on cancel.
     */
    private void onAccept() {
      final int index = this.combo.getSelectionIndex();
      this.closeDialog(
          (index < 0) ? null : this.combo.getItem(index));
    }
    
    private void onCancel() {
      this.closeDialog(null);
    }
  
}
