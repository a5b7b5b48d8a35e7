/**
 * Mutable per-player state plus an 80-byte save buffer.
 */
public class PlayerProfile
{
    public byte difficulty;
    public byte bonusLevel;
    public byte stageIndex;
    public short bestScore;
    public int coins;
    public int lives;
    public int shots;
    public int keys;
    public int timeLeft;
    public int moves;
    public int combo;
    public int hits;
    public int misses;
    public byte musicVolume;
    public byte soundVolume;
    public int unlocked;
    public final byte saveBuffer[] = new byte[80];
    public int lastSaved;
    public int slot;
    public boolean active;
    public boolean paused;
    public static int activeCount;

    public PlayerProfile()
    {
    }

    /**
     * Keeps the shared activeCount in step with active transitions. Setting the same value twice
     * leaves the count unchanged.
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
