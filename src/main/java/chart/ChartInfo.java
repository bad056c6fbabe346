package chart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The items of one chart.
 */
public class ChartInfo
{
    private ArrayList<ChartData> data_ = new ArrayList<ChartData>();

    public void add(ChartData cd)
    {
        data_.add(cd);
    }

    /**
     * Every item, in the order added.
     */
    public ArrayList<ChartData> getChartData()
    {
        return data_;
    }

    /**
     * The items with a size above zero, largest first, as a treemap lays them out.
     */
    public ArrayList<ChartData> getMapData()
    {
        ArrayList<ChartData> map = new ArrayList<ChartData>();
        for (ChartData cd : data_)
            if (cd.getSize() > 0) map.add(cd);
        Collections.sort(map, new Comparator<ChartData>() {
            public int compare(ChartData c1, ChartData c2) { return Double.compare(c2.getSize(), c1.getSize()); }
        });
        return map;
    }
}
