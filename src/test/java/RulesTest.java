/*
 * Checks the rules under the jobs in a running game: high-score ranking, settings cycling,
 * name-letter entry, HUD digits and clamps, ship motion, shot hit areas, bonus spawns, and stage
 * and level counting. Most tests pause first and then call the screens' methods or
 * GameMIDlet.onEvent directly, so the game loop leaves the checked values alone. Setup writes
 * straight into ResourceManager's shared scores and slotOrder arrays.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The rules the jobs rest on, checked in a running game.
 */
public class RulesTest extends PhoneCase {
   @Test
   public void highScoresRankTiesAheadInsertAndDropTheLowest() throws Exception {
      // Ties rank ahead of earlier equals: the second 50 meets [70, 50] and goes to index 1, and
      // 30 meets [70, 50, 50, 10] and goes to index 3.
      int[] values = {50, 70, 50, 10, 30};
      int[] ranks = {0, 0, 1, 3, 3};
      for(int entry = 0; entry < 5; entry++) {
         this.data.scores[28] = values[entry];
         this.data.playerName = String.valueOf((char)('a' + entry));
         assertEquals(ranks[entry], this.data.findInsertIndex());
         this.data.insertScore();
      }
      assertEquals("1. b: 70~2. c: 50~3. a: 50~4. e: 30~5. d: 10~", this.data.formatScores());
      this.data.scores[28] = 9;
      // Below the lowest entry, 10, of a full table, 9 gets index 5, past the last place.
      assertEquals(5, this.data.findInsertIndex());
      this.data.scores[28] = 99;
      this.data.playerName = "f";
      // 99 enters at the top and pushes d's 10 out of the five.
      this.data.insertScore();
      assertEquals("1. f: 99~2. b: 70~3. c: 50~4. a: 50~5. e: 30~", this.data.formatScores());
   }

   @Test
   public void settingsOptionsCycleAndWrap() throws Exception {
      this.phone.openMenuItem(1);
      this.phone.waitState(10);
      // optionValues is the live array the page edits, indexed by row, with row 0 as the heading.
      byte[] values = (byte[])this.phone.get("optionValues");
      // Volume has four values, the on/off option two and difficulty three.
      int[] volumes = {3, 0, 1, 2};
      // Starting from the default 2, each press gives 3, then 0, 1 and 2.
      for(int volume : volumes) {
         this.phone.press(Phone.SOFT_LEFT);
         assertEquals(volume, values[1]);
      }
      // On row 2, two presses take the on/off option from 1 to 0 and back to 1.
      this.phone.press(Phone.DOWN, Phone.SOFT_LEFT, Phone.SOFT_LEFT);
      assertEquals(1, values[2]);
      // Up from the first row wraps to the last; the heading row above is not offered.
      this.phone.press(Phone.UP, Phone.UP, Phone.SOFT_LEFT, Phone.SOFT_LEFT);
      assertEquals(0, values[3]);
      this.phone.press(Phone.SOFT_RIGHT);
      this.phone.waitState(2);
      assertArrayEquals(new byte[]{2, 1, 0}, new byte[]{this.data.slotOrder[9], this.data.slotOrder[10], this.data.slotOrder[11]});
   }

   /**
    * A fresh press of up (16384) or down (32768) in name entry, as GameMIDlet.onKeyState makes it.
    */
   private void pressLetterKey(OptionList entry, int flag) {
      // Clearing both bits before setting one makes this a fresh press; each event 5 is one frame.
      entry.clearFlag(49152);
      entry.setFlag(flag);
      entry.handleEvent((byte)5);
   }

