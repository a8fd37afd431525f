package org.selralio.azahar.tutor.model;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.tutor.observer.MainMenuObserver;

/**
 * Permite manipular el contenido y configurar la aplicación de menú
 * principal de accesos directos.
 */
public class MainMenuModel
{
    /**
     * Name used both to load and to save the menu configuration through XMLConfig.
     */
    private static final String FILENAME = "AppMainMenu";
	
    private static final String APPLICATION = "application";
    private static final String APPLICATIONS = "applications";
    private static final String STATE = "state";
    private static final String ID = "idConf";
    private static final String CLASS = "name";
    private static final String PICTO = "picto";
    private static final String STEPS = "stepsTeacch";
    private static final String BG_COLOR = "bgColor";

    private boolean modified;
    private Config config;
    private final List observers = new LinkedList();

	/**
	 * Crea un nuevo modelo de menú de aplicaciones cargando su
	 * configuración desde el fichero de configuración.
	 */
    public MainMenuModel()
    {
        this(getConfig());
    }

    private MainMenuModel(Config config)
    {
        this.config = config;
    }

    /**
	 * Añade un nuevo observador del menú de aplicaciones. Ningún cambio
	 * será notificado si no se registra/n observador/es previamente,
	 * independientemente del estado de modificación.
	 * @param observer referencia al observador a añadir, no null.
	 */
    public void addObserver(MainMenuObserver observer)
    {
        if (observer == null)
            throw new IllegalArgumentException("observer cannot be null.");
        observers.add(observer);
    }

	/**
	 * Elimina un observador.
	 * @param observer referencia al observador a eliminar, puede ser null.
	 */
    public void removeObserver(MainMenuObserver observer)
    {
        if (observer != null)
            observers.remove(observer);
    }
	
	/**
	 * Elimina todos los observadores.
	 */
    public void removeObservers()
    {
        observers.clear();
    }

	/**
	 * Añade un nuevo acceso directo a una actividad o configuración, o modifica
	 * las propiedades del mismo si ya existía previamente.
	 */
    public void addAccess(String appClass, long id, String picto, int steps)
    {
        // An existing entry keeps its place and only picto and steps are rewritten, so observers
        // get a picto change rather than an addition. Either way the model becomes modified.
        if (!existsAccess(appClass, id))
        {
            // The returned Config is not kept; the parent passed to its constructor is what
            // attaches it to the applications section.
            createConfig(appClass, id, picto, steps);
            notifyDirectAccessAdded(appClass, id, picto);
        }
		else
		{
			Config access = getAccess(appClass, id);
			access.setValue(PICTO, picto);
			access.setIntValue(STEPS, steps);
			notifyPictoChanged(appClass, id, picto);
		}
        this.modified = true;
    }

	/**
	 * Elimina un acceso directo a una configuración o actividad.
	 */
    public void removeAccess(String app, long id)
    {
        Config appsSection = config.getSection(STATE).getSection(APPLICATIONS);
        Iterator it = appsSection.getSections(APPLICATION).iterator();
        while (it.hasNext())
        {
            Config c = (Config) it.next();
            // Class names match ignoring case. Every entry with this class and id is removed, each
            // with its own notification.
            if (c.getValue(CLASS).equalsIgnoreCase(app) && c.getLongValue(ID) == id)
            {
                appsSection.removeSection(c);
                notifyDirectAccessRemoved(app, id);
                this.modified = true;
            }
        }
    }
	
	/**
	 * Elimina los accesos directos a una actividad, sin tener en cuenta
	 * su configuración.
	 */
    public void removeAccess(String app)
    {
        Config appsSection = config.getSection(STATE).getSection(APPLICATIONS);
        Iterator it = appsSection.getSections(APPLICATION).iterator();
        while (it.hasNext())
        {
            Config c = (Config) it.next();
            if (c.getValue(CLASS).equalsIgnoreCase(app))
            {
				appsSection.removeSection(c);
                // The id is read after the section left the tree; the removed Config still holds
                // its values.
                notifyDirectAccessRemoved(app, c.getLongValue(ID));
                this.modified = true;
			}
        }
    }
	
	/**
	 * Comprueba la existencia de un acceso directo a una configuración
	 */
    public boolean existsAccess(String app, long id)
    {
        Config appsSection = config.getSection(STATE).getSection(APPLICATIONS);
        int index = indexOfDirectAccess(appsSection.getSections(APPLICATION), app, id);
        if (index != -1)
            return true;
        else
            return false;
    }
	
	/**
	 * Mueve un acceso directo una posición a la izquierda.
	 */
    public void moveAccessBefore(String app, long id)
    {
        Config appsSection = config.getSection(STATE).getSection(APPLICATIONS);
		if (appsSection != null)
		{
			// The index comes from getAllSections, so it counts every child of the applications
			// section, not only application entries.
			int index = indexOfDirectAccess(appsSection.getAllSections(), app, id);
			if (index != -1)
			{
				appsSection.moveSectionBefore(index);
				this.modified = true;
			}
		}
    }
	
