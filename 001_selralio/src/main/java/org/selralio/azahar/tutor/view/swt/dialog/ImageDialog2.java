package org.selralio.azahar.tutor.view.swt.dialog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.swt.ImageGridComposite;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.ui.swt.SWTUtil;
import org.selralio.azahar.util.Files;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Clase para mostrar un diálogo que permite seleccionar una imagen una imagen desde una carperta o importar una nueva.
 *
 */
public class ImageDialog2 extends TutorDialog implements SelectionListener {
  
			// Dialog situation
	private File				directory;			// directorio para buscar las imágenes
	private FilenameFilter		filter;				// filtro de las imágenes
	
			// Componentes del diálogo
	private ImageGridComposite	pictoGrid;			// mostrar los pictogramas en forma de rejilla
	private Button				selectButton;		// Botón aceptar
	private Button				cancelButton;		// Botón cancelar
	private Button				searchButton;		// Botón para buscar imágenes en otras carpetas
	
			// Estado
	private int					nImages;			// número de imágenes en el diálogo
	private String				selected;			// selección actual en el diálogo
  

  /**
   * Default constructor.
   * 
   * @param parent	parent shell
   * @param lang	language bundle with texts
   */
  ImageDialog2(Shell parent, LanguageBundle lang) {
    super(parent, lang);
    
    setText(this.lang.getString("title_select_an_image"));
    setButtonPanelAlign(SWT.RIGHT);

    // Scrolling is off, so the picto grid has to fit the shell and does its own scrolling.
    setScrollable(false);
  }

  @Override
  protected void pack() {
    // Only centres the shell; it is not resized to its content here.
    SWTUtil.centerShell(getShell());
  }

  
  @Override
  protected void createOptions(Composite panel) {
    
	Rectangle	bounds = getShell().getBounds();

	// The minimum size is capped at 30x15 picto sizes. With a picto size of 50, a 2000x600 shell
	// gets a 1500x600 minimum.
	bounds.width  = Math.min(bounds.width,  30*SWTUtilities.PICTO_SIZE);
	bounds.height = Math.min(bounds.height, 15*SWTUtilities.PICTO_SIZE);

	getShell().setMinimumSize(bounds.width, bounds.height);
	
		// Layout
	panel.setLayout(createGridLayout(1, false));
    
		// Nombre de la carpeta con las imágenes
	Composite	head = new Composite(panel, SWT.NONE);
	
	head.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	head.setLayout(createGridLayout(2, false));

	// Etiqueta de ruta
	Label label = new Label(head, SWT.NONE);
	
	label.setText(lang.getString("label_path"));
	label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
	
	// Mostrar el nombre del directorio
	Text	text = SWTUtilities.createText(head, SWT.CENTER | SWT.BORDER | SWT.SINGLE);
	
	text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	// Needs setDirectory to have been called before the dialog is built, or this throws a
	// NullPointerException.
	text.setText(directory.getAbsolutePath());
	text.setEditable(false);
	text.setEnabled(false);

	// Grupo con la rejilla con las imágenes
	Group	pictoGroup = new Group(panel, SWT.NONE);
	
	pictoGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
	pictoGroup.setText(lang.getString("label_images"));
	pictoGroup.setLayout(new FillLayout());
	
		// Rejilla con las imágenes
	pictoGrid = new ImageGridComposite(pictoGroup);	  
	// An empty selection (null user data) disables the select button in onUpdateSelection.
	pictoGrid.addSelectionUpdatedListener(
			new ImageGridComposite.SelectionUpdatedListener() {
				@Override
				public void updatedSelection(Object userData) {
					onUpdateSelection((String) userData);
				}
			}
		);
  }

  @Override
  protected void createButtons() {
	
	  selectButton = addButton(lang.getString("label_button_select"), this);
	  selectButton.setEnabled(false);
	  
	  cancelButton = addButton(lang.getString("label_button_cancel"), this);
	  searchButton = addButton(lang.getString("label_button_search"), this);

	  getShell().setDefaultButton(selectButton);
	  
	  // Must run after selectButton is assigned, because loading a preselected image enables it.
	  loadPictoImagesDirectory();
  }

