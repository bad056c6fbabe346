/*
 * Builds the single main panel on the first call to get(), lays out its parts and wires the menus
 * and buttons to Tree, MapChart and App. Tree selection changes and build events from both the
 * tree builder and CleanerBuilder lead to showMap, which hands the selected folder's size chart to
 * the treemap. Build events come from the builders' threads, so later moves that work onto the
 * event thread. The View Size item shows or hides the treemap and moves the split divider to
 * match.
 */
package appGUI;

import app.App;
import app.DiskFerret;
import app.TreeInfo;

import builder.Builder;
import builder.CleanerBuilder;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import util.BackForward;

import wizardCleaner.WizardCleaner;

/**
 * The content of the program's window: address bar and Start on top, the folder tree and the
 * treemap side by side, the status and progress bars below, and the menus.
 */
@SuppressWarnings("serial")
public class Frame extends JPanel
{
    /**
     * The one instance, created on the first call to get() and kept for the program's life.
     */
    private static Frame frame_;

    public static final Frame get()
    {
        if (frame_ == null) frame_ = new Frame();
        return frame_;
    }

    /**
     * The bar runs from 0 to 100; it and the controls below are public, so code outside this class
     * can reach them directly.
     */
    public JProgressBar progressBar = new JProgressBar(0, 100);
    public JButton btnStart = new JButton("Start");
    public AddressBar addressBar = new AddressBar();
    public JCheckBoxMenuItem menuViewSize = new JCheckBoxMenuItem("Size");
    public JCheckBoxMenuItem menuViewType = new JCheckBoxMenuItem("Type");
    public JCheckBoxMenuItem menuViewTop = new JCheckBoxMenuItem("Top");
    public JCheckBoxMenuItem menuViewDuplicates = new JCheckBoxMenuItem("Duplicates");
    public JMenuItem menuHelpLicense = new JMenuItem("License...");
    public JMenuItem menuHelpUnLicense = new JMenuItem("Release License");
    private JMenuBar menuBar_ = new JMenuBar();
    private MapChart mapChart_ = new MapChart();
    private JSplitPane split_;

