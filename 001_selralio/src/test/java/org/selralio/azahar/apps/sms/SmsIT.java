/*
 * Drives the messages application end to end with standard output captured: composing a message to
 * a contact and sending it, listing the stored messages and reading one, then receiving one
 * through the key of the messaging service. The sent text is checked in the captured output, and
 * the received one against the first entry of the message database.
 */
package org.selralio.azahar.apps.sms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.selralio.azahar.core.Device;
import org.selralio.azahar.core.contacts.ContactBase;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.services.sms.SmsDB;
import org.selralio.azahar.services.sms.SmsStored;

class SmsIT {

	private static List<String> shown() {
		return Device.icons().stream().map(i -> i.getPicto().getName()).collect(Collectors.toList());
	}

	@Test
	void aComposedMessageIsSentTheStoredOnesAreListedAndAnIncomingOneIsRead() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Output is redirected before the program starts, so everything the sending service prints
		// lands in out; the finally puts the real stream back even when an assertion fails.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			composeSendAndRead(out);
		} finally {
			System.setOut(stdout);
		}
	}

	private void composeSendAndRead(ByteArrayOutputStream out) throws Exception {
		Device.start();

		Device.tap(Device.icon("mensajes"));
		Device.tap(Device.icon("crear mensaje sistema"));
		Device.tap(Device.icon("tia ana"));
		Device.tap(Device.icon("ven a casa"));
		Device.tap(Device.icon("te quiero"));
		// the two chosen pictos leave the grid for the message strip below it
		Device.waitFor("the message", 10, () -> shown().equals(List.of("estoy bien", "llegare tarde", "ven a casa", "te quiero")));
		List<Icon> icons = Device.icons();
		Device.tap(icons.get(icons.size() - 1));
		Device.tap(Device.icon("enviar mensaje sistema"));
		Device.tap(Device.icon("mensaje enviado sistema"));
		Device.menu();
		// the stand-in service of a PC prints what a phone would send
		assertTrue(out.toString(StandardCharsets.UTF_8).contains("Tía Ana 600000001: ven a casa;;te quiero"), out.toString());

		Device.tap(Device.icon("mensajes"));
		Device.tap(Device.icon("mensaje recibido sistema"));
		Device.waitFor("the stored messages", 10, () -> shown().equals(List.of("tia ana", "ven a casa", "te quiero", "abuela rosa", "estoy bien")));
		Device.tap(Device.icon("abuela rosa"));
		Device.waitFor("the message read", 10, () -> shown().equals(List.of("abuela rosa", "estoy bien")));
		Device.tap(Device.icon("estoy bien"));
		Device.menu();

		// the key of the stand-in service: a message from a contact arrives, is stored and notified
		Device.key('s');
		Device.confirm("ojo sistema", 10);
		Device.icon("mensaje recibido sistema");
		Device.sleep(1000); // the picto plays its sound before it takes a tap
		Device.tap(Device.icon("mensaje recibido sistema"));
		SmsStored[] stored = SmsDB.getInstance().get();
		assertEquals(3, stored.length);
		// The sender is stored as a contact ID, so the contact base gives the picto name that the
		// screen shows.
		String sender = ContactBase.getInstance().getByID(stored[0].getSender()).getPicto().getName();
		Device.waitFor("the message received", 10, () -> shown().equals(
				(sender + ";;" + stored[0].getText()).replace(";;", "\n").lines().collect(Collectors.toList())));
		Device.tap(Device.icon(sender));
		Device.menu();
		Device.exit();
	}
}
