package org.selralio.azahar.core;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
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
		base = BaseDir.prepare();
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
		return ui(() -> {
			List<Icon> icons = new ArrayList<>();
			collect(Manager.getInstance().getScreenManager().getManagedPanel().getAppPanel(), icons);
			return icons;
		});
	}

	private static void collect(Component component, List<Icon> icons) {
		if (!component.isVisible()) {
			return;
		}
		if (component instanceof Icon && ((Icon) component).getPicto() != null) {
			icons.add((Icon) component);
		}
		if (component instanceof Panel) {
			for (Component child : ((Panel) component).getChildren()) {
				collect(child, icons);
			}
		}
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

	/** Taps the centre of an icon. */
	public static void tap(Icon icon) {
		Rectangle r = ui(() -> icon.getScreenBounds());
		click(r.x + r.width / 2, r.y + r.height / 2);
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

	/** The exit gesture: bottom-left, top-right, bottom-left; then the dialog's Exit button. */
	public static void exit() {
		org.eclipse.swt.graphics.Rectangle area = ui(() -> shell.getClientArea());
		click(10, area.height - 10);
		click(area.width - 10, 10);
		click(10, area.height - 10);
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
