/*
 * Drives the menus through their own key handling: the main menu's items and highlight, the screen
 * each item opens, the way back, and a long text page's wrapping and scroll limit. A fresh main
 * menu is shown before each test, so its highlight starts on the first item. ExitTest and PlayTest
 * reuse choose and screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

	static GameMidlet midlet;

	@BeforeClass
	public static void start() {
		midlet = GameRunner.start();
	}

	@Before
	public void showMainMenu() {
		GameRunner.toMainMenu();
	}

	static ScrollableScreen screen() {
		return (ScrollableScreen) GameRunner.current();
	}

	/** Moves the highlight down to the item and chooses it with 5. */
	static void choose(String item) {
		ScrollableScreen menu = screen();
		// The 8 key wraps round the menu, so the loop ends for any listed item, wherever the
		// highlight is.
		int index = menu.items.indexOf(item);
		assertTrue(item + " listed", index >= 0);
		while (menu.selected != index) {
			menu.keyPressed(Canvas.KEY_NUM8);
		}
		menu.keyPressed(Canvas.KEY_NUM5);
		// Waits only until some other screen is current, not for a particular one.
		GameRunner.waitUntil(item, () -> GameRunner.current() != menu);
	}

	/** Leaves a page with a key that does not scroll: the main menu is built again. */
	static void leave(ScrollableScreen page, int key) {
		page.keyPressed(key);
		GameRunner.waitForMainMenu(page);
		assertEquals("New game", screen().items.elementAt(0));
	}

	static String text(ScrollableScreen s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.lines.size(); i++) {
			b.append(s.lines.elementAt(i)).append('\n');
		}
		return b.toString();
	}

	@Test
	public void startReachesTheMainMenu() {
		assertEquals(Arrays.asList("New game", "High scores", "Help", "Options", "About", "Exit"),
				screen().items);
		assertEquals(42, midlet.menuScreen.str.length);
	}

	@Test
	public void highlightMovesAndWrapsRound() {
		ScrollableScreen menu = screen();
		int last = menu.items.size() - 1;
		// Up from the first item wraps to the last, and down from the last wraps back to 0.
		menu.keyPressed(Canvas.KEY_NUM2);
		assertEquals(last, menu.selected);
		// getKeyCode gives the device's code for a game action, so the arrow keys are tested as
		// well as 2 and 8.
		menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
		assertEquals(0, menu.selected);
		menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
		assertEquals(1, menu.selected);
		menu.keyPressed(menu.getKeyCode(Canvas.UP));
		assertEquals(0, menu.selected);
	}

	@Test
	public void eachItemOpensItsScreenAndComesBack() {
		choose("High scores");
		ScrollableScreen table = screen();
		// The table has ten places, each a name line and a score line; an empty place reads "-"
		// and "0".
		assertEquals(20, table.lines.size());
		assertEquals("-", table.lines.elementAt(0));
		assertEquals("0", table.lines.elementAt(1));
		// 1 neither scrolls nor chooses, so it leaves the table.
		leave(table, Canvas.KEY_NUM1);

		choose("Help");
		// Newlines become spaces first, since wrapping may split the sentence over lines.
		assertTrue(text(screen()).replace('\n', ' ').indexOf("then walk into the open door. 0 pauses.") > 0);
		leave(screen(), Canvas.KEY_NUM0);

		choose("About");
		String about = text(screen());
		assertTrue(about, about.indexOf("Version: ") >= 0);
		assertTrue(about, about.indexOf("Copyright: Sample Studio\n") >= 0);
		assertTrue(about, about.endsWith("Thanks for playing!\n"));
		leave(screen(), Canvas.KEY_NUM0);

		choose("Options");
		ScrollableScreen options = screen();
		assertEquals(Arrays.asList("Sound on", "Main menu"), options.items);
		// 5 on the first item switches sound and relabels that item; a second press turns it back.
		options.keyPressed(Canvas.KEY_NUM5);
		assertFalse(Effects.sound);
		assertEquals("Sound off", options.items.elementAt(0));
		options.keyPressed(Canvas.KEY_NUM5);
		assertTrue(Effects.sound);
		assertEquals("Sound on", options.items.elementAt(0));
		// The options screen is a menu, so it is left by choosing Main menu rather than by any
		// other key.
		choose("Main menu");
		assertEquals("New game", screen().items.elementAt(0));
	}

	@Test
	public void textPageWrapsAndScrolls() {
		// Built as type 0 with no images and not yet shown; setText wraps to whatever width the
		// canvas reports now.
		ScrollableScreen page = new ScrollableScreen(screen(), "Help", null, null, 0);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 120; i++) {
			text.append("word").append(i).append(' ');
		}
		page.setText(text.toString() + "\nlast");
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		// Every wrapped line fits the screen, and none begins with a space because the rest is
		// trimmed after each break.
		for (int i = 0; i < page.lines.size(); i++) {
			String line = (String) page.lines.elementAt(i);
			assertTrue(line, font.stringWidth(line) <= page.getWidth());
			assertFalse(line, line.startsWith(" "));
		}
		assertEquals("last", page.lines.lastElement());
		// Joined back with spaces, the lines give the text again, so wrapping drops only the
		// spaces it breaks at.
		assertTrue(text(page).replace('\n', ' ').startsWith(text.toString().trim()));

		// more lines than the screen holds: scrolls down to the end and no further
		GameMidlet.instance.setDisplayable(page);
		GameRunner.waitUntil("the page", () -> GameRunner.current() == page);
		// A hundred presses go past any possible end, leaving scroll at its maximum.
		for (int i = 0; i < 100; i++) {
			page.keyPressed(Canvas.KEY_NUM8);
		}
		int end = page.scroll;
		assertTrue(end > 0 && end < page.lines.size());
		page.keyPressed(page.getKeyCode(Canvas.DOWN));
		assertEquals(end, page.scroll);
		page.keyPressed(Canvas.KEY_NUM2);
		assertEquals(end - 1, page.scroll);
		// * does not scroll, so it returns to the main menu.
		leave(page, Canvas.KEY_STAR);
	}
}
