/*
 * Runs two games in turn on one in-memory record store. The first changes volume, inserts three
 * scores, sets the level and banked stars, then quits through exit's Yes, which writes the record.
 * The second starts on the same store and must report the same values.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The "gamedata" record written on exit is read back on the next start.
 */
public class RecordTest {
   @Test
   public void settingsLevelAndScoresComeBackOnTheNextStart() throws Exception {
      Phone first = new Phone(null);
      first.openMenuItem(1);
      first.waitState(10);
      // One left press moves volume from 2 to 3, and the right soft key stores it.
      first.press(Phone.SOFT_LEFT, Phone.SOFT_RIGHT);
      first.waitState(2);
      String[] names = {"bob", "al", "cy"};
      for(int entry = 0; entry < names.length; entry++) {
         first.data.scores[28] = 100 * entry + 50;
         first.data.playerName = names[entry];
         first.data.insertScore();
      }
      first.data.slotOrder[6] = 4;
      first.data.scores[18] = 77;
      String table = first.data.formatScores();
      first.press(Phone.SOFT_RIGHT);
      first.waitState(3);
      first.openMenuItem(0);
      first.waitState(21);
      first.press(Phone.SOFT_LEFT);
      first.waitFor("quit", () -> first.get("threadGame") == null);

      // Phone clears playerName before starting, so "cy", the last name inserted, must come from
      // the record.
      Phone next = new Phone(first.store);
      try {
         assertEquals(3, next.data.slotOrder[9]);
         assertEquals(4, next.data.slotOrder[6]);
         assertEquals(77, next.data.scores[18]);
         assertEquals(table, next.data.formatScores());
         assertEquals("cy", next.data.playerName);
         // A saved level is offered to continue.
         next.press(Phone.SOFT_LEFT);
         next.waitState(23);
      } finally {
         next.quit();
      }
   }
}
