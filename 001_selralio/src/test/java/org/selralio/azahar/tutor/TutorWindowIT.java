package org.selralio.azahar.tutor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.jupiter.api.Test;
import org.selralio.azahar.BaseDir;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;

/**
 * The tutor started on a copy of the shipped base directory, driven through its window's
 * widgets: the install button of the main panel, the choosers of the export and of a
 * song's sound cancelled, an application's first tab, another screen chosen in hola, an alarm
 * edited in its tab and shown in the alarms list, and Exit, with no exception in the tutor's log.
 */
class TutorWindowIT {

	private static final ResourceBundle TEXT = ResourceBundle.getBundle("org.selralio.azahar.tutor.Tutor");

	private static final String HOLA = "org.selralio.azahar.apps.hola.AppHola";

	private static Display display;

	@Test
	void theMainPanelOpensTheApplicationsAndTheInstallerAndExits() throws Exception {
		// in its own JVM in the base directory, on core.jar as run.sh starts it: the images the
		// tutor takes from its jar are cached from there
		String[] command = {System.getProperty("java.home") + "/bin/java", "-Djna.library.path=lib", "-cp",
				"core.jar:lib/*:" + System.getProperty("java.class.path"), TutorWindowIT.class.getName()};
		// hola's first expression, "Buenos dias" (id 3), gets a main menu access of its own
		File base = BaseDir.prepare();
		Path menu = base.toPath().resolve("config/AppMainMenu.xml");
		Files.writeString(menu, Files.readString(menu).replace("</applications>",
				"<application name=\"" + HOLA + "\" idConf=\"3\" picto=\"buenos dias\"/></applications>"));
		Process process = new ProcessBuilder(command).directory(base).inheritIO().start();
		boolean ended = process.waitFor(180, TimeUnit.SECONDS);
		process.destroyForcibly();
		assertTrue(ended);
		assertEquals(0, process.exitValue());
		boolean kept = false;
		for (Object access : XMLConfig.load("AppMainMenu").getSection("state").getSection("applications").getSections("application"))
			kept |= HOLA.equals(((Config) access).getValue("name")) && ((Config) access).getLongValue("idConf") == 3;
		assertTrue(kept);
	}

