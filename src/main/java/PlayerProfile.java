/**
 * One pooled sprite's state plus its per-action durations, 8 for each kind.
 */
public class PlayerProfile
{
    public byte action;
    public byte kind;
    public byte sequence;
    public short frame;
    public int extraHits;
    public int width;
    public int halfWidth;
    public int frameStart;
    public int secondFrameStart;
    public int frameCount;
    public int layer;
    public int ticks;
    public int sequenceStep;
    public byte dwell;
    public byte damage;
    public int x;
    /**
     * Final reference: this 80-byte array belongs to the instance for its whole life.
     */
    public final byte durations[] = new byte[80];
    public int baseSpeed;
    public int speed;
    public boolean active;
    public boolean hasSecondFrame;
    /**
     * Shared by all instances: how many currently have active set to true.
     */
    public static int activeCount;

    public PlayerProfile()
    {
    }

    /**
     * The count changes only on a real change, so setActive(true) twice counts once and
     * setActive(false) on an inactive instance changes nothing.
     */
    public final synchronized void setActive(boolean b)
    {
        if(active && !b)
        {
            activeCount--;
        }
        if(!active && b)
        {
            activeCount++;
        }
        active = b;
    }
}
