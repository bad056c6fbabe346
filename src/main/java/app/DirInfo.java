package app;

import chart.ChartData;
import chart.ChartInfo;

import filter.Filter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import util.CollectionChartInfo;
import util.CollectionOwner;

/**
 * One folder seen through one filter (null = unfiltered): its own files, its child folders'
 * DirInfos for the same filter, and the charts built from them.
 */
public class DirInfo
{
    /**
     * Counts the changes to any folder's files, so that a chart built before the last change is
     * built again.
     */
    private static int changes_ = 0;

    private TreeInfo ti_;
    private Filter filter_;
    private ArrayList<FileInfo> files_ = new ArrayList<FileInfo>();
    private boolean dirComplete_ = false;
    private boolean treeComplete_ = false;
    private TreemapInfo ciSize_;
    private int ciSizeChanges_ = -1;

    public DirInfo(TreeInfo ti, Filter filter)
    {
        ti_ = ti;
        filter_ = filter;
    }

    public TreeInfo getTreeInfo() { return ti_; }
    public Filter getFilter() { return filter_; }
    public ArrayList<FileInfo> getFiles() { return files_; }
    public boolean getDirComplete() { return dirComplete_; }
    public boolean getTreeComplete() { return treeComplete_; }
    public void setTreeComplete(boolean fComplete) { treeComplete_ = fComplete; }

    /**
     * Clearing the flag before the listing is read again, and setting it after, marks the files
     * as changed.
     */
    public void setDirComplete(boolean fComplete)
    {
        dirComplete_ = fComplete;
        changes_++;
    }

    public FileInfo addFile(String fullName, long modified, long created, long accessed, long size, int attrib)
    {
        FileInfo fi = new FileInfo(fullName, modified, created, accessed, size, attrib, this);
        files_.add(fi);
        changes_++;
        return fi;
    }

    /**
     * The DirInfos of the child folders for the same filter.
     */
    public ArrayList<DirInfo> getDirs()
    {
        ArrayList<DirInfo> dirs = new ArrayList<DirInfo>();
        DefaultMutableTreeNode node = ti_.getNode();
        for (int i = 0; node != null && i < node.getChildCount(); i++)
        {
            Object o = ((DefaultMutableTreeNode)node.getChildAt(i)).getUserObject();
            if (!(o instanceof TreeInfo)) continue;
            DirInfo di = ((TreeInfo)o).getDirInfo(filter_);
            if (di != null) dirs.add(di);
        }
        return dirs;
    }

    /**
     * Bytes of the folder's own files.
     */
    public long getFileSize()
    {
        long size = 0;
        for (FileInfo fi : files_) size += fi.getSize();
        return size;
    }

    /**
     * Bytes of the whole subtree.
     */
    public long getSize()
    {
        long size = getFileSize();
        for (DirInfo di : getDirs()) size += di.getSize();
        return size;
    }

    public int getFileCount()
    {
        int count = files_.size();
        for (DirInfo di : getDirs()) count += di.getFileCount();
        return count;
    }

    public int getFolderCount()
    {
        int count = 0;
        for (DirInfo di : getDirs()) count += 1 + di.getFolderCount();
        return count;
    }

    public ChartInfo getChartInfoSize() { return getTreemapInfoSize(); }

    /**
     * An item per child folder and per own file, sized in bytes; each top-level item has its own
     * colour.
     */
    public TreemapInfo getTreemapInfoSize()
    {
        if (ciSize_ == null || ciSizeChanges_ != changes_)
        {
            ciSizeChanges_ = changes_;
            ciSize_ = new TreemapInfo();
            for (DirInfo di : getDirs())
                ciSize_.add(new ChartData(di.getTreeInfo().getDisplayName(), di.getSize(),
                    color(ciSize_.getChartData().size()), di.getTreeInfo().getNode(), null));
            for (FileInfo fi : files_)
                ciSize_.add(new ChartData(fi.getName(), fi.getSize(),
                    color(ciSize_.getChartData().size()), null, fi));
            CollectionChartInfo.get().add(ciSize_);
        }
        return ciSize_;
    }

    /**
     * Hues a golden section apart, so neighbouring items never share a colour.
     */
    private static Color color(int n)
    {
        return Color.getHSBColor((n * 0.618034f) % 1f, 0.6f, 0.85f);
    }

