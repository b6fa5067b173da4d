/*
 * Holds a tile map as parallel per-cell byte layers and drives bombs, flames and fire particles
 * over it, loads levels from a text resource, and draws the visible part of the map under a status
 * bar. The constructor reads every level string; loadLevel parses one through the nextChar cursor
 * into grid, cnt and the other layers. The player and enemies fields are used by loadLevel, update
 * and updateScreen and must be set before those calls. setFlame records switch hits in
 * nextSwitchActivationId, and update applies that mask one update later, when gates toggle.
 * setBomb and explosions share the bombs counter.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Playfield{
	/**
	 * Number of updates between spawner activations, and the wrap point of the pAnim frame
	 * counter; 120 is a multiple of 4, so the four-step power-up animation stays continuous across
	 * the wrap.
	 */
	private static final int CYCLE_LENGTH = 120;
	public static final int TILESIZE = 32;
	public static final byte ROAD1 = 1;
	public static final byte ROAD2 = 2;
	public static final byte ROAD3 = 3;
	public static final byte ROAD4 = 4;
	public static final byte ROAD5 = 5;
	public static final byte ROAD6 = 6;
	public static final byte ROAD7 = 7;
	public static final byte ROAD8 = 8;
	public static final byte ROAD9 = 9;
	/**
	 * Indexed directly by tile code, so it has one entry for each code from EMPTY up to GOLD (38
	 * in all); for example OPEN_DOOR (14) is true and CLOSED_DOOR (13) is false. A tile code of 38
	 * or more would be out of range here.
	 */
	boolean[] passableTiles = new boolean[] { true, 	true, 	true, 	true, 	true, 	true, 	true, 	true,   true,   true, 	false, false, false, false, true,  false, false, false, false, true, 	false, true, 	true, 	true,   true, 	false, false, false, false, false, true, 	true, 	true, 	true, 	true, 	true,   true, 	true   };
	public static final byte EMPTY = 0x00;
	public static final byte WALL = 0x0A;
	public static final byte BRICK = 0x0B;
	public static final byte ROCK = 0x0C;
	public static final byte OPEN_DOOR = 0x0E;
	public static final byte CLOSED_DOOR = 0x0D;
	public static final byte SGATEH_CLOSED = 0x14;
	public static final byte SGATEH_OPEN = 0x15;
	public static final byte SGATEV_CLOSED = 0x12;
	public static final byte SGATEV_OPEN = 0x13;
	public static final byte SPAWNER = 0x0F;
	public static final byte SWITCH_OFF = 0x10;
	public static final byte SWITCH_ON = 0x11;
	public static final byte CHEST = 0x16;
	public static final byte TREASURE = 0x18;
	public static final byte FLAME = 0x17;
	/**
	 * All bomb codes lie above FLAME, so "firetype > FLAME" is the test for a bomb throughout the
	 * class.
	 */
	public static final byte BOMB = 0x19;
	public static final byte RINGBOMB = 0x1a;
	public static final byte POWERBOMB = 0x1b;
	public static final byte BRANCHBOMB = 0x1c;
	public static final byte HUGEBOMB = 0x1d;
	public static final byte POWER_BOMB = 0x1e;
	public static final byte POWER_FLAME = 0x1f;
	public static final byte POWER_RINGBOMB = 0x20;
	private static final byte POWER_ITEM5 = 0x21;
	private static final byte POWER_ITEM6 = 0x22;
	public static final byte POWER_HUGEBOMB = 0x23;
	public static final byte POWERUP = 0x24;
	public static final byte GOLD = 0x25;
	public static final byte OBJECTIVE_NONE = 0;
	public static final byte OBJECTIVE_COLLECT = 1;
	public static final byte OBJECTIVE_CLEAN = 2;
	
	/**
	 * A moving fire particle in pixel coordinates: each update adds xsp/ysp (one tile per update),
	 * then decrements cnt, the remaining life; type is one of the FIRE_* kinds.
	 */
	public class Fire
	{
		public static final int DATA_LENGTH = 18;
		
		byte cnt;
		int x, y;
		int xsp, ysp;
		byte type;
		
	}
	
	public Enemies enemies;

	public int levCount = 0;
	    
	/**
	 * Images indexed by tile code (45 slots); POWERUP, POWERUP + 1 and POWERUP + 2 double as the
	 * frames of the power-up animation.
	 */
	Image[] allImages;
	
	// tile of each cell
	byte[][] grid;
	// per-tile data: bonus, counters, switch bits
	byte[][] cnt;
	// location occupied by player, ...
	byte[][] occ;
	// game records path
	byte[][] trace;

	// bomb fuse and flame timers
	byte[][] firemap;
	// bomb or flame on each tile
	byte[][] firetype;
	
	/**
	 * Fixed pool of fire particles; a slot is free when its type is FIRE_NONE.
	 */
	private Fire[] fires;

	private static final byte FIRE_NONE = 0;
	public static final byte FIRE_STRAIGHT = 1;
	private static final byte FIRE_BEAM = 3;
	private static final byte FIRE_SPREAD = 4;
	private static final int FIRE_SLOTS = 28;

	/**
	 * Animation frame counter, advanced once per updateScreen call.
	 */
	int pAnim;

	/**
	 * levelText is the level string being parsed and levelPos the nextChar cursor into it.
	 */
	private String[] levels;    
	private int levelPos;
	private String levelText;
	int width, height;
	
	/**
	 * Live bombs on the map; setBomb refuses new ones once it reaches player.bombs, and each
	 * explosion decrements it.
	 */
	int bombs;
	int drawWidth;
	int drawHeight;
	
	// objective of the level
	byte levelObjective;
	// is the level finished?
	boolean levelClear; 
	// bit mask of the switches hit during the current update
	int nextSwitchActivationId;
	/**
	 * Switch bit mask applied during the current update; gates whose cnt shares a bit with it
	 * toggle.
	 */
	int switchActivationId;
	/**
	 * Lowest slot index addFire starts its search from; every slot below it is in use.
	 */
	int firstEmpty;
	
	public Player player;

	Image[] icons;
	
	/**
	 * Parameters give the initial grid size, which loadLevel later replaces with the level's own
	 * dimensions.
	 */
	public Playfield(int size_x, int size_y){
	                
		readLevels();
		
		this.allImages = new Image[0x2d];
		
		width = size_x;
		height = size_y;
		
		allocate(width, height);

		fires = new Fire[FIRE_SLOTS];
		for (int i = 0; i < FIRE_SLOTS; i++) {
			fires[i] = new Fire();
		}
		
		clearFires();

		allImages[EMPTY] = GameMidlet.getImage("grass1");
		allImages[WALL] = GameMidlet.getImage("mountain");
		allImages[BRICK] = GameMidlet.getImage("tree2");
		allImages[CLOSED_DOOR] = GameMidlet.getImage("door1");
		allImages[OPEN_DOOR] = GameMidlet.getImage("door2");
		allImages[SPAWNER] = GameMidlet.getImage("enemy1");
		allImages[ROCK] = GameMidlet.getImage("tree1");
		allImages[SWITCH_OFF] = GameMidlet.getImage("switch1");
		allImages[SWITCH_ON] = GameMidlet.getImage("switch2");
		allImages[SGATEV_CLOSED] = GameMidlet.getImage("sgate0");
		allImages[SGATEV_OPEN] = GameMidlet.getImage("sgate1");
		allImages[SGATEH_CLOSED] = GameMidlet.getImage("sgate2");
		allImages[SGATEH_OPEN] = GameMidlet.getImage("sgate3");
		allImages[CHEST] = GameMidlet.getImage("chest");
		allImages[ROAD1] = GameMidlet.getImage("road1");
		allImages[ROAD2] = GameMidlet.getImage("road2");
		allImages[ROAD3] = GameMidlet.getImage("road3");
		allImages[ROAD4] = GameMidlet.getImage("road4");
		allImages[ROAD5] = GameMidlet.getImage("road5");
		allImages[ROAD6] = GameMidlet.getImage("road6");
		allImages[ROAD7] = GameMidlet.getImage("road7");
		allImages[ROAD8] = GameMidlet.getImage("road8");
		allImages[ROAD9] = GameMidlet.getImage("road9");
		allImages[TREASURE] = GameMidlet.getImage("treasure");	
		allImages[BOMB] = GameMidlet.getImage("fireball");
		allImages[RINGBOMB] = allImages[BOMB];
		allImages[POWERBOMB] = allImages[BOMB];
		allImages[BRANCHBOMB] = allImages[BOMB];
		allImages[HUGEBOMB] = allImages[BOMB];
		
		allImages[POWER_BOMB] = GameMidlet.getImage("poweri1");
		allImages[POWER_FLAME] = GameMidlet.getImage("poweri2");
		allImages[POWER_RINGBOMB] = GameMidlet.getImage("poweri4");
		allImages[POWER_ITEM5] = GameMidlet.getImage("poweri5");
		allImages[POWER_ITEM6] = GameMidlet.getImage("poweri6");
		allImages[POWER_HUGEBOMB] = GameMidlet.getImage("poweri7");
		
		allImages[FLAME] = GameMidlet.getImage("spell2");
		allImages[POWERUP] = GameMidlet.getImage("power0");
		allImages[GOLD] = GameMidlet.getImage("power1");
		allImages[POWERUP + 2] = GameMidlet.getImage("power2");
		
		icons = new Image[4];					
		// The loop runs to 12 but the length check limits it to icon1 through icon4; slot 1 is
		// then overwritten by the bomb image.
		for (int i = 0; i < 12; i++) {
			if (i < icons.length) {
				icons[i] = GameMidlet.getImage("icon" + (i + 1));
			}
		}
		icons[1] = allImages[BOMB];
		
		pAnim = 0;
		
	}

	/**
	 * Reads the levels resource: the first line holds the level count and each following line is
	 * one level string. Text is read into a 1000-character buffer, so each line must fit in it.
	 */
	private void readLevels() {
		Reader reader = null;
		try {
			InputStream input = GameMidlet.instance.getClass().getResourceAsStream("/levels.txt");
			reader = new InputStreamReader(input);
			int maxChars = 1000;
			char[] data = new char[maxChars];
			int pos = 0;
			int filled = 0;
			boolean initialize = true;
			int levelnr = 0;
			// Starting at 1 makes the loop run once for the header line; the parsed header then
			// sets the real count.
			levCount = 1;
			while (levelnr < levCount) {
				int charsRead = reader.read(data, filled, maxChars - filled);
				if (charsRead != -1) {
					filled += charsRead;
				}
				while (pos < filled && data[pos] != '\n') {
					pos += 1;
				}
				// Takes pos - 1 characters, so the character just before the '\n' is left out of
				// the stored line.
				String dataRead = new String(data, 0, pos - 1);
				
				// shift the remaining characters to the front
				int i = 0;
				// Moves the unread characters after the newline to the front so the next read can
				// append behind them.
				for (int j = pos + 1; j < filled; i++, j++) {
					data[i] = data[j];
				}
				filled = i;
				pos = 0;
				
				if (initialize) {
					initialize = false;
					levCount = Integer.parseInt(dataRead);
					levels = new String[levCount];
				} else {
					levels[levelnr++] = dataRead;	
				}
			}
		} catch (Exception e) {
			System.err.println("Exception in ReadLevels: ");
			e.printStackTrace();
		} finally {
			try { if (reader != null) reader.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Returns the slot index used, or -1 when the pool is full; the search never looks below
	 * firstEmpty.
	 */
	public int addFire(byte type, int px, int py, int xsp, int ysp, byte cnt) {
		
		// search for the next empty slot
		int i = firstEmpty; 
		while(i < FIRE_SLOTS && fires[i].type != FIRE_NONE){
			i++;	
		}
		// no empty fire slots: return -1
		if(i == FIRE_SLOTS) return -1;
		
		// fill the empty slot
		fires[i].type = type;
		fires[i].x = px;
		fires[i].y = py;
		fires[i].xsp = xsp;
		fires[i].ysp = ysp;
		fires[i].cnt = cnt;
		// Points at the slot just filled, so the next search starts there and moves past it;
		// releaseFire lowers it again.
		firstEmpty = i;
		return i;
	}
	
	/**
	 * Integer division truncates toward zero; fire positions are tile multiples, so a fire one
	 * tile left of column 0 (-32) maps to -1 and fails the bounds checks.
	 */
	int getGridX(int px){
		return px / TILESIZE; 
	}

	int getGridY(int py){
		return py / TILESIZE;
	}
	
	boolean isBomb(int grid_x, int grid_y){
		if(grid_x < 0 || grid_x >= width || grid_y < 0 || grid_y >= height) return false;
		// bomb types lie above FLAME
		return firetype[grid_y][grid_x] > FLAME;
	}

	/**
	 * No bounds check; callers pass coordinates on the map.
	 */
	boolean isOccupied(int grid_x, int grid_y){
		return occ[grid_y][grid_x] != 0;
	}

	/**
	 * A tile holding a bomb blocks movement whatever its tile code; otherwise the tile code's
	 * passableTiles entry decides.
	 */
	boolean isPassable(int x, int y, int mov_dir){
		if(x < 0 || x >= width || y < 0 || y >= height) return false;

		// bomb on the tile
		if( firetype[y][x] > FLAME ) return false;
		
		return passableTiles[grid[y][x]];
	}

	/**
	 * Levels are numbered from 1; a number past the last level loads the last one. Format:
	 * "width;height;", then width*height tile characters row by row, then an optional 'M'...'M'
	 * enemy section and an optional 'T'...'T' switch and data section, each record ending in ';'.
	 * nextChar returns -1 at the end, and the loops stop only on ';' or a section letter, so every
	 * field needs its terminator.
	 */
	public void loadLevel(int level){
		try{
			level--;
			if(level >= levels.length){
				level = levels.length - 1;
			}
			
			setLevelText(levels[level]);
			int i;
			StringBuffer bl;

			bl = new StringBuffer();
			while((i = nextChar()) != ';'){
				bl.append((char) i);
			}
			width = Integer.parseInt(bl.toString());
			
			bl = new StringBuffer();
			while((i = nextChar()) != ';'){
				bl.append((char) i);
			}
			height = Integer.parseInt(bl.toString());
			allocate(width, height);

			for(int y=0; y<height; y++){
				for(int x=0; x<width; x++){
					i = nextChar();
					// Each character is 'A' plus the tile code: 'A' gives EMPTY, 'K' gives WALL
					// (0x0A).
					grid[y][x] = (byte) (i - 0x41);
					trace[y][x] = (byte) 0xff;
					firemap[y][x] = 0;
					firetype[y][x] = FIRE_NONE;
				}
			}
	
			enemies.reset();
				
			// The enemy section has to come before the switch section, since 'T' is tested only
			// after 'M' has been handled.
			i = nextChar();
			if(i == 'M'){
				boolean more = true;
				while(more){
					bl = new StringBuffer();
					while((i = nextChar()) != ';'){
						if(i == 'M'){
							more = false;
							break;
						}
						bl.append((char) i);
					}
					if(more) enemies.decode(bl.toString());
				}
				i = nextChar();
			}

			if(i == 'T'){
				// switches and gates
				boolean more = true;
				// Each switch record gets the next single bit: 1, 2, 4 and so on. Because
				// switchBit is a byte, the eighth switch gets -128 and from the ninth on the value
				// is 0.
				byte switchBit = 1;
					while (more) {
						bl = new StringBuffer();
						while ((i = nextChar()) != ';') {
							if (i == 'T') {
								more = false;
								break;
							}
							bl.append((char) i);
						}
						if (!more)
							break;
						String ts = bl.toString();
						// assign switch data?
						try {
							// Switch record "sX,Y:gx,gy,gx,gy,...". For "s3,4:7,2,9,2" the switch
							// is at (3,4) and the gates at (7,2) and (9,2).
							if (ts.charAt(0) == 's') {
								String numbers = ts.substring(1);
								int cp1 = numbers.indexOf(',');
								int cp2 = numbers.indexOf(':');
								int cp3 = 0;
								// the coordinates of the switch
								int switchX = Integer.parseInt(numbers.substring(0, cp1));
								int switchY = Integer.parseInt(numbers.substring(cp1 + 1, cp2));
								
								// set the bit for all affected gates
								while (cp3 != numbers.length()) {
									// cp2 marks the separator before the next gate pair, higherCp
									// the comma inside it, and cp3 the comma after it or the
									// string end. In "3,4:7,2,9,2" the first pass reads
									// substring(4,5) and substring(6,7); then cp2 becomes 7.
									int higherCp = numbers.indexOf(',', cp2 + 1);
									cp3 = numbers.indexOf(',', higherCp + 1);
									if (cp3 == -1)
										cp3 = numbers.length();
									int gateX = Integer.parseInt(numbers.substring(cp2 + 1, higherCp));
									int gateY = Integer.parseInt(numbers.substring(higherCp + 1, cp3));
									cp2 = cp3;
									// Adding the bit lets one gate respond to several switches;
									// its cnt becomes the OR of their bits as long as each switch
									// lists it once.
									cnt[gateY][gateX] += switchBit;
								}
								// set this bit for the switch
								cnt[switchY][switchX] = switchBit;
								// The switch tile stores only its own bit, which setFlame ORs into
								// the next activation mask when it is hit.
								switchBit *= 2;
							}
							// else just assign data
							else if (ts.charAt(0) == 'c') {
								// Data record "cX,Y:value" stores a raw cnt value, such as a
								// chest's content (GOLD gives treasure) or a power-up's item code.
								int cp1 = ts.indexOf(',');
								int cp2 = ts.indexOf(':');
								int x = Integer.parseInt(ts.substring(1, cp1));
								int y = Integer.parseInt(ts.substring(cp1 + 1, cp2));
								int value = Integer.parseInt(ts.substring(cp2 + 1));
								cnt[y][x] = (byte) (value);
							}
						} catch (Exception e) {

							System.err.println("Playfield.loadlevel");
							e.printStackTrace();
						}
					}
				}
	
			// For each wall, cnt gets a mask of its wall neighbours: 1 below, 2 left, 4 above, 8
			// right. A wall with walls below and to the right gets 9. This replaces any
			// data-record value on a wall tile.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (grid[y][x] == WALL) {
						byte wCnt = 0;
						if (y < height - 1 && grid[y + 1][x] == WALL) {
							wCnt += 1;
						}

						if (x > 0 && grid[y][x - 1] == WALL) {

							wCnt += 2;

						}
						if (y > 0 && grid[y - 1][x] == WALL) {
							wCnt += 4;

						}
						if (x < width - 1 && grid[y][x + 1] == WALL) {
							wCnt += 8;
						}
						cnt[y][x] = wCnt;
					}
				}
			}
			
			player.resetPos();

			// The objective is always CLEAN here; update then clears the level once its spawner
			// count reaches zero.
			this.levelObjective = OBJECTIVE_CLEAN;
			this.levelClear = false;
		}catch(Exception e){
			e.printStackTrace();
			System.err.println("Playfield.loadlevel2");
		}
	}

	/**
	 * New arrays start zeroed, which is why loadLevel does not clear cnt or occ itself.
	 */
	private void allocate(int w, int h){
		grid = new byte[h][w];
		cnt = new byte[h][w];
		occ = new byte[h][w];
		trace = new byte[h][w];
		firemap = new byte[h][w];
		firetype = new byte[h][w];
		switchActivationId = 0;
		nextSwitchActivationId = 0;
	}

	public static final byte EFF_NONE = 0x00;
	public static final byte EFF_BURN = 0x0a;
	public static final byte EFF_EXIT = 0x0b;
    
	/**
	 * With 2, the tile stays occupied through the first update after this call (2 to 1) and frees
	 * on the second (1 to 0).
	 */
	void occupy(int grid_x, int grid_y){
		// set this place occupied for 2 frames
		this.occ[grid_y][grid_x] = 2;
	}
	
	private void setLevelText(String text){
		levelText = text;
		levelPos = 0;
	}
	
	/**
	 * collect selects whether items are collected. The return values share a space with item codes:
	 * EFF_BURN equals WALL, EFF_EXIT equals BRICK, treasure returns GOLD, and a power-up returns
	 * its cnt item code (0 reads as EFF_NONE).
	 */
	public byte passThrough(int gx, int gy, boolean collect){
		byte reaction = EFF_NONE;
		byte tile = grid[gy][gx];
		
		// burning floor
		if(firetype[gy][gx] == FLAME){
			return EFF_BURN;	
		}
		
		// No bounds check on gx and gy. A flame is tested first, so a burning power-up or treasure
		// tile burns rather than gives its item.
		switch(tile){
		case OPEN_DOOR:
			reaction = EFF_EXIT;
			break;
		case TREASURE:
			if(!collect){
				break;	
			}
			// collect the gold
			reaction = GOLD;
			
			// play sound
			Effects.playSound3();
			
			// remove item from the grid
			grid[gy][gx] = EMPTY;
			break;
		case POWERUP:
			if(!collect){
				break;	
			}
			// The power-up's item code is the value cnt received from the chest's data record.
			reaction = cnt[gy][gx];			

			// play sound
			Effects.playSound3();
			
			// remove item from the grid
			grid[gy][gx] = EMPTY;
			System.out.println("bonus: " + reaction);
			break;
		default:
			break;
		}
		
		return reaction;
	}
	
	/**
	 * Returns -1 once the cursor passes the end of levelText.
	 */
	private int nextChar() {
		if (levelPos >= levelText.length())
			return -1;
		return levelText.charAt(levelPos++);
	}

	private void releaseFire(int i) {
		fires[i].type = FIRE_NONE;
		if (firstEmpty > i) {
			firstEmpty = i;
		}
	}
	
	/**
	 * Clears the map layers and the bomb count but leaves occ and the fire pool unchanged; trace
	 * gets -1, the same byte as the 0xff set by loadLevel.
	 */
	public void reset() {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				grid[y][x] = EMPTY;
				cnt[y][x] = 0;
				trace[y][x] = -1;
				firemap[y][x] = 0;
				firetype[y][x] = FIRE_NONE;
			}
		}
		this.bombs = 0;
	}
	
	private void clearFires() {
		for (int i = 0; i < FIRE_SLOTS; i++) {
			 fires[i].type = FIRE_NONE;
		}
		firstEmpty = 0;
	}

	/**
	 * fuse is the fuse length in updates. The bomb is allowed only on EMPTY or road tiles and not
	 * on another bomb, but a burning tile is accepted. There is no bounds check. bombs counts live
	 * bombs against player.bombs.
	 */
	public boolean setBomb(byte type, int grid_x, int grid_y, int fuse) {
		// Tile codes above ROAD9 (walls, doors, items and the rest) cannot hold a bomb.
		if(bombs >= player.bombs){
			return false;
		} else if(grid[grid_y][grid_x] > ROAD9 || firetype[grid_y][grid_x] > FLAME){
			return false;
		}
		
		// The bomb code goes into firetype and its fuse into firemap; update counts the fuse down
		// and explodes at 0.
		firetype[grid_y][grid_x] = type;
		firemap[grid_y][grid_x] = (byte)fuse;
		bombs++;
		
		return true;
	}
	
	
	void setDrawDimensions(int screenWidth, int screenHeight) {
		this.drawWidth = screenWidth;
		this.drawHeight = screenHeight;
	}

	/**
	 * Returns true when the fire must stop here. burnTime: the timer starts at -burnTime and update
	 * counts it up to 9, so burnTime 1 burns for 10 updates. single_fire marks beams, which
	 * pass through bombs and spawners where straight fire stops.
	 */
	public boolean setFlame(int x, int y, int burnTime, boolean single_fire) {
		if (x < 0 || x >= width || y < 0 || y >= height)
			return true;
		// = true, stop the fire

		byte tile = grid[y][x];
		byte fire = firetype[y][x];
		
		// The fuse becomes at most 1 + burnTime, 2 for the usual burnTime of 1, so a hit bomb goes
		// off within two further update scans.
		if(fire > FLAME){

			// a bomb on this square: shorten its fuse
			firemap[y][x] = (byte)Math.min(firemap[y][x], (byte)(1 + burnTime));			
			if(single_fire)
				return false;
			else
				return true;	
							
		} else if(tile > ROAD9 && tile != POWERUP){
			// Burnt bricks, spawners and worn-out rocks stay in grid until their flame expires in
			// update, which then empties them.
			if(tile == BRICK){
				firetype[y][x] = FLAME;
				firemap[y][x] = (byte) (0 - burnTime);
				return true;

			} else if(tile == CHEST){
				// Unlike other solid tiles, a chest lets the fire continue; it becomes treasure or
				// a power-up and keeps its cnt value as the item.
				firetype[y][x] = FLAME;
				firemap[y][x] = (byte)(0 - burnTime);	
				
				// open the chest, give the item
				// burn the chest!
				if(cnt[y][x] == GOLD){
					// cnt equal to GOLD yields treasure; any other value yields a power-up whose
					// item is that value.
					grid[y][x] = TREASURE;
				}
				else{
					grid[y][x] = POWERUP;
				}
				return false;

			} else if(tile == ROCK){
				// cnt counts non-beam hits up to 2; update removes the rock only when the flame
				// ends with cnt at 2, so two straight hits are needed.
				firetype[y][x] = FLAME;
				firemap[y][x] = (byte) (0 - burnTime);
				// don't overflow; beams don't wear the rock down
				if(cnt[y][x] != 2 && single_fire == false){
					cnt[y][x]++;
				}
				return true;
			} else if(tile == SPAWNER){
				player.givePoints(10);
				firetype[y][x] = FLAME;
				firemap[y][x] = (byte) (0 - burnTime);			
				// beams should go through the spawner
				if(single_fire)
					return false;
				else
					return true;
			} else if(tile == SGATEV_OPEN || tile == SGATEH_OPEN){
				// Open gates burn and let the fire pass.
				firetype[y][x] = FLAME;
				firemap[y][x] = (byte) (0 - burnTime);
				return false;
			} else if(tile == SWITCH_OFF || tile == SWITCH_ON){
				firetype[y][x] = FLAME;
				firemap[y][x] = (byte) (0 - burnTime);
				nextSwitchActivationId = (nextSwitchActivationId | cnt[y][x]);				
				if(tile == SWITCH_OFF)
					grid[y][x] = SWITCH_ON;
				else
					grid[y][x] = SWITCH_OFF;
			}			

			// Remaining solid tiles (wall, closed door, closed gates, open door, treasure) stop
			// the fire without burning.
			return true;
		} else {
			// EMPTY, road and power-up tiles burn and let the fire continue; an existing flame
			// restarts its timer.
			firetype[y][x] = FLAME;
			// counts up each update until the flame dies out
			firemap[y][x] = (byte)(0 - burnTime);
			return false;
		}
	}

	public void update() {
		
		try {
		
		int i;

		int numSpawners = 0;
		
		int dx, dy;
		
		// switches hit during the last update take effect now
		switchActivationId = nextSwitchActivationId;
		// Clearing here means hits during this update's fire processing reach the gates in the
		// next update.
		nextSwitchActivationId = 0;
		
		// Columns in the outer loop; bombs that explode here add fires that the fire loop below
		// moves in the same update.
		for(dx=0; dx<width; dx++){
			for(dy=0; dy<height; dy++){
				
				// decrement the occupation counters
				if(occ[dy][dx] > 0)
					occ[dy][dx]--;
				
				// get the tile composition
				byte tile = grid[dy][dx];

				// A flame timer at 9 ends the flame. A flame set with timer 0 by an explosion
				// lasts 9 updates.
				if (firetype[dy][dx] == FLAME) {
					firemap[dy][dx]++;
					if (firemap[dy][dx] == 9) {						
						firetype[dy][dx] = FIRE_NONE;
						// Only rocks with two hits, spawners and bricks are destroyed; every other
						// tile survives the flame.
						if ((tile == ROCK && cnt[dy][dx] == 2) || tile == SPAWNER || tile == BRICK) {
							grid[dy][dx] = EMPTY;
						}					
						
					}

				} else if (firetype[dy][dx] > FLAME && firetype[dy][dx] != RINGBOMB) {
				
					// A fuse hit by setFlame may already be low; the decrement then reaches 0 on a
					// later scan.
					firemap[dy][dx]--;
					// is the bomb exploding
					if (firemap[dy][dx] == 0) {
						
						byte bombType = firetype[dy][dx];
						
						Effects.playSound1();
						
						bombs--;

						firemap[dy][dx] = 0;

						if(bombType == HUGEBOMB){
							// firetype still holds the bomb code, so this call only adjusts the
							// fuse; the huge bomb then burns just its own tile.
							setFlame(dx, dy, 1, false);
							firetype[dy][dx] = FLAME;
							// the rest of this tile's scan is for door, gate and spawner tiles
							continue;
						}
						
						// BOMB spreads straight fire, BRANCHBOMB spreading fire, and POWERBOMB
						// uses the beam.
						byte whichType;
						if (bombType == BOMB) {
							whichType = FIRE_STRAIGHT;
						} else if (bombType == BRANCHBOMB) {
							whichType = FIRE_SPREAD;
						} else {
							whichType = FIRE_BEAM;
						}
						
						
						// Four fires, one per direction, each with life player.flames + 1. The
						// life is decremented before each burn, so with flames 2 the fire burns
						// tiles at distance 1 and 2, then is released on the third update.
						addFire(whichType, dx * TILESIZE, dy * TILESIZE, -1 * TILESIZE, 0, (byte)(player.flames+1));
						addFire(whichType, dx * TILESIZE, dy * TILESIZE, TILESIZE, 0, (byte)(player.flames+1));
						addFire(whichType, dx * TILESIZE, dy * TILESIZE, 0, -1 * TILESIZE, (byte)(player.flames+1));
						addFire(whichType, dx * TILESIZE, dy * TILESIZE, 0, TILESIZE, (byte)(player.flames+1));
						
						// the bomb tile itself burns
						firetype[dy][dx] = FLAME;
					}

				} else if (firetype[dy][dx] == RINGBOMB) {
				
					// Ring bombs leave no flame on their own tile and play no explosion sound
					// here.
					firemap[dy][dx]--;
					if (firemap[dy][dx] == 0) {
						bombs--;
						
						// explode the ring bomb
						// create a ring of fire
						for(int x=-2; x<=2; x++){
							// Burns the border of the 5×5 square centred on the bomb: 16 tiles
							// from 20 calls, with each corner hit twice.
							setFlame(dx - 2, dy+x, 1, false);
							setFlame(dx + 2, dy+x, 1, false);
							setFlame(dx + x, dy - 2, 1, false);
							setFlame(dx + x, dy + 2, 1, false);
						}
						
						// The bomb tile itself is cleared, not set on fire.
						firetype[dy][dx] = FIRE_NONE;
						firemap[dy][dx] = 0;	
					}
					
				}
				
				// Doors open only in an update that runs after levelClear is set, and they stay
				// open.
				if (tile == CLOSED_DOOR) {
					if (levelClear) {
						grid[dy][dx] = OPEN_DOOR;
					}
				} 
				// check wether gates should be toggled
				else if (tile >= SGATEV_CLOSED && tile <= SGATEH_OPEN && (cnt[dy][dx] & switchActivationId) != 0) {
					// a switch linked to this gate was hit: toggle the gate
						switch(tile){
						// The gate toggles once per update even when several linked switches were
						// hit together, since the test is on the combined mask.
						case SGATEV_CLOSED:
							grid[dy][dx] = SGATEV_OPEN;
							break;
						case SGATEV_OPEN:
							grid[dy][dx] = SGATEV_CLOSED;
							break;
						case SGATEH_CLOSED:
							grid[dy][dx] = SGATEH_OPEN;
							break;
						case SGATEH_OPEN:
							grid[dy][dx] = SGATEH_CLOSED;
							break;
						default:
							break;
						}
				
				}else if(tile == SPAWNER){
					// create an enemy
					numSpawners++;
					// cnt serves as the spawn timer here, so a data record can set a spawner's
					// starting phase; 120 fits in a byte.
					cnt[dy][dx]++;
					// spawner used every x frames
					if(cnt[dy][dx] == CYCLE_LENGTH){	
						// No enemy spawns if the tile is occupied, and the timer restarts either
						// way.
						cnt[dy][dx] = 0;
						if(!isOccupied(dx, dy)){
							enemies.addEnemy(Enemies.BLOB, dx, dy, Enemies.FACE_DOWN, Enemies.THINKING, 0);
						}
					}
				}
			}
		}

		// process the fires
		for(i=0; i<FIRE_SLOTS; i++){
			// Fires added during this loop are moved in the same update if they land in a later
			// slot, and in the next update if they land in an earlier one.
			if(fires[i].type != FIRE_NONE){
				Fire fireData = fires[i];
				// update the fire particle
				fireData.x += fireData.xsp;
				// Moves one tile before burning, so the bomb tile itself is never the first tile a
				// fire burns.
				fireData.y += fireData.ysp;				
				fireData.cnt--;
				
				// fire lives for x ticks
				if(fireData.cnt == 0){
					// A fire whose life runs out is released before it burns the tile it moved
					// onto.
					releaseFire(i);
					continue;	
				}
				
				// in grid coordinates
				int gridX = getGridX(fireData.x);
				// The spread and beam branches below keep a fire alive when setFlame returns
				// false, so it goes on to the next tile.
				int gridY = getGridY(fireData.y);
				
				// Straight fire stops at the first solid tile, bomb or spawner.
				if(fireData.type == FIRE_STRAIGHT && setFlame(gridX, gridY, 1, false)){
					// stop the fire
					releaseFire(i);
					continue;		
				} else if(fireData.type == FIRE_SPREAD){
					// create side ways fires if possible
					if(fireData.cnt > 2){
						// While more than 2 life remains, each step branches perpendicular
						// straight fires with 2 less life from the current tile, if the neighbour
						// is passable; the pool may be full, and addFire then drops them silently.
						if(fireData.xsp != 0){
							// below
							if(isPassable(gridX, gridY + 1, -1)){
								addFire(FIRE_STRAIGHT, fireData.x, fireData.y, 0, TILESIZE, (byte)(fireData.cnt - 2));
							}
							// above
							if(isPassable(gridX, gridY - 1, -1)){
								addFire(FIRE_STRAIGHT, fireData.x, fireData.y, 0, -1 * TILESIZE, (byte)(fireData.cnt - 2));
							}
						}	
						
						if(fireData.ysp != 0){
							// right
							if(isPassable(gridX + 1, gridY, -1)){
								addFire(FIRE_STRAIGHT, fireData.x, fireData.y, TILESIZE, 0, (byte)(fireData.cnt - 2));
							}		
							// left
							if(isPassable(gridX - 1, gridY, -1)){
								addFire(FIRE_STRAIGHT, fireData.x, fireData.y, -TILESIZE, 0, (byte)(fireData.cnt - 2));
							}
						}	
					}
					
					// The spreading fire burns after branching, so branches leave even from the
					// tile where it stops.
					if(setFlame(gridX, gridY, 1, false)){
						// stop the fire
						releaseFire(i);
						continue;
					}
						
				} else if(fireData.type == FIRE_BEAM && setFlame(gridX, gridY, 1, true)){
					// stop the fire
					releaseFire(i);
				}
			}			
		}
		
		// Adds whatever count enemies.update returns to the spawners found in the scan, so that
		// count also holds back levelClear.
		numSpawners += enemies.update();
		
		// levelClear is never reset here; it stays true until the next loadLevel.
		if(levelObjective == OBJECTIVE_CLEAN && numSpawners == 0){
			levelClear = true;
		}
		
		} catch (Exception e) {
			System.err.println("exception in update " + e.toString());
			e.printStackTrace();
		}
	}

	

	/**
	 * Draws the map area below a TILESIZE-high status bar, then enemies, the player, bombs and
	 * flames above them, and finally the status bar.
	 */
	public void updateScreen(Graphics g) {

		try {
			
			Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			int fontHeight = f.getHeight();
			
			int screenWidth = drawWidth;
			// The map area excludes the status bar's TILESIZE rows.
			int screenHeight = drawHeight - TILESIZE;

			int cx, cy, dx, dy;
			
			g.setColor(206, 173, 115);
			g.fillRect(0, 0, screenWidth, drawHeight);
			g.setColor(17, 17, 17);
			g.drawRect(0, 0, screenWidth - 1, TILESIZE - 1);
			
			// set the map to the middle of the screen
			cx = player.x + 16;
			// The view centres on the player's middle, 16 pixels (half a tile) into its position.
			cy = player.y + 16;
	
			// find the optimum size for the viewscreen
			dx = cx - (screenWidth / 2);
			// Worked example: 240-pixel view, 20-tile map (640 px), player x 600: cx 616, dx 496;
			// 496 + 240 > 640, so dx becomes 400.
			dy = cy - (screenHeight / 2);
			
			// view beyond the left edge?
			if (dx <= 0 || screenWidth >= (grid[0].length * TILESIZE)) {
				// A map narrower than the view is pinned to the left edge and not centred.
				dx = 0;
				// view beyond the right edge
			} else if (dx + screenWidth > grid[0].length * TILESIZE) {
				dx = (grid[0].length * TILESIZE) - screenWidth;
			}
			// view beyond the top edge?
			if (dy <= 0 || screenHeight >= (grid.length * TILESIZE)) {
				dy = 0;
				// view beyond the bottom edge
			} else if (dy + screenHeight > grid.length * TILESIZE) {
				dy = (grid.length * TILESIZE) - screenHeight;
			}

			// Continuing the example: dx 400 gives first column 12 and an offset of -16 pixels for
			// the partly shown tile.
			int st_x = dx / TILESIZE;
			int st_y = dy / TILESIZE;
			int grid_offset_x = -(dx % TILESIZE);
			int grid_offset_y = -(dy % TILESIZE);
			// Two extra tiles cover the partial tiles at both edges; with 240/32 = 7 that is 9,
			// cut to 8 because 12 + 9 passes the 20 columns.
			int num_x = (screenWidth / TILESIZE) + 2;
			int num_y = (screenHeight / TILESIZE) + 2;
	
			if (st_x + num_x > grid[0].length)
				num_x = grid[0].length - st_x;
	
			if (st_y + num_y > grid.length)
				num_y = grid.length - st_y;
	
			int offx, offy;
			offx = 0;
			offy = 0;
	
			int grid_x, grid_y;
	
			// the playfield starts below the status bar
			int playfieldOffs = TILESIZE;
			
			// Keeps map drawing out of the status bar.
			g.setClip(0, playfieldOffs, screenWidth, screenHeight);
			
			for (int column = 0; column < num_x; column++) {
				for (int row = 0; row < num_y; row++) {

					grid_x = st_x + column;
					grid_y = st_y + row;
	
					byte gridContents = grid[grid_y][grid_x];
					
					// Power-ups draw grass, then an animation frame, then the image of the item
					// they hold, looked up by its cnt code.
					if (gridContents == POWERUP) {
						int x2 = (column * TILESIZE) + (grid_offset_x);
						int y2 = playfieldOffs + (row * TILESIZE) + grid_offset_y;
						// draw normal terrain below the power-up
						g.drawImage(allImages[EMPTY], x2,  y2, Graphics.TOP | Graphics.LEFT);
						
						
						// draw the anim power
						int powerVal = 0;
						// pAnim % 4 runs 0,1,2,3; mapping 3 to 1 gives the frame order 0,1,2,1.
						if(pAnim % 4 == 3){
							powerVal = 1;							
						} else{
							powerVal = pAnim % 4;
						}
						g.drawImage(allImages[POWERUP +  powerVal],
								x2,
								y2,
								Graphics.TOP | Graphics.LEFT);						
						// draw the item the power-up gives
						g.drawImage(allImages[cnt[grid_y][grid_x]],
								x2,
								y2,
								Graphics.TOP | Graphics.LEFT);
					} else {
						// Tiles above ROCK are drawn over grass; lower codes (ground, roads,
						// walls, bricks, rocks) are drawn alone.
						if (gridContents > ROCK) {
							g.drawImage(allImages[EMPTY], (column * TILESIZE) + (grid_offset_x),
									playfieldOffs + row * TILESIZE + grid_offset_y, Graphics.TOP | Graphics.LEFT);
						}
						g.drawImage(allImages[gridContents], (column * TILESIZE) + (grid_offset_x),
								playfieldOffs + row * TILESIZE + grid_offset_y, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			g.setColor(120, 120, 120);
			
			// Enemy and player positions are offset by 16 because they are drawn centred on the
			// tile middle.
			enemies.updateGraphics(-dx + 16, playfieldOffs + -dy + 16, screenWidth, drawHeight + playfieldOffs, g);
			
			// draw the player, blinking while invincible or dying
			if((player.mode != 1 && player.invinc % 3 < 2) || (player.mode == 1 && player.step % 3 < 2)){
				// Drawn for 2 of every 3 counter values, so the sprite blinks; mode 1 uses the
				// step counter, other modes the invincibility counter.
				g.drawImage(player.getImage(), player.x - dx + 16, playfieldOffs + player.y - dy + 16, Graphics.VCENTER | Graphics.HCENTER);
			}

			// Bombs and flames are drawn last so they appear over enemies and the player.
			for (int column = 0; column < num_x; column++) {
				for (int row = 0; row < num_y; row++) {
					grid_x = st_x + column;
					grid_y = st_y + row;
					// draw bomb flames above enemies
					if (firetype[grid_y][grid_x] > FIRE_NONE) {
						g.drawImage(allImages[firetype[grid_y][grid_x]],
								(column * TILESIZE) + (grid_offset_x), playfieldOffs + (row * TILESIZE) + grid_offset_y,
								Graphics.TOP | Graphics.LEFT);
					}
				}
			}

			if(GameMidlet.instance.menuScreen.gameScreen.godmode){
				g.setColor(0, 0, 0);
				g.setClip(0, playfieldOffs, screenWidth, 30);
				g.drawString("Cheater!", 0, playfieldOffs, Graphics.TOP | Graphics.LEFT);
			}

			// From here on, drawing is limited to the status bar.
			g.setClip(0, 0, screenWidth, TILESIZE);
			
			g.drawImage(icons[0], 1, 16, Graphics.LEFT | Graphics.VCENTER);

			g.drawImage(icons[1], 40, 16, Graphics.LEFT | Graphics.VCENTER);

			g.drawImage(icons[2], 76, 16, Graphics.LEFT | Graphics.VCENTER);

			g.setColor(17,17,17);
			// Text is baseline-positioned so each number sits vertically centred on the 16-pixel
			// midline; lives are shown less one.
			g.drawString(Integer.toString(player.lives-1), 28, 16 + (fontHeight/2) , Graphics.LEFT | Graphics.BOTTOM);

						
			g.drawString(Integer.toString(player.bombs), 64, 16 + (fontHeight/2), Graphics.LEFT | Graphics.BOTTOM);

			g.drawString(Integer.toString(player.flames), 100,16 + (fontHeight/2) , Graphics.LEFT | Graphics.BOTTOM);
			
			
			g.drawString(Integer.toString(player.points), screenWidth-2, 16 + (fontHeight/2), Graphics.RIGHT | Graphics.BOTTOM);
						
			//end drawing info
			
			g.setColor(255, 80, 0);
			
			// Advances once per frame drawn; update does not touch it.
			pAnim++;
			if(pAnim == CYCLE_LENGTH){
				pAnim = 0;
			}
			
		} catch (Exception e) {
			// Drawing errors are only printed; the frame is left partly drawn.
			System.err.println("exception in updatescreen " + e.toString());
		}
		
	}

	


}
