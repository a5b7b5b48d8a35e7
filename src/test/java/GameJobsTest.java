/*
 * Drives the level game through Phone's key presses on a fresh game from PhoneCase: starting a
 * game and clearing a stage, pausing and resuming, leaving to the title and continuing, and the
 * game-over menu's paths. Each test steers by waiting for GameMIDlet's state or gamePhase fields.
 * It then checks ResourceManager's shared slotOrder and scores arrays, or the soft-key commands
 * read from screen 10. Setup writes straight into those arrays, for example a saved level or a
 * full score table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The level game, its pause, leaving and continuing it, and its end, played through the keys.
 */
public class GameJobsTest extends PhoneCase {
   @Test
   public void newGamePlaysAStageToItsResultAndTheNextStage() throws Exception {
      // The left soft key on the title passes through state 13, where slotOrder[22] still holds 0,
      // then state 14 and play phase 3.
      this.phone.press(Phone.SOFT_LEFT);
      this.phone.waitState(13);
      assertEquals(0, this.data.slotOrder[22]);
      this.phone.waitState(14);
      this.phone.waitFor("play", () -> this.phone.phase() == 3);
      // The backdrop's strip shows in the band below the HUD.
      Image screen = Image.createImage(96, 65);
      // Screen 6 paints into an off-screen image the size of the display, so its pixels can be
      // read back.
      this.phone.screen(6).paint(screen.getGraphics(), 4);
      int[] strip = new int[1];
      // Image 123 is one flat colour, so its top-left pixel is enough to recognise the strip in
      // row 10.
      this.data.images[123].getRGB(strip, 0, 1, 0, 0, 1, 1);
      int[] band = new int[96];
      screen.getRGB(band, 0, 96, 0, 10, 96, 1);
      assertTrue(Arrays.stream(band).anyMatch(pixel -> pixel == strip[0]));
      // The count before firing must fall by exactly the shots recorded in scores[51]; for
      // example, 30 less two shots leaves 28.
      int shots = this.data.scores[25];
      // shootBasic fires until a kind-0 or kind-1 sprite reaches action 4; the hit kind then sits
      // in slotOrder[24], and scores[52] counts one hit.
      PlayerProfile hit = this.phone.shootBasic();
      assertEquals(hit.kind, this.data.slotOrder[24]);
      assertEquals(1, this.data.scores[52]);
      assertEquals(shots - this.data.scores[51], this.data.scores[25]);
      // Level 1, stage 1 is cleared by two sprites of kind 0 or 1.
      this.phone.shootBasic();
      // The second hit clears the stage: slotOrder[22] turns 3 for the result, then stage
      // slotOrder[7] becomes 1 and play resumes while level slotOrder[6] stays 0.
      this.phone.waitFor("the stage result", () -> this.data.slotOrder[22] == 3);
      this.phone.waitFor("the next stage", () -> this.data.slotOrder[7] == 1 && this.phone.phase() == 3);
      assertEquals(0, this.data.slotOrder[6]);
   }

   /**
    * The first column of the banner's text as painted now, less the banner's offset.
    */
   private int bannerTextShift(BannerScreen banner) throws Exception {
      // The game thread slides the banner while this runs, so a paint counts only if offsetX is
      // the same before and after it; otherwise it paints again.
      while(true) {
         int offset = (Integer)Phone.get(banner, "offsetX");
         Image screen = Image.createImage(96, 65);
         Graphics graphics = screen.getGraphics();
         // A black ground leaves the white text as the only pure-white pixels.
         graphics.setColor(0);
         graphics.fillRect(0, 0, 96, 65);
         banner.paint(graphics, 8);
         int[] pixels = new int[96 * 7];
         screen.getRGB(pixels, 0, 96, 0, 45, 96, 7);
         if(offset == (Integer)Phone.get(banner, "offsetX")) {
            for(int x = 0; x < 96 * 7; x++) {
               if((pixels[x] & 0xFFFFFF) == 0xFFFFFF) {
                  // The first white pixel found row by row gives column x % 96; for example,
                  // column 30 with offset 20 returns 10.
                  return x % 96 - offset;
               }
            }
         }
      }
   }

   @Test
   public void pauseSlidesTheBannerAndResumesAlsoAfterASystemPause() throws Exception {
      this.phone.play();
      this.phone.press(Phone.SOFT_LEFT);
      this.phone.waitState(15);
      BannerScreen banner = (BannerScreen)this.phone.screen(12);
      assertTrue(banner.hasFlag(32));
      int first = (Integer)Phone.get(banner, "offsetX");
      // The shift must be the same after the banner has moved more than 3 pixels, so the text
      // travels with the banner.
      int shift = this.bannerTextShift(banner);
      this.phone.waitFor("the banner to move", () -> (Integer)Phone.get(banner, "offsetX") > first + 3);
      assertEquals(shift, this.bannerTextShift(banner));
      this.phone.press(Phone.SOFT_LEFT);
      this.phone.waitState(14);
      assertFalse(banner.hasFlag(32));
      // A system pause from pauseApp must land in pause state 15 too, and the left soft key must
      // still resume from it.
      MIDletBridge.getMIDletAccess(this.phone.game).pauseApp();
      this.phone.waitState(15);
      this.phone.press(Phone.SOFT_LEFT);
      this.phone.waitState(14);
   }

