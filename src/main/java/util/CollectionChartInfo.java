package util;

import chart.ChartInfo;

import java.util.ArrayList;

/**
 * The ChartInfos built for the folders of the tree, so that a refresh of the tree can let go of
 * them all at once.
 */
public class CollectionChartInfo
{
    private static CollectionChartInfo cci_;
    private ArrayList<ChartInfo> list_ = new ArrayList<ChartInfo>();

    public static final CollectionChartInfo get()
    {
        if (cci_ == null) cci_ = new CollectionChartInfo();
        return cci_;
    }

    public synchronized void add(ChartInfo ci)
    {
        list_.add(ci);
    }

    /**
     * Empties every ChartInfo held, then the collection.
     */
    public synchronized void removeAll()
    {
        for (ChartInfo ci : list_) ci.getChartData().clear();
        list_.clear();
    }
}
