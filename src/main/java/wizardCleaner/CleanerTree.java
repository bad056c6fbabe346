package wizardCleaner;

import java.io.File;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The file system's folders, for picking several at once (the default selection model allows
 * that). Each node holds its File; a folder's subfolders are read when it is first expanded, and
 * until then it holds a placeholder child without a File.
 */
@SuppressWarnings("serial")
public class CleanerTree extends JTree implements TreeWillExpandListener
{
    private FileSystemView fsv_ = FileSystemView.getFileSystemView();

    public CleanerTree()
    {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (File f : fsv_.getRoots()) root.add(folderNode(f));
        setModel(new DefaultTreeModel(root));
        setRootVisible(false);
        setShowsRootHandles(true);
        addTreeWillExpandListener(this);
        expandRow(0);
    }

    private static DefaultMutableTreeNode folderNode(File f)
    {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(f);
        node.add(new DefaultMutableTreeNode());
        return node;
    }

    /**
     * The picked folders; none (not null) when nothing is picked.
     */
    public TreePath[] getTreePaths()
    {
        TreePath[] paths = getSelectionPaths();
        return paths == null ? new TreePath[0] : paths;
    }

    public String convertValueToText(Object value, boolean selected, boolean expanded,
        boolean leaf, int row, boolean hasFocus)
    {
        Object o = ((DefaultMutableTreeNode)value).getUserObject();
        return (o instanceof File) ? fsv_.getSystemDisplayName((File)o) : "";
    }

    /**
     * Replaces the placeholder with the folder's traversable children.
     */
    public void treeWillExpand(TreeExpansionEvent e)
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
        if (((DefaultMutableTreeNode)node.getFirstChild()).getUserObject() != null) return;
        node.removeAllChildren();
        for (File f : fsv_.getFiles((File)node.getUserObject(), false))
            if (fsv_.isTraversable(f)) node.add(folderNode(f));
        ((DefaultTreeModel)getModel()).nodeStructureChanged(node);
    }

    public void treeWillCollapse(TreeExpansionEvent e) {}
}
