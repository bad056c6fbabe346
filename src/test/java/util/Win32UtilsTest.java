/*
 * Exercises Win32Utils.getInstance().moveToTrash on files under a temporary folder. delete() calls
 * it on the Swing thread and returns its result, and file() makes the test files. Each test then
 * checks the file system and the Trash folder under XDG_DATA_HOME. The tests cover moving to
 * Trash, cancelling through the CancelDialog, and permanent deletion where one file cannot be
 * removed.
 */
package util;

import static org.junit.Assert.*;

import appGUI.CancelDialog;
import appGUI.Status;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Win32UtilsTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder(new File("target").getAbsoluteFile());
    File trash = new File(System.getenv("XDG_DATA_HOME"), "Trash");

    /** Runs the job on the Swing thread, as ContextMenu does; the CancelDialog is modal. */
    boolean delete(File[] files, boolean fRecycle) throws Exception
    {
        // A one-element array carries the result out of the lambda; checked exceptions are
        // rethrown unchecked so that invokeAndWait reports them.
        boolean[] ret = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            try { ret[0] = Win32Utils.getInstance().moveToTrash(files, true, fRecycle, false); }
            catch (Exception e) { throw new RuntimeException(e); }
        });
        return ret[0];
    }

    File file(String dir, String name) throws Exception
    {
        File d = new File(tmp.getRoot(), dir);
        d.mkdirs();
        // Prefixing the temporary folder's name keeps names unique in the shared Trash, so a check
        // there cannot match an earlier run's file.
        File f = new File(d, tmp.getRoot().getName() + name);
        Files.write(f.toPath(), name.getBytes());
        return f;
    }

    @Test(timeout = 60000)
    public void recycleMovesToTrash() throws Exception
    {
        File a = file("a", "a.txt"), b = file("a", "b");
        assertTrue(delete(new File[] {a, b}, true));
        for (File f : new File[] {a, b})
        {
            assertFalse(f.exists());
            // Each trashed file needs its copy in files and a matching .trashinfo record in info.
            assertTrue(new File(trash, "files/" + f.getName()).isFile());
            assertTrue(new File(trash, "info/" + f.getName() + ".trashinfo").isFile());
        }
    }

    @Test(timeout = 60000)
    public void cancelStopsAfterTheItemInProgressAndWaitsForIt() throws Exception
    {
        File big = tmp.newFolder("big"), other = file("o", "x");
        // 30000 empty files make big slow enough to delete that the dialog can be caught while
        // that delete is in progress.
        for (int i = 0; i < 30000; i++) new File(big, "" + i).createNewFile();
        // Busy-waits until a CancelDialog is showing while the status names big, then presses
        // escape on the Swing thread.
        new Thread(() -> {
            while (true)
                for (Window w : Window.getWindows())
                    if (w instanceof CancelDialog && w.isShowing() && big.getPath().equals(Status.get().getText())) { SwingUtilities.invokeLater(() -> ((CancelDialog)w).escape(null)); return; }
        }).start();
        delete(new File[] {big, other}, false);
        // big, already in progress, is removed in full, but other, which comes after it, is never
        // started.
        assertFalse(big.exists());
        assertTrue(other.exists());
    }

    @Test(timeout = 60000)
    public void permanentRemovesAndFailureIsPendingAndOthersGoOn() throws Exception
    {
        File a = file("ok", "a"), locked = file("ro", "c"), b = file("ok", "b");
        File ro = locked.getParentFile();
        ro.setWritable(false);
        // A read-only folder does not stop root, so the file is also made immutable where possible.
        boolean fImmutable = false;
        try { fImmutable = new ProcessBuilder("chattr", "+i", locked.getPath()).start().waitFor() == 0; }
        catch (Exception e) {}
        // Skips when running as root without the immutable flag, since then nothing would block
        // the delete.
        Assume.assumeTrue(fImmutable || !"root".equals(System.getProperty("user.name")));
        try
        {
            // The call returns false for the failure, yet a and b, before and after the locked
            // file, are still deleted, and not into Trash.
            assertFalse(delete(new File[] {a, locked, b}, false));
            assertFalse(a.exists() || b.exists());
            assertFalse(new File(trash, "files/" + a.getName()).exists());
            assertTrue(locked.exists());
            // The file that could not be removed is recorded in pending-deletes.txt under HOME;
            // the removed ones are not.
            String pending = new String(Files.readAllBytes(new File(System.getenv("HOME"), "pending-deletes.txt").toPath()));
            assertTrue(pending.contains(locked.getPath()));
            assertFalse(pending.contains(a.getPath()));
        }
        finally
        {
            if (fImmutable) new ProcessBuilder("chattr", "-i", locked.getPath()).start().waitFor();
            ro.setWritable(true);
        }
    }
}
