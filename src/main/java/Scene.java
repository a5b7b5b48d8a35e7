/*
 * Base class for screens that ResourceManager loads stage by stage and that are painted by layer.
 * sizes[1] is the stage count that recount and advance use, and flags is a bitmask that subclasses
 * and callers set and clear. The constructor captures ResourceManager's shared slotOrder, scores
 * and images arrays, so scenes must be created after ResourceManager.init has created them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Scene {
   protected ResourceManager resources;
   public int[] sizes;
   protected int flags = 0;
   protected byte[] slotOrder;
   protected int[] scores;
   protected Image[] images;

   protected Scene() {
      this.resources = ResourceManager.getInstance();
      this.slotOrder = this.resources.slotOrder;
      this.scores = this.resources.scores;
      this.images = this.resources.images;
   }

   public abstract void handleEvent(byte event);

   public abstract void paint(Graphics graphics, int layer);

   public abstract void loadStage(int stage);

   public final boolean hasFlag(int flag) {
      return (this.flags & flag) != 0;
   }

   public void setFlag(int flag) {
      // Flag 32 also sets 12 through the overridable method, so a subclass override sees 12 before
      // 32.
      if(flag == 32) {
         this.setFlag(12);
      }

      this.flags |= flag;
   }

   public final void clearFlag(int flag) {
      this.flags &= ~flag;
   }
}