  //////////////////////////////////////////////////////////////////////////////
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // Buttons are told apart by widget identity because this one listener serves all three.
    if(e.widget == selectButton)
      onSelectButtonPressed();
    else
      if(e.widget == cancelButton)
        onCancelButtonPressed();
      else
        if(e.widget == searchButton)
          onSearchButtonPressed();
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e) {
    // A default selection, such as Enter, is handled like a normal press.
    widgetSelected(e);
  }
  
  //////////////////////////////////////////////////////////////////////////////
  
  /**
   * 
   * @return the selected image.
   */
  public String getSelected() {
	    return(selected);
	  }
  
  /**
   * 
   * @param imageName	this {@link String} is the image's name that will be selected.
   */
  public void setSelected(final String imageName) {
    selected = imageName;
  }
  
  /**
   * Get the {@link File} directory.
   * 
   * @return the {@link File} directory
   */
  public File getDirectory() {
    return(directory);
  }
  
  /**
   * Set the directory using a {@link String} that represents the directory.
   * 
   * @param directory	a {@link String} that represents the directory.
   */
  public void setDirectory(String directory) {
    this.setDirectory(new File(directory));
  }
  
  /**
   * Set the directory using a {@link File} that represents the directory.
   * 
   * @param directory	a {@link File} that represents the directory.
   */
  public void setDirectory(File directory) {
    // Rejects null and anything that is not an existing directory, so loading can always list it.
    if(directory == null || !directory.isDirectory())
      throw new IllegalArgumentException();
    
    this.directory = directory;
  }

  /**
   * Get the {@link FilenameFilter} used to load images.
   * 
   * @return the {@link FilenameFilter} used to load images.
   */
  public FilenameFilter getFilter() {
    return(filter);
  }
  
  /**
   * Set the {@link FilenameFilter} that will be used when searching the images to load.
   * 
   * @param filter	the {@link FilenameFilter} that will be used when searching the images to load.
   */
  public void setFilter(FilenameFilter filter) {
    this.filter = filter;
  }  
 
	////////////////////////////////////////////////////////////////////
    
    /**
     * Cerrar el diálogo devolviendo la imagen elegida en el mismo.
     */
    protected void onSelectButtonPressed() {
    	closeDialog(selected);
    }
    
    /**
     * Cerrar el diálogo sin devolver ninguna imagen.
     */
    private void onCancelButtonPressed() {
    	closeDialog(null);
    }
    
    /**
     * Importar una o varias imágenes desde un directorio distinto. 
     */
    protected void onSearchButtonPressed() {

		DialogFactory	factory = tutorView().dialogFactory(lang);


		// Opens an open-mode dialog that takes several files, limited to image extensions.
		FileChooserDialog	importDialog = factory.createFileDialog(getShell(), true, false, Files.FILE_EXTENSIONS_IMAGE);

		importDialog.setText(lang.getString("title_select_file"));

		String[]	filesName = (String[]) importDialog.open();
		String[]	paths     = importDialog.getPaths();

		Log.logDebug("files " + filesName + " paths " + paths);

		// If the chooser returns null, nothing is copied and the grid is left as it is.
		if(filesName == null)
			return;
		
		List<File>	fileList = new ArrayList<File>(filesName.length);

		// Copiar todos los archivos elegidos
		// ----------------------------------

		for(int i = 0; i < filesName.length; i++) {

			// filesName and paths are parallel arrays: entry i of each makes up one file.
			File	src = new File(paths[i], filesName[i]);

			try {

				// A failed copy is logged and skipped, so the other files are still imported.
				File	dest = Files.copyFile(src, directory, false, true);

				// Solo si hemos copiado un archivo, lo añadimos a la rejilla de imágenes

				if(!dest.equals(src))
					fileList.add(dest);
			}
			catch (IOException e) {

				// Seguir probando con los demás
				Log.logThrowable(e);
			}
		}

		// Ensamblar y lanzar las inserciones en la rejilla

		String[]	imagePaths = new String[fileList.size()];
		String[]	imageNames = new String[imagePaths.length];

		Iterator<File>	it = fileList.iterator();

		for(int i = 0; i < imagePaths.length; i++) {

			File	file = it.next();

			imagePaths[i] = file.getPath();
			imageNames[i] = file.getName();
		}

		pictoGrid.addImageArrays(imagePaths, imageNames);

		// nImages must track the grid's count, since the new selection index is based on it.
		nImages += imagePaths.length;	// actualizar el número de imágenes en la rejilla

		// This picks the last image added, which assumes the grid appends at the end.
		pictoGrid.setSelectionByIndex(nImages - 1);	// seleccionar la última
		pictoGrid.layout();	      			// actualizar la disposición de la rejilla


    }
    
    /**
     * Carpeta con la colección de imágenes/pictogramas.
     */
	private void loadPictoImagesDirectory() {

		// Both filters must accept a name: the optional user filter and the image-name filter.
		// With no user filter, only image names are checked.
		String[]	images = directory.list(new FilenameFilter() {

									@Override
									public boolean accept(File dir, String filename) {

										boolean	result = true;	// solución conservadora

										if(filter != null)
											result &= filter.accept(dir, filename);

										result &= Files.imageNameFilter().accept(dir, filename);

										return(result);
									}});

		nImages = images.length;

		if(nImages > 0) {

			// Ordenar el array de cadenas

			Arrays.sort(images);

			// Buscar el pictograma seleccionado

			int			index = (selected != null ? Arrays.binarySearch(images, selected) : -1);

			// Añadir el directorio a las imágenes

			String[]		paths = new String[images.length];

			for(int i = 0; i < paths.length; i++)
				paths[i] = directory.getPath() + '/' + images[i];

			// Renovar la rejilla de imágenes

			pictoGrid.removeAllImages();
			pictoGrid.addImageArrays(paths, images);
			pictoGrid.layout();


			// If the preselected name is not in the folder, the select button stays disabled until
			// the user clicks an image.
			if(index >= 0) {

				pictoGrid.setSelectionByIndex(index);
				pictoGrid.scrollToSelection();

				selectButton.setEnabled(true);
			}
		}
		else {

		
			// Advertir de que la carpeta está vacía
				
			MessageBox	msg = new MessageBox(getShell());
			
			msg.setText(lang.getString("message_warning"));
			msg.setMessage(lang.getString("message_no_images_in_folder"));
	
			msg.open();
		}
	}

	/**
	 * Actualiza la imagen seleccionada por el usuario.
	 * @param userData	la información de usuario asociada a la imagen pulsada.
	 */
	private void onUpdateSelection(String userData) {

		selected = userData;
		selectButton.setEnabled(userData != null);
	}

}
