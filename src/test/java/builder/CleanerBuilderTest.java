/*
 * Runs the cleaner wizard end to end inside a fake home folder. seed() lays out targets for each
 * clean-up plus entries that must survive. run() ticks checkboxes by label, picks the Temporary
 * files filter, presses OK and joins the CleanerBuilder thread. state() condenses what remains
 * into one string to compare. The wizard's results become the main tree's root, named Wizard
 * Results, which results() reads back and which the context menu can zip or delete. Further tests
 * cover Filter wildcard matching and DeleteDirectory.deleteContents with links.
 */
package builder;

import static org.junit.Assert.*;

import app.DirInfo;
import app.FileInfo;
import app.TreeInfo;
import appGUI.ContextMenu;
import appGUI.Status;
import appGUI.Tree;
import filter.Filter;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.swing.*;
import javax.swing.tree.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import util.DeleteDirectory;
import wizardCleaner.WizardCleaner;

/**
 * The cleaner wizard run as the program runs it, in folders under HOME (target/home); the test JVM
 * has TEMP = TMP = HOME/Temp and LocalAppData = HOME/AppData/Local.
 */
public class CleanerBuilderTest
{
    static final File HOME = new File(System.getProperty("user.home"));
    static final File TEMP = new File(HOME, "Temp"), LOCAL = new File(HOME, "AppData/Local");
    /**
     * Paths of the Internet cache, cookie and history folders under LOCAL, and of registry keys
     * stored as folders under HOME/.registry.
     */
    static final String CACHE = "Microsoft/Windows/Temporary Internet Files/",
        COOKIES = "AppData/Roaming/Microsoft/Windows/Cookies", HISTORY = "AppData/Local/Microsoft/Windows/History",
        KEYS = ".registry/HKEY_CURRENT_USER/Software/Microsoft/", TYPED = KEYS + "Internet Explorer/TypedURLs",
        RUN = KEYS + "Windows/CurrentVersion/Explorer/RunMRU";

