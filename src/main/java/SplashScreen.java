/*
 * Shows a white splash with two centred images and drives start-up by time: 300 ms after the
 * canvas is first seen shown it raises event 25 once, and from 3 seconds after construction it
 * raises event 0 on each event 5.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Scene {
    private final GameMIDlet midlet;
    private Image preloaderImage;
    private Image copyrightImage;
    private long startTime;
    private boolean started;
    private GameCanvas canvas;
    private long shownTime;

    public SplashScreen(GameMIDlet midlet, GameCanvas canvas) {
        sizes = new int[]{0, 0, 0, 0};
        startTime = System.currentTimeMillis();
        this.midlet = midlet;
        this.canvas = canvas;
        try {
            preloaderImage = Image.createImage("/preloader.png");
            copyrightImage = Image.createImage("/copyright.png");
        } catch (Exception e) {
        }
    }

    public final void paint(Graphics g, int flags) {
        if (flags == 4) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 96, 65);
            // (96 - width) >> 1 centres horizontally, because minus binds tighter than shift; a
            // 40-pixel-wide image lands at x 28.
            g.drawImage(preloaderImage, 96 - preloaderImage.getWidth() >> 1, 13, 20);
            g.drawImage(copyrightImage, 96 - copyrightImage.getWidth() >> 1, 54, 20);
        }
    }

    public final void handleEvent(byte event) {
        if (event == 5) {
            if (canvas.isShown()) {
                // A shownTime of 0 means the canvas has not been seen yet, so the 300 ms wait
                // counts from the first tick on which it is visible.
                if (shownTime == 0L) {
                    shownTime = System.currentTimeMillis();
                }
                if (!started && System.currentTimeMillis() - shownTime >= 300L) {
                    started = true;
                    midlet.onEvent(25);
                }
            }
            if (System.currentTimeMillis() - startTime >= 3000L) {
                midlet.onEvent(0);
            }
        }
    }

    public final void loadStage(int id) {
    }
}
