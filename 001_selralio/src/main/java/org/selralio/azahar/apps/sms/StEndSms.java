package org.selralio.azahar.apps.sms;

import java.util.Iterator;

import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.contacts.ContactBase;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.ui.BorderGradient;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.GroupPanel;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.models.states.AppStates;
import org.selralio.azahar.models.states.State;
import org.selralio.azahar.services.sms.Sms;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

/**
 * Final state that shows the sender picto and the message pictos. Any tap ends it with message
 * type 4 after StViewSms, or type 6 otherwise.
 */
public class StEndSms extends State implements IDrawable, MouseListener {

	private static final ContactBase contactbase = ContactBase.getInstance();
	private final boolean viewSms;
	private Panel globalPanel;

	public StEndSms(AppStates app, State prevSt, Config config, Object data) {
		super(app, prevSt, config, data);
		// The outcome type is fixed by the previous state when this state is built.
		this.viewSms = prevSt instanceof StViewSms;
	}

	public boolean isFinal() {
		return true;
	}

	/**
	 * Types 4 and 6 are re-posted to the app with their original priority. Only type 4 keeps its
	 * data, and type 6 carries null.
	 */
	public void processMsg(Message msg) {
		switch (msg.getType()) {
		case 4:
		case 6:
			Log.logDebug("Finaliza Recepcion sms " + (Object)msg.getData());
			app.putMessage(new Message(app.getName(), app.getName(),
					msg.getPriority(), msg.getType(), msg.getType() == 4  ? msg.getData() : null));
			break;
		}
	}

	@Override
	public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {
		String sender = getConfig().getValue(AppSms.ATT_SENDER);
		Sms sms = Sms.parseSms(getConfig().getValue(AppSms.ATT_TEXT));

		Point iconSize = app.getContext().getScreenManager().getBigIconSize();

		panel.setBackground(getConfig().getColorValue("color"));

		GroupPanel.Data gPanelData = new GroupPanel.Data(1, 1, 2);
		globalPanel = new GroupPanel(panel, gPanelData);
		globalPanel.setBackground(panel.getBackground());
		globalPanel.addMouseListener(this);
		globalPanel.addPaintListener(new BorderGradient(scrConfig.getDefaultGradientSize()));

		// The sender id in config must resolve to a contact, or this dereference fails.
		Picto picto = contactbase.getByID(sender).getPicto();
		Icon.Data data = new Icon.Data(picto);
		// The sender icon data becomes this state's data.
		setData(data);
		Icon icon = new Icon(globalPanel, data);
		icon.setBackground(picto.color);
		GridCenterData gcData = new GridCenterData();
		gcData.widthHint = iconSize.x;
		gcData.heightHint = iconSize.y;
		icon.setLayoutData(gcData);
		icon.addMouseListener(this);

		// One row with one column per picto, so the column count follows the message length.
		gPanelData = new GroupPanel.Data(1, sms.length(), 1);
		GroupPanel smsPanel = new GroupPanel(globalPanel, gPanelData);
		Point size = panel.getSize();
		gcData = new GridCenterData();
		gcData.widthHint = size.x;
		// The message strip takes half the panel height.
		gcData.heightHint = size.y / 2;
		smsPanel.setLayoutData(gcData);
		smsPanel.setBackground(panel.getBackground());
		smsPanel.addMouseListener(this);
		smsPanel.addPaintListener(new BorderGradient(scrConfig.getDefaultGradientSize()));

		for (Iterator it = sms.iteratePictos(); it.hasNext();) {
			picto = (Picto) it.next();
			icon = new Icon(smsPanel, new Icon.Data(picto));
			icon.setBackground(picto.color);
			gcData = new GridCenterData();
			gcData.widthHint = iconSize.x;
			gcData.heightHint = iconSize.y;
			icon.setLayoutData(gcData);
			icon.addMouseListener(this);
		}

		panel.layout();
		Log.logInfo("fin del init StEndSms ");
	}

	@Override
	public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
	}

	@Override
	public void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {
	}

	@Override
	public void onMouseEvent(MouseEvent event) {
		// Disabling at once lets only the first tap post the closing message.
		globalPanel.setEnabled(false);
		Log.logDebug("se ha pulsado " + event.component);
		app.putMessage(new Message(app.getName(), app.getName(), 5, viewSms ? 4 : 6, event.component));
	}
}
