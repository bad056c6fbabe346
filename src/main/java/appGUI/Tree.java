/*
 * Shows the file system as a lazily filled Swing tree, one shared instance, with each node's user
 * object a TreeInfo. Drives get a placeholder child so they can be expanded. Expanding a node or
 * selecting it has the shared TreeBuilder build that directory first, and selection can also
 * trigger a full scan. expandTo walks from the model root down to a target path, reusing or
 * creating nodes on the way, with filters cleared while it runs. refresh swaps in a new model,
 * resets chart and navigation state, and rebuilds the first row. Tooltips, the cell renderer and
 * the mouse listener all read the TreeInfo on each node.
 */
package appGUI;

import app.App;
import app.Config;
import app.DirInfo;
import app.TreeInfo;

import builder.TreeBuilder;

import filter.Filter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import libexternal.DfNative;

import util.BackForward;
import util.BackForwardKeyAdapter;
import util.CollectionChartInfo;

import pellalix.Kernel32;

/**
 * Registers itself as both the expansion listener and the will-expand listener, so the veto in
 * treeWillExpand can block any expansion whose directory is still incomplete.
 */
public class Tree extends JTree implements TreeExpansionListener, TreeWillExpandListener
{
    /**
     * One builder is shared by selection, expansion, refresh and expandTo, and isChartable checks
     * its isRunning state.
     */
    public TreeBuilder treeBuilder_ = new TreeBuilder();
    /**
     * Kept in step with JTree's model through setModel in the constructor and in refresh; getModel
     * returns this field.
     */
    private DefaultTreeModel treeModel_;

    private App app_ = App.get();

    private static Tree tree_;
    /**
     * Created on first call and not synchronized; refresh, ContextMenu and double-click navigation
     * reach the tree through this accessor rather than through this.
     */
    public static final Tree get() { if (tree_ == null) tree_ = new Tree(); return tree_; }

    private FileSystemView fsv_ = FileSystemView.getFileSystemView();

    public Tree()
    {
        // Listeners and the renderer are installed before the model is set, so the first model is
        // already drawn with TreeCellRenderer.
        addTreeExpansionListener(this);
        addTreeWillExpandListener(this);
        setAutoscrolls(true);
        setEditable(false);
        setShowsRootHandles(false);
        setRootVisible(true);
        setScrollsOnExpand(true);

        setTreeCellRenderer();

        ToolTipManager.sharedInstance().registerComponent(this);
        // A dismiss delay of 100000 ms keeps the drive space tooltip up for about 100 seconds.
        ToolTipManager.sharedInstance().setDismissDelay(100000);

        Config cfg = app_.getConfig();
        // Defaults to true when the option is absent; a toggle count of 1 also makes nodeSelected
        // collapse the previous sibling on selection.
        boolean fSingle = cfg.getNodeBooleanContent(true, "Options", "General", "NodeExpandSingleClick");
        if (fSingle) setToggleClickCount(1);

        addKeyListener(new BackForwardKeyAdapter());

		// Single selection lets every method treat getLastSelectedPathComponent as the one node
		// the user is acting on.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        addTreeSelectionListener(new TreeSelectionListener()
        {
			public void valueChanged(TreeSelectionEvent e)
			{
                try { nodeSelected(e); }
                catch (InterruptedException e1) {}
			}
		});

        // The file system is scanned for roots and drives here, during construction.
        treeModel_ = new DefaultTreeModel(buildRootNode());
        setModel(treeModel_);

