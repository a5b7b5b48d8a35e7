/*
 * Shows one text string in a grey band across the 96-pixel-wide screen and, while flag 32 is set,
 * moves it one pixel per event 5, reversing at either edge. Setting flag 32 restarts it at x 0
 * heading right; loadStage must run first so the banner image exists.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BannerScreen extends Scene {
   private Image bannerImage;

   private int offsetX;

   private int direction;

   public BannerScreen() {
      this.sizes = new int[]{12, 1, 0, 0};
   }

   public final void paint(Graphics graphics, int layer) {
      if(layer == 8) {
         graphics.setColor(10066312);
         graphics.fillRect(0, 43, 96, 9);
         graphics.drawImage(this.bannerImage, this.offsetX, 45, 20);
         graphics.setColor(0);
         graphics.fillRect(0, 42, 96, 1);
         graphics.fillRect(0, 52, 96, 1);
      }

   }

   public final void loadStage(int stage) {
      this.bannerImage = this.resources.createTextImage(this.resources.getString(2, 2), 10066312);
   }

   public final void handleEvent(byte event) {
      if(event == 5 && this.hasFlag(32)) {
         // bounce the banner between the screen edges
         if(this.direction > 0 && this.offsetX + this.bannerImage.getWidth() >= 96 || this.direction < 0 && this.offsetX <= 0) {
            // A 40-pixel banner at x 56 touches 96, so direction flips to -1 and the step then
            // gives 55.
            this.direction *= -1;
         }

         this.offsetX += this.direction;
         this.setFlag(8);
      }

   }

   public final void setFlag(int flag) {
      super.setFlag(flag);
      if(flag == 32) {
         this.direction = 1;
         this.offsetX = 0;
      }

   }
}
