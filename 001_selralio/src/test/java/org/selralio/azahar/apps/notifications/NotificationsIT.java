package org.selralio.azahar.apps.notifications;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.selralio.azahar.core.Device;
import org.selralio.azahar.core.ui.panel.GroupPanel;

class NotificationsIT {

	@Test
	void eachModeOfServicesXmlTakesAnIncomingMessageAndTheMissedOnesAreListedAndCleared() throws Exception {
		Device.start();
		assertFalse(Device.icons().stream().anyMatch(i -> i.getPicto().getName().equals("eventos sistema")));

		// the main menu asks (ASK_USER); the message turned down is kept as missed
		Device.key('s');
		Device.confirm("atras sistema", 10);
		Device.icon("eventos sistema");

		// Mensajes goes on undisturbed (NO_INTERRUPT); the message is missed too
		Device.tap(Device.icon("mensajes"));
		Device.icon("crear mensaje sistema");
		Device.key('s');
		Device.sleep(1000);
		assertEquals("org.selralio.azahar.apps.sms.AppSms", Device.current());
		Device.tap(Device.icon("mensaje recibido sistema"));
		Device.waitFor("the stored messages", 10, () -> Device.components(GroupPanel.class).size() == 4);
		Device.tap(Device.components(GroupPanel.class).get(0));
		Device.waitFor("the message", 10, () -> Device.components(GroupPanel.class).size() == 2);
		Device.tap(Device.icons().get(0));
		Device.menu();

		// the personal guide gives way at once (AUTOMATIC): the message is shown, and done with
		Device.tap(Device.icon("guia"));
		Device.icon("comida");
		Device.key('s');
		Device.icon("mensaje recibido sistema");
		Device.sleep(1000); // the picto plays its sound before it takes a tap
		Device.tap(Device.icon("mensaje recibido sistema"));
		Device.waitFor("the message", 10, () -> Device.icons().size() >= 2);
		Device.tap(Device.icons().get(0));
		Device.icon("comida");
		assertEquals("org.selralio.azahar.apps.asisoy.AppAsisoy", Device.current());
		Device.tap(Device.icon("comida"));
		Device.waitFor("the messages of the guide", 10, () -> Device.components(GroupPanel.class).size() == 2);
		Device.tap(Device.components(GroupPanel.class).get(0));
		Device.waitFor("the message", 10, () -> Device.components(GroupPanel.class).isEmpty());
		Device.tap(Device.icon("yo"));
		Device.menu();

		// the two missed ones wait behind the notification icon, and go with a tap on the list
		Device.tap(Device.icon("eventos sistema"));
		Device.tap(Device.icon("mensaje recibido sistema"));
		Device.waitFor("the missed messages", 10, () -> Device.components(GroupPanel.class).size() == 2);
		Device.tap(Device.components(GroupPanel.class).get(1));
		Device.menu();
		assertFalse(Device.icons().stream().anyMatch(i -> i.getPicto().getName().equals("eventos sistema")));
		Device.exit();
	}
}