    /*
     * Folder statistics: charts and trees over the files of the whole subtree, each built when
     * first asked for and again after any folder's files change.
     */
    private static final int TOP_LARGEST = 0, TOP_SMALLEST = 1, TOP_OLDEST = 2, TOP_NEWEST = 3,
        TYPE = 4, DUPLICATES = 5, SIZES = 6, DATES = 7, ATTRIBUTES = 8, EXCLUSIVE = 9, OWNER = 10,
        DUPLICATE_TREE = 11, OWNER_TREE = 12;
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long[] SIZE_LIMITS = { 1L << 10, 100L << 10, 1L << 20, 100L << 20, 1L << 30 };
    private static final String[] SIZE_NAMES = { "Under 1 KB", "1 KB to 100 KB", "100 KB to 1 MB",
        "1 MB to 100 MB", "100 MB to 1 GB", "1 GB and over" };
    private static final long[] AGE_LIMITS = { DAY, 7 * DAY, 30 * DAY, 365 * DAY };
    private static final String[] AGE_NAMES = { "Last day", "Last week", "Last month", "Last year", "Older" };
    private static final int[] FLAGS = { 0x1, 0x2, 0x10, 0x20, 0x400 };
    private static final String[] FLAG_NAMES = { "Read-only", "Hidden", "Folder", "Archive", "Link" };
    private HashMap<Integer, Object> stats_ = new HashMap<Integer, Object>();
    private int statsChanges_ = -1;

    /** The ten largest files. */
    public ChartInfo getChartInfoTopLargest() { return (ChartInfo)stat(TOP_LARGEST); }
    public ChartInfo getChartInfoTopSmallest() { return (ChartInfo)stat(TOP_SMALLEST); }
    /** The ten files changed longest ago. */
    public ChartInfo getChartInfoTopOldest() { return (ChartInfo)stat(TOP_OLDEST); }
    public ChartInfo getChartInfoTopNewest() { return (ChartInfo)stat(TOP_NEWEST); }
    /** Bytes per extension, largest first. */
    public ChartInfo getChartInfoType() { return (ChartInfo)stat(TYPE); }
    /** Per name and size found more than once, the bytes the extra copies take, largest first. */
    public ChartInfo getChartInfoDuplicates() { return (ChartInfo)stat(DUPLICATES); }
    /** Number of files per size range. */
    public ChartInfo getChartInfoDistributionSize() { return (ChartInfo)stat(SIZES); }
    /** Number of files per age of their last change. */
    public ChartInfo getChartInfoDistributionDate() { return (ChartInfo)stat(DATES); }
    /** Number of files having each attribute flag. */
    public ChartInfo getChartInfoDistributionAttributes() { return (ChartInfo)stat(ATTRIBUTES); }
    /** Number of files per exact set of attribute flags, most first. */
    public ChartInfo getChartInfoDistributionAttributesExclusive() { return (ChartInfo)stat(EXCLUSIVE); }
    /** Bytes per owner, largest first. */
    public ChartInfo getChartInfoOwner() { return (ChartInfo)stat(OWNER); }
    public DuplicateFileTreeNode getDuplicateFileTreeNode() { return (DuplicateFileTreeNode)stat(DUPLICATE_TREE); }
    public OwnerFileTreeNode getOwnerFileTreeNode() { return (OwnerFileTreeNode)stat(OWNER_TREE); }
    public boolean isDirtyDuplicateFileTreeNode() { return isDirty(DUPLICATE_TREE); }
    public boolean isDirtyOwnerFileTreeNode() { return isDirty(OWNER_TREE); }

    /**
     * True when that statistic was not built since the last change of the files.
     */
    private boolean isDirty(int kind)
    {
        return statsChanges_ != changes_ || !stats_.containsKey(kind);
    }

    /**
     * The statistic of that kind, built when dirty; a chart built is registered for release.
     */
    private Object stat(int kind)
    {
        if (statsChanges_ != changes_)
        {
            stats_.clear();
            statsChanges_ = changes_;
        }
        Object o = stats_.get(kind);
        if (o == null)
        {
            ArrayList<FileInfo> files = getAllFiles();
            if (kind <= TOP_NEWEST) o = top(files, kind <= TOP_SMALLEST, kind == TOP_LARGEST || kind == TOP_NEWEST);
            else if (kind == DUPLICATE_TREE) o = tree(new DuplicateFileTreeNode(ti_), group(DUPLICATES, files));
            else if (kind == OWNER_TREE) o = tree(new OwnerFileTreeNode(ti_), group(OWNER, files));
            else o = chart(kind, group(kind, files));
            stats_.put(kind, o);
            if (o instanceof ChartInfo) CollectionChartInfo.get().add((ChartInfo)o);
        }
        return o;
    }

    /**
     * The files of this folder and of every folder under it.
     */
    private ArrayList<FileInfo> getAllFiles()
    {
        ArrayList<FileInfo> files = new ArrayList<FileInfo>(files_);
        for (DirInfo di : getDirs()) files.addAll(di.getAllFiles());
        return files;
    }