   @Test
   public void leaveToTitleContinueAndConfirmANewGame() throws Exception {
      this.phone.play();
      this.phone.press(Phone.FIRE);
      int shots = this.data.scores[25];
      // The left soft key pauses, and the right one then leaves to the title.
      this.phone.press(Phone.SOFT_LEFT, Phone.SOFT_RIGHT);
      this.phone.waitState(3);
      MenuScreen keys = (MenuScreen)this.phone.screen(10);
      // While a game is left running, the title's left soft key carries continueCommand.
      assertEquals(keys.continueCommand, this.phone.softKey("left"));
      this.phone.press(Phone.SOFT_LEFT);
      this.phone.waitState(15);
      // Continuing returns to pause with the shot count untouched.
      assertEquals(shots, this.data.scores[25]);
      this.phone.press(Phone.SOFT_LEFT);
      this.phone.waitState(14);
      // The right soft key straight from play also reaches the title, which this time offers
      // startCommand.
      this.phone.press(Phone.SOFT_RIGHT);
      this.phone.waitState(3);
      assertEquals(keys.startCommand, this.phone.softKey("left"));
      // A game saved at level 3 is offered to continue; a new game is confirmed first.
      this.data.slotOrder[6] = 2;
      // State 23 offers continue or a new game; DOWN and left pick the second row, which asks for
      // confirmation in state 24.
      this.phone.press(Phone.SOFT_LEFT);
      this.phone.waitState(23);
      this.phone.press(Phone.DOWN, Phone.SOFT_LEFT);
      this.phone.waitState(24);
      // The right soft key on the confirmation goes back to state 23 without starting.
      this.phone.press(Phone.SOFT_RIGHT);
      this.phone.waitState(23);
      this.phone.press(Phone.DOWN, Phone.SOFT_LEFT);
      this.phone.waitState(24);
      // UP and left confirm on the first row; the new game starts with level slotOrder[6] back at
      // 0.
      this.phone.press(Phone.UP, Phone.SOFT_LEFT);
      this.phone.waitState(14);
      assertEquals(0, this.data.slotOrder[6]);
   }

   @Test
   public void attacksEmptyTheTimerAndTheGameOverMenuPlaysAgainOrLeaves() throws Exception {
      this.phone.play();
      // The timer scores[29] falling below 1000 shows that an attack has landed.
      this.phone.waitFor("an attack", () -> this.data.scores[29] < 1000);
      // loseRound sets the timer to 1, so the next attack empties it; it then waits for game-over
      // state 17.
      this.phone.loseRound();
      // The first row plays again.
      this.phone.press(Phone.SOFT_LEFT);
      this.phone.waitState(14);
      this.phone.waitFor("play", () -> this.phone.phase() == 3);
      this.phone.loseRound();
      // The row two below leaves to the title.
      this.phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT);
      this.phone.waitState(3);
   }

   @Test
   public void savedNameGoesIntoTheTableAndBackShowsTheTitle() throws Exception {
      this.phone.play();
      this.phone.loseRound();
      // The second row opens name entry, state 18.
      this.phone.press(Phone.DOWN, Phone.SOFT_LEFT);
      this.phone.waitState(18);
      // DOWN steps the first cell from space to a; RIGHT moves on, and two DOWNs step the second
      // cell to b, giving "ab" before the save.
      this.phone.press(Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT);
      this.phone.waitState(8);
      OptionList table = (OptionList)this.phone.get("settingsMenu");
      assertEquals("1. ab: " + this.data.scores[28], ((String[])Phone.get(table, "labels"))[0]);
      // Reached after a game, the table's left soft key offers playAgainCommand.
      assertEquals(((MenuScreen)this.phone.screen(10)).playAgainCommand, this.phone.softKey("left"));
      this.phone.press(Phone.SOFT_RIGHT);
      this.phone.waitState(3);
   }

   @Test
   public void scoreTooLowForAFullTableShowsTheNotice() throws Exception {
      // Five entries of 1000 fill the table, so a round scoring lower is refused.
      for(int entry = 0; entry < 5; entry++) {
         this.data.scores[28] = 1000;
         this.data.insertScore();
      }
      this.phone.play();
      this.phone.loseRound();
      this.phone.press(Phone.DOWN, Phone.SOFT_LEFT);
      // Save score now goes to state 19, where screen 8 holds the scoreNotice scene.
      this.phone.waitState(19);
      assertEquals(this.phone.get("scoreNotice"), this.phone.screen(8));
      this.phone.press(Phone.SOFT_RIGHT);
      this.phone.waitState(3);
   }
}
