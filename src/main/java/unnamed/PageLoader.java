/*
 * Turns markup bytes into the displayed page and maps tag names to element objects. loadPage
 * parses the content with the parser ServiceLocator supplies and requires a Page root. It installs
 * that page on the shared UiCanvas, activates it and brings the canvas to the front with
 * showCanvas, which the dialog code also calls to return from a dialog. The two factory methods
 * give a new element per call, or null for a name they do not know.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;

/**
 * This class creates a page from an XML stream.
 *
 */

public final class PageLoader {

    public static final void loadPage(byte[] content) throws IllegalArgumentException {
        try {
            // The overlay is on only while parsing and switching; the finally block turns it off
            // even when parsing throws or the root is not a Page.
            UiCanvas.getInstance().setOverlayActive(true);

            XmlParser parser = ServiceLocator.getImplementation();
            NodeContainer root = parser.parse(new ByteArrayInputStream(content));
            if (root instanceof Page) {
                Page page = (Page) root;
                // Installs the page on the canvas before activate runs on it.
                UiCanvas.getInstance().setScreen(page);
                page.activate();

                System.gc();    // free memory

                showCanvas();
            } else {
                throw new DetailedException(new ErrorInfo("Error - root element is not SKML page", null, 4));
            }
        } finally {
            UiCanvas.getInstance().setOverlayActive(false);
        }
    }


    public static void showCanvas() {
        UiCanvas canvas = UiCanvas.getInstance();
        try {
            // If we are already displayed, DON'T popup the screen!
            Display display = Display.getDisplay(AppController.instance.midlet);
            // The current displayable is set again only when it differs, which avoids re-showing a
            // canvas that is already visible.
            if (display.getCurrent() != canvas) {
                display.setCurrent(canvas);
            }
        } catch (RuntimeException re) {
            AppController.instance.reportError(new ErrorInfo("PageCreator.showPage", re.toString(), 1));
        }
    }


    /**
     * Names carry a system.skml: prefix; ticker gives a Dialog, and channel maps to ChannelConfig,
     * which createElement has no name for.
     */
    public static SkmlElement createSystemElement(String elementName) {
        if ("system.skml:page".equals(elementName)) {
            return new Page();
        } else if ("system.skml:container".equals(elementName)) {
            return new Container();
        } else if ("system.skml:image".equals(elementName)) {
            return new SkmlImage();
        } else if ("system.skml:label".equals(elementName)) {
            return new Label();
        } else if ("system.skml:button".equals(elementName)) {
            return new ButtonWidget();
        } else if ("system.skml:list".equals(elementName)) {
            return new ListLayout();
        } else if ("system.skml:ticker".equals(elementName)) {
            return new Dialog();
        } else if ("system.skml:video".equals(elementName)) {
            return new VideoElement();
        } else if ("system.skml:softkey".equals(elementName)) {
            return new Softkey();
        } else if ("system.skml:input".equals(elementName)) {
            return new TextInputField();
        } else if ("system.skml:line".equals(elementName)) {
            return new LineShape();
        } else if ("system.skml:rect".equals(elementName)) {
            return new RectangleShape();
        } else if ("system.skml:ellipse".equals(elementName)) {
            return new EllipseShape();
        } else if ("system.skml:channel".equals(elementName)) {
            return new ChannelConfig();
        } else if ("system.skml:menu".equals(elementName)) {
            return new Menu();
        } else if ("system.skml:menuitem".equals(elementName)) {
            return new MenuItem();
        } else {
            return null;
        }
    }


    /**
     * Takes capitalised tag names; unlike createSystemElement it also knows Object and Collection,
     * and Ticker likewise gives a Dialog.
     */
    public static SkmlElement createElement(String elementName) {
        if ("Page".equals(elementName)) {
            return new Page();
        } else if ("Container".equals(elementName)) {
            return new Container();
        } else if ("Image".equals(elementName)) {
            return new SkmlImage();
        } else if ("Label".equals(elementName)) {
            return new Label();
        } else if ("Button".equals(elementName)) {
            return new ButtonWidget();
        } else if ("List".equals(elementName)) {
            return new ListLayout();
        } else if ("Ticker".equals(elementName)) {
            return new Dialog();
        } else if ("Video".equals(elementName)) {
            return new VideoElement();
        } else if ("Softkey".equals(elementName)) {
            return new Softkey();
        } else if ("Object".equals(elementName)) {
            return new PropertyMap();
        } else if ("Input".equals(elementName)) {
            return new TextInputField();
        } else if ("Line".equals(elementName)) {
            return new LineShape();
        } else if ("Rect".equals(elementName)) {
            return new RectangleShape();
        } else if ("Ellipse".equals(elementName)) {
            return new EllipseShape();
        } else if ("Menu".equals(elementName)) {
            return new Menu();
        } else if ("MenuItem".equals(elementName)) {
            return new MenuItem();
        } else if ("Collection".equals(elementName)) {
            return new NodeCollection();
        } else {
            return null;
        }
    }

}
