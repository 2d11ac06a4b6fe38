import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's headless mode and drives it a frame at a time. */
final class Phone {
  /**
   * Key codes handed straight to keyPressed and keyReleased.
   */
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int RIGHT = -4;
  static final int SELECT = -5;
  static final int BACK = -7;

  /**
   * One game runs for the whole JVM, so each test starts from the state the one before left.
   */
  static BreakoutCanvas canvas;
  static Image screen;
  private static Method tick;

  private Phone() {}

  /** Starts the game once for this JVM, then parks its own thread so that each frame is the test's. */
  static BreakoutCanvas start() throws Exception {
    // Headless.main launches the emulator and the MIDlet, which may happen only once.
    if (canvas == null) {
      Headless.main(new String[] {"--usesystemclassloader", "CreepyBreakoutCastle"});
      // tick is private to the canvas, so it is reached by reflection.
      tick = BreakoutCanvas.class.getDeclaredMethod("tick");
      tick.setAccessible(true);
      // Paint goes onto a 208 by 208 image that the test owns.
      screen = Image.createImage(208, 208);
      attach();
    }
    return canvas;
  }

  /** After Exit lets the game's thread leave its loop, the phone starts the game again. */
  static BreakoutCanvas restart() throws Exception {
    // The old game thread is woken and given up to 20 seconds to end before the MIDlet starts
    // again.
    Thread old = canvas.thread;
    old.interrupt();
    old.join(20000);
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    attach();
    return canvas;
  }

