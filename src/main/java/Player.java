import javax.microedition.lcdui.Image;

/**
 * The hero. It walks tile by tile as GameScreen's key flags ask, drops bombs, picks up what lies
 * in its way and dies in fire or at an enemy's touch.
 */
public class Player {

	// pixels walked each update; a divisor of the tile size
	private static final int SPEED = 8;
	// updates of the dying countdown
	private static final int DYING_STEPS = 15;
	// updates of immunity after a new start
	private static final int INVINC_STEPS = 30;
	// updates before a bomb goes off
	private static final int FUSE = 20;
	private static final int GOLD_POINTS = 50;

	public Playfield playfield;
	private GameScreen gameScreen;

	// pixels of the tile's top-left corner
	int x, y;
	// the grid cell under the centre
	int fx, fy;
	int startX, startY;

	// 0 playing, 1 dying
	int mode;
	// the dying countdown
	int step;
	// immunity after a new start
	int invinc;

	int lives;
	// how many bombs may lie at once
	int bombs;
	// the fire's reach
	int flames;
	int points;
	// the special bomb held, or 0
	byte extraBomb;

	// facing, as Enemies' faces: down 0, left 1, up 2, right 3
	byte face;
	// pixels left of the walk to the next tile
	private int span;

	boolean moveLeft, moveRight, moveUp, moveDown;
	boolean moveLeftOnce, moveRightOnce, moveUpOnce, moveDownOnce;
	boolean fire, fireOnce, fireExtra, fireExtraOnce;

	private Image[] images = new Image[4];

	public Player(GameScreen gameScreen) {
		this.gameScreen = gameScreen;
		for (int i = 0; i < images.length; i++) {
			images[i] = GameMidlet.getImage("player" + i);
		}
	}

	Image getImage() {
		return images[face];
	}

	void givePoints(int p) {
		points += p;
	}

	void kill() {
		if (mode == 0 && invinc == 0) {
			mode = 1;
			step = DYING_STEPS;
		}
	}

	/**
	 * A new game.
	 */
	void reset() {
		lives = 3;
		bombs = 1;
		flames = 2;
		points = 0;
		extraBomb = 0;
	}

	/**
	 * Back to the level's start.
	 */
	void resetPos() {
		x = startX;
		y = startY;
		fx = playfield.getGridX(x + 16);
		fy = playfield.getGridY(y + 16);
		mode = 0;
		face = Enemies.FACE_DOWN;
		span = 0;
		moveLeft = moveRight = moveUp = moveDown = false;
		moveLeftOnce = moveRightOnce = moveUpOnce = moveDownOnce = false;
		fire = fireOnce = fireExtra = fireExtraOnce = false;
	}

	void update() {
		if (mode == 1) {
			step--;
			if (step > 0) {
				return;
			}
			lives--;
			if (lives > 0) {
				resetPos();
				invinc = INVINC_STEPS;
			} else {
				gameScreen.mode = GameScreen.MODE_GAMEOVER;
			}
			return;
		}
		if (invinc > 0) {
			invinc--;
		}

		// standing on a tile: start a walk
		if (span == 0) {
			byte dir = Enemies.NO_FACE;
			if (moveLeft || moveLeftOnce) {
				dir = Enemies.FACE_LEFT;
			} else if (moveRight || moveRightOnce) {
				dir = Enemies.FACE_RIGHT;
			} else if (moveUp || moveUpOnce) {
				dir = Enemies.FACE_UP;
			} else if (moveDown || moveDownOnce) {
				dir = Enemies.FACE_DOWN;
			}
			moveLeftOnce = moveRightOnce = moveUpOnce = moveDownOnce = false;
			if (dir != Enemies.NO_FACE) {
				face = dir;
				if (playfield.isPassable(fx + dirX(), fy + dirY(), dir)) {
					// the yeti follows this trace
					playfield.trace[fy][fx] = dir;
					span = Playfield.TILESIZE;
				}
			}
		}
		if (span > 0) {
			x += dirX() * SPEED;
			y += dirY() * SPEED;
			span -= SPEED;
		}
		fx = playfield.getGridX(x + 16);
		fy = playfield.getGridY(y + 16);

		if (fireOnce) {
			fireOnce = false;
			playfield.setBomb(Playfield.BOMB, fx, fy, FUSE);
		}
		if (fireExtraOnce) {
			fireExtraOnce = false;
			if (extraBomb != 0 && playfield.setBomb(extraBomb, fx, fy, FUSE)) {
				extraBomb = 0;
			}
		}

		byte effect = playfield.passThrough(fx, fy, true);
		if (effect == Playfield.EFF_BURN) {
			if (!gameScreen.godmode) {
				kill();
			}
		} else if (effect == Playfield.EFF_EXIT) {
			gameScreen.levelClear();
		} else if (effect == Playfield.GOLD) {
			givePoints(GOLD_POINTS);
		} else if (effect == Playfield.POWER_BOMB) {
			bombs++;
		} else if (effect == Playfield.POWER_FLAME) {
			flames++;
		} else if (effect == Playfield.POWER_RINGBOMB) {
			extraBomb = Playfield.RINGBOMB;
		} else if (effect == Playfield.POWER_HUGEBOMB) {
			extraBomb = Playfield.HUGEBOMB;
		}
	}

	private int dirX() {
		return face == Enemies.FACE_LEFT ? -1 : (face == Enemies.FACE_RIGHT ? 1 : 0);
	}

	private int dirY() {
		return face == Enemies.FACE_UP ? -1 : (face == Enemies.FACE_DOWN ? 1 : 0);
	}
}
