/*
 * Stand-in for the treemap library's AbstractMapLayout, written from its callers in this program.
 */
package edu.umd.cs.treemap;

import java.util.ArrayList;

public abstract class AbstractMapLayout
{
    /**
     * Sets the bounds of every item (Mappable) so that they tile bounds, each with an area in
     * proportion to its size.
     */
    public abstract void layout(ArrayList items, Rect bounds);
}
