/*
 * Runs a tap game of up to 25 pooled sprites that cross a 96-pixel-wide field on three layers.
 * loadStage fills per-kind and per-frame tables from resources over a run of stage ids, and builds
 * the frame offsets only at the last id, 87. handleEvent 12 then sets the round's remaining
 * counts, table row and spawn cap in the inherited scores and slotOrder arrays, and it clears the
 * pool. Each update moves sprites, steps their action sequences, applies damage and spawns at most
 * one sprite. handleTouch ends tapped sprites, and paint draws them layer by layer.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayScreen extends Scene {
    private PlayerProfile[] sprites;
    private Random random;

    /**
     * Pattern codes 0 to 2 read by spawnAdvanced; row scores[42] starts at patternOffsets[row] and
     * holds patternCounts[row] entries.
     */
    private byte[] patterns;
    private short[] patternOffsets;
    private byte[] patternCounts;
    
    /**
     * Per-frame pixel offsets of the main image, indexed by frameStart + frame.
     */
    private byte[] offsetX;
    private byte[] offsetY;
    /**
     * Offsets of the second image, indexed by secondFrameStart + frame; the Y offset is added to
     * baseY with no image height subtracted.
     */
    private byte[] secondOffsetX;
    private byte[] secondOffsetY;
    
    /**
     * These are per kind-and-action tables, indexed kind * 8 + action and read by setAction.
     */
    private byte[] speeds;
    private byte[] frameCounts;
    /**
     * sequenceLengths and sequenceStarts mark each sequence's run in sequences, which lists the
     * action numbers that a sprite cycles through.
     */
    private byte[] sequenceLengths;
    private short[] sequenceStarts;
    private byte[] sequences;
    private byte[] secondFrameFlags;
    private short[] frameStarts;
    private short[] frameBases;
    private byte[] frameIndices;
    private byte[] secondFrameIndices;
    private byte[] widths;
    /**
     * Remaining counts for the two sprite groups, indexed slotOrder[6] * 3 + slotOrder[7].
     */
    private byte[] countsA;
    private byte[] countsB;
    private byte[] baseFrames;
    /**
     * Base line of each layer, used as the bottom edge of main images.
     */
    private short[] baseY;
    private GameMIDlet midlet;

    public PlayScreen(GameMIDlet midlet, PlayerProfile[] sprites) {
        sizes = new int[]{
            11,
            88,
            35,
            88
        };
        // Restores the flags that an earlier handleEvent 6 stored in scores[37].
        flags = scores[37];
        this.midlet = midlet;
        this.sprites = sprites;
    }

    public final void paint(Graphics g, int flags) {
        if (flags == 8) {
            // Layers are drawn 0..2 in order so sprites with a higher layer value paint over lower
            // ones.
            for (byte layer = 0; layer < 3; layer++) {
                drawSprites(g, layer);
            }
        }
    }

    /**
     * Two passes per layer, so that kinds 0 and 1 paint over the other kinds on the same layer.
     */
    private void drawSprites(Graphics g, int layer) {
        for (byte i = 0; i < 25; i++) {
            PlayerProfile p = sprites[i];
            if (p.active && p.layer == layer && p.kind != 0 && p.kind != 1) {
                // frameStart is the first frame of the current action and frame the step within it,
                // so their sum indexes the per-frame tables.
                int sequenceIndex = p.frameStart + p.frame;
                // Sprite images sit from slot 35 of images onward, after loadStage has cached
                // them.
                Image img = images[35 + frameIndices[sequenceIndex]];
                // Subtracting the height aligns the image bottom to the layer's base line; anchor
                // 20 is Graphics.TOP | Graphics.LEFT.
                g.drawImage(img, p.x + offsetX[sequenceIndex], baseY[p.layer] - img.getHeight() + offsetY[sequenceIndex], 20);
                if (p.hasSecondFrame) {
                    int secondarySequence = p.secondFrameStart + p.frame;
                    g.drawImage(images[35 + secondFrameIndices[secondarySequence]], p.x + secondOffsetX[secondarySequence], baseY[p.layer] + secondOffsetY[secondarySequence], 20);
                }
            }
        }

        for (byte i = 0; i < 25; i++) {
            PlayerProfile p = sprites[i];
            if (p.active && p.layer == layer && (p.kind == 0 || p.kind == 1)) {
                // Kinds 0 and 1 are drawn 5 pixels lower, and handleTouch adds the same 5 so that
                // taps match what is drawn.
                int sequenceIndex = p.frameStart + p.frame;
                Image img = images[35 + frameIndices[sequenceIndex]];
                g.drawImage(img, p.x + offsetX[sequenceIndex], baseY[p.layer] - img.getHeight() + offsetY[sequenceIndex] + 5, 20);
            }
        }
    }

    public final void handleEvent(byte event) {
        if (event == 6) {
            // Saves the scene flags so that a later constructor call can restore them.
            scores[37] = flags;
        }
        if (event == 12) {
            scores[52] = 0;
            scores[51] = 0;
            scores[42] = slotOrder[6];
            // Starting the spawn gap at 20 lets the first update's gap check (> 15) pass at once.
            scores[41] = 20;
            // Three entries per slotOrder[6] row; for example, slotOrder[6] 2 and slotOrder[7] 1
            // read index 7.
            int idx = slotOrder[6] * 3 + slotOrder[7];
            scores[39] = countsA[idx];
            if (scores[39] > 0) {
                int rem = 0;
                // slotOrder[8] of 2 raises the count by a quarter, and 0 lowers it by a quarter;
                // 10 becomes 12 or 8, while counts below 4 stay unchanged because the quarter is
                // 0.
                if (slotOrder[8] == 2) rem = scores[39] >> 2;
                if (slotOrder[8] == 0) rem = -(scores[39] >> 2);
                scores[39] += rem;
            }
            scores[40] = countsB[idx];
            if (scores[40] > 0) {
                int rem = 0;
                if (slotOrder[8] == 2) rem = scores[40] >> 2;
                if (slotOrder[8] == 0) rem = -(scores[40] >> 2);
                scores[40] += rem;
            }

            // Empties the pool so that the round starts with no sprites on screen.
            PlayerProfile.activeCount = 0;
            for (int i = 0; i < 25; i++) sprites[i].active = false;

            resetTimerA();
            resetTimerB();
            resetTimerC();

            // Spawn cap; for example, slotOrder[6] 5 allows 5 + 1 = 6 active sprites.
            scores[38] = 5 + (slotOrder[6] >> 2);
        }
    }

    /**
     * Id 0 must come before 87, because the final step reads frameCounts and secondFrameFlags
     * loaded here.
     */
    public final void loadStage(int id) {
        if (id == 0) {
            patterns = resources.getBytes(2, 9);
            patternCounts = resources.getBytes(2, 10);
            patternOffsets = resources.buildOffsets(patternCounts);

            offsetX = resources.getBytes(2, 11);
            offsetY = resources.getBytes(2, 12);
            secondOffsetX = resources.getBytes(2, 13);
            secondOffsetY = resources.getBytes(2, 14);

            speeds = resources.getBytes(2, 15);
            frameCounts = resources.getBytes(2, 16);
            sequenceLengths = resources.getBytes(2,17);
            sequences = resources.getBytes(2, 18);

            secondFrameFlags = resources.getBytes(2, 19);
            frameIndices = resources.getBytes(2, 20);
            secondFrameIndices = resources.getBytes(2, 21);

            sequenceStarts = resources.buildOffsets(sequenceLengths);
            baseY = resources.getShorts(2, 5);
            widths = resources.getBytes(2, 22);
            countsA = resources.getBytes(2, 7);
            countsB = resources.getBytes(2, 8);
            baseFrames = resources.getBytes(2, 6);
        }
        // Every stage id, 0 and 87 included, passes its id to cacheImage.
        resources.cacheImage(2, 35, 26, 0 + id, true);

        // Stage 87 is the last load step and needs frameCounts and secondFrameFlags from stage 0.
        if (id == 87) {
            random = new Random(System.currentTimeMillis());
            frameStarts = resources.buildOffsets(frameCounts);
            frameBases = new short[frameCounts.length];
            int count = 0;
            // frameBases counts only frames of actions with secondFrameFlags == 1, giving each such
            // action the start of its run in the secondary frame tables.
            for (int i = 0; i < frameCounts.length; i++) {
                // For example, frameCounts {3, 4, 2} with flags {1, 0, 1} gives frameBases {0, 3,
                // 3}.
                frameBases[i] = (short) count;
                if (secondFrameFlags[i] == 1) count += frameCounts[i];
            }
        }
    }

    /**
     * Copies one action's timing and frame runs into the sprite; for example, kind 2 with action 4
     * reads entry 20 of each table.
     */
    private void setAction(PlayerProfile p, byte action) {
        p.action = action;
        p.ticks = 0;
        int idx = p.kind * 8 + action;
        p.frameStart = frameStarts[idx];
        p.secondFrameStart = frameBases[idx];
        p.frameCount = frameCounts[idx];
        p.speed = speeds[idx];
        p.hasSecondFrame = secondFrameFlags[idx] == 1;
        // A speed of 100 means use the sprite's own stored speed (baseSpeed) instead of a fixed
        // one.
        if (p.speed == 100) p.speed = p.baseSpeed;
        // Restarting at frame 0 keeps frameStart + frame inside the new action's run.
        p.frame = 0;
    }

    private int randomInt(int n) {
        // The remainder lies between -(n - 1) and n - 1, so abs gives 0 to n - 1; n must be
        // positive.
        return Math.abs(random.nextInt() % n);
    }

    /**
     * baseSpeed sets only the entry side and the exit test; the per-tick movement comes from
     * speeds unless that entry is 100.
     */
    private synchronized void spawnSprite(PlayerProfile p, byte kind, byte sequence, int layer, int baseSpeed, int extraHits, int damage) {
        p.sequenceStep = 0;
        p.kind = kind;
        p.sequence = sequence;
        p.layer = layer;
        p.extraHits = extraHits;
        p.damage = (byte) damage;
        p.baseSpeed = baseSpeed;

        p.width = widths[kind];
        p.halfWidth = p.width >> 1;
        // A sprite moving left starts at x 96, and one moving right starts one width left of 0, so
        // each enters from off screen.
        p.x = baseSpeed < 0 ? 96 : -p.width;
        p.setActive(true);

        setAction(p, (byte) 0);
        // For example, scores[42] 2 gives 5 + randomInt(5), which is a dwell of 5 to 9 ticks.
        p.dwell = (byte) (4 + (scores[42] >> 1) + randomInt(4 + (scores[42] >> 1)));

        int off = kind * 8;
        byte baseTime = baseFrames[scores[42]];

        // durations holds the per-action durations for this kind: action 0 waits baseTime to 2 *
        // baseTime - 1 ticks, actions 1 and 5 use the random dwell, the rest copy frameCounts.
        p.durations[off + 0] = (byte) (baseTime + randomInt(baseTime));
        p.durations[off + 2] = frameCounts[off + 2];
        p.durations[off + 1] = p.dwell;
        p.durations[off + 3] = frameCounts[off + 3];
        p.durations[off + 6] = frameCounts[off + 6];
        p.durations[off + 5] = p.dwell;
        p.durations[off + 7] = frameCounts[off + 7];
        p.durations[off + 4] = frameCounts[off + 4];
    }

    public final synchronized void update() {
        // scores[41] is the gap since the last spawn, and scores[43], [46] and [49] are the
        // counters for timers A, B and C.
        scores[41]++;
        scores[43]++;
        scores[46]++;
        scores[49]++;

        for (byte i = 0; i < 25; i++) {
            PlayerProfile p = sprites[i];
            if (p.active) {
                // A sprite past the far edge is removed; kinds 7 to 9 also reset their timer so
                // that another can appear later.
                if ((p.baseSpeed > 0 && p.x > 96) || (p.baseSpeed < 0 && p.x < -p.width)) {
                    if (p.kind == 8) resetTimerA();
                    if (p.kind == 9) resetTimerC();
                    if (p.kind == 7) resetTimerB();
                    p.setActive(false);
                } else {
                    // Moves by the action's speed rather than baseSpeed.
                    p.x += p.speed;
                    // frameCount of 0 keeps frame at 0, so a single-frame action never advances.
                    if (p.frameCount > 0 && ++p.frame == p.frameCount) p.frame = 0;

                    // Actions 1 and 5 apply their damage on every tick they last.
                    if (p.action == 1 || p.action == 5) {
                        midlet.applyDamage(p.damage);
                    }

                    // ticks counts ticks in the current action; when it reaches that action's
                    // duration the action ends.
                    if (++p.ticks >= p.durations[p.kind * 8 + p.action]) {
                        // Action 4 is the ending action: when its time runs out the sprite is
                        // removed and the group's count or event is handled.
                        if (p.action == 4) {
                            p.setActive(false);
                            switch (p.kind) {
                                case 0:
                                case 1:
                                    // The count can drop below 0, but event 16 fires only while it
                                    // is 0 or more.
                                    scores[39]--;
                                    if (scores[39] >= 0) midlet.onEvent(16);
                                    break;
                                case 7:
                                    resetTimerB();
                                    midlet.onEvent(18);
                                    break;
                                case 8:
                                    resetTimerA();
                                    midlet.onEvent(19);
                                    break;
                                // Kind 9 ending resets the spawn gap and sends every other active
                                // sprite except kinds 7 and 8 into its ending action.
                                case 9:
                                    resetTimerC();
                                    midlet.onEvent(21);
                                    scores[41] = 0;
                                    for (int j = 0; j < 25; j++) {
                                        PlayerProfile other = sprites[j];
                                        if (other.active && other.kind != 8 && other.kind != 7 && other.action != 4) {
                                            setAction(other, (byte) 4);
                                        }
                                    }
                                    break;
                                default:
                                    scores[40]--;
                                    if (scores[40] >= 0) midlet.onEvent(17);
                                    break;
                            }
                            // Both counts spent raises event 20.
                            if (scores[39] <= 0 && scores[40] <= 0) {
                                midlet.onEvent(20);
                            }
                        } else if ((p.x < p.halfWidth || p.x > 96 - p.halfWidth) && p.action == 0) {
                            p.ticks--;
                        } else {
                            // Steps through the sequence cyclically; for length 3 the steps go 0,
                            // 1, 2, 0.
                            if (++p.sequenceStep == sequenceLengths[p.sequence]) p.sequenceStep = 0;
                            setAction(p, sequences[sequenceStarts[p.sequence] + p.sequenceStep]);
                        }
                    }
                }
            }
        }

        // Spawns happen only below the cap, on roughly one update in three, and more than 15
        // updates after the last spawn.
        if (PlayerProfile.activeCount < scores[38] && randomInt(3) == 0 && scores[41] > 15) {
            scores[41] = 0;
            // Only the first free slot is filled, because the break below ends the loop.
            for (byte i = 0; i < 25; i++) {
                PlayerProfile p = sprites[i];
                if (!p.active) {
                    boolean spawned = false;
                    // Parsed as (hasFlag(256) && A > lower threshold) || A > upper threshold; with
                    // flag 256 set, the lower threshold applies.
                    if (hasFlag(256) && scores[43] > scores[45] || scores[43] > scores[44]) {
                        // Integer.MIN_VALUE keeps this counter from passing its threshold again
                        // until resetTimerA sets it to 0.
                        scores[43] = Integer.MIN_VALUE;
                        spawnSprite(p, (byte) 8, (byte) 8, randomInt(3), -1, 0, 0);
                        spawned = true;
                    }
                    if (!spawned && (hasFlag(512) && scores[46] > scores[48] || scores[46] > scores[47])) {
                        scores[46] = Integer.MIN_VALUE;
                        spawnSprite(p, (byte) 7, (byte) 7, randomInt(3), -1, 0, 0);
                        spawned = true;
                    }
                    if (!spawned && scores[49] > scores[50]) {
                        scores[49] = Integer.MIN_VALUE;
                        spawnSprite(p, (byte) 9, (byte) 9, randomInt(3), -1, 0, 0);
                        spawned = true;
                    }

                    if (!spawned) {
                        // When both groups have sprites left, one is picked at random; when
                        // neither has, the slot stays empty.
                        if (scores[39] > 0 && scores[40] > 0) {
                            if (randomInt(2) == 0) spawnBasic(p); else spawnAdvanced(p);
                        } else {
                            if (scores[39] > 0) spawnBasic(p);
                            if (scores[40] > 0) spawnAdvanced(p);
                        }
                    }
                    break;
                }
            }
        }
        setFlag(8);
    }

    private void spawnBasic(PlayerProfile p) {
        // dir is the layer; its speed is 2, 2 or 3 for layers 0, 1 and 2, because layer 0 gets an
        // extra 1.
        int dir = randomInt(3);
        int side = randomInt(2);
        int spd = dir + 1;
        if (dir == 0) spd++;
        switch (side) {
            case 0:
                spawnSprite(p, (byte) 0, (byte) 0, dir, spd, 0, 3);
                break;
            case 1:
                spawnSprite(p, (byte) 1, (byte) 1, dir, -spd, 0, 3);
                break;
        }
    }

    private void spawnAdvanced(PlayerProfile p) {
        // Picks a random entry in row scores[42] of patterns; that row must have at least one
        // entry.
        int typeIdx = randomInt(patternCounts[scores[42]]);
        switch (patterns[patternOffsets[scores[42]] + typeIdx]) {
            case 0:
                // Patterns 0 and 1 use only layers 1 and 2; cases 2 and 3 give the same kind a
                // different action sequence.
                int dir = 1 + randomInt(2);
                int spd = 3;
                switch (randomInt(4)) {
                    case 0: spawnSprite(p, (byte) 2, (byte) 2, dir, spd, 3, 7); break;
                    case 1: spawnSprite(p, (byte) 3, (byte) 3, dir, -spd, 3, 7); break;
                    case 2: spawnSprite(p, (byte) 2, (byte) 10, dir, spd, 3, 7); break;
                    case 3: spawnSprite(p, (byte) 3, (byte) 11, dir, -spd, 3, 7); break;
                }
                break;
            case 1:
                dir = 1 + randomInt(2);
                spd = 2;
                switch (randomInt(4)) {
                    case 0: spawnSprite(p, (byte) 4, (byte) 4, dir, spd, 1, 5); break;
                    case 1: spawnSprite(p, (byte) 5, (byte) 5, dir, -spd, 1, 5); break;
                    case 2: spawnSprite(p, (byte) 4, (byte) 12, dir, spd, 1, 5); break;
                    case 3: spawnSprite(p, (byte) 5, (byte) 13, dir, -spd, 1, 5); break;
                }
                break;
            case 2:
                // Kind 6 always enters from the right, needs two extra taps and deals 6 damage.
                spawnSprite(p, (byte) 6, (byte) 6, randomInt(3), -1, 2, 6);
                break;
        }
    }

    /**
     * scores[51] counts taps and scores[52] counts hits; at most one sprite is hit per tap.
     */
    public final void handleTouch(int x, int y) {
        scores[51]++;
        boolean handled = false;
        for (byte i = 0; i < 25; i++) {
            PlayerProfile p = sprites[i];
            if (p.active && p.action != 4 && (p.kind == 0 || p.kind == 1)) {
                int idx = p.frameStart + p.frame;
                Image img = images[35 + frameIndices[idx]];
                int w = img.getWidth();
                int h = img.getHeight();
                int screenX = p.x + offsetX[idx];
                int screenY = baseY[p.layer] - h + offsetY[idx] + 5;
                // The comparisons are strict, so a tap on the image's edge pixels misses.
                if (x > screenX && x < screenX + w && y > screenY && y < screenY + h) {
                    midlet.onEvent(24);
                    setAction(p, (byte) 4);
                    scores[52]++;
                    // slotOrder[24] keeps the kind of the last sprite hit.
                    slotOrder[24] = p.kind;
                    handled = true;
                    break;
                }
            }
        }

        if (!handled) {
            for (byte i = 0; i < 25; i++) {
                PlayerProfile p = sprites[i];
                // Other kinds are checked only if no sprite of kind 0 or 1 was hit, and each of
                // them is tested on its main image and then on its second image.
                if (p.active && p.action != 4 && p.kind != 0 && p.kind != 1) {
                    int idx = p.frameStart + p.frame;
                    Image img = images[35 + frameIndices[idx]];
                    int w = img.getWidth();
                    int h = img.getHeight();
                    int screenX = p.x + offsetX[idx];
                    int screenY = baseY[p.layer] - h + offsetY[idx];
                    if (x > screenX && x < screenX + w && y > screenY && y < screenY + h) {
                        // extraHits is the extra taps needed; each spends one until the next ends
                        // the sprite.
                        if (p.extraHits == 0) {
                            setAction(p, (byte) 4);
                            if (p.kind != 7 && p.kind != 8 && p.kind != 9) {
                                midlet.onEvent(23);
                            }
                        } else {
                            p.extraHits--;
                        }
                        slotOrder[24] = p.kind;
                        scores[52]++;
                        handled = true;
                        break;
                    }

                    if (p.hasSecondFrame) {
                        int secondIdx = p.secondFrameStart + p.frame;
                        Image smallImg = images[35 + secondFrameIndices[secondIdx]];
                        int smallW = smallImg.getWidth();
                        int smallH = smallImg.getHeight();
                        int secX = p.x + secondOffsetX[secondIdx];
                        int secY = baseY[p.layer] + secondOffsetY[secondIdx];
                        if (x > secX && x < secX + smallW && y > secY && y < secY + smallH) {
                            if (p.extraHits == 0) {
                                setAction(p, (byte) 4);
                                midlet.onEvent(23);
                            } else {
                                p.extraHits--;
                            }
                            slotOrder[24] = p.kind;
                            scores[52]++;
                            handled = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    private void resetTimerA() {
        scores[43] = 0;
        // The counter starts at 0; the spawn thresholds are 100 to 199 normally and 50 to 114 when
        // flag 256 is set.
        scores[44] = 100 + randomInt(100);
        scores[45] = 50 + randomInt(65);
    }

    private void resetTimerB() {
        // Starting the counter at 50 against thresholds of 150 to 249, or 75 to 124, shortens the
        // wait by 50 ticks.
        scores[46] = 50;
        scores[47] = 150 + randomInt(100);
        scores[48] = 75 + randomInt(50);
    }

    private void resetTimerC() {
        // The counter starts at 100, and the threshold is 250 to 399.
        scores[49] = 100;
        scores[50] = 250 + randomInt(150);
    }
}
