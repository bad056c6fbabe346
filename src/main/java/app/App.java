/*
 * Holds the program-wide state in one lazily created instance: the main and search filters, a
 * cache that maps config filter nodes to Filter objects, the Config, the scanned file and a
 * one-permit semaphore for tree changes. It also runs license handling through the native License
 * interface, called via JNA. ValidateLicense reads the stored keys, validates them and may
 * activate online by parsing an XML reply, then picks a dialog from the license type and status
 * bits; ReleaseLicense reverses activation and exits on success. exit writes the view-menu check
 * states into Config, saves it and stops the VM.
 */
package app;

import appGUI.Frame;
import appGUI.LicenseDialog;
import appGUI.LicenseNagDialog;

import builder.ZipBuilder;

import com.sun.jna.Native;

import filter.Filter;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.concurrent.Semaphore;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import libexternal.License;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class App
{
    static private App app_;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    static public final App get()
    {
        if (app_ == null)
            app_ = new App();

        return app_;
    }

    private Filter          filter_;
    private Filter 			filterSearch_;
    private Image           imageApp_;
    /**
     * Root of the filter cache: each child holds a config Node as its user object and has exactly
     * one child whose user object is the Filter built for that node.
     */
    private DefaultMutableTreeNode  nodeFilters_;
    private Config          cfg_;
    /**
     * Single permit, handed out by getTreeModificationSemaphore so callers can take turns changing
     * the tree.
     */
    private Semaphore       sem_ = new Semaphore(1);
    /**
     * Static so the static isApplet can read it without an instance; setIsApplet writes it through
     * the instance.
     */
    private static boolean  fApplet_ = false;
    private static int      licStatus_;
    private File            fileScan_ = null;
    /**
     * Both are filled in by DiscountOffer and read back through daysUsed() and evalDuration().
     */
    private int daysUsed = 0, evalDuration = 0;

    private App()
    {
        nodeFilters_ = new DefaultMutableTreeNode("Filters");
        cfg_ = null;
    }

    public int daysUsed()    { return daysUsed; }
    public int evalDuration() { return evalDuration; }

    public String getVersion()
    {
        return "1.4.3.4";
    }

    static public boolean isApplet()
    {
        return fApplet_;
    }

    static public boolean is64bit()
    {
        String os = System.getProperty("os.arch");
        // "x86", "i386" and "i686" are 32-bit; "amd64", "x86_64" and "aarch64" are 64-bit.
        return os.contains("64");
    }

    public void setIsApplet(boolean fApplet)
    {
        fApplet_ = fApplet;
    }

    public void exit()
    {
        License.INSTANCE.Uninitialize();

        // If a zip operation is running warn the user that the zip file will be corrupt...
        if (ZipBuilder.get().isRunning())
        {
            String msg = "A zip opperation is in progress.  If you exit the program\nthe zip file will be corrupt.  Would you like to exit the\nprogram anyway?";
            int retVal = JOptionPane.showConfirmDialog(Frame.get().getContainer(), msg, "Confirm Exit", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Only an explicit No cancels; closing the dialog returns a value other than
            // NO_OPTION, so the exit goes ahead.
            if (retVal == JOptionPane.NO_OPTION)
                return;
        }

        // Serialize the UI state...
        Config cfg = getConfig();
        Frame  frame = Frame.get();

        // Each check state is stored as "1" or "0" under UI/Menu/View/<item>, so the next run can
        // restore the menus from the saved config.
        cfg.setNodeTextContent((frame.menuViewSize.getState() ? "1" : "0"),
            "UI", "Menu", "View", "Size");
        cfg.setNodeTextContent((frame.menuViewType.getState() ? "1" : "0"),
            "UI", "Menu", "View", "Type");
        cfg.setNodeTextContent((frame.menuViewTop.getState() ? "1" : "0"),
            "UI", "Menu", "View", "Top");
        cfg.setNodeTextContent((frame.menuViewDuplicates.getState() ? "1" : "0"),
            "UI", "Menu", "View", "Duplicates");

        // Save the configuration...
        cfg.saveConfig();

        // Dispose the Frame...
        DiskFerret.get().dispose();

        // Exit the VM...
        System.exit(0);
    }

    /**
     * The image is built once and cached; the resource path is resolved relative to the Frame
     * class's package, not this one.
     */
    public Image getAppImage()
    {
        if (imageApp_ == null)
            imageApp_ = Toolkit.getDefaultToolkit().createImage(Frame.class.getResource("images/DiskFerret.gif"));

        return imageApp_;
    }

    public Config getConfig()
    {
        if (cfg_ == null)
            cfg_ = new Config();

        return cfg_;
    }

    /**
     * The search filter takes precedence whenever one is set; setSearchFilter(null) makes callers
     * fall back to the main filter.
     */
    public Filter getCurrentFilter(){
    	return (filterSearch_!=null) ? filterSearch_ : filter_;
    }
    
    public Filter getFilter()
    {
        return filter_;
    }
    
    public Filter getSearchFilter(){
    	return filterSearch_;
    }
    
    /**
     * Returns null for a null node; otherwise returns the cached Filter for that exact node, or
     * builds, caches and returns a new one.
     */
    public Filter getFilter(Node cfgFilter)
    {
        if (cfgFilter == null)
            return null;

        // Search our prexisting filter nodes looking for one matching
        //  the config filter that was passed in...
        for (int i=0; i<nodeFilters_.getChildCount(); i++)
        {
            DefaultMutableTreeNode nodeChild = (DefaultMutableTreeNode)nodeFilters_.getChildAt(i);
            // Matching is by identity, so two distinct nodes with identical content each get their
            // own Filter.
            if (cfgFilter == nodeChild.getUserObject())
            {
                // We found a matching config node.  Extract the corresponding
                //  filter user data...
                nodeChild = (DefaultMutableTreeNode)nodeChild.getFirstChild();
                return (Filter)nodeChild.getUserObject();
            }
        }

        // Create a new filter object from the parent of the passed in config node
        //  and then add the filter to the end of our nodeFilters...
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(cfgFilter);
        nodeFilters_.add(node);
        // The Filter is built from the parent of the node passed in, while the cache key is the
        // node itself.
        Filter filter = new Filter(cfgFilter.getParentNode());
        node.add(new DefaultMutableTreeNode(filter));

        return filter;
    }

    public File getFile()
    {
        return fileScan_;
    }

    public void setConfig(Config cfg)
    {
        cfg_ = cfg;
    }

    public void setFile(File file)
    {
        // In applet mode the call does nothing: neither the file nor the title is updated.
        if (!isApplet())
        {
            fileScan_ = file;
            String title = "DiskFerret";

            // A null file resets the title to the base name; otherwise " - " and the path are
            // appended.
            if (file != null)
                title += " - " + file.getPath();

            DiskFerret.get().setTitle(title);
        }
    }

    public void setFilter(Filter filter)
    {
        filter_ = filter;
    }
    
  public void setSearchFilter(Filter filter){
	filterSearch_ = filter;	    	
  }

    /**
     * Re-checks the directory on every call. mkdir creates only the last level, so the home
     * directory must already exist, and a failed create throws with the path as its message.
     */
    static public File getSettingsDirectory()
    {
        // Build the filepath...
        String userHome = System.getProperty("user.home");
        if (userHome == null)
            throw new IllegalStateException("user.home==null");

        File home = new File(userHome);
        File settingsDirectory = new File(home, "DiskFerret");

        if (!settingsDirectory.exists())
            if (!settingsDirectory.mkdir())
                throw new IllegalStateException(settingsDirectory.toString());

        return settingsDirectory;
    }

    public Semaphore getTreeModificationSemaphore()
    {
        return sem_;
    }

    static public String FormatSize(long size)
    {
        // Determine the multiplier units..
        String sym;
        int szUnit;
        // Picks the largest unit the size reaches. For 1536: not below 1024 but below 1048576, so
        // KB with unit 1024, giving 1.5 and the text "1.5 KB". Negative sizes fall into the bytes
        // case.
        if (size < 1024)
        {
            sym = "bytes";
            szUnit = 1;
        }
        else
            if (size < (1024 * 1024))
            {
                sym = "KB";
                szUnit = 1024;
            }
            else
                if (size < (1024 * 1024 * 1024))
                {
                    sym = "MB";
                    szUnit = (1024 * 1024);
                }
                else
                {
                    sym = "GB";
                    szUnit = (1024 * 1024 * 1024);
                }

        // Scale to the chosen units and format...
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        double n = (double)size / szUnit;
        String text = nf.format(n) + " " + sym;

        return text;
    }

    public void setProgress(int n)
    {
        // Update the UI on the Swing thread...
        SwingUtilities.invokeLater
        (
            new Runnable()
            {
                public void run()
                {
                    Frame.get().progressBar.setValue(n);
                }
            }
        );
    }
    
    public int getLicenseStatus()
    {
        return licStatus_;
    }
    
    // Returns true if a license override page exists for this pc's name,
    // in which case this is an authorized computer.
    public boolean isLicenseWorkaround()
    {
        String computerName = null;
        InputStream is;
        // Get Computer network info
        try{
            computerName = InetAddress.getLocalHost().getHostName();
            is = null;
        } 
        catch (UnknownHostException exc) { return false; }
        // Connect to the license override page for this computer
        try 
        {
            // The host name is lowercased into the page name, so the answer doesn't depend on the
            // host name's case.
            URL url = new URL("http://licenses.example/licenseoverrides/" + computerName.toLowerCase() + ".html");
            is = url.openStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            // The content is read and discarded; only a successful open and full read count. Any
            // exception, including an HTTP error status raised as an IOException, yields false.
            while ((line = br.readLine()) != null) { }
            is.close();
            return true;
        } 
        catch (Exception ex) { return false; }        
    }
        
    public void ReleaseLicense()
    {
        byte[] bufActivation = new byte[256];
        byte[] bufLicense = new byte[256];
        // The native side fills fixed 256-byte buffers; Native.toString stops at the first zero
        // byte.
        License.INSTANCE.ReadKeys(bufActivation, bufLicense);  
        String activationKey = Native.toString(bufActivation);
        // Kept when the host lookup fails, after the failure message is shown, so the release
        // request is still sent.
        String computerName = "unauthorized";
        
        try
        {
            computerName = InetAddress.getLocalHost().getHostName();
        } 
        catch (UnknownHostException e)
        {
            JOptionPane.showMessageDialog(Frame.get().getContainer(),e.getMessage());
        }

        byte[] buf = new byte[2048];
        // The wait cursor covers the blocking native web-service call, which writes its reply into
        // the 2048-byte buffer.
        Frame.get().getContainer().setCursor(new Cursor(Cursor.WAIT_CURSOR));
        License.INSTANCE.ReleaseLicense("http://activation.example/qlm/qlmservice.asmx", activationKey, computerName, buf);	
        Frame.get().getContainer().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));	
        String xmlResponse = Native.toString(buf);
        try
       {

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Rejects any DOCTYPE in the reply; if the parser lacks this feature, setFeature
            // throws and control lands in the catch block.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xmlResponse));
            Document doc = db.parse(is);
            NodeList nodes = doc.getElementsByTagName("error");
            // An <error> element takes precedence. Without one, a <result> element means success:
            // its text is shown, the stored keys are deleted, then exit runs, which can still be
            // cancelled while a zip is in progress.
            if (nodes.item(0) == null)
            {
                nodes = doc.getElementsByTagName("result");
                if (nodes.item(0) != null){
                    Element element = (Element)nodes.item(0);                    
                    JOptionPane.showMessageDialog(Frame.get().getContainer(), element.getTextContent());
                    License.INSTANCE.DeleteKeys();     
                    app_.exit();
                }        
                else {
                    String errMsg = "Unknown error encountered. " + xmlResponse;
                    JOptionPane.showMessageDialog(Frame.get().getContainer(), errMsg);                    
                }
            }
            else
            {
                Element element = (Element)nodes.item(0);                
                String errMsg = element.getTextContent();
                JOptionPane.showMessageDialog(Frame.get().getContainer(), errMsg);                
            }

        }
        catch (Exception e){
            // Parse failures print the stack trace and the raw reply to standard output; no dialog
            // is shown on this path.
            e.printStackTrace();
            String errMsg;
            System.out.print(xmlResponse);
            errMsg = "Unknown error encountered.\nSee Diskferret.log for additional information.";
        }        
    }
    
    public void ValidateLicense(boolean fNotifyUser)
    {    	
    	 // Reads cfg_ directly rather than through getConfig, so a config must be set or created
    	 // before this is called.
    	 String licenseWorkaround = cfg_.getNodeTextContent("License", "Key");
         if (licenseWorkaround != null &&
        		 licenseWorkaround.compareTo("YOUR-WORKAROUND-KEY") == 0) 
         {        			
        	 // Defaults to 10 when absent. The pre-increment value drives the check: a stored 19
        	 // writes 20 and returns because 19 % 10 != 0, while a stored 20 writes 21 and runs
        	 // the check.
        	 int usageCount = (int)cfg_.getNodeLongContent(10, "License", "UsageCount");
        	 cfg_.setNodeLongContent(usageCount+1,"License", "UsageCount");
        	 
        	 long pirate = cfg_.getNodeLongContent(0, "License", "PirateHeuristic");
        	 // While the counter stays below 10, only every tenth run checks the override page,
        	 // and a reachable page ends validation early. Each failed check adds one, and at 10
        	 // or more every call falls through to normal validation.
        	 if (pirate < 10 )
        	 {
        		 boolean fCheck = usageCount % 10 == 0;
        		 if (!fCheck)
        			 return;
        		 // Check the license override page for this computer
        		 if (isLicenseWorkaround())
        			return;
        		 cfg_.setNodeLongContent(pirate+1,"License", "PirateHeuristic");
        	 }
        	 
         }               
    	
        byte[] bufActivation = new byte[256];
        byte[] bufLicense = new byte[256];        
        License.INSTANCE.ReadKeys(bufActivation, bufLicense);        
        String activationKey = Native.toString(bufActivation);
        String licenseKey = Native.toString(bufLicense);        
        String computerName = "unauthorized";
        
        try
        {
            computerName = InetAddress.getLocalHost().getHostName();
        } 
        catch (UnknownHostException e)
        {
            JOptionPane.showMessageDialog(Frame.get().getContainer(),e.getMessage());
        }
 
        // No stored license key: use the evaluation key for a fresh eval
        if (licenseKey.compareTo("") == 0)
        {   
            licenseKey = "YOUR-EVALUATION-LICENSE-KEY";           
            activationKey = "";
            License.INSTANCE.StoreKeys(activationKey, licenseKey);                        
        }
        

        // The returned text is kept for the dialogs below, and the status is read only after
        // validation.
        String errMsg = License.INSTANCE.ValidateLicense(licenseKey);
        licStatus_ = License.INSTANCE.GetStatus();
        
        int licenseType = License.INSTANCE.LicenseType();
        // Types 'C' and 'U' are validated again against the host name. Any status other than 2
        // shows the message and a modal LicenseDialog; status 2 with notification enabled also
        // swaps which license menu item is enabled.
        if (licenseType == 'C' || licenseType == 'U'){            
            errMsg = License.INSTANCE.ValidateLicenseEx(licenseKey,computerName);
            licStatus_ = License.INSTANCE.GetStatus();
            if (licStatus_ != 2)
            { 
                JOptionPane.showMessageDialog(Frame.get().getContainer(), errMsg);
                LicenseDialog dlg = new LicenseDialog(activationKey,true);
                dlg.setModal(true);
                dlg.setVisible(true);
            } 
            else if (fNotifyUser)
            {
                JOptionPane.showMessageDialog(Frame.get().getContainer(),"License activation completed successfully.\nThank you for licensing DiskFerret.");
                Frame.get().menuHelpLicense.setEnabled(false);
                Frame.get().menuHelpUnLicense.setEnabled(true);
            }            
        } 
        else if (licenseType == 'A'){
            // For type 'A', the stored license key is sent as the activation key. A returned
            // <pckey> is stored alongside it, and ValidateLicense runs again on the new key with
            // the same notify flag.
            activationKey = licenseKey;            
            byte[] buf = new byte[2048];
            Frame.get().getContainer().setCursor(new Cursor(Cursor.WAIT_CURSOR));
            License.INSTANCE.ActivateLicense("http://activation.example/qlm/qlmservice.asmx", activationKey, computerName, computerName, "4.0.00", "", buf);	
            Frame.get().getContainer().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));	
            String xmlResponse = Native.toString(buf);
            try
           {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(xmlResponse));
                Document doc = db.parse(is);
                NodeList nodes = doc.getElementsByTagName("error");
                if (nodes.item(0) == null)
                {
                    nodes = doc.getElementsByTagName("pckey");
                    if (nodes.item(0) != null){
                        Element element = (Element)nodes.item(0);
                        licenseKey = element.getTextContent();
                        License.INSTANCE.StoreKeys(activationKey, licenseKey);
                        ValidateLicense(fNotifyUser);
                    }        
                    else {
                        errMsg = "Unknown error encountered. " + xmlResponse;
                        JOptionPane.showMessageDialog(Frame.get().getContainer(), errMsg);
                        LicenseDialog dlg = new LicenseDialog(activationKey,true);
                        dlg.setModal(true);
                        dlg.setVisible(true);
                    }
                }
                else
                {
                    Element element = (Element)nodes.item(0);                
                    errMsg = element.getTextContent();
                    JOptionPane.showMessageDialog(Frame.get().getContainer(), errMsg);
                    LicenseDialog dlg = new LicenseDialog(activationKey,true);
                    dlg.setModal(true);
                    dlg.setVisible(true);
                }

            }
            catch (Exception e){
                e.printStackTrace();
                System.out.print(xmlResponse);
                errMsg = "Unknown error encountered.\nSee Diskferret.log for additional information.";
                JOptionPane.showMessageDialog(Frame.get().getContainer(), errMsg);
                LicenseDialog dlg = new LicenseDialog(activationKey,true);
                dlg.setModal(true);
                dlg.setVisible(true);
            }            
        }
        else if (licStatus_ == 2) 
        {
            if (fNotifyUser){
                JOptionPane.showMessageDialog(Frame.get().getContainer(),"License activation completed successfully.\nThank you for licensing DiskFerret.");
            }
        }
        else if ((licStatus_ & 64) == 64 && (licStatus_ & 4) == 4)
        {
            DiscountOffer();
        }
        else if ((licStatus_ &  8) > 0 ||
        (licStatus_ & 16) > 0 ||
        (licStatus_ & 16) > 0 ||
        (licStatus_ & 32) > 0 ||
        (licStatus_ & 64) > 0 ||
        (licStatus_ & 128) > 0 ||
        (licStatus_ & 256) > 0 ||
        (licStatus_ & 512) > 0 )
        {
            JOptionPane.showMessageDialog(Frame.get().getContainer(), errMsg);
            LicenseDialog dlg = new LicenseDialog(activationKey,true);
            dlg.setModal(true);
            dlg.setVisible(true);
        }
        else if ((licStatus_ &  4) > 0 )
        {
            DiscountOffer();
        }

    }    
    
    /**
     * Days used is the duration minus days left: a duration of 30 with 12 days left gives 18. With
     * 5 days overdue, DaysLeft returns -5, giving 35, which is past the period.
     */
    void DiscountOffer() {
    evalDuration = License.INSTANCE.Duration();
    daysUsed = (License.INSTANCE.DaysLeft() * -1) + evalDuration;

    // A value from 0 to 99: inside the period the discount nag shows on 20 of the 100 values; past
    // it, the discount nag shows on 11 values and the regular nag on the other 89.
    int lotto = (int)(Math.random() * 100);
    // Still within the evaluation period: show the discount nag
    // when lotto falls in 11 through 30.
    if (App.get().daysUsed() <= evalDuration){
        if (lotto >= 11 && lotto <= 30)
            new LicenseNagDialog(true);
        // Zeroed after the check, so daysUsed() reports 0 for the whole evaluation period and the
        // real count only once it has passed.
        daysUsed = 0;
    }
    // Evaluation period passed: show the discount nag when lotto
    // falls in 0 through 10, otherwise the regular nag.
    else{
        if (lotto >= 0 && lotto < 11)
            new LicenseNagDialog(true);
        else
            new LicenseNagDialog(false);
    }
    }
}
