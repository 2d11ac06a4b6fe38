import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's headless mode and drives it a frame at a time. */
final class Phone {
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int RIGHT = -4;
  static final int SELECT = -5;
  static final int BACK = -7;

  static BreakoutCanvas canvas;
  static Image screen;
  private static Method tick;

  private Phone() {}

  /** Starts the game once for this JVM, then parks its own thread so that each frame is the test's. */
  static BreakoutCanvas start() throws Exception {
    if (canvas == null) {
      Headless.main(new String[] {"--usesystemclassloader", "CreepyBreakoutCastle"});
      canvas = ((CreepyBreakoutCastle) MIDletBridge.getCurrentMIDlet()).canvas;
      tick = BreakoutCanvas.class.getDeclaredMethod("tick");
      tick.setAccessible(true);
      screen = Image.createImage(208, 208);
      waitFor(() -> canvas.thread != null && canvas.thread.isAlive());
      BreakoutCanvas.frameDelay = Integer.MAX_VALUE;
      BreakoutCanvas.frameCount = -1000;
      waitFor(() -> BreakoutCanvas.frameCount != -1000 && sleeping(canvas.thread));
    }
    return canvas;
  }

  private static boolean sleeping(Thread thread) {
    StackTraceElement[] stack = thread.getStackTrace();
    return thread.getState() == Thread.State.TIMED_WAITING && stack.length > 0
        && stack[0].getClassName().equals("java.lang.Thread") && stack[0].getMethodName().startsWith("sleep");
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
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

  /** One frame, as the game's own loop runs it: tick, then paint, here onto the test's own screen. */
  static void frame() throws Exception {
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
