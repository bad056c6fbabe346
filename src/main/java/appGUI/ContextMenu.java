package appGUI;

import app.DirInfo;
import app.FileInfo;
import app.TreeInfo;

import builder.ZipBuilder;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;

import util.Win32Utils;

import wizardCleaner.WizardCleaner;

/**
 * The right-click menu of the tree and the treemap; it deletes or zips its items, which are
 * folders (DirInfo) or files (FileInfo).
 */
@SuppressWarnings("serial")
public class ContextMenu extends JPopupMenu
{
    private ArrayList<Object> items_;

    public ContextMenu(Component invoker, int x, int y, ArrayList<Object> items)
    {
        // "Wizard Results" is no folder (its TreeInfo is new File("")): the menu acts on the files
        // it lists.
        items_ = new ArrayList<Object>();
        for (Object o : items)
        {
            if (o instanceof DirInfo && ((DirInfo)o).getTreeInfo().getFile().getPath().isEmpty()) items_.addAll(((DirInfo)o).getFiles());
            else items_.add(o);
        }
        JMenuItem delete = new JMenuItem("Delete");
        delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { delete(); }
        });
        JMenuItem zip = new JMenuItem("Zip...");
        zip.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { zip(); }
        });
        add(delete);
        add(zip);
        show(invoker, x, y);
    }

    /**
     * The items' files and folders.
     */
    private File[] getFiles()
    {
        File[] files = new File[items_.size()];
        for (int i = 0; i < files.length; i++)
        {
            Object o = items_.get(i);
            files[i] = o instanceof DirInfo ? ((DirInfo)o).getTreeInfo().getFile() : new File(((FileInfo)o).getFullName());
        }
        return files;
    }

    /**
     * Deletes the items, to the Recycle Bin unless the cleaner wizard chose deleting for good, then
     * scans again the folders that held them, and a deleted folder with all under it, so the tree
     * and treemap drop what is gone and keep what could not be removed.
     */
    private void delete()
    {
        try
        {
            Win32Utils.getInstance().moveToTrash(getFiles(), true, !WizardCleaner.getPermanent(), false);
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog(Frame.get().getContainer(), e.getMessage());
        }
        for (Object o : items_)
        {
            DefaultMutableTreeNode node = o instanceof DirInfo
                ? (DefaultMutableTreeNode)((DirInfo)o).getTreeInfo().getNode().getParent()
                : ((FileInfo)o).getParent().getTreeInfo().getNode();
            if (o instanceof DirInfo)
                for (Enumeration<?> e = ((DirInfo)o).getTreeInfo().getNode().breadthFirstEnumeration(); e.hasMoreElements(); )
                {
                    Object uo = ((DefaultMutableTreeNode)e.nextElement()).getUserObject();
                    if (uo instanceof TreeInfo) for (DirInfo di : ((TreeInfo)uo).diList) di.setTreeComplete(false);
                }
            for (DirInfo di : ((TreeInfo)node.getUserObject()).diList) di.setTreeComplete(false);
            Tree.get().treeBuilder_.build(node, true);
        }
    }

    /**
     * Asks where to save the .zip, then zips the items into it.
     */
    private void zip()
    {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new FileNameExtensionFilter("Zip files", "zip"));
        if (fc.showSaveDialog(Frame.get().getContainer()) != JFileChooser.APPROVE_OPTION) return;
        File file = fc.getSelectedFile();
        if (!file.getName().toLowerCase().endsWith(".zip")) file = new File(file.getPath() + ".zip");
        ZipBuilder.get().zip(getFiles(), file);
    }
}
