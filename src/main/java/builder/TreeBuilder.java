package builder;

import app.App;
import app.DirInfo;
import app.FileInfo;
import app.TreeInfo;

import appGUI.Tree;

import filter.Filter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import util.CollectionOwner;
import util.NativeFileInfo;

/**
 * Reads folders into the tree: child folders become nodes, files go into the folder's unfiltered
 * DirInfo, and a full build then gives every folder of the subtree a DirInfo for the current
 * filter.
 */
public class TreeBuilder extends Builder
{
    private DefaultMutableTreeNode node_;
    private int progress_ = -1;

    /**
     * Without fullTree, reads the node's own folder once, on the caller's thread. With fullTree,
     * stops a running build and scans the whole subtree on the builder thread; for a node already
     * complete it only tells the listeners.
     */
    public void build(DefaultMutableTreeNode node, boolean fullTree)
    {
        TreeInfo ti = (TreeInfo)node.getUserObject();
        if (!fullTree)
        {
            if (!ti.getFullDirInfo().getDirComplete()) readDir(node);
            return;
        }
        if (ti.getTreeComplete())
        {
            fireCompleteEvent();
            return;
        }
        Builder.stopAny();
        node_ = node;
        App.get().setFile(ti.getFile());
        start(true);
    }

    public void run()
    {
        try
        {
            fireBuildEvent();
            buildUnfiltered(node_, true, 0, 100);
            Filter filter = App.get().getCurrentFilter();
            if (filter != null)
            {
                fireFilterEvent();
                buildFiltered(node_, null, filter, 0, 100);
            }
        }
        catch (InterruptedException e) {}
        finally
        {
            App.get().setProgress(0);
            end();
            fireCompleteEvent();
        }
    }

    /**
     * Reads the node's folder, and with fullTree every folder under it, showing progress from
     * "from" to "to".
     */
    public void buildUnfiltered(DefaultMutableTreeNode node, boolean fullTree, int from, int to) throws InterruptedException
    {
        isStopped();
        setProgress(from);
        readDir(node);
        if (!fullTree) return;

        int count = node.getChildCount();
        for (int i = 0; i < count; i++)
        {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
            if (!((TreeInfo)child.getUserObject()).getFullDirInfo().getTreeComplete())
                buildUnfiltered(child, true, from + (to - from) * i / count, from + (to - from) * (i + 1) / count);
        }
        ((TreeInfo)node.getUserObject()).getFullDirInfo().setTreeComplete(true);
    }

    /**
     * Gives every folder of the subtree a DirInfo for toFilter holding the files of its
     * fromFilter DirInfo (null = unfiltered) that toFilter accepts.
     */
    public void buildFiltered(DefaultMutableTreeNode node, Filter fromFilter, Filter toFilter, int from, int to) throws InterruptedException
    {
        isStopped();
        setProgress(from);
        TreeInfo ti = (TreeInfo)node.getUserObject();
        DirInfo src = ti.getDirInfo(fromFilter);
        DirInfo dst = ti.getDirInfo(toFilter);
        if (dst == null)
        {
            dst = new DirInfo(ti, toFilter);
            ti.diList.add(dst);
        }
        dst.setDirComplete(false);
        dst.getFiles().clear();
        for (FileInfo fi : src.getFiles())
        {
            if (toFilter != null && !toFilter.accept(fi.getName())) continue;
            dst.addFile(fi.getFullName(), fi.getModified(), fi.getCreated(), fi.getAccessed(),
                fi.getSize(), fi.getAttributes()).setOwner(fi.getOwner());
        }

        int count = node.getChildCount();
        for (int i = 0; i < count; i++)
            buildFiltered((DefaultMutableTreeNode)node.getChildAt(i), fromFilter, toFilter,
                from + (to - from) * i / count, from + (to - from) * (i + 1) / count);
        dst.setDirComplete(true);
        dst.setTreeComplete(true);
    }

    /**
     * Lists the node's folder: its files go into the unfiltered DirInfo, its folders become child
     * nodes (those already there are kept, those gone are dropped), each with a placeholder child
     * until it is read. A link is listed but not entered.
     */
    private void readDir(DefaultMutableTreeNode node)
    {
        TreeInfo ti = (TreeInfo)node.getUserObject();
        DirInfo di = ti.getFullDirInfo();
        File[] files = ti.getFile().listFiles();
        di.setDirComplete(false);
        if (files == null)
        {
            // Not a folder (the wizard's results): only the files that are gone are dropped.
            for (int i = di.getFiles().size() - 1; i >= 0; i--)
                if (!new File(di.getFiles().get(i).getFullName()).exists()) di.getFiles().remove(i);
            files = new File[0];
        }
        else di.getFiles().clear();
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) { return f1.getName().compareToIgnoreCase(f2.getName()); }
        });

        ArrayList<DefaultMutableTreeNode> children = new ArrayList<DefaultMutableTreeNode>();
        for (File f : files)
        {
            NativeFileInfo nfi = new NativeFileInfo(f);
            if (!f.isDirectory())
            {
                // A link is counted at its own size, 0, as Windows lists it, not at its target's.
                di.addFile(f.getName(), nfi.getModified(), nfi.getCreated(), nfi.getAccessed(),
                    (nfi.getAttributes() & 0x400) == 0x400 ? 0 : f.length(), nfi.getAttributes()).setOwner(CollectionOwner.get().getIdBySid(nfi.getOwner()));
                continue;
            }
            DefaultMutableTreeNode child = findChild(node, f);
            if (child == null)
            {
                TreeInfo tiChild = new TreeInfo(f, nfi.getAttributes());
                tiChild.setLastModifyDate(nfi.getModified());
                tiChild.setCreateDate(nfi.getCreated());
                tiChild.setLastAccessDate(nfi.getAccessed());
                tiChild.setOwnerBySid(nfi.getOwner());
                child = new DefaultMutableTreeNode(tiChild);
                tiChild.setNode(child);
                if ((tiChild.getAttributes() & 0x400) == 0x400)
                {
                    tiChild.getFullDirInfo().setDirComplete(true);
                    tiChild.getFullDirInfo().setTreeComplete(true);
                }
                else child.add(new DefaultMutableTreeNode("\\\\"));
            }
            children.add(child);
        }

        boolean fChanged = children.size() != node.getChildCount();
        for (int i = 0; !fChanged && i < children.size(); i++)
            fChanged = children.get(i) != node.getChildAt(i);
        if (fChanged)
        {
            node.removeAllChildren();
            for (DefaultMutableTreeNode child : children) node.add(child);
            nodeStructureChanged(node);
        }
        di.setDirComplete(true);
    }

    private static DefaultMutableTreeNode findChild(DefaultMutableTreeNode node, File f)
    {
        for (int i = 0; i < node.getChildCount(); i++)
        {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
            if (child.getUserObject() instanceof TreeInfo && ((TreeInfo)child.getUserObject()).getPath().equals(f.getPath()))
                return child;
        }
        return null;
    }

    /**
     * Tells the tree's model, on the Swing thread, when the node is in it.
     */
    private static void nodeStructureChanged(final DefaultMutableTreeNode node)
    {
        final DefaultTreeModel model = Tree.get().getModel();
        if (node.getRoot() != model.getRoot()) return;
        if (SwingUtilities.isEventDispatchThread()) model.nodeStructureChanged(node);
        else SwingUtilities.invokeLater(new Runnable() {
            public void run() { model.nodeStructureChanged(node); }
        });
    }

    private void setProgress(int n)
    {
        if (n != progress_) App.get().setProgress(n);
        progress_ = n;
    }
}
