/*
 * Checks that the sound and vibration choices reach the Settings record store when Exit is chosen,
 * and that loadSettings reads them back and turns both on for a one-byte record. It then checks
 * that the exit question's No leads back to the main menu and its Yes ends the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class ExitTest {

	@Test
	public void optionsAreKeptOnExitThenNoReturnsAndYesEnds() throws Exception {
		GameMidlet midlet = GameRunner.start();
		MenuTest.choose("Options");
		ScrollableScreen options = MenuTest.screen();
		options.keyPressed(Canvas.KEY_NUM5);
		assertEquals("Sound off", options.items.elementAt(0));
		MenuTest.choose("Main menu");

		MenuTest.choose("Exit");
		Displayable ask = GameRunner.current();
		assertEquals("Exit?", ((Form) ask).getTitle());
		// the choices are in the record store, and the next start reads them from there
		assertArrayEquals(new byte[] {0, 1}, SingleItemDB.load("Settings"));
		Effects.sound = true;
		midlet.menuScreen.loadSettings();
		assertFalse(Effects.sound);
		assertTrue(Effects.vibra);
		// unreadable settings turn both on; a missing store reads as nothing
		assertTrue(SingleItemDB.save("Settings", new byte[] {0}));
		midlet.menuScreen.loadSettings();
		assertTrue(Effects.sound && Effects.vibra);
		SingleItemDB.delete("Settings");
		// Deleting a store that is already gone raises nothing, and loading it afterwards gives
		// null.
		SingleItemDB.delete("Settings");
		assertNull(SingleItemDB.load("Settings"));

		// No puts the main menu back, built anew after the form.
		GameRunner.command(ask, "No");
		GameRunner.waitForMainMenu(ask);
		MenuTest.choose("Exit");
		GameRunner.command(GameRunner.current(), "Yes");
		assertNull(GameMidlet.instance);
	}
}
