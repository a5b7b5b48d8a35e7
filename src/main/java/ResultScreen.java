/*
 * Shows numeric results in two modes chosen by setState. In state -2, images 160 and 161 slide in
 * from opposite sides, hold, then move away vertically; this intro is stepped once per paint from
 * two delta tables. States 0 to 4 slide two panels in on event 5, show a run of text slots on
 * them, hold, then slide the panels off and set the state to -1. Both modes report event 2 to the
 * MIDlet when done. loadStage for stages 0 and 2 prepares the tables and text images that setState
 * and paint read.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResultScreen extends Scene {
   private byte[] sequenceLengths;

   private short[] sequenceOffsets;

   private final GameMIDlet midlet;

   private int centerX;

   private int panelWidth;

   private short leftX;

   private short rightX;

   private short baseY;

   private byte animStep;

   private int phase;

   private short[] slideInFrames;

   private short[] slideOutFrames;

   private short[] currentFrames;

   private short[] frameOrder;

   private Image[] digitImages;

   private int textOffsetTop;

   private int textOffsetMiddle;

   private int textOffsetBottom;

   private Image leftLabel;

   private Image middleLabel;

   private Image rightLabel;

   private Image percentLabel;

   public ResultScreen(GameMIDlet midlet) {
      this.sizes = new int[]{9, 3, 160, 3};
      // Keeps a copy of scores[32], which event 6 writes back.
      this.flags = this.scores[32];
      this.midlet = midlet;
   }

   public final void paint(Graphics graphics, int layer) {
      if(layer == 8) {
         // Any state other than -2 draws the two panels and their slots: the left panel at
         // scores[34] on row 18, the right at scores[35] on row 36, with slots running from
         // scores[33] for slotOrder[23] entries.
         if(this.slotOrder[22] != -2) {
            graphics.drawImage(this.images[162], this.scores[34] - 1, 18, 20);
            graphics.drawImage(this.images[162], this.scores[35] + 1, 36, 20);
            int i = 0;

            for(int count = this.slotOrder[23]; i < count; ++i) {
               this.drawSlot(graphics, this.scores[33] + i);
            }

            return;
         }

         // Deltas are applied only in phase 0: slide-in moves the two images toward each other,
         // and slide-out moves both vertically by the same amount.
         if(this.phase == 0) {
            if(this.currentFrames == this.slideInFrames) {
               this.leftX += this.currentFrames[this.animStep];
               this.rightX -= this.currentFrames[this.animStep];
            }

            if(this.currentFrames == this.slideOutFrames) {
               this.baseY += this.currentFrames[this.animStep];
            }
         }

         graphics.drawImage(this.images[160], this.leftX, this.baseY, 20);
         graphics.drawImage(this.images[161], this.rightX, this.baseY, 20);
         if(this.animStep < this.currentFrames.length - 1) {
            ++this.animStep;
         } else if(this.currentFrames == this.slideInFrames) {
            // After the last slide-in frame the images stay still for 24 paints while phase counts
            // up to 25; then the slide-out table starts from step 0.
            ++this.phase;
            if(this.phase >= 25) {
               this.animStep = 0;
               this.currentFrames = this.slideOutFrames;
               this.phase = 0;
            }
         } else {
            // Once the slide-out table is exhausted, every further paint reports event 2.
            this.midlet.onEvent(2);
         }
      }

   }

   public final void loadStage(int stage) {
      if(stage == 0) {
         this.slideInFrames = this.resources.getShorts(2, 0);
         this.slideOutFrames = this.resources.getShorts(2, 1);
         this.digitImages = new Image[10];
         // digitImages[i] holds the string whose index is frameOrder[i]; drawSlot picks its texts
         // by this position.
         this.frameOrder = new short[]{4, 3, 1, 0, 10, 5, 6, 7, 8, 9};

         for(int i = 0; i < 10; ++i) {
            this.digitImages[i] = this.resources.createTextImage(this.resources.getString(2, this.frameOrder[i]), 6706466);
         }
      }

      this.resources.cacheImage(2, 35, 26, 125 + stage, true);
      if(stage == 2) {
         // One run length per state 0 to 4; they sum to 15, matching slots 0 to 14 in drawSlot.
         // Each state's first slot is read from the matching buildOffsets entry.
         this.sequenceLengths = new byte[]{2, 4, 2, 4, 3};
         this.sequenceOffsets = this.resources.buildOffsets(this.sequenceLengths);
         this.panelWidth = this.images[162].getWidth();
         this.centerX = 96 - this.panelWidth >> 1;
         int height = this.images[162].getHeight();
         // Vertical positions for 7-pixel text rows inside a panel: one centred line (top), or two
         // stacked lines (middle and bottom). A 24-pixel panel gives 9, 5 and 12.
         this.textOffsetTop = (height - 7 >> 1) + 1;
         this.textOffsetMiddle = height - 14 >> 1;
         this.textOffsetBottom = this.textOffsetMiddle + 7;
      }

   }

   public final void handleEvent(byte event) {
      if(event == 5 && this.hasFlag(32)) {
         int step;
         if(this.slotOrder[22] != -2) {
            step = 0;
            // Before the hold, the step is a quarter of the distance to x 22, so the panel slows
            // as it arrives; after the hold it is a quarter of the distance from x 7, so it speeds
            // up as it leaves.
            if(this.scores[36] == 0) {
               step = Math.abs(22 - this.scores[34]) / 4;
            } else {
               step = Math.abs(7 - this.scores[34]) / 4;
            }

            // Steps below 2 become 1 so the panel never stalls; the first time this happens on the
            // way in, it also starts the hold counter.
            if(step < 2) {
               if(this.scores[36] == 0) {
                  ++this.scores[36];
               }

               step = 1;
            }

            // hold the panels in place for a few frames once they arrive
            if(this.scores[36] > 0 && this.scores[36] < 20) {
               // Counter values 1 to 19 each freeze one event, 19 in all; at 20 the exit movement
               // begins.
               step = 0;
               ++this.scores[36];
            }

            // With a 52-pixel panel, x goes -52, -34, -20, -10, -2, 4, 8, 11, 13, 15 and then
            // holds; the right panel mirrors this from 96.
            this.scores[34] += step;
            this.scores[35] -= step;
            // Passing x 96 ends the run: the state becomes -1, flag 32 is cleared so events stop
            // moving the panels, and the MIDlet gets event 2.
            if(this.scores[34] > 96) {
               this.slotOrder[22] = -1;
               this.clearFlag(32);
               this.midlet.onEvent(2);
            }
         }

         this.setFlag(8);
      }

      if(event == 6) {
         this.scores[32] = this.flags;
      }

   }

   /**
    * Rebuilds only the numbers the current state shows, and state 4 needs none; slotOrder[6] and
    * slotOrder[7] are shown one-based.
    */
   private void updateLabels() {
      switch(this.slotOrder[22]) {
      case 0:
         this.leftLabel = this.resources.createTextImage(String.valueOf(this.slotOrder[6] + 1), 6706466);
         break;
      case 1:
         this.leftLabel = this.resources.createTextImage(String.valueOf(this.slotOrder[6] + 1), 6706466);
         // Each score is divided by 20 before adding, so 59 and 45 give 2 + 2 = 4.
         this.middleLabel = this.resources.createTextImage(String.valueOf(this.scores[25] / 20 + this.scores[29] / 20), 6706466);
         break;
      case 2:
         this.rightLabel = this.resources.createTextImage(String.valueOf(this.slotOrder[7] + 1), 6706466);
         this.leftLabel = this.resources.createTextImage(String.valueOf(this.slotOrder[6] + 1), 6706466);
         break;
      case 3:
         this.rightLabel = this.resources.createTextImage(String.valueOf(this.slotOrder[7] + 1), 6706466);
         // Integer percentage, truncated: 2 of 3 gives 66%.
         this.percentLabel = this.resources.createTextImage(String.valueOf(this.scores[52] * 100 / this.scores[51]) + "%", 6706466);
      }

   }

   public final void setState(byte state) {
      this.slotOrder[22] = state;
      this.setFlag(32);
      // Intro setup: image 160 starts just off the left edge and 161 at x 96, both on row 18, at
      // the first slide-in frame.
      if(state == -2) {
         this.leftX = (short)(-this.images[160].getWidth());
         this.rightX = 96;
         this.baseY = 18;
         this.currentFrames = this.slideInFrames;
         this.animStep = 0;
      } else {
         // The state indexes both run tables, so it must be 0 to 4; both panels start fully off
         // screen on their sides, and the hold counter is cleared.
         this.scores[36] = 0;
         this.scores[34] = (short)(-this.panelWidth);
         this.scores[35] = 96;
         this.slotOrder[23] = this.sequenceLengths[state];
         this.scores[33] = (short)this.sequenceOffsets[state];
         this.updateLabels();
      }

   }

   /**
    * Each case picks a text image, and for some slots a number label beside it, and centres them
    * horizontally on the left panel (scores[34], row 18) or the right one (scores[35], row 36).
    * The x is 5 pixels left of the stored panel x, and the top, middle or bottom text offset sets
    * the height.
    */
   private void drawSlot(Graphics graphics, int slot) {
      byte rowY;
      Image image;
      switch(slot) {
      case 0: {
         int panelX = -5 + this.scores[34];
         image = this.digitImages[3];
         // A 52-pixel panel and 30-pixel text give an offset of 11.
         int offset = this.panelWidth - image.getWidth() >> 1;
         rowY = 18;
         int x = panelX + offset;
         int y = rowY + this.textOffsetTop;
         graphics.drawImage(image, x, y, 20);
         break;
      }
      case 1: {
         image = this.digitImages[2];
         // Text and label are centred as one unit by subtracting both widths.
         int offset = this.panelWidth - image.getWidth() - this.leftLabel.getWidth() >> 1;
         graphics.drawImage(image, -5 + this.scores[35] + offset, 36 + this.textOffsetTop, 20);
         Image label = this.leftLabel;
         int imageX = -5 + this.scores[35] + offset;
         int imageWidth = image.getWidth();
         rowY = 36;
         int x = imageX + imageWidth;
         int y = rowY + this.textOffsetTop;
         graphics.drawImage(label, x, y, 20);
         break;
      }
      case 2: {
         image = this.digitImages[2];
         int offset = this.panelWidth - image.getWidth() - this.leftLabel.getWidth() >> 1;
         rowY = 18;
         int panelX = -5 + this.scores[34];
         graphics.drawImage(image, panelX + offset, rowY + this.textOffsetMiddle, 20);
         Image label = this.leftLabel;
         int labelPanelX = -5 + this.scores[34];
         int labelOffset = offset + image.getWidth();
         int y = 18 + this.textOffsetMiddle;
         graphics.drawImage(label, labelPanelX + labelOffset, y, 20);
         break;
      }
      case 9:
      case 3: {
         image = this.digitImages[1];
         int panelX = -5 + this.scores[34];
         int offset = this.panelWidth - image.getWidth() >> 1;
         int top = 18;
         int x = offset + panelX;
         int y = top + this.textOffsetBottom;
         graphics.drawImage(image, x, y, 20);
         break;
      }
      case 4: {
         image = this.digitImages[0];
         byte top = 36;
         int panelX = -5 + this.scores[35];
         int offset = this.panelWidth - image.getWidth() >> 1;
         int rowTop = top;
         int x = panelX + offset;
         int y = rowTop + this.textOffsetMiddle;
         graphics.drawImage(image, x, y, 20);
         break;
      }
      case 5: {
         image = this.digitImages[4];
         // Here the label comes first and the text image follows it.
         int offset = this.panelWidth - image.getWidth() - this.middleLabel.getWidth() >> 1;
         graphics.drawImage(this.middleLabel, -5 + this.scores[35] + offset, 36 + this.textOffsetBottom, 20);
         Image label = this.middleLabel;
         int labelX = -5 + this.scores[35] + offset;
         int labelWidth = label.getWidth();
         byte top = 36;
         graphics.drawImage(image, labelX + labelWidth, top + this.textOffsetBottom, 20);
         break;
      }
      case 6: {
         image = this.digitImages[2];
         int offset = this.panelWidth - image.getWidth() - this.leftLabel.getWidth() >> 1;
         graphics.drawImage(image, -5 + this.scores[34] + offset, 18 + this.textOffsetTop, 20);
         Image label = this.leftLabel;
         int imageX = -5 + this.scores[34] + offset;
         int imageWidth = image.getWidth();
         rowY = 18;
         graphics.drawImage(label, imageX + imageWidth, rowY + this.textOffsetTop, 20);
         break;
      }
      case 7: {
         image = this.digitImages[5];
         int offset = this.panelWidth - image.getWidth() - this.rightLabel.getWidth() >> 1;
         graphics.drawImage(image, -5 + this.scores[35] + offset, 36 + this.textOffsetTop, 20);
         Image label = this.rightLabel;
         int imageX = -5 + this.scores[35] + offset;
         int imageWidth = image.getWidth();
         rowY = 36;
         graphics.drawImage(label, imageX + imageWidth, rowY + this.textOffsetTop, 20);
         break;
      }
      case 8: {
         image = this.digitImages[5];
         int offset = this.panelWidth - image.getWidth() - this.rightLabel.getWidth() >> 1;
         graphics.drawImage(image, -5 + this.scores[34] + offset, 18 + this.textOffsetMiddle, 20);
         Image label = this.rightLabel;
         int imageX = -5 + this.scores[34] + offset;
         int imageWidth = image.getWidth();
         rowY = 18;
         graphics.drawImage(label, imageX + imageWidth, rowY + this.textOffsetMiddle, 20);
         break;
      }
      case 10: {
         image = this.digitImages[6];
         rowY = 36;
         int panelX = -5 + this.scores[35];
         int offset = this.panelWidth - image.getWidth() >> 1;
         int top = rowY;
         int x = panelX + offset;
         int y = top + this.textOffsetMiddle;
         graphics.drawImage(image, x, y, 20);
         break;
      }
      case 11: {
         int panelX = -5 + this.scores[35];
         int labelWidth = this.percentLabel.getWidth();
         // Only the percentage label is drawn, centred on the right panel's bottom line.
         int offset = this.panelWidth - labelWidth >> 1;
         int top = 36;
         int x = panelX + offset;
         int y = top + this.textOffsetBottom;
         graphics.drawImage(this.percentLabel, x, y, 20);
         break;
      }
      case 12: {
         image = this.digitImages[7];
         int panelX = -5 + this.scores[34];
         int offset = this.panelWidth - image.getWidth() >> 1;
         int top = 18;
         int x = panelX + offset;
         int y = top + this.textOffsetTop;
         graphics.drawImage(image, x, y, 20);
         break;
      }
      case 13: {
         image = this.digitImages[8];
         byte top = 36;
         int panelX = -5 + this.scores[35];
         int offset = this.panelWidth - image.getWidth() >> 1;
         int rowTop = top;
         int x = panelX + offset;
         int y = rowTop + this.textOffsetMiddle;
         graphics.drawImage(image, x, y, 20);
         break;
      }
      case 14: {
         image = this.digitImages[9];
         rowY = 36;
         int panelX = -5 + this.scores[35];
         int offset = this.panelWidth - image.getWidth() >> 1;
         int top = rowY;
         int x = panelX + offset;
         int y = top + this.textOffsetBottom;
         graphics.drawImage(image, x, y, 20);
      }
      }

   }

   public final void setFlag(int flag) {
      // Setting flag 12 also refreshes the number labels from the current scores.
      super.setFlag(flag);
      if(flag == 12) {
         this.updateLabels();
      }

   }
}
