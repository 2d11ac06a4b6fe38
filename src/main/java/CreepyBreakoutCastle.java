import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class CreepyBreakoutCastle extends MIDlet {

	BreakoutCanvas canvas;
	Display d;

	public CreepyBreakoutCastle() { 
		canvas = new BreakoutCanvas(this);
		d = Display.getDisplay(this);
		canvas.initGame();
	}

	public void startApp() {
		d.setCurrent(canvas);
		canvas.startThread();
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) {
		d.setCurrent((Displayable) null);
		canvas.onHide();
		notifyDestroyed();
	}
}
