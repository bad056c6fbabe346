/*
 * Builds and shows a modal dialog asking the user to buy a license, reporting how many days the
 * program has been installed. When the constructor's flag is set, it fetches an offer page over
 * the network. If that text is non-empty, it replaces the standard message and an extra buy button
 * is added. The fetched page and the purchase page opened depend on whether the days used are
 * still within the evaluation period. The constructor ends by showing the dialog, which is
 * disposed through Cancel or the window's close control.
 */
package appGUI;

import app.App;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Dialog to nag you to buy a license.<p>
 *
 */
public class LicenseNagDialog extends JSmartDialog
  {
  /**
   * lotto decides whether the network offer is looked up at all; with false the dialog shows the
   * fixed message with just Cancel and Purchase.
   */
  public LicenseNagDialog(boolean lotto)
    {
    // Init the dialog
    setIconImage(Toolkit.getDefaultToolkit().createImage(Frame.class.getResource("images/DiskFerret32.png")));
    setResizable(false);
    setModal(true);
    setTitle("Please Purchase a License of DiskFerret");
    getContentPane().setLayout(new BorderLayout());
    // Base size; it grows to 480x480 further down when an offer message replaces the standard
    // text.
    setSize(480, 320);
    setLocationRelativeTo(Frame.get().getContainer());
    
    // Init the panels
    JPanel panelTop = new LicensePanel();                                                     
    JPanel panelMid = new JPanel();
    JPanel panelBot = new JPanel();
    JPanel panelMessage = new JPanel();
    // Top and bottom panels use absolute positioning, so every child added to them needs explicit
    // bounds, as the buttons get below.
    panelTop.setLayout(null);
    panelMid.setLayout(new BorderLayout());
    panelBot.setLayout(null);
    panelMessage.setLayout(new BorderLayout());
    panelTop.setBorder(BorderFactory.createLineBorder(Color.black));
    panelMessage.setBorder(BorderFactory.createTitledBorder(""));
    panelMid.setBorder(new EmptyBorder(4, 4, 4, 4));
    panelBot.setBorder(new EmptyBorder(4, 4, 4, 4));
    
    // Add the labels
    JLabel labelDays = new JLabel("DiskFerret has been installed " +
                                  "on this computer for " + App.get().daysUsed() + " days.\n\n\n");  
    JLabel labelMsg = new JLabel();
    labelMsg.setVerticalAlignment(SwingConstants.TOP);
    labelMsg.setBackground(SystemColor.control);
    String msg = "<html><p></p><p>Please support continued development of the software " +
                 "by purchasing a license.</p>";
    msg += "<p></p><p>Note that DiskFerret is not free software. After a 30 day " +
           "evaluation period you must either buy a license or remove the software " +
           "from your computer.</p></html>";
    labelMsg.setText(msg);                          
                                          
    // Determine if lottery is open and show appropriate message
    String lottoMsg = "";
    if (lotto)
      {
      // Note that if the message is empty, no lottery code/button will be displayed
      if (App.get().daysUsed() <= App.get().evalDuration())
        {                                                  
        // Days used up to and including the evaluation length fetch the evaluation offer; e.g. if
        // evalDuration returned 30, day 30 fetches this page and day 31 the post-evaluation one.
        lottoMsg = getURLAsString("http://vendor.example/msgEvaluationDiscount.html");
        }
      else
        {                                                  
        lottoMsg = getURLAsString("http://vendor.example/msgPostEvaluationDiscount.html");
        }
      }
    
    // Show the lottery message
    if (lottoMsg.length() != 0)
      {                                            
      // Show the special big text message
      setSize(480, 480);
      // If the fetch failed partway, this text may be only the lines read before the error.
      labelMsg.setText(lottoMsg);
      JButton btnBuyNow = new JButton("Buy it Now!");
      btnBuyNow.setFont(new Font("Arial", Font.BOLD, 12));
      btnBuyNow.setBackground(Color.orange);
      btnBuyNow.setForeground(Color.blue);
      // At x 300 this button sits right of Cancel and Purchase, which together span x 4 to 208.
      btnBuyNow.setBounds(300, 4, 120, 24);
      panelBot.add(btnBuyNow);
      btnBuyNow.addActionListener(new ActionListener()
        { public void actionPerformed(ActionEvent e)
          { 
          try
            {                    
            // Uses the same day test as the fetch above, so the purchase page matches the offer
            // that was shown.
            String sUrl = App.get().daysUsed() <= App.get().evalDuration() ?
                            "http://vendor.example/buyEvaluationDiscount.html" :
                            "http://vendor.example/buyPostEvaluationDiscount.html";
            // Hands the URL to the Windows default handler through rundll32; where that command
            // cannot run, exec throws an IOException, which is only printed.
            Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+sUrl);
            }
          catch(IOException exc)
            { exc.printStackTrace(); } // Unable to display page    
          } });

      }
                                                             
    // Create the buttons
    JButton btnCancel = new JButton("Cancel");
    JButton btnBuy = new JButton("Purchase");
    
    // Create layout
    panelTop.setPreferredSize(new Dimension(480, 100));
    panelBot.setPreferredSize(new Dimension(480, 34));
    // Parity of a random 0 to 99 picks one of two button orders, each about half the time.
    boolean even = (int)(Math.random()*100) % 2 == 0;
    // When even, Purchase sits at x 4 and Cancel at 108; otherwise they swap. The default button
    // set below is in either case the one at x 4.
    btnCancel.setBounds(even ? 108 : 4, 4, 100, 24);
    btnBuy.setBounds(even ? 4 : 108, 4, 100, 24);
    getContentPane().add(panelTop, BorderLayout.NORTH);
    getContentPane().add(panelMid, BorderLayout.CENTER);
    getContentPane().add(panelBot, BorderLayout.SOUTH);
    panelMessage.add(labelDays, BorderLayout.NORTH);
    panelMessage.add(labelMsg, BorderLayout.CENTER);
    panelMid.add(panelMessage, BorderLayout.CENTER);
    panelBot.add(btnCancel);
    panelBot.add(btnBuy);
    
    // Add event listeners
    btnCancel.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent e){ cancelDialog(); } });
    btnBuy.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent e){ 
        try {Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler http://vendor.example/buy.html");}
          catch(IOException exc){exc.printStackTrace();} 
        } });
    
    // Set default button
    getRootPane().setDefaultButton(even ? btnBuy : btnCancel);        
    // Being modal, the setVisible call that follows blocks until the dialog is disposed, so the
    // constructor returns only after that.
    setModal(true);
    
    // Display the dialog
    setVisible(true);
    }
  
  /**
   * Closing the window disposes the dialog after the normal handling, the same as Cancel.
   */
  protected void processWindowEvent(WindowEvent e)
    { super.processWindowEvent(e);       
    if (e.getID() == WindowEvent.WINDOW_CLOSING) { cancelDialog(); }
    }
  
  public void escape(ActionEvent e) { /* Do Nothing: They must make a choice. */ }
  
  void cancelDialog(){ dispose(); }
  
  /**
   * Returns the URL's body as text with "\n" after each line. A malformed URL or read error is
   * printed and yields whatever was read before it, often the empty string, which the constructor
   * treats as no offer.
   */
  private String getURLAsString(String sUrl)
    {   
    // Reads a URL into a string
    InputStream is = null;
    String html = "";
  
    try
      { 
      URL url = new URL(sUrl); 
      is = url.openStream();
      // No charset is given, so the bytes are decoded with the platform default.
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(isr);
      String line;
      while((line = br.readLine()) != null)
        { html = html + line + "\n"; }
      }
    catch(MalformedURLException mue)
      { mue.printStackTrace(); }
    catch(IOException ioe)
      { ioe.printStackTrace(); }
    finally
      {
      // Closing the underlying stream ends the read; a close error is ignored so the text already
      // read is still returned.
      try { if (is != null) { is.close(); } }
      catch (IOException e) { /* Ignore exception */ }
      }
  
    return html;
    }
    
  // License Key Panel  
  private class LicensePanel extends JPanel
    {
    public LicensePanel()
      {
      }
      
    /**
     * Paints the banner in layers: a diagonal blue gradient, the key image at 75% opacity, then
     * the heading text.
     */
    public void paint(Graphics graphics)
      { 
      Graphics2D g = (Graphics2D)graphics;
      super.paint(g);

      Color coStart = new Color(25, 25, 255);
      Color coEnd = new Color(150, 150, 255);
      // The gradient runs from deep blue at the top-left to pale blue at (480,100), the panel's
      // preferred size.
      GradientPaint gradient = new GradientPaint(0, 0, coStart, 480, 100, coEnd);
      g.setPaint(gradient);
      g.fillRect(0, 0, 480, 99);
      
      // Get the image
      BufferedImage img = null;
      try
        {
        img = ImageIO.read(Frame.class.getResource("images/LicenseKey128.png"));
        }
      catch(IOException e)
        { System.out.println("Could not read image LicenseKey128.png. " + e.getMessage());
          // A failed image read returns before the text is drawn, leaving only the gradient.
          return; }
  
      // Draw the image
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
      // Drawn 128x128 at y -16, so its top 16 rows fall above the panel and are clipped.
      g.drawImage(img, 0, -16, 128, 128, null);
      
      // Write the text
      g.setComposite(AlphaComposite.SrcAtop);
      g.setColor(Color.yellow);
      Font font = new Font("Arial", Font.BOLD, 14);
      g.setFont(font);
      // x 150 starts the text past the 128-pixel-wide image.
      g.drawString("Purchase a DiskFerret License",  150, 50);
      }
    }    
  }