        addMouseListener(new MyListener());
    }

    @Override
    public void paint(Graphics g)
    {
        super.paint(g);
        // Drawn after the normal paint so the overlay sits on top of the rows, and only once
        // daysUsed exceeds 365.
        if (App.get().daysUsed() > 365) GuiUtil.paintOverlay(this, g);
    }

    @Override
    public String getToolTipText(MouseEvent e)
    {
		// Returning null for empty space or unmatched nodes means no tooltip is shown.
		if (getRowForLocation(e.getX(), e.getY()) != -1) 
        {
             TreePath tp = getPathForLocation(e.getX(), e.getY());
             DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
             TreeInfo ti = (TreeInfo)node.getUserObject();
             if (fsv_.isDrive(ti.getFile()) == true)
             {
                 long tot = ti.getFile().getTotalSpace();
                 long free = ti.getFile().getFreeSpace();
                 // Used space is derived rather than queried; for example a total of 500 GB with
                 // 120 GB free reports 380 GB used. Usable space can be lower than free space
                 // because it counts only what this process may write.
                 long used = tot - free;
                 String str = 
                 "<html><table><tr>"+ti.getDisplayName()+
                 "</tr><tr><td>Used space:</td><td>"+App.FormatSize(used)+"</td></tr>"+
                 "<tr><td>Free space:</td><td>"+App.FormatSize(free)+"</td></tr>"+
                 "<tr><td>Usable space:</td><td>"+App.FormatSize(ti.getFile().getUsableSpace())+"</td></tr>"+
                 "<tr><td>Capacity:</td><td>"+App.FormatSize(tot)+"</td></tr></table></html>"
                 ;
                  
                 return str;
             }
             else if (ti.getTreeComplete() == true)
             {
                  String str = 
                  "<html><table><tr>"+ti.getPath()+
                  "</tr><tr><td>Used space: </td><td>"+App.FormatSize(ti.getSize())+"</td></tr></table></html>"
                  ;
                 return str;
             }
        }

        return null;
    }

    public DefaultTreeModel getModel()
    {
        return treeModel_;
    }

    /**
     * rootNode is reassigned for each entry of getRoots, so the node returned is the one built for
     * the last entry, and null if there are no roots.
     */
    public DefaultMutableTreeNode buildRootNode()
    {
        File[] fsvRoot = fsv_.getRoots();
        DefaultMutableTreeNode rootNode = null;
        for (int n = 0; n < fsvRoot.length; n++)
        {
            // Nodes made here carry attributes 0, so the link test on double-click never matches
            // them.
            TreeInfo ti = new TreeInfo(fsvRoot[n], 0);

            rootNode = new DefaultMutableTreeNode(ti);
            ti.setNode(rootNode);

            // build drive children so they show up in tree
            File[] fsvChild = fsv_.getFiles(fsvRoot[n], false);
            for (int c = 0; c < fsvChild.length; c++)
            {
               // Only traversable entries become child nodes; plain files under the root are left
               // out.
               if (fsv_.isTraversable(fsvChild[c]) == false) continue;

               ti = new TreeInfo(fsvChild[c], 0);
               DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(ti);
               ti.setNode(childNode);
               rootNode.add(childNode);

               // put a bogus child on each drive child
               DefaultMutableTreeNode bogusNode = new DefaultMutableTreeNode("\\\\");
               childNode.add(bogusNode);
            }
        }
        return rootNode;
    }

    public void setTreeCellRenderer()
    {
        TreeCellRenderer renderer = new TreeCellRenderer();
        setCellRenderer(renderer);
    }

    public void setTreeModel(DefaultTreeModel tm)
    {
        // Public path into the private refresh, so a model built elsewhere goes through the same
        // reset steps.
        refresh(tm);
    }

    public void refresh()
    {
        refresh(new DefaultTreeModel(buildRootNode()));
    }

    private void refresh(DefaultTreeModel tm)
    {
        // Order matters: status is cleared and the model swapped before chart and back/forward
        // state are reset. Selecting row 0 then fires nodeSelected, which updates the status and
        // returns at the root. Finally the first row is built at directory level only.
        Status.get().setTextImmediately(null);
        treeModel_ = tm;
        setModel(treeModel_);
        CollectionChartInfo.get().removeAll();

        BackForward.refresh();

        setSelectionRow(0);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)get().getLastSelectedPathComponent();
        App.get().setFile(null);
        treeBuilder_.build(node, false);
    }

    public void upOneLevel()
    {
        TreePath tPath = getSelectionPath();
        if (tPath == null) return;
        tPath =  tPath.getParentPath();
        if (tPath == null) return;

        scrollPathToVisible(tPath);
        setSelectionPath(tPath);            
    }

    public void setStatus()
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)getLastSelectedPathComponent();

        String status = "";
        if (node != null)
        {
            TreeInfo ti = (TreeInfo)node.getUserObject();
            if ( fsv_.isFileSystem(ti.getFile()) && !fsv_.isRoot(ti.getFile())) status = ti.getPath();
            else status = fsv_.getSystemDisplayName( ti.getFile() );
        }

        Status.get().setTextImmediately(status);
        Frame.get().addressBar.setAddress(status);
    }

    private void nodeSelected(TreeSelectionEvent e) throws InterruptedException
    {
        // Single-click mode is detected from the toggle count set in the constructor.
        if (getToggleClickCount() == 1)
        {
            TreePath tpOld = e.getOldLeadSelectionPath();
            TreePath tpNew = e.getNewLeadSelectionPath();
            // Only in single-click mode: when the selection moves between nodes sharing the same
            // parent path, the previously selected node is collapsed.
            if (tpOld != null && tpNew != null && tpOld.getParentPath() != null && tpOld.getParentPath().equals(tpNew.getParentPath()))
                collapsePath(tpOld);
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode)getLastSelectedPathComponent();
        if (node == null) return;          
        setStatus();                // set status even if handling root

        // The root is never built from here. Other nodes get a directory-level build first, and
        // with AutoScan on a full build follows.
        if (node.isRoot()) return;
        treeBuilder_.build(node, false);

        TreeInfo ti = (TreeInfo)node.getUserObject();
        boolean fAutoScan = App.get().getConfig().getNodeBooleanContent(true, "Options", "General", "AutoScan");
        if (fAutoScan)
        {
            // build this node
            treeBuilder_.build(node, true);
        }
        else
        {
            boolean isFileSystem = fsv_.isFileSystem(ti.getFile());
            // Without AutoScan, nodes outside the real file system are ignored unless their path
            // begins with two backslashes. Incomplete nodes then enable the Start button so the
            // user can start the scan.
            if (!isFileSystem && !ti.getPath().startsWith("\\\\")) return;

            // start button turns on for not complete nodes
            if (!ti.getTreeComplete()) 
            {
                Frame.get().btnStart.setEnabled(true);
            }
        }
    }

    /**
     * The target is resolved in three steps. A relative path is taken against the selected node's
     * path, an absolute path is used as given, and otherwise the tree itself is searched by
     * displayed path, which covers virtual entries.
     */
    public void expandTo(String path)
    {
        // disable search filter (since we only want to see the place requested)
        Filter search = app_.getSearchFilter();
        // Both filters are saved, cleared while nodes are built, and restored at the end,
        // including after an IOException, which the catch absorbs.
        app_.setSearchFilter(null);
        
        // disable filter as well
        Filter filter = app_.getCurrentFilter();
        app_.setFilter(null);
       
        try 
        {
            DefaultMutableTreeNode node = null;
            File file = null;

            if (new File(path).isAbsolute() == false)
            {
                // no drive or network share for target specified, append onto current node
                DefaultMutableTreeNode from = (DefaultMutableTreeNode)getLastSelectedPathComponent();
                if (from != null)
                {
                    TreeInfo ti = (TreeInfo)from.getUserObject();
                    File fileRelative = new File(ti.getPath(), path);
                    // A relative target counts only if it exists; for example with C:\data
                    // selected, "..\tmp" canonicalizes to C:\tmp.
                    if (fileRelative.exists() == true) file = new File(fileRelative.getCanonicalPath());
                }
            }
            else file = new File(path);

            if (file == null || file.exists() == false)
            {
                 // no file on disk, try to match path against the tree
                 DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)treeModel_.getRoot();
                 DefaultMutableTreeNode nodeMatch = findNodeByPath(rootNode, path);
                 if (nodeMatch != null)
                 {
                     TreeInfo ti = (TreeInfo)nodeMatch.getUserObject();
                     file = ti.getFile();
                 }
            }

            // file valid? (ie: in tree already or on disk)
            if (file != null && file.exists())
            {
                // The list runs from the topmost ancestor to the file itself. The topmost entry is
                // taken to match the model root, so the walk starts at index 1 and descends one
                // level per entry.
                ArrayList<File> files = getParentFileList(file);
                DefaultMutableTreeNode fromNode = (DefaultMutableTreeNode)treeModel_.getRoot();

                for (int f = 1; f < files.size(); ++f) 
                {
                    String fileName = files.get(f).getPath();

                    boolean fFound = false;
                    for (int n = 0; n < fromNode.getChildCount(); ++n) 
                    {
                        DefaultMutableTreeNode newChild = (DefaultMutableTreeNode) fromNode.getChildAt(n);
                        TreeInfo ti = (TreeInfo)newChild.getUserObject();
                        // Children are matched by path, ignoring case. A matched child whose
                        // directory is incomplete is built before the walk descends into it.
                        if (fileName.compareToIgnoreCase(ti.getPath()) == 0)
                        {
                            // already have child
                            if (ti.getDirComplete() == false) 
                                treeBuilder_.build(newChild, false);
                            
                            fromNode = newChild;
                            node = newChild;
                            fFound = true;
                            break;
                        }
                    }
                 
                    // does not have child, add
                    if (fFound == false)
                    {                       
                        // create node
                        short attributes = (short)Kernel32.INSTANCE.GetFileAttributes(files.get(f).getPath());
                        TreeInfo tiNew = new TreeInfo(files.get(f), attributes);

                        DefaultMutableTreeNode nodeNew = new DefaultMutableTreeNode(tiNew);
                        tiNew.setNode(nodeNew);
                        fromNode.add(nodeNew);

                        treeModel_.reload();
                        treeBuilder_.build(nodeNew, false);

                        fromNode = nodeNew;
                        node = nodeNew;
                    }
                }

                // Each pass of the walk sets node, so node stays null only when the ancestor list
                // has a single entry.
                if (node != null) 
                {
                    expandTo(node);
                    TreeInfo ti = (TreeInfo)node.getUserObject();
                    if (ti.getTreeComplete() == false) 
                    {
                        // build it, getting full tree
                        treeBuilder_.build(node, true);
                    }
                }
            }
        } 
        catch (IOException e) { e.printStackTrace(); }

        // re-enable filters
        app_.setFilter(filter);
        app_.setSearchFilter(search);

    }

    // create list of dirs from child to parent, reversed for parent to child
    private ArrayList<File> getParentFileList(File file) 
    {
        // The loop ends when getParentDirectory returns null. The file itself is added first, so
        // after reversing it comes last.
        ArrayList<File> parents = new ArrayList<File>();
        File parent = file;
        while(true) 
        {
            parents.add(parent);
            parent = FileSystemView.getFileSystemView().getParentDirectory(parent);
            if (parent == null) break;
        }   
        Collections.reverse(parents);

        return parents;
    }

    // find node for path match from root
    private DefaultMutableTreeNode findNodeByPath(DefaultMutableTreeNode root, String path) 
    {
        // The same naming rule as setStatus is used, so text typed in the address bar matches what
        // the bar displays. The search is depth-first and returns the first match, and the root is
        // compared before its children.
        TreeInfo ti = (TreeInfo)root.getUserObject();
        String tiPath = null;
        if ( fsv_.isFileSystem(ti.getFile()) && !fsv_.isRoot(ti.getFile())) tiPath = ti.getPath();
        else tiPath = fsv_.getSystemDisplayName( ti.getFile() );

        if (tiPath.compareToIgnoreCase(path) == 0) return root;

        for (int i = 0; i < root.getChildCount(); i++)
        {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
            if (child.getUserObject() instanceof TreeInfo)
            {
                DefaultMutableTreeNode possibleResult = findNodeByPath(child, path);
                if (possibleResult != null) return possibleResult;
            }
        }
        return null;
    }

    public void expandTo(DefaultMutableTreeNode endNode)
    {
        // Selecting the path fires nodeSelected, which updates the status and builds the node.
        TreePath treePath = buildTreePath(endNode);
        expandPath(treePath);
        scrollPathToVisible(treePath);
        setSelectionPath(treePath);            
    }

    private TreePath buildTreePath(DefaultMutableTreeNode endNode)
    {
        // Nodes are collected from endNode up to the model root, then reversed and appended after
        // the root to form a path the JTree accepts.
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)treeModel_.getRoot();
        DefaultMutableTreeNode currNode = endNode;
        ArrayList<DefaultMutableTreeNode> list = new ArrayList<DefaultMutableTreeNode>();               
        while (currNode != null && currNode != rootNode) 
        {
            list.add(currNode);
            currNode = (DefaultMutableTreeNode)currNode.getParent();
        } 

        Collections.reverse(list);
        TreePath treePath = new TreePath(rootNode);
        for (DefaultMutableTreeNode node: list) 
        {
            treePath = treePath.pathByAddingChild(node);
        }
        
        return treePath;
    }

    public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
        TreeInfo ti = (TreeInfo)node.getUserObject();
        DirInfo di = ti.getFullDirInfo();
       
        // The same DirInfo is checked again after the build. If it is still not marked complete
        // when build returns, the veto below stops the expansion.
        if (di.getDirComplete() == false)
        {
            treeBuilder_.build(node, false);
        }
        
        // cancel expand if directory not complete
        if (di.getDirComplete() == false)
        {
            throw new ExpandVetoException(e);
        }
    }

    /**
     * Collapsing is never vetoed.
     */
    public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {}

    public void treeExpanded(TreeExpansionEvent e) {}
    public void treeCollapsed(TreeExpansionEvent e) {}

    public TreeInfo getSelectedTreeInfo()
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)getLastSelectedPathComponent();
        if (node == null) return null;
        if (node.isRoot())
        {
            TreeInfo ti = (TreeInfo)node.getUserObject();
            if (ti.getDisplayName().compareTo("Wizard Results") != 0) return null;
        }

        return (TreeInfo)node.getUserObject();
    }

    public boolean isChartable()
    {
        // can't chart while building
        if (treeBuilder_.isRunning() == true) return false;

        DefaultMutableTreeNode node = (DefaultMutableTreeNode)getLastSelectedPathComponent();
        if (node == null) return false;
        if (node.isRoot())
        {
            TreeInfo ti = (TreeInfo)node.getUserObject();
            if (ti.getDisplayName().compareTo("Wizard Results") != 0) return false;
        }

        TreeInfo ti = (TreeInfo)node.getUserObject();
        if (ti.getTreeComplete()) return true;
        
        return false;
    }

    /**
     * Leaves show the system display name and other nodes keep the default text. Nodes whose text
     * is "Wizard Results" get a bundled icon instead of the system icon.
     */
    public class TreeCellRenderer extends DefaultTreeCellRenderer 
    {
        public TreeCellRenderer() 
        {
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean sel, boolean expanded, boolean leaf, int row, boolean fHasFocus) 
        {
            JLabel label = (JLabel)super.getTreeCellRendererComponent(tree, value,
                                                          sel, expanded, leaf, row,
                                                          fHasFocus);

            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            if (node.getUserObject() instanceof TreeInfo)
            {
                TreeInfo ti = (TreeInfo)node.getUserObject();

                if (label.getText().compareTo("Wizard Results") == 0)
                {
                    // The icon is loaded from the classpath again on every render of that row.
                    ImageIcon iconWizard = new ImageIcon(Frame.class.getResource("images/Wizard24.png"));
                    label.setIcon(iconWizard);
                    return label;
                }

                // When the system icon lookup throws NullPointerException, the default renderer
                // icon is kept.
                try { label.setIcon(fsv_.getSystemIcon(ti.getFile())); }
                catch (java.lang.NullPointerException e) {}

                if (leaf) label.setText(fsv_.getSystemDisplayName( ti.getFile() ));
            }
            return label;
        }
    }

    /**
     * A right click opens a context menu for the node's DirInfo under the current filter. A double
     * click follows a link node to its target through expandTo(String).
     */
    class MyListener extends MouseInputAdapter
    {
        public void mouseClicked(MouseEvent e) 
        {
            JTree tree = (JTree)e.getSource();
            TreePath path = tree.getPathForLocation(e.getX(), e.getY());
            if (path == null) return;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            TreeInfo ti = (TreeInfo)node.getUserObject();

            if (SwingUtilities.isRightMouseButton(e))
            {
                ArrayList<Object> list = new ArrayList<Object>();
                list.add(  ti.getDirInfo( App.get().getFilter() ) );
                new ContextMenu(Tree.get(), e.getX(), e.getY(), list);
            }
            else if (e.getClickCount() == 2)
            {
                // Nodes with attributes of -1 are not tested for the link bit.
                if (ti.getAttributes() != -1)
                {
                    // Only a link (attribute 0x400) is followed to its target.
                    boolean link = (ti.getAttributes() & 0x400) == 0x400;
                    if (link == true)
                    {
                        // A null target leaves the tree as it is; any other target goes through
                        // the same path resolution as the address bar.
                        String targetPath = DfNative.INSTANCE.GetLinkTarget( ti.getPath() );
                        if (targetPath != null)
                        {
                            Tree.get().expandTo(targetPath);
                        }
                    }
                }
            }
        }
    }
}
