/*
 * Stand-in for the treemap library's SliceLayout, written from its callers in this program.
 */
package edu.umd.cs.treemap;

import java.util.ArrayList;

public class SliceLayout extends AbstractMapLayout
{
    /**
     * Cuts bounds into strips side by side along its longer side, one per item.
     */
    public void layout(ArrayList items, Rect bounds)
    {
        slice(items, 0, items.size(), bounds, bounds.w >= bounds.h);
    }

    /**
     * Cuts r into strips for items from..to-1, side by side along x when across, else along y,
     * each as wide as its share of the items' sizes.
     */
    static void slice(ArrayList items, int from, int to, Rect r, boolean across)
    {
        double total = 0, done = 0;
        for (int i = from; i < to; i++) total += ((Mappable)items.get(i)).getSize();
        for (int i = from; i < to; i++)
        {
            Mappable m = (Mappable)items.get(i);
            double a = done / total;
            done += m.getSize();
            double b = done / total;
            m.setBounds(across ? new Rect(r.x + r.w * a, r.y, r.w * (b - a), r.h)
                               : new Rect(r.x, r.y + r.h * a, r.w, r.h * (b - a)));
        }
    }
}
