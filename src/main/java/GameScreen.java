/*
 * Runs the game screen: a 50 ms timer keeps asking for repaints, while a separate 100 ms timer
 * advances the player and playfield only in play mode. The mode field drives both keyPressed and
 * paint. Outside play, paint draws a message screen and counts cnt down, and that countdown moves
 * the game from level end to the next level start or to game end. Player, Playfield and Enemies
 * are built once in init, linked to each other, and reused across games through reset calls.
 * MenuScreen supplies the display texts and takes over the display for menus, pauses and high
 * scores.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Effects.FullScreen
{

	// mode
	final static int MODE_PLAY = 0;

	final static int MODE_LEVELSTART = 2;
	final static int MODE_LEVELEND = 3;
	final static int MODE_DEAD = 4;
	final static int MODE_GAMEOVER = 5;
	final static int MODE_MENU = 6;
	final static int MODE_GAMEEND = 7;

	private Font baseFont;
	private Font messageFont;
	Image buffer;
	Graphics bufG;

	Player player;
	Playfield playfield;
	Enemies enemies;
	
	/**
	 * Current level number; newGame sets it to 0 and nextLevel increments it before loading, so
	 * the first level played is 1.
	 */
	int level;
	int mode;
	/**
	 * Read by MenuScreen.showMenu, which restores mode from it when mode is MODE_MENU.
	 */
	int prevmode;

	private MenuScreen menuScreen;

	Timer frameUpdateTimer;
	Timer gameUpdateTimer;

	/**
	 * Countdown in paint calls: decremented once per paint outside MODE_PLAY. Level start and game
	 * end ignore keys until it reaches 0.
	 */
	int cnt;

	static GameScreen instance;

	/**
	 * Size used for all drawing, which may be larger than the reported height; see sizeChanged.
	 */
	private int drawWidth;
	private int drawHeight;

	// key sequence '1','9','3','7','1','9' skips the current level
	private int levelCodeIndex = 0;
	private int levelCodeKeys[] = { '1', '9', '3', '7', '1', '9' };
	// key sequence '9','1','7','3','9','1' toggles god mode
	private int godCodeIndex = 0;
	private int godCodeKeys[] = { '9', '1', '7', '3', '9', '1' };
	
	boolean godmode = false;

	/**
	 * sizeChanged runs first so the draw size is known before init creates the playfield. The
	 * playfield is still null at that point, which is why sizeChanged checks it. Any failure is
	 * printed and swallowed, leaving the screen partly built.
	 */
	public GameScreen(MenuScreen ms)
	{

		menuScreen = ms;

		try
		{

			sizeChanged(getWidth(), getHeight());

			// Set before init, because init passes it to the Player constructor.
			instance = this;
			baseFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM);

			messageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM);

			init();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

		/**
	 * Pauses game
	 */
	protected void hideNotify() {
		// Leaving the screen mid-game stops the update timer and opens the menu. Mode stays as it
		// was, so a game in MODE_PLAY is offered Continue, and showNotify restarts it.
		if (mode != MODE_MENU && mode != MODE_GAMEOVER && mode != MODE_GAMEEND) {
		stopGameUpdates();
		menuScreen.showMenu();
		}
	}

	private void init() throws Exception
	{
		player = new Player(instance);
		playfield = new Playfield(28, 28);
		enemies = new Enemies(25);

		// Links the three objects to each other through fields, so each can reach the others it
		// uses.
		player.playfield = playfield;

		playfield.player = player;
		playfield.setDrawDimensions(drawWidth, drawHeight);

		playfield.enemies = enemies;
		enemies.playfield = playfield;
		enemies.player = player;

		player.reset();

		level = 0;
		mode = MODE_LEVELSTART;

		frameUpdateTimer = new Timer();

		// Repaint requests start at once and repeat every 50 ms; the cnt countdown in paint
		// depends on them outside play.
		frameUpdateTimer.schedule(new FrameUpdateTask(), 0, 50);

	}

	public void keyPressed(int keyCode)
	{
		// Only MODE_PLAY forwards keys to handleKey; in MODE_LEVELEND, and in any mode not listed
		// here, key presses are ignored.
		switch (mode)
		{

		case MODE_GAMEOVER:
			showGameOver(player.points);
			break;
		case MODE_LEVELSTART:
			// The first key pressed after the level-start countdown finishes starts play and the
			// update timer.
			if (cnt == 0)
			{
				mode = MODE_PLAY;
				startGameUpdates();
			}
			break;
		case MODE_GAMEEND:
			if (cnt == 0)				
				showGameOver(player.points);
			break;
		case MODE_MENU:
			menuScreen.showMenu();
			break;		
		case MODE_PLAY:
			handleKey(keyCode);
			break;
		}
	}

	private void handleKey(int keyCode){
		// Each secret code advances on a matching key. A wrong key resets it to 0, unless that key
		// is the code's first key, in which case matching restarts at 1. Example for 1,9,3,7,1,9:
		// the keys 1,9,1 leave the index at 1, not 0. Both codes are checked on every key, and the
		// key then still goes on to movement handling.
		if (keyCode == levelCodeKeys[levelCodeIndex])
		{
			levelCodeIndex++;
			if (levelCodeIndex == levelCodeKeys.length)
			{
				levelCodeIndex = 0;
				levelClear();
			}
		}
		else if (keyCode == levelCodeKeys[0])
		{
			levelCodeIndex = 1;
		}
		else
		{
			levelCodeIndex = 0;
		}
		
		if (keyCode == godCodeKeys[godCodeIndex])
		{
			godCodeIndex++;
			if (godCodeIndex == godCodeKeys.length)
			{
				godCodeIndex = 0;
				godmode = !godmode;
			}
		}
		else if (keyCode == godCodeKeys[0])
		{
			godCodeIndex = 1;
		}
		else
		{
			godCodeIndex = 0;
		}	
		
		// Digit keys are tested before game actions, so a digit that the device also maps to a
		// game action takes the digit's meaning. A direction press sets its held flag, clears the
		// opposite one and sets a one-shot flag.
		int gameAction = getGameAction(keyCode);
		if (keyCode == '4')
		{
			player.moveLeft = true;
			player.moveRight = false;
			player.moveLeftOnce = true;
		}
		else if (keyCode == '6')
		{
			player.moveRight = true;
			player.moveLeft = false;
			player.moveRightOnce = true;
		}
		else if (keyCode == '8')
		{
			player.moveDown = true;
			player.moveUp = false;
			player.moveDownOnce = true;
		}
		else if (keyCode == '2')
		{
			player.moveUp = true;
			player.moveDown = false;
			player.moveUpOnce = true;
		}
		else if (keyCode == '5')
		{
			player.fireOnce = true;
		}
		else if (gameAction == LEFT)
		{
			player.moveLeft = true;
			player.moveRight = false;
			player.moveLeftOnce = true;
		}
		else if (gameAction == RIGHT)
		{
			player.moveRight = true;
			player.moveLeft = false;
			player.moveRightOnce = true;
		}
		else if (gameAction == DOWN)
		{
			player.moveDown = true;
			player.moveUp = false;
			player.moveDownOnce = true;
		}
		else if (gameAction == UP)
		{
			player.moveUp = true;
			player.moveDown = false;
			player.moveUpOnce = true;
		}
		else if (gameAction == FIRE)
		{
			player.fireOnce = true;
		}
		else if (keyCode == '7')
		{
			player.fireExtra = true;
			player.fireExtraOnce = true;
		}
		else if (keyCode == '0')
		{
			// '0' pauses: updates stop and the menu is shown, with mode left at MODE_PLAY.
			stopGameUpdates();
			menuScreen.showMenu();
		}
	}
	
	/**
	 * A release clears only the held flags; the one-shot flags set on press are left for the
	 * player to consume.
	 */
	protected void keyReleased(int keyCode)
	{
		if (mode == MODE_PLAY)
		{

			int gameAction = getGameAction(keyCode);
			if (keyCode == '4')
			{
				player.moveLeft = false;
			}
			else if (keyCode == '6')
			{
				player.moveRight = false;
			}
			else if (keyCode == '8')
			{
				player.moveDown = false;
			}
			else if (keyCode == '2')
			{
				player.moveUp = false;
			}
			else if (keyCode == '5')
			{
				player.fire = false;
			}
			else if (gameAction == LEFT)
			{
				player.moveLeft = false;
			}
			else if (gameAction == RIGHT)
			{
				player.moveRight = false;
			}
			else if (gameAction == DOWN)
			{
				player.moveDown = false;
			}
			else if (gameAction == UP)
			{
				player.moveUp = false;
			}
			else if (gameAction == FIRE)
			{
				player.fire = false;
			}
			else if (keyCode == '7')
			{
				player.fireExtra = false;
			}
		}

	}
	
	/**
	 * Stops updates and shows the level-end message for 20 paints; paint then advances the level.
	 */
	public void levelClear(){
		stopGameUpdates();
		mode = MODE_LEVELEND;
		cnt = 20;
	}

	/**
	 * nextLevel increments level, so zeroing it here starts the game at level 1.
	 */
	public void newGame()
	{
		player.reset();
		level = 0;
		nextLevel();
	}

	/**
	 * Resets the playfield before loading the next level's layout. Keys are then ignored on the
	 * level-start screen until 10 paints have passed.
	 */
	public void nextLevel()
	{
		level++;
		playfield.reset();
		playfield.loadLevel(level);
		player.resetPos();
		mode = MODE_LEVELSTART;
		cnt = 10;
	}

	protected void paint(Graphics g)
	{

		g.setFont(baseFont);

		// In play, the playfield draws everything. Otherwise a full-screen message for the current
		// mode is drawn, with texts taken by index from MenuScreen.str, and the mode countdown
		// runs.
		if (mode == MODE_PLAY)
		{
			playfield.updateScreen(g);
		}
		else
		{
			g.setClip(0, 0, drawWidth, drawHeight);
			g.setColor(206,173,115);
			g.fillRect(0, 0, drawWidth, drawHeight);

			g.setColor(17, 17, 17);
			g.setFont(messageFont);

			if (mode == MODE_LEVELSTART)
			{

				g.drawString(menuScreen.str[32] + " " + level,
						drawWidth / 2, drawHeight / 2 - 2, Graphics.HCENTER
								| Graphics.BOTTOM);
				g.drawString(menuScreen.str[34], drawWidth / 2,
						 drawHeight / 2 + 2,
						Graphics.HCENTER | Graphics.TOP);
			}
			else if (mode == MODE_GAMEOVER)
			{
				g.drawString(menuScreen.str[16],
						drawWidth / 2, drawHeight / 2 - 2,
						Graphics.HCENTER | Graphics.BOTTOM);
				g.drawString(menuScreen.str[33] + ": " + player.points,
						drawWidth / 2,  drawHeight / 2 + 2, Graphics.HCENTER
								| Graphics.TOP);
			}
			else if (mode == MODE_LEVELEND)
			{
				g.drawString(menuScreen.str[31],
						drawWidth / 2, drawHeight / 2 - 2,
						Graphics.HCENTER | Graphics.BOTTOM);
				g.drawString(menuScreen.str[33] + ": "
						+ Integer.toString(player.points), drawWidth / 2,
						 drawHeight / 2 + 2, Graphics.HCENTER
								| Graphics.TOP);
			}
			else if (mode == MODE_GAMEEND)
			{
				g.drawString(menuScreen.str[22],
						drawWidth / 2,  drawHeight / 2 - 2, Graphics.HCENTER
								| Graphics.BOTTOM);
				g.drawString(menuScreen.str[23], drawWidth / 2,
						 drawHeight / 2,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString(menuScreen.str[24], drawWidth / 2,
						 drawHeight / 2 + 2 + messageFont.getHeight(),
						Graphics.HCENTER | Graphics.TOP);
			}
			else if (mode == MODE_MENU)
			{
				// In MODE_MENU, each paint hands the display to the high-score screen.
				menuScreen.showHighScores();

			}

			// count time to new mode
			if (cnt > 0)
				cnt--;

			// When the level-end countdown reaches 0, the game either loads the next level or,
			// after the last one, switches to game end. Example: with levCount 3, finishing level
			// 2 loads level 3, and finishing level 3 sets MODE_GAMEEND with cnt 20. Because
			// nextLevel sets MODE_LEVELSTART, the second test cannot also fire in the same paint.
			if (mode == MODE_LEVELEND && cnt == 0
					&& level < playfield.levCount){
					nextLevel();
				}

			if (mode == MODE_LEVELEND && cnt == 0
					&& level == playfield.levCount){
						mode = MODE_GAMEEND;
						cnt = 20;
			}
		}


	}

	/**
	 * A score above the lowest table entry goes to name entry, with newHighScore telling
	 * MenuScreen.commandAction to record player.points; any other score returns to the menu.
	 */
	public void showGameOver(int score)
	{
				if (menuScreen.hs.isHighScore(score))
				{
					menuScreen.newHighScore = true;
					menuScreen.showEnterName();
				}
				else
				{
					menuScreen.showMenu();
				}
	}

	/**
	 * Resumes the update timer on return only when the game was in play, as after Continue sets
	 * MODE_PLAY.
	 */
	protected void showNotify() {
		if (mode==MODE_PLAY) {
			startGameUpdates();
		}
	}

	/**
	 * Two specific reported heights are replaced by larger draw heights; all other sizes are used
	 * as given.
	 */
	protected void sizeChanged(int w, int h) {
		drawWidth = w;
		drawHeight = h;
		if (drawHeight == 146) drawHeight = 160;		
		if (drawHeight == 52) drawHeight = 65;		
		if(playfield != null){
			playfield.setDrawDimensions(drawWidth, drawHeight);
		}
	}

	private void startGameUpdates()
	{

		try
		{
			// On the first call gameUpdateTimer is still null, so cancel throws and the catch
			// skips it. Cancelling any old timer keeps two update timers from running together.
			gameUpdateTimer.cancel();
		}
		catch (Exception e)
		{
		}

		try
		{
			gameUpdateTimer = new Timer();
			// Game logic runs every 100 ms, half the repaint rate.
			gameUpdateTimer.schedule(new GameUpdateTask(), 0, 100);
		}
		catch (Exception e)
		{
		}
	}

	private void stopGameUpdates()
	{
		try
		{
			gameUpdateTimer.cancel();
		}
		catch (Exception e)
		{
		}
	}

	public void updateAll()
	{



	}

	class GameUpdateTask extends TimerTask
	{

		public void run()
		{

			// Cancels itself once the mode leaves MODE_PLAY, so a change of mode alone ends
			// updates, even without stopGameUpdates.
			if (mode != MODE_PLAY)
			{
				cancel();
				return;
			}

			player.update();
			playfield.update();

		}
	}

	class FrameUpdateTask extends TimerTask
	{

		public void run()
		{

			repaint();

		}
	}

}
