/**
 * Holds one loaded pack's sections as filled by ResourceManager.loadPack; the five frame arrays
 * share one index per frame.
 */
public class ResourcePack {
   public byte[][] palettes;
   public byte[][] frameData;
   public short[] widths;
   public short[] heights;
   public byte[] bitDepth;
   public boolean[] hasTransparency;
   public String[] strings;
   public byte[][] byteArrays;
   public short[][] shortArrays;
   public int[][] intArrays;
}
