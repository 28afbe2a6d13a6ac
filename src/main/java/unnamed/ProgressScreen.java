package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * The screen shown while the client recovers by a sync after a critical error. It follows the
 * sync's progress; on completion it returns false, so that the home page is loaded in its place.
 */
public final class ProgressScreen extends Form implements ProgressListener {
    private final AppController controller;
    private final Gauge gauge;

    public ProgressScreen(AppController controller) {
        super(Localization.getString("updating_title"));
        this.controller = controller;
        append(Localization.getString("updating_after_error"));
        gauge = new Gauge(Localization.getString("please_wait"), false, 100, 0);
        append(gauge);
    }

    public void show() {
        Display.getDisplay(controller.midlet).setCurrent(this);
    }

    /** States 1 (updating) and 2 (saving) move the gauge, 0 with a negative code is an error, 5 the end. */
    public boolean onProgress(int state, int code, int done, int total) {
        if (state == 5) {
            gauge.setValue(100);
            gauge.setLabel(Localization.getString("complete"));
            return false;
        }
        if (code < 0) {
            gauge.setLabel(Localization.getString("error") + " " + code);
        } else if (total > 0) {
            gauge.setValue(Math.min(100, (int) (100L * done / total)));
        }
        return true;
    }
}
