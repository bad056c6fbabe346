/*
 * Drives the real Swing tree against a fixture folder under target/tree-test. makeTree builds
 * plain files, an unwritable file, a dot-named file and three symbolic links, then shows the main
 * window once and keeps the Tree singleton for every test. Each test moves the selection on the
 * Swing thread (expandTo, key presses, button clicks) and then calls selected(), which waits for
 * the tree builder before reading the selected node's TreeInfo. The tests share this window and
 * its history, so each one first goes to an absolute path before it relies on relative ones.
 */
package appGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.App;
import app.DiskFerret;
import app.FileInfo;
import app.TreeInfo;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import wizardCleaner.WizardCleaner;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

public class TreeTest
{
    /**
     * Absolute because the tests compare it with the paths the tree reports.
     */
    static File root = new File("target/tree-test").getAbsoluteFile();
    static Tree tree;

    @BeforeClass
    public static void makeTree() throws Exception
    {
        new File(root, "a/b").mkdirs();
        new File(root, "c").mkdirs();
        write("top.txt", 500);
        write("a/f1.dat", 1000);
        write("a/.hidden", 10);
        write("a/b/f2.dat", 3000);
        // Makes f2.dat unwritable, which the first test reads back as attribute bit 0x1.
        new File(root, "a/b/f2.dat").setWritable(false);
        // A fixed modification time that the scan must report unchanged.
        new File(root, "top.txt").setLastModified(1500000000000L);
        // link points at a by an absolute path, rel points at a by a relative path and flink
        // points at a file; link() skips a name that already exists, so a rerun over the same
        // folder does not fail.
        link("link", new File(root, "a").getPath());
        link("c/rel", "../a");
        link("c/flink", "../top.txt");
        // All window setup runs on the Swing thread, and invokeAndWait ensures tree is set before
        // any test runs.
        SwingUtilities.invokeAndWait(() -> {
            DiskFerret.get().setContentPane(Frame.get());
            DiskFerret.get().setSize(800, 600);
            DiskFerret.get().setVisible(true);
            tree = Tree.get();
        });
    }

    static void write(String name, int size) throws Exception
    {
        Files.write(new File(root, name).toPath(), new byte[size]);
    }

    static void link(String name, String target) throws Exception
    {
        if (!new File(root, name).exists()) Files.createSymbolicLink(new File(root, name).toPath(), Paths.get(target));
    }

