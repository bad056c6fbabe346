/*
 * Stand-in for the treemap library's SquarifiedLayout, written from its callers in this program.
 */
package edu.umd.cs.treemap;

import java.util.ArrayList;

public class SquarifiedLayout extends AbstractMapLayout
{
    /**
     * Lays the items (largest first) out in rows along the shorter side of the space left, a row
     * taking the next item while that makes its worst aspect ratio better.
     */
    public void layout(ArrayList items, Rect bounds)
    {
        double total = 0;
        for (Object o : items) total += ((Mappable)o).getSize();
        Rect r = new Rect(bounds.x, bounds.y, bounds.w, bounds.h);
        for (int start = 0, end; start < items.size(); start = end)
        {
            boolean wide = r.w >= r.h;
            double side = wide ? r.h : r.w;
            double scale = r.w * r.h / total;
            double row = ((Mappable)items.get(start)).getSize();
            for (end = start + 1; end < items.size(); end++)
            {
                double next = row + ((Mappable)items.get(end)).getSize();
                if (worst(items, start, end + 1, next, side, scale) > worst(items, start, end, row, side, scale))
                    break;
                row = next;
            }
            // The last row takes all that is left.
            double thick = end == items.size() ? (wide ? r.w : r.h) : row * scale / side;
            if (wide)
            {
                SliceLayout.slice(items, start, end, new Rect(r.x, r.y, thick, r.h), false);
                r = new Rect(r.x + thick, r.y, r.w - thick, r.h);
            }
            else
            {
                SliceLayout.slice(items, start, end, new Rect(r.x, r.y, r.w, thick), true);
                r = new Rect(r.x, r.y + thick, r.w, r.h - thick);
            }
            total -= row;
        }
    }

    /**
     * The worst aspect ratio of items from..to-1 in one row along side, sum being their sizes and
     * scale the area per unit of size.
     */
    private static double worst(ArrayList items, int from, int to, double sum, double side, double scale)
    {
        double thick = sum * scale / side, worst = 0;
        for (int i = from; i < to; i++)
        {
            double len = ((Mappable)items.get(i)).getSize() * scale / thick;
            worst = Math.max(worst, Math.max(len / thick, thick / len));
        }
        return worst;
    }
}
