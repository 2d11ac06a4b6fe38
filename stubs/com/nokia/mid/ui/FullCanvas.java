// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a plain Canvas
// that turns full-screen mode on, so the game owns the whole screen and gets the soft keys.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

  protected FullCanvas() {
    setFullScreenMode(true);
  }
}