   @Test
   public void nameLettersStepThroughSpaceAndAToZAndWrap() throws Exception {
      // Runs events 10 and 11 and loads each of the sizes[1] stages before flag 32 starts entry.
      OptionList entry = new OptionList((byte)3, "name", "a~b");
      entry.handleEvent((byte)10);
      entry.handleEvent((byte)11);
      for(int stage = 0; stage < entry.sizes[1]; stage++) {
         entry.loadStage(stage);
      }
      entry.setFlag(32);
      entry.setColumnText("az");
      assertEquals("az", entry.getColumnText());
      // A fresh down steps a letter forward, from a to b.
      this.pressLetterKey(entry, 32768);
      assertEquals("bz", entry.getColumnText());
      // Held, the letter changes every fourth frame.
      for(int frame = 0; frame < 3; frame++) {
         entry.handleEvent((byte)5);
      }
      assertEquals("bz", entry.getColumnText());
      entry.handleEvent((byte)5);
      assertEquals("cz", entry.getColumnText());
      // On the second cell, down wraps z to space, and trailing spaces are dropped, leaving "c";
      // up wraps space back to z.
      entry.moveSelection(1);
      this.pressLetterKey(entry, 32768);
      assertEquals("c", entry.getColumnText());
      this.pressLetterKey(entry, 16384);
      assertEquals("cz", entry.getColumnText());
      entry.moveSelection(0);
      entry.moveSelection(0);
      // Two moves with 0 bring the selection from cell 1 to cell 5, and a z there keeps the spaces
      // between inside the text.
      assertEquals(5, entry.getSelected());
      this.pressLetterKey(entry, 16384);
      assertEquals("cz   z", entry.getColumnText());
   }

   @Test
   public void hudSplitsDigitsClampsTheCountAndBlinksItBelowTen() throws Exception {
      this.phone.play();
      this.phone.pause();
      CounterPanel hud = (CounterPanel)this.phone.screen(7);
      // The count becomes 405: digits 4, 0, 5, digit count 3 in slot 18, and no blink in
      // scores[30].
      hud.addCount(405 - this.data.scores[25]);
      assertArrayEquals(new byte[]{4, 0, 5}, (byte[])Phone.get(hud, "countDigits"));
      assertEquals(3, this.data.slotOrder[18]);
      assertEquals(0, this.data.scores[30]);
      // The count clamps at 999; taking 992 away leaves 7, a single digit, and below ten
      // scores[30] turns 1.
      hud.addCount(2000);
      assertEquals(999, this.data.scores[25]);
      hud.addCount(-992);
      assertEquals(1, this.data.slotOrder[18]);
      assertEquals(7, ((byte[])Phone.get(hud, "countDigits"))[0]);
      assertEquals(1, this.data.scores[30]);
      // Stars split into four digits, and the timer clamps at 1000 however much is added.
      hud.setStars(1234);
      assertArrayEquals(new byte[]{1, 2, 3, 4}, (byte[])Phone.get(hud, "starDigits"));
      hud.addTimer(5000);
      assertEquals(1000, this.data.scores[29]);
   }

   @Test
   public void shipThrustsWhereTheKeyPointsBouncesOffTheEdgeAndDrifts() throws Exception {
      this.phone.play();
      this.phone.down(Phone.RIGHT);
      Thread.sleep(300);
      // RIGHT thrust gives positive x speed in scores[7] and no y speed in scores[8].
      assertTrue(this.data.scores[7] > 0);
      assertEquals(0, this.data.scores[8]);
      // At the right edge, x 96, the x speed turns negative.
      this.phone.waitFor("the bounce", () -> this.data.scores[14] == 96 && this.data.scores[7] < 0);
      this.phone.up(Phone.RIGHT);
      // After release the speed and scores[17] run down to 0, and x then stays put.
      this.phone.waitFor("the drift to end", () -> this.data.scores[7] == 0 && this.data.scores[17] == 0);
      int x = this.data.scores[14];
      Thread.sleep(300);
      assertEquals(x, this.data.scores[14]);
      this.phone.down(Phone.UP);
      Thread.sleep(300);
      this.phone.up(Phone.UP);
      // UP thrust makes the y speed negative and leaves x where it was.
      assertTrue(this.data.scores[8] < 0);
      assertEquals(x, this.data.scores[14]);
      // Fire held down shoots once.
      int shots = this.data.scores[51];
      this.phone.down(Phone.FIRE);
      Thread.sleep(1500);
      this.phone.up(Phone.FIRE);
      assertEquals(shots + 1, this.data.scores[51]);
   }

