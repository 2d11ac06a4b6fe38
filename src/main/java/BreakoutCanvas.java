/*
 * Runs a brick-breaking game and its menus on one full-screen canvas. A worker thread started by
 * startThread repeats tick, repaint and serviceRepaints, then sleeps frameDelay milliseconds,
 * until quitRequested is set. tick turns the last key into per-tick flags, then runs gameplay when
 * state is 1 and the menu handler otherwise, and paint draws whatever state selects. Game data
 * sits in static fields and fixed-size parallel arrays for bricks, balls, tiles, explosions,
 * floating texts and pickups, where a slot is free when its marker field is -1, and ball and
 * paddle positions are kept in fixed point scaled by 10000. During play paint redraws only
 * background tiles marked dirty and then draws sprites on top, so everything that moves must mark
 * the tiles under it; initGame allocates the arrays and loads the save record, images, font and
 * texts, so it has to run before the thread starts.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class BreakoutCanvas extends FullCanvas implements Runnable {

  Thread thread;
  private CreepyBreakoutCastle midlet;
  /**
   * Pixel offset that loadLevel adds to every brick row, before spawnBrick adds its own centring
   * offset.
   */
  static int levelTop = 8;
  /**
   * Horizontal middle of the 208-pixel screen; anchors centred text, the paddle's start position
   * and the top door.
   */
  static int centerX = 104;
  /**
   * The game treats the canvas as a fixed 208 by 208 area; wall limits, paddle limits and
   * off-screen tests are derived from these two sizes, not from the real canvas size.
   */
  static int screenWidth = 208;
  static int screenHeight = 208;
  /**
   * State at the start of the current tick, recorded by tick before input is handled; setState
   * uses it to restart the title music whenever a tick that began in state 30 or in play (1)
   * changes state.
   */
  static int previousState;
  /**
   * Tick counter for updateIdleTimer in mode 2, which opens a door when it reaches 30 and restarts
   * it after that.
   */
  static int idleTimer;
  static int doorToggleCount;
  /**
   * 1 when a key was down at the start of this tick; in the main menu the first such tick moves
   * menuPhase from 1 to 2 and reveals the items.
   */
  static int keyDown;
  /**
   * Set to 1 by key code -7 while controls are active and by the action key on the name-entry
   * screen; each menu screen reads it as a request to leave, and setState clears it.
   */
  static int backPressed;
  /**
   * Row of highScores and highScoreNames being edited on the name-entry screen, computed as table
   * * 3 + rank; 99 means no row was earned.
   */
  static int highScoreSlot;
  static int shakeTimer;
  static int menuPhase;
  /**
   * Cleared at the start of every processInput. In play a held action key sets it again each tick;
   * in menus lastKey is dropped after one tick, so a press fires once.
   */
  static int firePressed;
  static int startFlag;
  static int menuOffsetY;
  static int menuSelection;
  static int menuScroll;
  static int levelEndTimer;
  static int shotsLeft;
  static int shotCooldown;
  /**
   * Milliseconds run sleeps after each tick and repaint; 30 gives at most about 33 ticks per
   * second, fewer when a tick itself takes time.
   */
  static int frameDelay;
  /**
   * Tick counter, raised by tick and zeroed by setState and startLevel; animation phases, door
   * steps and ghost or skull targets are all picked from it with modulo arithmetic.
   */
  static int frameCount;
  static int dropCounter;
  static int levelCompleteTimer;
  static int topMargin;
  static int markerX;
  static int markerY;
  /**
   * How far each door is open, 0 to 4; paint draws a door open once its stage is above 1, and a
   * ball touching an idle door without the key sets that side's stage to 1 while it stays in the
   * door zone.
   */
  static int rightDoorStage;
  static int leftDoorStage;
  static int topDoorStage;
  /**
   * Vertical centre of the side doors in pixels; balls within 18 pixels of it at the wall count as
   * touching the door, and ghosts enter at this height.
   */
  static int rightDoorY;
  static int leftDoorY;
  /**
   * Door sequence per side: 0 idle, 1 opening, then 2 to 39 counted up every third tick with a
   * ghost spawned on entering 2, 10, 20 and 30, and 40 closing until the stage is back to 0.
   */
  static int rightDoorState;
  static int leftDoorState;
  /**
   * Top door sequence: 1 opens it and removes all balls, 2 to 14 count up with a skull spawned on
   * each even value, and 15 closes it; updateBalls checks the side doors only while the top door's
   * stage is 0.
   */
  static int topDoorState;
  /**
   * Ticks left in which ordinary bricks are destroyed without deflecting the ball; set to 300 by
   * one switch bonus, counted down by updateLevel, and while positive paint shows balls on only
   * half the frames.
   */
  static int pierceTimer;
  static int leftMargin;
  static int effectIndex;
  static int pageIndex;
  /**
   * Game mode 1 to 3 from the mode screen; it selects the level source in loadStage and the
   * high-score table. Saving after game over writes 0 here, so that game can't be resumed.
   */
  static int gameMode;
  static int exitDelay;
  static int splashTimer;
  static int splashPhase;
  static int soundDelay;
  static int score;
  static boolean quitRequested;
  static boolean gameOver;
  static boolean levelCleared;
  static boolean vibrationOn;
  static boolean lightOn;
  static boolean bonusShown;
  static boolean gameInProgress;
  /**
   * Menu screens are drawn only in paints where this is set, and paint clears it at the end; any
   * key in a menu or any change of screen sets it so the screen is rebuilt.
   */
  static boolean redrawScreen;
  static boolean musicOn;
  static boolean textActive;
  /**
   * The 12-pixel status bar is repainted only when this is set; anything that changes score,
   * lives, key, shots or the status message sets it.
   */
  static boolean redrawStatus;
  static boolean hasKey;
  static boolean skullHit;
  static boolean pendingUp;
  static boolean pendingDown;
  static boolean inputBlocked;
  static boolean menuChanged;
  static boolean pendingLeft;
  static boolean pendingRight;
  static boolean pendingFire;
  static boolean pendingMenu;
  static boolean levelStarted;
  static boolean pendingBack;
  static boolean controlsActive;
  Image extraBlinkImage;
  Image splashImage;
  Image menuArrowImage;
  Image ballImage;
  Image inlayImage;
  Image keyImage;
  Image smallKeyImage;
  Image titleImage;
  Image paddleImage;
  Image tileset1;
  Image tileset2;
  Image bonusImage;
  Image gameOverImage;
  Image greatImage;
  Image getReadyImage;
  Image rocketImage;
  Image rocketFlameImage;
  Image glueImage;
  Image doorRightHitImage;
  Image doorLeftHitImage;
  Image doorRightOpenImage;
  Image doorLeftOpenImage;
  Image doorTopOpenImage;
  Image menuArrow2Image;
  Image spearImage;
  Image[] brickImages;
  Image[] lightningImages;
  Image[] extraImages;
  Image[] explosionImages;
  static int spearY;
  /**
   * Text language: -1 loads the files ending in DE, any other value the EN ones; 0 only comes from
   * a freshly created save record and makes initGame show the language screen first.
   */
  static int language;
  static int level;
  static int messageTimer;
  static int modeSelection;
  static int difficulty;
  static int difficultySelection;
  static int lives;
  /**
   * Counts down by one per play tick until -5; when it passes 15 a held ball is placed on the
   * paddle, so setting it to 30 gives a new ball 15 ticks later.
   */
  static int launchTimer;
  /**
   * Counts down from 30 after the last ball is lost; the action key ends the game-over screen only
   * once it has reached 0.
   */
  static int gameOverTimer;
  /**
   * Recounted every tick by updateBricks as the ordinary bricks of types 0 to 9 other than the key
   * stone; reaching 0 clears the level.
   */
  static int bricksLeft;
  static int bumperHits;
  /**
   * Number of category 1 bricks of types 5 and 6 found when the stage was loaded; updateBricks
   * compares the lit ones (types 12 and 13) against these totals.
   */
  static int switch2Total;
  static int switch3Total;
  static int switch1On;
  static int switch2On;
  static int switch3On;
  static int pauseTimer;
  /**
   * Countdown of 20 ticks started when every switch of one kind is lit; while it runs the level is
   * paused, and at 0 the matching bonus starts.
   */
  static int switch2BonusTimer;
  static int switch3BonusTimer;
  static int statusMessageTimer;
  static int ghostCount;
  static int skullCount;
  /**
   * Ticks the board stays hidden after a ghost or skull wave; setBricksVisible(true) sets it to 20
   * and updateLevel re-enables every brick at 0. Paddle, balls, bricks and pickups don't update
   * while it is positive.
   */
  static int freezeTimer;
  /**
   * Ticks at the start of name entry during which backPressed is discarded, so the key press that
   * ended the game doesn't also end the entry.
   */
  static int entryDelay;
  static int savedLevel;
  static int savedMode;
  static int savedDifficulty;
  static int switch1Done;
  static int switch2Done;
  static int switch3Done;
  static int ballCount;
  /**
   * Ticks the glue pickup lasts; a ball touching the paddle then sticks to it, and when it runs
   * out every held normal ball is released.
   */
  static int glueTimer;
  static int paddleX;
  static int paddleY;
  static int paddleSpeed;
  /**
   * Paddle centre in 1/10000 pixel; paddleX is derived from it after every move.
   */
  static int paddleXFixed;
  /**
   * Half the paddle width in pixels, kept within 10 to 43 by adjustPaddleWidth; it sets the bounce
   * zone, the pickup catch zone and how paint splits the paddle image.
   */
  static int paddleHalfWidth;
  /**
   * Raised every 5 ticks while any skull is fully formed; a positive value with no skulls left and
   * the top door closed ends the skull wave in updateLevel.
   */
  static int skullWave;
  /**
   * 0 when no bonus is shown; otherwise counts up from 1 each play tick and is reset at 70,
   * freezing the level and disabling controls for that time.
   */
  static int bonusTimer;
  /**
   * Which bonus text paint shows: 2 for the pierce bonus, 3 for the wide paddle.
   */
  static int bonusType;
  String statusMessage;
  /**
   * Screen state: 1 play, 2 main menu, 4 help pages, 5 options, 8 mode choice, 9 a text page
   * reached from options, 10 splash, 11 high-score tables, 12 name entry, 13 language choice, 18
   * difficulty choice, 30 music choice.
   */
  static int state;
  /**
   * Letter position 0 to nameLength - 1 being edited on the name-entry screen.
   */
  static int cursorPos;
  /**
   * Which paging arrow is highlighted: 1 left, 2 right; setState resets it to 2.
   */
  static int arrowSide;
  /**
   * Menu item confirmed this tick, copied from menuSelection by the action key; updateMenus acts
   * on it and sets it back to 0 at the end of every call.
   */
  static int chosenItem;
  /**
   * Counts 40 ticks down at the start of each level; the spears rise while it is above 20, the
   * get-ready image shows below 20, and the level only runs once it is 0.
   */
  static int readyTimer;
  /**
   * Direction flags rebuilt from lastKey by processInput every tick; the menu handlers zero them
   * once they have acted.
   */
  short upPressed = 0;
  short downPressed = 0;
  short rightPressed = 0;
  short leftPressed = 0;
  /**
   * Animation frame for skulls and ghosts: 1 to 4 while they appear, drawn as the starburst in
   * reverse order, and 5 once formed.
   */
  static int[] brickFrame;
  /**
   * Point a ghost or skull glides toward, picked from frameCount and the slot index.
   */
  static int[] brickTargetX;
  static int[] brickTargetY;
  static int[] brickX;
  static int[] brickY;
  /**
   * 1 while a ghost or skull is appearing, 2 once it moves.
   */
  static int[] brickPhase;
  /**
   * Ticks during which a just-hit brick can't be hit again; when it reaches 0 lit bumpers return
   * to their unlit type.
   */
  static int[] brickHitTimer;
  /**
   * Per-brick type, -1 for a free slot. Its meaning depends on the category: ordinary bricks use 0
   * to 10 directly as image indexes, category 1 uses 0 to 6 unlit and 7 to 13 lit, skulls 0 to 5
   * and ghosts 0 to 2 as animation frames.
   */
  static byte[] brickType;
  /**
   * 0 ordinary brick, 1 bumper or switch that changes type when hit, 2 skull, 3 ghost; each
   * category has its own hit size, hit effect and drawing offset.
   */
  static byte[] brickCategory;
  /**
   * False while the board is hidden during a ghost or skull wave; inactive bricks are neither
   * drawn nor hit.
   */
  static boolean[] brickActive;
  static boolean[] brickDirty;
  static int maxBricks = 100;
  /**
   * Slot search start for spawnBrick; the search advances before testing, so starting from 0 the
   * first free slot at index 1 or above is used.
   */
  static int brickCursor = 0;
  static int maxExplosions = 30;
  static int[] explosionX;
  static int[] explosionY;
  /**
   * Current frame, -1 when free: 0 to 3 play the starburst and 4 to 6 the small explosion, one
   * frame per play tick.
   */
  static int[] explosionFrame;
  static int[] explosionTimer;
  static int explosionCursor;
  static int[] textX;
  static int[] textY;
  /**
   * Ticks a floating text still shows, -1 when free; texts rise one pixel per tick.
   */
  static int[] textLife;
  String[] texts;
  static int maxTexts = 20;
  static int textCursor;
  static int maxPickups = 10;
  static int[] pickupX;
  static int[] pickupY;
  /**
   * Pickup kind 0 to 3 (glue, shots, smaller paddle, extra ball, matching extraImages), -1 when
   * free.
   */
  static int[] pickupType;
  /**
   * Vertical speed in pixels per tick; starts at -4 so a pickup first rises, then grows by 1 per
   * tick up to 6.
   */
  static int[] pickupSpeed;
  static int pickupCursor;
  /**
   * Capacity of the background tile arrays, which hold one 16-pixel tile per cell of the loaded
   * map.
   */
  int maxTiles = 230;
  int tileCursor;
  int[] tileX;
  int[] tileY;
  /**
   * Source column in the tileset image, -1 for a free slot; tileRow holds the source row.
   */
  byte[] tileColumn;
  byte[] tileRow;
  /**
   * Tiles paint redraws in its next frame; anything that moves over the background marks the tiles
   * under it so its old image is painted over.
   */
  boolean[] tileDirty;
  int maxBalls = 10;
  int ballCursor;
  /**
   * Each tick a moving ball takes 3 * speedDivisor sub-steps, and launch and bounce speeds are
   * divided by it, so the travel per tick stays roughly the same while collision steps get finer.
   */
  int speedDivisor = 3;
  /**
   * Upward launch speed in 1/10000 pixel per sub-step before ballSpeed scaling; 30000 / 3 gives
   * 10000.
   */
  int launchSpeed = 30000 / speedDivisor;
  /**
   * Scale over 10000 applied to every ball step and to gravity: 6000, 8000 or 10000 for difficulty
   * 1, 2 or 3.
   */
  int ballSpeed;
  /**
   * -1 free, 1 normal ball, 2 rocket shot fired upward.
   */
  int[] ballType;
  int[] ballX;
  int[] ballY;
  // positions and velocities in 1/10000 pixel
  int[] ballXFixed;
  int[] ballYFixed;
  int[] ballVelX;
  int[] ballVelY;
  /**
   * 1 for a ball in flight; 0 for a ball held on the paddle, which follows the paddle until the
   * action key releases it.
   */
  int[] ballMoving;
  /**
   * Fixed-point x distance from paddleXFixed kept while a ball is held, so a glued ball stays
   * where it landed on the paddle.
   */
  int[] ballOffset;
  String[] strings;
  String[] helpLines;
  MidiPlayer player = new MidiPlayer();
  /**
   * Nine tables of three rows: row table * 3 + rank, where table is (mode - 1) * 3 + (difficulty -
   * 1) and rank 0 is the best.
   */
  char[][] highScoreNames;
  int[] highScores;
  /**
   * Names joined into strings for the table screen; built by setState(11), with an all-blank name
   * replaced by a text from strings.
   */
  String[] highScoreLabels;
  static Image fontImage;
  static Image fontDarkImage;
  static int fontHeight = 9;
  /**
   * One row per glyph: x offset of the glyph in the font image and its width in pixels, filled by
   * loadFont.
   */
  static int[][] glyphs;
  static final int ALIGN_LEFT = 0;
  static final int ALIGN_RIGHT = 1;
  /**
   * Centred text is measured and then drawn left-aligned starting half its width to the left.
   */
  static final int ALIGN_CENTER = 3;
  /**
   * Key code from the last keyPressed, 0 after a release; written by the event callbacks and read
   * once per tick by processInput.
   */
  static int lastKey = 0;
  static int lastGameAction = 0;
  /**
   * Characters per high-score name, which is also the number of bytes each name takes in the save
   * record.
   */
  static int nameLength = 8;

  public BreakoutCanvas(CreepyBreakoutCastle midlet) {
    this.midlet = midlet;
  }

  /**
   * Lets code outside the canvas run its hideNotify callback.
   */
  public void onHide() {
    hideNotify();
  }

  private void loadLevel(String file) {
    // Level files start with two bytes, the last column and last row index, followed by one (type,
    // category) byte pair per cell in row order; columns and rows both run from 0 up to and
    // including those values.
    DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(file));
    boolean done = false;
    // Brick slots are expected to be freed by the caller; the cursor restarts so spawnBrick
    // searches from the front.
    brickCursor = 0;
    try {
      byte columns = (byte) stream.read();
      byte rows = (byte) stream.read();
      byte column = 0;
      byte row = 0;
      do {
        byte type = (byte) stream.read();
        byte category = (byte) stream.read();
        // cells holding 7/1 stay empty
        if (type != 7 || category != 1) {
          // Cell to pixels: column 2, row 1 with leftMargin 17 and levelTop 8 gives 49, 24, and
          // spawnBrick adds 7 to store the centre 56, 31.
          this.spawnBrick(column * 16 + leftMargin, row * 16 + levelTop, type, category);
        }
        column++;
        // The test follows the increment, so a header value of 11 yields 12 cells per row.
        if (column > columns) {
          column = 0;
          row++;
          if (row > rows) {
            done = true;
          }
        }
      } while (!done);
    } catch (IOException ex) {
      ex.printStackTrace();
      return;
    }
    System.gc();
  }

  private void loadTileMap(String file) {
    // Same header and row order as loadLevel, but every cell becomes a background tile and its
    // byte pair names the source column and row in the tileset.
    DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(file));
    boolean done = false;
    // Tile slots are searched from tileCursor, which callers set to 0 before loading; only the
    // brick cursor is reset here.
    brickCursor = 0;
    try {
      byte columns = (byte) stream.read();
      byte rows = (byte) stream.read();
      byte column = 0;
      byte row = 0;
      do {
        // Java evaluates arguments left to right, so the first byte of each pair is the source
        // column and the second the source row.
        this.spawnTile(column, row, (byte) stream.read(), (byte) stream.read());
        column++;
        if (column > columns) {
          column = 0;
          row++;
          if (row > rows) {
            done = true;
          }
        }
      } while (!done);
    } catch (IOException ex) {
      ex.printStackTrace();
      return;
    }
    System.gc();
  }

  private Image loadImage(String name) {
    // Returns null when the resource can't be read, after printing its name.
    Image image = null;
    try {
      image = Image.createImage(name + ".png");
    } catch (IOException ex) {
      System.out.println("Bild " + name + " nicht da.");
    }
    return image;
  }

  private void loadImages(int phase) {
    System.gc();
    // Phase 0 loads every image the game uses; phase 1 only releases the splash image.
    if (phase == 0) {
      this.titleImage = this.loadImage("/title");
      this.gameOverImage = this.loadImage("/gameover");
      this.greatImage = this.loadImage("/great");
      this.glueImage = this.loadImage("/klebe");
      this.getReadyImage = this.loadImage("/get_ready");
      this.paddleImage = this.loadImage("/panel");
      this.tileset1 = this.loadImage("/tileset1");
      this.tileset2 = this.loadImage("/tileset2");
      this.menuArrowImage = this.loadImage("/menu_arrow");
      this.menuArrow2Image = this.loadImage("/menu_arrow2");
      this.smallKeyImage = this.loadImage("/key2");
      this.splashImage = this.loadImage("/gamgo");
      this.inlayImage = this.loadImage("/inlay");
      this.spearImage = this.loadImage("/speer");
      this.keyImage = this.loadImage("/key");

      // Pickup images, indexed by pickupType.
      this.extraImages = new Image[4];
      this.extraImages[0] = this.loadImage("/extra_clue");
      this.extraImages[1] = this.loadImage("/extra_shoot");
      this.extraImages[2] = this.loadImage("/extra_small_panel");
      this.extraImages[3] = this.loadImage("/extra_two_balls");
      this.extraBlinkImage = this.loadImage("/extra_blink");
      this.doorRightHitImage = this.loadImage("/door_right_hit");
      this.doorLeftHitImage = this.loadImage("/door_left_hit");
      this.doorRightOpenImage = this.loadImage("/door_right_open");
      this.doorLeftOpenImage = this.loadImage("/door_left_open");
      this.doorTopOpenImage = this.loadImage("/door_top_open");
      // Explosion frames by index: 0 to 3 starburst, 4 to 6 small explosion, matching the frame
      // values in explosionFrame; skulls and ghosts also draw 0 to 3 while appearing.
      this.explosionImages = new Image[12];
      for (int index = 1; index < 5; index++) {
        this.explosionImages[index - 1] = this.loadImage("/starburst_" + index);
      }
      for (int index = 5; index < 8; index++) {
        this.explosionImages[index - 1] = this.loadImage("/explosion_small_" + (index - 4));
      }
      this.lightningImages = new Image[2];
      this.lightningImages[0] = this.loadImage("/blitz_1");
      this.lightningImages[1] = this.loadImage("/blitz_2");
      this.bonusImage = this.loadImage("/bonus");
      this.ballImage = this.loadImage("/ball");
      this.rocketImage = this.loadImage("/raketen");
      this.rocketFlameImage = this.loadImage("/raketen_antrieb");

      // Brick images in one array: 0 to 10 for ordinary brick types, 11 to 24 for category 1 drawn
      // at type + 11, 25 to 30 for skulls at type + 25 and 31 to 33 for ghosts at type + 31.
      this.brickImages = new Image[34];
      this.brickImages[0] = this.loadImage("/block1");
      this.brickImages[1] = this.loadImage("/block2");
      this.brickImages[2] = this.loadImage("/block3");
      this.brickImages[3] = this.loadImage("/block4");
      this.brickImages[4] = this.loadImage("/key_stone");

      this.brickImages[5] = this.loadImage("/gem_1");
      this.brickImages[6] = this.loadImage("/gem_2");
      this.brickImages[7] = this.loadImage("/gem_3");
      this.brickImages[8] = this.loadImage("/gem_4");
      this.brickImages[9] = this.loadImage("/gem_5");

      this.brickImages[10] = this.loadImage("/skull_stone");

      this.brickImages[11] = this.loadImage("/bumber1_off");
      this.brickImages[12] = this.loadImage("/bumber2_off");
      this.brickImages[13] = this.loadImage("/bumber3_off");
      this.brickImages[14] = this.loadImage("/bumber4_off");

      this.brickImages[15] = this.loadImage("/switch1_off");
      this.brickImages[16] = this.loadImage("/switch2_off");
      this.brickImages[17] = this.loadImage("/switch3_off");

      this.brickImages[18] = this.loadImage("/bumber1_on");
      this.brickImages[19] = this.loadImage("/bumber2_on");
      this.brickImages[20] = this.loadImage("/bumber3_on");
      this.brickImages[21] = this.loadImage("/bumber4_on");

      this.brickImages[22] = this.loadImage("/switch1_on");
      this.brickImages[23] = this.loadImage("/switch2_on");
      this.brickImages[24] = this.loadImage("/switch3_on");

      this.brickImages[25] = this.loadImage("/skull_right1");
      this.brickImages[26] = this.loadImage("/skull_right2");

      this.brickImages[27] = this.loadImage("/skull_down1");
      this.brickImages[28] = this.loadImage("/skull_down2");

      this.brickImages[29] = this.loadImage("/skull_left1");
      this.brickImages[30] = this.loadImage("/skull_left2");

      this.brickImages[31] = this.loadImage("/ghost_1");
      this.brickImages[32] = this.loadImage("/ghost_2");
      this.brickImages[33] = this.loadImage("/ghost_3");

    }
    if (phase == 1) {
      // Dropping the reference lets the collector reclaim the splash image once it is no longer
      // shown.
      this.splashImage = null;
    }
    System.gc();

  }

  public void loadFont() {
    // Image load failures are ignored here and only show when text is drawn.
    try {
      fontImage = Image.createImage("/font_big.png");
      fontDarkImage = Image.createImage("/font_big_dark.png");
    } catch (Exception ex) {
    }
    try {
      // The data file is a list of semicolon-terminated tokens: the first is skipped, the second
      // is the glyph count, and each following token describes one glyph.
      InputStream inputStream = this.getClass().getResourceAsStream("/font_big.dat");
      this.readToken(inputStream);
      int count = Integer.parseInt(this.readToken(inputStream));
      glyphs = new int[count][2];
      for (int glyph = 0; glyph < count; glyph++) {
        String line = this.readToken(inputStream);
        int length = line.length();
        int field = 0;
        int column = 0;
        int comma;
        // the first value of a line is skipped, then image offset and width follow
        for (int start = 0; start < length; start = comma + 1) {
          // Each value must end with a comma, since the substring stops at the next one; a token
          // such as 7,120,6, stores offset 120 and width 6.
          comma = line.indexOf(",", start);
          String value = line.substring(start, comma);
          if (field > 0) {
            glyphs[glyph][column++] = Integer.parseInt(value);
          }
          field++;
        }
      }
      inputStream.close();
    } catch (Exception ex) {
    }
  }

  public void drawText(Graphics graphics, String text, int x, int y, int align, int color) {
    // The caller's clip region is kept and restored at the end, because drawing each glyph narrows
    // the clip to that glyph.
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipHeight = graphics.getClipHeight();
    int clipWidth = graphics.getClipWidth();
    if (align == ALIGN_CENTER) {
      // Width of the whole string: the glyph widths plus 5 for each character without a glyph.
      // Example: a 40-pixel string centred on x 104 starts at 84.
      int totalWidth = 0;
      for (int index = 0; index < text.length(); index++) {
        int glyph = this.glyphIndex(text.charAt(index));
        int width;
        if (glyph != -1) {
          width = glyphs[glyph][1];
        } else {
          width = 5;
        }
        totalWidth += width;
      }
      x -= totalWidth / 2;
      align = ALIGN_LEFT;
      this.drawTextAligned(graphics, text, align, x, y, color);
    }
    if (align == ALIGN_LEFT) {
      this.drawTextAligned(graphics, text, align, x, y, color);
    }
    if (align == ALIGN_RIGHT) {
      this.drawTextAligned(graphics, text, align, x, y, color);
    }
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  void drawTextAligned(Graphics graphics, String text, int align, int x, int y, int color) {
    switch (align) {
      case ALIGN_LEFT:
        // Each glyph is drawn by clipping to its cell and drawing the whole font strip shifted
        // left by the glyph's offset, so only that glyph shows; x then advances by its width, or
        // by 3 for characters without a glyph.
        for (int index = 0; index < text.length(); index++) {
          int glyph = this.glyphIndex(text.charAt(index));
          if (glyph == -1) {
            x += 3;
          } else {
            int offset = glyphs[glyph][0];
            int width = glyphs[glyph][1];
            graphics.setClip(x, y, width, fontHeight + 2);
            // Colour 1 picks the light font; every other value the dark one.
            if (color == 1) {
              graphics.drawImage(fontImage, x - offset, y, Graphics.TOP | Graphics.LEFT);
            } else {
              graphics.drawImage(fontDarkImage, x - offset, y, Graphics.TOP | Graphics.LEFT);
            }
            x += width;
          }
        }
        break;
      case ALIGN_RIGHT:
        // Right alignment walks the string backwards from x, moving left by each width before
        // drawing, so the last character ends at x; characters without a glyph move 4 pixels left.
        for (int index = text.length() - 1; index > -1; index--) {
          int glyph = this.glyphIndex(text.charAt(index));
          if (glyph == -1) {
            x -= 4;
          } else {
            int offset = glyphs[glyph][0];
            int width = glyphs[glyph][1];
            x -= width;
            graphics.setClip(x, y, width, fontHeight + 2);
            if (color == 1) {
              graphics.drawImage(fontImage, x - offset, y, Graphics.TOP | Graphics.LEFT);
            } else {
              graphics.drawImage(fontDarkImage, x - offset, y, Graphics.TOP | Graphics.LEFT);
            }
          }
        }
        break;

      default:
        break;
    }
  }

  public int glyphIndex(int character) {
    // Maps a character code to a glyph row: digits to 0 to 9 and uppercase letters to 10 to 35
    // ('A' is 65, minus 55 gives 10), a few punctuation marks to fixed rows, and -1 for anything
    // else, such as space or lowercase letters other than 'c'.
    int glyph = -1;
    switch (character) {
      case 33:
        glyph = 38;
        break;

      case 40:
        glyph = character;
        break;

      case 41:
        glyph = character;
        break;

      case 44:
        glyph = 36;
        break;

      case 46:
        glyph = 37;
        break;

      case 58:
        glyph = 39;
        break;

      case 60:
        glyph = 42;
        break;

      case 62:
        glyph = 43;
        break;

      case 64:
        glyph = 45;
        break;

      case 99:
        glyph = 44;
        break;

      default:
        break;
    }
    // The range checks run after the switch and override it; none of the switch cases falls inside
    // these ranges.
    if (character > 47 && character < 58) {
      glyph = character - 48;
    } else if (character > 64 && character < 91) {
      glyph = character - 55;
    }
    return glyph;
  }

  private void resetBrick(int index) {
    // Every brick freed during play is worth 50 points here, on top of any points the caller adds.
    if (state == 1) {
      score += 50;
      redrawStatus = true;
    }
    // A slot is freed by setting type and category to -1; frame, timers and flags keep their old
    // values until the next spawn overwrites them.
    if (index > -1) {
      brickType[index] = -1;
      brickCategory[index] = -1;
      brickX[index] = 0;
      brickY[index] = 0;
      brickTargetX[index] = 0;
      brickTargetY[index] = 0;
      brickPhase[index] = 0;
    }
  }

  private void resetText(int index) {
    textX[index] = 0;
    textY[index] = 0;
    // -1 marks the slot free for spawnText.
    textLife[index] = -1;
    texts[index] = "";
  }

  private void resetExplosion(int index) {
    // -1 marks the slot free; updatePlay and paint skip such slots.
    explosionFrame[index] = -1;
    explosionTimer[index] = -1;
    explosionX[index] = 0;
    explosionY[index] = 0;
  }

  private void resetPickup(int index) {
    if (index > -1) {
      pickupType[index] = -1;
      pickupX[index] = 0;
      pickupY[index] = 0;
      pickupSpeed[index] = 0;
    }
  }

  private String readToken(InputStream inputStream) {
    // Reads characters up to the next ';' and returns them without it; any exception returns an
    // empty string.
    String data = "";
    String token = "";
    try {
      char ch;
      do {
        ch = (char) inputStream.read();
        if (ch != ';') {
          token += ch;
        }
      } while (ch != ';');
      data = token;
      // skip the line break after the separator
      inputStream.read();
      inputStream.read();
    } catch (Exception ex) {
    }
    return data;
  }

  private void loadStrings(int language) {
    String file;
    // -1 selects the DE files and any other value the EN ones; loadHelp and the options screen
    // follow the same rule.
    if (language == -1) {
      file = "/cbcDE.txt";
    } else {
      file = "/cbcEN.txt";
    }
    InputStream inputStream;
    try {
      inputStream = midlet.getClass().getResourceAsStream(file);
      // Fills entries 0 to 98; each line is a four-character prefix, the text up to ';', then two
      // more bytes. An error stops the loop and leaves later entries as they were.
      for (int index = 0; index < 99; index++) {
        String line = "";
        // skip the four character prefix of each line
        for (int skip = 0; skip < 4; skip++) {
          inputStream.read();
        }
        char ch;
        do {
          ch = (char) inputStream.read();
          if (ch != ';') {
            line += ch;
          }
        } while (ch != ';');
        strings[index] = line;
        inputStream.read();
        inputStream.read();
      }
    } catch (Exception ex) {
    }
  }

  private void loadHelp(int language) {
    String file;
    if (language == -1) {
      file = "/hilfeDE.txt";
    } else {
      file = "/hilfeEN.txt";
    }
    InputStream inputStream;
    try {
      inputStream = midlet.getClass().getResourceAsStream(file);
      // Reads 170 semicolon-terminated lines with no prefix; the help screen shows them 13 per
      // page across 12 pages.
      for (int index = 0; index < 170; index++) {
        String line = "";
        char ch;
        do {
          ch = (char) inputStream.read();
          if (ch != ';') {
            line += ch;
          }
        } while (ch != ';');
        helpLines[index] = line;
        inputStream.read();
        inputStream.read();
      }
    } catch (Exception ex) {
    }
  }

  public void initGame() {
    soundDelay = 50;
    backPressed = 0;
    // Every array is allocated before syncSaveData(1), because loading writes into the high-score
    // arrays and, for a saved game, into the brick and pickup arrays.
    this.strings = new String[100];
    this.helpLines = new String[171];
    ballType = new int[maxBalls];
    ballX = new int[maxBalls];
    ballY = new int[maxBalls];
    ballXFixed = new int[maxBalls];
    ballYFixed = new int[maxBalls];
    ballVelX = new int[maxBalls];
    ballVelY = new int[maxBalls];
    ballMoving = new int[maxBalls];
    ballOffset = new int[maxBalls];
    for (int index = 0; index < maxBalls; index++) {
      ballType[index] = -1;
    }
    tileColumn = new byte[maxTiles];
    tileRow = new byte[maxTiles];
    tileX = new int[maxTiles];
    tileY = new int[maxTiles];
    tileDirty = new boolean[maxTiles];
    for (int index = 0; index < maxTiles; index++) {
      tileColumn[index] = -1;
    }
    // 27 names of nameLength spaces: nine tables of three rows.
    highScoreNames = new char[27][nameLength];
    for (int row = 0; row < 27; row++) {
      for (int column = 0; column < nameLength; column++) {
        highScoreNames[row][column] = ' ';
      }
    }
    highScores = new int[27];
    highScoreLabels = new String[27];
    gameInProgress = false;
    redrawScreen = false;
    brickTargetX = new int[maxBricks];
    brickTargetY = new int[maxBricks];
    brickX = new int[maxBricks];
    brickY = new int[maxBricks];
    brickPhase = new int[maxBricks];
    brickType = new byte[maxBricks];
    brickCategory = new byte[maxBricks];
    brickFrame = new int[maxBricks];
    brickHitTimer = new int[maxBricks];
    brickActive = new boolean[maxBricks];
    brickDirty = new boolean[maxBricks];
    for (int index = 0; index < maxBricks; index++) {
      this.resetBrick(index);
    }
    textX = new int[maxTexts];
    textY = new int[maxTexts];
    textLife = new int[maxTexts];
    texts = new String[maxTexts];
    for (int index = 0; index < maxTexts; index++) {
      this.resetText(index);
    }
    explosionX = new int[maxExplosions];
    explosionY = new int[maxExplosions];
    explosionFrame = new int[maxExplosions];
    explosionTimer = new int[maxExplosions];
    for (int index = 0; index < maxExplosions; index++) {
      this.resetExplosion(index);
    }
    pickupX = new int[maxPickups];
    pickupY = new int[maxPickups];
    pickupSpeed = new int[maxPickups];
    pickupType = new int[maxPickups];
    for (int index = 0; index < maxPickups; index++) {
      this.resetPickup(index);
    }
    frameDelay = 30;
    frameCount = 0;
    dropCounter = 0;
    quitRequested = false;
    firePressed = 0;
    musicOn = true;
    startFlag = 0;
    lightOn = true;
    // Loads settings, language, high scores and any saved game; language has to be known before
    // loadStrings picks its file.
    this.syncSaveData(1);
    this.loadStrings(language);
    topMargin = 24;
    leftMargin = 17;
    this.loadFont();
    this.loadImages(0);
    menuPhase = 1;
    // A language of 0 means no choice was ever saved, so the language screen comes first;
    // otherwise the music choice screen.
    if (language == 0) {
      this.setState(13);
    } else {
      this.setState(30);
    }
  }

  // saved values are stored as four 7-bit digits
  private int decodeInt(byte b1, byte b2, byte b3, byte b4) {
    // Example: bytes 0, 0, 7, 104 give 7 * 128 + 104 = 1000. The encoder uses Java's truncating /
    // and %, so every digit of a negative value is negative too and it decodes back exactly;
    // magnitudes up to 128^4 - 1 fit.
    return b1 * 128 * 128 * 128 + b2 * 128 * 128 + b3 * 128 + b4;
  }

  private boolean decodeBool(byte b) {
    return b != 0;
  }

  private byte encodeBool(boolean value) {
    return (byte) (value ? 1 : 0);
  }

  private void syncSaveData(int mode) {
    // Mode 1 loads record 1 into the fields; any other value writes the fields into record 1.
    // Layout: 4 setting bytes, 27 four-byte scores, 27 names of nameLength bytes, mode, level and
    // difficulty, 40 bytes of game state, 29 bytes per brick and 10 per pickup.
    int writePos = 0;
    RecordStore recordStore = null;
    try {
      try {
        // Opening without create fails when the store doesn't exist yet; that path creates it and
        // writes defaults, and the load or save below then runs on the new record.
        recordStore = RecordStore.openRecordStore("meins", false);
      } catch (Exception e) {
        // first start: create the record with default values
        recordStore = RecordStore.openRecordStore("meins", true);
        // Defaults fill 4 + 108 + 216 + 43 + 100 * 29 + 10 * 10 = 3371 of the 4000 bytes:
        // vibration, music and light on, language 0, zero scores, blank names and mode 0, which
        // marks that no game is saved.
        byte[] defaults = new byte[4000];
        defaults[writePos++] = 1;
        defaults[writePos++] = 1;
        defaults[writePos++] = 1;
        defaults[writePos++] = 0;
        for (int index = 0; index < 108; index++) {
          defaults[writePos++] = 0;
        }
        for (int index = 0; index < nameLength * 27; index++) {
          defaults[writePos++] = 32;
        }
        for (int index = 0; index < 43; index++) {
          defaults[writePos++] = 0;
        }
        for (int brick = 0; brick < maxBricks; brick++) {
          for (int index = 0; index < 29; index++) {
            defaults[writePos++] = 0;
          }
        }
        for (int pickup = 0; pickup < maxPickups; pickup++) {
          for (int index = 0; index < 10; index++) {
            defaults[writePos++] = 0;
          }
        }
        recordStore.addRecord(defaults, 0, defaults.length);
        System.out.println(writePos);
      }
      if (mode == 1) {
        byte[] record = recordStore.getRecord(1);
        int readPos = 0;
        vibrationOn = this.decodeBool(record[readPos++]);
        musicOn = this.decodeBool(record[readPos++]);
        lightOn = this.decodeBool(record[readPos++]);
        language = record[readPos++];
        for (int index = 0; index < 27; index++) {
          // The four readPos++ arguments are evaluated left to right, so the bytes are consumed in
          // the order they were written.
          highScores[index] = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
        }
        for (int row = 0; row < 27; row++) {
          for (int column = 0; column < nameLength; column++) {
            highScoreNames[row][column] = (char) record[readPos++];
          }
        }
        savedMode = record[readPos++];
        savedLevel = record[readPos++];
        savedDifficulty = record[readPos++];
        // Game state follows only when a mode was saved; clearAll runs first so pools not in the
        // record (balls, tiles) start free.
        if (savedMode > 0) {
          this.clearAll();
          score = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
          pierceTimer = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
          lives = record[readPos++];
          shotsLeft = record[readPos++];
          topDoorStage = record[readPos++];
          topDoorState = record[readPos++];
          leftDoorStage = record[readPos++];
          leftDoorState = record[readPos++];
          rightDoorStage = record[readPos++];
          rightDoorState = record[readPos++];
          skullWave = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
          paddleX = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
          paddleY = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
          paddleSpeed = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
          paddleXFixed = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
          paddleHalfWidth = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
          // Each brick takes 29 bytes in this order; the save branch below writes exactly the same
          // order and sizes.
          for (int brick = 0; brick < maxBricks; brick++) {
            brickX[brick] = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
            brickY[brick] = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
            brickType[brick] = record[readPos++];
            brickCategory[brick] = record[readPos++];
            brickFrame[brick] = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
            brickPhase[brick] = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
            brickTargetX[brick] = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
            brickTargetY[brick] = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
            brickHitTimer[brick] = record[readPos++];
            brickActive[brick] = this.decodeBool(record[readPos++]);
            brickDirty[brick] = this.decodeBool(record[readPos++]);
          }
          for (int pickup = 0; pickup < maxPickups; pickup++) {
            pickupX[pickup] = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
            pickupY[pickup] = this.decodeInt(record[readPos++], record[readPos++], record[readPos++], record[readPos++]);
            pickupType[pickup] = record[readPos++];
            pickupSpeed[pickup] = record[readPos++];
          }
        }
        System.out.println(readPos);
      } else {
        // Saving always rewrites the whole record, including the game fields as they stand at that
        // moment.
        byte[] data = new byte[4000];
        writePos = 0;
        data[writePos++] = this.encodeBool(vibrationOn);
        data[writePos++] = this.encodeBool(musicOn);
        data[writePos++] = this.encodeBool(lightOn);
        data[writePos++] = (byte) language;
        for (int index = 0; index < 27; index++) {
          // Splits the value into four base-128 digits: 1000 becomes 0, 0, 7, 104.
          data[writePos++] = (byte) (highScores[index] / 128 / 128 / 128);
          data[writePos++] = (byte) (highScores[index] / 128 / 128 % 128);
          data[writePos++] = (byte) (highScores[index] / 128 % 128);
          data[writePos++] = (byte) (highScores[index] % 128);
        }
        for (int row = 0; row < 27; row++) {
          for (int column = 0; column < nameLength; column++) {
            data[writePos++] = (byte) highScoreNames[row][column];
          }
        }
        // After game over mode, level and difficulty are zeroed before writing, so the next load
        // finds mode 0, skips the game state, and the resume item reports that there is nothing to
        // load.
        if (gameOver) {
          gameMode = 0;
          level = 0;
          difficulty = 0;
        }
        data[writePos++] = (byte) gameMode;
        data[writePos++] = (byte) level;
        data[writePos++] = (byte) difficulty;
        data[writePos++] = (byte) (score / 128 / 128 / 128);
        data[writePos++] = (byte) (score / 128 / 128 % 128);
        data[writePos++] = (byte) (score / 128 % 128);
        data[writePos++] = (byte) (score % 128);
        data[writePos++] = (byte) (pierceTimer / 128 / 128 / 128);
        data[writePos++] = (byte) (pierceTimer / 128 / 128 % 128);
        data[writePos++] = (byte) (pierceTimer / 128 % 128);
        data[writePos++] = (byte) (pierceTimer % 128);
        data[writePos++] = (byte) lives;
        data[writePos++] = (byte) shotsLeft;
        data[writePos++] = (byte) topDoorStage;
        data[writePos++] = (byte) topDoorState;
        data[writePos++] = (byte) leftDoorStage;
        data[writePos++] = (byte) leftDoorState;
        data[writePos++] = (byte) rightDoorStage;
        data[writePos++] = (byte) rightDoorState;
        data[writePos++] = (byte) (skullWave / 128 / 128 / 128);
        data[writePos++] = (byte) (skullWave / 128 / 128 % 128);
        data[writePos++] = (byte) (skullWave / 128 % 128);
        data[writePos++] = (byte) (skullWave % 128);
        data[writePos++] = (byte) (paddleX / 128 / 128 / 128);
        data[writePos++] = (byte) (paddleX / 128 / 128 % 128);
        data[writePos++] = (byte) (paddleX / 128 % 128);
        data[writePos++] = (byte) (paddleX % 128);
        data[writePos++] = (byte) (paddleY / 128 / 128 / 128);
        data[writePos++] = (byte) (paddleY / 128 / 128 % 128);
        data[writePos++] = (byte) (paddleY / 128 % 128);
        data[writePos++] = (byte) (paddleY % 128);
        data[writePos++] = (byte) (paddleSpeed / 128 / 128 / 128);
        data[writePos++] = (byte) (paddleSpeed / 128 / 128 % 128);
        data[writePos++] = (byte) (paddleSpeed / 128 % 128);
        data[writePos++] = (byte) (paddleSpeed % 128);
        data[writePos++] = (byte) (paddleXFixed / 128 / 128 / 128);
        data[writePos++] = (byte) (paddleXFixed / 128 / 128 % 128);
        data[writePos++] = (byte) (paddleXFixed / 128 % 128);
        data[writePos++] = (byte) (paddleXFixed % 128);
        data[writePos++] = (byte) (paddleHalfWidth / 128 / 128 / 128);
        data[writePos++] = (byte) (paddleHalfWidth / 128 / 128 % 128);
        data[writePos++] = (byte) (paddleHalfWidth / 128 % 128);
        data[writePos++] = (byte) (paddleHalfWidth % 128);
        for (int brick = 0; brick < maxBricks; brick++) {
          data[writePos++] = (byte) (brickX[brick] / 128 / 128 / 128);
          data[writePos++] = (byte) (brickX[brick] / 128 / 128 % 128);
          data[writePos++] = (byte) (brickX[brick] / 128 % 128);
          data[writePos++] = (byte) (brickX[brick] % 128);
          data[writePos++] = (byte) (brickY[brick] / 128 / 128 / 128);
          data[writePos++] = (byte) (brickY[brick] / 128 / 128 % 128);
          data[writePos++] = (byte) (brickY[brick] / 128 % 128);
          data[writePos++] = (byte) (brickY[brick] % 128);
          data[writePos++] = brickType[brick];
          data[writePos++] = brickCategory[brick];
          data[writePos++] = (byte) (brickFrame[brick] / 128 / 128 / 128);
          data[writePos++] = (byte) (brickFrame[brick] / 128 / 128 % 128);
          data[writePos++] = (byte) (brickFrame[brick] / 128 % 128);
          data[writePos++] = (byte) (brickFrame[brick] % 128);
          data[writePos++] = (byte) (brickPhase[brick] / 128 / 128 / 128);
          data[writePos++] = (byte) (brickPhase[brick] / 128 / 128 % 128);
          data[writePos++] = (byte) (brickPhase[brick] / 128 % 128);
          data[writePos++] = (byte) (brickPhase[brick] % 128);
          data[writePos++] = (byte) (brickTargetX[brick] / 128 / 128 / 128);
          data[writePos++] = (byte) (brickTargetX[brick] / 128 / 128 % 128);
          data[writePos++] = (byte) (brickTargetX[brick] / 128 % 128);
          data[writePos++] = (byte) (brickTargetX[brick] % 128);
          data[writePos++] = (byte) (brickTargetY[brick] / 128 / 128 / 128);
          data[writePos++] = (byte) (brickTargetY[brick] / 128 / 128 % 128);
          data[writePos++] = (byte) (brickTargetY[brick] / 128 % 128);
          data[writePos++] = (byte) (brickTargetY[brick] % 128);
          data[writePos++] = (byte) brickHitTimer[brick];
          data[writePos++] = this.encodeBool(brickActive[brick]);
          data[writePos++] = this.encodeBool(brickDirty[brick]);
        }
        for (int pickup = 0; pickup < maxPickups; pickup++) {
          data[writePos++] = (byte) (pickupX[pickup] / 128 / 128 / 128);
          data[writePos++] = (byte) (pickupX[pickup] / 128 / 128 % 128);
          data[writePos++] = (byte) (pickupX[pickup] / 128 % 128);
          data[writePos++] = (byte) (pickupX[pickup] % 128);
          data[writePos++] = (byte) (pickupY[pickup] / 128 / 128 / 128);
          data[writePos++] = (byte) (pickupY[pickup] / 128 / 128 % 128);
          data[writePos++] = (byte) (pickupY[pickup] / 128 % 128);
          data[writePos++] = (byte) (pickupY[pickup] % 128);
          data[writePos++] = (byte) pickupType[pickup];
          data[writePos++] = (byte) pickupSpeed[pickup];
        }
        System.out.println(writePos);
        recordStore.setRecord(1, data, 0, data.length);
      }
    } catch (Exception e) {
    } finally {
      // The store is closed whether loading or saving succeeded; errors anywhere are dropped
      // silently.
      try {
        recordStore.closeRecordStore();
        recordStore = null;
        System.gc();
      } catch (Exception e) {
      }
    }
  }

  public void startThread() {
    this.thread = new Thread(this);
    this.thread.start();
  }

  public void run() {
    // One frame per pass: update, request a repaint and wait for it to finish, then sleep, so each
    // tick is drawn before the next one starts.
    while (!quitRequested) {
      this.tick();
      this.repaint();
      this.serviceRepaints();
      try {
        Thread.sleep(frameDelay);
      } catch (Exception ex) {
      }
    }
    // Once a stop is requested the loop ends after the current frame and the midlet is destroyed.
    if (quitRequested) {
      midlet.destroyApp(false);
    }
  }

  public void requestStop() {
    // Only sets the flag; the worker sees it at its next loop check.
    quitRequested = true;
  }

  private void recordHighScore() {
    System.out.println("Eintrag");
    firePressed = 0;
    int entered = 0;
    highScoreSlot = 99;
    // Table index is (mode - 1) * 3 + (difficulty - 1) for mode and difficulty 1 to 3; mode 2 on
    // difficulty 2 uses table 4, rows 12 to 14.
    int table = 99;
    if (gameMode == 1) {
      if (difficulty == 1) {
        table = 0;
      }
      if (difficulty == 2) {
        table = 1;
      }
      if (difficulty == 3) {
        table = 2;
      }
    }
    if (gameMode == 2) {
      if (difficulty == 1) {
        table = 3;
      }
      if (difficulty == 2) {
        table = 4;
      }
      if (difficulty == 3) {
        table = 5;
      }
    }
    if (gameMode == 3) {
      if (difficulty == 1) {
        table = 6;
      }
      if (difficulty == 2) {
        table = 7;
      }
      if (difficulty == 3) {
        table = 8;
      }
    }

    // A score enters only if it strictly beats the third row, so ties keep the older entry; the
    // checks below then raise the slot to the highest rank the score beats.
    if (score > highScores[table * 3 + 2]) {
      entered = 1;
      highScoreSlot = table * 3 + 2;
      if (score > highScores[table * 3 + 1]) {
        highScoreSlot = table * 3 + 1;
      }
      if (score > highScores[table * 3 + 0]) {
        highScoreSlot = table * 3 + 0;
      }

      // Rows below the new one shift down with their names and the lowest falls off. Example: rows
      // 900, 500, 200 and score 600 give slot 13: row 14 becomes 500 with that name, row 13
      // becomes 600.
      if (highScoreSlot == table * 3 + 2) {
        highScores[table * 3 + 2] = score;
      }
      if (highScoreSlot == table * 3 + 1) {
        highScores[table * 3 + 2] = highScores[table * 3 + 1];
        for (int column = 0; column < nameLength; column++) {
          highScoreNames[table * 3 + 2][column] = highScoreNames[table * 3 + 1][column];
        }
        highScores[table * 3 + 1] = score;
      }

      if (highScoreSlot == table * 3 + 0) {
        highScores[table * 3 + 2] = highScores[table * 3 + 1];
        for (int column = 0; column < nameLength; column++) {
          highScoreNames[table * 3 + 2][column] = highScoreNames[table * 3 + 1][column];
        }
        highScores[table * 3 + 1] = highScores[table * 3 + 0];
        for (int column = 0; column < nameLength; column++) {
          highScoreNames[table * 3 + 1][column] = highScoreNames[table * 3 + 0][column];
        }
        highScores[table * 3 + 0] = score;
      }
    }
    // A new entry opens the name-entry screen, where setState fills the new row's name with 'A';
    // otherwise play returns to the main menu.
    if (entered == 1) {
      this.setState(12);
    } else {
      this.setState(2);
      redrawScreen = true;
    }
  }

  private void handleAction() {
    // In any menu state the action key confirms the highlighted item.
    if (state > 1) {
      chosenItem = menuSelection;
    }
    // On the name-entry screen the action key finishes the entry like the back key.
    if (state == 12) {
      backPressed = 1;
    }
    if (state == 8 || state == 18) {
      firePressed = 1;
    }
    // In play the action key fires, releases a held ball, and after game over can record the
    // score.
    if (state == 1) {
      firePressed = 1;
      if (gameOver && exitDelay < -8) {
        this.recordHighScore();
        redrawScreen = true;
      }
    }
  }

  public void processInput() {
    // Turns lastKey into one tick of flags: clears them, sets those matching the key, moves the
    // menu highlight for up and down, and runs the action or back handling.
    keyDown = 0;
    firePressed = 0;
    if (lastKey != 0) {
      keyDown = 1;
      // Any key in a menu forces the screen to be redrawn.
      if (state != 1) {
        redrawScreen = true;
      }
      leftPressed = 0;
      rightPressed = 0;
      upPressed = 0;
      downPressed = 0;
      firePressed = 0;
      // Each direction accepts several key codes, among them the keypad digits 4, 6, 8 and 2.
      if (lastKey == 2 || lastKey == KEY_NUM4 || lastKey == -3) {
        leftPressed = 1;
      }
      if (lastKey == 5 || lastKey == KEY_NUM6 || lastKey == -4) {
        rightPressed = 1;
      }
      if (lastKey == 6 || lastKey == KEY_NUM8 || lastKey == -2) {
        downPressed = 1;
        // In menus up and down move the highlight by one; updateMenus clamps it per screen.
        if (state > 1) {
          menuSelection++;
        }
      }
      if (lastKey == 1 || lastKey == KEY_NUM2 || lastKey == -1) {
        upPressed = 1;
        if (state > 1) {
          menuSelection--;
        }
      }
      if (lastKey == KEY_NUM5 || lastKey == -5 || lastKey == -6) {
        this.handleAction();
      }
      // Key code -7 acts as back: in the main menu during a paused game it resumes, in play it
      // pauses to the main menu, and after game over it records the score.
      if (lastKey == -7) {
        if (gameInProgress && state == 2) {
          chosenItem = 1;
        }

        // Pausing works only while controls are active, so not during the get-ready count,
        // floating texts, explosions, a bonus or a level change.
        if (!gameOver && !levelCleared && state == 1 && controlsActive) {
          gameInProgress = true;
          this.setState(2);
          redrawScreen = true;
        }
        if (controlsActive) {
          backPressed = 1;
        }
        if (state == 1 && gameOver && exitDelay < -8) {
          this.recordHighScore();
          redrawScreen = true;
        }
      }
    }
    if (lastKey == 0) {
      leftPressed = 0;
      rightPressed = 0;
      upPressed = 0;
      downPressed = 0;
      firePressed = 0;
      keyDown = 0;
    }
    // Menus drop the key after one tick so a held key acts once; in play lastKey stays until
    // release, so holding a direction keeps moving the paddle.
    if (state != 1) {
      lastKey = 0;
    }
  }

  public void keyPressed(int keyCode) {
    // Runs on the event thread and only stores the code for the next tick.
    lastKey = keyCode;
    lastGameAction = getGameAction(keyCode);
  }

  public void keyReleased(int keyCode) {
    // Any release clears the key, even if another key is still held.
    lastKey = 0;
    lastGameAction = 0;
  }

  private void setState(int newState) {
    // previousState is the state this tick began in, so the title music restarts when leaving play
    // or the music choice screen.
    if ((previousState == 30 || previousState == 1) && musicOn) {
      player.playMidi("/title.mid", 127);
    }
    // Every state change resets the one-shot inputs, the highlight, paging and frameCount, so a
    // key from the old screen doesn't act on the new one.
    backPressed = 0;
    firePressed = 0;
    redrawScreen = true;
    menuSelection = 1;
    menuScroll = 0;
    arrowSide = 2;
    frameCount = 0;
    chosenItem = 0;
    pageIndex = 1;
    // In the main menu item 1 (resume) exists only while a game is paused, so otherwise the
    // highlight starts on item 2.
    if (newState == 2) {
      menuPhase = 2;
      menuSelection = 2;
      if (gameInProgress) {
        menuSelection = 1;
      }
    }
    if (newState == 10) {
      splashTimer = 0;
      splashPhase = 0;
    }
    // Name entry needs highScoreSlot set by recordHighScore: the table page is slot / 3, and the
    // new name starts as all 'A'.
    if (newState == 12) {
      entryDelay = 32;
      cursorPos = 0;
      pageIndex = highScoreSlot / 3;
      for (int column = 0; column < nameLength; column++) {
        highScoreNames[highScoreSlot][column] = 'A';
      }
    }
    if (newState == 4) {
      menuSelection = 3;
    }
    if (newState == 13) {
      menuSelection = 1;
    }
    if (newState == 30) {
      menuSelection = 1;
    }
    if (newState == 8) {
      menuSelection = 3;
      modeSelection = 1;
    }
    if (newState == 18) {
      menuSelection = 3;
      difficultySelection = 2;
    }
    // High-score screen: starts on page gameMode - 1 (at least 0), then builds the name strings
    // shown next to the scores.
    if (newState == 11) {
      pageIndex = gameMode - 1;
      if (pageIndex < 0) {
        pageIndex = 0;
      }

      for (int row = 0; row < 27; row++) {
        highScoreLabels[row] = "";
        for (int column = 0; column < nameLength; column++) {
          highScoreLabels[row] = highScoreLabels[row] + highScoreNames[row][column];
        }

        // A name of eight spaces shows a placeholder text instead.
        if (highScoreLabels[row].equals("        ")) {
          highScoreLabels[row] = this.strings[88];
        }
      }
    }
    state = newState;
  }

  private void spawnBrick(int x, int y, byte type, byte category) {
    // Level coordinates are cell corners; adding 7 stores the brick centre, which collision and
    // drawing both use.
    x += 7;
    y += 7;
    // Advances to the next slot whose type is -1; the search starts after brickCursor, which
    // callers reset to 0.
    do {
      brickCursor++;
    } while (brickType[brickCursor] > -1 && brickCursor < maxBricks);

    brickType[brickCursor] = type;
    brickCategory[brickCursor] = category;
    int offset = 0;
    // Mode 3 shifts every brick 13 pixels lower.
    if (gameMode == 3) {
      offset = 13;
    }
    brickX[brickCursor] = x;
    brickY[brickCursor] = y + offset;
    brickTargetX[brickCursor] = x;
    brickTargetY[brickCursor] = y + offset;
    // Phase 1 with frame 0 starts the appearing animation for skulls and ghosts; other categories
    // ignore phase and frame.
    brickPhase[brickCursor] = 1;
    brickFrame[brickCursor] = 0;
    brickHitTimer[brickCursor] = 0;
    brickActive[brickCursor] = true;
    brickDirty[brickCursor] = true;
    // Ghosts are counted as they spawn; onBrickHit decrements the count.
    if (brickCategory[brickCursor] == 3) {
      ghostCount++;
    }
  }

  private void spawnTile(int column, int row, byte sourceColumn, byte sourceRow) {
    do {
      tileCursor++;
    } while (tileColumn[tileCursor] > -1 && tileCursor < maxTiles);

    tileColumn[tileCursor] = sourceColumn;
    tileRow[tileCursor] = sourceRow;
    // Tiles sit on a 16-pixel grid starting 12 pixels down, below the status bar.
    tileX[tileCursor] = column * 16;
    tileY[tileCursor] = row * 16 + 12;
    tileDirty[tileCursor] = true;
  }

  private void clearBall(int ball) {
    ballType[ball] = -1;
  }

  private void spawnBall(int x, int y, int type, int velX, int velY, int moving) {
    // Uses the next free slot after ballCursor, which updateLevel resets to 0 each tick.
    do {
      ballCursor++;
    } while (ballType[ballCursor] > -1 && ballCursor < maxBalls);

    ballOffset[ballCursor] = 0;
    ballType[ballCursor] = type;
    ballX[ballCursor] = x;
    ballY[ballCursor] = y;
    // Fixed-point copies: pixel 104 becomes 1040000.
    ballXFixed[ballCursor] = x * 10000;
    ballYFixed[ballCursor] = y * 10000;
    ballVelX[ballCursor] = velX;
    ballVelY[ballCursor] = velY;
    ballMoving[ballCursor] = moving;
  }

  private void spawnText(int x, int y, String text) {
    do {
      textCursor++;
    } while (textLife[textCursor] > -1 && textCursor < maxTexts);

    // About 16 ticks of life, rising one pixel per tick.
    textLife[textCursor] = 16;
    textX[textCursor] = x;
    textY[textCursor] = y;
    texts[textCursor] = text;
    textActive = true;
  }

  private void spawnExplosion(int x, int y, int type) {
    do {
      explosionCursor++;
    } while (explosionFrame[explosionCursor] > 0 && explosionCursor < maxExplosions);

    // The type is the first frame: 0 plays the four-frame starburst, 4 the three-frame small
    // explosion.
    explosionFrame[explosionCursor] = type;
    explosionX[explosionCursor] = x;
    explosionY[explosionCursor] = y;
    explosionTimer[explosionCursor] = 0;
  }

  private void spawnPickup(int x, int y, int type) {
    do {
      pickupCursor++;
    } while (pickupType[pickupCursor] > -1 && pickupCursor < maxPickups);

    pickupX[pickupCursor] = x;
    pickupY[pickupCursor] = y;
    // The first update adds 1 before moving, so a new pickup moves -3, -2, -1 and 0 pixels,
    // peaking 6 pixels above its start, then falls faster up to 6 pixels per tick.
    pickupSpeed[pickupCursor] = -4;
    pickupType[pickupCursor] = type;
  }

  private void clearAll() {
    // Frees every slot of each pool by its marker field alone; positions and timers stay until
    // reused.
    for (int index = 0; index < maxBricks; index++) {
      brickType[index] = -1;
    }
    for (int index = 0; index < maxBalls; index++) {
      ballType[index] = -1;
    }
    for (int index = 0; index < maxTiles; index++) {
      tileColumn[index] = -1;
    }
    for (int index = 0; index < maxPickups; index++) {
      pickupType[index] = -1;
    }
  }

  private void loadStage(int stage, int levelNumber) {
    // Rebuilds the board, with stage being the game mode: mode 1 reads lev<level>.lvl, mode 3
    // cycles through ten sp3l files by levelNumber % 10, and mode 2 gets a single ordinary brick
    // at -63, -63, outside the area balls can reach, so its levels don't end by clearing bricks.
    this.clearAll();
    brickCursor = 0;
    tileCursor = 0;
    if (stage == 1) {
      this.loadLevel("lev" + level + ".lvl");
    }
    if (stage == 2) {
      this.spawnBrick(-70, -70, (byte) 0, (byte) 0);
    }
    if (stage == 3) {
      this.loadLevel("sp3l" + levelNumber % 10 + ".lvl");
    }
    // The background alternates with the level number: even levels use map 2 and odd levels map 1,
    // matching the tileset paint picks by the same parity.
    if (levelNumber % 2 == 0) {
      this.loadTileMap("hg208x208_2.lvl");
    } else {
      this.loadTileMap("hg208x208_1.lvl");
    }
    bumperHits = 0;
    switch2Total = 0;
    switch3Total = 0;
    switch1Done = 0;
    switch2Done = 0;
    switch3Done = 0;
    // Counts the unlit switches of each kind so updateBricks can tell when all are lit.
    for (int brick = 0; brick < maxBricks; brick++) {
      if (brickCategory[brick] == 1 && brickType[brick] == 5) {
        switch2Total++;
      }
      if (brickCategory[brick] == 1 && brickType[brick] == 6) {
        switch3Total++;
      }
    }
    switch1On = 0;
    pauseTimer = 0;
    switch2On = 0;
    switch2BonusTimer = 0;
    switch3On = 0;
    switch3BonusTimer = 0;
    // The paddle starts centred, 10 pixels above the bottom at y 198.
    paddleX = centerX;
    paddleY = screenHeight - 10;
    paddleSpeed = 0;
    paddleXFixed = paddleX * 10000;
    this.setTilesDirty(false);
  }

  private void startLevel(int mode, int newDifficulty, int levelIndex, int variant) {
    // mode 99 returns to a paused game without touching the board, 98 continues from data just
    // loaded by syncSaveData(1), and 1 to 3 start a level of that mode.
    controlsActive = false;
    // Spears start 50 pixels below the spot where the image's bottom meets the screen's bottom;
    // paint raises them during the get-ready count.
    spearY = screenHeight - spearImage.getHeight() + 50;
    level = levelIndex;
    gameInProgress = false;
    levelStarted = true;
    highScoreSlot = 99;
    bonusTimer = 0;
    bonusType = 0;
    // Resuming passes difficulty 99, which matches none of these, so ballSpeed stays as it was.
    if (newDifficulty == 1) {
      ballSpeed = 6000;
    }
    if (newDifficulty == 2) {
      ballSpeed = 8000;
    }
    if (newDifficulty == 3) {
      ballSpeed = 10000;
    }
    // Door, ghost, key and end-of-level state is kept when resuming a paused game and reset
    // otherwise.
    if (mode != 99) {
      freezeTimer = 0;
      bonusShown = false;
      gameOver = false;
      gameOverTimer = 0;
      levelCleared = false;
      levelCompleteTimer = -1;
      textActive = false;
      idleTimer = 0;
      doorToggleCount = 0;
      ghostCount = 0;
      skullCount = 0;
      hasKey = false;
      skullHit = false;
      rightDoorStage = 0;
      leftDoorStage = 0;
      topDoorStage = 0;
      rightDoorY = 110;
      leftDoorY = 110;
      rightDoorState = 0;
      leftDoorState = 0;
      topDoorState = 0;
    }
    levelEndTimer = 0;
    redrawStatus = true;
    brickCursor = 0;
    statusMessageTimer = 0;
    shotCooldown = 0;
    frameCount = 0;
    boolean newGame = true;
    // 99 continues the running game, 98 resumes a saved one
    if (mode == 99) {
      newGame = false;
    }
    // A loaded game has bricks and pickups but no tiles or ghost count, so both are rebuilt here;
    // level was set from the saved value passed as levelIndex.
    if (mode == 98) {
      gameMode = savedMode;
      difficulty = savedDifficulty;
      tileCursor = 0;
      if (level % 2 == 0) {
        this.loadTileMap("hg208x208_2.lvl");
      } else {
        this.loadTileMap("hg208x208_1.lvl");
      }
      for (int brick = 0; brick < maxBricks; brick++) {
        if (brickCategory[brick] == 3) {
          ghostCount++;
        }
      }
      newGame = false;
      readyTimer = 40;
      launchTimer = 30;
    }
    if (newGame) {
      this.clearAll();
      pierceTimer = 0;
      shotsLeft = 0;
      gameMode = mode;
      difficulty = newDifficulty;
      level = levelIndex;
      readyTimer = 40;
      launchTimer = 30;
      paddleHalfWidth = 25;
      glueTimer = 0;
      skullWave = 0;
      // Mode 3 narrows the paddle by 5 pixels per ten levels, capped at 20: levels 1 to 9 keep 25,
      // 10 to 19 get 20, 20 to 25 get 15.
      if (gameMode == 3) {
        int shrink = level / 10 * 5;
        if (shrink > 20) {
          shrink = 20;
        }
        paddleHalfWidth = 25 - shrink;
      }
      // Only the first level resets score and lives, so both carry over between levels.
      if (level == 1) {
        score = 0;
        lives = 3;
        if (mode == 1) {
          lives = 3;
        }
      }
      this.loadStage(mode, level);
    }
    this.setTilesDirty(true);
    redrawStatus = true;
    // The state is set directly rather than through setState, so the menu resets and the music
    // switch there don't happen.
    state = 1;
  }

  private void adjustPaddleWidth(int delta) {
    // Clamps the half width to 10..43; the wide-paddle bonus adds 50 and so always ends at 43.
    paddleHalfWidth += delta;
    if (paddleHalfWidth < 10) {
      paddleHalfWidth = 10;
    }

    if (paddleHalfWidth > 43) {
      paddleHalfWidth = 43;
    }

  }

  private void updateMenus() {
    // Handles one tick of whichever menu screen state names: clamps the highlight, acts on
    // chosenItem, backPressed or the direction flags, and changes screens through setState.
    controlsActive = true;
    // Counts down the message shown after a failed load, redrawing while it lasts.
    if (messageTimer > 0) {
      messageTimer--;
      redrawScreen = true;
    }
    if (menuSelection < 1) {
      menuSelection = 1;
    }
    if (state == 2) {
      // menuPhase 1 hides the items until the first key press, and that press selects nothing.
      if (menuPhase == 1) {
        chosenItem = 0;
      }

      if (keyDown == 1 && menuPhase == 1) {
        menuPhase = 2;
      }

      if (menuSelection > 5) {
        menuSelection = 5;
      }

      if (!gameInProgress && menuSelection < 2) {
        menuSelection = 2;
      }

      if (chosenItem == 1) {
        menuChanged = true;
        if (gameInProgress) {
          if (musicOn) {
            player.playMidi("/ingame.mid", 127);
          }

          // Resume restarts play on the same level without rebuilding the board.
          this.startLevel(99, 99, level, 0);
        }
      }

      if (chosenItem == 2) {
        menuChanged = true;
        this.setState(8);
      }

      if (chosenItem == 3) {
        menuChanged = true;
        // Clearing savedLevel first means a missing or empty save leaves it 0, which shows the
        // message instead of starting.
        savedLevel = 0;
        this.syncSaveData(1);
        if (savedLevel > 0) {
          this.startLevel(98, savedDifficulty, savedLevel, 0);
        } else {
          messageTimer = 10;
          redrawScreen = true;
        }
      }

      if (chosenItem == 4) {
        menuChanged = true;
        this.setState(5);
      }

      if (chosenItem == 5) {
        // Saving before quitting keeps settings, scores and the current game.
        this.syncSaveData(2);
        quitRequested = true;
      }
    }

    if (state == 4) {
      chosenItem = 0;
      // Left and right page through help pages 1 to 12; arrowSide records which arrow to
      // highlight.
      if (leftPressed == 1) {
        arrowSide = 1;
        chosenItem = 1;
        leftPressed = 0;
      }

      if (rightPressed == 1) {
        arrowSide = 2;
        chosenItem = 2;
        rightPressed = 0;
      }

      if (chosenItem == 1 && pageIndex > 1) {
        pageIndex--;
      }

      if (backPressed == 1) {
        menuChanged = true;
        this.setState(2);
      }

      if (chosenItem == 2 && pageIndex < 12) {
        pageIndex++;
      }

    }

    if (state == 5) {
      if (menuSelection > 5) {
        menuSelection = 5;
      }

      if (chosenItem == 1) {
        musicOn = !musicOn;
        chosenItem = 0;
        if (!musicOn) {
          player.playMidi(null, 0);
        } else {
          player.playMidi("/title.mid", 127);
        }
      }

      if (chosenItem == 2) {
        // Negation toggles between -1 and 1, and the texts are reloaded at once.
        language = -language;
        this.loadStrings(language);
        chosenItem = 0;
      }

      if (chosenItem == 3) {
        menuChanged = true;
        this.setState(11);
      }

      if (chosenItem == 4) {
        menuChanged = true;
        // Help text is loaded only when the help screen opens, in the current language.
        this.loadHelp(language);
        this.setState(4);
      }

      if (chosenItem == 5) {
        menuChanged = true;
        this.setState(9);
      }

      if (backPressed == 1) {
        if (!musicOn) {
          menuChanged = true;
        }

        // Leaving options saves all settings.
        this.syncSaveData(2);
        this.setState(2);
      }
    }

    if (state == 8) {
      redrawScreen = true;
      chosenItem = 0;
      if (leftPressed == 1) {
        arrowSide = 1;
        chosenItem = 1;
        leftPressed = 0;
      }

      if (rightPressed == 1) {
        arrowSide = 2;
        chosenItem = 2;
        rightPressed = 0;
      }

      if (chosenItem == 1 && modeSelection > 1) {
        modeSelection--;
      }

      if (chosenItem == 2 && modeSelection < 3) {
        modeSelection++;
      }

      // The action key moves on to the difficulty choice, keeping the chosen mode.
      if (firePressed == 1) {
        this.setState(18);
      }

      if (backPressed == 1) {
        menuChanged = true;
        this.setState(2);
      }

    }

    if (state == 18) {
      redrawScreen = true;
      chosenItem = 0;
      if (leftPressed == 1) {
        arrowSide = 1;
        chosenItem = 1;
        leftPressed = 0;
      }

      if (rightPressed == 1) {
        arrowSide = 2;
        chosenItem = 2;
        rightPressed = 0;
      }

      if (chosenItem == 1 && difficultySelection > 1) {
        difficultySelection--;
      }

      if (chosenItem == 2 && difficultySelection < 3) {
        difficultySelection++;
      }

      if (firePressed == 1) {
        if (musicOn) {
          player.playMidi("/ingame.mid", 127);
        }

        // Every new game starts at level 1 with the chosen mode and difficulty.
        this.startLevel(modeSelection, difficultySelection, 1, 1);
      }

      if (backPressed == 1) {
        menuChanged = true;
        this.setState(8);
      }

    }

    if (state == 9) {
      menuSelection = 1;

      if (backPressed == 1) {
        menuChanged = true;
        this.setState(2);
      }

    }

    if (state == 10) {
      menuSelection = 0;

    }

    if (state == 11) {
      if (backPressed == 1) {
        menuChanged = true;
        this.setState(2);
      }

      chosenItem = 0;
      if (leftPressed == 1) {
        arrowSide = 1;
        chosenItem = 1;
        leftPressed = 0;
      }

      if (rightPressed == 1) {
        arrowSide = 2;
        chosenItem = 2;
        rightPressed = 0;
      }

      // Nine tables, pages 0 to 8.
      if (chosenItem == 1 && pageIndex > 0) {
        pageIndex--;
      }

      if (chosenItem == 2 && pageIndex < 8) {
        pageIndex++;
      }

    }

    if (state == 12) {
      // entryDelay swallows back presses for the first 32 ticks.
      if (entryDelay > 0) {
        entryDelay--;
        backPressed = 0;
      }

      if (leftPressed == 1 && cursorPos > 0) {
        cursorPos--;
        leftPressed = 0;
      }

      if (rightPressed == 1 && cursorPos < nameLength - 1) {
        cursorPos++;
        rightPressed = 0;
      }

      // Up steps a letter toward 'Z' and stops there; a blank becomes 'A'.
      if (upPressed == 1) {
        upPressed = 0;
        System.out.println("hoch");
        if (highScoreNames[highScoreSlot][cursorPos] == ' ') {
          highScoreNames[highScoreSlot][cursorPos] = 'A';
        } else if (highScoreNames[highScoreSlot][cursorPos] < 'Z') {
          highScoreNames[highScoreSlot][cursorPos]++;
        }
      }

      // Down steps toward 'A', and from 'A' to a blank; a blank stays blank.
      if (downPressed == 1) {
        downPressed = 0;
        if (highScoreNames[highScoreSlot][cursorPos] == ' ') {
          highScoreNames[highScoreSlot][cursorPos] = ' ';
        } else if (highScoreNames[highScoreSlot][cursorPos] == 'A') {
          highScoreNames[highScoreSlot][cursorPos] = ' ';
        } else {
          highScoreNames[highScoreSlot][cursorPos]--;
        }
      }

      // Finishing the entry saves the record, so the new score persists.
      if (backPressed == 1) {
        menuChanged = true;
        this.syncSaveData(2);
        this.setState(2);
        redrawScreen = true;
      }

    }

    if (state == 13) {
      if (menuSelection > 2) {
        menuSelection = 2;
      }

      // Item 1 picks the DE texts (-1), item 2 the EN ones (1); both then ask about music.
      if (chosenItem == 1) {
        language = -1;
        this.loadStrings(language);
        redrawScreen = true;
        this.setState(30);
      }

      if (chosenItem == 2) {
        language = 1;
        this.loadStrings(language);
        redrawScreen = true;
        this.setState(30);
      }

    }

    if (state == 30) {
      if (menuSelection > 2) {
        menuSelection = 2;
      }

      // The music choice only sets musicOn; the splash screen follows either way.
      if (chosenItem == 1) {
        musicOn = true;
        redrawScreen = true;
        this.setState(10);
      }

      if (chosenItem == 2) {
        musicOn = false;
        redrawScreen = true;
        this.setState(10);
      }

    }

    // A confirmed item acts for one tick only.
    chosenItem = 0;
  }

  private void setTilesDirty(boolean dirty) {
    for (int index = 0; index < maxTiles; index++) {
      if (tileColumn[index] > -1) {
        tileDirty[index] = dirty;
      }
    }
  }

  private void markDirtyArea(int x, int y, int width, int height) {
    // Marks tiles within width pixels left and right of x and height pixels above and below y.
    // Example: x 100 and width 20 cover 80 to 120, which hits the tiles starting at 80, 96 and
    // 112.
    for (int index = 0; index < maxTiles; index++) {
      if (tileColumn[index] > -1 && x + width > tileX[index] && y + height > tileY[index] && x - width < tileX[index] + 16 && y - height < tileY[index] + 16) {
        tileDirty[index] = true;
      }
    }
  }

  private void removeBrick(int index) {
    // Shows a starburst, repaints the background under the brick and frees it; freeing adds 50
    // points during play.
    this.spawnExplosion(brickX[index], brickY[index], 0);
    this.markDirtyArea(brickX[index], brickY[index], 20, 20);
    this.resetBrick(index);
  }

  private int animFrame() {
    // 0 to 3 from the tick count, used to pick the kind of a released pickup.
    return frameCount % 4;
  }

  private void onBrickHit(int index, int ball) {
    // For 3 ticks updateBalls skips this brick, so the ball's further sub-steps inside its range
    // don't hit it again.
    brickHitTimer[index] = 3;
    brickDirty[index] = true;
    // Ordinary bricks always break; the key stone also gives the key and the skull stone also
    // opens the top door.
    if (brickCategory[index] == 0) {
      if (brickType[index] == 4) {
        hasKey = true;
        redrawStatus = true;
        this.spawnText(centerX, 110, this.strings[57]);
        this.spawnText(centerX, 125, this.strings[58]);
      }
      if (brickType[index] == 10) {
        skullHit = true;
        topDoorState = 1;
        redrawStatus = true;
      }
      this.removeBrick(index);
    }
    // Category 1 bricks never break: types 0 to 3 light as 7 to 10 and go back when the hit timer
    // ends, type 4 becomes 11 and drops a pickup, after which balls ignore it, and switches 5 and
    // 6 stay lit as 12 and 13.
    if (brickCategory[index] == 1) {
      // Each test also accepts the lit value, so a lit brick hit again stays lit.
      if (brickType[index] == 0 || brickType[index] == 7) {
        brickType[index] = 7;
      }
      if (brickType[index] == 1 || brickType[index] == 8) {
        brickType[index] = 8;
      }
      if (brickType[index] == 2 || brickType[index] == 9) {
        brickType[index] = 9;
      }
      if (brickType[index] == 3 || brickType[index] == 10) {
        brickType[index] = 10;
      }
      if (brickType[index] == 4) {
        brickType[index] = 11;
        this.spawnPickup(brickX[index], brickY[index], this.animFrame());
      }
      if (brickType[index] == 5 || brickType[index] == 12) {
        brickType[index] = 12;
      }
      if (brickType[index] == 6 || brickType[index] == 13) {
        brickType[index] = 13;
      }
    }
    // A skull also removes the ball or rocket that hit it, and gives 500 points plus the 50 from
    // removal.
    if (brickCategory[index] == 2) {
      this.spawnText(brickX[index], brickY[index], "500");
      this.addScore(500);
      this.removeBrick(index);
      this.clearBall(ball);
    }
    if (brickCategory[index] == 3) {
      this.spawnText(brickX[index], brickY[index], "300");
      this.addScore(300);
      this.removeBrick(index);
      ghostCount--;
      // In mode 1, the last ghost gone while both side doors are closed gives an extra life,
      // returns every ball to the paddle and shows the board again after freezeTimer.
      if (gameMode == 1 && ghostCount == 0 && rightDoorStage == 0 && leftDoorStage == 0) {
        if (gameMode == 1) {
          lives++;
          this.spawnText(centerX, 100, this.strings[89]);
          this.spawnText(centerX, 120, this.strings[90]);
          this.resetBallPositions();
        }
        this.setBricksVisible(true);
      }
    }
    this.markDirtyArea(brickX[index], brickY[index], 11, 11);
  }

  private void updateBalls() {
    // Normal balls are counted first, so losing a ball can tell whether it was the last one.
    ballCount = 0;
    for (int ball = 0; ball < maxBalls; ball++) {
      if (ballType[ball] == 1) {
        ballCount++;
      }
    }

    for (int ball = 0; ball < maxBalls; ball++) {
      if (ballType[ball] > -1) {
        if (ballMoving[ball] == 1) {
          // A moving ball takes 3 * speedDivisor = 9 sub-steps per tick, each checking walls,
          // paddle, bricks and doors before advancing.
          for (int step = 0; step < 3 * speedDivisor; step++) {
            // Walls in fixed point: x stays within 13 to 195 pixels and y at least 25; each bounce
            // flips one velocity component and shows a small explosion.
            if (ballXFixed[ball] < 130000) {
              ballXFixed[ball] = 130000;
              ballVelX[ball] = -ballVelX[ball];
              this.spawnExplosion(ballX[ball], ballY[ball], 4);
            }

            if (ballXFixed[ball] > screenWidth * 10000 - 130000) {
              ballXFixed[ball] = screenWidth * 10000 - 130000;
              ballVelX[ball] = -ballVelX[ball];
              this.spawnExplosion(ballX[ball], ballY[ball], 4);
            }

            if (ballYFixed[ball] < 250000) {
              ballYFixed[ball] = 250000;
              ballVelY[ball] = -ballVelY[ball];
              this.spawnExplosion(ballX[ball], ballY[ball], 4);
            }

            // Rocket shots vanish just below the top wall.
            if (ballType[ball] == 2 && ballYFixed[ball] < 260000) {
              this.clearBall(ball);
              this.spawnExplosion(ballX[ball], ballY[ball], 0);
            }

            // A ball 3 pixels below the screen is lost. If it was the only normal ball, a life is
            // spent and launchTimer brings a new one, or with no lives left the game ends.
            if (ballType[ball] > 0 && ballYFixed[ball] > screenHeight * 10000 + 30000) {
              this.clearBall(ball);
              if (ballCount == 1) {
                if (lives > 0) {
                  launchTimer = 30;
                  lives--;
                  redrawStatus = true;
                } else {
                  gameOver = true;
                  gameOverTimer = 30;
                  if (musicOn) {
                    player.playMidi("/gameover.mid", 1);
                  }
                }
              }
            }

            // Paddle bounce: distance is paddle centre minus ball x. Horizontal speed grows with
            // it and is taken off the upward speed. Example: a ball 10 pixels right gives distance
            // -100000, velX 100000 / 75 = 1333 and velY -10000 + 1333 = -8667, a flatter rise than
            // from the centre.
            int distance = paddleX * 10000 - ballXFixed[ball];
            if (ballType[ball] == 1 && distance > -paddleHalfWidth * 10000 && distance < paddleHalfWidth * 10000 && ballYFixed[ball] > paddleY * 10000) {
              ballVelX[ball] = -distance / (25 * speedDivisor);
              int speedX;
              if (ballVelX[ball] < 0) {
                speedX = -ballVelX[ball];
              } else {
                speedX = ballVelX[ball];
              }

              ballVelY[ball] = -launchSpeed + speedX;
              ballXFixed[ball] = ballXFixed[ball] + ballVelX[ball];
              ballYFixed[ball] = paddleY * 10000;
              ballX[ball] = ballXFixed[ball] / 10000;
              ballY[ball] = ballYFixed[ball] / 10000;
              this.spawnExplosion(ballX[ball], ballY[ball], 4);
              // With glue active the ball stops on the paddle and remembers its offset so it rides
              // along.
              if (glueTimer > 0) {
                ballMoving[ball] = 0;
                ballY[ball] = paddleY;
                ballOffset[ball] = ballXFixed[ball] - paddleXFixed;
              }
            }

            // Brick test radius is half the range: ordinary bricks use range 20, so a hit within
            // 10 pixels, category 1 range 26, skulls and ghosts 24; rockets add 8.
            for (int brick = 0; brick < maxBricks; brick++) {
              if (brickType[brick] > -1 && brickHitTimer[brick] == 0 && brickActive[brick]) {
                int size = 16;
                if (brickCategory[brick] == 1) {
                  size = 22;
                }
                if (brickCategory[brick] == 2 || brickCategory[brick] == 3) {
                  size = 20;
                }
                int range = size + 4;
                if (ballType[ball] == 2) {
                  range += 8;
                }
                int jitterX = 0;
                int jitterY = 0;
                // For bricks with y above 1, odd ticks shift the tested centre one pixel in both
                // axes.
                if (brickY[brick] > 1) {
                  jitterX = frameCount % 2;
                  jitterY = frameCount % 2;
                }
                int dx = brickX[brick] + 1 - ballX[ball] + jitterX;
                int dy = brickY[brick] + 1 - ballY[ball] + jitterY;
                // 1 bounces, 0 passes through while destroying, -1 is ignored
                int hitMode = 1;
                if (brickCategory[brick] == 0 && pierceTimer > 0) {
                  hitMode = 0;
                }
                if (brickCategory[brick] == 1 && brickType[brick] == 11) {
                  hitMode = -1;
                }

                // The square test is a cheap filter before the squared-distance test, which needs
                // dx * dx + dy * dy < range * range / 4.
                if (dx <= range && dx >= -range && dy <= range && dy >= -range
                    && dx * dx + dy * dy < range * range / 4) {
                  // The new velocity points from the brick centre to the ball: dx 6 and dy 0 give
                  // velX -4000 and velY 0, straight left, and the ball moves once right away.
                  if (ballType[ball] == 1 && hitMode == 1) {
                    ballVelX[ball] = -(dx * 10000) / (5 * speedDivisor);
                    ballVelY[ball] = -(dy * 10000) / (5 * speedDivisor);
                    ballXFixed[ball] = ballXFixed[ball] + ballVelX[ball];
                    ballYFixed[ball] = ballYFixed[ball] + ballVelY[ball];
                    ballX[ball] = ballXFixed[ball] / 10000;
                    ballY[ball] = ballYFixed[ball] / 10000;
                  }

                  // A rocket is spent on any brick it touches, including one that is ignored.
                  if (ballType[ball] == 2) {
                    this.clearBall(ball);
                  }
                  if (hitMode == 1 || hitMode == 0) {
                    this.spawnExplosion(ballX[ball], ballY[ball], 4);
                    this.onBrickHit(brick, ball);
                  }
                }
              }
            }

            // A ball at the right wall within 18 pixels of the door height opens the door when the
            // key is held, spending the key; otherwise an idle door gets stage 1 while the checked
            // ball is there and 0 when it isn't.
            if (topDoorStage == 0) {
              if (ballX[ball] > screenWidth - 18 && ballY[ball] > rightDoorY - 18 && ballY[ball] < rightDoorY + 18) {
                if (hasKey) {
                  rightDoorState = 1;
                  hasKey = false;
                } else if (rightDoorState == 0) {
                  rightDoorStage = 1;
                }
              } else if (rightDoorState == 0) {
                rightDoorStage = 0;
              }
            }

            if (topDoorStage == 0) {
              if (ballX[ball] < 18 && ballY[ball] > leftDoorY - 18 && ballY[ball] < leftDoorY + 18) {
                if (hasKey) {
                  leftDoorState = 1;
                  hasKey = false;
                } else if (leftDoorState == 0) {
                  leftDoorStage = 1;
                }
              } else if (leftDoorState == 0) {
                leftDoorStage = 0;
              }
            }

            // Gravity for normal balls: 20 * ballSpeed / 10000 per sub-step, 16 at difficulty 2,
            // so 144 per tick.
            if (ballType[ball] == 1) {
              ballVelY[ball] = ballVelY[ball] + 20 * ballSpeed / 10000;
            }

            // Velocity is scaled by ballSpeed: at difficulty 2 a velocity of -10000 moves 8000,
            // 0.8 pixel per sub-step, about 7 pixels per tick.
            ballXFixed[ball] = ballXFixed[ball] + ballVelX[ball] * ballSpeed / 10000;
            ballYFixed[ball] = ballYFixed[ball] + ballVelY[ball] * ballSpeed / 10000;
          }
        }
        // A held ball is placed on the paddle each tick; the action key launches it with the
        // velocity it already has.
        if (ballMoving[ball] == 0) {
          ballXFixed[ball] = paddleXFixed + ballOffset[ball];
          ballYFixed[ball] = paddleY * 10000;
          if (firePressed == 1) {
            ballMoving[ball] = 1;
          }
        }

        // Pixel copies are refreshed and the background under the ball is marked for repaint.
        ballX[ball] = ballXFixed[ball] / 10000;
        ballY[ball] = ballYFixed[ball] / 10000;
        this.markDirtyArea(ballX[ball] - 2, ballY[ball] - 2, 20, 20);
      }
    }
  }

  private void setBricksVisible(boolean visible) {
    // Hiding clears brickActive on every slot whose category isn't -1; showing only starts
    // freezeTimer, and updateLevel turns the bricks back on when it ends.
    if (!visible) {
      for (int brick = 0; brick < maxBricks; brick++) {
        if (brickCategory[brick] > -1) {
          brickActive[brick] = visible;
        }
      }

      for (int tile = 0; tile < maxTiles; tile++) {
        if (tileRow[tile] > -1) {
          tileDirty[tile] = true;
        }
      }
    } else {
      freezeTimer = 20;
    }

    // Both paths repaint every used tile so hidden or returning bricks leave no marks.
    this.setTilesDirty(true);
  }

  private void updateGhost(int index) {
    // Appearing: every third tick the frame goes 1 to 4, then the ghost starts moving from where
    // it spawned.
    if (brickPhase[index] == 1 && frameCount % 3 == 0) {
      brickFrame[index]++;
      if (brickFrame[index] == 4) {
        brickPhase[index] = 2;
      }
      brickTargetX[index] = brickX[index];
      brickTargetY[index] = brickY[index];
    }
    if (brickPhase[index] == 2) {
      brickFrame[index] = 5;

      // Frames cycle 0, 1, 2, 1 every 3 ticks, offset by the slot index; type + 31 picks the
      // image.
      int frame = (frameCount / 3 + index) % 4;
      if (frame == 0) {
        brickType[index] = 0;
      }
      if (frame == 1) {
        brickType[index] = 1;
      }
      if (frame == 2) {
        brickType[index] = 2;
      }
      if (frame == 3) {
        brickType[index] = 1;
      }

      // A new target comes when frameCount + 13 * index is a multiple of 10 + 4 * index, with x in
      // 30..177 and y in 30..145; otherwise the ghost moves 1/11 of the way, e.g. from 100 toward
      // 144 by 4 pixels.
      if ((frameCount + 13 * index) % (10 + 4 * index) == 0) {
        brickTargetX[index] = 30 + (frameCount + 11 * index) % 148;
        brickTargetY[index] = 30 + (frameCount + 35 * index) % 116;
      } else {
        brickX[index] = brickX[index] - (brickX[index] - brickTargetX[index]) / 11;
        brickY[index] = brickY[index] - (brickY[index] - brickTargetY[index]) / 11;
      }
    }

    this.markDirtyArea(brickX[index], brickY[index], 20, 20);
  }

  private void updateSkull(int index) {
    // Counts live skulls for this tick; updateLevel resets the count at its start.
    skullCount++;
    if (brickPhase[index] == 1 && frameCount % 3 == 0) {
      brickFrame[index]++;
      if (brickFrame[index] == 4) {
        brickPhase[index] = 2;
      }
      brickTargetX[index] = brickX[index];
      brickTargetY[index] = brickY[index];
    }
    if (brickPhase[index] == 2) {
      brickFrame[index] = 5;
      if (frameCount % 5 == 0) {
        skullWave++;
      }
      brickFrame[index] = 5;
      // Facing: a target more than 5 pixels right gives types 0/1, more than 5 left gives 4/5,
      // otherwise 2/3; step alternates every 4 ticks, and paint adds 25 to reach the right, down
      // and left skull images.
      int step = frameCount / 4 % 2;
      brickType[index] = 2;
      if (brickX[index] < brickTargetX[index] - 5) {
        brickType[index] = 0;
      }
      if (brickX[index] > brickTargetX[index] + 5) {
        brickType[index] = 4;
      }
      brickType[index] += step;
      // Skulls pick a new target every 20 ticks, offset by slot, and close a quarter of the
      // distance each tick, so they move faster than ghosts.
      if ((frameCount + 13 * index) % 20 == 0) {
        brickTargetX[index] = 30 + (frameCount + 11 * index) % 148;
        brickTargetY[index] = 30 + (frameCount + 35 * index) % 116;
      } else {
        brickX[index] = brickX[index] - (brickX[index] - brickTargetX[index]) / 4;
        brickY[index] = brickY[index] - (brickY[index] - brickTargetY[index]) / 4;
      }
    }
    this.markDirtyArea(brickX[index], brickY[index], 30, 30);
  }

  private void updateBricks() {
    // Per-tick pass over all bricks: counts remaining ordinary bricks and lit switches, runs skull
    // and ghost movement and ends hit timers.
    bricksLeft = 0;
    switch1On = 0;
    switch2On = 0;
    switch3On = 0;
    for (int brick = 0; brick < maxBricks; brick++) {
      if (brickType[brick] > -1) {
        // Only ordinary types 0 to 9 except the key stone count toward clearing; the skull stone
        // (10) doesn't.
        if (brickCategory[brick] == 0 && brickType[brick] < 10 && brickType[brick] != 4) {
          bricksLeft++;
        }
        brickDirty[brick] = true;
        if (brickCategory[brick] == 2) {
          this.updateSkull(brick);
        }

        if (brickCategory[brick] == 3) {
          this.updateGhost(brick);
        }
        if (brickHitTimer[brick] > 0) {
          brickHitTimer[brick]--;
          // When the hit timer ends, lit bumpers 7 to 10 return to 0 to 3; types 11 to 13 stay as
          // they are.
          if (brickHitTimer[brick] == 0) {
            if (brickType[brick] == 0 || brickType[brick] == 7) {
              brickType[brick] = 0;
            }

            if (brickType[brick] == 1 || brickType[brick] == 8) {
              brickType[brick] = 1;
            }

            if (brickType[brick] == 2 || brickType[brick] == 9) {
              brickType[brick] = 2;
            }

            if (brickType[brick] == 3 || brickType[brick] == 10) {
              brickType[brick] = 3;
            }

            this.markDirtyArea(brickX[brick], brickY[brick], 11, 11);
            brickDirty[brick] = true;
          }
        }

        if (brickCategory[brick] == 1) {
          if (brickType[brick] == 12) {
            switch2On++;
          }
          if (brickType[brick] == 13) {
            switch3On++;
          }
        }
      }
    }
    // With nothing left the level is cleared; updateLevel then stops running, so this fires once.
    if (bricksLeft == 0) {
      levelCleared = true;
      levelCompleteTimer = 40;
    }
    // Each switch bonus fires once per level, when every switch of its kind is lit and no other
    // bonus is showing.
    if (bonusTimer == 0) {
      if (switch2Done == 0 && switch2On > 0 && switch2On == switch2Total && switch2BonusTimer == 0) {
        switch2BonusTimer = 20;
        switch2Done = 1;
      }
      if (switch3Done == 0 && switch3On > 0 && switch3On == switch3Total && switch3BonusTimer == 0) {
        switch3BonusTimer = 20;
        switch3Done = 1;
      }
    }
  }

  private void updatePickups() {
    for (int pickup = 0; pickup < maxPickups; pickup++) {
      if (pickupType[pickup] > -1) {
        pickupSpeed[pickup] = pickupSpeed[pickup] + 1;
        if (pickupSpeed[pickup] > 6) {
          pickupSpeed[pickup] = 6;
        }
        pickupY[pickup] = pickupY[pickup] + pickupSpeed[pickup];
        // A pickup more than 5 pixels below the screen is dropped.
        if (pickupY[pickup] > screenHeight + 5) {
          pickupType[pickup] = -1;
        }
        this.markDirtyArea(pickupX[pickup] - 5, pickupY[pickup] - 5, 20, 20);
        // Caught when its 10-pixel box overlaps the paddle's span and its bottom is below paddleY.
        if (pickupX[pickup] - 5 < paddleX + paddleHalfWidth && pickupX[pickup] + 5 > paddleX - paddleHalfWidth && pickupY[pickup] + 5 > paddleY) {
          if (pickupType[pickup] == 0) {
            glueTimer = 300;
            statusMessage = this.strings[95];
            statusMessageTimer = 15;
          }

          if (pickupType[pickup] == 1) {
            shotsLeft += 15;
            statusMessage = this.strings[96];
            statusMessageTimer = 15;
          }

          if (pickupType[pickup] == 2) {
            this.adjustPaddleWidth(-5);
            statusMessage = this.strings[97];
            statusMessageTimer = 15;
          }

          if (pickupType[pickup] == 3) {
            // The extra ball is added only while fewer than two normal balls are in play.
            if (ballCount < 2) {
              this.spawnBall(paddleX, paddleY, 1, 0, -launchSpeed, 1);
            }

            statusMessage = this.strings[98];
            statusMessageTimer = 15;
          }

          // A caught pickup is removed whatever its kind.
          pickupType[pickup] = -1;
        }
      }
    }

  }

  private void addScore(int points) {
    redrawStatus = true;
    score += points;
  }

  private void updateIdleTimer() {
    // Mode 2 door timer: at 30 ticks with no ghost alive a door opens, right first and then
    // alternating; past 30 the counter restarts as soon as no ghost is alive.
    idleTimer++;
    if (idleTimer == 30 && ghostCount == 0) {
      if (doorToggleCount % 2 == 1) {
        leftDoorState = 1;
      } else {
        rightDoorState = 1;
      }
      doorToggleCount++;
    }
    if (idleTimer > 30 && ghostCount == 0) {
      idleTimer = 0;
      // The fifth opened door triggers the bonus and narrows the paddle by 5; later openings raise
      // the count past 5, so this happens once per level.
      if (doorToggleCount == 5) {
        bonusTimer = 1;
        this.adjustPaddleWidth(-5);
      }
    }
  }

  private void resetBallPositions() {
    // Puts every normal ball back on the paddle centre, held until the action key.
    for (int ball = 0; ball < maxBalls; ball++) {
      if (ballType[ball] == 1) {
        ballMoving[ball] = 0;
        ballOffset[ball] = 0;
      }
    }
  }

  private void updatePaddle() {
    // Holding a direction adds 60000 per tick and friction removes 30000, capped at 180000 either
    // way (18 pixels per tick). Holding right gives 30000, 60000 and so on, reaching the cap after
    // 6 ticks; on release the speed falls by 30000 per tick.
    if (leftPressed == 1) {
      paddleSpeed -= 60000;
    }
    if (rightPressed == 1) {
      paddleSpeed += 60000;
    }
    if (paddleSpeed > 0) {
      paddleSpeed -= 30000;
    }
    if (paddleSpeed < 0) {
      paddleSpeed += 30000;
    }
    if (paddleSpeed < -180000) {
      paddleSpeed = -180000;
    }
    if (paddleSpeed > 180000) {
      paddleSpeed = 180000;
    }
    // Hitting either limit also stops the paddle.
    if (paddleXFixed < 130000) {
      paddleXFixed = 130000;
      paddleSpeed = 0;
    }
    if (paddleXFixed > screenWidth * 10000 - 130000) {
      paddleXFixed = screenWidth * 10000 - 130000;
      paddleSpeed = 0;
    }

    paddleXFixed += paddleSpeed;
    paddleX = paddleXFixed / 10000;
    // Marks the background under the paddle for repaint.
    this.markDirtyArea(paddleX, paddleY, paddleHalfWidth * 2, 10);
  }

  private void updateLevel() {
    // skullCount restarts at 0 and is rebuilt by updateSkull during updateBricks below.
    skullCount = 0;
    // When glue runs out every held normal ball is released.
    if (glueTimer > 0) {
      glueTimer--;
      if (glueTimer == 0) {
        for (int ball = 0; ball < maxBalls; ball++) {
          if (ballType[ball] == 1 && ballMoving[ball] == 0) {
            ballMoving[ball] = 1;
          }
        }
      }
    }
    if (pierceTimer > 0) {
      pierceTimer--;
    }
    // Only mode 2 opens doors on a timer, and not while a bonus shows.
    if (gameMode == 2 && bonusTimer == 0) {
      this.updateIdleTimer();
    }
    if (freezeTimer > 0) {
      freezeTimer--;
      if (freezeTimer == 0) {
        for (int brick = 0; brick < maxBricks; brick++) {
          if (brickCategory[brick] > -1) {
            brickActive[brick] = true;
          }
        }

        for (int tile = 0; tile < maxTiles; tile++) {
          if (tileRow[tile] > -1) {
            tileDirty[tile] = true;
          }
        }

      }
    }
    // Door steps run every third tick and pause during a bonus. Right door: stage 0 to 4, then the
    // board hides, balls return to the paddle and the first ghost enters; three more follow at 10,
    // 20 and 30, and the door closes at 40, about 114 ticks after state 2.
    if (frameCount % 3 == 0 && bonusTimer == 0) {
      if (rightDoorState == 1 && topDoorState == 0) {
        if (rightDoorStage < 4) {
          rightDoorStage++;
        } else {
          rightDoorState = 2;
          this.setBricksVisible(false);
          this.resetBallPositions();
          this.spawnBrick(screenWidth - 21, rightDoorY, (byte) 0, (byte) 3);
        }
      }

      if (rightDoorState > 1 && rightDoorState < 40) {
        rightDoorState++;
        if (rightDoorState == 10) {
          this.spawnBrick(screenWidth - 21, rightDoorY, (byte) 0, (byte) 3);
        }
        if (rightDoorState == 20) {
          this.spawnBrick(screenWidth - 21, rightDoorY, (byte) 0, (byte) 3);
        }
        if (rightDoorState == 30) {
          this.spawnBrick(screenWidth - 21, rightDoorY, (byte) 0, (byte) 3);
        }
      }

      if (rightDoorState == 40) {
        if (rightDoorStage > 0) {
          rightDoorStage--;
        } else {
          rightDoorState = 0;
          this.setTilesDirty(true);
        }
      }
    }

    // The left door follows the same sequence; unlike the right one it also runs while the top
    // door is open.
    if (frameCount % 3 == 0 && bonusTimer == 0) {
      if (leftDoorState == 1) {
        if (leftDoorStage < 4) {
          leftDoorStage++;
        } else {
          leftDoorState = 2;
          this.setBricksVisible(false);
          this.resetBallPositions();
          this.spawnBrick(15, leftDoorY, (byte) 0, (byte) 3);
        }
      }

      if (leftDoorState > 1 && leftDoorState < 40) {
        leftDoorState++;
        if (leftDoorState == 10) {
          this.spawnBrick(15, leftDoorY, (byte) 0, (byte) 3);
        }
        if (leftDoorState == 20) {
          this.spawnBrick(15, leftDoorY, (byte) 0, (byte) 3);
        }
        if (leftDoorState == 30) {
          this.spawnBrick(15, leftDoorY, (byte) 0, (byte) 3);
        }
      }

      if (leftDoorState == 40) {
        if (leftDoorStage > 0) {
          leftDoorStage--;
        } else {
          leftDoorState = 0;
          this.setTilesDirty(true);
        }
      }
    }

    if (frameCount % 3 == 0 && bonusTimer == 0) {
      // Top door: while opening, each step sets 50 shots, hides the board and removes every ball;
      // from state 2 a skull appears on each even state, 6 in all, and the door closes from state
      // 15.
      if (topDoorState == 1) {
        skullWave = 0;
        shotsLeft = 50;
        if (topDoorStage < 4) {
          topDoorStage++;
        } else {
          topDoorState = 2;
        }

        this.setBricksVisible(false);
        this.resetBallPositions();
        this.markDirtyArea(centerX, 20, 20, 20);
        for (int ball = 0; ball < maxBalls; ball++) {
          ballType[ball] = -1;
        }
      }

      if (topDoorState > 1 && topDoorState < 15) {
        topDoorState++;
        if (topDoorState % 2 == 0) {
          this.spawnBrick(centerX - 7, 26, (byte) 0, (byte) 2);
        }
      }

      if (topDoorState == 15) {
        if (topDoorStage > 0) {
          topDoorStage--;
        } else {
          topDoorState = 0;
          skullWave = 0;
        }
        this.setTilesDirty(true);
      }
    }

    // Counts to -5; at 15 a held ball appears on the paddle.
    if (launchTimer > -5) {
      launchTimer--;
      if (launchTimer == 15) {
        this.spawnBall(paddleX, paddleY, 1, 0, -launchSpeed, 0);
      }
    }

    // Spawn searches for balls and pickups restart from the front each tick.
    ballCursor = 0;
    pickupCursor = 0;
    // The moving parts update only when no pause, switch countdown, freeze or bonus is running.
    if (pauseTimer == 0 && switch2BonusTimer == 0 && switch3BonusTimer == 0 && freezeTimer == 0 && bonusTimer == 0) {
      this.updatePaddle();
      this.updateBalls();
      this.updateBricks();
      this.updatePickups();
    }

    // Firing sends a rocket up from the paddle at most every 15 ticks; shots aren't spent while
    // skulls are alive.
    if (shotsLeft > 0) {
      if (shotCooldown > 0) {
        shotCooldown--;
      }
      if (firePressed == 1 && shotCooldown == 0) {
        this.spawnBall(paddleX, paddleY, 2, 0, -10000, 1);
        if (skullCount == 0) {
          shotsLeft--;
        }
        shotCooldown = 15;
        redrawStatus = true;
      }
    }

    // Skull wave over: texts, the board back after freezeTimer, balls reset, shots cleared and a
    // held ball added.
    if (skullWave > 0 && skullCount <= 0 && topDoorStage == 0) {
      this.spawnText(centerX, 100, this.strings[93]);
      this.spawnText(centerX, 120, this.strings[94]);
      this.setBricksVisible(true);
      this.resetBallPositions();
      skullWave = 0;
      shotsLeft = 0;
      this.spawnBall(paddleX, paddleY, 1, 0, -launchSpeed, 0);
    }

    // Switch countdowns end in a bonus: kind 2 gives 300 ticks of pierce, kind 3 widens the paddle
    // by 50, which the clamp limits to 43.
    if (switch2BonusTimer > 0) {
      switch2BonusTimer--;
      if (switch2BonusTimer == 0) {
        bonusTimer = 1;
        bonusType = 2;
        pierceTimer = 300;
      }
    }

    if (switch3BonusTimer > 0) {
      switch3BonusTimer--;
      if (switch3BonusTimer == 0) {
        bonusTimer = 1;
        bonusType = 3;
        this.adjustPaddleWidth(50);
      }
    }

    // While a bonus shows, tiles and status are repainted every tick and controls are off; it ends
    // when the count reaches 70.
    if (bonusTimer > 0) {
      bonusTimer++;
      this.setTilesDirty(true);
      redrawStatus = true;
      controlsActive = false;
      if (bonusTimer == 70) {
        bonusTimer = 0;
        bonusType = 0;
      }
    }
    // A message set this tick (15) and one that just ran out both redraw the status bar.
    if (statusMessageTimer == 15) {
      redrawStatus = true;
    }
    if (statusMessageTimer > 0) {
      statusMessageTimer--;
      if (statusMessageTimer == 0) {
        redrawStatus = true;
      }
    }
  }

  private void updatePlay() {
    // Spawn cursors restart each tick so searches start near the front of each pool.
    brickCursor = 0;
    textCursor = 0;
    explosionCursor = 0;
    pickupCursor = 0;
    effectIndex = 0;
    controlsActive = true;
    // Get-ready count: controls off and the whole background repainted each tick while the spears
    // move.
    if (readyTimer > 0) {
      controlsActive = false;
      this.setTilesDirty(true);
      readyTimer--;

      if (readyTimer == 0) {
        this.setTilesDirty(true);
      }
    }

    if (readyTimer == 0) {
      if (!gameOver && !levelCleared) {
        this.updateLevel();
        if (shakeTimer > 0) {
          shakeTimer--;
        }

        // levelEndTimer is set to 1 when the clear display ends, so the next tick starts the
        // following level, or after level 25 records the high score.
        if (levelEndTimer > 0) {
          levelEndTimer--;
          markerX = -40;
          markerY = -40;
          controlsActive = false;
          if (levelEndTimer == 0) {
            if (level < 25) {
              this.startLevel(gameMode, difficulty, level + 1, 0);
            } else {
              this.recordHighScore();
            }
          }
        }

        // Play clears the flags after use; during game over or level clear this block is skipped,
        // which leaves firePressed for the game-over check below.
        leftPressed = 0;
        rightPressed = 0;
        downPressed = 0;
        upPressed = 0;
        firePressed = 0;
      }

      if (gameOver) {
        if (gameOverTimer > -5) {
          gameOverTimer--;
        }

        // The action key leaves game over once its timer has reached 0.
        if (firePressed == 1 && gameOverTimer <= 0) {
          this.recordHighScore();
        }
      }

      if (levelCleared) {
        if (levelCompleteTimer > 0) {
          levelCompleteTimer--;
        }

        // After 40 ticks of level-clear display the next level is queued.
        if (levelCompleteTimer == 0) {
          levelCleared = false;
          levelEndTimer = 1;
        }
      }

      // Texts rise one pixel per tick, keep controls off while alive and mark the background under
      // them; expired slots are reset every tick.
      textActive = false;
      for (int text = 0; text < maxTexts; text++) {
        if (textLife[text] > -1) {
          textActive = true;
          textLife[text]--;
          textY[text]--;
          controlsActive = false;
          this.markDirtyArea(textX[text], textY[text], 100, 20);
        } else {
          this.resetText(text);
        }
      }

      // Each explosion advances one frame per tick: 0 to 3 then free, or 4 to 6 then free.
      for (int explosion = 0; explosion < maxExplosions; explosion++) {
        if (explosionFrame[explosion] > -1) {
          controlsActive = false;
          if (explosionFrame[explosion] >= 0 && explosionFrame[explosion] < 4) {
            if (explosionFrame[explosion] < 3) {
              explosionFrame[explosion]++;
            } else {
              explosionFrame[explosion] = -1;
            }
          }
          if (explosionFrame[explosion] > 3 && explosionFrame[explosion] < 7) {
            if (explosionFrame[explosion] < 6) {
              explosionFrame[explosion]++;
            } else {
              explosionFrame[explosion] = -1;
            }
          }
          this.markDirtyArea(explosionX[explosion], explosionY[explosion], 30, 30);
        }
      }
    }
    if (inputBlocked) {
      firePressed = 0;
    }
  }

  private void clearInputFlags() {
    pendingUp = false;
    pendingLeft = false;
    pendingMenu = false;
    pendingDown = false;
    pendingFire = false;
    pendingRight = false;
    inputBlocked = false;
    menuChanged = false;
    levelStarted = false;
    pendingBack = false;
  }

  private void tick() {
    // previousState is set before input so setState can see which state this tick began in.
    previousState = state;
    this.processInput();
    this.clearInputFlags();
    frameCount++;
    // Only state 1 runs gameplay; every other state goes through the menu handler.
    if (state == 1) {
      this.updatePlay();
    } else {
      this.updateMenus();
    }
  }

  public void paint(Graphics graphics) {
    // Black is the default colour for the fills below.
    graphics.setColor(0, 0, 0);

    graphics.setClip(0, 0, screenWidth, screenHeight);

    // Splash: drawn on each paint until about 30 paints have passed, then the main menu opens; the
    // timer advances here in paint, not in tick.
    if (state == 10) {
      if (splashPhase == 0) {
        graphics.setColor(0, 0, 0);

        graphics.fillRect(0, 0, screenWidth, screenHeight);

        graphics.drawImage(this.splashImage, centerX - this.splashImage.getWidth() / 2, (screenHeight - this.splashImage.getHeight()) / 2, 0);

        if (splashTimer < 30) {
          splashTimer++;
        } else {
          if (musicOn) {
            soundDelay = 0;
          }
          this.setState(2);
        }
      }

    }

    if (state == 1) {
      // Play redraws only tiles marked dirty, each by clipping to its 16-pixel cell and drawing
      // the tileset shifted so cell (column, row) lands there; odd levels use tileset1 and even
      // ones tileset2.
      for (int tile = 0; tile < maxTiles; tile++) {
        if (this.tileColumn[tile] > -1 && this.tileDirty[tile]) {
          graphics.setClip(this.tileX[tile], this.tileY[tile], 16, 16);

          if (level % 2 == 1) {
            graphics.drawImage(this.tileset1, this.tileX[tile] - 16 * this.tileColumn[tile], this.tileY[tile] - 16 * this.tileRow[tile], 0);
          } else {
            graphics.drawImage(this.tileset2, this.tileX[tile] - 16 * this.tileColumn[tile], this.tileY[tile] - 16 * this.tileRow[tile], 0);
          }

          this.tileDirty[tile] = false;
        }
      }

      graphics.setClip(0, 0, screenWidth, screenHeight);

      // The paddle is drawn in two clipped pieces of one image so it can take any width. Narrow
      // paddles show 2 * half - 10 pixels from the left, then a 10-pixel cap from the image drawn
      // 54 pixels left of the right edge; with half 20 the pieces span x - 20 to x + 10 and x + 10
      // to x + 20.
      if (paddleHalfWidth < 27) {
        graphics.setClip(paddleX - paddleHalfWidth, paddleY, paddleHalfWidth * 2 - 10, 8);

        graphics.drawImage(this.paddleImage, paddleX - paddleHalfWidth, paddleY, 0);

        graphics.setClip(paddleX + paddleHalfWidth - 10, paddleY, 10, 8);

        graphics.drawImage(this.paddleImage, paddleX + paddleHalfWidth - 54, paddleY, 0);

      } else {
        // Wider paddles show the first 44 pixels, then the image again starting 54 pixels left of
        // the right edge, with a clip that starts further left as the paddle grows.
        graphics.setClip(paddleX - paddleHalfWidth, paddleY, 44, 8);

        graphics.drawImage(this.paddleImage, paddleX - paddleHalfWidth, paddleY, 0);

        graphics.setClip(paddleX + 27 - 10 - (paddleHalfWidth - 27), paddleY, 10 + paddleHalfWidth * 2, 8);

        graphics.drawImage(this.paddleImage, paddleX - 54 + paddleHalfWidth, paddleY, 0);

      }

      graphics.setClip(0, 0, screenWidth, screenHeight);

      if (glueTimer > 0) {
        // Glue is drawn one image per pixel column between points 8 pixels inside each end.
        for (int x = paddleX - paddleHalfWidth + 8; x < paddleX + paddleHalfWidth - 8; x++) {
          graphics.drawImage(this.glueImage, x, paddleY + 1, 0);

        }

      }

      // Doors show open from stage 2 on.
      if (rightDoorStage > 1) {
        graphics.drawImage(this.doorRightOpenImage, 183, 106, 0);

      }

      if (leftDoorStage > 1) {
        graphics.drawImage(this.doorLeftOpenImage, 7, 106, 0);

      }

      if (topDoorStage > 1) {
        graphics.drawImage(this.doorTopOpenImage, centerX - 11, 22, 0);

      }

      // During pierce balls show on two of every four frames; otherwise always.
      if (pierceTimer > 0 && frameCount % 4 < 2 || pierceTimer == 0) {
        for (int ball = 0; ball < maxBalls; ball++) {
          if (this.ballType[ball] > -1) {
            if (this.ballType[ball] == 1) {
              graphics.drawImage(this.ballImage, this.ballX[ball] - 3, this.ballY[ball] - 3, 0);

            }

            if (this.ballType[ball] == 2) {
              graphics.drawImage(this.rocketImage, this.ballX[ball] - 10, this.ballY[ball] - 3, 0);

              graphics.drawImage(this.rocketFlameImage, this.ballX[ball] - 9, this.ballY[ball] + frameCount % 3, 0);

            }

          }

        }

      }

      // Brick and pickup positions are centres; 7 moves to the image corner.
      int offset = 7;

      for (int explosion = 0; explosion < maxExplosions; explosion++) {
        if (explosionFrame[explosion] > -1) {
          if (explosionFrame[explosion] < 4) {
            // Starburst frames sit 12 pixels up and left of the point, small explosion frames 8.
            graphics.drawImage(this.explosionImages[explosionFrame[explosion]], explosionX[explosion] - 5 - offset, explosionY[explosion] - 5 - offset, 0);

          } else {
            graphics.drawImage(this.explosionImages[explosionFrame[explosion]], explosionX[explosion] - 8, explosionY[explosion] - 8, 0);

          }

        }

      }

      for (int brick = 0; brick < maxBricks; brick++) {
        if (brickType[brick] > -1 && brickActive[brick]) {
          if (brickCategory[brick] == 0) {
            graphics.drawImage(this.brickImages[brickType[brick]], brickX[brick] - offset, brickY[brick] - offset, 0);

          }

          if (brickCategory[brick] == 1) {
            int shift = 0;

            if (brickType[brick] == 13) {
              shift = 1;
            }

            // Category 1 images start at index 11; lit switch 13 is drawn a pixel lower.
            graphics.drawImage(this.brickImages[brickType[brick] + 11], brickX[brick] - 4 - offset, brickY[brick] - 4 - offset + shift, 0);

          }

          if (brickCategory[brick] == 2) {
            // Skulls and ghosts show the starburst backwards while appearing, then their own image
            // once frame is 5.
            if (brickFrame[brick] == 1) {
              graphics.drawImage(this.explosionImages[3], brickX[brick] - 5 - offset, brickY[brick] - 5 - offset, 0);

            } else if (brickFrame[brick] == 2) {
              graphics.drawImage(this.explosionImages[2], brickX[brick] - 5 - offset, brickY[brick] - 5 - offset, 0);

            } else if (brickFrame[brick] == 3) {
              graphics.drawImage(this.explosionImages[1], brickX[brick] - 5 - offset, brickY[brick] - 5 - offset, 0);

            } else if (brickFrame[brick] == 4) {
              graphics.drawImage(this.explosionImages[0], brickX[brick] - 5 - offset, brickY[brick] - 5 - offset, 0);

            } else if (brickFrame[brick] == 5) {
              graphics.drawImage(this.brickImages[brickType[brick] + 25], brickX[brick] - 3 - offset, brickY[brick] - 3 - offset, 0);

            }

          }

          if (brickCategory[brick] == 3) {
            if (brickFrame[brick] == 1) {
              graphics.drawImage(this.explosionImages[3], brickX[brick] - 5 - offset, brickY[brick] - 5 - offset, 0);

            } else if (brickFrame[brick] == 2) {
              graphics.drawImage(this.explosionImages[2], brickX[brick] - 5 - offset, brickY[brick] - 5 - offset, 0);

            } else if (brickFrame[brick] == 3) {
              graphics.drawImage(this.explosionImages[1], brickX[brick] - 5 - offset, brickY[brick] - 5 - offset, 0);

            } else if (brickFrame[brick] == 4) {
              graphics.drawImage(this.explosionImages[0], brickX[brick] - 5 - offset, brickY[brick] - 5 - offset, 0);

            } else if (brickFrame[brick] == 5) {
              graphics.drawImage(this.brickImages[brickType[brick] + 31], brickX[brick] - 3 - offset, brickY[brick] - 3 - offset, 0);

            }

          }

          brickDirty[brick] = false;

        }

      }

      for (int pickup = 0; pickup < maxPickups; pickup++) {
        if (pickupType[pickup] > -1) {
          graphics.drawImage(this.extraImages[pickupType[pickup]], pickupX[pickup] - offset, pickupY[pickup] - offset, 0);

          // The blink overlay shows on three of every six frames.
          if (frameCount % 6 < 3) {
            graphics.drawImage(this.extraBlinkImage, pickupX[pickup] - 1 - offset, pickupY[pickup] - 1 - offset, 0);

          }

        }

      }

      // The status bar is redrawn only on request: normally score at the right, level in the
      // middle and one ball per life at the left, 5 pixels apart if more than 3; with shots left
      // and no skull wave the shot count replaces it, and a status message replaces everything
      // while its timer runs.
      if (redrawStatus) {
        graphics.fillRect(0, 0, screenWidth, 12);

        if (statusMessageTimer == 0) {
          if (shotsLeft == 0 || skullWave > 0) {
            this.drawText(graphics, score + "", screenWidth - 4, 1, ALIGN_RIGHT, 1);

            this.drawText(graphics, this.strings[73] + level, centerX, 1, ALIGN_CENTER, 1);

            int spacing = 7;

            if (lives > 3) {
              spacing = 5;

            }

            for (int life = 0; life < lives; life++) {
              graphics.drawImage(this.ballImage, spacing * life + 2, 3, 0);

            }

            if (hasKey) {
              graphics.drawImage(this.smallKeyImage, centerX - 50, 2, 0);

            }

          } else {
            this.drawText(graphics, this.strings[87] + shotsLeft, centerX, 1, ALIGN_CENTER, 1);

          }

        } else {
          this.drawText(graphics, this.statusMessage, centerX, 1, ALIGN_CENTER, 1);

        }

        redrawStatus = false;
      }

      // Top door texts show while it opens and skulls arrive (states 1 to 14).
      if (topDoorState > 0 && topDoorState < 15) {
        this.drawText(graphics, this.strings[83], centerX, 70, ALIGN_CENTER, 2);

        this.drawText(graphics, this.strings[84], centerX, 100, ALIGN_CENTER, 1);

        this.drawText(graphics, this.strings[85], centerX, 113, ALIGN_CENTER, 1);

        this.drawText(graphics, this.strings[86], centerX, 126, ALIGN_CENTER, 1);

      }

      // First 20 ticks of get-ready: the spear row rises 15 pixels per paint, with spears at x -5,
      // 59, 123, 187 and 251 and inlays at 14, 78, 142 and 206; the status bar is marked for
      // redraw.
      if (readyTimer > 20) {
        spearY -= 15;
        int x = -5;

        graphics.drawImage(this.spearImage, x, spearY, 0);

        x += 19;

        graphics.drawImage(this.inlayImage, x, spearY, 0);

        x += 45;

        graphics.drawImage(this.spearImage, x, spearY, 0);

        x += 19;

        graphics.drawImage(this.inlayImage, x, spearY, 0);

        x += 45;

        graphics.drawImage(this.spearImage, x, spearY, 0);

        x += 19;

        graphics.drawImage(this.inlayImage, x, spearY, 0);

        x += 45;

        graphics.drawImage(this.spearImage, x, spearY, 0);

        x += 19;

        graphics.drawImage(this.inlayImage, x, spearY, 0);

        x += 45;

        graphics.drawImage(this.spearImage, x, spearY, 0);

        x += 19;

        redrawStatus = true;
      }

      if (readyTimer > 0 && readyTimer < 20) {
        graphics.drawImage(this.getReadyImage, centerX - this.getReadyImage.getWidth() / 2, 80, 0);

      }

      // Bonus display: for its first 29 ticks the area below the bar flashes white every three
      // frames with lightning; the mode's texts appear once it passes 15.
      if (bonusTimer > 0) {
        if (bonusTimer < 30) {
          if (frameCount % 6 < 3) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 16, screenWidth, screenHeight);
          }
          if (frameCount % 2 < 1) {
            graphics.drawImage(this.lightningImages[frameCount % 2], frameCount * frameCount % screenWidth, 0, 0);

          }

        }

        if (gameMode == 1 && bonusTimer > 15) {
          graphics.drawImage(this.bonusImage, centerX - this.bonusImage.getWidth() / 2, 80, 0);

          if (bonusType == 2) {
            this.drawText(graphics, this.strings[78], centerX, 130, ALIGN_CENTER, 1);

            this.drawText(graphics, this.strings[79], centerX, 150, ALIGN_CENTER, frameCount / 4 % 2 + 1);

          }

          if (bonusType == 3) {
            this.drawText(graphics, this.strings[80], centerX, 130, ALIGN_CENTER, 1);

            this.drawText(graphics, this.strings[81], centerX, 150, ALIGN_CENTER, 2);

            this.drawText(graphics, this.strings[82], centerX, 160, ALIGN_CENTER, 2);

          }

        }

        if (gameMode == 2 && bonusTimer > 15) {
          this.drawText(graphics, this.strings[74], centerX, 130, ALIGN_CENTER, frameCount / 4 % 2 + 1);

          this.drawText(graphics, this.strings[75], centerX, 150, ALIGN_CENTER, 2);

        }

      }

      if (gameOver) {
        graphics.drawImage(this.gameOverImage, centerX - this.gameOverImage.getWidth() / 2, 80, 0);

        this.drawText(graphics, this.strings[76], centerX, 120, ALIGN_CENTER, 1);

        this.drawText(graphics, score + this.strings[77], centerX, 140, ALIGN_CENTER, 1);

      }

      // Level clear: the spears drop 15 pixels per paint, stopping at their start position; texts
      // show while more than 10 ticks remain, with different ones after level 25.
      if (levelCleared) {
        if (levelCompleteTimer > 0) {
          spearY += 15;
          if (spearY > screenHeight - this.spearImage.getHeight() + 50) {
            spearY = screenHeight - this.spearImage.getHeight() + 50;
          }

          int x = -5;

          graphics.drawImage(this.spearImage, x, spearY, 0);

          x += 19;

          graphics.drawImage(this.inlayImage, x, spearY, 0);

          x += 45;

          graphics.drawImage(this.spearImage, x, spearY, 0);

          x += 19;

          graphics.drawImage(this.inlayImage, x, spearY, 0);

          x += 45;

          graphics.drawImage(this.spearImage, x, spearY, 0);

          x += 19;

          graphics.drawImage(this.inlayImage, x, spearY, 0);

          x += 45;

          graphics.drawImage(this.spearImage, x, spearY, 0);

          x += 19;

          graphics.drawImage(this.inlayImage, x, spearY, 0);

          x += 45;

          graphics.drawImage(this.spearImage, x, spearY, 0);

          x += 19;
        }

        if (levelCompleteTimer > 10) {
          if (level < 25) {
            this.drawText(graphics, this.strings[71], centerX, 100, ALIGN_CENTER, frameCount / 4 % 2 + 1);

            graphics.drawImage(this.greatImage, centerX - this.greatImage.getWidth() / 2, 50, 0);

            this.drawText(graphics, this.strings[72], centerX, 120, ALIGN_CENTER, 1);

            this.drawText(graphics, this.strings[73] + (level + 1), centerX, 140, ALIGN_CENTER, 1);

          } else {
            this.drawText(graphics, this.strings[71], centerX, 100, ALIGN_CENTER, frameCount / 4 % 2 + 1);

            graphics.drawImage(this.greatImage, centerX - this.greatImage.getWidth() / 2, 50, 0);

            this.drawText(graphics, this.strings[91], centerX, 120, ALIGN_CENTER, 1);

            this.drawText(graphics, this.strings[92] + (level + 1), centerX, 140, ALIGN_CENTER, 1);

          }

        }

      }

      // Floating texts are drawn centred 4 pixels above their position.
      for (int text = 0; text < maxTexts; text++) {
        if (textLife[text] > -1) {
          this.drawText(graphics, texts[text], textX[text], textY[text] - 4, ALIGN_CENTER, 1);

        }

      }

      graphics.drawImage(this.menuArrowImage, 190, 198, 0);

    }

    // Menu screens are drawn only when redrawScreen is set: the title image first, then the
    // screen's own items, with the highlighted item in colour 2.
    if (redrawScreen) {
      if (state != 1 && state != 10) {
        graphics.drawImage(this.titleImage, 0, 0, 0);

        if (state != 2 || gameInProgress) {
          graphics.drawImage(this.menuArrowImage, 190, 198, 0);

        }

        if (state != 10 && state != 4 && state != 8 && state != 13 && gameInProgress) {
          this.drawText(graphics, this.strings[69], centerX, 5, ALIGN_CENTER, 2);

        }

      }

      // menuPhase 1 shows only the background until a key is pressed.
      if (state == 2) {
        if (menuPhase != 1) {
          // Without a paused game four items are shown for selections 2 to 5; with one, a resume
          // item is added at 1 and the last item's text changes.
          if (!gameInProgress) {
            menuOffsetY = 69;

            int color = 1;

            if (menuSelection == 2) {
              color = 2;

            }

            this.drawText(graphics, this.strings[61], centerX, 50 + menuOffsetY, ALIGN_CENTER, color);

            color = 1;

            if (menuSelection == 3) {
              color = 2;

            }

            this.drawText(graphics, this.strings[62], centerX, 63 + menuOffsetY, ALIGN_CENTER, color);

            color = 1;

            if (menuSelection == 4) {
              color = 2;

            }

            this.drawText(graphics, this.strings[63], centerX, 76 + menuOffsetY, ALIGN_CENTER, color);

            color = 1;

            if (menuSelection == 5) {
              color = 2;

            }

            this.drawText(graphics, this.strings[65], centerX, 89 + menuOffsetY, ALIGN_CENTER, color);

            if (messageTimer > 0) {
              this.drawText(graphics, this.strings[67], centerX, 30 + menuOffsetY, ALIGN_CENTER, 2);

            }

          } else {
            menuOffsetY = 60;

            int color = 1;

            if (menuSelection == 1) {
              color = 2;

            }

            this.drawText(graphics, this.strings[60], centerX, 50 + menuOffsetY, ALIGN_CENTER, color);

            color = 1;

            if (menuSelection == 2) {
              color = 2;

            }

            this.drawText(graphics, this.strings[61], centerX, 63 + menuOffsetY, ALIGN_CENTER, color);

            color = 1;

            if (menuSelection == 3) {
              color = 2;

            }

            this.drawText(graphics, this.strings[62], centerX, 76 + menuOffsetY, ALIGN_CENTER, color);

            color = 1;

            if (menuSelection == 4) {
              color = 2;

            }

            this.drawText(graphics, this.strings[63], centerX, 89 + menuOffsetY, ALIGN_CENTER, color);

            color = 1;

            if (menuSelection == 5) {
              color = 2;

            }

            this.drawText(graphics, this.strings[66], centerX, 102 + menuOffsetY, ALIGN_CENTER, color);

            if (messageTimer > 0) {
              this.drawText(graphics, this.strings[67], centerX, 30 + menuOffsetY, ALIGN_CENTER, 2);

            }

          }

          this.drawText(graphics, this.strings[68], centerX, 197, ALIGN_CENTER, 2);

        }

      } else if (state != 3 && state != 6) {
        if (state == 4) {
          graphics.setColor(0, 0, 0);

          graphics.fillRect(0, 0, screenWidth, screenHeight);

          this.drawText(graphics, this.strings[44], centerX, 5, ALIGN_CENTER, 2);

          menuOffsetY = 8;

          graphics.drawImage(this.menuArrowImage, 190, 198, 0);

          for (int line = 0; line < 13; line++) {
            String text = this.helpLines[line + (pageIndex - 1) * 13];

            int color = 1;

            int align = ALIGN_LEFT;

            int x = 34;

            // lines starting with a space are centered headings
            if (text.length() > 0 && text.charAt(0) == ' ') {
              color = 2;

              align = ALIGN_CENTER;

              x = centerX;

            }

            this.drawText(graphics, text, x, 20 + 12 * line + menuOffsetY, align, color);

          }

          // Paging arrows appear only where another page exists.
          if (pageIndex > 1) {
            if (arrowSide == 1) {
              this.drawText(graphics, "<<", 40, 191, ALIGN_LEFT, 2);

            } else {
              this.drawText(graphics, "<<", 40, 191, ALIGN_LEFT, 1);

            }

          }

          this.drawText(graphics, this.strings[45] + " " + pageIndex, centerX, 191, ALIGN_CENTER, 1);

          if (pageIndex < 12) {
            if (arrowSide == 2) {
              this.drawText(graphics, ">>", 168, 191, ALIGN_RIGHT, 2);

            } else {
              this.drawText(graphics, ">>", 168, 191, ALIGN_RIGHT, 1);

            }

          }

        } else if (state == 5) {
          // Options: labels at the left from x 13, with the current music and language values
          // right-aligned at 195.
          menuOffsetY = 27;

          this.drawText(graphics, this.strings[46], centerX, 100, ALIGN_CENTER, 1);

          int color = 1;

          if (menuSelection == 1) {
            color = 2;

          }

          this.drawText(graphics, this.strings[48], 13, 93 + menuOffsetY, ALIGN_LEFT, color);

          color = 1;

          if (menuSelection == 2) {
            color = 2;

          }

          this.drawText(graphics, this.strings[50], 13, 106 + menuOffsetY, ALIGN_LEFT, color);

          color = 1;

          if (menuSelection == 1) {
            color = 2;

          }

          if (musicOn) {
            this.drawText(graphics, this.strings[51], 195, 93 + menuOffsetY, ALIGN_RIGHT, color);

          } else {
            this.drawText(graphics, this.strings[52], 195, 93 + menuOffsetY, ALIGN_RIGHT, color);

          }

          color = 1;

          if (menuSelection == 2) {
            color = 2;

          }

          // The language value follows the setting: -1 shows one name, anything else the other.
          if (language == -1) {
            this.drawText(graphics, this.strings[53], 195, 106 + menuOffsetY, ALIGN_RIGHT, color);

          } else {
            this.drawText(graphics, this.strings[54], 195, 106 + menuOffsetY, ALIGN_RIGHT, color);

          }

          color = 1;

          if (menuSelection == 3) {
            color = 2;

          }

          this.drawText(graphics, this.strings[56], 13, 119 + menuOffsetY, ALIGN_LEFT, color);

          color = 1;

          if (menuSelection == 4) {
            color = 2;

          }

          this.drawText(graphics, this.strings[44], 13, 132 + menuOffsetY, ALIGN_LEFT, color);

          color = 1;

          if (menuSelection == 5) {
            color = 2;

          }

          this.drawText(graphics, this.strings[55], 13, 145 + menuOffsetY, ALIGN_LEFT, color);

        } else if (state == 8) {
          // Mode screen: the current mode's texts between arrows, with the prompt switching colour
          // every two frames.
          this.drawText(graphics, this.strings[4], centerX, 100, ALIGN_CENTER, 2);

          if (modeSelection == 1) {
            this.drawText(graphics, this.strings[0], centerX, 130, ALIGN_CENTER, 2);

            this.drawText(graphics, this.strings[5], centerX, 150, ALIGN_CENTER, 1);

            this.drawText(graphics, this.strings[6], centerX, 163, ALIGN_CENTER, 1);

          }

          if (modeSelection == 2) {
            this.drawText(graphics, this.strings[3], centerX, 125, ALIGN_CENTER, 1);

            this.drawText(graphics, this.strings[1], centerX, 140, ALIGN_CENTER, 1);

            this.drawText(graphics, this.strings[8], centerX, 160, ALIGN_CENTER, 1);

            this.drawText(graphics, this.strings[9], centerX, 173, ALIGN_CENTER, 1);

          }

          if (modeSelection == 3) {
            this.drawText(graphics, this.strings[3], centerX, 125, ALIGN_CENTER, 1);

            this.drawText(graphics, this.strings[2], centerX, 140, ALIGN_CENTER, 1);

            this.drawText(graphics, this.strings[11], centerX, 160, ALIGN_CENTER, 1);

            this.drawText(graphics, this.strings[12], centerX, 173, ALIGN_CENTER, 1);

          }

          if (arrowSide == 1) {
            this.drawText(graphics, "<<", 40, 193, ALIGN_LEFT, 2);

            this.drawText(graphics, ">>", 168, 193, ALIGN_RIGHT, 1);

          } else {
            this.drawText(graphics, "<<", 40, 193, ALIGN_LEFT, 1);

            this.drawText(graphics, ">>", 168, 193, ALIGN_RIGHT, 2);

          }

          this.drawText(graphics, this.strings[14], centerX, 193, ALIGN_CENTER, frameCount % 4 / 2 + 1);

        } else if (state == 18) {
          this.drawText(graphics, this.strings[15], centerX, 100, ALIGN_CENTER, 2);

          if (difficultySelection == 1) {
            this.drawText(graphics, this.strings[16], centerX, 130, ALIGN_CENTER, 2);

            this.drawText(graphics, this.strings[17], centerX, 150, ALIGN_CENTER, 1);

            this.drawText(graphics, this.strings[18], centerX, 163, ALIGN_CENTER, 1);

          }

          if (difficultySelection == 2) {
            this.drawText(graphics, this.strings[21], centerX, 130, ALIGN_CENTER, 2);

            this.drawText(graphics, this.strings[17], centerX, 150, ALIGN_CENTER, 1);

            this.drawText(graphics, this.strings[19], centerX, 163, ALIGN_CENTER, 1);

          }

          if (difficultySelection == 3) {
            this.drawText(graphics, this.strings[22], centerX, 130, ALIGN_CENTER, 2);

            this.drawText(graphics, this.strings[17], centerX, 150, ALIGN_CENTER, 1);

            this.drawText(graphics, this.strings[20], centerX, 163, ALIGN_CENTER, 1);

          }

          if (arrowSide == 1) {
            this.drawText(graphics, "<<", 40, 193, ALIGN_LEFT, 2);

            this.drawText(graphics, ">>", 168, 193, ALIGN_RIGHT, 1);

          } else {
            this.drawText(graphics, "<<", 40, 193, ALIGN_LEFT, 1);

            this.drawText(graphics, ">>", 168, 193, ALIGN_RIGHT, 2);

          }

          this.drawText(graphics, this.strings[23], centerX, 193, ALIGN_CENTER, frameCount % 4 / 2 + 1);

        } else if (state == 9) {
          this.drawText(graphics, this.strings[55], centerX, 100, ALIGN_CENTER, 2);

          menuOffsetY = 70;

          this.drawText(graphics, this.strings[24], centerX, 48 + menuOffsetY, ALIGN_CENTER, 1);

          this.drawText(graphics, this.strings[25], centerX, 60 + menuOffsetY, ALIGN_CENTER, 1);

          this.drawText(graphics, this.strings[26], centerX, 72 + menuOffsetY, ALIGN_CENTER, 1);

          this.drawText(graphics, this.strings[27], centerX, 89 + menuOffsetY, ALIGN_CENTER, 2);

          this.drawText(graphics, this.strings[28], centerX, 101 + menuOffsetY, ALIGN_CENTER, 1);

          this.drawText(graphics, this.strings[29], centerX, 113 + menuOffsetY, ALIGN_CENTER, 1);

        } else if (state == 11) {
          // Page header: pages 0 to 2, 3 to 5 and 6 to 8 use mode texts 0 to 2, and pageIndex % 3
          // picks difficulty text 16, 21 or 22, the same ones the difficulty screen shows.
          int modeLine = 0;

          int difficultyLine = 16;

          if (pageIndex % 3 == 1) {
            difficultyLine = 21;
          }

          if (pageIndex % 3 == 2) {
            difficultyLine = 22;
          }

          if (pageIndex > 2) {
            modeLine = 1;
          }

          if (pageIndex > 5) {
            modeLine = 2;
          }

          this.drawText(graphics, this.strings[31], centerX, 100, ALIGN_CENTER, 2);

          this.drawText(graphics, this.strings[modeLine], centerX, 115, ALIGN_CENTER, 1);

          this.drawText(graphics, this.strings[difficultyLine], centerX, 127, ALIGN_CENTER, 1);

          menuOffsetY = 80;

          // Rows pageIndex * 3 to pageIndex * 3 + 2 hold ranks 1 to 3.
          this.drawText(graphics, "1. " + this.highScoreLabels[pageIndex * 3 + 0], 11, 60 + menuOffsetY, ALIGN_LEFT, 1);

          this.drawText(graphics, "" + this.highScores[pageIndex * 3 + 0], 165, 60 + menuOffsetY, ALIGN_RIGHT, 1);

          this.drawText(graphics, "2. " + this.highScoreLabels[pageIndex * 3 + 1], 11, 74 + menuOffsetY, ALIGN_LEFT, 1);

          this.drawText(graphics, "" + this.highScores[pageIndex * 3 + 1], 165, 74 + menuOffsetY, ALIGN_RIGHT, 1);

          this.drawText(graphics, "3. " + this.highScoreLabels[pageIndex * 3 + 2], 11, 88 + menuOffsetY, ALIGN_LEFT, 1);

          this.drawText(graphics, "" + this.highScores[pageIndex * 3 + 2], 165, 88 + menuOffsetY, ALIGN_RIGHT, 1);

          if (arrowSide == 1) {
            this.drawText(graphics, "<<", 40, 193, ALIGN_LEFT, 2);

          } else {
            this.drawText(graphics, "<<", 40, 193, ALIGN_LEFT, 1);

          }

          if (arrowSide == 2) {
            this.drawText(graphics, ">>", 168, 193, ALIGN_RIGHT, 2);

          } else {
            this.drawText(graphics, ">>", 168, 193, ALIGN_RIGHT, 1);

          }

        } else if (state == 12) {
          // Name entry shows the same header as the table screen, for the table that was entered.
          int modeLine = 0;

          int difficultyLine = 16;

          if (pageIndex % 3 == 1) {
            difficultyLine = 21;
          }

          if (pageIndex % 3 == 2) {
            difficultyLine = 22;
          }

          if (pageIndex > 2) {
            modeLine = 1;
          }

          if (pageIndex > 5) {
            modeLine = 2;
          }

          this.drawText(graphics, this.strings[32], centerX, 100, ALIGN_CENTER, 1);

          this.drawText(graphics, this.strings[modeLine], centerX, 115, ALIGN_CENTER, 1);

          this.drawText(graphics, this.strings[difficultyLine], centerX, 127, ALIGN_CENTER, 1);

          menuOffsetY = 20;

          for (int column = 0; column < nameLength; column++) {
            // Letters sit 12 pixels apart from centerX - 43 (61 to 145); blanks show as '_', and
            // the letter under the cursor is highlighted with arrows above and below.
            int x = centerX - 36 + column * 12 - 7;

            char letter;

            if (this.highScoreNames[highScoreSlot][column] == ' ') {
              letter = '_';
            } else {
              letter = this.highScoreNames[highScoreSlot][column];

            }

            if (cursorPos == column) {
              this.drawText(graphics, "" + letter, x, 170, ALIGN_CENTER, 2);

              graphics.drawImage(this.menuArrow2Image, x - 4, 163, 0);

              graphics.drawImage(this.menuArrowImage, x - 4, 183, 0);

            } else {
              this.drawText(graphics, "" + letter, x, 170, ALIGN_CENTER, 1);

            }

          }

        } else if (state == 13) {
          graphics.setColor(255, 255, 255);

          graphics.fillRect(0, 0, screenWidth, screenHeight);

          int color = 1;

          if (menuSelection == 1) {
            color = 2;

          }

          this.drawText(graphics, this.strings[39], centerX, 90, ALIGN_CENTER, color);

          color = 1;

          if (menuSelection == 2) {
            color = 2;

          }

          this.drawText(graphics, this.strings[40], centerX, 110, ALIGN_CENTER, color);

        } else if (state == 30) {
          graphics.setColor(0, 0, 0);

          graphics.fillRect(0, 0, screenWidth, screenHeight);

          this.drawText(graphics, this.strings[37], centerX, 82, ALIGN_CENTER, 1);

          this.drawText(graphics, this.strings[38], centerX, 95, ALIGN_CENTER, 1);

          int color = 1;

          if (menuSelection == 1) {
            color = 2;

          }

          this.drawText(graphics, this.strings[41], centerX, 110, ALIGN_CENTER, color);

          color = 1;

          if (menuSelection == 2) {
            color = 2;

          }

          this.drawText(graphics, this.strings[42], centerX, 123, ALIGN_CENTER, color);

        }
      }

      // Cleared after drawing, so later frames skip the menu until something changes.
      redrawScreen = false;
    }
  }
}