    static void write(File f, String text) throws Exception
    {
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    /** Puts every clean-up's targets, and what each must leave, in place. */
    static void seed() throws Exception
    {
        // Empties the folders that earlier runs filled, so each seed starts from the same
        // contents.
        for (String d : new String[] { ".urlcache", TYPED, RUN, "Temp" })
            DeleteDirectory.deleteContents(new File(HOME, d).getPath(), null, null);
        // Each URL cache entry is a file whose content is the URL; clean-ups remove some of them
        // by kind, and state() reports the rest sorted.
        String[] urls = { "Visited: user@http://a/", "Cookie:user@b/", "http://c/", "http://d/" };
        for (int i = 0; i < urls.length; i++) write(new File(HOME, ".urlcache/" + i), urls[i]);
        write(new File(HOME, ".local/share/recently-used.xbel"), "<xbel><bookmark href=\"file:///doc\"/></xbel>");
        String[] files = { TYPED + "/url1", TYPED + "/url2",
            TYPED + "/other", RUN + "/a", RUN + "/b", RUN + "/MRUList", RUN + "/other",
            "Temp/t.dat", "wizard/A/a.tmp", "wizard/A/b.txt",
            "wizard/A/sub/c.TEMP", "wizard/A/~d", "wizard/B/f.log" };
        for (String f : files) write(new File(HOME, f), "x");
        // Each cache, cookie and history folder gets one entry, so state() counts 1 for it until a
        // clean-up empties it.
        for (String d : new String[] { CACHE + "Content.IE5", CACHE + "Low/Content.IE5", COOKIES + "/Low", HISTORY + "/Low" })
            write(new File(LOCAL, d + "/f"), "x");
    }

    /** The URL cache, the two registry keys, the recent documents, the cache, cookie and history folders. */
    static String state() throws Exception
    {
        List<String> urls = new ArrayList<String>();
        for (File f : new File(HOME, ".urlcache").listFiles()) urls.add(Files.readString(f.toPath()));
        Collections.sort(urls);
        String s = urls + " " + names(TYPED) + " " + names(RUN) + " "
            + Files.readString(new File(HOME, ".local/share/recently-used.xbel").toPath()).contains("file:///doc") + " ";
        for (String d : new String[] { CACHE + "Content.IE5", CACHE + "Low/Content.IE5", COOKIES, HISTORY })
            s += new File(LOCAL, d).list().length;
        return s;
    }

    static String names(String key)
    {
        // A key is a folder whose file names are its values; they are sorted so the string does
        // not depend on listing order.
        String[] s = new File(HOME, key).list();
        Arrays.sort(s);
        return Arrays.toString(s);
    }

    /** The tree path to a folder, expanding the wizard's tree down to it. */
    static TreePath path(JTree tree, File f)
    {
        // Recurses to the file-system root first and expands each level so its children exist,
        // then picks the child whose user object equals f; a folder that is not found fails with
        // AssertionError.
        TreePath p = f.getParentFile() == null ? new TreePath(tree.getModel().getRoot()) : path(tree, f.getParentFile());
        tree.expandPath(p);
        TreeNode node = (TreeNode)p.getLastPathComponent();
        for (int i = 0; i < node.getChildCount(); i++)
            if (f.equals(((DefaultMutableTreeNode)node.getChildAt(i)).getUserObject())) return p.pathByAddingChild(node.getChildAt(i));
        throw new AssertionError(f);
    }

    static List<Component> components(Container c, List<Component> list)
    {
        // Walks depth first, adding each component before its descendants.
        for (Component k : c.getComponents())
        {
            list.add(k);
            if (k instanceof Container) components((Container)k, list);
        }
        return list;
    }

    /** Picks the folder (none for null), the "Temporary files" filter and the options, presses OK and waits for the build. */
    static Set<String> run(File folder, String... options) throws Exception
    {
        WizardCleaner wiz = new WizardCleaner();
        if (folder != null) wiz.getTree().setSelectionPath(path(wiz.getTree(), folder));
        JButton ok = null;
        for (Component c : components(wiz, new ArrayList<Component>()))
        {
            // Each checkbox is ticked only if its label is among options, so clean-ups that are
            // not named are cleared.
            if (c instanceof JCheckBox) ((JCheckBox)c).setSelected(Arrays.asList(options).contains(((JCheckBox)c).getText()));
            if (c instanceof JButton && ((JButton)c).getText().equals("OK")) ok = (JButton)c;
            if (c instanceof JComboBox)
                for (int i = 0; i < ((JComboBox<?>)c).getItemCount(); i++)
                    if (((JComboBox<?>)c).getItemAt(i).toString().equals("Temporary files")) ((JComboBox<?>)c).setSelectedIndex(i);
        }
        ok.doClick();
        // Joins every thread named CleanerBuilder, so the results are read only after the build
        // ends.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("CleanerBuilder")) t.join();
        assertEquals("Wizard Results", results().getTreeInfo().getDisplayName());
        Set<String> found = new TreeSet<String>();
        // Collects full names into a TreeSet so the comparison ignores order.
        for (FileInfo fi : results().getFiles()) found.add(fi.getFullName());
        return found;
    }

    static DirInfo results()
    {
        return ((TreeInfo)((DefaultMutableTreeNode)Tree.get().getModel().getRoot()).getUserObject()).getFullDirInfo();
    }

    @Test
    public void wizardListsFilteredFilesAndRunsCheckedCleanUpsOnly() throws Exception
    {
        seed();
        File a = new File(HOME, "wizard/A");
        // From A, a.tmp, sub/c.TEMP and ~d match the filter and b.txt does not; t.dat comes from
        // TEMP through User temporary files.
        assertEquals(new TreeSet<String>(Arrays.asList(new File(a, "a.tmp").getPath(), new File(a, "sub/c.TEMP").getPath(),
            new File(a, "~d").getPath(), new File(TEMP, "t.dat").getPath())),
            run(a, "Browser history", "Browser history index", "Cookies index", "Address bar history",
                "Recent documents", "User temporary files"));
        // Traces the chosen clean-ups: the Visited entry, url1, url2 and the recent document are
        // gone, RUN keeps all four values, and the cookie and history folders are empty while both
        // cache folders keep one entry.
        assertEquals("[Cookie:user@b/, http://c/, http://d/] [other] [MRUList, a, b, other] false 1100", state());

        // A second run shows only its own folder's files, none of B's match the filter, and not the
        // folders the tree added to the last results. A TEMP that cannot be listed adds nothing.
        seed();
        // Expanding HOME adds child nodes under the current results root; the assertion after the
        // run checks that none of them carry over.
        SwingUtilities.invokeAndWait(() -> Tree.get().expandTo(HOME.getPath()));
        while (Tree.get().treeBuilder_.isRunning()) Thread.sleep(20);
        // Replaces the TEMP folder with a plain file of the same name so it cannot be listed; the
        // finally block turns it back into an empty folder.
        DeleteDirectory.deleteContents(TEMP.getPath(), null, null);
        TEMP.delete();
        write(TEMP, "x");
        List<Object> texts = new ArrayList<Object>();
        // Records every status text set during the run.
        Status.get().addPropertyChangeListener("text", e -> texts.add(e.getNewValue()));
        try
        {
            assertEquals(new TreeSet<String>(), run(new File(HOME, "wizard/B"), "Internet cache", "Internet cache index",
                "Cookies", "Run history", "Windows temporary files", "Windows uninstall folders", "Windows update downloads",
                "User temporary files"));
        }
        finally { TEMP.delete(); TEMP.mkdir(); }
        assertEquals(0, ((TreeNode)Tree.get().getModel().getRoot()).getChildCount());
        // This run keeps only the Visited entry, leaves TYPED alone, keeps only other under RUN,
        // keeps the recent document, and empties both cache folders while the cookie and history
        // folders keep theirs.
        assertEquals("[Visited: user@http://a/] [other, url1, url2] [other] true 0011", state());
        // The status shows each entry's URL after the first (the test JVM fills freed memory).
        SwingUtilities.invokeAndWait(() -> {});
        assertTrue(texts.toString(), texts.contains("http://d/"));
    }

    @Test(timeout = 60000)
    public void cleanUpsWithNoFolderAndTheResultsMenuActsOnTheListedFiles() throws Exception
    {
        seed();
        // The link in TEMP to wizard/A/b.txt must be listed itself, and deleting the results later
        // must not remove b.txt.
        Files.createSymbolicLink(new File(TEMP, "link").toPath(), new File(HOME, "wizard/A/b.txt").toPath());
        assertEquals(new TreeSet<String>(Arrays.asList(new File(TEMP, "link").getPath(), new File(TEMP, "t.dat").getPath())),
            run(null, "Cookies", "User temporary files"));
        // Cookies removes only the Cookie: entry from the URL cache.
        assertTrue(state().startsWith("[Visited: user@http://a/, http://c/, http://d/] "));
        // A link counts 0 bytes, not its target's.
        assertEquals(1, results().getFileSize());

        // Zip... and Delete on "Wizard Results" take the files it lists, not the working folder.
        File a = new File(HOME, "wizard/A"), zip = new File(HOME, "results.zip");
        // With no options ticked, this run lists only A's filtered files.
        Set<String> listed = run(a);
        DirInfo results = results();
        zip.delete();
        // invokeLater rather than invokeAndWait, because the save dialog opened by item 1 is modal
        // and would block this thread; the loop below polls all windows until a chooser is
        // showing.
        SwingUtilities.invokeLater(() -> ((JMenuItem)new ContextMenu(Tree.get(), 0, 0, new ArrayList<Object>(List.of(results))).getComponent(1)).doClick());
        JFileChooser fc = null;
        while (fc == null)
            for (Window w : Window.getWindows())
                for (Component c : components(w, new ArrayList<Component>())) if (w.isShowing() && c instanceof JFileChooser) fc = (JFileChooser)c;
        JFileChooser chooser = fc;
        // Approving on the Swing thread starts the zip; the wait that follows needs both the file
        // to exist and ZipBuilder to stop.
        SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFile(zip); chooser.approveSelection(); });
        while (!zip.exists() || ZipBuilder.get().isRunning()) Thread.sleep(20);
        Set<String> names = new TreeSet<String>(), entries = new TreeSet<String>();
        for (String f : listed) names.add(new File(f).getName());
        try (ZipFile zf = new ZipFile(zip)) { for (ZipEntry e : Collections.list(zf.entries())) entries.add(e.getName()); }
        // Entries are bare file names, so the listed names must equal the entry names.
        assertEquals(names, entries);

