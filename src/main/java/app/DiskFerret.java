/*
 * Builds the one top-level window on the first call to get(), and sends a click on its close box
 * to App.get().exit() instead of closing the window itself. main queues the whole start on the
 * Swing event thread: the settings are asked for first, then the window takes Frame's menu bar and
 * panel and is sized, centred and shown, and only after that does the license check run.
 */
package app;

import appGUI.Frame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The program's window, and its start.
 */
@SuppressWarnings("serial")
public class DiskFerret extends JFrame
{
    private static DiskFerret diskFerret_;

    public static final DiskFerret get()
    {
        if (diskFerret_ == null) diskFerret_ = new DiskFerret();
        return diskFerret_;
    }

    private DiskFerret()
    {
        setIconImage(App.get().getAppImage());
        setTitle("DiskFerret");
        // With DO_NOTHING_ON_CLOSE the close box neither hides nor disposes the window; ending the
        // program is left to App.get().exit() in the listener below.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { App.get().exit(); }
        });
    }

    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                // The settings are asked for before Frame.get() first builds the panel, whose
                // constructor reads the View menu states from them.
                App.get().getConfig();
                DiskFerret df = DiskFerret.get();
                df.setJMenuBar(Frame.get().getMenuBar());
                df.setContentPane(Frame.get());
                df.setSize(1000, 700);
                df.setLocationRelativeTo(null);
                df.setVisible(true);
                App.get().ValidateLicense(false);
            }
        });
    }
}
