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
        items_ = items;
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
     * scans again the folders that held them, so the tree and treemap drop what is gone.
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
