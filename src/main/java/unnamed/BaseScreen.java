/*
 * Base type for every screen MainCanvas registers: the canvas fills in owner, id and lastAction,
 * and subclasses load and drop images, paint, update and handle keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {
  public MainCanvas owner;
  public int lastAction;
  public byte id = -1;

  public abstract void loadImages();

  public void update()
  {
  }

  public abstract void unloadImages();

  public static boolean isReady()
  {
    return false;
  }

  public abstract void paint(Graphics paramGraphics);

  public void handleKey(int keyCode)
  {
  }
}
