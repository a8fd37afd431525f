package org.selralio.azahar.tutor.view.swt.dialog;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Clase que implementa un diálogo que nos permitirará modificar el nombre o etiquetado de un
 * picto.
 */
public class ModifyPictoDialog extends PictoDialog2 {

	/*Atributos*/
	//botón para editar un picto
	private Button editButton;

	/**
	 * Constructor del diálogo de nuestra clase.
	 * 
	 * @param parent ventana padre que invoca la ventana de selección de pictos.
	 */
	public ModifyPictoDialog(Shell parent, LanguageBundle lang, String nameApp) {
		super(parent, lang, nameApp);
	}
	
	
	/**
   	 * Acción que se produce al pulsar el botón de editar.
   	 * 
   	 */
	private final SelectionListener editButtonListener = new ButtonSelectionAdapter() {

		// Opens the editor on the grid's selected picto. A non-null result becomes the selected
		// picto, and the current tag is reloaded so the edited picto shows.
		public void widgetSelected(SelectionEvent e) {
			Picto picto = (Picto)pictoGrid.getSelectionUserData();
			//Creamos y mostramos el diálogo de edición de pictos
			EditPictoDialog editPictoDialog = new EditPictoDialog(getParent(), lang, picto);
			Picto pictoDialog = editPictoDialog.open();
			if (pictoDialog !=null) {
				selectedPicto = pictoDialog;
				loadPictoImagesByTag(currentTag);
			}
		}
	};

	
	/**
	 * Método que construye la fila de botones del diálogo.
	 *
	 * @param parent donde se añadirán los botones.
	 * @return composite padre de la fila de botones.
	 */
	protected Composite createButtonRow(Composite parent) {
		// This dialog offers edit and cancel only, with no select button.
		Composite buttonRow = new Composite(parent, SWT.NONE);
		//GridLayout de una sola columna.
      	GridLayout layout = new GridLayout(1, false);
      	layout.marginHeight = 0;
      	layout.marginWidth = 0;
      	buttonRow.setLayout(layout);
      	
      	Composite rightGroup = new Composite(buttonRow, SWT.NONE);
      	rightGroup.setLayout(new RowLayout());
      	rightGroup.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

      	editButton = new Button(rightGroup, SWT.PUSH);
      	editButton.setText(lang.getString("label_button_edit"));
      	editButton.addSelectionListener(editButtonListener);
      	
      	cancelButton = new Button(rightGroup, SWT.PUSH);
      	cancelButton.setText(lang.getString("label_button_cancel"));
      	cancelButton.addSelectionListener(cancelButtonListener);
      	
      	return buttonRow;
	}
	
	
	/**
	 * Se invoca cuando cambia la selección del picto.
	 * 
	 * @param userData picto seleccionado, o null.  
	 */
	void selection(Object userData) {
		// This local shadows the inherited selectedPicto, which this method leaves unchanged.
		Picto selectedPicto = (Picto)userData;
		boolean enableFlag = selectedPicto != null;
		// Edit is enabled only while a picto is selected, so the edit handler gets a non-null
		// picto.
		editButton.setEnabled(enableFlag);
	}


}
