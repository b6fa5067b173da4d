/*
 * Keeps a fixed pool of enemy records, fills it from level strings, moves every live enemy once
 * per update call and draws them. decode parses tile coordinates and either sets the player's
 * start or calls addEnemy, which reuses the first slot whose type is NONE. update walks the pool
 * in slot order. For each enemy it checks contact with the player and with burning tiles, lets the
 * type choose a direction while THINKING, and then slides MOVING enemies pixel by pixel until
 * their span is spent. playfield and player must be assigned before decode or update is called,
 * because both are dereferenced without checks.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemies {
    public static final byte NONE  = 0;
    public static final byte GHOST = 1;
    public static final byte BLOB  = 2;
	public static final byte TROLL = 3;
	public static final byte BUG   = 4;
	public static final byte MAGE  = 5;
	public static final byte YETI  = 7;
	public static final byte BLUE_BUG = 8;

	/** The current enemy is the player. */
	public static final byte PLAYER = 6;
    
    /**
     * Per-type tables indexed by the type byte: speed in pixels per update, starting hits, and
     * points given on death. For example, TROLL (3) starts with speed 3, 3 hits and 30 points.
     * Each table has 9 entries, so a type above 8 throws ArrayIndexOutOfBoundsException in the
     * short addEnemy.
     */
    public static final byte[] enemySpeeds = new byte[] { 0,4,2,3,1,2,0,3,2 };
    public static final byte[] enemyHits   = new byte[] { 0,1,1,3,3,1,0,3,1 };
    public static final int[] enemyPoints  = new int[]  { 0,7,5,30,8,20,0,20,10 };

    /**
     * state and mode share one numbering. state takes MOVING, THINKING or DYING, while mode takes
     * NORMAL, FROZEN or CASTING, and only a NORMAL mode lets a MOVING enemy actually move.
     */
    public static final byte MOVING    = 0;
	public static final byte IMMOBILE  = 1;
    public static final byte THINKING  = 2;
    public static final byte DYING     = 3;
    public static final byte CASTING   = 4;
	public static final byte FROZEN    = 5;
    public static final byte NORMAL    = 6;
    
    /**
     * The faces run 0 to 3 in the order down, left, up, right, so turn can add an offset and wrap
     * it; adding 2 reverses a face, and NO_FACE marks that there is no direction.
     */
    public static final byte NO_FACE = -1;
    public static final byte FACE_UP = 2;
    public static final byte FACE_DOWN = 0;
    public static final byte FACE_LEFT = 1;
    public static final byte FACE_RIGHT = 3;
    
    Image ghostIm;
    Image ghostDIm;
    Image blobIm;
    Image blobDIm;
    
    Image bugIm;
    Image bugbIm;
    
    Image mageIm;
    
    Image trollIm;
    Image trollDIm;
    
    Image yetiIm;
    Image yetiDIm;
    
	/** animation variable */
	public static final int[] STEPS5 = new int[] { 0,1,2,1,0,3,4,3 };
	
    int activeEnemies;
    /**
     * One pool slot; a type of NONE marks the slot as free. x and y are pixel positions. span is
     * the number of pixels left in the current walk, step is an animation counter or countdown
     * whose use depends on type and mode, invinc counts updates of protection from fire, and power
     * is the mage's charge.
     */
    public class Enemy
    {
        public static final int DATA_LENGTH = 25;  // size in bytes of the fields below
        byte type;
        int x, y;
        byte face;
        byte state;
        byte speed;
        byte step;
        byte mode;
        byte hits;
        int span;
		byte invinc;
		int power;
    	boolean immaterial;	
    }
    private Enemy[] enemies;
    /**
     * No free slot lies below firstEmpty: addEnemy only searches upward from it, and removeEnemy
     * lowers it whenever a lower slot is freed.
     */
    int firstEmpty;
    int numEnemies;
    private Random random = new Random();
    public Playfield playfield;
	public Player player;
    
    /**
     * Every record is allocated here once, so later adds only overwrite fields. getImage returns
     * null for a missing file, which would leave that image null when it is drawn.
     */
    public Enemies(int maxenemies) {
        numEnemies = maxenemies;
        enemies = new Enemy[numEnemies];
        for(int i = 0; i < numEnemies; i++)
            enemies[i] = new Enemy();
        reset();
        blobIm = GameMidlet.getImage("enemy6");
        ghostIm = GameMidlet.getImage("enemy4");
        bugIm = GameMidlet.getImage("enemy3");
        bugbIm = GameMidlet.getImage("enemy2");
        mageIm = GameMidlet.getImage("enemy1");
        trollIm = GameMidlet.getImage("enemy7");
        yetiIm = GameMidlet.getImage("enemy5");
        yetiDIm = GameMidlet.getImage("enemy52");
    }
    
    /**
     * Scans upward from firstEmpty for the first slot of type NONE and returns -1 when the pool is
     * full, otherwise the slot index. firstEmpty is set to the filled slot, which stays a valid
     * lower bound because every earlier slot is occupied. Adding an enemy of type NONE writes the
     * fields but leaves the slot free.
     */
    public int addEnemy(byte type, int x, int y, byte face, byte state, byte speed, byte step, byte mode, byte hits, int span, byte invinc, int power, boolean immaterial) {
        int iFirst;
        for (iFirst = firstEmpty; iFirst < numEnemies && enemies[iFirst].type != NONE; iFirst++);

        if (iFirst == numEnemies) {
            return -1;
        } else {
			enemies[iFirst].type = type;
			enemies[iFirst].x = x;
			enemies[iFirst].y = y;
			enemies[iFirst].face = face;
			enemies[iFirst].state = state;
            enemies[iFirst].speed = speed;
            enemies[iFirst].step = step;
            enemies[iFirst].mode = mode;
            enemies[iFirst].hits = hits;
            enemies[iFirst].span = span;
			enemies[iFirst].invinc = invinc;
			enemies[iFirst].power = power;
			enemies[iFirst].immaterial = immaterial;
            firstEmpty = iFirst;
            return iFirst;
        }
    }
    
    /**
     * Takes tile coordinates and converts them to pixels by multiplying by TILESIZE. Speed and
     * hits come from the per-type tables, and the enemy starts in NORMAL mode with zero span,
     * invinc and power.
     */
    public int addEnemy(byte type, int x, int y, byte face, byte state, int bonus) {
        return addEnemy(type, x * Playfield.TILESIZE, y * Playfield.TILESIZE, face, state, enemySpeeds[type], (byte)0, NORMAL, enemyHits[type], 0, (byte)0, 0, false);
    }
    
    /**
	 * Can the monster see the player.
	 * @return -1=>invisible, or else it returns the direction in which the player is.
	 * */
	byte canISeeThePlayer(int x, int y) {
		
		// While player.mode is 2, no enemy can see the player.
		if (player.mode == 2) {
			return NO_FACE;
		} else {
			if (player.fx == x) {  // vertical possible
				if (player.fy == y) { // same spots never make sense
					return NO_FACE;
				} else {
					int sy = player.fy;
					int ey = y;
					byte dir = FACE_UP;
					if (player.fy > y) {
						sy = y;
						ey = player.fy;
						dir = FACE_DOWN;
					}
					// Every cell from one end to the other is tested, both ends included, so the
					// monster's own cell and the player's cell must also be passable. For example,
					// a monster at (5,2) and a player at (5,7) scan rows 2 through 7 and get
					// FACE_DOWN.
					for (int yi=sy; yi <= ey; yi++) {
                        if (!playfield.isPassable(x, yi, -1)) {
							return NO_FACE;
						}
					}
					return dir;
				}
			} else { // vertical not possible
				if (player.fy == y) {// horizontal possible
					int sx = player.fx;
					int ex = x;
					byte dir = FACE_LEFT;
					if (player.fx > x) {
						sx = x;
						ex = player.fx;
						dir = FACE_RIGHT;
					}
					for (int xi=sx; xi <= ex; xi++) {
                        if (!playfield.isPassable(xi, y, -1)) {
							return NO_FACE;
						}
					}
					return dir;
				} else {
					return NO_FACE;
				}
			}
		}
	}
    
    /**
	 * Can we move from this spot in direction of face. This also checks for other monsters.
	 * @param index      The monster that is moving
	 * */
    boolean canMove(int x, int y, int face, int index) {
        // Returning false for NO_FACE lets callers pass an unresolved direction straight in.
        if (face == NO_FACE) return false;
        int dx = (face == FACE_LEFT ? -1 : (face == FACE_RIGHT ? 1 : 0));
        int dy = (face == FACE_UP ? -1 : (face == FACE_DOWN ? 1 : 0));
        // The next cell must be passable for this index and not marked by occupy, which the update
        // loop calls for every BLOB.
        return (playfield.isPassable(x + dx, y + dy, index) && !playfield.isOccupied(x + dx, y + dy));
    }
    
    /**
     * Expects "x,y,type" as integers in tile units; for example, "3,4,2" adds a BLOB at tile
     * (3,4). When parsing fails, type is still NONE because it is parsed last, so addEnemy writes
     * a slot that stays free. A string without commas makes substring throw, and the catch handles
     * that as well.
     */
    public void decode(String s) {
        int x = 0, y = 0;
        byte type = NONE;
        try {
            int pos1 = s.indexOf(',');
            int pos2 = s.indexOf(',', pos1+1);
            x = Integer.parseInt(s.substring(0, pos1));
            y = Integer.parseInt(s.substring(pos1+1, pos2));
            type = (byte)Integer.parseInt(s.substring(pos2+1));
        } catch(Exception e) {
            System.err.println("Enemies.decode");
            e.printStackTrace();
        }
        if (type == PLAYER) {
			player.startX = x * Playfield.TILESIZE;
			player.startY = y * Playfield.TILESIZE;
        } else {
            addEnemy(type, x, y, FACE_DOWN, THINKING, 0);
        }
        
    }
    
    private byte turnLeft(byte face) {
        // Turning left from FACE_DOWN wraps to FACE_RIGHT; every other face steps down by one.
        if (face == FACE_DOWN)  return FACE_RIGHT; else return (byte)(face - 1);
    }
    
    private byte turnRight(byte face) {
        if (face == FACE_RIGHT) return FACE_DOWN; else return (byte)(face + 1);
    }
    
    /**
     * Adds side and wraps the result into 0 to 3. For example, FACE_RIGHT (3) plus 2 gives 5,
     * which wraps to 1, FACE_LEFT.
     */
    byte turn(byte face, int side) {
        byte ret = (byte)(face + side);
        if (ret > FACE_RIGHT) ret -= 4;
        if (ret < FACE_DOWN)  ret += 4;
        return ret;
    }
    
    /**
     * side picks at random which turn is tried first. If straight ahead is open, allow_straight
     * gives a 1-in-4 chance to turn to side, then a 1-in-4 chance to turn the other way, and
     * otherwise keeps the face. If straight is blocked, it tries side, then the other side, then
     * reversing, and returns NO_FACE when all four are blocked. The index -1 passed to canMove
     * ignores which monster is asking.
     */
    byte getRandomStrollDirection(int x, int y, byte face, boolean allow_straight) {
        int side = Math.abs(random.nextInt()) % 2 == 0 ? 1 : -1;
        boolean[] dir = {
            canMove(x, y, face, -1),
            canMove(x, y, turn(face, side), -1),
            canMove(x, y, turn(face, -side), -1),
            canMove(x, y, turn(face, 2), -1),
        };
        if (dir[0]) {
            if (allow_straight) {
                if (dir[1] && (Math.abs(random.nextInt()) % 4 == 0))
                    return turn(face, side);
                else if (dir[2] && (Math.abs(random.nextInt()) % 4 == 0))
                    return turn(face, -side);
                else
                    return face;
            } else
                return face;
        } else if (dir[1])
            return turn(face, side);
        else if (dir[2])
            return turn(face, -side);
        else if (dir[3])
            return turn(face, 2);
        else 
            return NO_FACE;
    }
    
    /**
     * Lowering firstEmpty keeps the rule that no free slot lies below it.
     */
    private void removeEnemy(int index) {
        enemies[index].type = NONE;
        if (firstEmpty > index) firstEmpty = index;
    }
    
    public void reset() {
        for(int i = 0; i < numEnemies; i++)
            enemies[i].type = NONE;
        activeEnemies = 0;
        firstEmpty = 0;
    }
    
    /**
     * Runs once per frame for each live slot in this order: contact checks, the type's choice of
     * direction, removal or movement, and blob occupancy. A slot that dies during this call is
     * still counted in the returned total.
     */
    public int update() {
        /**
		 * update all monsters
		 * @return the number of active monsters
		 */
        int enemycount = 0;
        // Half a tile. Adding it to x or y measures from the enemy's centre.
        int halfTile = Playfield.TILESIZE / 2;
        for (int i = 0; i < numEnemies; i++) {
            if (enemies[i].type != NONE) {
                enemycount++;
                Enemy enemy = enemies[i];
                // mx and my are the tile under the enemy's centre, while ex and ey are the
                // centre's pixel offset inside that tile; the wall rebounds below use those
                // offsets.
                int mx = playfield.getGridX(enemy.x + halfTile);
                int my = playfield.getGridY(enemy.y + halfTile);
                int ex = (enemy.x + halfTile) % Playfield.TILESIZE;
                int ey = (enemy.y + halfTile) % Playfield.TILESIZE;

                // basic collision detection
                if (enemy.invinc > 0) {enemy.invinc--;}
                if (enemy.state != DYING) {
					 if (mx == player.fx && my == player.fy  // same spot
						 && player.mode != 1 
						 && player.mode != 2
                        && !GameMidlet.instance.menuScreen.gameScreen.godmode)
						player.kill();
					 // The invinc check runs after this update's decrement, so after a hit sets
					 // invinc to 15, further burns are ignored until it counts back down to zero.
					 if ( playfield.passThrough(mx , my, false) == Playfield.EFF_BURN) { // fire
						if (enemy.invinc == 0) {
						 // A yeti's hits never change; its first burn freezes it for 70 updates,
						 // counted down in the YETI branch below.
						 if (enemy.type == YETI) { // a yeti is frozen by a hit and only dies when hit while frozen
							if (enemy.mode == FROZEN) {
								 enemy.state = DYING;
								 enemy.mode = NORMAL;
								 player.givePoints(enemyPoints[enemy.type]);
								 enemy.span = 1;
							 } else {
								 enemy.mode = FROZEN;
								 enemy.step = 70;
							 }
						 } else {
							enemy.hits = (byte)(enemy.hits - 1);
						 }
						 enemy.invinc = 15;
						// A troll starts with 3 hits, so it needs three separate burns. Once DYING
						// is set here, the slot is freed further down in this same update.
						if (enemy.hits == 0) {
							enemy.state = DYING;
							 player.givePoints(enemyPoints[enemy.type]);
							enemy.span = 0;
						}
						}
					}
					
				}
                
                // A ghost's step cycles 0 to 7 in every state. When it is thinking and its way
                // ahead is blocked, it only picks a new face, and it tries that face on the next
                // update.
                if (enemy.type == GHOST) {
                    enemy.step++;
                    if (enemy.step == 8) enemy.step = 0;
                    if (enemy.state == THINKING) {
                        if (canMove(mx, my, enemy.face, i)) {
                            enemy.state = MOVING;
                            enemy.span = Playfield.TILESIZE;
                        } else {
                            enemy.face = getRandomStrollDirection(mx, my, enemy.face, true);
                        }
                    }
                } else if (enemy.type == TROLL) {
                    if (enemy.state == THINKING) {
                        // The fewer hits a troll has left, the faster it strolls: 3 hits give a
                        // speed of 3, and 1 hit gives 5.
                        enemy.speed = (byte)(6 - enemy.hits);
                        byte face = getRandomStrollDirection(mx, my, enemy.face, true);
                        if (face != NO_FACE) {
                            enemy.face = face;
                            enemy.state = MOVING;
                            enemy.span = Playfield.TILESIZE;
                        }
                        // Seeing the player replaces the stroll: the troll faces the player at
                        // speed 5, with a span covering the whole gap. For example, a gap of 4
                        // tiles gives a span of 4 * TILESIZE.
                        face = canISeeThePlayer(mx, my);
                        if (face != NO_FACE) {
                            enemy.speed = 5;
                            enemy.face = face;
                            int gap;
                            if (face == FACE_RIGHT || face == FACE_LEFT)
                                gap = Math.abs(player.fx - mx);
                            else
                                gap = Math.abs(player.fy - my);
                            enemy.span = Playfield.TILESIZE * gap;
                        }
                    }
                    if (enemy.state != MOVING) {
                        enemy.step = 0;
                    } else {
                        enemy.step++;
                        if (enemy.step == 8) enemy.step = 0;
                    }
                } else if (enemy.type == BUG || enemy.type == BLUE_BUG) {
                    if (enemy.state == THINKING) {
                        byte face = getRandomStrollDirection(mx, my, enemy.face, true);
                        if (face != NO_FACE) {
                            enemy.face = face;
                            enemy.state = MOVING;
                            enemy.span = Playfield.TILESIZE;
                        }
                    }
                } else if (enemy.type == YETI) {// if YETI move
                	// A frozen yeti's step holds the countdown set in the fire check. Frozen mode
                	// is not NORMAL, so the move step skips it until the count reaches zero.
                	if (enemy.mode == FROZEN) {
                		enemy.step--;
                		if (enemy.step == 0) {
                			enemy.step = 0;
                			enemy.mode = NORMAL;
                		}
                		
                	} else {
						if (enemy.state == THINKING) {
							// trace is indexed row first; NO_FACE there makes the yeti stroll at
							// random, and a blocked trace direction leaves it THINKING until a
							// later update.
							byte standardDirection = playfield.trace[my][mx];
							byte followDirection;
							if (standardDirection == NO_FACE ) {
								followDirection = getRandomStrollDirection(mx, my, enemy.face, true);
							} else { // check if we can go there
								if (canMove(mx, my, standardDirection, i)) {
									followDirection = standardDirection;
								} else {
									followDirection = NO_FACE;
								} 
							}
							if (followDirection != NO_FACE) {
								enemy.face = followDirection;
								enemy.state = MOVING;
								enemy.span = Playfield.TILESIZE;
							}
						}
						if (enemy.state != MOVING) {
							enemy.step = 0;
						} else {
							enemy.step++;
							if (enemy.step == 16) enemy.step = 0;
						}
                	}
                } else if (enemy.type == MAGE) { // if an Mage is passive and is thinking aim at player.
                    
                    // power climbs by one per update up to 30 and is reset to 0 each time the mage
                    // fires.
                    if (enemy.power < 30) enemy.power++;
					if (enemy.state != DYING) {
						// Casting begins only when the player is in line of sight in exactly the
						// direction the mage already faces.
						if (enemy.face == canISeeThePlayer(mx, my) && enemy.mode != CASTING) {
							enemy.mode = CASTING;
							enemy.step = 15;
						}
					}
					// The cast counts step down from 15: the fire is launched when step reaches
					// 10, five updates in, and NORMAL mode returns at 0. Until then the mage
					// cannot move, because the move step requires NORMAL mode.
					if (enemy.mode == CASTING) {
                        enemy.step--;
						if (enemy.step == 10) { // fire
                            int ix = (enemy.face == FACE_LEFT ? -1 : (enemy.face == FACE_RIGHT ? 1 : 0));
                            int iy = (enemy.face == FACE_UP ? -1 : (enemy.face == FACE_DOWN ? 1 : 0));
							// The fire starts at the pixel origin of the mage's tile, with a
							// per-update vector of one tile in the facing direction.
							playfield.addFire(Playfield.FIRE_STRAIGHT,mx*Playfield.TILESIZE ,my*Playfield.TILESIZE ,ix*Playfield.TILESIZE  ,iy*Playfield.TILESIZE  , (byte)4);
							enemy.power = 0;
						} else if (enemy.step == 0) {
							enemy.mode = NORMAL;
						}
					} else {
						if (enemy.state == THINKING) {
							byte face = getRandomStrollDirection(mx, my, enemy.face, true);
							if (face != NO_FACE) {
								enemy.face = face;
								enemy.state = MOVING;
								enemy.span = Playfield.TILESIZE;
							}
						}
						if (enemy.state != MOVING) {
							enemy.step = 0;
						} else {
							enemy.step++;
							if (enemy.step == 8) enemy.step = 0;
						}
						
					}
                    
                } else if (enemy.type == BLOB) {
                    enemy.step++;
                    if (enemy.step == 8) enemy.step = 0;
                    // A blob rolls a new speed of 1 to 3 on every update.
                    enemy.speed = (byte)(1 + Math.abs(random.nextInt()) % 3);
                    if (enemy.state == THINKING) {
                    	/* 
                    	 * We need the direction of the player.
                    	 * If it is primarily horizontal, the direction becomes primHdir and vice Versa.
                    	 * */
						int dx = player.fx - mx;
						int dy = player.fy - my;
						int primHdir,secHdir;
						// When dx is 0 this is NO_FACE, which canMove always refuses.
						primHdir = (dx == 0 ? NO_FACE : (dx > 0 ? FACE_RIGHT : FACE_LEFT)); // primary horizontal direction
						secHdir = (dy == 0 ? NO_FACE : (dy > 0 ? FACE_DOWN : FACE_UP)); //  Primary vertical direction
						// A tie keeps the horizontal axis first. For example, dx = 3 and dy = -5
						// swap the axes, so FACE_UP is tried first and then FACE_RIGHT; if both
						// are blocked, the blob waits in THINKING.
						if (Math.abs(dx) < Math.abs(dy)) { // swap when primarily vertical
							int h = primHdir; primHdir = secHdir; secHdir = h;
						}
						if (canMove(mx, my, primHdir, i)) {
							enemy.state = MOVING;
							enemy.face = (byte)primHdir;
							enemy.span = Playfield.TILESIZE;
						} else if (canMove(mx, my, secHdir, i)) {
                            enemy.state = MOVING;
							enemy.face = (byte)secHdir;
							enemy.span = Playfield.TILESIZE;
						}
                    }
                }
                
                // A dying enemy is freed in the same update in which it was flagged, so it is
                // never moved.
                if (enemy.state == DYING) {
                    removeEnemy(i);
                } else {
                    // move object
                    if (enemy.state == MOVING && enemy.mode == NORMAL) {
                        // Capping the speed at span makes the last step land on the tile; with a
                        // span of 16 and a speed of 3, the steps are 3, 3, 3, 3, 3, 1.
                        int speed = Math.min(enemy.speed, enemy.span);
                        switch (enemy.face) {
                            case FACE_DOWN:
                                // A blocked tile below reverses the enemy to FACE_UP, and the span
                                // is set from the centre offset ey so that the walk back ends
                                // aligned. With a half tile of 8, an ey of 12 gives a span of 4
                                // and an ey of 3 gives 11.
                                if (!playfield.isPassable(playfield.getGridX(enemy.x + halfTile), playfield.getGridY(enemy.y + Playfield.TILESIZE), i)) {
                                    enemy.face = FACE_UP;
                                    enemy.span = ey > halfTile ? (ey - halfTile) : (ey + halfTile);
                                } else {
                                    // Each update moves speed pixels, the span used, so a
                                    // walk ends on the tile; speed 3 moves 3 pixels.
                                    enemy.y += speed;
                                    enemy.span -= speed;
                                    if (enemy.span <= 0) enemy.state = THINKING;
                                }
                                break;
                            case FACE_LEFT:
                                // The pixel just left of x is tested; on a block, the span back is
                                // taken from ex the same way as in the FACE_DOWN case.
                                if (!playfield.isPassable(playfield.getGridX(enemy.x - 1), playfield.getGridY(enemy.y + halfTile), i)) {
                                    enemy.face = FACE_RIGHT;
                                    enemy.span = ex < halfTile ? (halfTile - ex) : (3 * halfTile - ex);
                                } else {
                                    enemy.x -= speed;
                                    enemy.span -= speed;
                                    if (enemy.span <= 0) enemy.state = THINKING;
                                }
                                break;
                            case FACE_UP:
                                if (!playfield.isPassable(playfield.getGridX(enemy.x + halfTile), playfield.getGridY(enemy.y-1), i)) {
                                    enemy.face = FACE_DOWN;
                                    enemy.span = ey < halfTile ? (halfTile - ey) : (3 * halfTile - ey);
                                } else {
                                    enemy.y -= speed;
                                    enemy.span -= speed;
                                    if (enemy.span <= 0) enemy.state = THINKING;
                                }
                                break;
                            case FACE_RIGHT:
                                if (!playfield.isPassable(playfield.getGridX(enemy.x + Playfield.TILESIZE), playfield.getGridY(enemy.y + halfTile), i)) {
                                    enemy.face = FACE_LEFT;
                                    enemy.span = ex > halfTile ? (ex - halfTile) : (ex + halfTile);
                                } else {
                                    enemy.x += speed;
                                    enemy.span -= speed;
                                    if (enemy.span <= 0) enemy.state = THINKING;
                                }
                                break;
                        }
                    }
                    // A blob marks its current tile, and canMove refuses to step onto marked
                    // tiles.
                    if (enemy.type == BLOB) {
                        playfield.occupy(mx, my);
                    }
                }
            }
        }
        return enemycount;
    }
    
    /**
     * im starts as ghostIm and carries over from the previous enemy whenever a type matches no
     * branch. Enemies more than 8 pixels outside the view are skipped, and an odd invinc count
     * hides an enemy so that it blinks; DYING enemies are drawn regardless of invinc.
     */
    public void updateGraphics(int shiftx, int shifty, int width, int height, Graphics g) {
        Image im = ghostIm;
        for (int i = 0; i < numEnemies; i++) {
            if (enemies[i].type != NONE) {
                Enemy enemy = enemies[i];
                if (enemy.type == GHOST) {
                    im = ghostIm;
                } else if (enemy.type == TROLL) {
                    im = trollIm;
                } else if (enemy.type == BUG || enemy.type == BLUE_BUG) {
                    im = enemy.type == BUG ? bugIm : bugbIm;
                } else if (enemy.type == YETI) {
                	if (enemy.mode == FROZEN) {
                		// In the last 14 updates of a freeze, the yeti alternates between its two
                		// images on each update; before that it shows yetiDIm.
                		im = enemy.step < 15 && enemy.step%2 == 0? yetiIm : yetiDIm;
                	} else {
	                    im = (enemy.state == THINKING) ? yetiDIm : yetiIm;
                	}
                } else if (enemy.type == MAGE) {
                    im = mageIm;
                } else if (enemy.type == BLOB) {
                    im = blobIm;
                }
                int ex = enemy.x + shiftx;
                int ey = enemy.y + shifty;
                if (ex > -8 && ex < width + 8 && ey > -8 && ey < height + 8
                    && (enemy.invinc%2 == 0 || enemy.state == DYING)) {
                    g.drawImage(im, ex, ey, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }
}
