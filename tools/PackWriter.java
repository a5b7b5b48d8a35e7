import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the game's resources into the folder given as the only argument: the packs core.dat,
 * main.dat and game.dat in the section format that ResourceManager.loadPack reads, and the splash
 * images preloader.png and copyright.png. The build runs it into the jar's resources. The font
 * strip is drawn from a JDK font, the HUD digits from pixel patterns and the name-entry cells as
 * outlines; every other image is a flat one-colour placeholder.
 */
public class PackWriter {
   private final List<byte[]> palettes = new ArrayList<>();
   private final List<byte[]> frames = new ArrayList<>();
   private final List<String> strings = new ArrayList<>();
   private final List<byte[]> byteArrays = new ArrayList<>();
   private final List<short[]> shortArrays = new ArrayList<>();
   private final ByteArrayOutputStream table = new ByteArrayOutputStream();

   public static void main(String[] args) throws IOException {
      // The folder and its parents are made when missing.
      File dir = new File(args[0]);
      dir.mkdirs();
      core().write(new File(dir, "core.dat"));
      menus().write(new File(dir, "main.dat"));
      game().write(new File(dir, "game.dat"));
      splash(new File(dir, "preloader.png"), 60, 30, 0x3355AA);
      splash(new File(dir, "copyright.png"), 80, 8, 0x777777);
   }

   // ---- pack 0: font, soft keys, command labels, help and about, settings defaults ----

   private static PackWriter core() {
      PackWriter pack = new PackWriter();
      // One advance width per char 32..126.
      byte[] widths = new byte[95];
      // Palette 0, black and white, serves the font strip, frame 0. Palettes get indices in call
      // order, and 1..3 below are referred to by number.
      pack.palette(0x000000, 0xFFFFFF);
      pack.frames.add(fontStrip(widths));
      pack.palette(0x6666CC);
      pack.palette(0x222266);
      pack.palette(0xCCCC33);
      // Images 0..2 are a held soft key (left cap, middle, right cap), 3..5 an idle one.
      for(int key = 0; key < 6; key++) {
         pack.frame(key % 3 == 1 ? 90 : 2, 9);
         // Held keys use palette 1, idle ones palette 2. Frame 0 is the font, so key frames are
         // 1..6, with caps 2 wide and the middle 90.
         pack.entry(key < 3 ? 1 : 2, key + 1);
      }
      // Fillers, so the hint lands at frame 13.
      while(pack.frames.size() < 13) {
         pack.frame(1, 1);
      }
      // Frame 13 with palette 3: the hint drawn on the soft-key strip during play.
      pack.frame(14, 9);
      // getString reads these by position: help is string 15, about 16. A '~' starts a new line.
      pack.strings("Select", "Back", "Up", "Down", "Left", "Right", "Fire", "Pause", "Exit", "Cancel",
            "Options", "Save", "Load", "Resume", "Menu",
            "Arrows steer~the ship.~FIRE or 5~shoots at the~spot under~the ship.~Shoot the~creatures~"
            + "before their~attacks empty~the red timer.~Clear all of~them to end~a stage;~three stages~"
            + "make a level.~Green: shots~Red: timer~Blue: clears~the field",
            "A small~shooting game~for 96x65~screens.~Version 1.0~~Art: blank~placeholders,~text in a~"
            + "JDK font.",
            "Start", "Continue", "Play again", "OK", "Change");
      // Byte arrays are numbered in call order: widths 0, the image table 1.
      pack.bytes(widths);
      // Written now, the table holds just the six soft-key entries, images 0..5.
      pack.bytes(pack.table.toByteArray());
      pack.bytes(new byte[]{1, 2, 3, 4});
      pack.bytes(new byte[]{4, 3, 2, 1});
      pack.bytes(new byte[0]);
      // Defaults: stage 0, game difficulty 1, volume 2, the on/off option on, difficulty 1.
      pack.bytes(new byte[]{7, 8, 9, 10, 11});
      // Paired by position with the slots above: slot 9, volume, starts at 2.
      pack.bytes(new byte[]{0, 1, 2, 1, 1});
      // Saved scores: stars banked at a level's end, then the five high-score values.
      pack.bytes(new byte[]{18, 19, 20, 21, 22, 23});
      // Saved slots: level, game difficulty, settings, high-score count and rank order.
      pack.bytes(new byte[]{6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17});
      return pack;
   }