    private Frame()
    {
        super(new BorderLayout());
        // This is a final local, so the anonymous listeners below can use the tree.
        final Tree tree = Tree.get();

        JPanel top = new JPanel(new BorderLayout());
        top.add(addressBar, BorderLayout.CENTER);
        top.add(btnStart, BorderLayout.EAST);
        btnStart.setEnabled(false);
        // The tree scrolls in the left pane and the treemap fills the right pane; the left pane
        // starts out 300 pixels wide.
        split_ = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), mapChart_);
        split_.setDividerLocation(300);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(Status.get(), BorderLayout.CENTER);
        bottom.add(progressBar, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);
        add(split_, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);

        JMenu menuFile = new JMenu("File");
        menuFile.add(item("Print...", new ActionListener() {
            public void actionPerformed(ActionEvent e) { mapChart_.printComponent(); } }));
        menuFile.addSeparator();
        menuFile.add(item("Exit", new ActionListener() {
            public void actionPerformed(ActionEvent e) { App.get().exit(); } }));

        JMenu menuView = new JMenu("View");
        // Each View check state is read from the settings path UI, Menu, View, name; Size defaults
        // to on and the others to off, and any stored text other than "1" or "0" also gives that
        // default.
        menuViewSize.setState(App.get().getConfig().getNodeBooleanContent(true, "UI", "Menu", "View", "Size"));
        menuViewType.setState(App.get().getConfig().getNodeBooleanContent(false, "UI", "Menu", "View", "Type"));
        menuViewTop.setState(App.get().getConfig().getNodeBooleanContent(false, "UI", "Menu", "View", "Top"));
        menuViewDuplicates.setState(App.get().getConfig().getNodeBooleanContent(false, "UI", "Menu", "View", "Duplicates"));
        // Toggling Size shows or hides the treemap at once through showMapChart.
        menuViewSize.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { showMapChart(); } });
        menuView.add(menuViewSize);
        menuView.add(menuViewType);
        menuView.add(menuViewTop);
        menuView.add(menuViewDuplicates);
        menuView.addSeparator();
        menuView.add(item("Up One Level", new ActionListener() {
            public void actionPerformed(ActionEvent e) { tree.upOneLevel(); } }));
        menuView.add(item("Refresh", new ActionListener() {
            public void actionPerformed(ActionEvent e) { tree.refresh(); } }));

        JMenu menuTools = new JMenu("Tools");
        menuTools.add(item("Cleaner Wizard...", new ActionListener() {
            public void actionPerformed(ActionEvent e) { new WizardCleaner().setVisible(true); } }));

        final JMenu menuHelp = new JMenu("Help");
        menuHelpLicense.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { App.get().ValidateLicense(true); } });
        menuHelpUnLicense.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { App.get().ReleaseLicense(); } });
        menuHelp.addMenuListener(new MenuListener() {
            // The Release item's state is worked out again each time the Help menu opens, so it
            // follows the current license status; it is enabled only when that status equals 2.
            public void menuSelected(MenuEvent e) { menuHelpUnLicense.setEnabled(App.get().getLicenseStatus() == 2); }
            public void menuDeselected(MenuEvent e) {}
            public void menuCanceled(MenuEvent e) {}
        });
        menuHelp.add(menuHelpLicense);
        menuHelp.add(menuHelpUnLicense);
        menuHelp.addSeparator();
        menuHelp.add(item("About", new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // The About box is modal, so setVisible blocks this handler until the box is
                // closed; it is centred over the main window.
                AboutBox about = new AboutBox();
                about.setModal(true);
                about.setLocationRelativeTo(getContainer());
                about.setVisible(true);
            } }));

        menuBar_.add(menuFile);
        menuBar_.add(menuView);
        menuBar_.add(menuTools);
        menuBar_.add(menuHelp);

        btnStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Start rebuilds the selected node; with no selection it does nothing.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                if (node != null) tree.treeBuilder_.build(node, true);
            } });

        // BackForward is told of every selection change, just as the map refresh below is.
        tree.addTreeSelectionListener(new BackForward());
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) { showMap(); } });
        // One listener serves both builders: filterStarted is ignored, and start and completion
        // are passed through later so that Swing is touched only on the event thread.
        Builder.BuildEventListener listener = new Builder.BuildEventListener() {
            public void buildStarted(Builder.BuildEvent evt) { later(false); }
            public void filterStarted(Builder.BuildEvent evt) {}
            public void buildComplete(Builder.BuildEvent evt) { later(true); }
        };
        tree.treeBuilder_.addEventListener(listener);
        CleanerBuilder.get().addEventListener(listener);
        // The Size state read above is applied once here, so a saved off state hides the treemap
        // from the start.
        showMapChart();
    }

    private static JMenuItem item(String text, ActionListener listener)
    {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(listener);
        return item;
    }

    /**
     * Builders call this from their threads: Start is disabled while a build runs, and the map is
     * shown again when it completes.
     */
    private void later(final boolean fComplete)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { if (fComplete) showMap(); else btnStart.setEnabled(false); }
        });
    }

    /**
     * The treemap shows the selected folder once its tree is complete, and nothing before.
     */
    private void showMap()
    {
        TreeInfo ti = Tree.get().getSelectedTreeInfo();
        mapChart_.setChartInfo(ti != null && ti.getTreeComplete() ? ti.getChartInfoSize() : null);
        mapChart_.repaint();
    }

    private void showMapChart()
    {
        mapChart_.setVisible(menuViewSize.getState());
        // With Size off, the divider moves to the split's full width and the tree takes the whole
        // panel; with Size on, it goes back to 300 pixels.
        split_.setDividerLocation(menuViewSize.getState() ? 300 : split_.getWidth());
    }

    public JMenuBar getMenuBar()
    {
        return menuBar_;
    }

    public Container getContainer()
    {
        // Dialogs and message boxes are centred over, or owned by, the top-level DiskFerret window
        // rather than this panel.
        return DiskFerret.get();
    }
}