        // Item 0 deletes the listed files; the loop after it waits for the tree to rebuild.
        SwingUtilities.invokeAndWait(() -> ((JMenuItem)new ContextMenu(Tree.get(), 0, 0, new ArrayList<Object>(List.of(results))).getComponent(0)).doClick());
        while (Tree.get().treeBuilder_.isRunning()) Thread.sleep(20);
        for (String f : listed) assertFalse(f, new File(f).exists());
        // b.txt did not match and pom.xml lies in the working folder, so neither is touched.
        assertTrue(new File(a, "b.txt").exists() && new File("pom.xml").exists());
        assertEquals(0, results.getFiles().size());
    }

    @Test
    public void filterMatchesAnyWildcardWithoutCase() throws Exception
    {
        // The pattern holds three ;-separated wildcards.
        Filter f = new Filter(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
            "<Filter><Name>n</Name><Pattern>*.TMP;a?c;f(1)+.log</Pattern></Filter>".getBytes())).getDocumentElement());
        // Matches ignore case, * may match nothing (as in .tmp), and parentheses and + count as
        // plain characters.
        for (String s : new String[] { "x.tmp", "X.Tmp", ".tmp", "abc", "AXC", "F(1)+.LOG" })
            assertTrue(s, f.accept(s));
        // The whole name must match: ? takes exactly one character, . is literal, and the empty
        // name fails.
        for (String s : new String[] { "x.tmpl", "x.tmp.txt", "ac", "abbc", "f1.log", "f(1)+xlog", "" })
            assertFalse(s, f.accept(s));
    }

    @Test
    public void deleteContentsKeepsFolderAndLeavesLinkTargets() throws Exception
    {
        File dir = new File(HOME, "del"), outside = new File(HOME, "outside/f");
        write(new File(dir, "sub/f"), "x");
        write(outside, "x");
        // Removes a link left by an earlier run so that createSymbolicLink does not fail.
        Files.deleteIfExists(new File(dir, "link").toPath());
        Files.createSymbolicLink(new File(dir, "link").toPath(), outside.getParentFile().toPath());
        // The path is given with backslashes; the contents go, the link is removed without
        // following it, and dir itself remains.
        DeleteDirectory.deleteContents(dir.getPath().replace('/', '\\'), null, null);
        assertEquals(0, dir.list().length);
        assertTrue(outside.exists());
    }
}