  private static void attach() throws Exception {
    // The canvas must differ from the previous one, or a restart would attach to the game that
    // just quit.
    waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof CreepyBreakoutCastle
        && ((CreepyBreakoutCastle) MIDletBridge.getCurrentMIDlet()).canvas != canvas);
    canvas = ((CreepyBreakoutCastle) MIDletBridge.getCurrentMIDlet()).canvas;
    waitFor(() -> canvas.thread != null && canvas.thread.isAlive());
    // The game's own loop sleeps this long between frames, so from here on only the test runs
    // frames.
    BreakoutCanvas.frameDelay = Integer.MAX_VALUE;
    // A marker that shows when the game's loop has run one more frame.
    BreakoutCanvas.frameCount = -1000;
    // a sleep begun before the long delay was set is cut short, so that one more frame runs
    waitFor(() -> {
      if (BreakoutCanvas.frameCount == -1000 && sleeping(canvas.thread)) {
        canvas.thread.interrupt();
      }
      // Done once that frame has run and the thread sleeps again, now the long sleep.
      return BreakoutCanvas.frameCount != -1000 && sleeping(canvas.thread);
    });
  }

  private static boolean sleeping(Thread thread) {
    // TIMED_WAITING also covers other timed waits, so the top frame must be Thread.sleep.
    StackTraceElement[] stack = thread.getStackTrace();
    return thread.getState() == Thread.State.TIMED_WAITING && stack.length > 0
        && stack[0].getClassName().equals("java.lang.Thread") && stack[0].getMethodName().startsWith("sleep");
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Twenty seconds of wall time, checked every 10 ms.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("the game thread did not come to rest");
      }
      Thread.sleep(10);
    }
  }

  /** A first start: the language and music questions answered by their menu items, then the splash. */
  static BreakoutCanvas firstStart(int languageItem, int musicItem) throws Exception {
    start();
    // Items count from 1, and each DOWN moves one item further.
    for (int item = 1; item < languageItem; item++) {
      press(DOWN);
    }
    press(SELECT);
    for (int item = 1; item < musicItem; item++) {
      press(DOWN);
    }
    press(SELECT);
    until(() -> BreakoutCanvas.state == 2, 100);
    return canvas;
  }

  /** From the menu or from play, a new game of this mode and difficulty, played up to its first ball. */
  static void newGame(int mode, int difficulty) throws Exception {
    // State 13 is the first-start language question.
    if (BreakoutCanvas.state == 13) {
      firstStart(2, 2);
    }
    if (BreakoutCanvas.state == 1) {
      // BACK from play opens the menu only once controls are active.
      until(() -> BreakoutCanvas.controlsActive, 500);
      press(BACK);
    }
    // Four UPs reach the top item; with a game in progress the new-game item sits one below it.
    press(UP, UP, UP, UP);
    if (BreakoutCanvas.gameInProgress) {
      press(DOWN);
    }
    press(SELECT);
    for (int item = 1; item < mode; item++) {
      press(RIGHT);
    }
    press(SELECT);
    // Difficulty starts at 2: LEFT lowers it, RIGHT raises it.
    for (int item = 2; item > difficulty; item--) {
      press(LEFT);
    }
    for (int item = 2; item < difficulty; item++) {
      press(RIGHT);
    }
    press(SELECT);
    until(() -> BreakoutCanvas.readyTimer == 0 && ball(1) > -1, 100);
  }

  /** The first ball (type 1) or rocket (type 2) in play, or -1. */
  static int ball(int type) {
    for (int ball = 0; ball < canvas.maxBalls; ball++) {
      if (canvas.ballType[ball] == type) {
        return ball;
      }
    }
    return -1;
  }

  /** The first piece of this category and type, or -1. */
  static int piece(int category, int type) {
    for (int brick = 0; brick < BreakoutCanvas.maxBricks; brick++) {
      if (BreakoutCanvas.brickCategory[brick] == category && BreakoutCanvas.brickType[brick] == type) {
        return brick;
      }
    }
    return -1;
  }

  /** The first piece of this category in play, or -1. */
  static int first(int category) {
    for (int brick = 0; brick < BreakoutCanvas.maxBricks; brick++) {
      if (BreakoutCanvas.brickCategory[brick] == category && BreakoutCanvas.brickType[brick] > -1) {
        return brick;
      }
    }
    return -1;
  }

  /** Puts a moving ball or rocket onto a piece and plays the frame in which it hits. */
  static void hit(int ball, int brick) throws Exception {
    // Pixel and fixed-point (times 10000) positions are both set, and the ball moves straight up
    // so it strikes the piece this frame.
    canvas.ballMoving[ball] = 1;
    canvas.ballX[ball] = BreakoutCanvas.brickX[brick];
    canvas.ballY[ball] = BreakoutCanvas.brickY[brick];
    canvas.ballXFixed[ball] = canvas.ballX[ball] * 10000;
    canvas.ballYFixed[ball] = canvas.ballY[ball] * 10000;
    canvas.ballVelX[ball] = 0;
    canvas.ballVelY[ball] = -5000;
    frame();
  }

  /** Puts a ball at the right door and plays the frame in which it reaches it. */
  static void toRightDoor(int ball) throws Exception {
    canvas.ballMoving[ball] = 1;
    canvas.ballX[ball] = 195;
    canvas.ballY[ball] = BreakoutCanvas.rightDoorY;
    canvas.ballXFixed[ball] = canvas.ballX[ball] * 10000;
    canvas.ballYFixed[ball] = canvas.ballY[ball] * 10000;
    frame();
  }

  /**
   * Plays as a player would until done: fires a ball that rests on the paddle, steers the paddle
   * toward the lowest ball, or away from it to lose it, and with no ball in play shoots the skulls.
   */
  static void play(boolean catchBall, BooleanSupplier done, int maxFrames) throws Exception {
    for (int index = 0; !done.getAsBoolean(); index++) {
      if (index == maxFrames) {
        throw new AssertionError("not reached within " + maxFrames + " frames of play");
      }
      int lowest = -1;
      for (int ball = 0; ball < canvas.maxBalls; ball++) {
        // The lowest ball is the one with the largest y.
        if (canvas.ballType[ball] == 1 && (lowest == -1 || canvas.ballY[ball] > canvas.ballY[lowest])) {
          lowest = ball;
        }
      }
      int skull = first(2);
      int key = 0;
      // A resting ball is fired first.
      if (lowest > -1 && canvas.ballMoving[lowest] == 0) {
        key = SELECT;
      } else if (lowest > -1 || skull > -1) {
        // With no ball left, the paddle follows the first skull instead.
        boolean follow = catchBall || lowest == -1;
        int offset = (lowest > -1 ? canvas.ballX[lowest] : BreakoutCanvas.brickX[skull]) - BreakoutCanvas.paddleX;
        // Six pixels either way count as lined up; to lose the ball the paddle just moves away
        // from it.
        if (follow && offset > 6 || !follow && offset < 0) {
          key = RIGHT;
        } else if (follow && offset < -6 || !follow && offset >= 0) {
          key = LEFT;
        } else if (lowest == -1) {
          key = SELECT;
        }
      }
      // Key 0 when nothing is to be done; keys are not released between frames, only once after
      // the loop.
      canvas.keyPressed(key);
      frame();
    }
    canvas.keyReleased(0);
  }

  /** One frame, as the game's own loop runs it: tick, then paint, here onto the test's own screen. */
  static void frame() throws Exception {
    // Tick, then paint, as the game's loop does.
    tick.invoke(canvas);
    canvas.paint(screen.getGraphics());
  }

  static void frames(int count) throws Exception {
    for (int index = 0; index < count; index++) {
      frame();
    }
  }

  /** Runs frames until the condition holds; fails after the given bound. */
  static void until(BooleanSupplier condition, int maxFrames) throws Exception {
    for (int index = 0; !condition.getAsBoolean(); index++) {
      if (index == maxFrames) {
        throw new AssertionError("not reached within " + maxFrames + " frames, state " + BreakoutCanvas.state);
      }
      frame();
    }
  }

  /** A key pressed for one frame and let go. */
  static void press(int... keys) throws Exception {
    for (int key : keys) {
      canvas.keyPressed(key);
      // Released after the frame, so the key is down for exactly one tick.
      frame();
      canvas.keyReleased(key);
    }
  }

  /** A key held down for some frames. */
  static void hold(int key, int count) throws Exception {
    canvas.keyPressed(key);
    frames(count);
    canvas.keyReleased(key);
  }
}
