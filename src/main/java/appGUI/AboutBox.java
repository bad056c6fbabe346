/*
 * Shows the modal-style About dialog: a banner image above a read-only text block with product
 * name and version, and an OK button that closes it. Components are built lazily by getters on
 * first use and placed at fixed pixel positions in a panel with no layout manager. The text says
 * "Lite" when App runs as an applet.
 */
package appGUI;

import app.App;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class AboutBox extends JSmartDialog implements ActionListener 
{
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;

	private JButton okBtn = null;

	private JTextArea jTextArea = null;

	private JLabel jLabel = null;
	/**
	 * Only the OK button registers this dialog as its listener, so any action received means the
	 * dialog should close.
	 */
	public void actionPerformed(ActionEvent e)
	{
	    dispose();
	}

	public AboutBox()
	{
	    initialize();
	}

	private void initialize()
	{
        setIconImage(App.get().getAppImage());
	    // The fixed size is chosen to fit the absolute bounds below; moving a component beyond
	    // about 375 by 270 pixels would clip it.
	    setSize(380, 311);    
	    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    setTitle("About DiskFerret");
	    setContentPane(getJContentPane());
	}

	private JPanel getJContentPane()
	{
	    if(jContentPane == null){
	        jLabel = new JLabel();
	        // The small negative offsets let the image run to the panel's top-left edge.
	        jLabel.setBounds(new Rectangle(-3, -2, 375, 200));
	        jLabel.setIcon(new ImageIcon(getClass().getResource("images/disk_image.jpg")));
	        jLabel.setText("");
	        jContentPane = new JPanel();
	        // With a null layout each component shows only where its own bounds or size and
	        // location are set.
	        jContentPane.setLayout(null);
	        jContentPane.setBackground(SystemColor.control);
	        jContentPane.add(getOkBtn(), null);
	        jContentPane.add(getJTextArea(), null);
	        // The label is added last, and Swing paints later children beneath earlier ones, so
	        // the button and text stay above the image.
	        jContentPane.add(jLabel, null);
	    }
	    return jContentPane;
	}

	private JButton getOkBtn()
	{
	    if(okBtn == null){
	        okBtn = new JButton();
	        okBtn.setPreferredSize(new Dimension(60, 22));
	        okBtn.setSize(new Dimension(60, 22));
	        okBtn.setText("OK");
	        okBtn.setFont(new Font("Dialog", Font.PLAIN, 11));
	        okBtn.setLocation(new Point(300, 242));
	        okBtn.addActionListener(this);
	    }
	    return okBtn;
	}

	private JTextArea getJTextArea()
	{
	    if(jTextArea == null){
	        jTextArea = new JTextArea();
	        // Sits just below the 200-pixel-high image and to the left of the OK button.
	        jTextArea.setBounds(new Rectangle(10, 213, 234, 58));
	        jTextArea.setFont(new Font("Arial", Font.PLAIN, 11));
	        jTextArea.setBackground(SystemColor.control);
	        jTextArea.setEditable(false);
	        
	        if (App.isApplet()) jTextArea.setText("DiskFerret Lite " + App.get().getVersion() + "\n(c)Copyright 2009-2012.  All Rights Reserved.\nNorthwind Tools, Inc.");
	        else jTextArea.setText("DiskFerret " + App.get().getVersion() + "\n(c)Copyright 2009-2012.  All Rights Reserved.\nNorthwind Tools, Inc.");
	    }
	    return jTextArea;
	}
}
