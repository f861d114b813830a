/*
 * Runs each test against both ring applets, driving them through their buttons, mouse listener and
 * paint, and reading model fields by reflection. With the press from open held, the model moves
 * only during the test's own paints, which makes exact comparisons of state arrays possible; the
 * last test releases the press to check that. All calls into the applet run on the event thread.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/** The ring applets rnoaltt and rnoaltbit: two models behind the same buttons. */
@RunWith(Parameterized.class)
public class RingTest {
    // the buttons in the order init adds them
    static final int START = 0, FASTER = 1, SLOWER = 2, RESET = 3, RESTART = 4, LARGER = 5, SMALLER = 6;

    @Parameters(name = "{0}")
    public static Object[] classes() {
        return new Object[] {"rnoaltt", "rnoaltbit"};
    }

    @Parameter
    public String name;
    Applet applet;
    Graphics g = new BufferedImage(500, 290, BufferedImage.TYPE_INT_RGB).getGraphics();

    @Before
    public void open() throws Exception {
        applet = AppletViewer.open(name, 500, 290);
        // A held mouse keeps the repaint thread still, so only the test's own paints step the model.
        mouse(MouseEvent.MOUSE_PRESSED);
        settle();
    }

    @After
    public void close() {
        ((Window) applet.getParent()).dispose();
    }

    /**
     * Drains the event queue, waits 100 ms, then drains it again, so anything queued during the
     * wait has run before the test goes on.
     */
    void settle() throws Exception {
        EventQueue.invokeAndWait(() -> {});
        Thread.sleep(100);
        EventQueue.invokeAndWait(() -> {});
    }

    void mouse(int id) throws Exception {
        MouseListener l = (MouseListener) applet;
        MouseEvent e = new MouseEvent(applet, id, 0, 0, 250, 150, 1, false);
        EventQueue.invokeAndWait(() -> {
            if (id == MouseEvent.MOUSE_PRESSED) l.mousePressed(e);
            else l.mouseReleased(e);
        });
    }

