/*
 * Draws a three-layer scrolling scene: a repeating band image, a strip of 32-pixel tiles that
 * shifts one tile during a transition, and rows of three cells that slide left one pixel per
 * scroll call. Pixel offsets sit in the shared scores array, and tile indices, row indices and
 * transition state sit in slotOrder. Event 9 starts a tile transition, which scroll carries out
 * and ends with event 7 to the midlet. loadStage must reach stage 19, which builds the tile
 * tables, before painting.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollingBackdrop extends Scene
{
    private short[] columnShifts;
    private byte[] topOffsetX;
    private byte[] topOffsetY;
    private byte[] bottomOffsetX;
    private byte[] bottomOffsetY;
    private byte[] cellOffsetX;
    private byte[] cellOffsetY;
    private byte[][] cellTiles;
    private byte[] topTiles;
    private byte[] bottomTiles;
    private final GameMIDlet midlet;

    public ScrollingBackdrop(GameMIDlet r)
    {
        super.sizes = new int[] {6, 20, 123, 20};
        super.flags = super.scores[0];
        midlet = r;
    }

    public final void paint(Graphics g, int p)
    {
        if(p == 4 || (p == 8 && super.slotOrder[0] == 4))
        {
            // Draws the band at its accumulated offset, and again 96 pixels to the right when the
            // first copy starts off-screen.
            for(int i = super.scores[3] + super.scores[1]; i < 96; i += 96)
            {
                g.setClip(0, 10, 96, super.images[123].getHeight());
                g.drawImage(super.images[123], i, 10, 20);
                g.setClip(0, 0, 96, 65);
            }
            // The incoming tile from event 9 waits at x 96 and slides in as scores[1] goes
            // negative; the three visible tiles wrap past the table's end.
            drawTilePair(g, 96, super.slotOrder[3]);
            for(byte i1 = 0; i1 < 3; i1++)
            {
                int tile = super.slotOrder[2] + i1;
                if(tile > topTiles.length - 1)
                {
                    tile -= topTiles.length;
                }
                drawTilePair(g, 32 * i1, tile);
            }
        }
        if(p == 8)
        {
            g.drawImage(super.images[124], 0, 10, 20);
            g.setColor(10066312);
            g.fillRect(0, 17, 96, 37);
            // The previous row, wrapping from row 0 to the last, is drawn one screen width left of
            // the current one, and both slide as scores[2] falls.
            drawCells(g, super.scores[2] - 96, super.slotOrder[1] - 1 == -1 ? cellTiles.length - 1 : super.slotOrder[1] - 1);
            drawCells(g, super.scores[2], super.slotOrder[1]);
        }
    }

    private void drawTilePair(Graphics g, int xBase, int tile)
    {
        // -1 marks an empty slot; other entries count from image 35.
        byte index = topTiles[tile];
        if(index != -1)
        {
            g.drawImage(super.images[35 + index], xBase + super.scores[1] + topOffsetX[tile], 10 + topOffsetY[tile], 20);
        }
        index = bottomTiles[tile];
        if(index != -1)
        {
            g.drawImage(super.images[35 + index], xBase + super.scores[1] + bottomOffsetX[tile], 10 + bottomOffsetY[tile], 20);
        }
    }

    private void drawCells(Graphics g, int xBase, int row)
    {
        for(byte col = 0; col < 3; col++)
        {
            byte index = cellTiles[row][col];
            if(index == -1)
            {
                continue;
            }
            int cellIdx = row * 3 + col;
            int x = xBase + columnShifts[col] + cellOffsetX[cellIdx];
            Image img = super.images[35 + index];
            // Cells wholly outside 0..95 are skipped.
            if(x + img.getWidth() <= 0 || x >= 96)
            {
                continue;
            }
            g.drawImage(img, x, 29 + cellOffsetY[cellIdx], 20);
        }
    }

    public final void loadStage(int i)
    {
        if(i == 0)
        {
            topOffsetX = super.resources.getBytes(2, 0);
            topOffsetY = super.resources.getBytes(2, 1);
            bottomOffsetX = super.resources.getBytes(2, 2);
            bottomOffsetY = super.resources.getBytes(2, 3);
            cellOffsetX = super.resources.getBytes(2, 4);
            cellOffsetY = super.resources.getBytes(2, 5);
            columnShifts = (new short[] {
                0, 32, 64
            });
        }
        super.resources.cacheImage(2, 35, 26, 88 + i, true);
        if(i == 19)
        {
            cellTiles = (new byte[][] {
                new byte[] {103, 99, 100}, new byte[] {104, 101, 99}, new byte[] {102, 105, -1}, new byte[] {106, 100, 107}, new byte[] {103, -1, 102}, new byte[] {99, 100, 99}
            });
            topTiles = (new byte[] {
                92, 91, -1, -1, -1, 90, 93, 94, 95, 92, 
                -1, -1, 91, -1, 90, 93, 94, 95
            });
            bottomTiles = (new byte[] {
                -1, -1, 98, 96, 97, -1, 96, -1, -1, -1, 
                97, -1, -1, 96, -1, -1, -1, 98
            });
        }
    }

    public final void scroll()
    {
        // slotOrder[4] runs 0, then -1, giving shifts 0 and -32. At -2 the shift is folded into
        // the band offset (raised by 96 once below -96), the first visible tile advances one, and
        // event 7 ends the transition.
        if(super.slotOrder[0] == 4)
        {
            if(super.slotOrder[4] > -2)
            {
                super.scores[1] = 32 * super.slotOrder[4];
                setFlag(8);
                super.slotOrder[4]--;
            } else
            {
                super.scores[3] += super.scores[1];
                if(super.scores[3] < -96)
                {
                    super.scores[3] += 96;
                }
                super.scores[1] = 0;
                if(++super.slotOrder[2] == topTiles.length)
                {
                    super.slotOrder[2] = 0;
                }
                super.slotOrder[0] = 0;
                midlet.onEvent(7);
            }
        }
        // Every call moves the cells one pixel left; when scores[2] drops below 0 it wraps to 95
        // and the next of the six rows comes in.
        super.scores[2]--;
        if(super.scores[2] <= -1)
        {
            super.scores[2] += 96;
            if(++super.slotOrder[1] == cellTiles.length)
            {
                super.slotOrder[1] = 0;
            }
        }
        setFlag(8);
    }

    public final void handleEvent(byte i)
    {
        switch(i)
        {
        case 6:
            super.scores[0] = super.flags;
            break;

        case 8:
            super.slotOrder[0] = 0;
            break;

        case 9:
            super.slotOrder[4] = 0;
            super.slotOrder[0] = 4;
            // Wraps over the 18 tiles: first tile 16 gives 19 - 18 = 1.
            int nextTile = super.slotOrder[2] + 3;
            super.slotOrder[3] = (byte)(nextTile > topTiles.length - 1 ? nextTile - topTiles.length : nextTile);
            break;

        case 12:
            // For example, slotOrder[6] of 7 gives 21 % 18 = 3.
            super.slotOrder[2] = (byte)(super.slotOrder[6] * 3 % topTiles.length);
            break;

        default:
            break;
        }
    }
}