   @Test
   public void aShotHitsOnlyInsideASpritesEdges() throws Exception {
      this.phone.play();
      // The first sprite of a stage walks alone until the next one spawns.
      PlayerProfile[] sprites = (PlayerProfile[])this.phone.get("sprites");
      // This waits for a single active sprite, sprites[0] of kind 0 or 1, with x strictly between
      // 0 and 80.
      this.phone.waitFor("a lone sprite on screen", () -> PlayerProfile.activeCount == 1 && sprites[0].active
            && sprites[0].kind < 2 && sprites[0].x > 0 && sprites[0].x < 80);
      this.phone.pause();
      PlayerProfile sprite = sprites[0];
      int[] box = this.phone.box(sprite);
      PlayScreen play = (PlayScreen)this.phone.screen(11);
      int hits = this.data.scores[52];
      // Touches on the left column, on the top row and one past the right edge all miss.
      play.handleTouch(box[0], box[1] + 1);
      play.handleTouch(box[0] + 1, box[1]);
      play.handleTouch(box[0] + box[2], box[1] + 1);
      assertEquals(hits, this.data.scores[52]);
      assertNotEquals(4, sprite.action);
      // The last pixel inside the box hits: the hit count rises by one, the action becomes 4 and
      // the kind lands in slotOrder[24].
      play.handleTouch(box[0] + box[2] - 1, box[1] + box[3] - 1);
      assertEquals(hits + 1, this.data.scores[52]);
      assertEquals(4, sprite.action);
      assertEquals(sprite.kind, this.data.slotOrder[24]);
   }

   @Test
   public void bonusKindsDueInOneTickSpawnOneAtATime() throws Exception {
      this.phone.play();
      this.phone.pause();
      PlayScreen play = (PlayScreen)this.phone.screen(11);
      // The kind-8 and kind-7 counters are both past their limits; the cap leaves room.
      this.data.scores[43] = 1000;
      this.data.scores[46] = 1000;
      this.data.scores[38] = 25;
      // Each update is one tick with scores[41] reset to 16; the loop stops once either counter is
      // spent.
      while(this.data.scores[43] > 0 && this.data.scores[46] > 0) {
         this.data.scores[41] = 16;
         play.update();
      }
      // Kind 8 spawned first, and its counter reads Integer.MIN_VALUE, while kind 7's counter is
      // still positive and waits for a later tick.
      assertEquals(Integer.MIN_VALUE, this.data.scores[43]);
      assertTrue(this.data.scores[46] > 0);
      assertTrue(Arrays.stream((PlayerProfile[])this.phone.get("sprites")).anyMatch(sprite -> sprite.active && sprite.kind == 8));
   }

   @Test
   public void stagesCountToThreeThenTheLevelUpToTheLast() throws Exception {
      this.phone.play();
      this.phone.pause();
      // onEvent(7) ends a stage: stage slotOrder[7] becomes 1 and slotOrder[22] becomes 2.
      this.phone.game.onEvent(7);
      assertEquals(1, this.data.slotOrder[7]);
      assertEquals(2, this.data.slotOrder[22]);
      this.phone.game.onEvent(7);
      this.data.scores[28] = 42;
      // The third stage end closes the level: stage 0, level 1, the round's 42 banked in
      // scores[18], slotOrder[22] 0 and phase 0.
      this.phone.game.onEvent(7);
      assertEquals(0, this.data.slotOrder[7]);
      assertEquals(1, this.data.slotOrder[6]);
      assertEquals(42, this.data.scores[18]);
      assertEquals(0, this.data.slotOrder[22]);
      assertEquals(0, this.phone.phase());
      this.data.slotOrder[6] = 16;
      this.data.slotOrder[7] = 2;
      // Ending stage 2 of level 16 goes to level 17, with slotOrder[22] at 4 and phase 7.
      this.phone.game.onEvent(7);
      assertEquals(17, this.data.slotOrder[6]);
      assertEquals(4, this.data.slotOrder[22]);
      assertEquals(7, this.phone.phase());
   }
}
