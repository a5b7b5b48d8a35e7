/*
 * Draws the two soft-key labels in the bottom corners and an optional band along the bottom edge,
 * and turns soft-key presses into commands for the MIDlet. Each key has a ten-slot layout array:
 * setSoftKeys fills in its width and position, and onKey swaps its three frame images (0 to 2
 * while held, 3 to 5 otherwise). A command fires on key release or through commandAction.
 * initCommands must run before anything else, because it creates the commands, the frame images
 * and both layout arrays.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends Scene implements CommandListener {
   public Command selectCommand;

   public Command backCommand;

   public Command upCommand;

   public Command downCommand;

   public Command leftCommand;

   public Command rightCommand;

   public Command fireCommand;

   public Command pauseCommand;

   public Command exitCommand;

   public Command optionsCommand;

   public Command saveCommand;

   public Command loadCommand;

   public Command resumeCommand;

   public Command menuCommand;

   public Command cancelCommand;

   public Command startCommand;

   public Command continueCommand;

   public Command playAgainCommand;

   public Command okCommand;

   public Command changeCommand;

   private final GameMIDlet midlet;

   // [0],[1] key position, [2],[3] background origin, [4]..[6] segment offsets, [7]..[9] frame image indices
   private int[] leftKeyLayout;

   private int[] rightKeyLayout;

   /**
    * -1 draws no band, 1 fills it with overlayColor and 0 shows overlayImage; the same mode also
    * repaints the patch behind each soft key.
    */
   private byte overlayMode = -1;

   private int overlayColor;

   private Image overlayImage;

   private int labelHeight;

   private int labelBaseline;

   private Command leftKeyCommand;

   private Command rightKeyCommand;

   private final GameCanvas canvas;

   private Image hintImage;

   /**
    * Height of the bottom band, counted up from the 65-pixel bottom edge; set by showOverlay.
    */
   private int overlayHeight;

   /**
    * Width of the background patch repainted behind each soft key.
    */
   private int overlayWidth;

   public MenuScreen(GameCanvas canvas, GameMIDlet midlet) {
      this.sizes = new int[]{10, 0, 0, 0};
      this.canvas = canvas;
      this.midlet = midlet;
   }

   public final void paint(Graphics graphics, int layer) {
      if(layer == 8) {
         if(this.leftKeyCommand != null) {
            this.drawSoftKey(graphics, this.leftKeyLayout, this.leftKeyCommand.getLabel(), "*");
         }

         if(this.rightKeyCommand != null) {
            this.drawSoftKey(graphics, this.rightKeyLayout, this.rightKeyCommand.getLabel(), "#");
         }
      }

      if(layer == 4) {
         if(this.overlayMode == 1) {
            graphics.setColor(this.overlayColor);
            // A band of height 10 covers rows 55 to 64.
            graphics.fillRect(0, 65 - this.overlayHeight, 96, this.overlayHeight);
         }

         if(this.overlayMode == 0) {
            graphics.setClip(0, 65 - this.overlayHeight, 96, this.overlayHeight);
            // The image is drawn at (0, 1) under a clip, so only the part of it that falls inside
            // the band shows.
            graphics.drawImage(this.overlayImage, 0, 1, 20);
            graphics.setClip(0, 0, 96, 65);
         }

         if(this.hasFlag(256)) {
            graphics.drawImage(this.hintImage, 41, 55, 20);
         }

      }
   }

   public final void commandAction(Command command, Displayable displayable) {
      // Matching is by identity, so only the command object currently bound to a key is forwarded.
      if(this.leftKeyCommand != null && command == this.leftKeyCommand) {
         this.midlet.onCommand(this.leftKeyCommand);
      }

      if(this.rightKeyCommand != null && command == this.rightKeyCommand) {
         this.midlet.onCommand(this.rightKeyCommand);
      }

   }

   /**
    * Held look: slots 7, 8 and 9 pick images 0, 1 and 2 for the left end, the stretched middle and
    * the right end.
    */
   private void resetKeyFrames(int[] layout) {
      layout[7] = 0;
      layout[8] = 1;
      layout[9] = 2;
      this.setFlag(8);
   }

   /**
    * Normal look: images 3, 4 and 5. With notify false, as called from setSoftKeys, binding a key
    * does not fire its command.
    */
   private void showSoftKey(int[] layout, Command command, boolean notify) {
      layout[7] = 3;
      layout[8] = 4;
      layout[9] = 5;
      if(notify) {
         this.midlet.onCommand(command);
      }

      this.setFlag(8);
   }

   /**
    * A key with no command bound is ignored, and the command fires only on release, never on
    * press.
    */
   public final void onKey(int state, int key) {
      if(state == 0) {
         if(key == 0 && this.leftKeyCommand != null) {
            this.resetKeyFrames(this.leftKeyLayout);
         }

         if(key == 1 && this.rightKeyCommand != null) {
            this.resetKeyFrames(this.rightKeyLayout);
         }
      }

      if(state == 1) {
         if(key == 0 && this.leftKeyCommand != null) {
            this.showSoftKey(this.leftKeyLayout, this.leftKeyCommand, true);
         }

         if(key == 1 && this.rightKeyCommand != null) {
            this.showSoftKey(this.rightKeyLayout, this.rightKeyCommand, true);
         }
      }

   }

   public final void showOverlayColor(int color) {
      this.overlayImage = null;
      this.overlayColor = color;
      this.overlayMode = 1;
   }

   public final void showOverlayImage(Image image) {
      this.overlayImage = image;
      this.overlayMode = 0;
   }

   public final void setSoftKeys(Command left, Command right) {
      // A null command hides that key, because paint, onKey and commandAction all skip it.
      this.leftKeyCommand = left;
      this.rightKeyCommand = right;
      int width;
      if(this.leftKeyCommand != null) {
         // The key is 8 pixels wider than its label. Slot 6 is that width minus the end-cap width,
         // so the right cap closes the key at that width: a 30-pixel label with 4-pixel caps gives
         // width 38 and slot 6 equal to 34.
         width = this.resources.measureText(this.leftKeyCommand.getLabel()) + 8;
         this.leftKeyLayout[6] = width - this.leftKeyLayout[5];
         this.showSoftKey(this.leftKeyLayout, this.leftKeyCommand, false);
      }

      if(this.rightKeyCommand != null) {
         width = this.resources.measureText(this.rightKeyCommand.getLabel()) + 8;
         this.rightKeyLayout[6] = width - this.rightKeyLayout[5];
         // Places the right key one pixel from the right edge: width 38 puts it at x 57.
         this.rightKeyLayout[0] = 96 - width - 1;
         this.showSoftKey(this.rightKeyLayout, this.rightKeyCommand, false);
      }

      this.canvas.setSoftKeys(left, right);
      this.setFlag(8);
   }

   /**
    * Repaints the band background under the key first, then draws the left end, the middle, the
    * right end and finally the label 3 pixels in from the key's left edge.
    */
   private void drawSoftKey(Graphics graphics, int[] layout, String label, String keyHint) {
      int x = layout[0];
      int y = layout[1];
      if(this.overlayMode == 1) {
         graphics.setColor(this.overlayColor);
         graphics.fillRect(layout[2], layout[3], this.overlayWidth, this.labelHeight);
      }

      if(this.overlayMode == 0) {
         graphics.setClip(layout[2], layout[3], this.overlayWidth, this.labelHeight);
         graphics.drawImage(this.overlayImage, 0, 1, 20);
         graphics.setClip(0, 0, 96, 65);
      }

      graphics.drawImage(this.images[layout[7]], x + layout[4], y, 20);
      // The middle image is drawn once, starting at the left end's right edge, and clipped to the
      // span between slots 5 and 6, so a wider label shows more of it instead of repeating it.
      graphics.setClip(x + layout[5], y, layout[6] - layout[5], this.labelHeight);
      graphics.drawImage(this.images[layout[8]], x + layout[5], y, 20);
      graphics.setClip(0, 0, 96, 65);
      graphics.drawImage(this.images[layout[9]], x + layout[6], y, 20);
      this.resources.drawText(graphics, label, x + 4 - 1, y + this.labelBaseline, true);
   }

   public final void showOverlay(int height, int width, boolean showHint) {
      this.overlayHeight = height;
      this.overlayWidth = width;
      // Only the right key's patch moves, so that a patch of this width ends at the right screen
      // edge; the left one stays at x 0.
      this.rightKeyLayout[2] = 96 - width;
      if(showHint) {
         this.setFlag(256);
      } else {
         this.clearFlag(256);
      }

   }

   public final void loadStage(int stage) {
   }

   public final void initCommands() {
      this.images = this.resources.images;
      this.selectCommand = new Command(this.resources.getString(0, 0), 2, 12);
      this.backCommand = new Command(this.resources.getString(0, 1), 4, 2);
      this.upCommand = new Command(this.resources.getString(0, 2), 4, 2);
      this.downCommand = new Command(this.resources.getString(0, 3), 4, 3);
      this.leftCommand = new Command(this.resources.getString(0, 4), 4, 4);
      this.rightCommand = new Command(this.resources.getString(0, 5), 4, 5);
      this.fireCommand = new Command(this.resources.getString(0, 6), 4, 6);
      this.pauseCommand = new Command(this.resources.getString(0, 7), 4, 7);
      this.exitCommand = new Command(this.resources.getString(0, 8), 7, 9);
      this.cancelCommand = new Command(this.resources.getString(0, 9), 4, 10);
      this.optionsCommand = new Command(this.resources.getString(0, 10), 7, 12);
      this.saveCommand = new Command(this.resources.getString(0, 11), 7, 13);
      this.loadCommand = new Command(this.resources.getString(0, 12), 4, 14);
      this.resumeCommand = new Command(this.resources.getString(0, 13), 7, 15);
      this.menuCommand = new Command(this.resources.getString(0, 14), 4, 16);
      this.startCommand = new Command(this.resources.getString(0, 17), 4, 17);
      this.continueCommand = new Command(this.resources.getString(0, 18), 4, 18);
      this.playAgainCommand = new Command(this.resources.getString(0, 19), 4, 19);
      this.okCommand = new Command(this.resources.getString(0, 20), 4, 20);
      this.changeCommand = new Command(this.resources.getString(0, 21), 4, 21);

      // Caches images 0 to 5, the held and normal frame sets used by both keys.
      for(int i = 0; i < 6; ++i) {
         this.resources.cacheImage(0, 0, 1, i, false);
      }

      this.labelHeight = this.images[0].getHeight();
      // Centres a 7-pixel text row in the strip: an 11-pixel strip gives an offset of 2.
      this.labelBaseline = this.labelHeight - 7 >> 1;
      this.hintImage = this.resources.buildImage(0, 3, 13);
      this.leftKeyLayout = new int[10];
      this.leftKeyLayout[4] = 0;
      this.leftKeyLayout[5] = this.images[3].getWidth();
      this.leftKeyLayout[0] = 1;
      // Sets the keys one pixel above the bottom of the 65-pixel screen; an 11-pixel strip puts
      // them at y 53.
      this.leftKeyLayout[1] = 65 - this.labelHeight - 1;
      this.leftKeyLayout[2] = 0;
      this.leftKeyLayout[3] = this.leftKeyLayout[1];
      this.rightKeyLayout = new int[10];
      this.rightKeyLayout[4] = 0;
      this.rightKeyLayout[5] = this.leftKeyLayout[5];
      this.rightKeyLayout[3] = 65 - this.labelHeight - 1;
      // The right key's x and its patch x are filled in later by setSoftKeys and showOverlay.
      this.rightKeyLayout[1] = this.rightKeyLayout[3];
   }

   public final void handleEvent(byte event) {
   }
}
