/*
 * Walks the title screen and each main-menu page through Phone's key presses on a fresh game.
 * Navigation runs from title state 3 to carousel state 2 and into a page; each right soft-key
 * press backs out one level. Checks read the open page through the game's settingsMenu field, the
 * soft-key commands, ResourceManager's slots and, for exit, the saved record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The title screen and the main menu's pages, played through the keys.
 */
public class MenuJobsTest extends PhoneCase {
   /**
    * The pages share the game's settingsMenu OptionList, so this reads whichever page is open.
    */
   private OptionList page() throws Exception {
      return (OptionList)this.phone.get("settingsMenu");
   }

   @Test
   public void launchShowsTitleScreenWithStartAndMenu() throws Exception {
      assertEquals(3, this.phone.state());
      MenuScreen keys = (MenuScreen)this.phone.screen(10);
      assertEquals(keys.startCommand, this.phone.softKey("left"));
      assertEquals(keys.menuCommand, this.phone.softKey("right"));
   }

   @Test
   public void mainMenuBrowsesFiveItemsOpensOneAndGoesBack() throws Exception {
      this.phone.press(Phone.SOFT_RIGHT);
      this.phone.waitState(2);
      CarouselScene carousel = (CarouselScene)this.phone.screen(2);
      // The carousel takes keys only at state 0, so each press waits for it to stand still.
      this.phone.waitFor("the carousel", () -> carousel.getState() == 0);
      for(int item = 1; item <= 5; item++) {
         this.phone.press(Phone.RIGHT);
         this.phone.waitFor("the carousel", () -> carousel.getState() == 0);
         // Five RIGHT presses step through items 1, 2, 3 and 4, then wrap to 0 (5 % 5).
         assertEquals(item % 5, carousel.getActiveIndex());
      }
      this.phone.press(Phone.LEFT);
      // LEFT from item 0 wraps to item 4, which opens state 6.
      assertEquals(4, carousel.getActiveIndex());
      this.phone.press(Phone.SOFT_LEFT);
      this.phone.waitState(6);
      this.phone.press(Phone.SOFT_RIGHT);
      this.phone.waitState(2);
      // The first right soft key leaves the page for the menu, and the second leaves the menu for
      // the title.
      this.phone.press(Phone.SOFT_RIGHT);
      this.phone.waitState(3);
   }

   @Test
   public void settingsChangeAValueAndSave() throws Exception {
      this.phone.openMenuItem(1);
      this.phone.waitState(10);
      // Volume 2 goes to 3; difficulty, two rows down, goes from 1 to 2.
      this.phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT);
      // The new values reach slotOrder only on leaving: slot 9 still holds 2 until the right soft
      // key stores 3.
      assertEquals(2, this.data.slotOrder[9]);
      this.phone.press(Phone.SOFT_RIGHT);
      this.phone.waitState(2);
      assertEquals(3, this.data.slotOrder[9]);
      assertEquals(1, this.data.slotOrder[10]);
      assertEquals(2, this.data.slotOrder[11]);
      // At volume 3 the canvas's volume field reads 255.
      assertEquals(255, Phone.get(this.phone.get("gameCanvas"), "volume"));
   }

   @Test
   public void helpScrollsDownAndBackUpThenLeaves() throws Exception {
      this.phone.openMenuItem(2);
      this.phone.waitState(4);
      // The first label is the first ~-separated line of pack 0's string 15.
      assertEquals(this.data.getString(0, 15).split("~")[0], ((String[])Phone.get(this.page(), "labels"))[0]);
      // Holding DOWN scrolls the text to a negative scrollOffset; the longer hold of UP must bring
      // it back to exactly 0.
      this.phone.down(Phone.DOWN);
      Thread.sleep(600);
      this.phone.up(Phone.DOWN);
      int scrolled = (Integer)Phone.get(this.page(), "scrollOffset");
      assertTrue(scrolled < 0);
      this.phone.down(Phone.UP);
      Thread.sleep(1500);
      this.phone.up(Phone.UP);
      assertEquals(0, Phone.get(this.page(), "scrollOffset"));
      this.phone.press(Phone.SOFT_RIGHT);
      this.phone.waitState(2);
   }

   @Test
   public void aboutOpensAndGoesBack() throws Exception {
      this.phone.openMenuItem(4);
      this.phone.waitState(6);
      assertEquals(this.data.getString(0, 16).split("~")[0], ((String[])Phone.get(this.page(), "labels"))[0]);
      this.phone.press(Phone.SOFT_RIGHT);
      this.phone.waitState(2);
   }

   @Test
   public void highScoreTableListsTheScores() throws Exception {
      // A single inserted entry shows as "rank. name: score".
      this.data.scores[28] = 120;
      this.data.playerName = "ann";
      this.data.insertScore();
      this.phone.openMenuItem(3);
      this.phone.waitState(8);
      assertEquals("1. ann: 120", ((String[])Phone.get(this.page(), "labels"))[0]);
      // Opened from the menu, the table has no left soft-key command.
      assertNull(this.phone.softKey("left"));
      this.phone.press(Phone.SOFT_RIGHT);
      this.phone.waitState(2);
   }

   @Test
   public void exitNoReturnsToMenuAndYesSavesAndQuits() throws Exception {
      // Item 0 asks about exit in state 21; DOWN and left pick No, which goes back to the menu and
      // writes no record.
      this.phone.openMenuItem(0);
      this.phone.waitState(21);
      this.phone.press(Phone.DOWN, Phone.SOFT_LEFT);
      this.phone.waitState(2);
      assertNull(this.phone.record());
      this.phone.press(Phone.SOFT_LEFT);
      this.phone.waitState(21);
      // Yes saves and quits; threadGame turns null once the game has ended.
      this.phone.press(Phone.SOFT_LEFT);
      this.phone.waitFor("quit", () -> this.phone.get("threadGame") == null);
      byte[] record = this.phone.record();
      assertNotNull(record);
      // The record is 107 bytes long, and bytes 2 to 4 hold the three settings.
      assertEquals(107, record.length);
      // Volume, on/off option and difficulty are saved defaults 2, 1, 1.
      assertArrayEquals(new byte[]{2, 1, 1}, new byte[]{record[2], record[3], record[4]});
   }
}
