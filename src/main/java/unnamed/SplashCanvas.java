/*
 * Shows a startup screen: a full splash image, an animated four-frame wait strip with a localized
 * one_moment caption, or just the caption. showNotify starts a task that repaints the canvas
 * periodically, and hideNotify cancels it, so the animation runs only while the canvas is visible.
 * Each paint advances frame through 0 to 3 unless the full splash is shown.
 */
package unnamed;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
    private boolean blackBackground;
    public boolean splashShown;
    /**
     * Zero until the first paint fills it from getWidth and getHeight.
     */
    public int width;
    public int height;
    public int centerX;
    public int centerY;
    private TimerTask repaintTask;

    private Image splashImage;

    public int frame;
    public int dotWidth;


    public SplashCanvas(boolean isFullScreen, boolean isBlack) {
        setFullScreenMode(isFullScreen);
        blackBackground = isBlack;
        height = width = 0;
        splashShown = false;
    }

    public final void showNotify() {
        repaintTask = new TimerTask() {
            public final void run() {
                SplashCanvas.this.repaint();
            }
        };
        // Repaints begin 30 ms after showing and repeat every 250 ms on the shared
        // AppController.timer.
        AppController.timer.schedule(repaintTask, 30, 250);
    }

    public final void hideNotify() {
        // Cancelling and clearing the task stops repaints while hidden; a later showNotify
        // schedules a fresh task.
        if (repaintTask != null) repaintTask.cancel();
        repaintTask = null;
    }

    public final void paint(Graphics g) {

        if (height == 0 || width == 0) {
            height = this.getHeight();
            width = this.getWidth();
            centerX = width / 2;
            centerY = height / 2;
        }

        // Images load only for a black background. splash.png is preferred; otherwise wait.png is
        // treated as a strip of four equal frames. If both fail, splashImage stays null and
        // loading is retried on each paint.
        if (splashImage == null && blackBackground) {
            try {
                splashImage = Image.createImage("/" + "splash" + ".png");
                splashShown = true;
            }
            catch (IOException ex) {
                try {
                    splashImage = Image.createImage("/" + "wait" + ".png");
                    // Example: a 40-pixel-wide wait.png gives 10-pixel frames.
                    dotWidth = splashImage.getWidth() / 4;
                } catch (IOException e) {
                    dotWidth = 10;
                }
            }
        }

        if (blackBackground) {
            g.setColor(0x00000000);
            g.fillRect(0, 0, width, height);
        }
        
        g.setColor(0x00ffffff);
        try {
            if (splashImage != null) {
                if (!splashShown) {
                    // The clip exposes one frame at the centre, and shifting the image left by
                    // frame * dotWidth brings that frame into view. For example, frame 2 of
                    // 10-pixel frames shows image columns 20 to 29.
                    g.setClip(centerX, centerY, dotWidth, splashImage.getHeight());
                    g.drawImage(splashImage, centerX - frame * dotWidth, centerY, Graphics.LEFT | Graphics.TOP);
                    g.setClip(0, 0, width, height);
                    // The caption sits 4 pixels below the image height measured from the top, not
                    // from the centre.
                    g.drawString(Localization.getString("one_moment"), centerX, splashImage.getHeight() + 4, Graphics.HCENTER | Graphics.TOP);
                }
                else
                    g.drawImage(splashImage, centerX - splashImage.getWidth() / 2, 0, Graphics.LEFT | Graphics.TOP);
            }
            else {
                // Without an image, the caption is placed at three quarters of the screen height.
                g.drawString(Localization.getString("one_moment"), centerX, height - height / 4, Graphics.HCENTER | Graphics.BASELINE);
            }
        }
        catch (Exception ex) {
        }

        // frame advances even after a drawing failure, which is swallowed above; the full splash
        // image does not animate.
        if (!splashShown) frame = (frame + 1) % 4;
    }
}