   /**
    * Draws chars 32..126 side by side in white on a transparent strip 7 pixels high and fills in
    * their advance widths. The glyphs are drawn four times larger and scaled down, which reads
    * better than the font's own 8-pixel hinting.
    */
   private static byte[] fontStrip(byte[] widths) {
      int scale = 4;
      BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
      Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 8 * scale);
      FontMetrics metrics = probe.createGraphics().getFontMetrics(font);
      int width = 0;
      for(int c = 32; c < 127; c++) {
         // Widths are measured at 32 points and divided by 4, rounding: 18 becomes 5.
         widths[c - 32] = (byte)Math.round(metrics.charWidth(c) / (float)scale);
         width += widths[c - 32];
      }
      // RGB without alpha gives a black ground, so any colour channel reads coverage.
      BufferedImage strip = new BufferedImage(width * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
      Graphics2D graphics = strip.createGraphics();
      graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      graphics.setFont(font);
      graphics.setColor(Color.WHITE);
      int x = 0;
      for(int c = 32; c < 127; c++) {
         // Baseline at row 6 of the 7 cells, scaled.
         graphics.drawString(String.valueOf((char)c), x * scale, 6 * scale);
         x += widths[c - 32];
      }
      // Info 64 | 1 means a transparent ground at bit depth 1.
      return frameBytes(width, 7, 64 | 1, bitRows(width, 7, (column, row) -> {
         // A pixel is set where the glyph covers at least 30% of its cell.
         int sum = 0;
         for(int cell = 0; cell < scale * scale; cell++) {
            sum += strip.getRGB(column * scale + cell % scale, row * scale + cell / scale) & 0xFF;
         }
         // 16 samples of at most 255 sum to 4080; 30% of that is 1224.
         return sum > 255 * scale * scale * 3 / 10;
      }));
   }

   /**
    * The filtered rows of a 1-bit frame whose pixel (x, y) is set where pixel says so.
    */
   private static byte[] bitRows(int width, int height, BiPredicate<Integer, Integer> pixel) {
      // Each row starts with one filter byte, 0 (none), then the bits: width 9 takes 2 bytes plus
      // the filter, 3 per row.
      int rowBytes = (width + 7) / 8;
      byte[] rows = new byte[height * (rowBytes + 1)];
      for(int y = 0; y < height; y++) {
         for(int x = 0; x < width; x++) {
            if(pixel.test(x, y)) {
               // The leftmost pixel is the highest bit: x 0 is 0x80, x 9 is 0x40 of the second
               // byte.
               rows[y * (rowBytes + 1) + 1 + x / 8] |= (byte)(0x80 >> (x % 8));
            }
         }
      }
      return rows;
   }

   // ---- pack 1: menus ----

