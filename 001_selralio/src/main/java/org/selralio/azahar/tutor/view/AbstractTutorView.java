package org.selralio.azahar.tutor.view;

import org.selralio.azahar.core.ui.IRunningTaskDialog;
import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.ApplicationInfoEx;
import org.selralio.azahar.tutor.ApplicationManager;
import org.selralio.azahar.tutor.Tutor;
import org.selralio.azahar.tutor.controller.StateController;
import org.selralio.azahar.tutor.itempanel.AbstractItemPanel;
import org.selralio.azahar.tutor.model.ContactsModel;
import org.selralio.azahar.tutor.model.StateModel;
import org.selralio.azahar.util.JARInspector;

/**
 * Main tutor view.
 */
public abstract class AbstractTutorView
{
	/** Tutor owner */
	protected final Tutor              tutor;
	/** Language used */
	protected final LanguageBundle     lang;
	/** Application manager associated */
	protected final ApplicationManager appManager;

	/**
	 * @param tutor
	 *            tutor owner, whose application manager and language this view uses
	 */
	public AbstractTutorView(Tutor tutor)
	{
		this.tutor = tutor;
		this.appManager = tutor.getAppManager();
		this.lang = tutor.getLang();
		// Both collaborators are required. The message names both values so the one that was null
		// is visible.
		if (lang == null || appManager == null)
			throw new IllegalArgumentException("lang=" + lang + ", appManager=" + appManager);
	}

	/** Builds the view and its internal controls */
	public abstract void build();

	/** Opens the view */
	public abstract void open();

	/** Closes the view */
	public abstract void close();
			
	/** 
	 * Creates a message box.
	 * @param title dialog caption title
	 * @param message dialog message
	 * @param options options which compose message box
	 * @param lang language of the message box buttons
	 * @return created message box
	 */
	public abstract AbstractMessageBox createMessageBox(String title, String message, int options, LanguageBundle lang);

	/**
	 * Creates a message box with only the OK button.
	 * @param title dialog caption title
	 * @param message dialog message
	 * @return created message box
	 */
	public final AbstractMessageBox createMessageBox(String title, String message)
	{
		// OK alone is one of the option sets AbstractMessageBox accepts.
		return createMessageBox(title, message, AbstractMessageBox.OK, lang);
	}
	
	/**
	 * Shows a message box with a message and a single acceptance button.
	 * 
	 * @param title
	 *            dialog caption title
	 * @param body
	 *            dialog body message
	 * @return code returned by the message box
	 */
	public final int showMessageBox(String title, String body)
	{
		// Equivalent to createMessageBox(title, body) followed by open(). The result is the code
		// the dialog reports, such as OK.
		AbstractMessageBox mb = createMessageBox(title, body, AbstractMessageBox.OK, lang);
		return mb.open();
	}
	

	/**
	 * Shows a localized message box.
	 * @param titleKey caption title key
	 * @param bodyKey body message key
	 * @return code returned by the message box
	 */
	public final int showLocalizedMessageBox(String titleKey, String bodyKey)
	{
		// Both keys are resolved through getLanguageBundle(), so a subclass that overrides it
		// changes which bundle supplies the texts.
		String title = getLanguageBundle().getString(titleKey);
		String body = getLanguageBundle().getString(bodyKey);
		// The localized texts then go through the same OK-only path as showMessageBox.
		return showMessageBox(title, body);
	}
		
	/**
	 * @return language used by the view
	 */
	public LanguageBundle getLanguageBundle()
	{
		return lang;
	}

	/**
	 * @return language used by the view
	 */
	public LanguageBundle getLang()
	{
		return lang;
	}

	/**
	 * @return tutor owner of the view
	 */
	public Tutor getTutor()
	{
		return tutor;
	}

	/**
	 * @return application manager associated to the view
	 */
	public ApplicationManager getAppManager()
	{
		return appManager;
	}

	/**
	 * Subclasses build the dialog that runs the given task.
	 */
	public abstract IRunningTaskDialog createTaskDialog(IRunningTaskDialog.ITask task, int taskKind);

	/**
	 * Creates a new dialog name.
	 * @param langBundle language bundle of dialog
	 * @return new dialog name
	 */
	public abstract String createDialogName(LanguageBundle langBundle);

	/** @return item panel */
	public abstract AbstractItemPanel getItemPanel();
	
	/**
	 * @param id item view identifier
	 * @return given item view
	 */
	public abstract AbstractItemView getItemView(String id);
	
	/**
	 * Sets the window title.
	 * @param title app window title
	 */
	public abstract void setTitle(String title);

	/**
	 * Creates an item view for a given ApplicationInfo.
	 * @param appInfo app associated
	 * @return created item view
	 */
	public abstract AbstractItemView createItemView(ApplicationInfoEx appInfo);
	
	/**
	 * Creates a state view.
	 * @param itemView associated item view
	 * @param stModel associated state model
	 * @param stController associated state controller
	 * @return state view
	 */
	public abstract AbstractStateView createStateView(AbstractItemView itemView, StateModel stModel, StateController stController);
	
	/**
	 * Creates a new gallery view.
	 * @param id gallery id
	 * @param itemView associated item view
	 * @param labelToShow label to be shown
	 * @return created gallery view
	 */
	public abstract AbstractGalleryView createGalleryView(String id, AbstractItemView itemView, String labelToShow);

	/**
	 * Creates a new alarms view.
	 * @param id alarms view id
	 * @param itemView associated item view
	 * @param appInfo application of the alarms
	 * @return created alarms view
	 */
	public abstract AbstractAlarmsView createAlarmsView(String id, AbstractItemView itemView, ApplicationInfoEx appInfo);
	
	/**
	 * Creates a new contacts view.
	 * @param itemView associated item view
	 * @param contModel associated contacts model
	 * @return created contacts view
	 */
	public abstract AbstractContactsView createContactsView(AbstractItemView itemView, ContactsModel contModel);

	/**
	 * Loads an image from a given jar.
	 * @param jarInspector jar inspector
	 * @param imageName image name
	 * @return Image object
	 */
	public abstract Image loadImage(JARInspector jarInspector, String imageName);
	
	/**
	 * Loads an image.
	 * @param imageName image to be loaded
	 * @return Image object
	 */
	public abstract Image loadImage(String imageName);
	
	/**
	 * Create a new contact dialog.
	 * @param contModel model associated
	 * @return the contact dialog
	 */
	public abstract AbstractContactDialog createContactDialog(ContactsModel contModel);
	
}
