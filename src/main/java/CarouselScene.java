/*
 * Animates a five-item horizontal carousel that slides one slot per move and then shows the title
 * of the centred item. startMove picks the new index, the first item to draw and a start offset,
 * then sets state 4 and raises flag 8. Each layer-8 paint shifts scrollX by the next entry of
 * frameDurations and draws four items spaced spacing apart; after the last entry it draws the
 * title, and reset returns state to 0. All eight load stages must run first, because stage 7 reads
 * the images and frameDurations that earlier stages provide.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CarouselScene extends Scene {
   private Image[] items;
   private Image[] titles;
   private short[] titleX;
   private byte direction;
   private int index;
   private int fromIndex;
   private int scrollX;
   private int offset;
   private int spacing;
   private byte state;
   private byte frame;
   /**
    * Pixel step for each animation frame; loadStage sums them into spacing, so one full move
    * shifts the row by exactly one slot.
    */
   private byte[] frameDurations;
   private int baseX;
   private int baseY;
   private int itemWidth;

   public CarouselScene() {
      super.sizes = new int[]{2, 8, 23, 7};
   }

   public final void paint(Graphics graphics, int layer) {
      graphics.setColor(0);
      if(layer == 4) {
         graphics.fillRect(0, 0, 96, 0);
         graphics.drawImage(super.images[28], 44, 100, 20);
      }

      if(layer == 8) {
         graphics.fillRect(0, 0, 96, 55);
         if(this.state == 4) {
            // Steps are applied before drawing, so the frame that uses the last entry is drawn at
            // the full offset of one spacing.
            if(this.direction == 0) {
               this.scrollX -= this.frameDurations[this.frame];
            }

            if(this.direction == 1) {
               this.scrollX += this.frameDurations[this.frame];
            }
         }

         int x = this.offset;

         // The four slots wrap modulo 5 starting at fromIndex: with fromIndex 3 the items drawn
         // are 3, 4, 0 and 1.
         for(int slot = 0; slot < 4; ++slot) {
            int item = this.fromIndex + slot;
            if(item >= 5) {
               item -= 5;
            }

            graphics.drawImage(this.items[item], this.scrollX + x, this.baseY, 20);
            x += this.spacing;
         }

         graphics.drawImage(super.images[29], 44, 2, 20);
         ++this.frame;
         if(this.frame == this.frameDurations.length) {
            // Same rule as getActiveIndex: the item two after index is the one that comes to rest
            // at baseX.
            int active = (this.index + 2) % 5;
            graphics.drawImage(this.titles[active], this.titleX[active], 45, 20);
            this.reset();
         }
      }

   }

   public final void loadStage(int stage) {
      // Stage 0 also takes the else branch below, so it both fetches frameDurations and caches the
      // first image.
      if(stage == 0) {
         this.frameDurations = super.resources.getBytes(1, 0);
         this.titles = new Image[5];
         this.titleX = new short[5];
      }

      if(stage >= 7) {
         this.titles[0] = super.resources.createTextImage(super.resources.getString(1, 22), 0);
         this.titles[1] = super.resources.createTextImage(super.resources.getString(1, 23), 0);
         this.titles[2] = super.resources.createTextImage(super.resources.getString(1, 26), 0);
         this.titles[3] = super.resources.createTextImage(super.resources.getString(1, 24), 0);
         this.titles[4] = super.resources.createTextImage(super.resources.getString(1, 25), 0);
         this.items = new Image[5];

         for(int item = 0; item < 5; ++item) {
            this.items[item] = super.images[23 + item];
         }

         this.itemWidth = this.items[0].getWidth();

         // spacing starts at 0 and is only added to here.
         for(int step = 0; step < this.frameDurations.length; ++step) {
            this.spacing += this.frameDurations[step];
         }

         for(int item = 0; item < 5; ++item) {
            // Subtraction binds before the shift, so a 40-pixel title starts at (96 - 40) >> 1 =
            // 28.
            this.titleX[item] = (short)(96 - this.titles[item].getWidth() >> 1);
         }

         this.baseY = 28 - (this.items[0].getHeight() >> 1);
         this.baseX = 96 - this.itemWidth >> 1;
      } else {
         // Stages 0 to 6 cache entries 17 to 23 into images[23] to images[29]; stage 7 reads 23 to
         // 27 as items, and paint draws 28 and 29.
         super.resources.cacheImage(1, 6, 1, 17 + stage, false);
      }

   }

   public final void handleEvent(byte event) {
      // Event 5 re-raises flag 8 only while a move is running (state 4).
      if(event == 5 && this.state == 4) {
         this.setFlag(8);
      }

   }

   public final int getActiveIndex() {
      return (this.index + 2) % 5;
   }

   public final void startMove(byte direction) {
      this.direction = direction;
      if(direction == 0) {
         // Forward from index 0: index and fromIndex become 1 and offset is baseX - spacing, so
         // item 2 starts at baseX; scrollX then falls to -spacing and item 3 arrives, matching (1
         // + 2) % 5.
         this.index = this.index < 4?this.index + 1:0;
         this.fromIndex = this.index;
         this.offset = this.baseX - this.spacing;
      }

      if(direction == 1) {
         this.fromIndex = this.index;
         // Back from index 1: fromIndex stays 1 and index becomes 0; starting two spacings left
         // puts item 3 at baseX, and scrollX rises to +spacing so item 2 arrives, matching (0 + 2)
         // % 5.
         this.index = this.index > 0?this.index - 1:4;
         this.offset = this.baseX - (this.spacing << 1);
      }

      this.state = 4;
      this.setFlag(8);
   }

   private void reset() {
      this.frame = 0;
      this.scrollX = 0;
      this.state = 0;
   }

   public final void setFlag(int flag) {
      super.setFlag(flag);
      // Flag 32 restarts the carousel: index 4 moved back lands on index 3, so the animation ends
      // on item 0.
      if(flag == 32) {
         this.reset();
         this.index = 4;
         this.startMove((byte)1);
      }

   }

   public final byte getState() {
      return this.state;
   }
}
