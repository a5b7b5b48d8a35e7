/*
 * Connects the full-screen canvas to the rest of the game: paint, hide (event 4) and show (event
 * 5) go to the MIDlet. The two soft keys, and FIRE in game-action mode, go to the MenuScreen as
 * key 0 or 1, and every other key goes to the MIDlet as a raw code. On both paths state 0 means
 * press and 1 means release. setMenu must be called before soft keys arrive, and initAudio must
 * run before any sound can play, because the null checks otherwise skip playback.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas {
   private MenuScreen menu;

   private final GameMIDlet midlet;

   private boolean gameActionMode;

   private Random random;

   private Sound titleSound;

   private Sound gameSound;

   private Sound currentSound;

   private int volume;

   public GameCanvas(GameMIDlet midlet) {
      this.midlet = midlet;
   }

   protected final void paint(Graphics graphics) {
      if(this.isShown()) {
         this.midlet.paintScreens(graphics);
      }

   }

   protected final void keyPressed(int keyCode) {
      // In game-action mode FIRE acts as the left soft key, exactly like code -6.
      if(this.gameActionMode && this.getGameAction(keyCode) == FIRE) {
         this.menu.onKey(0, 0);
      } else {
         switch(keyCode) {
         case -7:
            this.menu.onKey(0, 1);
            return;
         case -6:
            this.menu.onKey(0, 0);
            return;
         default:
            this.midlet.onKeyState(0, keyCode);
         }
      }
   }

   protected final void keyReleased(int keyCode) {
      if(this.gameActionMode && this.getGameAction(keyCode) == FIRE) {
         this.menu.onKey(1, 0);
      } else {
         switch(keyCode) {
         case -7:
            this.menu.onKey(1, 1);
            return;
         case -6:
            this.menu.onKey(1, 0);
            return;
         default:
            this.midlet.onKeyState(1, keyCode);
         }
      }
   }

   protected final void hideNotify() {
      this.midlet.onEvent(4);
   }

   protected final void showNotify() {
      this.midlet.onEvent(5);
   }

   public final void refreshCanvas() {
      this.repaint();
      // serviceRepaints blocks until the queued paint has run, so the frame is on screen when this
      // returns.
      this.serviceRepaints();
   }

   public final void setSoftKeys(Command left, Command right) {
   }

   public final void bindCommands(CommandListener listener) {
   }

   public final void setMenu(MenuScreen menu) {
      this.menu = menu;
   }

   public final void setGameActionMode(boolean gameActionMode) {
      this.gameActionMode = gameActionMode;
   }

   public final void playTitleSound() {
      if(this.titleSound != null) {
         this.playSound(this.titleSound, this.volume);
      }

   }

   public final void playGameSound() {
      if(this.gameSound != null) {
         this.playSound(this.gameSound, this.volume);
      }

   }

   public final void replayGameSound() {
      if(this.gameSound != null) {
         this.playSound(this.gameSound, this.volume);
      }

   }

   public final void onIdle() {
   }

   /**
    * Stops the earlier clip when its state reads 0, then starts the new one once at the given
    * gain; any exception is swallowed so a sound failure does not reach the caller.
    */
   private void playSound(Sound sound, int gain) {
      try {
         if(this.currentSound != null && this.currentSound.getState() == 0) {
            this.currentSound.stop();
         }

         sound.setGain(gain);
         sound.play(1);
         this.currentSound = sound;
      } catch (Exception e) {
      }

   }

   public final void vibrate() {
      try {
         // Vibrates at level 10 for 100 ms; any exception, for example on a device without
         // vibration, is ignored.
         DeviceControl.startVibra(10, 100L);
      } catch (Exception e) {
      }

   }

   public final void initAudio() {
      this.random = new Random(System.currentTimeMillis());
      ResourceManager resourceManager = ResourceManager.getInstance();
      this.titleSound = new Sound(resourceManager.getBytes(0, 2), 1);
      this.gameSound = new Sound(resourceManager.getBytes(0, 3), 1);
   }

   public final void setVolume(int level) {
      // Scales a level onto the 0..255 gain range: level 1 gives 85, level 2 gives 170 and level 3
      // gives 255.
      this.volume = level * 255 / 3;
   }
}
