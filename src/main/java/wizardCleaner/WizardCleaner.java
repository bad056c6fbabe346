/*
 * Builds the modal cleaner dialog: a folder tree in the centre, and on the right a filter list
 * drawn from the configuration with one check box per clean-up. OK stores the permanent-deletion
 * choice in a static field, hands the dialog itself to CleanerBuilder, and only then disposes it,
 * so the builder reads the choices through the getters while the boxes are still live. Cancel only
 * closes the dialog.
 */
package wizardCleaner;

import app.App;

import appGUI.Frame;
import appGUI.JSmartDialog;

import builder.CleanerBuilder;

import filter.Filter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The cleaner wizard: the folders to search, the filter their files must pass, and the clean-ups
 * to run. OK hands the choices to CleanerBuilder, which builds "Wizard Results".
 */
@SuppressWarnings("serial")
public class WizardCleaner extends JSmartDialog
{
    /**
     * Kept after the dialog closes: deleting from the context menu reads it too.
     */
    private static boolean permanent_ = false;
    private CleanerTree tree_ = new CleanerTree();
    private JComboBox<Filter> filters_ = new JComboBox<Filter>();
    private JCheckBox internet_ = new JCheckBox("Internet cache");
    private JCheckBox internetIndex_ = new JCheckBox("Internet cache index");
    private JCheckBox cookies_ = new JCheckBox("Cookies");
    private JCheckBox cookiesIndex_ = new JCheckBox("Cookies index");
    private JCheckBox userTmp_ = new JCheckBox("User temporary files");
    private JCheckBox windowsTmp_ = new JCheckBox("Windows temporary files");
    private JCheckBox uninstall_ = new JCheckBox("Windows uninstall folders");
    private JCheckBox download_ = new JCheckBox("Windows update downloads");
    private JCheckBox history_ = new JCheckBox("Browser history");
    private JCheckBox historyIndex_ = new JCheckBox("Browser history index");
    private JCheckBox addBarHistory_ = new JCheckBox("Address bar history");
    private JCheckBox run_ = new JCheckBox("Run history");
    private JCheckBox recent_ = new JCheckBox("Recent documents");
    /**
     * The box opens showing the choice from the last OK, because permanent_ outlives each dialog.
     */
    private JCheckBox permanentBox_ = new JCheckBox("Delete permanently", permanent_);

    public WizardCleaner()
    {
        setTitle("Cleaner Wizard");
        setIconImage(App.get().getAppImage());
        setModal(true);

        // App gives the Filter of each config Filter element from its Name element.
        NodeList names = ((Element)App.get().getConfig().getNode("Filters")).getElementsByTagName("Name");
        // Adds one entry per Name element under the Filters node, in document order; the first one
        // added becomes the selection that getFilter returns.
        for (int i = 0; i < names.getLength(); i++) filters_.addItem(App.get().getFilter(names.item(i)));

        JPanel options = new JPanel(new GridLayout(0, 1));
        options.add(filters_);
        // The boxes appear top to bottom in this order under the filter list, and the
        // single-column grid gives every row the same height.
        JCheckBox[] boxes = { internet_, internetIndex_, cookies_, cookiesIndex_, userTmp_, windowsTmp_,
            uninstall_, download_, history_, historyIndex_, addBarHistory_, run_, recent_, permanentBox_ };
        for (JCheckBox box : boxes) options.add(box);

        JButton btnOk = new JButton("OK");
        JButton btnCancel = new JButton("Cancel");
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnOk);
        buttons.add(btnCancel);

        JPanel panel = new JPanel(new BorderLayout(8, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(new JScrollPane(tree_), BorderLayout.CENTER);
        panel.add(options, BorderLayout.EAST);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        // Enter anywhere in the dialog presses OK.
        getRootPane().setDefaultButton(btnOk);

        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Stored before build, so that CleanerBuilder, and the context menu later, read
                // this choice through getPermanent.
                permanent_ = permanentBox_.isSelected();
                // Passes the open dialog so the builder can read the tree selection and the boxes
                // before dispose runs.
                CleanerBuilder.get().build(WizardCleaner.this);
                dispose();
            } });
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { dispose(); } });

        setSize(640, 480);
        // Centres the dialog on the main frame's container.
        setLocationRelativeTo(Frame.get().getContainer());
    }

    public static boolean getPermanent() { return permanent_; }
    /**
     * Returns null only when the Filters node has no Name element.
     */
    public Filter getFilter() { return (Filter)filters_.getSelectedItem(); }
    /**
     * The folders to search come from the tree's selection; getTreePaths gives an empty array
     * rather than null.
     */
    public CleanerTree getTree() { return tree_; }
    public boolean getInternet() { return internet_.isSelected(); }
    public boolean getInternetIndex() { return internetIndex_.isSelected(); }
    public boolean getCookies() { return cookies_.isSelected(); }
    public boolean getCookiesIndex() { return cookiesIndex_.isSelected(); }
    public boolean getUserTmp() { return userTmp_.isSelected(); }
    public boolean getWindowsTmp() { return windowsTmp_.isSelected(); }
    public boolean getUninstall() { return uninstall_.isSelected(); }
    public boolean getDownload() { return download_.isSelected(); }
    public boolean getHistory() { return history_.isSelected(); }
    public boolean getHistoryIndex() { return historyIndex_.isSelected(); }
    public boolean getAddBarHistory() { return addBarHistory_.isSelected(); }
    public boolean getRun() { return run_.isSelected(); }
    public boolean getRecent() { return recent_.isSelected(); }
}
