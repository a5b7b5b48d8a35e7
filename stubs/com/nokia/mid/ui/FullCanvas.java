package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that covers the
 * whole screen. The soft keys reach keyPressed and keyReleased as codes -6 and -7.
 */
public abstract class FullCanvas extends Canvas {
   protected FullCanvas() {
      // addCommand still works here, unlike Nokia's FullCanvas, which throws
      // IllegalStateException.
      this.setFullScreenMode(true);
   }
}
