/*
 * Draws a status strip of numeric counters and a timer bar, repainting each row only when its own
 * flag bit is set. Values sit in the shared scores array and digit counts in slotOrder. Each
 * setter stores or clamps a value, splits it with splitDigits and raises a bit that paint tests
 * and clears. Stage 10 of loadStage must run before paint or any setter, since it builds the digit
 * buffers and digit images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CounterPanel extends Scene
{
    private byte[] countDigits;
    private byte[] levelDigits;
    private byte[] bonusDigits;
    private byte[] starDigits;
    private Image[] digitImages;
    private short digitWidth;
    private short digitHeight;
    private byte[] frameIndicesA;
    private byte[] frameIndicesB;
    private short[] offsetsX;

    public CounterPanel()
    {
        // Flags resume from scores[24], where event 6 saves them.
        super.sizes = new int[] {7, 11, 143, 11};
        super.flags = super.scores[24];
    }

    public final void paint(Graphics g, int p)
    {
        if(p == 4)
        {
            g.drawImage(super.images[153], 0, 0, 20);
        }
        if(p == 8)
        {
            if(hasFlag(128))
            {
                g.setColor(8943394);
                g.fillRect(44, 4, 3 * digitWidth, digitHeight);
                // While the count is under 10 it blinks: setCount sets scores[30] to 1 and event 5
                // advances scores[31], so the digits show only when scores[31] % 8 is 5, 6 or 7;
                // the cells are still cleared on the other ticks.
                if(super.scores[30] == 0 || super.scores[31] % 8 > 4)
                {
                    for(byte i1 = 0; i1 < super.slotOrder[18]; i1++)
                    {
                        g.drawImage(digitImages[countDigits[i1]], 44 + i1 * digitWidth, 4, 20);
                    }
                }
                clearFlag(128);
            }
            drawDigitRow(g, 256, 66, 4, 2, super.slotOrder[19], levelDigits, 6706466);
            drawDigitRow(g, 512, 86, 4, 2, super.slotOrder[20], bonusDigits, 6706466);
            drawDigitRow(g, 1024, 9, 3, 4, super.slotOrder[21], starDigits, 0);
            if(hasFlag(2048))
            {
                g.setColor(0);
                g.fillRect(33, 0, 61, 1);
                g.setColor(0xff0000);
                // The red length scales 61 pixels by scores[29] out of 1000: 500 gives 61 * 500 /
                // 1000 = 30 pixels, and setTimer caps the value at 1000, the full 61.
                g.fillRect(33, 0, 61 * super.scores[29] / 1000, 1);
                clearFlag(2048);
            }
        }
    }

    /**
     * Clears all s cells first, so a shorter number leaves no stale digits, then draws the n
     * digits in use (anchor 20 is TOP|LEFT).
     */
    private void drawDigitRow(Graphics g, int f, int x, int y, int s, int n, byte digits[], int color)
    {
        if(hasFlag(f))
        {
            g.setColor(color);
            g.fillRect(x, y, s * digitWidth, digitHeight);
            for(byte i1 = 0; i1 < n; i1++)
            {
                g.drawImage(digitImages[digits[i1]], x + i1 * digitWidth, y, 20);
            }
            clearFlag(f);
        }
    }

    public final void loadStage(int p)
    {
        if(p == 0)
        {
            frameIndicesA = super.resources.getBytes(2, 7);
            frameIndicesB = super.resources.getBytes(2, 8);
            offsetsX = super.resources.getShorts(2, 4);
        }
        super.resources.cacheImage(2, 35, 26, 108 + p, true);
        if(p == 10)
        {
            countDigits = new byte[3];
            levelDigits = new byte[2];
            bonusDigits = new byte[2];
            starDigits = new byte[4];
            // Image 143's size serves for all ten digit images, 143 to 152; the extra pixel spaces
            // neighbouring digits.
            digitWidth = (short)(super.images[143].getWidth() + 1);
            digitHeight = (short)super.images[143].getHeight();
            digitImages = new Image[10];
            for(int i1 = 0; i1 < 10; i1++)
            {
                digitImages[i1] = super.images[143 + i1];
            }
        }
    }

    public final void handleEvent(byte i)
    {
        switch(i)
        {
        default:
            break;

        case 5:
            if(super.scores[30] == 1)
            {
                super.scores[31]++;
                setFlag(136);
            }
            break;

        case 6:
            super.scores[24] = super.flags;
            break;

        // The count and timer are reset only when slotOrder[7] is 0; level and bonus always reload
        // from scores[39] and scores[40].
        case 12:
            if(super.slotOrder[7] == 0)
            {
                setCount(offsetsX[super.slotOrder[6]]);
                setTimer(1000);
            }
            setLevel(super.scores[39]);
            setBonus(super.scores[40]);
            setFlag(8);
            break;
        }
    }

    private void setCount(int n)
    {
        super.scores[25] = n;
        // Capped at 999, the most that countDigits' three cells hold.
        if(n > 999)
        {
            super.scores[25] = 999;
        }
        super.scores[30] = super.scores[25] >= 10 ? 0 : 1;
        super.slotOrder[18] = splitDigits(super.scores[25], countDigits);
        setFlag(136);
    }

    public final void addCount(int n)
    {
        setCount(super.scores[25] + n);
    }

    private void setLevel(int n)
    {
        super.scores[26] = n;
        super.slotOrder[19] = splitDigits(n, levelDigits);
        setFlag(264);
    }

    private void setTimer(int n)
    {
        super.scores[29] = n;
        if(super.scores[29] > 1000)
        {
            super.scores[29] = 1000;
        }
        setFlag(2056);
    }

    private void setBonus(int n)
    {
        super.scores[27] = n;
        super.slotOrder[20] = splitDigits(n, bonusDigits);
        setFlag(520);
    }

    public final void setStars(int n)
    {
        super.scores[28] = n;
        super.slotOrder[21] = splitDigits(n, starDigits);
        setFlag(1032);
    }

    public final void addLevel(int n)
    {
        setLevel(super.scores[26] + n);
    }

    public final void addBonus(int n)
    {
        setBonus(super.scores[27] + n);
    }

    public final void addStars(int n)
    {
        setStars(super.scores[28] + n);
    }

    public final void addTimer(int n)
    {
        setTimer(super.scores[29] + n);
    }

    /**
     * Writes n's digits right to left, widening the modulus tenfold each pass, and returns how
     * many there are: 407 gives 407 % 10 / 1 = 7, 407 % 100 / 10 = 0 and 407 % 1000 / 100 = 4,
     * stored as [4, 0, 7]. The array must have room for every digit.
     */
    private byte splitDigits(int n, byte digits[])
    {
        byte d = (byte)("" + n).length();
        int m = 1;
        int p2 = d - 1;
        do
        {
            if(p2 < 0)
            {
                break;
            }
            int p1 = m;
            m *= 10;
            int abs = Math.abs(n % m);
            int digit = abs / p1;
            digits[p2] = (byte)(digit >= 0 ? digit : abs);
        } while(--p2 >= 0);
        return d;
    }

    public final void setFlag(int i)
    {
        super.setFlag(i);
        // Flag 12 re-splits every value and raises every row's bit; flag 32 sets 896, the sum of
        // the count, level and bonus bits 128, 256 and 512.
        if(i == 12)
        {
            addCount(0);
            addLevel(0);
            addTimer(0);
            addBonus(0);
            addStars(0);
        }
        if(i == 32)
        {
            setFlag(896);
        }
    }
}
