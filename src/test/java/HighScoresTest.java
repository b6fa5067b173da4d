/*
 * Tests the high-score table two ways: through the game's own name form and table screen, and
 * directly through HighScores and the record store it is saved to.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoresTest {

	static GameMidlet midlet;

	@BeforeClass
	public static void start() {
		midlet = GameRunner.start();
	}

	@Test
	public void nameEntryPutsTheScoreInTheTableAndTheRecordStore() throws Exception {
		// Forcing game over with 120 points makes 5 open the name form.
		GameScreen game = midlet.menuScreen.gameScreen;
		game.player.points = 120;
		game.mode = GameScreen.MODE_GAMEOVER;
		game.keyPressed('5');
		GameRunner.waitUntil("the name form", () -> GameRunner.current() instanceof Form);
		Form form = (Form) GameRunner.current();
		assertEquals("New high score!", form.getTitle());
		((TextField) form.get(0)).setString("Ann");
		GameRunner.command(form, "OK");
		GameRunner.waitUntil("the table", () -> GameRunner.current() instanceof ScrollableScreen);
		ScrollableScreen table = (ScrollableScreen) GameRunner.current();
		assertEquals("Ann", table.lines.elementAt(0));
		assertEquals("120", table.lines.elementAt(1));
		// Empty places show the name "-", with name and score on alternate lines.
		assertEquals("-", table.lines.elementAt(2));

		HighScores stored = HighScores.loadHighScores();
		assertEquals("Ann", stored.getName(0));
		assertEquals(120, stored.getScore(0));
		assertEquals(0, stored.getScore(1));

		// a score that is no high score goes on to the menu
		game.player.points = 0;
		game.keyPressed('5');
		GameRunner.waitForMainMenu(table);
		assertEquals("New game", ((ScrollableScreen) GameRunner.current()).items.elementAt(0));
	}

	@Test
	public void tableKeepsItsOrderAndOnlyBetterScoresEnter() {
		HighScores.resetHighScores();
		HighScores hs = HighScores.loadHighScores();
		assertFalse(hs.isHighScore(0));
		// Ten rising scores each enter at the top, so the full table runs from 100 down to 10.
		for (int i = 1; i <= 10; i++) {
			assertTrue(hs.setHighScore(i * 10, "p" + i));
		}
		assertEquals("p10", hs.getName(0));
		assertEquals(10, hs.getScore(9));
		// A score equal to the lowest one does not enter a full table.
		assertFalse(hs.isHighScore(10));
		assertFalse(hs.setHighScore(10, "tie"));
		// a new tie ranks above the old one, and the tenth entry drops out
		assertTrue(hs.setHighScore(50, "new"));
		assertEquals("new", hs.getName(5));
		assertEquals("p5", hs.getName(6));
		// Before the tie the scores are 100, 90, 80, 70, 60, 50 (p5), 40, 30, 20, 10. Inserting 50
		// at index 5 pushes p5 to 6 and pushes 10 off the end.
		assertEquals(20, hs.getScore(9));

		// names longer than the name field are cut when read back
		assertTrue(hs.setHighScore(500, "abcdefghijklmn"));
		HighScores stored = HighScores.loadHighScores();
		assertEquals("abcdefghij", stored.getName(0));
		// The 500 entered at the top, so the earlier entry at 5 moved to 6 in the stored table
		// too.
		assertEquals("new", stored.getName(6));

		HighScores.resetHighScores();
		// Resetting brings back the empty name at the top.
		assertEquals("-", HighScores.loadHighScores().getName(0));
	}
}
