/**
 * Parsed content of one data pack; arrays stay null for sections the file lacks.
 */
public class ResourcePack {
   public byte[][] imageData;
   public byte[][] frameData;
   public short[] originX;
   public short[] originY;
   public byte[] bitDepth;
   public boolean[] hasPalette;
   public String[] strings;
   public byte[][] byteArrays;
   public short[][] shortArrays;
   public int[][] intArrays;
}
