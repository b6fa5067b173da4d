/*
 * Checks the rules of play on a 9x9 arena written over the top-left of the loaded level, stepping
 * the game by running its update task directly. Each test starts a new game in play mode, with god
 * mode off, no enemies and old fire burnt out. arena then writes the tiles, clears counters,
 * traces and fire, and puts the player on its start tile. Most tests lay a bomb with a fuse of 1
 * and count the ticks until fire appears, spreads and dies, and the tiles it changes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of play, stepped one game tick at a time on a small arena.
 */
public class RulesTest {

	static GameScreen game;
	static Playfield field;
	static Player player;

	@BeforeClass
	public static void start() {
		game = GameRunner.start().menuScreen.gameScreen;
		field = game.playfield;
		player = game.player;
	}

	@Before
	public void newGame() {
		game.newGame();
		game.mode = GameScreen.MODE_PLAY;
		game.godmode = false;
		game.enemies.reset();
		// let any fire left from another test die out
		for (int i = 0; i < 5; i++) {
			field.update();
		}
	}

	/** Lays out a 9x9 arena from tile letters, as levels.txt writes them, with no enemies. */
	static void arena(int startX, int startY, String... rows) {
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				// Each letter minus 'A' is the tile's byte value, so 'A' is 0 and 'K' is 10.
				field.grid[y][x] = (byte) (rows[y].charAt(x) - 'A');
				// Clears each cell's counter, trace and fire, so nothing from the loaded level's
				// cells carries over.
				field.cnt[y][x] = 0;
				field.trace[y][x] = -1;
				field.firemap[y][x] = 0;
				field.firetype[y][x] = 0;
			}
		}
		// No bomb is counted as lying, so the one-bomb limit starts free.
		field.bombs = 0;
		field.levelClear = false;
		game.enemies.reset();
		// Start tiles become pixels at 32 a tile; resetPos then derives the grid cell from the
		// tile's centre.
		player.startX = startX * 32;
		player.startY = startY * 32;
		player.resetPos();
	}

	static final String[] OPEN = {
		"KKKKKKKKK",
		"KAAAAAAAK",
		"KAAAAAAAK",
		"KAAAAAAAK",
		"KAAAAAAAK",
		"KAAAAAAAK",
		"KAAAAAAAK",
		"KAAAAAAAK",
		"KKKKKKKKK"};

	/** One game tick, as GameScreen's update task runs it. */
	static void tick(int n) {
		for (int i = 0; i < n; i++) {
			// An update task of this game instance, run on the test's own thread.
			game.new GameUpdateTask().run();
		}
	}

	static boolean burning(int x, int y) {
		return field.firetype[y][x] == Playfield.FLAME;
	}

	@Test
	public void fireReachesTheFlamesAndBurnsBricksAndRocks() {
		arena(7, 7,
			"KKKKKKKKK",
			"KAAAAAAAK",
			"KAAALAAAK",
			"KAAAAAAAK",
			"KAMAAAAAK",
			"KAAAKAAAK",
			"KAAAAAAAK",
			"KAAAAAAAK",
			"KKKKKKKKK");
		// (4, 5) is a wall tile, where no bomb can be laid.
		assertFalse(field.setBomb(Playfield.BOMB, 4, 5, 1));
		assertTrue(field.setBomb(Playfield.BOMB, 4, 4, 1));
		// one bomb may lie at a time
		assertFalse(field.setBomb(Playfield.BOMB, 5, 5, 1));
		// By the third tick the fire spans two tiles each way on row 4, and x 7, three tiles away,
		// stays clear.
		tick(3);
		assertTrue(burning(4, 4) && burning(5, 4) && burning(6, 4) && burning(3, 4));
		assertFalse(burning(7, 4));
		// a brick burns and stops the fire; a wall stops it unburnt
		assertTrue(burning(4, 3) && burning(4, 2));
		assertFalse(burning(4, 1) || burning(4, 5) || burning(4, 6));
		// a rock stops it too
		assertTrue(burning(2, 4));
		assertFalse(burning(1, 4));
		// Ten ticks later the flames are out, and the burnt brick has become empty.
		tick(10);
		assertFalse(burning(4, 4));
		assertEquals(Playfield.EMPTY, field.grid[2][4]);
		// a rock takes two hits
		assertEquals(Playfield.ROCK, field.grid[4][2]);
		// A second bomb, laid once the first is gone, hits the rock again and clears it.
		assertTrue(field.setBomb(Playfield.BOMB, 4, 4, 1));
		tick(13);
		assertEquals(Playfield.EMPTY, field.grid[4][2]);
	}

	@Test
	public void fireOpensChestsAndBurnsSpawnersAndEnemiesForPoints() {
		arena(7, 7,
			"KKKKKKKKK",
			"KAAAAAAAK",
			"KAAAAAAAK",
			"KAAAPAAAK",
			"KAAWAWAAK",
			"KAAAAAAAK",
			"KKKKKKKKK",
			"KAAAAAAAK",
			"KKKKKKKKK");
		// A chest's counter holds what it gives when opened.
		field.cnt[4][3] = Playfield.GOLD;
		field.cnt[4][5] = Playfield.POWER_BOMB;
		game.enemies.addEnemy(Enemies.GHOST, 4, 5, Enemies.FACE_DOWN, Enemies.THINKING, 0);
		assertTrue(field.setBomb(Playfield.BOMB, 4, 4, 1));
		tick(1);
		assertEquals(Playfield.TREASURE, field.grid[4][3]);
		assertEquals(Playfield.POWERUP, field.grid[4][5]);
		assertEquals(10 + Enemies.enemyPoints[Enemies.GHOST], player.points);
		// The tile at (4, 3) has not burnt away yet, so the level is not clear.
		assertFalse(field.levelClear);
		tick(1);
		// the fire goes on through an opened chest
		assertTrue(burning(2, 4) && burning(6, 4));
		tick(10);
		assertEquals(Playfield.EMPTY, field.grid[3][4]);
		// Once (4, 3) has burnt away, levelClear is set, and the opened chests stay.
		assertTrue(field.levelClear);
		assertEquals(Playfield.TREASURE, field.grid[4][3]);
	}

	@Test
	public void ringBombBurnsARingOfRadiusTwo() {
		arena(7, 7, OPEN);
		// With a fuse of 1, the whole ring burns on the first tick.
		assertTrue(field.setBomb(Playfield.RINGBOMB, 4, 4, 1));
		tick(1);
		for (int d = -2; d <= 2; d++) {
			assertTrue(burning(2, 4 + d) && burning(6, 4 + d) && burning(4 + d, 2) && burning(4 + d, 6));
		}
		// The centre and the tiles next to it are spared, and no bomb is left counted.
		assertFalse(burning(4, 4) || burning(3, 4) || burning(5, 4) || burning(4, 3) || burning(4, 5));
		assertEquals(0, field.bombs);
	}

	@Test
	public void branchFireSpreadsSidewaysOnlyWithinTheFlames() {
		arena(7, 7, OPEN);
		// A reach of 4 takes the main fire as far as the wall side at x 1.
		player.flames = 4;
		assertTrue(field.setBomb(Playfield.BRANCHBOMB, 4, 4, 1));
		tick(4);
		assertTrue(burning(1, 4) && burning(3, 3) && burning(5, 5));
		// side fires reach the flames less two; none start where the flames end
		assertFalse(burning(3, 2) || burning(2, 3) || burning(1, 3) || burning(7, 5));
	}

	@Test
	public void fireOnASwitchTogglesItsGates() {
		// Puts a switch at (4, 2) with id 1 in its counter, gates with the same id at (2, 6) and
		// (6, 6), and a gate with id 2 at (7, 7).
		arena(1, 7,
			"KKKKKKKKK",
			"KAAAAAAAK",
			"KAAAQAAAK",
			"KAAAAAAAK",
			"KAAAAAAAK",
			"KAAAAAAAK",
			"KKSKKKUKK",
			"KAAAAAASK",
			"KKKKKKKKK");
		field.cnt[2][4] = 1;
		field.cnt[6][2] = 1;
		field.cnt[6][6] = 1;
		// a gate of another switch
		field.cnt[7][7] = 2;
		// The closed gate blocks the way before any fire.
		assertFalse(field.isPassable(2, 6, -1));
		assertTrue(field.setBomb(Playfield.BOMB, 4, 4, 1));
		// The switch turns on when fire reaches it on the second tick, and its gates open one tick
		// later.
		tick(2);
		assertEquals(Playfield.SWITCH_ON, field.grid[2][4]);
		tick(1);
		assertEquals(Playfield.SGATEV_OPEN, field.grid[6][2]);
		assertEquals(Playfield.SGATEH_OPEN, field.grid[6][6]);
		// Only the gates with the switch's id change.
		assertEquals(Playfield.SGATEV_CLOSED, field.grid[7][7]);
		assertTrue(field.isPassable(2, 6, -1));
		// After the fire dies, a second blast turns the switch off and closes its gates again.
		tick(10);
		assertTrue(field.setBomb(Playfield.BOMB, 4, 4, 1));
		tick(3);
		assertEquals(Playfield.SWITCH_OFF, field.grid[2][4]);
		assertEquals(Playfield.SGATEV_CLOSED, field.grid[6][2]);
		assertEquals(Playfield.SGATEH_CLOSED, field.grid[6][6]);
	}

	@Test
	public void walkingPicksUpTreasureAndPowerUps() {
		arena(1, 1,
			"KKKKKKKKK",
			"KAYeeeeAK",
			"KKKKKKKKK",
			"KAAAAAAAK",
			"KAAAAAAAK",
			"KAAAAAAAK",
			"KAAAAAAAK",
			"KAAAAAAAK",
			"KKKKKKKKK");
		// Each power-up tile's counter says which power-up it gives.
		field.cnt[1][3] = Playfield.POWER_BOMB;
		field.cnt[1][4] = Playfield.POWER_FLAME;
		field.cnt[1][5] = Playfield.POWER_RINGBOMB;
		field.cnt[1][6] = Playfield.POWER_HUGEBOMB;
		// the special bomb needs a power-up first
		game.keyPressed('7');
		// With no special bomb held, 7 lays nothing.
		tick(1);
		assertEquals(0, field.bombs);

		game.keyPressed('6');
		// Four ticks of 8 pixels walk one 32-pixel tile, onto the gold at (2, 1), worth 50 points.
		tick(4);
		assertEquals(64, player.x);
		assertEquals(50, player.points);
		assertEquals(Playfield.EMPTY, field.grid[1][2]);
		// the way it went, for the yeti
		assertEquals(Enemies.FACE_RIGHT, field.trace[1][1]);
		// Each further tile picks up the next power-up: one more bomb, then one more flame, then
		// the ring bomb, then the huge bomb.
		tick(4);
		assertEquals(2, player.bombs);
		tick(4);
		assertEquals(3, player.flames);
		tick(4);
		// Releasing 6 stops the walk on (5, 1), where 7 lays the ring bomb just picked up.
		game.keyReleased('6');
		game.keyPressed('7');
		tick(1);
		assertEquals(Playfield.RINGBOMB, field.firetype[1][5]);
		// the special bomb is used up
		game.keyPressed('6');
		game.keyReleased('6');
		tick(4);
		// On (6, 1) the huge bomb is picked up, and 7 lays it there.
		assertEquals(6 * 32, player.x);
		game.keyPressed('7');
		tick(1);
		assertEquals(Playfield.HUGEBOMB, field.firetype[1][6]);
		game.keyPressed('6');
		game.keyReleased('6');
		tick(4);
		// On (7, 1) nothing is held again, so 7 lays nothing.
		game.keyPressed('7');
		tick(1);
		assertEquals(0, field.firetype[1][7]);
		// walls stop the walk
		game.keyPressed('8');
		game.keyReleased('8');
		tick(4);
		assertEquals(7 * 32, player.x);
		assertEquals(32, player.y);
	}

	@Test
	public void deathCostsALifeAndTheLastOneEndsTheGame() {
		arena(1, 1, OPEN);
		// Two tiles right in 8 ticks put the player on (3, 1).
		game.keyPressed(game.getKeyCode(GameScreen.RIGHT));
		tick(8);
		assertEquals(3, player.fx);
		field.firetype[1][3] = Playfield.FLAME;
		// Standing in flame, the player starts dying.
		tick(1);
		assertEquals(1, player.mode);
		// Thirty ticks cover the dying countdown; the player comes back on the start tile with one
		// life fewer and immune for a while.
		tick(30);
		assertEquals(2, player.lives);
		assertEquals(0, player.mode);
		assertEquals(32, player.x);
		assertTrue(player.invinc > 0);
		// immune for a while after the new start
		player.kill();
		assertEquals(0, player.mode);
		// The immunity runs out within these ticks.
		tick(30);

		// god mode spares it from fire and enemies
		game.godmode = true;
		field.firetype[1][1] = Playfield.FLAME;
		game.enemies.addEnemy(Enemies.BUG, 1, 1, Enemies.FACE_DOWN, Enemies.THINKING, 0);
		tick(1);
		assertEquals(0, player.mode);
		game.godmode = false;
		field.firetype[1][1] = 0;
		game.enemies.reset();
		// Without god mode, an enemy on the player's tile kills it.
		game.enemies.addEnemy(Enemies.BUG, 1, 1, Enemies.FACE_DOWN, Enemies.THINKING, 0);
		tick(1);
		assertEquals(1, player.mode);
		tick(30);
		assertEquals(1, player.lives);

		game.enemies.reset();
		// These ticks end the immunity, so killing the last life sets game over.
		tick(30);
		player.kill();
		tick(30);
		assertEquals(GameScreen.MODE_GAMEOVER, game.mode);
		assertEquals(0, player.lives);
	}

	@Test
	public void theYetiFollowsThePlayersTrace() throws Exception {
		arena(1, 1, OPEN);
		// A tile down and then a tile right, each recorded in trace on the tile walked from.
		game.keyPressed('8');
		game.keyReleased('8');
		tick(4);
		game.keyPressed('6');
		game.keyReleased('6');
		tick(4);
		assertEquals(Enemies.FACE_DOWN, field.trace[1][1]);
		assertEquals(Enemies.FACE_RIGHT, field.trace[2][1]);
		int slot = game.enemies.addEnemy(Enemies.YETI, 1, 1, Enemies.FACE_LEFT, Enemies.THINKING, 0);
		// The enemies array is private, so it is read by reflection to follow the yeti.
		java.lang.reflect.Field all = Enemies.class.getDeclaredField("enemies");
		all.setAccessible(true);
		Enemies.Enemy yeti = ((Enemies.Enemy[]) all.get(game.enemies))[slot];
		// a tile down, then a tile right, as the player went
		tick(11);
		assertEquals(32, yeti.x);
		assertEquals(64, yeti.y);
		// Eleven more ticks bring the yeti the next tile along the trace.
		tick(11);
		assertEquals(64, yeti.x);
		assertEquals(64, yeti.y);
	}

	@Test
	public void aCleanLevelOpensItsDoorAndTheDoorLeadsOn() {
		arena(4, 7,
			"KKKKKKKKK",
			"KPAAAAAAK",
			"KAAAAAAAK",
			"KAAAAAAAK",
			"KAAAAAAAK",
			"KAAAAAAAK",
			"KAAAAAAAK",
			"KAAAAAAAK",
			"KKKKNKKKK");
		// The door stays closed while the tile at (1, 1) stands.
		tick(3);
		assertEquals(Playfield.CLOSED_DOOR, field.grid[8][4]);
		assertFalse(field.isPassable(4, 8, -1));
		field.grid[1][1] = Playfield.EMPTY;
		// Emptying that tile opens the door within two ticks.
		tick(2);
		assertEquals(Playfield.OPEN_DOOR, field.grid[8][4]);
		// Walking down onto the open door ends the level.
		game.keyPressed('8');
		tick(4);
		assertEquals(GameScreen.MODE_LEVELEND, game.mode);

		Graphics g = Image.createImage(176, 220).getGraphics();
		// Painting moves the level-end sequence on; twenty paints reach the next level's start.
		for (int i = 0; i < 20; i++) {
			game.paint(g);
		}
		assertEquals(2, game.level);
		assertEquals(GameScreen.MODE_LEVELSTART, game.mode);

		// after the last level, the game-end message, then the game-over path
		game.level = field.levCount;
		game.levelClear();
		for (int i = 0; i < 20; i++) {
			game.paint(g);
		}
		assertEquals(GameScreen.MODE_GAMEEND, game.mode);
		// The first 5 does not leave the end message; after more paints, 5 goes back to the main
		// menu.
		game.keyPressed('5');
		assertEquals(GameScreen.MODE_GAMEEND, game.mode);
		for (int i = 0; i < 20; i++) {
			game.paint(g);
		}
		Object before = GameRunner.current();
		game.keyPressed('5');
		GameRunner.waitForMainMenu(before);
	}

	@Test
	public void everyLevelLoadsWithAStartADoorAndSomethingToClear() {
		// Three levels are loaded. Each must set a start on a passable cell and have exactly one
		// closed door. Each must also hold spawners or enemies, with update's return added to the
		// spawner count.
		assertEquals(3, field.levCount);
		for (int level = 1; level <= field.levCount; level++) {
			player.startX = -1;
			field.loadLevel(level);
			assertTrue(player.startX >= 0);
			assertTrue(field.isPassable(player.fx, player.fy, -1));
			int doors = 0;
			int spawners = 0;
			for (int y = 0; y < field.height; y++) {
				for (int x = 0; x < field.width; x++) {
					doors += field.grid[y][x] == Playfield.CLOSED_DOOR ? 1 : 0;
					spawners += field.grid[y][x] == Playfield.SPAWNER ? 1 : 0;
				}
			}
			assertEquals(1, doors);
			assertTrue(spawners + game.enemies.update() > 0);
		}
	}
}