    void press(int button) throws Exception {
        // Buttons are found by position, which is why the constants above must follow init's
        // order; the event carries the button as source and its label as command.
        Button b = (Button) applet.getComponent(button);
        EventQueue.invokeAndWait(() -> ((ActionListener) applet).actionPerformed(
                new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
    }

    String label(int button) {
        // Trimmed so labels padded with spaces compare equal to the plain text.
        return ((Button) applet.getComponent(button)).getLabel().trim();
    }

    /** Each paint steps the model 19 times while it runs. */
    void paints(int n) throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (int i = 0; i < n; i++) applet.paint(g);
        });
    }

    Object field(String field) throws Exception {
        // getDeclaredField sees only fields declared on the applet class itself, and get throws
        // IllegalAccessException if the field is private.
        return applet.getClass().getDeclaredField(field).get(applet);
    }

    double number(String field) throws Exception {
        return ((Number) field(field)).doubleValue();
    }

    double[] array(String field) throws Exception {
        // Cloned because the model keeps writing into the same array; without the copy
        // stopAndContinue would compare an array with itself.
        return ((double[]) field(field)).clone();
    }

    /** The wave leaves 20..39 to the left only: h is held at zero to the right of it. */
    void assertOneWayWave() throws Exception {
        paints(15);
        double[] u = array("u");
        assertTrue(u[15] > 0.25);
        for (int i = 60; i < 100; i++) assertTrue("u[" + i + "]", u[i] < 0.25);
    }

    @Test
    public void startSetsAReentrantWaveRunning() throws Exception {
        press(START);
        assertEquals("Stop", label(START));
        assertOneWayWave();
        paints(600);
        double period = number("period"), apd = number("apd");
        assertTrue(period > 0);
        assertTrue(apd > 0 && apd < period);
        assertTrue(number("apdo") > 0);
    }

    @Test
    public void stopAndContinue() throws Exception {
        press(START);
        paints(5);
        press(START);
        assertTrue(label(START).equals("Cont.") || label(START).equals("Continue"));
        double[] stopped = array("u");
        paints(10);
        // Zero tolerance: while stopped, paint must not step the model at all.
        assertArrayEquals(stopped, array("u"), 0);
        press(START);
        assertEquals("Stop", label(START));
        paints(10);
        assertFalse(Arrays.equals(stopped, array("u")));
    }

    @Test
    public void fasterStopsAtTwoMillisecondsAndSlowerUndoesIt() throws Exception {
        // Four presses reach nspeed 2 with the label intact; a fifth leaves nspeed at 2 but blanks
        // the label, and Slower takes it back to 4.
        for (int i = 0; i < 4; i++) press(FASTER);
        assertEquals(2, number("nspeed"), 0);
        assertEquals("Faster", label(FASTER));
        press(FASTER);
        assertEquals(2, number("nspeed"), 0);
        assertEquals("", label(FASTER));
        press(SLOWER);
        assertEquals(4, number("nspeed"), 0);
        assertEquals("Faster", label(FASTER));
    }

    @Test
    public void restartMeasuresAnewAndResetRestsTheRing() throws Exception {
        press(START);
        paints(500);
        double period = number("period");
        assertTrue(period > 0);
        press(RESTART);
        assertOneWayWave();
        // the wave's first arrival at point 34 clears the period, the second measures it anew
        for (int i = 0; i < 400 && number("period") == period; i++) paints(1);
        assertEquals(0, number("period"), 0);
        // Both waiting loops are capped at 400 single paints, so a change that never comes ends in
        // a failed assertion instead of a hang.
        for (int i = 0; i < 400 && number("period") == 0; i++) paints(1);
        // The re-measured period must agree with the first to within a tenth.
        assertEquals(period, number("period"), period / 10);
        press(RESET);
        paints(100);
        double[] u = array("u");
        // Bounded by nx, not u.length, so only points inside the ring are checked.
        for (int i = 0; i < number("nx"); i++) assertEquals("u[" + i + "]", 0, u[i], 0.01);
    }

    @Test
    public void ringSizeChangesWithinItsLimits() throws Exception {
        int nx = (int) number("nx");
        // Twenty Smaller presses and, later, twenty Larger presses bring nx back to its starting
        // value, which the check after them relies on.
        for (int i = 0; i < 20; i++) press(SMALLER);
        press(START);
        paints(500);
        double smallRing = number("period");
        assertTrue(smallRing > 0);

        // the new points copy the state of the last point
        int last = (int) number("nx") - 1;
        press(LARGER);
        assertEquals(last + 6, number("nx"), 0);
        for (String state : new String[] {"u", "h", "f"}) {
            double[] v = array(state);
            for (int i = last + 1; i <= last + 5; i++) assertEquals(state + i, v[last], v[i], 0);
        }
        for (int i = 0; i < 19; i++) press(LARGER);
        assertEquals(nx, number("nx"), 0);
        press(RESTART);
        paints(500);
        // The test expects the larger ring to take longer per lap, so its period must exceed the
        // one measured on the small ring.
        assertTrue(smallRing + " < " + number("period"), smallRing < number("period"));

        // Larger stops at 375 points and then shows a blank label; the loop ends on that blank
        // label, with 10 presses as a bound.
        for (int i = 0; i < 10 && !label(LARGER).isEmpty(); i++) {
            press(LARGER);
            assertTrue(number("nx") <= 375);
        }
        assertEquals("", label(LARGER));
        assertEquals(375, number("nx"), 0);
        press(LARGER);
        assertEquals(375, number("nx"), 0);
        press(SMALLER);
        assertEquals("Increase ring size by 5 pts.", label(LARGER));
        for (int i = 0; i < 100 && !label(SMALLER).isEmpty(); i++) {
            press(SMALLER);
            assertTrue(number("nx") >= 40);
        }
        assertEquals("", label(SMALLER));
        assertEquals(40, number("nx"), 0);
        press(LARGER);
        assertEquals("Decrease ring size by 5 pts.", label(SMALLER));
    }

    /**
     * The timeout bounds the polling loop below, which would otherwise wait forever if the release
     * never let the model run.
     */
    @Test(timeout = 20000)
    public void heldMouseHoldsTheModelStill() throws Exception {
        press(START);
        double[] held = array("u");
        // 300 ms with the mouse held must leave u exactly as it was, even though the wave is
        // running.
        Thread.sleep(300);
        assertArrayEquals(held, array("u"), 0);
        // Once released, the model changes without any test paint; the loop polls until it does.
        mouse(MouseEvent.MOUSE_RELEASED);
        while (Arrays.equals(held, array("u"))) Thread.sleep(50);
    }
}