   private static PackWriter menus() {
      // Image numbers run on across packs: pack 0 ends at 5, so this pack's images are 6..34 and
      // pack 2 starts at 35.
      PackWriter pack = new PackWriter();
      // String 0 is the letter order of name entry, space first.
      pack.strings(" abcdefghijklmnopqrstuvwxyz", "Loading", "please wait",
            "Save and~quit?~Yes~No",
            "Score~Play again~Save score~Main menu",
            "  Your score is  ~  too low for  ~  the table.  ",
            "Your score~score",
            "Options~Volume~Vibra~Skill",
            "", "", "",
            "  Saving...  ", "Score", "Level", "Skill",
            "Level~Skill~Continue~New game",
            "Start a~new game?~Yes~No",
            "on", "off", "easy", "normal", "hard",
            "Exit", "Settings", "Scores", "About", "Help",
            "Your name", "Game over", "Continue", "New game");
      // Carousel: four painted steps of 8 pixels, so items sit 32 pixels apart.
      pack.bytes(new byte[]{8, 8, 8, 8});
      // Images 6..13: the menu box's edges and corners, 6 pixels thick.
      for(int edge = 0; edge < 8; edge++) {
         pack.image(6, 6, 0x222266);
      }
      pack.image(4, 7, 0xFFFF00);
      pack.image(4, 7, 0x333388);
      pack.image(1, 1, 0);
      pack.image(1, 1, 0);
      pack.image(5, 5, 0xFFFF00);
      // Images 19 and 20: the name-entry cells, idle and selected, as outlines that leave the
      // letters drawn inside them visible.
      BiPredicate<Integer, Integer> outline = (x, y) -> x == 0 || x == 8 || y == 0 || y == 11;
      // A border one pixel wide around 9x12.
      pack.drawnImage(9, 12, 0x333388, outline);
      pack.drawnImage(9, 12, 0xAA8800, outline);
      pack.image(5, 4, 0xFFFFFF);
      pack.image(5, 4, 0xFFFFFF);
      // Images 23..27: the main-menu items exit, settings, help, high scores, about.
      int[] items = {0xCC3333, 0x33AA33, 0x3366CC, 0xCCAA22, 0x9933CC};
      for(int item = 0; item < 5; item++) {
         pack.image(24, 24, items[item]);
      }
      pack.image(8, 4, 0xFFFFFF);
      pack.image(8, 4, 0xFFFFFF);
      pack.image(50, 2, 0xFFFF00);
      pack.image(60, 12, 0x444444);
      pack.image(96, 55, 0x112244);
      pack.image(96, 64, 0x223366);
      pack.image(8, 8, 0xFFCC00);
      // Written last so the table holds every image above; it is byte array 1, after the carousel
      // steps.
      pack.bytes(pack.table.toByteArray());
      return pack;
   }

   // ---- pack 2: the level game ----

   private static final int LEVELS = 17;

   private static final int KINDS = 10;

   // Frames of actions 0..7: walk, attack, pause, wait, end (after a hit), attack, spare, spare.
   private static final byte[] ACTION_FRAMES = {2, 2, 4, 6, 3, 2, 1, 1};

   private static PackWriter game() {
      PackWriter pack = new PackWriter();
      pack.strings("Get ready", "Level ", "Paused", "complete", "Bonus", "Stage ", "Hits",
            "Well done!", "All levels", "complete", " stars");
      // Images 35..64: a walking, an attacking and an ending look for each of the ten kinds;
      // kinds 0/1 walk in from the sides, 2..6 need more hits, 7 timer, 8 shots, 9 clears.
      int[][] kinds = {{10, 12, 0x33CC33}, {10, 12, 0x33CC33}, {12, 12, 0xCC6600}, {12, 12, 0xCC6600},
            {12, 10, 0xCC33CC}, {12, 10, 0xCC33CC}, {14, 14, 0x884400}, {9, 9, 0xEE2222},
            {9, 9, 0x22EE22}, {9, 9, 0x2222EE}};
      byte[] widths = new byte[KINDS];
      for(int kind = 0; kind < KINDS; kind++) {
         int[] look = kinds[kind];
         widths[kind] = (byte)look[0];
         pack.image(look[0], look[1], look[2]);
         pack.image(look[0], look[1], 0xFFFF66);
         // Image 35 + kind * 3 + look, where look 0 is walk, 1 attack and 2 end: kind 2's attack
         // is 42.
         pack.image(look[0], look[1], 0x333333);
      }
      // Two bytes per entry. Padding to 88 entries puts the backdrop at 35 + 88 = 123, where the
      // tests read it.
      while(pack.table.size() < 88 * 2) {
         pack.image(1, 1, 0);
      }
      // Images 123..142: the backdrop strip, the line over it (its bottom row, so the strip and
      // the tiles show through), top and bottom tiles and cells.
      pack.image(96, 7, 0x556677);
      pack.drawnImage(96, 7, 0x223344, (x, y) -> y == 6);
      for(int tile = 0; tile < 6; tile++) {
         pack.image(8 + tile, 3, 0x667788);
      }
      for(int tile = 0; tile < 3; tile++) {
         pack.image(10 + tile * 2, 3, 0x445566);
      }
      for(int cell = 0; cell < 9; cell++) {
         // Widths 10, 12, 14 and heights 6..9.
         pack.image(10 + cell % 3 * 2, 6 + cell % 4, 0x888877);
      }
      // Images 143..152: HUD digits 0..9 in white, 3x5 pixels; each pattern holds five rows of
      // three bits, the top row in its highest bits.
      int[] digits = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};
      for(int digit : digits) {
         // Bit 14 is the top row's left pixel: 0x7B6F is 111 101 101 101 111, a zero.
         pack.drawnImage(3, 5, 0xFFFFFF, (x, y) -> (digit >> (14 - y * 3 - x) & 1) != 0);
      }
      pack.image(96, 10, 0x222222);
      pack.image(10, 6, 0xFFFFFF);
      for(int shot = 0; shot < 5; shot++) {
         pack.image(3 + shot * 2, 3 + shot * 2, 0xFFAA00);
      }
      pack.image(48, 20, 0x660000);
      pack.image(48, 20, 0x660000);
      pack.image(60, 16, 0x665522);

