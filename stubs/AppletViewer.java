// Stand-in for the applet host (a browser's plug-in or appletviewer, neither of which JDK 17 has).
// It does the host's part and no more: it reads what an <applet code width height> tag gives from
// the command line, puts the applet in a window and calls its life-cycle methods.
import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AppletViewer {

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java -cp target/classes AppletViewer <applet class> <width> <height>");
            System.exit(2);
        }
        open(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
    }

    /** Creates the named applet at the given size in a window, starts it and returns it running. */
    public static Applet open(String name, int width, int height) throws Exception {
        // No AppletStub is set, so getParameter throws here, unlike under a real host.
        final Applet applet = (Applet) Class.forName(name).getDeclaredConstructor().newInstance();
        applet.setPreferredSize(new Dimension(width, height));
        Frame frame = new Frame(name);
        frame.add(applet);
        // pack() makes the window displayable, as the applets call createImage in init.
        frame.pack();
        applet.init();
        applet.start();
        frame.validate();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        frame.setVisible(true);
        return applet;
    }
}
