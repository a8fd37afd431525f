package org.selralio.azahar.apps.sms;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.core.contacts.ContactBase;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.IconPanelDef;
import org.selralio.azahar.core.ui.panel.ScrollPanel;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

/**
 * Una máquina de estados que muestra un panel con todos los contactos
 * de la agenda.
 */
public class StViewContacts extends State implements IDrawable, MouseListener 
{
	private static final String DATA_KEY_CONTACT = "contact";

	private static final ContactBase contactBase = ContactBase.getInstance();
	private static final PictoBase pictoBase = PictoBase.getInstance();
	/**
	 * Shared by every instance. It is set by initNewPanel, which must run before updatePanel or
	 * onMouseEvent use it.
	 */
	private static IconPanelDef contactPanel;

	public final static int CONTACTS_VIEW = 3;

	/**
	 * Contructor de la máquina de estados.
	 */
	public StViewContacts(Application app, Config config) 
	{
		super(app, config);
	}


	/**
	 * Construye el panel, que surgirá debajo del panel padre, con todos los 
	 * contactos.
	 */
	public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) 
	{
		Contact2[] contacts = contactBase.getAll();
		Log.logDebug(contacts.length + " contacts");
		
		Panel parent = panel;
		
		//el tamaño de cada celda
		Point size = scrConfig.getDefaultIconSize();
		
		//heredamos el tamaño del panel padre
		Point visibleSize = panel.getSize();
		// The scroll panel appears only when there are more contacts than cells fit in the
		// screen height (an exact fit counts one cell less, as below).
		boolean useScroll = (contacts.length > (visibleSize.y - 1)/size.y);
		if (useScroll) {
			//si tenemos que usar un panel de scroll, lo construimos
			panel = new ScrollPanel(parent, 2);
			panel.setBackground(parent.getBackground());
			// The two scroll arrows take their height away from the area left for the icons.
			visibleSize.y -= (2 * ((ScrollPanel)panel).getArrowSize());
		}

		//calculamos cuantas celdas se van a mostrar
		int visibleCells = visibleSize.y/size.y;
		// An exact fit drops one cell, so rows come out taller than the icon. 300 px with 100 px
		// icons gives 2 cells of 150 px, and 250 px gives 2 cells of 125 px.
		if ( (visibleSize.y % size.y) == 0 ) visibleCells--;
		
		//Definimos el modo en que se van a mostrar los iconos
		IconPanelDef.Data panelData = 
			new IconPanelDef.Data(
					1,
					1,
					contacts.length,
					-1,
					visibleSize.y/Math.max(1, visibleCells));
		
		//y creamos el panel con los iconos
		contactPanel = new IconPanelDef(panel, panelData);
		contactPanel.setBackground(parent.getBackground());
		contactPanel.setBorderSize(scrConfig.getDefaultGradientSize());
		
		
		//si tenemos scroll, incorporamos el panel de iconos al panel de scroll
		if (useScroll) ((ScrollPanel)panel).setContent(contactPanel);
		
		
		//creamos los iconos
		for (int i=0; i<contacts.length; i++)
			if ( pictoBase.isPresent( contacts[i].getPicto() ) ) 
			{
				// Contacts whose picto is not in the picto base get no icon and cannot be chosen.
				Icon icon = new Icon(contactPanel, contacts[i].getPicto());		
				// onMsgIconPushed reads the contact back under this key.
				icon.setData(DATA_KEY_CONTACT, contacts[i]);
				icon.setData("picto", contacts[i].getPicto());
				icon.setLayoutData( new GridCenterData(-1, size.y) );
				icon.addMouseListener(this);
			}
		
		//le decimos al panel padre que aplique las modificaciones introducidas
		parent.layout();
	}
	
	public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
		contactPanel.setEnabled(true);
	}

	public void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {}
	
	
	/**
	 * Si el usuario selecciona un contacto, desactivamos el panel de
	 * contactos y avisamos a la aplicación con el icono pulsado.
	 */
	public void onMouseEvent(MouseEvent event) 
	{
		// The panel stays disabled until updatePanel runs, so further taps are ignored while the
		// choice is handled.
		contactPanel.setEnabled(false);
		Log.logDebug("contacto seleccionado " + event.component.getData(DATA_KEY_CONTACT));
		postMsgToApp(CONTACTS_VIEW, event.component);
	}
	
	/** Procesa los mensajes que lleguen a esta máquina de estados. */
	public void processMsg(Message msg) 
	{
		switch (msg.getType()) {
			case CONTACTS_VIEW:
				onMsgIconPushed(msg);
				break;
		}
	}

	private void onMsgIconPushed(Message msg) 
	{
		// Messages whose data is not a component are ignored.
		if (!(msg.getData() instanceof Component)) return;
		Component component = (Component)msg.getData();
		
		component.setFrame(true);
		Contact2 contact = (Contact2)component.getData(DATA_KEY_CONTACT);
		Log.logDebug("contact selected: " + contact);
		Config c = new Config("state");
		c.setValue("receiver", contact.getID());
		// The component is taken to be an Icon, as built in initNewPanel.
		Icon icon = (Icon)msg.getData();
		createNextState(icon, StCreateSms.class, c, false); 
		
		// Creating the next state may dispose the icon, so the frame is cleared only if the icon
		// still exists.
		if (!component.isDisposed()) component.setFrame(false);
	}
}
