import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs GameMIDlet in MicroEmulator's Headless device in this JVM (its classes are the test's own),
 * presses the device's keys and reads what the game holds.
 */
class Phone {
   /**
    * Key codes the device hands to keyPressed; the soft keys are -6 and -7 as FullCanvas takes
    * them.
    */
   static final int SOFT_LEFT = -6;
   static final int SOFT_RIGHT = -7;
   static final int UP = -1;
   static final int DOWN = -2;
   static final int LEFT = -3;
   static final int RIGHT = -4;
   static final int FIRE = -5;

   interface Check {
      boolean done() throws Exception;
   }

   final GameMIDlet game;
   /**
    * One instance for the whole JVM, shared by the game and the test and kept between Phones.
    */
   final ResourceManager data = ResourceManager.getInstance();
   final RecordStoreManager store;

   /**
    * Starts the game on the given record store (a new empty one when null) and waits for the
    * title screen.
    */
   Phone(RecordStoreManager records) throws Exception {
      // A store passed in carries the record of an earlier Phone, as RecordTest uses it.
      this.store = records != null ? records : new MemoryRecordStoreManager();
      // A phone starts a new VM for the game; here the manager's instance lives on between games.
      this.data.playerName = "";
      // Without the system class loader the game would load its own copies of the classes, and
      // data and the reflected fields would not be the game's.
      Headless.main(new String[]{"--usesystemclassloader", "GameMIDlet"});
      // The game reads its record once the splash has shown for 300 ms, after this.
      ((Common)MIDletBridge.getMicroEmulator()).setRecordStoreManager(this.store);
      this.game = (GameMIDlet)MIDletBridge.getCurrentMIDlet();
      this.waitState(3);
   }

   static Object get(Object target, String name) throws Exception {
      // Only fields declared on the object's own class are found, and renaming one breaks the
      // tests that read it.
      Field field = target.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(target);
   }

   Object get(String name) throws Exception {
      return get(this.game, name);
   }

   int state() throws Exception {
      return (Integer)this.get("state");
   }

   int phase() throws Exception {
      return (Integer)this.get("gamePhase");
   }

   Scene screen(int slot) throws Exception {
      return ((Scene[])this.get("registry"))[slot];
   }

   /**
    * The command on the "left" or "right" soft key.
    */
   Object softKey(String side) throws Exception {
      // Both soft keys' commands live on screen 10 as leftKeyCommand and rightKeyCommand.
      return get(this.screen(10), side + "KeyCommand");
   }

   void waitFor(String what, Check check) throws Exception {
      // Fails after 60 seconds, naming the state the game stood in.
      long end = System.currentTimeMillis() + 60000;
      while(!check.done()) {
         if(System.currentTimeMillis() > end) {
            throw new AssertionError("waited for " + what + " in state " + this.state());
         }
         Thread.sleep(20);
      }
   }

   /**
    * Waits for a state and lets its first frame run.
    */
   void waitState(final int state) throws Exception {
      this.waitFor("state " + state, () -> this.state() == state);
      Thread.sleep(150);
   }

   private DisplayAccess keys() {
      return MIDletBridge.getMIDletAccess(this.game).getDisplayAccess();
   }

   void down(int key) {
      this.keys().keyPressed(key);
   }

   void up(int key) {
      this.keys().keyReleased(key);
   }

   /**
    * Presses and releases a key, holding it for two frames so the game loop sees it.
    */
   void press(int... keys) throws Exception {
      for(int key : keys) {
         this.down(key);
         Thread.sleep(200);
         this.up(key);
         // The wait after release keeps two presses of one key apart.
         Thread.sleep(200);
      }
   }

   /**
    * Opens a main-menu item from the title screen, stepping right from item 0.
    */
   void openMenuItem(int item) throws Exception {
      this.press(SOFT_RIGHT);
      this.waitState(2);
      CarouselScene carousel = (CarouselScene)this.screen(2);
      // The carousel slides in as it opens and takes no key until it stands still.
      this.waitFor("the carousel", () -> carousel.getState() == 0);
      for(int step = 0; step < item; step++) {
         this.press(RIGHT);
         // Each step slides too, and the carousel takes no key mid-slide.
         this.waitFor("the carousel", () -> carousel.getState() == 0);
      }
      this.press(SOFT_LEFT);
   }

   /**
    * Starts a game from the title screen and waits until the ship can fly.
    */
   void play() throws Exception {
      this.press(SOFT_LEFT);
      this.waitState(14);
      this.waitFor("play", () -> this.phase() == 3);
   }

   /**
    * Pauses a running game with the left soft key.
    */
   void pause() throws Exception {
      this.press(SOFT_LEFT);
      this.waitState(15);
   }

   /**
    * Waits for a sprite of kind 0 or 1 that will stand over the ship next frame and fires until
    * it is hit; returns it.
    */
   PlayerProfile shootBasic() throws Exception {
      final PlayerProfile[] target = new PlayerProfile[1];
      this.waitFor("a hit", () -> {
         // scores[14] and scores[15] are the ship's aim point.
         target[0] = this.basicOver(this.data.scores[14], this.data.scores[15]);
         if(target[0] == null) {
            return false;
         }
         this.down(FIRE);
         Thread.sleep(150);
         this.up(FIRE);
         // Fires on every poll while a target is over the ship; if it walks off, the next poll
         // picks another. Done once the target shows action 4, its end after a hit.
         return target[0].action == 4;
      });
      return target[0];
   }

   private PlayerProfile basicOver(int x, int y) throws Exception {
      for(PlayerProfile sprite : (PlayerProfile[])this.get("sprites")) {
         if(sprite.active && sprite.kind < 2 && sprite.action != 4) {
            int[] box = this.box(sprite);
            // Adding speed gives where the sprite stands next frame.
            int left = box[0] + sprite.speed;
            // One pixel in from the left and right edges and strictly inside top and bottom, as
            // aShotHitsOnlyInsideASpritesEdges requires: for left 20 and width 10, x 22 to 28.
            if(left + 1 < x && x < left + box[2] - 1 && box[1] < y && y < box[1] + box[3]) {
               return sprite;
            }
         }
      }
      return null;
   }

   /**
    * Where a sprite of kind 0 or 1 is drawn now: left, top, width, height.
    */
   int[] box(PlayerProfile sprite) {
      int frame = sprite.frameStart + sprite.frame;
      Image image = this.data.images[35 + this.data.getBytes(2, 20)[frame]];
      int left = sprite.x + this.data.getBytes(2, 11)[frame];
      int top = this.data.getShorts(2, 5)[sprite.layer] - image.getHeight() + this.data.getBytes(2, 12)[frame] + 5;
      return new int[]{left, top, image.getWidth(), image.getHeight()};
   }

   /**
    * Empties the timer to one tick of damage and waits for the game-over menu.
    */
   void loseRound() throws Exception {
      this.data.scores[29] = 1;
      this.waitState(17);
   }

   /**
    * The "gamedata" record the game saved, or null.
    */
   byte[] record() throws Exception {
      // true creates the store when missing, so a store never written gives null instead of an
      // exception.
      RecordStore records = this.store.openRecordStore("gamedata", true);
      return records.getNumRecords() > 0 ? records.getRecord(1) : null;
   }

   void quit() throws Exception {
      // Only while the game still runs; a quit through the menu has already ended it.
      if(this.get("threadGame") != null) {
         MIDletBridge.getMIDletAccess(this.game).destroyApp(true);
      }
      Thread.sleep(200);
   }
}
