/*
 * Moves a ship with fixed-point physics kept in the shared scores array. setDirection picks one of
 * four headings and turns thrust flag 128 on or off. updateMotion, called per tick, accelerates
 * along the heading, coasts with decaying speed when thrust is off, and bounces off the borders.
 * Direction 8 plays a one-pass effect and bounce, whose frame index is scores[11]. paint draws the
 * effect where it began and the ship centred on its position.
 */
import javax.microedition.lcdui.Graphics;

public class ShipScreen extends Scene {
    public ShipScreen(GameMIDlet midlet) {
        sizes = new int[]{
            13,
            6,
            154,
            6
        };
        this.midlet = midlet;
        // Restores the flags that handleEvent 6 stored in scores[4].
        flags = scores[4];
    }

    public final void paint(Graphics g, int layer) {
        if (layer == 8) {
            if (scores[11] > 0) {
                int idx = scores[11] - 1;
                g.drawImage(images[155 + idx], scores[12] + offsetX[idx], scores[13] + offsetY[idx], 20);
            }
            // The ship is centred on (scores[14], scores[15]), and bounceOffsets shifts it
            // vertically during the effect.
            g.drawImage(images[154], scores[14] - halfWidth, scores[15] - halfHeight + bounceOffsets[scores[11]], 20);
        }
    }

    public final void loadStage(int id) {
        if (id == 0) {
            bounceOffsets = resources.getBytes(2, 23);
            cosTable = resources.getShorts(2, 3);
            sinTable = resources.getShorts(2, 2);
            offsetX = resources.getBytes(2, 24);
            offsetY = resources.getBytes(2, 25);
        }
        resources.cacheImage(2, 35, 26, 119 + id, true);
        if (id == 5) {
            // Half sizes are read at stage 5, once image 154 is cached, and are needed for
            // centring and clamping.
            halfWidth = images[154].getWidth() >> 1;
            halfHeight = images[154].getHeight() >> 1;
        }
    }

    public final void updateMotion() {
        // positions and velocities are fixed point with 10 fractional bits
        if (hasFlag(128)) {
            scores[17] = 30;
            scores[9] = scores[7];
            scores[10] = scores[8];
            // Headings 0, 90, 180 and 270 index the cos and sin tables; Y is subtracted, so
            // heading 90 moves up the screen.
            scores[7] += cosTable[scores[16]] * 1200 >> 10;
            scores[8] -= sinTable[scores[16]] * 1200 >> 10;
            if (scores[7] > 10500) scores[7] = 10500;
            if (scores[7] < -10500) scores[7] = -10500;
            if (scores[8] > 10500) scores[8] = 10500;
            if (scores[8] < -10500) scores[8] = -10500;
        } else {
            // On coasting, the velocity is the velocity saved at the last thrust tick times
            // scores[17] percent, which falls 30, 27 and so on to 0; a saved 10000 gives 3000,
            // then 2700.
            scores[7] = scores[9] * scores[17] / 100;
            scores[8] = scores[10] * scores[17] / 100;
            if (scores[17] > 0) scores[17] -= 3; else scores[17] = 0;
        }
        scores[5] += scores[7];
        scores[6] += scores[8];
        // Shifting out the 10 fractional bits gives the pixel position.
        scores[14] = scores[5] >> 10;
        scores[15] = scores[6] >> 10;

        // The effect starts only from index 0, and it records the start point in scores[12] and
        // [13] and raises event 15.
        if (slotOrder[5] == 8 || scores[11] > 0) {
            if (scores[11] == 0) {
                scores[12] = scores[14];
                scores[13] = scores[15];
                midlet.onEvent(15);
            }
            // The bounce animation runs once through the table, then stops at 0; a held fire key
            // does not start it again.
            if (++scores[11] == bounceOffsets.length) { scores[11] = 0; if (slotOrder[5] == 8) slotOrder[5] = 0; }
        }

        boolean clamped = false;
        if (scores[14] > 96) { clamped = true; scores[14] = 96; }
        else if (scores[14] < 0) { clamped = true; scores[14] = 0; }

        // Keeps the ship's centre between rows 15 + halfHeight and 49 - halfHeight.
        if (scores[15] > 52 - halfHeight - 3) { clamped = true; scores[15] = 52 - halfHeight - 3; }
        else if (scores[15] < 10 + halfHeight + 5) { clamped = true; scores[15] = 10 + halfHeight + 5; }

        // After a clamp, the fixed-point position is rebuilt from pixels and both current and
        // saved velocities reverse, which makes the ship bounce.
        if (clamped) {
            scores[5] = scores[14] << 10;
            scores[6] = scores[15] << 10;
            scores[9] = -scores[9];
            scores[10] = -scores[10];
            scores[7] = -scores[7];
            scores[8] = -scores[8];
        }
        setFlag(8);
    }

    private void resetState() {
        scores[14] = 48;
        scores[15] = 31;
        scores[5] = scores[14] << 10;
        scores[6] = scores[15] << 10;
        scores[7] = 0;
        scores[8] = 0;
        scores[9] = 0;
        scores[10] = 0;
        scores[16] = 0;
        scores[11] = 0;
        slotOrder[5] = 0;
        clearFlag(128);
        scores[17] = 0;
    }

    /**
     * Directions 4 to 7 set a heading and thrust, while 8 and 0 stop thrust.
     */
    public final void setDirection(byte dir) {
        slotOrder[5] = dir;
        switch (dir) {
            case 4: scores[16] = 270; break;
            case 5: scores[16] = 90; break;
            case 6: scores[16] = 0; break;
            case 7: scores[16] = 180; break;
        }
        if (dir == 4 || dir == 5 || dir == 6 || dir == 7) setFlag(128);
        if (dir == 8 || dir == 0) clearFlag(128);
        // Resetting the index lets the next updateMotion start the effect again.
        if (dir == 8) scores[11] = 0;
    }

    public final void handleEvent(byte event) {
        if (event == 6) scores[4] = flags;
    }

    public final void setFlag(int flag) {
        super.setFlag(flag);
        // Flag 32 also puts the ship back at the centre, at rest.
        if (flag == 32) resetState();
    }

    private GameMIDlet midlet;
    private int halfWidth;
    private int halfHeight;
    private byte[] bounceOffsets;
    private short[] cosTable;
    private short[] sinTable;
    private byte[] offsetX;
    private byte[] offsetY;
}