      // Byte arrays 0..5: x, y offsets of the top tiles, the bottom tiles and the cells.
      byte[][] offsets = new byte[6][18];
      for(int i = 0; i < 18; i++) {
         offsets[0][i] = (byte)(i * 7 % 20);
         offsets[1][i] = (byte)(1 + i % 3);
         offsets[2][i] = (byte)(i * 5 % 18);
         offsets[3][i] = (byte)(2 + i % 3);
         offsets[4][i] = (byte)(i * 11 % 20);
         // Values -8..8.
         offsets[5][i] = (byte)(i * 5 % 17 - 8);
      }
      for(byte[] values : offsets) {
         pack.bytes(values);
      }
      byte[] wait = new byte[LEVELS];
      byte[] basic = new byte[LEVELS * 3];
      byte[] advanced = new byte[LEVELS * 3];
      byte[] typeCounts = new byte[LEVELS];
      ByteArrayOutputStream types = new ByteArrayOutputStream();
      short[] shots = new short[LEVELS];
      for(int level = 0; level < LEVELS; level++) {
         // Drops by one every three levels: 10 at level 0, 5 at level 16.
         wait[level] = (byte)(10 - level / 3);
         // 30 shots at level 0, 62 at level 16.
         shots[level] = (short)(30 + 2 * level);
         for(int stage = 0; stage < 3; stage++) {
            // Level 0 stage 0 needs 2 basic sprites; the last stage of level 16 needs 2 + 8 + 2 =
            // 12.
            basic[level * 3 + stage] = (byte)(2 + level / 2 + stage);
            // None at the first stage of level 0; level 6 stage 2 has 1 + 2 + 1 = 4.
            advanced[level * 3 + stage] = (byte)(level + stage == 0 ? 0 : 1 + level / 3 + stage / 2);
         }
         // Advanced spawns: kinds 2/3 from the start, 4/5 from level 4, kind 6 from level 8.
         typeCounts[level] = (byte)(level < 4 ? 1 : level < 8 ? 2 : 3);
         for(int type = 0; type < typeCounts[level]; type++) {
            // All levels' types run together, 39 entries in all. A level's start is the sum of the
            // earlier counts.
            types.write(type);
         }
      }
      pack.bytes(wait);
      pack.bytes(basic);
      pack.bytes(advanced);
      pack.bytes(types.toByteArray());
      pack.bytes(typeCounts);

