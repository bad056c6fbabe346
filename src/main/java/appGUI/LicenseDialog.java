/*
 * Lays out a dialog with a key field and Activate and Cancel buttons. Activate passes the trimmed
 * text to the licence library as both keys and closes the dialog. When the constructor got
 * fValidate, it then asks App to validate the licence again. Cancel, and Escape through
 * JSmartDialog, only close the dialog.
 */
package appGUI;

import app.App;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import libexternal.License;

/**
 * Asks for a licence key. Activate stores it and, with fValidate, validates the licence again;
 * Cancel leaves the program unlicensed.
 */
@SuppressWarnings("serial")
public class LicenseDialog extends JSmartDialog
{
    private JTextField keyField_ = new JTextField(30);

    public LicenseDialog(String activationKey, final boolean fValidate)
    {
        setTitle("DiskFerret License");
        setIconImage(App.get().getAppImage());
        // The field starts out holding the key passed in.
        keyField_.setText(activationKey);

        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(new JLabel("Enter your license key:"), BorderLayout.NORTH);
        panel.add(keyField_, BorderLayout.CENTER);

        JButton btnActivate = new JButton("Activate");
        JButton btnCancel = new JButton("Cancel");
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnActivate);
        buttons.add(btnCancel);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        // Pressing Enter in the dialog presses Activate.
        getRootPane().setDefaultButton(btnActivate);

        btnActivate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                String key = keyField_.getText().trim();
                // The same trimmed text is stored as the activation key and as the licence key.
                License.INSTANCE.StoreKeys(key, key);
                dispose();
                if (fValidate) App.get().ValidateLicense(true);
            } });
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { dispose(); } });

        pack();
        // The dialog is centred over the main frame's container.
        setLocationRelativeTo(Frame.get().getContainer());
    }
}
