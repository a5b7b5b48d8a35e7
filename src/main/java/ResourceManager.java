/*
 * Central singleton that loads tagged data packs, turns their palette and pixel data into PNG
 * images, draws a bitmap font, keeps the high-score table and persists one 107-byte record. init
 * must run first: it builds the CRC table, loads pack 0, seeds slotOrder, restores the saved
 * record and builds the font image. Scenes register in scenes; recount totals their stage counts,
 * and each advance call runs one loadStage across them in array order, clearing the list and
 * notifying the midlet when all are done. Scenes read slotOrder, scores and images directly.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class ResourceManager {
   private static ResourceManager instance = null;
   private Scene[] scenes;
   private ResourcePack[] packs;
   private int progress;
   private int total;
   private GameMIDlet midlet;
   private int[] crcTable;
   private String[] names;
   private byte[] charWidths;
   private short[] charOffsets;
   private int spacing;
   private Image fontImage;
   public Image[] images;
   /**
    * Byte settings; index 12 is the high-score count and indexes 13 to 17 hold slot ids in rank
    * order.
    */
   public byte[] slotOrder;
   private byte[] seedValues;
   private byte[] seedSlots;
   private byte[] savedSlots;
   private byte[] savedScores;
   /**
    * scores[19 + slot] holds each high-score slot's score, and scores[28] holds the score being
    * ranked.
    */
   public int[] scores;
   public String playerName = "";

   private ResourceManager() {
   }

   public static final ResourceManager getInstance() {
      if(instance == null) {
         instance = new ResourceManager();
      }

      return instance;
   }

   // Writes one PNG chunk (length, type, data, CRC) and returns the offset after it.
   private int writeChunk(byte[] buffer, int offset, int type, byte[] data) {
      // A null data gives an empty chunk, as used for the closing chunk.
      int length = data != null?data.length:0;
      int typeOffset = offset + this.writeInt(buffer, offset, length);
      int crcStart = typeOffset;
      int position = typeOffset + this.writeInt(buffer, typeOffset, type);

      for(int index = 0; index < length; ++index) {
         buffer[position++] = data[index];
      }

      // CRC-32 starts at all ones, runs over the type and data (length + 4 bytes from crcStart)
      // and is stored complemented.
      int crc = -1;

      for(int remaining = length + 4; remaining > 0; --remaining) {
         crc = this.crcTable[(crc ^ buffer[crcStart++] & 255) & 255] ^ crc >>> 8;
      }

      return position + this.writeInt(buffer, position, ~crc);
   }

   // Assembles a palette PNG from the pack's palette and pixel data.
   public final Image buildImage(int packIndex, int paletteIndex, int frameIndex) {
      ResourcePack pack = this.packs[packIndex];
      // 33 covers the 8-byte signature plus the 25-byte header chunk (12 bytes of length, type and
      // CRC around 13 data bytes); by the same framing the one-byte chunk takes 13 and the empty
      // closing chunk 12.
      byte[] png = new byte[33 + (8 + pack.palettes[paletteIndex].length + 4) + 13 + (8 + pack.frameData[frameIndex].length + 4) + 12];
      int offset = 0;
      offset += this.writeInt(png, offset, -1991225785);
      offset += this.writeInt(png, offset, 218765834);
      byte[] header = new byte[13];
      this.writeInt(header, 0, pack.widths[frameIndex]);
      this.writeInt(header, 4, pack.heights[frameIndex]);
      header[8] = pack.bitDepth[frameIndex];
      // Byte 9 is the colour type; 3 selects palette indices, matching the palette chunk written
      // next.
      header[9] = 3;
      offset = this.writeChunk(png, offset, 1229472850, header);
      offset = this.writeChunk(png, offset, 1347179589, pack.palettes[paletteIndex]);
      // Only frames flagged in their info byte get the extra one-byte chunk.
      if(pack.hasTransparency[frameIndex]) {
         offset = this.writeChunk(png, offset, 1951551059, new byte[]{0});
      }

      offset = this.writeChunk(png, offset, 1229209940, pack.frameData[frameIndex]);
      this.writeChunk(png, offset, 1229278788, null);
      return Image.createImage(png, 0, png.length);
   }

   private void readFully(DataInputStream stream, byte[] buffer, int offset, int end) throws IOException {
      int read = 0;

      do {
         // Loops because read may return fewer bytes than asked; it stops at the end of the
         // stream.
         read = stream.read(buffer, offset, end - offset);
         offset += read;
      } while(read != -1 && offset < end);

   }

   public final synchronized void loadPack(byte packIndex, String path) {
      // A pack loads only once per index until unloadPack clears it; any failure is swallowed and
      // leaves the slot null, so later getters on it throw NullPointerException.
      if(this.packs[packIndex] == null) {
         try {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
            ResourcePack pack = new ResourcePack();

            // Sections are tagged by one byte and read until a 0 tag, each starting with a 16-bit
            // count; a tag outside 1 to 6 reads nothing more, so the next byte is taken as the
            // next tag.
            for(byte section = stream.readByte(); section != 0; section = stream.readByte()) {
               switch(section) {
               case 1:
                  short paletteCount = stream.readShort();
                  pack.palettes = new byte[paletteCount][];

                  for(int index = 0; index < paletteCount; ++index) {
                     int length = stream.readShort();
                     byte[] data = new byte[length];
                     this.readFully(stream, data, 0, length);
                     pack.palettes[index] = data;
                  }
                  break;
               case 2:
                  short frameCount = stream.readShort();
                  pack.frameData = new byte[frameCount][];
                  pack.widths = new short[frameCount];
                  pack.heights = new short[frameCount];
                  pack.bitDepth = new byte[frameCount];
                  pack.hasTransparency = new boolean[frameCount];

                  for(int index = 0; index < frameCount; ++index) {
                     short length = stream.readShort();
                     pack.widths[index] = stream.readShort();
                     pack.heights[index] = stream.readShort();
                     // Bit 6 flags transparency and the low six bits give the bit depth: 0x44
                     // means a transparent frame at depth 4.
                     byte info = stream.readByte();
                     pack.hasTransparency[index] = (info & 64) != 0;
                     pack.bitDepth[index] = (byte)(info & 63);
                     byte[] data = new byte[length];
                     this.readFully(stream, data, 0, length);
                     pack.frameData[index] = data;
                  }
                  break;
               case 3:
                  pack.strings = new String[stream.readShort()];

                  for(int index = 0; index < pack.strings.length; ++index) {
                     pack.strings[index] = stream.readUTF();
                  }
                  break;
               case 4:
                  pack.byteArrays = new byte[stream.readShort()][];

                  for(int index = 0; index < pack.byteArrays.length; ++index) {
                     byte[] values = new byte[stream.readShort()];

                     for(int item = 0; item < values.length; ++item) {
                        values[item] = stream.readByte();
                     }

                     pack.byteArrays[index] = values;
                  }
                  break;
               case 5:
                  pack.shortArrays = new short[stream.readShort()][];

                  for(int index = 0; index < pack.shortArrays.length; ++index) {
                     short[] values = new short[stream.readShort()];

                     for(int item = 0; item < values.length; ++item) {
                        values[item] = stream.readShort();
                     }

                     pack.shortArrays[index] = values;
                  }
                  break;
               case 6:
                  pack.intArrays = new int[stream.readShort()][];

                  for(int index = 0; index < pack.intArrays.length; ++index) {
                     int[] values = new int[stream.readShort()];

                     for(int item = 0; item < values.length; ++item) {
                        values[item] = stream.readInt();
                     }

                     pack.intArrays[index] = values;
                  }
               }
            }

            stream.close();
            this.packs[packIndex] = pack;
         } catch (Exception exception) {
         }

      }
   }

   public final String getString(int packIndex, int index) {
      return this.packs[packIndex].strings[index];
   }

   public final byte[] getBytes(int packIndex, int index) {
      return this.packs[packIndex].byteArrays[index];
   }

   public final short[] getShorts(int packIndex, int index) {
      return this.packs[packIndex].shortArrays[index];
   }

   public final void unloadPack(byte packIndex) {
      this.packs[packIndex] = null;
   }

   /**
    * Prefix sums: widths {3, 5, 4} give offsets {0, 3, 8}, each glyph's x in the font strip.
    */
   public final short[] buildOffsets(byte[] widths) {
      short[] offsets = new short[widths.length];
      short offset = 0;

      for(int index = 0; index < widths.length; ++index) {
         offsets[index] = offset;
         offset += widths[index];
      }

      return offsets;
   }

   public final void init(GameMIDlet midlet) {
      this.midlet = midlet;
      this.names = new String[5];
      this.crcTable = new int[256];

      // CRC-32 lookup table for PNG chunks
      for(int entry = 0; entry < 256; ++entry) {
         int crc = entry;

         for(int bit = 0; bit < 8; ++bit) {
            if((crc & 1) == 1) {
               crc = -306674912 ^ crc >>> 1;
            } else {
               crc >>>= 1;
            }
         }

         this.crcTable[entry] = crc;
      }

      this.scenes = new Scene[16];
      this.packs = new ResourcePack[3];
      // Pack 0 must load here, because everything below reads its byte arrays.
      this.loadPack((byte)0, "/core.dat");
      this.scores = new int[53];
      this.slotOrder = new byte[25];
      this.seedValues = this.getBytes(0, 6);
      this.seedSlots = this.getBytes(0, 5);

      // seedSlots[i] names the slotOrder index that receives seedValues[i].
      for(int index = 0; index < 5; ++index) {
         this.slotOrder[this.seedSlots[index]] = this.seedValues[index];
      }

      this.savedSlots = this.getBytes(0, 8);
      this.savedScores = this.getBytes(0, 7);
      byte[] data = null;

      try {
         RecordStore store = RecordStore.openRecordStore("gamedata", true);
         // RMS record ids start at 1, so the single saved record is read by id 1.
         if(store.getNumRecords() > 0) {
            data = store.getRecord(1);
         }

         store.closeRecordStore();
      } catch (Exception exception) {
      }

      // Record layout, matching save: 11 slot bytes, 6 big-endian scores, a 12-byte player name,
      // then one 12-byte name per stored high score.
      if(data != null) {
         int offset = 0;

         for(int index = 0; index < 11; ++index) {
            this.slotOrder[this.savedSlots[index]] = data[offset++];
         }

         for(int index = 0; index < 6; ++index) {
            this.scores[this.savedScores[index]] = this.readInt(data, offset);
            offset += 4;
         }

         this.playerName = this.readString(data, offset);
         offset += 12;

         // slotOrder[12] has just been restored from the record, so names are read only for the
         // entries it counts.
         for(int index = 0; index < this.slotOrder[12]; ++index) {
            this.names[index] = this.readString(data, offset);
            offset += 12;
         }
      }

      this.charWidths = this.getBytes(0, 0);
      this.charOffsets = this.buildOffsets(this.charWidths);
      // The font strip is frame 0 of pack 0 with palette 0.
      this.fontImage = this.buildImage(0, 0, 0);
      this.images = new Image[163];
   }

   /**
    * Clears every score and slot except the persisted ones; each walk assumes savedScores and
    * savedSlots are sorted ascending, since it only advances one saved index per match.
    */
   public final void resetDefaults() {
      int savedScore = 0;

      for(int slot = 0; slot < 53; ++slot) {
         byte reset = 1;
         int value = 0;
         if(savedScore < this.savedScores.length && slot == this.savedScores[savedScore]) {
            ++savedScore;
            reset = 0;
         }

         if(reset != 0) {
            this.scores[slot] = value;
         }
      }

      int savedSlot = 0;
      int seeded = 0;

      // Seeded slots return to their seed value and other slots to 0; saved slots keep their
      // current value even when seeded.
      for(int slot = 0; slot < 25; ++slot) {
         byte reset = 1;
         byte value = 0;
         if(savedSlot < this.savedSlots.length && slot == this.savedSlots[savedSlot]) {
            ++savedSlot;
            reset = 0;
         }

         if(seeded < this.seedSlots.length && slot == this.seedSlots[seeded]) {
            value = this.seedValues[seeded++];
         }

         if(reset != 0) {
            this.slotOrder[slot] = value;
         }
      }

   }

   public final void save() {
      try {
         Thread.sleep(200L);
         // 107 bytes = 11 slot bytes + 6 * 4 score bytes + 12 for the player name + 5 * 12 for the
         // names.
         byte[] data = new byte[107];
         int offset = 0;

         for(int index = 0; index < 11; ++index) {
            data[offset++] = this.slotOrder[this.savedSlots[index]];
         }

         for(int index = 0; index < 6; ++index) {
            offset += this.writeInt(data, offset, this.scores[this.savedScores[index]]);
         }

         this.writeString(this.playerName, data, offset);
         offset += 12;

         for(int index = 0; index < this.slotOrder[12]; ++index) {
            this.writeString(this.names[index], data, offset);
            offset += 12;
         }

         RecordStore store = RecordStore.openRecordStore("gamedata", true);

         // setRecord throws InvalidRecordIDException while record 1 does not exist yet, so the
         // first save adds it instead.
         try {
            store.setRecord(1, data, 0, data.length);
         } catch (InvalidRecordIDException exception) {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception exception) {
         exception.printStackTrace();
      }

      // Runs whether or not the write succeeded, since failures are caught above.
      this.midlet.onEvent(22);
   }

   public final Scene[] getScenes() {
      return this.scenes;
   }

   public final synchronized void recount() {
      this.progress = 0;
      this.total = 0;

      for(int index = 0; index < 16; ++index) {
         Scene scene = this.scenes[index];
         if(scene != null) {
            // sizes[1] is read only after event 11 has been delivered to the scene.
            scene.handleEvent((byte)11);
            this.total += scene.sizes[1];
         }
      }

   }

   public final synchronized int getProgress() {
      return this.progress;
   }

   public final synchronized int getRemaining() {
      return this.total - 1;
   }

   public final synchronized void advance() {
      if(this.total > 0) {
         int start = 0;

         // Maps the global progress to one scene stage through running starts: with scenes of 3
         // and 8 stages, progress 4 gives the second scene stage 1.
         for(int index = 0; index < 16; ++index) {
            Scene scene = this.scenes[index];
            if(scene != null) {
               int stages = scene.sizes[1];
               int stage = this.progress - start;
               if(this.progress >= start && stage < stages) {
                  scene.loadStage(stage);
                  break;
               }

               start += stages;
            }
         }

         ++this.progress;
         // After the last stage all scene references are dropped and total is zeroed, so further
         // advance calls do nothing until the next recount.
         if(this.progress == this.total) {
            for(int index = 0; index < 16; ++index) {
               this.scenes[index] = null;
            }

            this.total = 0;
            this.midlet.onEvent(3);
         }
      }

   }

   public final Image createTextImage(String text, int color) {
      int width = this.measureText(text);
      // Image.createImage rejects a zero width, so an empty string still gets a one-pixel image.
      width = width == 0?1:width;
      Image image = Image.createImage(width, 7);
      Graphics graphics = image.getGraphics();
      graphics.setColor(color);
      graphics.fillRect(0, 0, width, 7);
      this.drawText(graphics, text, 0, 0, false);
      return image;
   }

   public final void drawText(Graphics graphics, String text, int x, int y, boolean restoreClip) {
      int clipX = 0;
      int clipY = 0;
      int clipWidth = 0;
      int clipHeight = 0;
      if(restoreClip) {
         clipX = graphics.getClipX();
         clipY = graphics.getClipY();
         clipWidth = graphics.getClipWidth();
         clipHeight = graphics.getClipHeight();
      }

      char[] chars = text.toCharArray();
      int length = chars.length;
      int drawX = x;

      for(int index = 0; index < length; ++index) {
         // The glyph index is the char code minus 32: 'A' (65) reads charWidths[33].
         char glyph = (char)(chars[index] - 32);
         byte width = this.charWidths[glyph];
         // Clipping to one 7-pixel-high glyph cell and drawing the whole strip shifted left by the
         // glyph's offset shows only that glyph; the clip is left changed unless restoreClip is
         // set.
         graphics.setClip(drawX, y, width, 7);
         graphics.drawImage(this.fontImage, drawX - this.charOffsets[glyph], y, 0);
         drawX += width + this.spacing;
      }

      if(restoreClip) {
         graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }

   }

   public final int measureText(char[] chars) {
      int length = chars.length;
      // n characters have n - 1 gaps of spacing between them.
      int width = this.spacing * (length - 1);

      for(int index = 0; index < length; ++index) {
         width += this.charWidths[chars[index] - 32];
      }

      return width;
   }

   public final int measureText(String text) {
      return this.measureText(text.toCharArray());
   }

   public final int charWidth(char c) {
      return this.charWidths[c - 32];
   }

   public final void insertScore() {
      byte count = this.slotOrder[12];
      int rank = this.findInsertIndex();
      byte slot;
      // With five entries stored, the lowest-ranked slot, slotOrder[17], is overwritten; otherwise
      // the next free slot is count.
      if(count == 5) {
         slot = this.slotOrder[17];
      } else {
         slot = count;
      }

      this.scores[19 + slot] = this.scores[28];
      this.names[slot] = this.playerName;
      if(count < 5) {
         ++this.slotOrder[12];
      }

      // Ranks at and below the insertion point move down one, and position 4 drops off. Example:
      // count 3, ranked scores 500, 300 and 100, new score 350: rank is 1, slot 3 gets 350, 300
      // and 100 move to 15 and 16, and slotOrder[14] becomes 3.
      for(int position = 4; position > rank; --position) {
         this.slotOrder[13 + position] = this.slotOrder[13 + position - 1];
      }

      this.slotOrder[13 + rank] = slot;
   }

   public final int findInsertIndex() {
      byte count = this.slotOrder[12];
      int rank = 5;

      for(int position = 0; position < count; ++position) {
         // >= puts a new score above an equal older one.
         if(this.scores[28] >= this.scores[19 + this.slotOrder[13 + position]]) {
            rank = position;
            break;
         }
      }

      // The rank stays 5 only when the list is full and the score is below every entry.
      if(rank == 5 && count < 5) {
         rank = count;
      }

      return rank;
   }

   public final String formatScores() {
      StringBuffer buffer = new StringBuffer(75);
      byte count = this.slotOrder[12];

      for(int position = 0; position < 5; ++position) {
         if(position < count) {
            buffer.append(position + 1).append(". ").append(this.names[this.slotOrder[13 + position]]).append(": ").append(this.scores[19 + this.slotOrder[13 + position]]);
         }

         // Each position appends '~', so the string always holds five '~'-terminated lines, and
         // unused ranks are empty.
         buffer.append('~');
      }

      return buffer.toString();
   }

   private int writeInt(byte[] buffer, int offset, int value) {
      // Big-endian; returns 4 so callers can add it to their offset.
      buffer[offset + 3] = (byte)(value & 255);
      value >>>= 8;
      buffer[offset + 2] = (byte)(value & 255);
      value >>>= 8;
      buffer[offset + 1] = (byte)(value & 255);
      buffer[offset + 0] = (byte)(value >>> 8);
      return 4;
   }

   private int readInt(byte[] buffer, int offset) {
      return ((buffer[offset + 0] & 255) << 24) + ((buffer[offset + 1] & 255) << 16) + ((buffer[offset + 2] & 255) << 8) + (buffer[offset + 3] & 255);
   }

   private void writeString(String text, byte[] buffer, int offset) {
      int length = text.length();

      for(int index = 0; index < length; ++index) {
         char c = text.charAt(index);
         // Two bytes per char, low byte first, so a 12-byte field holds six chars; readString
         // stops at six chars or at a zero low byte.
         buffer[offset++] = (byte)(c & 255);
         buffer[offset++] = (byte)(c >> 8);
      }

   }

   private String readString(byte[] buffer, int offset) {
      StringBuffer text = new StringBuffer(6);
      int count = 0;

      for(int position = offset; count < 6 && buffer[position] != 0; ++count) {
         text.append((char)(buffer[position] + (buffer[position + 1] << 8)));
         position += 2;
      }

      return text.toString();
   }

   public final void cacheImage(int packIndex, int baseIndex, int tableIndex, int entry, boolean releaseData) {
      // Table rows are pairs: byte 2 * entry is the palette index and 2 * entry + 1 the frame
      // index, both read unsigned.
      byte[] table = this.getBytes(packIndex, tableIndex);
      // The image is built once; later calls reuse the cached one.
      if(this.images[baseIndex + entry] == null) {
         this.images[baseIndex + entry] = this.buildImage(packIndex, table[(entry << 1) + 0] & 255, table[(entry << 1) + 1] & 255);
      }

      // Once its data is dropped, buildImage cannot build that frame again until the pack is
      // reloaded.
      if(releaseData) {
         this.packs[packIndex].frameData[table[(entry << 1) + 1] & 255] = null;
      }

   }
}