      // Per frame of every kind and action: x, y offsets (11, 12) and image (20).
      int frameTotal = 0;
      byte[] speeds = new byte[KINDS * 8];
      byte[] frameCounts = new byte[KINDS * 8];
      for(int kind = 0; kind < KINDS; kind++) {
         for(int action = 0; action < 8; action++) {
            // Indexed kind * 8 + action.
            frameCounts[kind * 8 + action] = ACTION_FRAMES[action];
            // Walking uses the sprite's own spawn speed; every other action stands still.
            speeds[kind * 8 + action] = (byte)(action == 0 ? 100 : 0);
            // 21 frames per kind, 210 in all.
            frameTotal += ACTION_FRAMES[action];
         }
      }
      byte[] frameImages = new byte[frameTotal];
      int frame = 0;
      for(int kind = 0; kind < KINDS; kind++) {
         for(int action = 0; action < 8; action++) {
            // Attacks (1, 5) use look 1 and the end after a hit (4) look 2; the rest use the walk.
            int look = action == 1 || action == 5 ? 1 : action == 4 ? 2 : 0;
            for(int step = 0; step < ACTION_FRAMES[action]; step++) {
               frameImages[frame++] = (byte)(kind * 3 + look);
            }
         }
      }
      // Byte arrays 11 and 12 are all zero, so every frame draws at the sprite's x and its layer's
      // ground line.
      pack.bytes(new byte[frameTotal]);
      pack.bytes(new byte[frameTotal]);
      pack.bytes(new byte[0]);
      pack.bytes(new byte[0]);
      pack.bytes(speeds);
      pack.bytes(frameCounts);
      // Per effect 0..13, the actions a sprite goes through after walking in (action 0).
      byte[][] effects = {{0, 1}, {0, 1}, {0, 1, 0, 2}, {0, 1, 0, 2}, {0, 5}, {0, 5}, {0, 1, 3},
            {0}, {0}, {0}, {0, 5, 0, 1}, {0, 5, 0, 1}, {0, 2, 0, 5}, {0, 2, 0, 5}};
      ByteArrayOutputStream sequences = new ByteArrayOutputStream();
      byte[] sequenceLengths = new byte[effects.length];
      for(int effect = 0; effect < effects.length; effect++) {
         sequenceLengths[effect] = (byte)effects[effect].length;
         // Sequences run back to back; their lengths, the array before, locate each one.
         sequences.write(effects[effect], 0, effects[effect].length);
      }
      pack.bytes(sequenceLengths);
      pack.bytes(sequences.toByteArray());
      pack.bytes(new byte[KINDS * 8]);
      // Array 20. Phone.box adds 35 to get the image.
      pack.bytes(frameImages);
      pack.bytes(new byte[0]);
      pack.bytes(widths);
      // The ship's recoil while a shot plays out, and where each shot frame sits on the ship.
      pack.bytes(new byte[]{0, -1, -2, -2, -1, 0});
      pack.bytes(new byte[]{-1, -2, -3, -4, -5});
      pack.bytes(new byte[]{-1, -2, -3, -4, -5});
      // Array 26 is the pack's image table, written last so it covers every image above.
      pack.bytes(pack.table.toByteArray());