    /**
     * The first ten files ordered by size or else by time of last change, each an item of its size.
     */
    private static ChartInfo top(ArrayList<FileInfo> files, final boolean bySize, final boolean descending)
    {
        Collections.sort(files, new Comparator<FileInfo>()
        {
            public int compare(FileInfo f1, FileInfo f2)
            {
                int c = bySize ? Long.compare(f1.getSize(), f2.getSize())
                               : Long.compare(f1.getModified(), f2.getModified());
                return descending ? -c : c;
            }
        });
        ChartInfo ci = new ChartInfo();
        for (int i = 0; i < files.size() && i < 10; i++)
            ci.add(new ChartData(files.get(i).getName(), files.get(i).getSize(), color(i), null, files.get(i)));
        return ci;
    }

    /**
     * The ranges, ages or flags of that chart, in their order; null for groups found in the files.
     */
    private static String[] fixedGroups(int kind)
    {
        return kind == SIZES ? SIZE_NAMES : kind == DATES ? AGE_NAMES : kind == ATTRIBUTES ? FLAG_NAMES : null;
    }

    /**
     * The files in named groups, each file in every group it falls in for that chart; duplicates
     * keep only groups of more than one file.
     */
    private static LinkedHashMap<String, ArrayList<FileInfo>> group(int kind, ArrayList<FileInfo> files)
    {
        LinkedHashMap<String, ArrayList<FileInfo>> groups = new LinkedHashMap<String, ArrayList<FileInfo>>();
        if (fixedGroups(kind) != null)
            for (String name : fixedGroups(kind)) groups.put(name, new ArrayList<FileInfo>());
        long now = System.currentTimeMillis();
        for (FileInfo fi : files)
        {
            ArrayList<String> names = new ArrayList<String>();
            String name = fi.getName(), flags = "";
            int dot = name.lastIndexOf('.');
            if (kind == TYPE) names.add(dot < 0 ? "No extension" : name.substring(dot).toLowerCase());
            if (kind == DUPLICATES) names.add(name + " (" + fi.getSize() + " bytes)");
            if (kind == SIZES) names.add(SIZE_NAMES[range(fi.getSize(), SIZE_LIMITS)]);
            if (kind == DATES) names.add(AGE_NAMES[range(now - fi.getModified(), AGE_LIMITS)]);
            if (kind == OWNER)
                names.add(fi.getOwner() == -1 ? "Unknown" : CollectionOwner.get().getName(fi.getOwner()));
            for (int i = 0; i < FLAGS.length; i++)
                if ((fi.getAttributes() & FLAGS[i]) != 0)
                {
                    if (kind == ATTRIBUTES) names.add(FLAG_NAMES[i]);
                    flags += (flags.isEmpty() ? "" : ", ") + FLAG_NAMES[i];
                }
            if (kind == EXCLUSIVE) names.add(flags.isEmpty() ? "Normal" : flags);
            for (String n : names)
            {
                if (!groups.containsKey(n)) groups.put(n, new ArrayList<FileInfo>());
                groups.get(n).add(fi);
            }
        }
        if (kind == DUPLICATES)
            for (Iterator<ArrayList<FileInfo>> it = groups.values().iterator(); it.hasNext();)
                if (it.next().size() < 2) it.remove();
        return groups;
    }

    /**
     * The index of the first limit above value, or the number of limits.
     */
    private static int range(long value, long[] limits)
    {
        int i = 0;
        while (i < limits.length && value >= limits[i]) i++;
        return i;
    }

    /**
     * An item per group, with no node and no file: bytes for types and owners, the extra copies'
     * bytes for duplicates, else the number of files; groups found in the files come largest first.
     */
    private static ChartInfo chart(int kind, LinkedHashMap<String, ArrayList<FileInfo>> groups)
    {
        ArrayList<ChartData> items = new ArrayList<ChartData>();
        for (Map.Entry<String, ArrayList<FileInfo>> e : groups.entrySet())
        {
            long value = e.getValue().size();
            if (kind == TYPE || kind == OWNER)
            {
                value = 0;
                for (FileInfo fi : e.getValue()) value += fi.getSize();
            }
            if (kind == DUPLICATES) value = e.getValue().get(0).getSize() * (e.getValue().size() - 1);
            items.add(new ChartData(e.getKey(), value, color(items.size()), null, null));
        }
        if (fixedGroups(kind) == null)
            Collections.sort(items, new Comparator<ChartData>()
            {
                public int compare(ChartData c1, ChartData c2) { return Double.compare(c2.getSize(), c1.getSize()); }
            });
        ChartInfo ci = new ChartInfo();
        for (ChartData cd : items) ci.add(cd);
        return ci;
    }

    /**
     * Puts under root a child per group, holding a child per file of the group.
     */
    private static DefaultMutableTreeNode tree(DefaultMutableTreeNode root,
        LinkedHashMap<String, ArrayList<FileInfo>> groups)
    {
        for (Map.Entry<String, ArrayList<FileInfo>> e : groups.entrySet())
        {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(e.getKey());
            for (FileInfo fi : e.getValue()) node.add(new DefaultMutableTreeNode(fi));
            root.add(node);
        }
        return root;
    }
}