	/**
	 * Mueve un acceso directo una posición a la derecha.
	 */
    public void moveAccessAfter(String app, long id)
    {
        Config appsSection = config.getSection(STATE).getSection(APPLICATIONS);
		if (appsSection != null)
		{
			int index = indexOfDirectAccess(appsSection.getAllSections(), app, id);
			if (index != -1)
			{
				appsSection.moveSectionAfter(index);
				this.modified = true;
			}
		}
    }
	
	/**
	 * Indica si la configuración ha sido modificada en algún momento
	 * desde la última vez que se invocaron los métodos {@link #reload()} o
	 * {@link #save()}.
	 * @return <code>true</code> si la configuración se ha modificado, o
	 * <code>false</code> en caso contrario.
	 */
    public boolean isModified()
    {
        return this.modified;
    }

	/**
	 * Devuelve el color de fondo de la aplicación.
	 */
	public Color getBackgroundColor()
	{
		return this.config.getColorValue(BG_COLOR);
	}

    /**
	 * Almacena las modificaciones de la configuración actual en el fichero.
	 */
    public void save()
    {
        // modified is cleared only when the write succeeds, so a failed save leaves the model
        // dirty.
        if (XMLConfig.save(this.config, FILENAME))
            this.modified = false;
    }
	
	/**
	 * Recarga la configuración desde el fichero.
	 */
    public void reload()
    {
        // Observers are notified after the new configuration is in place, so they read the
        // reloaded data.
        this.config = getConfig();
        this.modified = false;
        notifyReloaded();
    }

	/**
     * Devuelve la lista de accesos directos. La lista contiene objetos
     * <code>Config</code>, donde cada objeto corresponde a
	 * una sección &lt;application>.
     */
    public List getDirectAccessList()
    {
        Config appsSection = this.config.getSection(STATE).getSection(APPLICATIONS);
        return appsSection.getSections(APPLICATION);
    }

	/**
	 * Devuelve el color de fondo del menú.
	 */
	public Color getMainMenuColor()
	{
		// Reads the same bgColor key as getBackgroundColor.
		return this.config.getColorValue(BG_COLOR);
	}
	
	/**
	 * Modifica el color de fondo del menú.
	 */
	public void setMainMenuColor(Color bgColor)
	{
		// bgColor must not be null; it is stored in its toString() form.
		this.config.setValue(BG_COLOR, bgColor.toString());
	}

	/* Devuelve la configuración de la aplicación, cargándola desde el
	   fichero correspondiente. */
    private static Config getConfig()
    {
        return XMLConfig.load(FILENAME);
    }

    private Config createConfig(String app, long id, String picto, int steps)
    {
        Config res = new Config(APPLICATION,
								this.config.getSection(STATE).getSection(APPLICATIONS));
        res.setValue(CLASS, app);
        res.setLongValue(ID, id);
		res.setIntValue(STEPS, steps);
		res.setValue(PICTO, picto);
        return res;
    }

	/* busca y devuelve el objeto Config correspondiente a un acceso directo
	   con determinada app/config, si existe, o null en caso contrario */
	private Config getAccess(String app, long id)
	{
		Config appsSection = this.config.getSection(STATE).getSection(APPLICATIONS);
		Iterator it = appsSection.getSections(APPLICATION).iterator();
		while (it.hasNext())
		{
			Config c = (Config) it.next();
			if (c.getValue(CLASS).equalsIgnoreCase(app) && c.getLongValue(ID) == id)
				return c;
		}
		return null;
	}
	
    /* busca en una lista el índice del acceso directo (configuración) para
       la actividad e id especificados */
    private static final int indexOfDirectAccess(List list, String app, long id)
    {
        // -1 means not found. When several entries match, the first one wins.
        int [] index = new int[1];
        index[0] = -1;
        Iterator it = list.iterator();
        for (int i = 0; it.hasNext(); ++i)
        {
            Config c = (Config) it.next();
            if (c.getValue(CLASS).equalsIgnoreCase(app) && c.getLongValue(ID) == id)
            {
                index[0] = i;
                break;
            }
        }
        return index[0];
    }

	private void notifyDirectAccessAdded(String appName, long id, String picto)
	{
		Iterator it = this.observers.iterator();
		while (it.hasNext())
		{
			MainMenuObserver observer = (MainMenuObserver) it.next();
			observer.onDirectAccessAdded(appName, id, picto);
		}
	}

	private void notifyDirectAccessRemoved(String appName, long id)
	{
		Iterator it = this.observers.iterator();
		while (it.hasNext())
		{
			MainMenuObserver observer = (MainMenuObserver) it.next();
			observer.onDirectAccessRemoved(appName, id);
		}
	}

	private void notifyPictoChanged(String appName, long id, String picto)
	{
		Iterator it = this.observers.iterator();
		while (it.hasNext())
		{
			MainMenuObserver observer = (MainMenuObserver) it.next();
			observer.onPictoChanged(appName, id, picto);
		}
	}

	private void notifyReloaded()
	{
		Iterator it = this.observers.iterator();
		while (it.hasNext())
		{
			MainMenuObserver observer = (MainMenuObserver) it.next();
			observer.onReloaded();
		}
	}
}
