/*
 * Drives the whole application in one JVM: start-up with its licence checks, Escape handling in
 * the About and nag dialogs, and exit saving the View menu. Dialogs appear on the event thread, so
 * the tests poll the window list for them and act on them through invokeLater or invokeAndWait.
 * The helpers find components by type and button text and close message boxes. Nothing resets App,
 * Frame or the settings file between tests, so the tests share them.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import appGUI.AboutBox;
import appGUI.Frame;
import appGUI.LicenseDialog;
import appGUI.LicenseNagDialog;

import com.sun.jna.Native;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import libexternal.License;

import org.junit.Test;

public class DiskFerretTest
{
    static Dialog waitFor(Predicate<Dialog> p) throws Exception
    {
        // Polls every 100 ms for up to 300 rounds, about 30 seconds, and fails when no showing
        // dialog passes the predicate.
        for (int i = 0; i < 300; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && p.test((Dialog)w)) return (Dialog)w;
        throw new AssertionError("no such dialog");
    }

    /**
     * The first component of type c in the container, or null.
     */
    @SuppressWarnings("unchecked")
    static <T> T find(Container parent, Class<T> c, String text)
    {
        for (Component comp : parent.getComponents())
        {
            // text may be given only for button types, because the component is cast to
            // AbstractButton to read it.
            if (c.isInstance(comp) && (text == null || text.equals(((AbstractButton)comp).getText()))) return (T)comp;
            // Searches depth first: a component's children are searched before its later siblings.
            T found = comp instanceof Container ? find((Container)comp, c, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Closes the next message box and returns its message.
     */
    static String message() throws Exception
    {
        Dialog d = waitFor(w -> w instanceof JDialog && find(w, JOptionPane.class, null) != null);
        String msg = find(d, JOptionPane.class, null).getMessage().toString();
        // Disposes the box later on the event thread, once its message has been read.
        SwingUtilities.invokeLater(d::dispose);
        return msg;
    }

    static String keys()
    {
        byte[] act = new byte[256], lic = new byte[256];
        // Reads the stored activation and licence keys into 256-byte buffers; Native.toString
        // stops at the first zero byte.
        License.INSTANCE.ReadKeys(act, lic);
        return Native.toString(act) + "|" + Native.toString(lic);
    }

    @Test
    public void startRefusesEveryKeyAndGoesOnUnlicensed() throws Exception
    {
        DiskFerret.main(new String[0]);
        // On start the first message reports an invalid key, then the licence dialog appears while
        // the main window stays showing.
        assertTrue(message().toLowerCase().contains("invalid"));
        Dialog dlg = waitFor(d -> d instanceof LicenseDialog);
        assertTrue(DiskFerret.get().isShowing());
        assertTrue(new File(App.getSettingsDirectory(), "DiskFerret.xml").exists());

        // Activate stores the key and validates again: refused again, and the dialog comes back.
        SwingUtilities.invokeLater(() -> {
            find(dlg, JTextField.class, null).setText("ABCD-1234");
            find(dlg, AbstractButton.class, "Activate").doClick();
        });
        assertTrue(message().toLowerCase().contains("invalid"));
        // A LicenseDialog other than the first shows that validation ran again.
        Dialog again = waitFor(d -> d instanceof LicenseDialog && d != dlg);
        // The typed key is stored as both the activation key and the licence key.
        assertEquals("ABCD-1234|ABCD-1234", keys());
        SwingUtilities.invokeLater(() -> find(again, AbstractButton.class, "Cancel").doClick());
        // Waits up to ten seconds for Cancel to close the dialog.
        for (int i = 0; i < 100 && again.isShowing(); i++) Thread.sleep(100);
        assertNotEquals(2, App.get().getLicenseStatus());

        // Releasing shows the server's refusal and keeps the keys.
        SwingUtilities.invokeLater(() -> App.get().ReleaseLicense());
        assertTrue(message().contains("licence server"));
        assertEquals("ABCD-1234|ABCD-1234", keys());
    }

    @Test
    public void escapeClosesDialogsButNotTheNag() throws Exception
    {
        SwingUtilities.invokeLater(() -> new AboutBox().setVisible(true));
        Dialog about = waitFor(d -> d instanceof AboutBox);
        // The About text must start with the program name and App's version.
        assertTrue(find(about, JTextArea.class, null).getText().startsWith("DiskFerret " + App.get().getVersion()));
        pressEscape(about);
        assertTrue(!about.isShowing());

        SwingUtilities.invokeLater(() -> new LicenseNagDialog(false));
        Dialog nag = waitFor(d -> d instanceof LicenseNagDialog);
        // Escape leaves the nag open; only its Cancel button closes it.
        pressEscape(nag);
        assertTrue(nag.isShowing());
        SwingUtilities.invokeAndWait(() -> find(nag, AbstractButton.class, "Cancel").doClick());
        assertTrue(!nag.isShowing());
    }

    static void pressEscape(Dialog d) throws Exception
    {
        // Sends the key press to the root pane, where a dialog's Escape binding is looked up, then
        // gives the close 300 ms to take effect.
        SwingUtilities.invokeAndWait(() -> ((JDialog)d).getRootPane().dispatchEvent(new KeyEvent(((JDialog)d).getRootPane(),
            KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
        Thread.sleep(300);
    }

    @SuppressWarnings("removal")
    @Test
    public void exitSavesTheViewMenu() throws Exception
    {
        Frame frame = Frame.get();
        // Turns Size off and Duplicates on, so the saved View element shows both values.
        frame.menuViewSize.setState(false);
        frame.menuViewDuplicates.setState(true);
        // The checkExit that throws lets App.exit save the settings and return here instead of
        // ending the JVM, while every other permission is allowed; the finally block removes the
        // manager again.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {}
            public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try { App.get().exit(); }
        catch (SecurityException e) {}
        finally { System.setSecurityManager(null); }

        String xml = new String(Files.readAllBytes(new File(App.getSettingsDirectory(), "DiskFerret.xml").toPath()));
        // Whitespace is stripped so the check does not depend on indentation; menu states are
        // written as 0 and 1.
        assertTrue(xml.replaceAll("\\s", "").contains("<View><Size>0</Size><Type>0</Type><Top>0</Top><Duplicates>1</Duplicates></View>"));
        // A fresh Config reads the saved Size as false even with true as the default.
        assertTrue(!new Config().getNodeBooleanContent(true, "UI", "Menu", "View", "Size"));
    }
}