      pack.shorts(new short[]{8, 8, 8, 8, 8, 8});
      pack.shorts(new short[]{2, 4, 6, 8, 10, 12, 14});
      short[] cos = new short[360];
      short[] sin = new short[360];
      for(int angle = 0; angle < 360; angle++) {
         // Scaled by 1024: cos 60° is 512.
         cos[angle] = (short)Math.round(1024 * Math.cos(Math.toRadians(angle)));
         sin[angle] = (short)Math.round(1024 * Math.sin(Math.toRadians(angle)));
      }
      // ShipScreen reads shorts 2 as its sine table and 3 as its cosine table, with angle 0 for
      // UP and 90 for RIGHT, so 2 holds cosines and 3 holds sines to move the way the key points.
      pack.shorts(cos);
      pack.shorts(sin);
      // Shorts 4 hold the shots per level. Shorts 5, next, are the ground lines Phone.box reads by
      // layer.
      pack.shorts(shots);
      // Ground lines of the three sprite layers.
      pack.shorts(new short[]{30, 34, 37});
      return pack;
   }

   // ---- pack building ----

   private int palette(int... colours) {
      byte[] data = new byte[colours.length * 3];
      for(int i = 0; i < colours.length; i++) {
         // The cast keeps the low 8 bits of each channel.
         data[i * 3] = (byte)(colours[i] >> 16);
         data[i * 3 + 1] = (byte)(colours[i] >> 8);
         data[i * 3 + 2] = (byte)colours[i];
      }
      for(int i = 0; i < this.palettes.size(); i++) {
         // Equal colour lists share an index, so only new palettes extend the list.
         if(java.util.Arrays.equals(this.palettes.get(i), data)) {
            return i;
         }
      }
      this.palettes.add(data);
      return this.palettes.size() - 1;
   }

   /**
    * Adds a flat frame of palette entry 0 at bit depth 1 and returns its index.
    */
   private int frame(int width, int height) {
      // The rows are all zero, so every pixel is palette entry 0. Each row still carries its
      // filter byte.
      this.frames.add(frameBytes(width, height, 1, new byte[height * ((width + 7) / 8 + 1)]));
      return this.frames.size() - 1;
   }

   private void entry(int palette, int frame) {
      this.table.write(palette);
      this.table.write(frame);
   }

   /**
    * Adds a flat image with a frame of its own as the next image-table entry.
    */
   private void image(int width, int height, int colour) {
      // Flat images of one colour share a palette, but each gets its own frame.
      this.entry(this.palette(colour), this.frame(width, height));
   }

   /**
    * Adds an image drawn in its colour where pixel says so, on a transparent ground, as the next
    * image-table entry.
    */
   private void drawnImage(int width, int height, int colour, BiPredicate<Integer, Integer> pixel) {
      this.frames.add(frameBytes(width, height, 64 | 1, bitRows(width, height, pixel)));
      // Black is entry 0 and the colour entry 1, so set bits take the colour.
      this.entry(this.palette(0x000000, colour), this.frames.size() - 1);
   }

   private void strings(String... values) {
      for(String value : values) {
         this.strings.add(value);
      }
   }

   private void bytes(byte[] values) {
      this.byteArrays.add(values);
   }

   private void shorts(short[] values) {
      this.shortArrays.add(values);
   }

   /**
    * A frame record as loadPack reads it after the length: width, height, info, then the zlib
    * stream of the filtered rows that makes the PNG IDAT chunk.
    */
   private static byte[] frameBytes(int width, int height, int info, byte[] rows) {
      try {
         ByteArrayOutputStream zipped = new ByteArrayOutputStream();
         DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
         deflater.write(rows);
         // close finishes the deflate stream; the size is complete only after it.
         deflater.close();
         ByteArrayOutputStream record = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(record);
         // Sizes are 16-bit, so a frame's compressed data must stay under 65536 bytes.
         out.writeShort(zipped.size());
         out.writeShort(width);
         out.writeShort(height);
         out.writeByte(info);
         zipped.writeTo(out);
         return record.toByteArray();
      } catch (IOException exception) {
         throw new IllegalStateException(exception);
      }
   }

   /**
    * Sections go in tag order: 1 palettes, 2 frames, 3 strings, 4 byte arrays, 5 shorts, then 0 to
    * end.
    */
   private void write(File file) throws IOException {
      DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
      writeArrays(out, 1, this.palettes);
      out.writeByte(2);
      out.writeShort(this.frames.size());
      for(byte[] frame : this.frames) {
         out.write(frame);
      }
      out.writeByte(3);
      out.writeShort(this.strings.size());
      for(String value : this.strings) {
         // writeUTF writes a 2-byte length and then modified UTF-8, so a string is at most 65535
         // bytes.
         out.writeUTF(value);
      }
      writeArrays(out, 4, this.byteArrays);
      out.writeByte(5);
      out.writeShort(this.shortArrays.size());
      for(short[] values : this.shortArrays) {
         // The length counts shorts, not bytes.
         out.writeShort(values.length);
         for(short value : values) {
            out.writeShort(value);
         }
      }
      out.writeByte(0);
      out.close();
   }

   /**
    * A section of byte arrays (palettes are one too): tag, count, then each length and its bytes.
    */
   private static void writeArrays(DataOutputStream out, int tag, List<byte[]> arrays) throws IOException {
      out.writeByte(tag);
      out.writeShort(arrays.size());
      for(byte[] values : arrays) {
         out.writeShort(values.length);
         out.write(values);
      }
   }

   private static void splash(File file, int width, int height, int colour) throws IOException {
      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      Graphics2D graphics = image.createGraphics();
      graphics.setColor(new Color(colour));
      graphics.fillRect(0, 0, width, height);
      ImageIO.write(image, "png", file);
   }
}
