/*
 * Converts every .conf file in a freshly prepared base directory's config folder to XML and checks
 * the result. It writes two valid files and one malformed file, then runs FileToXML.main once.
 * Each XML file must read back exactly what FileConfig parses from its source. The malformed file
 * must yield no XML, only a log entry.
 */
package org.selralio.azahar.updater;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.selralio.azahar.BaseDir;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.FileConfig;
import org.selralio.azahar.core.config.FileToXML;
import org.selralio.azahar.core.config.XMLConfig;

class FileToXMLIT {

	@Test
	void eachGoodConfFileBecomesTheXmlFileThatReadsBackTheSameValuesAndABadOneIsLogged() throws Exception {
		File config = new File(BaseDir.prepare(), "config");
		// The content covers repeated and nested sections, a comment line, XML-special characters
		// that must survive escaping, and an "=" inside a value that must not split the pair.
		Files.writeString(new File(config, "services.conf").toPath(), """
				# servicios
				service {
					serviceclass = org.selralio.azahar.services.notifications.INotificationService
					application {
						name = org.selralio.azahar.apps.hola.AppHola
						mode = NO_INTERRUPT
					}
				}
				service {
					serviceclass = org.selralio.azahar.services.alarms.IAlarmsService
				}
				title = Menú <principal> & "más"
				expr = a=b
				""");
		Files.writeString(new File(config, "log.conf").toPath(), "viewdebug = true\n");
		// The second line is neither a key = value pair nor a section opener.
		Files.writeString(new File(config, "bad.conf").toPath(), "a {\nneither a value nor a section\n}\n");

		FileToXML.main(new String[0]);

		Config xml = XMLConfig.load("services");
		assertEquals(FileConfig.load("services").toString(), xml.toString());
		assertEquals("Menú <principal> & \"más\"", xml.getValue("title"));
		assertEquals("a=b", xml.getValue("expr"));
		assertEquals("NO_INTERRUPT", xml.getSection("service").getSection("application").getValue("mode"));
		assertEquals(2, xml.getSections("service").size());
		assertTrue(XMLConfig.load("log").getBoolValue("viewdebug"));
		assertFalse(new File(config, "bad.xml").exists());
		assertTrue(Files.readString(new File(config, "../log/filetoxml.log").toPath()).contains("bad.conf:line 2"));
	}
}
