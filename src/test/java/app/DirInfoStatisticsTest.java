/*
 * Scans a temporary tree of eleven files with set sizes and ages, then checks every statistics
 * chart of the root TreeInfo. It also checks that a subfolder's charts cover only its own files,
 * and that the duplicate and owner trees are built on demand and track a dirty flag. A rescan
 * after adding a file must renew them. file() writes zero bytes and backdates the modification
 * time; items() renders a chart as name=size, with * marking an item that carries a FileInfo.
 */
package app;

import static org.junit.Assert.*;

import builder.TreeBuilder;

import chart.ChartData;
import chart.ChartInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirInfoStatisticsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder(new File("target"));

    private long now = System.currentTimeMillis();

    private void file(String name, int size, long hours) throws Exception
    {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        // Each age is counted back from one fixed now, so the date buckets cannot shift while the
        // test runs.
        f.setLastModified(now - hours * 3600000L);
    }

    private static String items(ChartInfo ci)
    {
        String s = "";
        for (ChartData cd : ci.getChartData())
            s += (s.isEmpty() ? "" : ",") + cd.getName() + "=" + (long)cd.getSize() + (cd.getFileInfo() == null ? "" : "*");
        return s;
    }

    private static TreeInfo scan(DefaultMutableTreeNode node) throws Exception
    {
        // Builds the node's subtree without a filter, and returns the TreeInfo the node holds, now
        // filled with statistics.
        new TreeBuilder().buildUnfiltered(node, true, 0, 100);
        return (TreeInfo)node.getUserObject();
    }

    @Test
    public void statisticsOfScannedSubtree() throws Exception
    {
        file("a.txt", 1000, 1);
        file("B.TXT", 3000, 30);
        file("dup.bin", 2048, 2);
        file("same.dat", 501, 240);
        file("sub1/dup.bin", 2048, 3);
        file("sub1/same.dat", 500, 960);
        file("sub1/c.log", 100, 4);
        file("sub1/ro.txt", 200, 5);
        file("sub2/.hidden", 50, 9600);
        file("sub2/noext", 10, 6);
        file("sub2/same.dat", 500, 2400);
        // These two read-only files give the Read-only=2 counts below.
        new File(tmp.getRoot(), "sub1/ro.txt").setWritable(false);
        new File(tmp.getRoot(), "sub1/c.log").setWritable(false);

        TreeInfo ti = new TreeInfo(tmp.getRoot(), 0);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(ti);
        ti.setNode(node);
        scan(node);

        // The top lists hold ten of the eleven files: largest-first drops the 10-byte noext, and
        // smallest-first drops the 3000-byte B.TXT.
        assertEquals("B.TXT=3000*,dup.bin=2048*,dup.bin=2048*,a.txt=1000*,same.dat=501*,same.dat=500*,"
            + "same.dat=500*,ro.txt=200*,c.log=100*,.hidden=50*", items(ti.getChartInfoTopLargest()));
        assertEquals("noext=10*,.hidden=50*,c.log=100*,ro.txt=200*,same.dat=500*,same.dat=500*,"
            + "same.dat=501*,a.txt=1000*,dup.bin=2048*,dup.bin=2048*", items(ti.getChartInfoTopSmallest()));
        // Oldest first by hours back: .hidden 9600, the three same.dat files 2400, 960 and 240,
        // then B.TXT 30, noext 6, ro.txt 5, c.log 4, and the two dup.bin files 3 and 2; a.txt at 1
        // hour is left out.
        assertEquals(".hidden=50*,same.dat=500*,same.dat=500*,same.dat=501*,B.TXT=3000*,noext=10*,"
            + "ro.txt=200*,c.log=100*,dup.bin=2048*,dup.bin=2048*", items(ti.getChartInfoTopOldest()));
        assertEquals("a.txt=1000*,dup.bin=2048*,dup.bin=2048*,c.log=100*,ro.txt=200*,noext=10*,"
            + "B.TXT=3000*,same.dat=501*,same.dat=500*,same.dat=500*", items(ti.getChartInfoTopNewest()));
        // Extensions group regardless of case: a.txt 1000 + B.TXT 3000 + ro.txt 200 = 4200.
        // ".hidden" counts as an extension, and noext falls under No extension; groups are ordered
        // by total size.
        assertEquals(".txt=4200,.bin=4096,.dat=1501,.log=100,.hidden=50,No extension=10", items(ti.getChartInfoType()));
        // Duplicates match on name and size: both dup.bin files are 2048 bytes, while only the two
        // 500-byte same.dat files match and the 501-byte one does not.
        assertEquals("dup.bin (2048 bytes)=2048,same.dat (500 bytes)=500", items(ti.getChartInfoDuplicates()));
        // These are counts, not bytes: 1000 is under 1 KB (1024), giving 8, and the 3000 and two
        // 2048-byte files give 3.
        assertEquals("Under 1 KB=8,1 KB to 100 KB=3,100 KB to 1 MB=0,1 MB to 100 MB=0,100 MB to 1 GB=0,"
            + "1 GB and over=0", items(ti.getChartInfoDistributionSize()));
        // The 1 to 6 hour files make 6 in the last day, 30 hours falls in the last week, 240 hours
        // in the last month, 960 and 2400 hours in the last year, and 9600 hours in Older.
        assertEquals("Last day=6,Last week=1,Last month=1,Last year=2,Older=1", items(ti.getChartInfoDistributionDate()));
        assertEquals("Read-only=2,Hidden=1,Folder=0,Archive=11,Link=0", items(ti.getChartInfoDistributionAttributes()));
        // Each file falls in exactly one combination: 8 + 2 + 1 = 11.
        assertEquals("Archive=8,Read-only, Archive=2,Hidden, Archive=1", items(ti.getChartInfoDistributionAttributesExclusive()));
        // The expected owner is built from the Unix uid in S-1-22-1 form, so this needs a file
        // system with the unix attribute view.
        String owner = "S-1-22-1-" + Files.getAttribute(tmp.getRoot().toPath(), "unix:uid");
        // 9957 is the sum of all eleven sizes, all under one owner.
        assertEquals(owner + "=9957", items(ti.getChartInfoOwner()));

        // A subfolder gives only its own files.
        TreeInfo sub2 = (TreeInfo)((DefaultMutableTreeNode)node.getChildAt(1)).getUserObject();
        // Node child 1 is sub2, whose three files appear in size order.
        assertEquals("same.dat=500*,.hidden=50*,noext=10*", items(sub2.getChartInfoTopLargest()));

        // Duplicate and owner trees: a group node per name and size / owner, holding its files.
        assertTrue(ti.isDirtyDuplicateFileTreeNode());
        DuplicateFileTreeNode dup = ti.getDuplicateFileTreeNode();
        // Fetching the tree builds it and clears its dirty flag; the owner tree stays dirty until
        // it too is fetched.
        assertFalse(ti.isDirtyDuplicateFileTreeNode());
        assertTrue(ti.isDirtyOwnerFileTreeNode());
        assertEquals(2, dup.getChildCount());
        // The groups are expected in this order, but the paths within each group are compared as a
        // set.
        String[][] groups = { { "dup.bin", "sub1/dup.bin" }, { "sub1/same.dat", "sub2/same.dat" } };
        for (int i = 0; i < 2; i++)
        {
            HashSet<String> paths = new HashSet<String>();
            for (int j = 0; j < dup.getChildAt(i).getChildCount(); j++)
                paths.add(((FileInfo)((DefaultMutableTreeNode)dup.getChildAt(i).getChildAt(j)).getUserObject()).getFullName());
            assertEquals(new HashSet<String>(Arrays.asList(new File(tmp.getRoot(), groups[i][0]).getPath(),
                new File(tmp.getRoot(), groups[i][1]).getPath())), paths);
        }
        OwnerFileTreeNode own = ti.getOwnerFileTreeNode();
        assertFalse(ti.isDirtyOwnerFileTreeNode());
        assertEquals(1, own.getChildCount());
        assertEquals(owner, own.getChildAt(0).toString());
        // All eleven files hang under the single owner group.
        assertEquals(11, own.getChildAt(0).getChildCount());

        // A change of the files, once scanned, makes the trees dirty and the charts new.
        file("big.txt", 5000, 0);
        // Rescans the same node with a new 5000-byte file, which becomes the largest.
        scan(node);
        assertTrue(ti.isDirtyDuplicateFileTreeNode());
        assertTrue(ti.isDirtyOwnerFileTreeNode());
        assertTrue(items(ti.getChartInfoTopLargest()).startsWith("big.txt=5000*,B.TXT=3000*"));
        // A dirty tree is rebuilt as a new node on the next get.
        assertNotSame(dup, ti.getDuplicateFileTreeNode());
        assertFalse(ti.isDirtyDuplicateFileTreeNode());
    }
}
