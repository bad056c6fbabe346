/*
 * Checks the ZipBuilder singleton, which zips on its own thread: each test starts a job, polls
 * isRunning until the job ends, then reads the archive or checks that it is gone.
 */
package builder;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipBuilderTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder(new File("target").getAbsoluteFile());

    void waitEnd() throws InterruptedException
    {
        while (ZipBuilder.get().isRunning()) Thread.sleep(10);
    }

    @Test(timeout = 60000)
    public void zipsFilesAndFolders() throws Exception
    {
        File sub = tmp.newFolder("d", "sub");
        Files.write(new File(sub, "y.txt").toPath(), "why".getBytes());
        File z = tmp.newFile("z.txt");
        File zip = new File(tmp.getRoot(), "out.zip");
        // Entry names are relative to each item's parent: d with its folders, and z.txt at the top
        // level.
        ZipBuilder.get().zip(new File[] {sub.getParentFile(), z}, zip);
        waitEnd();
        try (ZipFile zf = new ZipFile(zip))
        {
            Set<String> names = new TreeSet<String>();
            for (Object e : Collections.list(zf.entries())) names.add(e.toString());
            assertEquals(new TreeSet<String>(Set.of("d/", "d/sub/", "d/sub/y.txt", "z.txt")), names);
            assertEquals("why", new String(zf.getInputStream(zf.getEntry("d/sub/y.txt")).readAllBytes()));
        }
    }

    @Test(timeout = 60000)
    public void stoppedZipIsDeleted() throws Exception
    {
        File big = tmp.newFile("big");
        // Sets the length to 256 << 20 bytes (256 MiB) without writing data, so zipping takes long
        // enough for stop() to land mid-job.
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) { f.setLength(256 << 20); }
        File zip = new File(tmp.getRoot(), "out.zip");
        ZipBuilder.get().zip(new File[] {big}, zip);
        ZipBuilder.get().stop();
        waitEnd();
        assertFalse(zip.exists());
    }
}
