/*
 * Draws a loading screen: a header of three images and, once setProgress reports more than one
 * step, a white bordered bar whose fill grows with progress.
 */
import javax.microedition.lcdui.Graphics;

public class ProgressScreen extends Scene {
    public ProgressScreen() {
        sizes = new int[]{1, 3, 32, 3};
    }

    public final void paint(Graphics g, int layer) {
        if (layer == 4) {
            // Limits the header images to the top 55 rows, then restores the full 96 by 65 area.
            g.setClip(0, 0, 96, 55);
            g.drawImage(images[32], 0, 0, 20);
            g.drawImage(images[33], 0, 1, 20);
            g.drawImage(images[34], 44, 1, 20);
            g.setClip(0, 0, 96, 65);
        }

        if (layer == 8 && total > 1 && progress < total) {
            g.setColor(0xFFFFFF);
            g.fillRect(5, 56, 1, 4);
            g.fillRect(90, 56, 1, 4);
            g.fillRect(6, 55, 84, 1);
            g.fillRect(6, 60, 84, 1);
            // The fill is 82 * progress / (total - 1) pixels, so progress total - 1 fills all 82;
            // for total 5 and progress 2 it is 41.
            g.fillRect(7, 57, 82 * progress / (total - 1), 2);
        }
    }

    public final void loadStage(int id) {
        resources.cacheImage(1, 6, 1, 26 + id, false);
    }

    public final void setProgress(int current, int max) {
        progress = current;
        total = max;
        setFlag(8);
    }

    public final void handleEvent(byte event) {
    }

    private int progress = 0;
    private int total = 0;
}
