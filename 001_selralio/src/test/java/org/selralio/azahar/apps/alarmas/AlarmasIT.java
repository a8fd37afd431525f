package org.selralio.azahar.apps.alarmas;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.selralio.azahar.BaseDir;
import org.selralio.azahar.core.Device;
import org.selralio.azahar.core.ui.component.ClockBar;
import org.selralio.azahar.services.alarms.scheduled.ScheduledAlarmsService;
import org.selralio.azahar.services.notifications.WrongNotificationFormatException;

class AlarmasIT {

	@Test
	void theShippedAlarmFiresAtItsTimeAndRunsPrealarmAlarmAndMessage() throws Exception {
		// The device's clock is set to 07:59:30; the shipped alarm rings at 08:00 after a prealarm,
		// here of 5 s instead of a minute, so its notification comes 25 s after the start. The other
		// alarm is enabled with no day, as the tutor can save it, and put first: it never rings and
		// keeps no alarm after it from being scheduled.
		int now = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() * 1000;
		int offset = (LocalTime.of(7, 59, 30).toSecondOfDay() * 1000 - now + 86_400_000) % 86_400_000;
		TimeZone.setDefault(new SimpleTimeZone(offset > 43_200_000 ? offset - 86_400_000 : offset, "device"));
		File base = BaseDir.prepare();
		Path alarms = new File(base, "config/AppAlarmas.xml").toPath();
		Files.writeString(alarms, Files.readString(alarms).replace("prealarmtime=\"60000\"", "prealarmtime=\"5000\"")
				.replace("\"false\" time=\"21:00\" daylist=\"0;1;2;3;4;5;6\"", "\"true\" time=\"21:00\" daylist=\"\"")
				.replaceAll("(?s)(  <state id=\"1\".*?/>\n)(.*?/>\n)", "$2$1"),
				StandardCharsets.UTF_8);
		Device.start(base);
		// a pending alarm whose picto is gone is refused, as the notifications read at start skip it
		assertThrows(WrongNotificationFormatException.class,
				() -> new ScheduledAlarmsService().createNotification("ALARM9{otra;8:0;Mon;borrado;lavar cara}"));

		Device.confirm("play sistema", 60);
		Device.waitFor("the prealarm with its clock", 10, () -> Device.components(ClockBar.class).size() == 1
				&& Device.icons().get(0).getPicto().getName().equals("reloj"));
		Device.icon("despertador");
		Device.waitFor("the alarm sound", 10, () -> Device.played().contains("audio/alarms/alarma.wav"));
		Device.tap(Device.icon("despertador"));
		Device.icon("lavar cara");
		assertTrue(Device.played().contains("audio/alarms/voice/aviso.wav"));
		Device.icon("poner ropa");
		Device.icon("tomar desayuno");
		Device.menu();
		Device.exit();
	}
}
