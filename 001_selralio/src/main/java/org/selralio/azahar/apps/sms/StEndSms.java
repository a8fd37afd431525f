/*
 * Builds the closing sms screen from its config: the sender id picks a contact picto, and the
 * parsed text supplies pictos for a panel below it. Both panels and every icon send taps to
 * onMouseEvent, which disables the outer panel and posts type 3 with the tapped component, the
 * type processMsg reacts to.
 */
package org.selralio.azahar.apps.sms;

import java.util.Iterator;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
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
import org.selralio.azahar.services.sms.Sms;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

/**
 * Final state that shows the sender picto and the message pictos. Any tap ends it with message
 * type 4 after StViewSms (backward.transition), or type 6 otherwise.
 */
public class StEndSms extends State implements IDrawable, MouseListener {

	/**
	 * Shared instance, used only to turn the sender id into a picto.
	 */
	private static final ContactBase contactbase = ContactBase.getInstance();
	private final boolean viewSms;
	/**
	 * Kept from initNewPanel so onMouseEvent can disable it.
	 */
	private Panel globalPanel;

	public StEndSms(Application app, Config config) {
		super(app, config);
		// Defaults to false, so without the key a tap finishes with type 6 rather than going back
		// with 4.
		this.viewSms = config.getBoolValue("backward.transition", false);
	}

	public boolean isFinal() {
		return true;
	}

	/**
	 * A tap (type 3) goes back with type 4 after StViewSms, or finishes the application with
	 * type 6 otherwise.
	 */
	public void processMsg(Message msg) {
		switch (msg.getType()) {
		case 3:
			Log.logDebug("Finaliza Recepcion sms " + msg.getData());
			postMsgToApp(viewSms ? 4 : 6);
			break;
		}
	}

	@Override
	public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {
		String sender = getConfig().getValue(AppSms.ATT_SENDER);
		Sms sms = Sms.parseSms(getConfig().getValue(AppSms.ATT_TEXT));

		Point iconSize = scrConfig.getBigIconSize();

		panel.setBackground(getConfig().getColorValue("color"));

		GroupPanel.Data gPanelData = new GroupPanel.Data(1, 1, 2);
		globalPanel = new GroupPanel(panel, gPanelData);
		globalPanel.setBackground(panel.getBackground());
		// Listening on the outer panel too means a tap outside any icon still ends the state.
		globalPanel.addMouseListener(this);
		globalPanel.addPaintListener(new BorderGradient(scrConfig.getDefaultGradientSize()));

		// The sender value must resolve to a contact, since getPicto is called on the result
		// directly.
		Picto picto = contactbase.getByID(sender).getPicto();
		// The sender picto becomes this state's picto.
		setPicto(picto);
		Icon icon = new Icon(globalPanel, picto);
		icon.setBackground(picto.getColor());
		GridCenterData gcData = new GridCenterData();
		gcData.widthHint = iconSize.x;
		gcData.heightHint = iconSize.y;
		icon.setLayoutData(gcData);
		icon.addMouseListener(this);

		gPanelData = new GroupPanel.Data(1, sms.length(), 1);
		GroupPanel smsPanel = new GroupPanel(globalPanel, gPanelData);
		Point size = panel.getSize();
		gcData = new GridCenterData();
		gcData.widthHint = size.x;
		// Full panel width and half its height; for example a 240x320 panel gives the sms row
		// 240x160.
		gcData.heightHint = size.y / 2;
		smsPanel.setLayoutData(gcData);
		smsPanel.setBackground(panel.getBackground());
		smsPanel.addMouseListener(this);
		smsPanel.addPaintListener(new BorderGradient(scrConfig.getDefaultGradientSize()));

		// Each picto gets the same big icon size as the sender icon and forwards taps like it.
		for (Iterator it = sms.iteratePictos(); it.hasNext();) {
			picto = (Picto) it.next();
			icon = new Icon(smsPanel, picto);
			icon.setBackground(picto.getColor());
			gcData = new GridCenterData();
			gcData.widthHint = iconSize.x;
			gcData.heightHint = iconSize.y;
			icon.setLayoutData(gcData);
			icon.addMouseListener(this);
		}

		// Runs once after all children exist, so every grid hint set above is applied together.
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
		// The panel is disabled before the post, so it is already inactive when the message is
		// handled.
		globalPanel.setEnabled(false);
		Log.logDebug("se ha pulsado " + event.component);
		postMsgToApp(3, event.component);
	}
}
