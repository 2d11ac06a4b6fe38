/*
 * MIDlet that sets up the breakout canvas and its game at construction, shows the canvas and
 * starts its thread on start, and releases the display and canvas on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CreepyBreakoutCastle extends MIDlet {

	BreakoutCanvas canvas;
	Display display;

	public CreepyBreakoutCastle() { 
		canvas = new BreakoutCanvas(this);
		display = Display.getDisplay(this);
		canvas.initGame();
	}

	public void startApp() {
		display.setCurrent(canvas);
		canvas.startThread();
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) {
		display.setCurrent(null);
		canvas.onHide();
		notifyDestroyed();
	}
}
