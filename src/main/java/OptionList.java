/*
 * Lays out and draws a framed list box in one of four modes: 0 a selectable list with marker
 * images, 1 a scrolling text block with arrows, 2 rows whose option values cycle, and 3 six
 * character columns edited up and down. Event 10 splits the '~'-separated text into labels and
 * event 11 fixes the stage count. loadStage renders each label, and its final stage computes box,
 * row and column geometry. paint with 4 draws everything, paint with 8 redraws only what the flag
 * bits mark, and tick events drive auto-repeat and scrolling.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionList extends Scene
{
    private int itemLimit;
    private short cursorX;
    private short cursorY;
    private int itemCount;
    private String[] labels;
    private String rawText;
    private Image[] itemImages;
    private boolean[] checked;
    private int scrollOffset;
    /**
     * Mode 1: total text height in pixels; mode 3: number of selectable characters, where column
     * values wrap.
     */
    private int rowSpan;
    /**
     * Mode 1: pixels scrolled per tick, with the sign giving the direction; mode 3: ticks counted
     * toward the next repeat step.
     */
    private byte dragDelta;
    private int selected;
    /**
     * After the first setSelected in modes other than 3 this holds -1, since selected starts at
     * -1; paint then has no old row to erase.
     */
    private int previousSelected;
    private int firstVisible;
    private int lastVisible;
    private byte mode;
    private int rowGap;
    private int contentY;
    private int contentX;
    private short innerWidth;
    private short innerHeight;
    private int listTop;
    private int listLeft;
    private int listWidth;
    private int listHeight;
    private int[] columnX;
    private int columnY;
    private int[] columnValues;
    private String[] columnChars;
    private short[] itemX;
    private short[] itemY;
    private int topInset;
    private int leftInset;
    private int rightInset;
    private int bottomInset;
    private final String title;
    private final boolean hasTitle;
    /**
     * Set by setFlag on a fresh up or down press in mode 3, so the next tick changes the value at
     * once instead of waiting four ticks.
     */
    private boolean pendingSelect;
    private byte imageW;
    private byte imageH;
    private byte optionCounts[];
    private String optionTexts[];
    private Image optionImages[];
    private short optionBases[];
    private byte optionSel[];
    /**
     * Captured at the start of paint; fillBox and the draw helpers use it, so they work only
     * during paint.
     */
    private Graphics currentGraphics;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int outerX;
    private int outerY;
    private int outerWidth;
    private int outerHeight;

    public OptionList(byte m, String t, String s)
    {
        selected = -1;
        mode = -1;
        rowGap = 2;
        pendingSelect = false;
        super.sizes = new int[] {
            8, 0, 6, 17
        };
        mode = m;
        rawText = s;
        title = t;
        hasTitle = t != null && t.length() > 0;
        if(m == 3)
        {
            selected = 0;
        }
        outerWidth = 96;
        outerHeight = 65;
        boxWidth = 96;
        boxHeight = 65;
    }

    public final void setInsets(int l, int t, int r, int b)
    {
        leftInset = l;
        topInset = t;
        rightInset = r;
        bottomInset = b;
    }

    public final void setRowGap(int n)
    {
        rowGap = n;
    }

    public final void setFirstVisible(int n)
    {
        firstVisible = n;
    }

    public final int getSelected()
    {
        return selected;
    }

    public final void setSelected(int i)
    {
        if(selected != i)
        {
            previousSelected = selected;
            selected = i;
            setFlag(1024);
            setFlag(8);
        }
    }

    /**
     * Direction 0 steps up and 1 steps down, wrapping within firstVisible..lastVisible. With 0..5,
     * up from 0 lands on 5 and down from 5 lands on 0.
     */
    public final void moveSelection(int d)
    {
        if(d == 0)
        {
            setSelected(selected > firstVisible ? selected - 1 : lastVisible);
        }
        if(d == 1)
        {
            setSelected(selected < lastVisible ? selected + 1 : firstVisible);
        }
    }

    /**
     * Advances option i's choice and wraps at its count, so 3 choices run 0, 1, 2, 0; an option
     * with one choice is left alone. The change is made in the sel array given to setOptions.
     */
    public final void cycleOption(int i)
    {
        byte b = optionCounts[i];
        if(b > 1)
        {
            optionSel[i]++;
            if(optionSel[i] == b)
            {
                optionSel[i] = 0;
            }
            setFlag(2048);
            setFlag(8);
        }
    }

    public final void paint(Graphics g, int l)
    {
        currentGraphics = g;
        if(l == 4)
        {
            g.setColor(0);
            g.fillRect(outerX, outerY, outerWidth, outerHeight);
            g.setClip(contentX, boxY, innerWidth, boxHeight);
            // Edge pieces are tiled across innerWidth and down innerHeight, each clipped to its
            // span; the corners are drawn after the clip is reset to the full 96 by 65.
            for(int i = 0; i < innerWidth; i += super.images[7].getWidth())
            {
                g.drawImage(super.images[7], contentX + i, boxY, 20);
                g.drawImage(super.images[6], contentX + i, contentY + innerHeight, 20);
            }

            g.setClip(boxX, contentY, boxWidth, innerHeight);
            for(int j = 0; j < innerHeight; j += super.images[8].getHeight())
            {
                g.drawImage(super.images[8], boxX, contentY + j, 20);
                g.drawImage(super.images[9], contentX + innerWidth, contentY + j, 20);
            }

            g.setClip(0, 0, 96, 65);
            g.drawImage(super.images[10], boxX, boxY, 20);
            g.drawImage(super.images[12], boxX, contentY + innerHeight, 20);
            g.drawImage(super.images[11], contentX + innerWidth, boxY, 20);
            g.drawImage(super.images[13], contentX + innerWidth, contentY + innerHeight, 20);
            if(hasTitle)
            {
                int tw = super.resources.measureText(title);
                int aw = super.resources.measureText(" ^");
                String header = "^ " + title + " ^";
                // Centres "^ title ^", counting each arrow and space as aw wide, and underlines
                // only the title, which starts aw after textX.
                int textX = boxX + ((boxWidth - tw - (aw << 1)) >> 1);
                super.resources.drawText(g, header, textX, boxY, true);
                g.setColor(0xffffff);
                g.fillRect(textX + aw, boxY + 7, tw, 1);
                fillBox(contentX, contentY, innerWidth, listTop - contentY);
            }
            fillBox(contentX, contentY, innerWidth, innerHeight);
            drawItems();
            switch(mode)
            {
            case 0:
                // The selected row gets marker image 14 (6 + 8) and a 0xffff00 underline; the
                // other rows get image 15 and a background-coloured underline.
                for(int n = firstVisible; n <= lastVisible; n++)
                {
                    if(n == selected)
                    {
                        drawItem(n, 8, 0xffff00);
                    } else
                    {
                        drawItem(n, 9, 0x5555cc);
                    }
                }

                break;

            case 2:
                for(int n = firstVisible; n <= lastVisible; n++)
                {
                    drawValue(n);
                }

                break;

            case 3:
                for(int i2 = 0; i2 < 6; i2++)
                {
                    g.drawImage(super.images[i2 != selected ? 19 : 20], columnX[i2], columnY, 20);
                    drawColumnText(i2);
                }

                g.setClip(0, 0, 96, 65);
                break;

            case 1:
            default:
                break;
            }
        }
        if(l != 8)
        {
            return;
        }
        switch(mode)
        {
        case 0:
            if(hasFlag(1024))
            {
                drawItem(selected, 8, 0xffff00);
                if(previousSelected != -1)
                {
                    drawItem(previousSelected, 9, 0x5555cc);
                }
                clearFlag(1024);
            }
            break;

        case 2:
            if(hasFlag(2048))
            {
                drawItem(selected, -1, 0x5555cc);
                drawValue(selected);
                drawItem(selected, -1, 0xffff00);
                clearFlag(2048);
            }
            if(hasFlag(1024))
            {
                drawItem(selected, -1, 0xffff00);
                if(previousSelected != -1)
                {
                    drawItem(previousSelected, -1, 0x5555cc);
                }
                clearFlag(1024);
            }
            break;

        case 3:
            if(hasFlag(1024))
            {
                g.drawImage(super.images[19], columnX[previousSelected], columnY, 20);
                g.drawImage(super.images[20], columnX[selected], columnY, 20);
                clearFlag(1024);
            }
            if(hasFlag(32768) || hasFlag(16384))
            {
                fillBox(columnX[selected] + 1, columnY + 4, 7, 7);
                drawColumnText(selected);
                g.setClip(0, 0, 96, 65);
            }
            break;

        case 1:
            // Both arrow slots at x 85 are cleared. The up arrow (image 21) is drawn if 0x40000 is
            // set and the down arrow (image 22) if 0x80000 is set; the text is redrawn only while
            // scrolling.
            if(hasFlag(0x20000))
            {
                fillBox(85, boxY + 7, imageW, imageH);
                if(hasFlag(0x40000))
                {
                    g.drawImage(super.images[21], 85, boxY + 7, 20);
                }
                fillBox(85, (boxY + boxHeight) - 8, imageW, imageH);
                if(hasFlag(0x80000))
                {
                    g.drawImage(super.images[22], 85, (boxY + boxHeight) - 8, 20);
                }
                if(dragDelta != 0)
                {
                    drawItems();
                }
            }
            break;
        }
        if(cursorX != 0)
        {
            g.drawImage(super.images[18], cursorX, cursorY, 20);
        }
    }

    private void fillBox(int x, int y, int w, int h)
    {
        currentGraphics.setColor(0x5555cc);
        currentGraphics.fillRect(x, y, w, h);
    }

    private void drawValue(int i)
    {
        // The value image sits right after the label; the clear runs to the list's right edge so
        // that a longer previous value is wiped.
        int x = listLeft + itemX[i] + itemImages[i].getWidth();
        int y = listTop + itemY[i];
        fillBox(x, y, (listLeft + listWidth) - x, 7);
        currentGraphics.drawImage(optionImages[optionBases[i] + optionSel[i]], x, y, 20);
    }

    /**
     * A k other than -1 draws marker image 6 + k at the list's left edge. The 1-pixel underline
     * below the 7-pixel row covers the label; in mode 2 it covers either the whole row width
     * (background colour, to erase) or the label plus its value.
     */
    private void drawItem(int i, int k, int c)
    {
        int x = listLeft + itemX[i];
        int y = listTop + itemY[i];
        if(k != -1)
        {
            currentGraphics.drawImage(super.images[6 + k], listLeft, y, 20);
        }
        currentGraphics.setColor(c);
        int w = itemImages[i].getWidth();
        if(mode == 2)
        {
            if(c == 0x5555cc)
            {
                w = listWidth - itemX[i];
            } else
            {
                w += optionImages[optionBases[i] + optionSel[i]].getWidth();
            }
        }
        currentGraphics.fillRect(x, y + 7, w, 1);
    }

    private void drawItems()
    {
        fillBox(listLeft, listTop, listWidth, listHeight);
        currentGraphics.setClip(listLeft, listTop, listWidth, listHeight);
        // Rows are shifted by scrollOffset and drawn only if some of their 7 pixels fall inside
        // the list; the clip trims rows that are only partly inside.
        for(int i = 0; i < itemCount; i++)
        {
            int y = listTop + itemY[i] + scrollOffset;
            if(y + 7 > listTop && y < listTop + listHeight)
            {
                currentGraphics.drawImage(itemImages[i], listLeft + itemX[i], y, 20);
            }
        }

        currentGraphics.setClip(0, 0, 96, 65);
    }

    private void drawColumnText(int i)
    {
        String s = columnChars[columnValues[i]];
        // Centres the character in an 8-pixel cell: subtraction binds before the shift, so a
        // 4-pixel glyph gets (8 - 4) >> 1 = 2.
        int x = 8 - super.resources.charWidth(s.charAt(0)) >> 1;
        super.resources.drawText(currentGraphics, s, columnX[i] + x + 1, columnY + 4, true);
    }

    public final void handleEvent(byte i)
    {
        if(i == 5 && hasFlag(32))
        {
            switch(mode)
            {
            case 3:
                // The value steps at once after a new press, then every fourth tick while the key
                // is held. Up wraps from rowSpan - 1 to 0, and down wraps from 0 to rowSpan - 1.
                if(pendingSelect || ++dragDelta == 4)
                {
                    if(hasFlag(32768) && ++columnValues[selected] == rowSpan)
                    {
                        columnValues[selected] = 0;
                    }
                    if(hasFlag(16384) && --columnValues[selected] == -1)
                    {
                        columnValues[selected] = rowSpan - 1;
                    }
                    dragDelta = 0;
                    pendingSelect = false;
                    setFlag(8);
                }
                break;

            case 1:
                // Scrolling stops, and the arrow for that direction is cleared, once the text's
                // bottom is above the list's bottom (negative delta) or its top reaches the list's
                // top (positive delta).
                if(dragDelta != 0)
                {
                    if(dragDelta < 0 && (!((scrollOffset + rowSpan) - listHeight >= 0)))
                    {
                        dragDelta = 0;
                        clearFlag(0x80000);
                    }
                    if(dragDelta > 0 && (!(scrollOffset < 0)))
                    {
                        dragDelta = 0;
                        clearFlag(0x40000);
                    }
                    scrollOffset += dragDelta;
                    setFlag(8);
                }
                break;
            }
        }
        if(i == 10)
        {
            // "Play~Help" gives two labels and text without '~' gives one, so itemCount is at
            // least 1 and later divisions by itemCount + 1 are nonzero. rawText is dropped
            // afterwards, so this event must run once, before event 11 and loadStage.
            int pos = rawText.indexOf('~');
            int start = 0;
            String temp[] = new String[1000];
            while(pos != -1) 
            {
                temp[itemCount++] = rawText.substring(start, pos);
                start = pos + 1;
                pos = rawText.indexOf('~', start);
            }
            temp[itemCount++] = rawText.substring(start, rawText.length());
            rawText = null;
            labels = new String[itemCount];
            for(int i1 = 0; i1 < itemCount; i1++)
            {
                labels[i1] = temp[i1];
            }

            itemImages = new Image[itemCount];
            itemX = new short[itemCount];
            itemY = new short[itemCount];
            columnValues = new int[6];
        }
        if(i == 11)
        {
            // Unless preset, there is one stage per label plus a final layout stage, and 17 more
            // when 0x10000 is set: 3 labels give 4 stages, or 21.
            if(itemLimit == 0)
            {
                itemLimit = itemCount + 1;
                if(hasFlag(0x10000))
                {
                    itemLimit += 17;
                }
            }
            super.sizes[1] = itemLimit;
        }
    }

    public final void loadStage(int i)
    {
        // Stages below itemCount render labels, and the next 17 cache images when 0x10000 (65536)
        // is set. Only stage itemLimit - 1 runs the layout below.
        if(i < itemCount)
        {
            itemImages[i] = super.resources.createTextImage(labels[i], 0x5555cc);
        } else
        if(hasFlag(65536))
        {
            int j = i - itemCount;
            if(j < 17)
            {
                super.resources.cacheImage(1, 6, 1, 0 + j, false);
            }
        }
        if(i != itemLimit - 1)
        {
            return;
        }
        switch(mode)
        {
        case 1:
            // For example, 3 rows with gap 2 give (7 + 2) * 3 - 2 = 25.
            rowSpan = (7 + rowGap) * itemCount - rowGap;
            break;

        case 2:
            checked = new boolean[itemCount];
            break;

        case 3:
            char cs[] = super.resources.getString(1, 0).toCharArray();
            columnChars = new String[cs.length];
            for(int l = 0; l < cs.length; l++)
            {
                columnChars[l] = new String(cs, l, 1);
            }

            rowSpan = columnChars.length;
            break;
        }
        short outer = (short)(outerWidth - leftInset - rightInset);
        int j;
        // Flag 256 shrinks the box to the widest label plus a 6-pixel frame on each side, capped
        // at the inset area. At 96 wide with a 40-pixel label this gives boxWidth 52, innerWidth
        // 40, listWidth 32, boxX (96 - 52) >> 1 = 22 and listLeft 32.
        if(hasFlag(256))
        {
            for(j = (innerWidth = 0); j < itemCount; j++)
            {
                if(itemImages[j].getWidth() > innerWidth)
                {
                    innerWidth = (short)itemImages[j].getWidth();
                }
            }

            boxWidth = (short)(innerWidth + 12);
            if(boxWidth > outer)
            {
                boxWidth = outer;
            }
        } else
        {
            boxWidth = outer;
        }
        innerWidth = (short)(boxWidth - 12);
        listWidth = innerWidth - 8;
        boxX = (short)((outerX + leftInset) + ((outer - boxWidth) >> 1));
        contentX = boxX + 6;
        listLeft = contentX + 4;
        outer = (short)(outerHeight - topInset - bottomInset);
        // Flag 8192 fits the height to the rows: 3 rows with gap 2 give 21 + 8 = 29 inside, 41
        // boxed, or 43 with a title, capped like the width.
        if(hasFlag(8192))
        {
            innerHeight = (short)(itemCount * 7 + (itemCount + 1) * rowGap);
            boxHeight = (short)(innerHeight + 12);
            if(hasTitle)
            {
                boxHeight += 2;
            }
            if(boxHeight > outer)
            {
                boxHeight = outer;
            }
        } else
        {
            boxHeight = outer;
        }
        innerHeight = (short)(boxHeight - 12);
        listHeight = innerHeight;
        if(hasTitle)
        {
            listHeight -= 2;
        }
        boxY = (short)((outerY + topInset) + ((outer - boxHeight) >> 1));
        contentY = boxY + 6;
        listTop = contentY;
        if(hasTitle)
        {
            listTop += 2;
        }
        firstVisible = 0;
        lastVisible = mode != 3 ? itemCount - 1 : 5;
        // k and off spread rows evenly and centre them; the six columns sit at sevenths of
        // innerWidth plus one cell width, centred, off + 1 pixels above the content bottom.
        int k = ((innerHeight + 7) * (itemCount - 1)) / (itemCount + 1);
        int off = (innerHeight - (k + 7)) >> 1;
        int l = super.images[19].getWidth();
        k = (((innerWidth + l) * 5) / 7);
        int y = (innerWidth - (k + l)) >> 1;
        columnX = new int[6];
        for(int i1 = 0; i1 < 6; i1++)
        {
            columnX[i1] = contentX + y + ((innerWidth + l) * i1) / 7;
        }

        columnY = ((contentY + innerHeight) - super.images[19].getHeight()) - off - 1;
        for(j = 0; j < itemCount; j++)
        {
            itemX[j] = itemOffset(j);
            k = 0;
            // Flag 128 spreads rows evenly; otherwise rows stack at 7 + rowGap spacing, so gap 2
            // puts them at 2, 11 and 20.
            if(hasFlag(128))
            {
                k += off + (((listHeight + 7) * j) / (itemCount + 1));
            } else
            {
                k += (7 + rowGap) * j + rowGap;
            }
            itemY[j] = (short)k;
        }

        imageW = (byte)super.images[21].getWidth();
        imageH = (byte)super.images[21].getHeight();
        // Option images are built only if setOptions ran before this stage; optionBases[i] indexes
        // option i's first image.
        if(optionTexts != null)
        {
            optionBases = super.resources.buildOffsets(optionCounts);
            optionImages = new Image[optionTexts.length];
            for(int k1 = 0; k1 < optionTexts.length; k1++)
            {
                optionImages[k1] = super.resources.createTextImage(": " + optionTexts[k1], 0x5555cc);
            }

        }
    }

    /**
     * Mode 0 reserves 6 pixels for the marker, and flag 4096 centres the label within listWidth,
     * which must already be set.
     */
    private short itemOffset(int i)
    {
        int xOffset = 0;
        if(mode == 0)
        {
            xOffset += 6;
        }
        if(hasFlag(4096))
        {
            xOffset += (listWidth - itemImages[i].getWidth()) >> 1;
        }
        return (short)xOffset;
    }

    /**
     * Maps 'a' to 1, 'b' to 2 and so on, and a space to 0; at most six characters fit
     * columnValues, which event 10 allocates.
     */
    public final void setColumnText(String s)
    {
        int l = s.length();
        for(int i = 0; i < l; i++)
        {
            char c = s.charAt(i);
            columnValues[i] = c != ' ' ? (c - 97) + 1 : 0;
        }

    }

    /**
     * Inverse of setColumnText: [1, 2, 0, 0, 0, 0] builds "ab    ", which is trimmed to "ab".
     */
    public final String getColumnText()
    {
        StringBuffer s = new StringBuffer(6);
        for(int i = 0; i < 6; i++)
        {
            char j = (char)columnValues[i];
            s.append(j != 0 ? (char)(96 + j) : ' ');
        }

        return s.toString().trim();
    }

    public final void setFlag(int i)
    {
        super.setFlag(i);
        if(mode == 3)
        {
            // Raising 0x20000 also raises 0x80000, so the down arrow shows first.
            if(i == 16384 || i == 32768)
            {
                pendingSelect = true;
            }
        }
        if(i == 0x20000)
        {
            setFlag(0x80000);
        }
    }

    public final void setCursor(short x, short y)
    {
        cursorX = x;
        cursorY = y;
    }

    /**
     * Scrolling one way restores the arrow for the other direction: a positive delta sets 0x80000
     * and a negative one sets 0x40000.
     */
    public final void setDragDelta(int i)
    {
        dragDelta = (byte)i;
        if(dragDelta > 0)
        {
            setFlag(0x80000);
        }
        if(dragDelta < 0)
        {
            setFlag(0x40000);
        }
    }

    public final short[] getItemX()
    {
        return itemX;
    }

    /**
     * Re-renders one label and recomputes its x offset; nothing is marked for repaint.
     */
    public final void setItemLabel(int i, String label)
    {
        itemImages[i] = super.resources.createTextImage(label, 0x5555cc);
        itemX[i] = itemOffset(i);
    }

    public final void setOptions(String texts[], byte counts[], byte sel[])
    {
        optionTexts = texts;
        optionCounts = counts;
        optionSel = sel;
    }
}