	public static void main(String[] args) throws Exception {
		try {
			drive();
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

	private static void drive() throws Exception {
		Thread tutor = new Thread(() -> Tutor.main(new String[0]));
		tutor.start();
		waitFor("the tutor's display", () -> (display = Display.findDisplay(tutor)) != null);

		press(text("label_button_install_uninstall"));
		waitFor("the installed applications", () -> ui(() -> find(Button.class,
				b -> "Radio".equals(b.getText()) && (b.getStyle() & SWT.CHECK) != 0) != null));
		press(text("label_button_close"));

		// the choosers of the export and of a song's sound, cancelled
		press(text("label_button_manager_global_opts"));
		press(text("label_button_export"));
		cancelChooser(text("title_select_folder"));
		press(ResourceBundle.getBundle("org.selralio.azahar.core.Azahar").getString("label_button_cancel"));
		open("org.selralio.azahar.apps.music.AppMusic");
		select(ui(() -> find(TabFolder.class, f -> f.isVisible() && f.getItemCount() > 0)), 2);
		press(text("label_button_search"));
		cancelChooser(text("title_select_file"));
		press(text("label_button_goto_menu"));
		press(text("label_radio_yes"));

		// another category is chosen, which shows its expressions, and hola is saved: the
		// expression being edited keeps its access
		open(HOLA);
		select(ui(() -> find(TabFolder.class, f -> f.isVisible() && f.getItemCount() > 0)), 1);
		ui(() -> {
			Combo categories = find(Combo.class, c -> c.isVisible() && c.indexOf("Sentimientos") >= 0);
			categories.select(categories.indexOf("Sentimientos"));
			categories.notifyListeners(SWT.Selection, new Event());
		});
		press(text("label_button_save"));
		press(ResourceBundle.getBundle("org.selralio.azahar.core.Azahar").getString("label_button_accept"));
		press(text("label_button_goto_menu"));
		press(text("label_radio_yes"));

		open("org.selralio.azahar.apps.alarmas.AppAlarmas");
		TabFolder folder = ui(() -> find(TabFolder.class, f -> f.isVisible() && f.getItemCount() > 0));
		assertEquals(ui(() -> folder.getClientArea()), ui(() -> folder.getItem(0).getControl().getBounds()));

		select(folder, 1);
		ui(() -> {
			Combo alarms = find(Combo.class, c -> c.isVisible() && c.getItemCount() == 2);
			alarms.select(1);
			alarms.notifyListeners(SWT.Selection, new Event());
			Button yes = find(Button.class, b -> b.isVisible() && b.getText().equals(text("label_radio_yes")));
			for (Control option : yes.getParent().getChildren()) {
				if (option instanceof Button)
					((Button) option).setSelection(option == yes);
			}
			yes.notifyListeners(SWT.Selection, new Event());
		});
		select(folder, 0);
		assertEquals(2, ui(() -> all(Label.class,
				l -> l.isVisible() && l.getText().equals(text("label_alarm_active"))).size()));

		press(text("label_button_exit"));
		press(text("label_radio_yes"));
		tutor.join(30000);
		assertFalse(tutor.isAlive());
		assertFalse(Files.readString(Path.of("log/tutor.log")).contains("Exception"));
	}

	/** Opens the application of that class from the main panel. */
	private static void open(String app) {
		waitFor("the application " + app, () -> ui(() -> find(Label.class, l -> app.equals(l.getData("id"))) != null));
		ui(() -> find(Label.class, l -> app.equals(l.getData("id"))).notifyListeners(SWT.MouseUp, new Event()));
	}

	/** The desktop's own file chooser of that title, cancelled with Escape as its user does. */
	private static void cancelChooser(String title) throws Exception {
		new ProcessBuilder("xdotool", "search", "--sync", "--onlyvisible", "--name", title, "windowfocus", "--sync",
				"key", "Escape").inheritIO().start().waitFor();
	}

	private static String text(String key) {
		return TEXT.getString(key);
	}

	/** Presses the visible button of that text, leaving any dialog it opens to the next press. */
	private static void press(String text) {
		Button[] button = new Button[1];
		waitFor("the button " + text,
				() -> ui(() -> (button[0] = find(Button.class, b -> b.isVisible() && text.equals(b.getText()))) != null));
		display.asyncExec(() -> button[0].notifyListeners(SWT.Selection, new Event()));
	}

	private static void select(TabFolder folder, int index) {
		ui(() -> {
			folder.setSelection(index);
			Event event = new Event();
			event.item = folder.getItem(index);
			folder.notifyListeners(SWT.Selection, event);
		});
	}

	private static <T extends Control> T find(Class<T> type, Predicate<T> condition) {
		List<T> found = all(type, condition);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Matching controls of the dialogs, the last opened first, then of the main shell's panel on top. */
	private static <T extends Control> List<T> all(Class<T> type, Predicate<T> condition) {
		List<T> found = new ArrayList<>();
		Shell[] shells = display.getShells();
		for (int i = shells.length - 1; i > 0; i--)
			collect(shells[i], type, condition, found);
		collect(shells[0].getChildren()[0], type, condition, found);
		return found;
	}

	private static <T extends Control> void collect(Control control, Class<T> type, Predicate<T> condition, List<T> found) {
		if (type.isInstance(control) && condition.test(type.cast(control)))
			found.add(type.cast(control));
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren())
				collect(child, type, condition, found);
		}
	}

	/** Runs on the tutor's display thread; a failure is thrown here, not in the tutor. */
	private static <T> T ui(Supplier<T> s) {
		Object[] result = new Object[1];
		display.syncExec(() -> {
			try {
				result[0] = s.get();
			} catch (RuntimeException | AssertionError e) {
				result[0] = e;
			}
		});
		if (result[0] instanceof RuntimeException)
			throw (RuntimeException) result[0];
		if (result[0] instanceof AssertionError)
			throw (AssertionError) result[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	private static void ui(Runnable r) {
		ui(() -> {
			r.run();
			return null;
		});
	}

	private static void waitFor(String what, Supplier<Boolean> condition) {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;) {
			try {
				if (condition.get())
					return;
			} catch (RuntimeException e) {
				// not there yet
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting for " + what);
	}
}