    static TreeInfo go(String path) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> tree.expandTo(path));
        return selected();
    }

    static TreeInfo selected() throws Exception
    {
        // Polls every 50 ms for at most 300 rounds, about 15 seconds, until the background scan
        // stops, so the selection read next reflects the finished scan.
        for (int i = 0; i < 300 && tree.treeBuilder_.isRunning(); i++) Thread.sleep(50);
        TreeInfo[] ti = new TreeInfo[1];
        // A one-element array carries the value out of the lambda, which cannot assign a local
        // variable.
        SwingUtilities.invokeAndWait(() -> ti[0] = (TreeInfo)((DefaultMutableTreeNode)tree.getLastSelectedPathComponent()).getUserObject());
        return ti[0];
    }

    static FileInfo file(TreeInfo folder, String name)
    {
        // Throwing AssertionError with the name makes a missing entry fail the test with that
        // name.
        for (FileInfo fi : folder.getFiles()) if (fi.getName().equals(name)) return fi;
        throw new AssertionError(name);
    }

    static TreeInfo child(TreeInfo folder, String name)
    {
        // Searches the node's tree children rather than a file list, so it finds only the entries
        // the tree shows as nodes.
        for (int i = 0; i < folder.getNode().getChildCount(); i++)
        {
            TreeInfo ti = (TreeInfo)((DefaultMutableTreeNode)folder.getNode().getChildAt(i)).getUserObject();
            if (ti.getName().equals(name)) return ti;
        }
        throw new AssertionError(name);
    }

    @Test
    public void addressScansFolderWithSizesAndAttributes() throws Exception
    {
        TreeInfo ti = go(root.getPath());
        assertEquals(root.getPath(), ti.getPath());
        // The size asserted next traces as 500 + 1000 + 10 + 3000 = 4510 from top.txt, f1.dat,
        // .hidden and f2.dat.
        assertTrue(ti.getTreeComplete());
        // A link to a file counts 0 bytes.
        assertEquals(4510, ti.getSize());
        assertEquals(5, ti.getFileCount());
        assertEquals(5, ti.getFolderCount());
        // Once the scan ends, the status bar shows the selected folder's path.
        assertEquals(root.getPath(), Status.get().getText());
        assertEquals(1500000000000L, file(ti, "top.txt").getModified());
        TreeInfo a = child(ti, "a");
        // Only the low two attribute bits are compared: the dot-named file must show 0x2, the
        // unwritable one 0x1 and a plain file neither.
        assertEquals(0x2, file(a, ".hidden").getAttributes() & 0x3);
        assertEquals(0x1, file(child(a, "b"), "f2.dat").getAttributes() & 0x3);
        assertEquals(0, file(a, "f1.dat").getAttributes() & 0x3);
        TreeInfo link = child(ti, "link");
        // A folder link carries 0x400 and gets no child nodes, so its target's contents are not
        // counted under it as well.
        assertEquals(0x400, link.getAttributes() & 0x400);
        assertEquals(0, link.getNode().getChildCount());

        // Builds a mouse-move event 5 pixels inside the root's row to ask for its tooltip, which
        // must include the formatted total size.
        Rectangle r = tree.getRowBounds(tree.getRowForPath(new TreePath(ti.getNode().getPath())));
        String tip = tree.getToolTipText(new MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 5, r.y + 5, 0, false));
        assertTrue(tip.contains(App.FormatSize(4510)));

        // A link's node goes to its target on a double click; a relative target is the real folder.
        TreeInfo rel = child(child(ti, "c"), "rel");
        // rel must be expanded into view so that it has a row whose bounds can be read.
        SwingUtilities.invokeAndWait(() -> tree.expandTo(rel.getNode()));
        Rectangle rl = tree.getRowBounds(tree.getRowForPath(new TreePath(rel.getNode().getPath())));
        // A click count of 2 with the first button makes this a double click.
        SwingUtilities.invokeAndWait(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0,
            rl.x + 5, rl.y + 5, 2, false, MouseEvent.BUTTON1)));
        assertEquals(new File(root, "a").getPath(), selected().getPath());
        // c still has one child node and the total is unchanged, so following the link moved the
        // selection without adding or rescanning nodes.
        assertEquals(1, child(ti, "c").getNode().getChildCount());
        assertEquals(4510, ti.getSize());
    }

    @Test
    public void relativePathsHistoryAndStart() throws Exception
    {
        // Starts from an absolute path because the selection that another test left is unknown.
        go(root.getPath());
        // Relative input resolves against the selected folder: root + a/b, then a/b + ../../c
        // gives root/c.
        assertEquals(new File(root, "a/b").getPath(), go("a/b").getPath());
        assertEquals(new File(root, "c").getPath(), go("../../c").getPath());
        assertEquals(new File(root, "c").getPath(), AddressBar.cb_.getEditor().getItem());
        // A folder that does not exist leaves the selection where it was.
        go("no-such-folder");
        assertEquals(new File(root, "c").getPath(), selected().getPath());

        // Alt+Left steps back in the history to a/b; Alt+Right below steps forward to c again.
        key(KeyEvent.VK_LEFT);
        assertEquals(new File(root, "a/b").getPath(), selected().getPath());
        // Go goes to the path the address bar shows, not the first one in its history.
        SwingUtilities.invokeAndWait(() -> ((JButton)Frame.get().addressBar.getComponent(2)).doClick());
        assertEquals(new File(root, "a/b").getPath(), selected().getPath());
        key(KeyEvent.VK_RIGHT);
        assertEquals(new File(root, "c").getPath(), selected().getPath());

        // Without AutoScan an unscanned folder enables Start, and Start scans it.
        App.get().getConfig().setNodeTextContent("0", "Options", "General", "AutoScan");
        // The finally block sets AutoScan back to 1 so that other tests still scan on selection.
        try
        {
            // Two steps up from root/c reach root's parent, which nothing has scanned yet.
            SwingUtilities.invokeAndWait(() -> tree.upOneLevel());
            SwingUtilities.invokeAndWait(() -> tree.upOneLevel());
            TreeInfo parent = selected();
            assertEquals(root.getParent(), parent.getPath());
            assertFalse(parent.getTreeComplete());
            assertTrue(Frame.get().btnStart.isEnabled());
            SwingUtilities.invokeAndWait(() -> Frame.get().btnStart.doClick());
            assertTrue(selected().getTreeComplete());
        }
        finally { App.get().getConfig().setNodeTextContent("1", "Options", "General", "AutoScan"); }
    }

    @Test
    public void deleteFromTheContextMenuDropsTheFile() throws Exception
    {
        // A fresh folder per run, named by nanoTime, so no earlier run's files are present.
        File dir = new File("target/delete-test-" + System.nanoTime()).getAbsoluteFile();
        dir.mkdirs();
        Files.write(new File(dir, "gone.txt").toPath(), new byte[100]);
        Files.write(new File(dir, "keep.txt").toPath(), new byte[200]);
        TreeInfo d = go(dir.getPath());
        ArrayList<Object> items = new ArrayList<Object>();
        items.add(file(d, "gone.txt"));
        // Item 0 of a context menu built for the single FileInfo deletes it; selected() then waits
        // for the tree to finish updating.
        SwingUtilities.invokeAndWait(() -> ((JMenuItem)new ContextMenu(tree, 0, 0, items).getComponent(0)).doClick());
        selected();
        assertFalse(new File(dir, "gone.txt").exists());
        // Only keep.txt remains, so the folder size drops from 300 to 200.
        assertEquals(1, d.getFiles().size());
        assertEquals(200, d.getSize());

        // Deleted for good, a folder whose b2 cannot be removed is read again and shows only b2.
        File x = new File(dir, "x");
        x.mkdir();
        for (String n : new String[] {"a1", "b2", "c3"}) Files.write(new File(x, n).toPath(), new byte[10]);
        // Skips the rest unless chattr can make b2 immutable, which needs a supporting file system
        // and enough privileges.
        Assume.assumeTrue(new ProcessBuilder("chattr", "+i", new File(x, "b2").getPath()).start().waitFor() == 0);
        // Sets WizardCleaner's private static permanent_ by reflection for the second delete; the
        // finally block resets it and clears the immutable flag.
        Field permanent = WizardCleaner.class.getDeclaredField("permanent_");
        permanent.setAccessible(true);
        permanent.set(null, true);
        try
        {
            TreeInfo tx = go(x.getPath());
            // This time the menu gets the folder's whole DirInfo, so all three files are offered
            // for deletion.
            items.set(0, tx.getFullDirInfo());
            SwingUtilities.invokeAndWait(() -> ((JMenuItem)new ContextMenu(tree, 0, 0, items).getComponent(0)).doClick());
            selected();
            assertEquals(1, tx.getFiles().size());
            assertEquals("b2", tx.getFiles().get(0).getName());
        }
        finally
        {
            permanent.set(null, false);
            new ProcessBuilder("chattr", "-i", new File(x, "b2").getPath()).start().waitFor();
        }
    }

    static void key(int code) throws Exception
    {
        // Alt is held in the modifiers, and the listeners are called directly, so the tree needs
        // no keyboard focus.
        KeyEvent e = new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, KeyEvent.ALT_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED);
        SwingUtilities.invokeAndWait(() -> { for (KeyListener l : tree.getKeyListeners()) l.keyPressed(e); });
    }
}
