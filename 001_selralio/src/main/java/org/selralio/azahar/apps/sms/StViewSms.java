package org.selralio.azahar.apps.sms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.core.contacts.ContactBase;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.GroupPanel;
import org.selralio.azahar.core.ui.panel.IconPanel;
import org.selralio.azahar.core.ui.panel.IconPanelDef;
import org.selralio.azahar.core.ui.panel.ScrollPanel;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.models.states.StMenu;
import org.selralio.azahar.services.sms.Sms;
import org.selralio.azahar.services.sms.SmsDB;
import org.selralio.azahar.services.sms.SmsStored;

/**
 * Pantalla que muestra una lista con los mensajes almacenados.
 * Cada elemento de la lista es un panel horizontal en el que se muestran 
 * el icono del contacto remitente y los iconos del mensaje.
 */
public final class StViewSms extends StMenu 
{
	//la clave bajo la cual se almacenan los objetos SmsStored (los datos
	//de texto necesarios para rellenar la pantalla)
	private static final String DATA_KEY_SMSSTORED = "smsStored";

	//para recuperar la información de los contactos
	private static final ContactBase contactbase = ContactBase.getInstance();
	/**
	 * Looked up once when the class loads and shared by all instances.
	 */
	private static final Picto PICTO_SEE = 
		PictoBase.getInstance().getPicto("ojo sistema");

	//el arreglo con todos los mensajes
	private final SmsStored[] smss;
	//el índice de creación actual
	private int index = 0; 
	//el tamaño fijo en píxels de cada elemento del menú
	private int smsHeight = -1;


	/** Constructor de la máquina de estados. */
	public StViewSms(Application app, Config config) {
		super(app, config);
		// The message list is read once here. Invalid messages are deleted from the database as a
		// side effect of building this state.
		smss = getSmss();
	}

	/**
	 * Resets the creation index so that createNextElement starts again from the first message
	 * whenever the panel is rebuilt.
	 */
	protected Panel createPanel(Panel panel, ScreenConfiguration scrConfig) 
	{
		//nos recordamos desde donde vamos a crear los elementos
		index = 0;

		Color background = panel.getBackground();
		
		//el tamaño de cada celda
		Point size = scrConfig.getDefaultIconSize();
		
		//heredamos el tamaño del panel padre
		Panel parent = panel;
		Point visibleSize = panel.getSize();
		//definimos el separador mínimo en píxels de separación
		//entre cada celda
		int minSpacing = visibleSize.y/10;

		//calculamos cuantas celdas se van a mostrar
		int visibleCells = visibleSize.y/size.y;
		// A cell is dropped when the leftover height cannot give each cell the minimum spacing.
		// 320 px with 100 px icons gives minSpacing 32 and 3 cells; the leftover 20 is below 96,
		// so 2 cells remain and smsHeight is 160.
		if ( (visibleSize.y % size.y) < (visibleCells * minSpacing) ) 
			visibleCells--;

		//si tenemos más datos que celdas visibles
		if (smss.length>visibleCells) 
		{
			//lo construimos como un panel de scroll
			parent = new ScrollPanel(panel, 2);
			parent.setBackground(background);
			visibleSize.y -= (2 * ((ScrollPanel)parent).getArrowSize());

			// Cells are recounted with the arrow height removed, using the same spacing rule. The
			// count can only shrink here, so the later scroll check stays true.
			visibleCells = visibleSize.y/size.y;
			if ( (visibleSize.y % size.y) < (visibleCells * minSpacing) ) 
				visibleCells--;
		}

		//calculamos el alto de cada celda
		smsHeight = visibleSize.y/Math.max(1, visibleCells);

		//Definimos el modo en que se van a mostrar los iconos
		//(el ancho vale -1, con lo que tomará el máximo posible)
		IconPanelDef.Data panelData = 
			new IconPanelDef.Data(
					1,
					1, 
					smss.length,
					-1,
					smsHeight);

		//y creamos el panel con los iconos
		IconPanel iconPanel = new IconPanelDef(parent, panelData);
		iconPanel.setBackground(background);
		iconPanel.setBorderSize(scrConfig.getDefaultGradientSize());
		
		//si tenemos scroll, incorporamos el panel de iconos al panel de scroll
		if (smss.length>visibleCells) ((ScrollPanel)parent).setContent(iconPanel);
		
		// Lays out the original panel, which holds either the icon panel or the scroll panel.
		panel.layout();
		return iconPanel;
	}

