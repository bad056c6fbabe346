/*
 * Builds a tree of eight files, two of them in sub, and paints its size chart as a treemap. It
 * checks that the tiles exactly cover the rectangle with areas in proportion to size, and that the
 * folder's tile holds its own files' tiles. With SliceLayout it checks for full-height strips.
 * checkTiles measures all of this with a 1e-6 tolerance and returns the worst aspect ratio.
 */
package appGUI;

import static org.junit.Assert.*;

import app.TreeInfo;

import builder.TreeBuilder;

import chart.ChartData;
import chart.ChartInfo;

import edu.umd.cs.treemap.Rect;
import edu.umd.cs.treemap.SliceLayout;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapChartTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder(new File("target"));

    /**
     * Checks that the items' bounds lie in r, do not overlap, fill it, with areas in proportion
     * to sizes; returns the worst aspect ratio.
     */
    private static double checkTiles(ArrayList<ChartData> items, Rect r)
    {
        // total sums the sizes, area sums the tiles' areas, and worst keeps the largest ratio of
        // long side to short side.
        double total = 0, area = 0, worst = 0;
        for (ChartData cd : items) total += cd.getSize();
        for (ChartData cd : items)
        {
            Rect b = cd.getBounds();
            assertTrue(b.x >= r.x - 1e-6 && b.y >= r.y - 1e-6 && b.x + b.w <= r.x + r.w + 1e-6 && b.y + b.h <= r.y + r.h + 1e-6);
            // Each tile gets its share of the rectangle: with a total of 12000, the 4000-byte
            // folder gets a third of 400*300, which is 40000.
            assertEquals(cd.getSize() / total * r.w * r.h, b.w * b.h, 1e-6);
            area += b.w * b.h;
            worst = Math.max(worst, Math.max(b.w / b.h, b.h / b.w));
            // Two tiles may touch but not overlap: their overlap in x or in y must be at most
            // zero.
            for (ChartData o : items)
                if (o != cd)
                    assertTrue(Math.min(b.x + b.w, o.getBounds().x + o.getBounds().w) - Math.max(b.x, o.getBounds().x) < 1e-6
                        || Math.min(b.y + b.h, o.getBounds().y + o.getBounds().h) - Math.max(b.y, o.getBounds().y) < 1e-6);
        }
        // The areas must add up to the whole rectangle, so no gap remains.
        assertEquals(r.w * r.h, area, 1e-6);
        return worst;
    }

    @Test
    public void paintMapTilesTheRectangle() throws Exception
    {
        int[] sizes = { 3000, 1000, 2000, 2000, 1000, 1000, 1000, 1000 };
        for (int i = 0; i < sizes.length; i++)
        {
            // f0 (3000) and f1 (1000) go in sub, so the root sees a 4000-byte folder plus six
            // files, 12000 bytes over seven tiles.
            File f = new File(tmp.getRoot(), (i < 2 ? "sub/" : "") + "f" + i);
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            out.write(new byte[sizes[i]]);
            out.close();
        }
        TreeInfo ti = new TreeInfo(tmp.getRoot(), 0);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(ti);
        ti.setNode(node);
        new TreeBuilder().buildUnfiltered(node, true, 0, 100);
        ChartInfo ci = ti.getChartInfoSize();
        TreeInfo sub = (TreeInfo)((DefaultMutableTreeNode)node.getChildAt(0)).getUserObject();

        MapChart mc = new MapChart();
        Graphics2D g = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics();
        mc.setChartInfo(ci);
        mc.paintMap(g, ci, new Rectangle(10, 20, 400, 300), Color.gray, 1);
        assertEquals(7, ci.getMapData().size());
        // Squarified rows: 200x200 and 200x100, then 200x100, then four 100x100.
        assertEquals(2.0, checkTiles(ci.getMapData(), new Rect(10, 20, 400, 300)), 1e-9);
        // The folder's tile holds its own files' tiles.
        Rect b = ci.getMapData().get(0).getBounds();
        // The first tile is the sub folder, the largest at 4000 bytes.
        assertEquals(4000, ci.getMapData().get(0).getSize(), 0);
        // The sub chart's tiles must fill the folder's bounds rounded to whole pixels.
        Rect in = new Rect(Math.round(b.x), Math.round(b.y), Math.round(b.x + b.w) - Math.round(b.x), Math.round(b.y + b.h) - Math.round(b.y));
        checkTiles(sub.getChartInfoSize().getMapData(), in);

        // Slices: strips across the longer side, each as high as the rectangle.
        mc.setMapLayout(new SliceLayout());
        // Repaints at the origin with the slice layout; the same ChartInfo's map data now holds
        // the new tiles.
        mc.paintMap(g, ci, new Rectangle(0, 0, 400, 300), Color.gray, 1);
        checkTiles(ci.getMapData(), new Rect(0, 0, 400, 300));
        // Every tile spans the full 300-pixel height, so the strips cut across the 400-pixel
        // width.
        for (ChartData cd : ci.getMapData())
            assertEquals(300, cd.getBounds().h, 1e-9);
    }
}
