/*
 * Draws a loading screen with two centred text lines and a bar whose visible part follows
 * setProgress. loadStage builds the bar images in stages 0 and 1 and the text layout in stage 2.
 * setProgress stores the step count and raises flag 8 once every frameLimit calls.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingScreen extends Scene {
   private Image line1Image;
   private Image line2Image;
   private short line1X;
   private short line2X;
   private int step = 0;
   private int totalSteps = 0;
   private int imageX;
   private int frameLimit;
   private int frameCounter;

   public LoadingScreen() {
      super.sizes = new int[]{5, 3, 30, 2};
   }

   public final void paint(Graphics graphics, int layer) {
      if(layer == 4 && this.line1Image != null) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 96, 65);
         graphics.drawImage(this.line1Image, this.line1X, 9, 20);
         graphics.drawImage(this.line2Image, this.line2X, 18, 20);
      }

      if(layer == 8) {
         graphics.drawImage(super.images[31], this.imageX, 36, 20);
         if(this.totalSteps > 1) {
            // The clip starts step / (totalSteps - 1) of the bar's width in, and only the part to
            // its right is shown: with a 60-pixel bar, step 5 of 11 starts the clip 30 pixels in.
            // The totalSteps > 1 check keeps the divisor nonzero.
            graphics.setClip(this.imageX + 5 + super.images[30].getWidth() * this.step / (this.totalSteps - 1), 41, super.images[30].getWidth(), super.images[30].getHeight());
            graphics.drawImage(super.images[30], this.imageX + 5, 41, 20);
            graphics.setClip(0, 0, 96, 65);
         } else {
            graphics.drawImage(super.images[30], this.imageX + 5, 41, 20);
         }
      }

   }

   public final void loadStage(int stage) {
      if(stage < 2) {
         // Stages 0 and 1 cache entries 24 and 25 into images[30] and images[31], which stage 2
         // and paint read.
         super.resources.cacheImage(1, 6, 1, 24 + stage, false);
      } else {
         this.imageX = 96 - super.images[31].getWidth() >> 1;
         String line1 = super.resources.getString(1, 1);
         this.line1X = (short)((96 - super.resources.measureText(line1)) / 2);
         this.line1Image = super.resources.createTextImage(line1, 0);
         String line2 = super.resources.getString(1, 2);
         this.line2X = (short)((96 - super.resources.measureText(line2)) / 2);
         this.line2Image = super.resources.createTextImage(line2, 0);
      }
   }

   public final void handleEvent(byte event) {
   }

   public final void setProgress(int step, int totalSteps) {
      this.step = step;
      this.totalSteps = totalSteps;
      ++this.frameCounter;
      // The counter throttles repaint requests; setFrameLimit resets it so a new limit counts from
      // zero.
      if(this.frameCounter >= this.frameLimit) {
         this.frameCounter = 0;
         this.setFlag(8);
      }

      // A finished run clears both counts, so paint falls back to drawing the whole bar.
      if(step == totalSteps) {
         this.step = 0;
         this.totalSteps = 0;
      }

   }

   public final void setFrameLimit(int frameLimit) {
      this.frameLimit = frameLimit;
      this.frameCounter = 0;
   }
}
