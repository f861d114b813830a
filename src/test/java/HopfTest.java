/*
 * Tests the Hopf applet by painting it into an off-screen image and reading pixel colours back.
 * Mouse input and paint both run on the event thread through invokeAndWait, so the image is
 * complete before any pixel is read. Expected positions come from apd, which must match the
 * formula the applet plots.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HopfTest {
    static final int RED = 0xFF0000, BLUE = 0x0000FF, BLACK = 0x000000;
    Hopf applet;
    BufferedImage image = new BufferedImage(340, 350, BufferedImage.TYPE_INT_RGB);

    @Before
    public void open() throws Exception {
        applet = (Hopf) AppletViewer.open("Hopf", 340, 350);
    }

    @After
    public void close() {
        ((Window) applet.getParent()).dispose();
    }

    /** APD for a diastolic interval, the formula that paint plots. */
    static double apd(double di) {
        return 0.06 * (1. - 3000. * Math.exp(-di / 50.) - 1500. * Math.exp(-di / 10.)) + 300.;
    }

    void pressAndDrag(int x, int y, int dx, int dy) throws Exception {
        EventQueue.invokeAndWait(() -> {
            applet.mousePressed(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
            applet.mouseDragged(new MouseEvent(applet, MouseEvent.MOUSE_DRAGGED, 0, 0, dx, dy, 0, false));
        });
    }

    void paint() throws Exception {
        EventQueue.invokeAndWait(() -> {
            Graphics g = image.getGraphics();
            g.setColor(Color.white);
            // The white fill wipes the previous paint, so the second half of the block test reads
            // only the new drawing.
            g.fillRect(0, 0, 340, 350);
            applet.paint(g);
            g.dispose();
        });
    }

    int rgb(int x, int y) {
        // getRGB returns the alpha byte as 0xFF, so it is masked off before comparing with the
        // colour constants.
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    /** Red pixels where the "Conduction Block" label is drawn. */
    int redInLabelArea() {
        int n = 0;
        for (int x = 28; x < 99; x++)
            for (int y = 88; y <= 120; y++)
                if (rgb(x, y) == RED) n++;
        return n;
    }

    @Test
    public void restitutionCurveIsDrawnWithoutConstruction() throws Exception {
        paint();
        // apd(100) ≈ 0.06·(1 − 406.0 − 0.07) + 300 ≈ 275.7, so the curve is looked for at y =
        // (int) 44.3 = 44.
        assertEquals(BLACK, rgb(150, (int) (320. - apd(100))));
        for (int x = 0; x < 340; x++)
            for (int y = 0; y < 350; y++)
                assertTrue("red at " + x + "," + y, rgb(x, y) != RED);
    }

    @Test
    public void longCycleLengthDrawsTheCobweb() throws Exception {
        pressAndDrag(200, 150, 250, 130);
        paint();
        assertEquals(BLUE, rgb(250, 130));
        // ilen = (250 − 20) + (320 − 130) = 420. With apd(150) ≈ 291.1 this gives j = 28 and idi =
        // 128, and apd(98) ≈ 274.7 gives itop = 45.
        int ilen = 250 - 20 + 320 - 130;
        int j = (int) (320. - apd(150));
        int idi = (int) (ilen - apd(150));
        int itop = (int) (320. - apd(idi - 30));
        // Midpoints of the first three cobweb segments: x = 200 from y = 150 to 28, then y = 28
        // from x = 200 to 148 (sampled at 174), then x = 148 from y = 28 to 45.
        assertEquals(RED, rgb(200, (150 + j) / 2));
        assertEquals(RED, rgb((200 + idi + 20) / 2, j));
        assertEquals(RED, rgb(idi + 20, (j + itop) / 2));
        assertEquals(0, redInLabelArea());
    }

    @Test
    public void shortCycleLengthShowsConductionBlock() throws Exception {
        pressAndDrag(100, 250, 110, 250);
        paint();
        assertTrue(redInLabelArea() > 20);
        // a press left of the curve's start is a block too
        pressAndDrag(40, 200, 200, 150);
        paint();
        assertTrue(redInLabelArea() > 20);
    }
}