	protected Component createNextElement(Panel panel, ScreenConfiguration scrConfig) 
	{
		// Called once per message. Each call consumes the next entry of smss.
		if (index>= this.smss.length) 
			throw new NoSuchElementException("no more elements");

		GroupPanel smsPanel = new GroupPanel(panel, new GroupPanel.Data(1, 5, 1));
		// onElementSelected reads the stored message back from the row under this key.
		smsPanel.setData(DATA_KEY_SMSSTORED, smss[index]);
		GridCenterData gcData = new GridCenterData();
		gcData.widthHint = panel.getSize().x;
		gcData.heightHint = smsHeight;
		smsPanel.setLayoutData(gcData);
		smsPanel.setBackground(panel.getBackground());
		smsPanel.setBorderSize(scrConfig.getDefaultGradientSize());
	
		Point size = scrConfig.getDefaultIconSize();

		//creamos el icono del remitente
		Contact2 sender = contactbase.getByID( smss[index].getSender() );
		// The sender is expected to exist because getSmss dropped every message whose sender was
		// unknown.
		Icon icon = new Icon(smsPanel, sender.getPicto());
		//no lo dejamos seleccionar
		icon.setEnabled(false);
		icon.setLayoutData( new GridCenterData(-1, size.y) );

		//creamos los iconos del mensaje en sí
		Sms sms = Sms.parseSms( smss[index].getText() ); 
		Iterator it = sms.iteratePictos();
		while (it.hasNext()) {
			Picto picto = (Picto)it.next();
			icon = new Icon(smsPanel, picto);
			//no lo dejamos seleccionar
			icon.setEnabled(false);
			icon.setLayoutData( new GridCenterData(-1, size.y) );
		}
		
		index++;
		return smsPanel;
	}

	public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
		this.enableMenuPanel(true);
	}


	protected int getNumberOfElements() 
	{
		return this.smss.length;
	}

	protected void onElementSelected(Component component) 
	{
		SmsStored sms = (SmsStored)component.getData(DATA_KEY_SMSSTORED);
		Log.logDebug("sms selected: " + sms);
		Config c = new Config("state");
		c.setValue("color", 
				getPicto().getColor().toString());
		c.setValue("sender", sms.getSender());
		c.setValue("text", sms.getText());
		c.setBoolValue("backward.transition", true);

		// An invisible icon with PICTO_SEE, added to the row's parent, serves as the source icon
		// for the move to StEndSms.
		Icon icon = new Icon(component.getParent(), StViewSms.PICTO_SEE);
		icon.setData("picto", PICTO_SEE);
		icon.setVisible(false);
	
		// The menu stays disabled until updatePanel enables it again.
		this.enableMenuPanel(false);
		
		createNextState(icon, StEndSms.class, c, false); 
	}


	/**
	 * Obtiene un arreglo con todos los mensajes guardados, comprobando que
	 * no tengan errores de formato. Se consideran erróneos los mensajes
	 * con formato incorrecto o sin contacto válido.
	 */
	private static SmsStored[] getSmss() 
	{
		//leemos todos los mensajes de la base de datos
		SmsDB smsDb = SmsDB.getInstance();
		SmsStored[] smss = smsDb.get(); 
		//lista temporal para ir añadiendo los válidos
		List list = new ArrayList(smss.length);
		
		//comprobamos cada uno de ellos que exista el contacto y que el
		//mensaje tenga mensaje coherente 
		for (int i=0; i<smss.length; i++)
			if ( checkSmsStored(smss[i]) ) list.add(smss[i]);
			else {
				//si es un mensaje erróneo lo borramos
				smsDb.delete( smss[i] );
			}
		
		//devolvemos el array con los mensajes 'buenos'
		SmsStored[] it = new SmsStored[list.size()];
		list.toArray(it);
		return it;
	}

	private static boolean checkSmsStored(SmsStored sms) {
		// A message is kept only if its sender is a known contact and its parsed text validates.
		if (contactbase.getByID( sms.getSender() ) == null) return false;
		if ( !Sms.parseSms( sms.getText() ).validate() ) return false;
		return true;
	}
}
