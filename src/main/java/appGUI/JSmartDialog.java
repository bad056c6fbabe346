package appGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * A dialog that Escape closes; a subclass may override escape to do otherwise.
 */
@SuppressWarnings("serial")
public class JSmartDialog extends JDialog
{
    public JSmartDialog()
    {
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) { escape(e); }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public void escape(ActionEvent e)
    {
        dispose();
    }
}
