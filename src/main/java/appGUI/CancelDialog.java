package appGUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shown while a job runs: an icon, a message and Cancel. Cancel, Escape and the close box send
 * WINDOW_CLOSING, which the job listens for to stop; the dialog stays until the job hides it.
 */
@SuppressWarnings("serial")
public class CancelDialog extends JSmartDialog
{
    public CancelDialog(String title, String message, String iconResource)
    {
        setTitle(title);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        JLabel label = new JLabel(message, new ImageIcon(Frame.class.getResource(iconResource)), JLabel.LEADING);
        label.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { close(); }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(cancel);
        getContentPane().add(label, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(Frame.get().getContainer());
    }

    public void escape(ActionEvent e)
    {
        close();
    }

    private void close()
    {
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }
}
