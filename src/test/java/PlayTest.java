/*
 * Each test enters level 1 through newGame, then waits, with a time limit, for positions, tiles
 * and modes to change. The tests cover walking, bombing, pausing to the menu and continuing, and
 * the key codes that switch god mode and clear a level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays through GameScreen's keys, with the game's own timers running.
 */
public class PlayTest {

	static GameMidlet midlet;
	static GameScreen game;

	@BeforeClass
	public static void start() {
		midlet = GameRunner.start();
		game = midlet.menuScreen.gameScreen;
	}

	static void press(int key) {
		// Press and release together, so no held move flag keeps the player walking.
		game.keyPressed(key);
		game.keyReleased(key);
	}

	static void newGame() {
		GameRunner.toMainMenu();
		MenuTest.choose("New game");
		assertSame(game, GameRunner.current());
		assertEquals(GameScreen.MODE_LEVELSTART, game.mode);
		// a key before the countdown ends is dropped
		press('6');
		assertEquals(GameScreen.MODE_LEVELSTART, game.mode);
		GameRunner.waitUntil("the countdown", () -> game.cnt == 0);
		press('6');
		assertEquals(GameScreen.MODE_PLAY, game.mode);
	}

	@Test
	public void walkBombPauseAndContinue() {
		newGame();
		assertEquals(1, game.level);
		// no enemies to cross the walk
		game.enemies.reset();
		Player player = game.player;
		// The start tile is (1, 1), at 32 pixels a tile.
		assertEquals(32, player.x);
		assertEquals(32, player.y);

		press('6');
		GameRunner.waitUntil("a step right", () -> player.x == 64);
		press('5');
		// The bomb lies on the tile the player stands on, grid x 2 after one step right.
		GameRunner.waitUntil("the bomb", () -> game.playfield.firetype[1][2] == Playfield.BOMB);
		press('4');
		GameRunner.waitUntil("a step left", () -> player.x == 32);
		press('8');
		// Stepping down to (1, 2) takes the player off both the row and the column the fire takes.
		GameRunner.waitUntil("a step down", () -> player.y == 64);
		// the fire burns the brick two tiles away, which is gone when the flame dies
		GameRunner.waitUntil("the burnt brick", () -> game.playfield.grid[1][4] == Playfield.EMPTY);
		assertEquals(0, player.mode);
		assertEquals(3, player.lives);

		// 0 pauses: the main menu comes up with Continue, and the game stays in play mode so it
		// can be resumed.
		press('0');
		GameRunner.waitForMainMenu(game);
		assertTrue(MenuTest.screen().items.contains("Continue"));
		assertEquals(GameScreen.MODE_PLAY, game.mode);
		MenuTest.choose("Continue");
		assertSame(game, GameRunner.current());
		press('2');
		GameRunner.waitUntil("a step up", () -> player.y == 32);
	}

	@Test
	public void codesClearTheLevelAndToggleGodMode() {
		newGame();
		// This sequence switches god mode; the reverse sequence clears the level.
		for (int key : new int[] {'9', '1', '7', '3', '9', '1'}) {
			press(key);
		}
		assertTrue(game.godmode);
		for (int key : new int[] {'1', '9', '3', '7', '1', '9'}) {
			press(key);
		}
		assertEquals(GameScreen.MODE_LEVELEND, game.mode);
		GameRunner.waitUntil("level 2", () -> game.level == 2 && game.mode == GameScreen.MODE_LEVELSTART);
		// Entered during level 2's start countdown and again once play resumes, the code leaves
		// god mode on and then off.
		for (int key : new int[] {'9', '1', '7', '3', '9', '1'}) {
			game.keyPressed(key);
		}
		assertTrue(game.godmode);
		GameRunner.waitUntil("the countdown", () -> game.cnt == 0);
		press('6');
		for (int key : new int[] {'9', '1', '7', '3', '9', '1'}) {
			press(key);
		}
		assertFalse(game.godmode);
	}
}
