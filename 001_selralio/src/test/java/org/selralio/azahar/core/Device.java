package org.selralio.azahar.core;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.selralio.azahar.BaseDir;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Rectangle;
import org.selralio.azahar.core.ui.component.Icon;

/**
 * Starts the device program in this JVM, on a copy of the shipped base directory, and drives it
 * as its user does: real mouse events on the screen (through Display.post), and what the screen
 * shows (the icons of the panel on top).
 */
public final class Device {

	public static File base;
	static Display display;
	static Shell shell;

	private Device() {
	}

	/** Starts Core and waits for the main menu. */
	public static void start() throws Exception {
		start(BaseDir.prepare());
	}

	/** Starts Core on a base directory that BaseDir.prepare() made, and waits for the main menu. */
	public static void start(File prepared) throws Exception {
		base = prepared;
		System.setProperty("org.selralio.azahar.screenSize", "800x480");
		Core.main(new String[0]);
		waitFor("the main menu", 90, () -> Manager.getInstance().getScreenManager().getScreen() != null
				&& "org.selralio.azahar.apps.mainmenu.AppMainMenu".equals(current()));
		display = Display.getDefault();
		shell = ui(() -> display.getShells()[0]);
	}

	/** The class of the application on top, or null while none is. */
	public static String current() {
		try {
			return Manager.getInstance().getCurrentApplication();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The visible icons of the panel on top, with a picto. */
	public static List<Icon> icons() {
		List<Icon> icons = new ArrayList<>();
		for (Icon icon : components(Icon.class)) {
			if (icon.getPicto() != null) {
				icons.add(icon);
			}
		}
		return icons;
	}

	/** The visible components of that type on the panel on top. */
	public static <T> List<T> components(Class<T> type) {
		return ui(() -> {
			List<T> found = new ArrayList<>();
			collect(Manager.getInstance().getScreenManager().getManagedPanel().getAppPanel(), type, found);
			return found;
		});
	}

	private static <T> void collect(Component component, Class<T> type, List<T> found) {
		if (!component.isVisible()) {
			return;
		}
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		if (component instanceof Panel) {
			for (Component child : ((Panel) component).getChildren()) {
				collect(child, type, found);
			}
		}
	}

	/** Waits for the main menu to be back on top, ready for a tap. */
	public static void menu() {
		waitFor("the main menu", 60, () -> "org.selralio.azahar.apps.mainmenu.AppMainMenu".equals(current())
				&& !icons().isEmpty() && icons().get(0).isEnabled());
	}

	/** The files that the sound output played, in order, relative to the base directory. */
	public static List<String> played() {
		List<String> files = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(new File(base, "log/native_audioplayer.log").toPath())) {
				if (line.startsWith("play '")) {
					files.add(line.substring(6, line.lastIndexOf('\'')).replace(base.getPath() + "/", ""));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return files;
	}

	/** Waits for a visible icon of the named picto. */
	public static Icon icon(String picto) {
		Icon[] found = new Icon[1];
		waitFor("the icon " + picto, 30, () -> {
			for (Icon icon : icons()) {
				if (icon.getPicto().getName().equalsIgnoreCase(picto)) {
					found[0] = icon;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * A key press as the display's key filters get it. It is sent to the shell in this JVM: the
	 * program's shell takes no keyboard focus on GTK, so a key of the X server does not reach it.
	 */
	public static void key(char c) {
		ui(() -> {
			Event e = new Event();
			e.character = c;
			e.keyCode = c;
			shell.notifyListeners(SWT.KeyDown, e);
		});
	}

	/** Waits for the notification dialog over the screen and taps its icon of the named picto. */
	public static void confirm(String picto, int seconds) {
		Icon[] found = new Icon[1];
		waitFor("the dialog icon " + picto, seconds, () -> ui(() -> {
			ScreenManager screenManager = Manager.getInstance().getScreenManager();
			List<Icon> icons = new ArrayList<>();
			for (Component child : screenManager.getScreen().getChildren()) {
				if (child != screenManager.getManagedPanel()) {
					collect(child, Icon.class, icons);
				}
			}
			icons.removeIf(i -> !picto.equalsIgnoreCase(i.getPicto().getName()));
			found[0] = icons.isEmpty() ? null : icons.get(0);
			return found[0] != null;
		}));
		tap(found[0]);
	}

	/** Taps the centre of a component, once a layout has given it its place on the screen. */
	public static void tap(Component component) {
		Rectangle[] r = new Rectangle[2];
		waitFor("the place of " + component, 10, () -> {
			r[1] = r[0];
			r[0] = ui(() -> component.getScreenBounds());
			return r[0].width > 0 && r[0].toString().equals(String.valueOf(r[1]));
		});
		click(r[0].x + r[0].width / 2, r[0].y + r[0].height / 2);
	}

	/** A real click at (x, y) of the program's window, by the X server's test extension. */
	public static void click(int x, int y) {
		org.eclipse.swt.graphics.Point p = ui(() -> shell.toDisplay(x, y));
		try {
			new ProcessBuilder("xdotool", "mousemove", "" + p.x, "" + p.y, "click", "1")
					.inheritIO().start().waitFor();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		sleep(200);
	}

	/** The exit gesture: bottom-left, top-right, bottom-left; it opens the tutor-mode dialog. */
	public static void tutorMode() {
		org.eclipse.swt.graphics.Rectangle area = ui(() -> shell.getClientArea());
		click(10, area.height - 10);
		click(area.width - 10, 10);
		click(10, area.height - 10);
	}

	/** The exit gesture, then the dialog's Exit button. */
	public static void exit() {
		tutorMode();
		pressButton(Manager.getLangBundle().getString("tutor_mode_btn_exit"));
		waitFor("the end of the program", 30, () -> !display.getThread().isAlive());
	}

	/** Presses the button of that text in the program's dialogs. */
	public static void pressButton(String text) {
		Button[] found = new Button[1];
		waitFor("the button " + text, 10, () -> ui(() -> {
			for (Shell s : display.getShells()) {
				found[0] = find(s, text);
				if (found[0] != null) {
					return true;
				}
			}
			return false;
		}));
		ui(() -> found[0].notifyListeners(SWT.Selection, new Event()));
	}

	private static Button find(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText())) {
			return (Button) control;
		}
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				Button b = find(child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	public static <T> T ui(Supplier<T> s) {
		Object[] result = new Object[1];
		display.syncExec(() -> result[0] = s.get());
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	static void ui(Runnable r) {
		display.syncExec(r);
	}

	public static void waitFor(String what, int seconds, Supplier<Boolean> condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.get()) {
					return;
				}
			} catch (RuntimeException e) {
				// not there yet
			}
			sleep(200);
		}
		fail("timed out waiting for " + what);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
