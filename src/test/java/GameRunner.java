import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode, in the test's JVM, and waits on it.
 */
class GameRunner {

	static GameMidlet start() {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
		waitUntil("the main menu", () -> GameMidlet.instance != null
				&& GameMidlet.instance.menuScreen != null && mainMenu() != null
				&& current() == mainMenu());
		return GameMidlet.instance;
	}

	/** Builds and shows the main menu afresh. */
	static void toMainMenu() {
		Object before = current();
		GameMidlet.instance.menuScreen.showMenu();
		waitForMainMenu(before);
	}

	/**
	 * Waits until the main menu built last, after the screen before, is on show. Leaving the game
	 * screen in play builds it twice: once by the caller and once by the game's hideNotify, which
	 * the phone's event queue runs after the first menu is shown; so the queue is drained twice
	 * and the menu must still be the same.
	 */
	static void waitForMainMenu(Object before) {
		waitUntil("the main menu", () -> {
			Object menu = mainMenu();
			drainEvents();
			drainEvents();
			return current() != before && current() == menu && mainMenu() == menu;
		});
	}

	/** Waits until the phone's event queue has run all that was put on it before this call. */
	static void drainEvents() {
		AtomicBoolean done = new AtomicBoolean();
		Display.getDisplay(GameMidlet.instance).callSerially(() -> done.set(true));
		waitUntil("the event queue", done::get);
	}

	static Object mainMenu() {
		try {
			Field field = MenuScreen.class.getDeclaredField("mainMenu");
			field.setAccessible(true);
			return field.get(GameMidlet.instance.menuScreen);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static Displayable current() {
		return Display.getDisplay(GameMidlet.instance).getCurrent();
	}

	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Presses the command with this label on a screen, as the phone's soft key would.
	 */
	static void command(Displayable screen, String label) throws Exception {
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		Vector all = (Vector) commands.invoke(screen);
		for (int i = 0; i < all.size(); i++) {
			Command c = (Command) all.elementAt(i);
			if (c.getLabel().equals(label)) {
				((CommandListener) listener.invoke(screen)).commandAction(c, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}
}
