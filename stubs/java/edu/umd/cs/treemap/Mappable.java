/*
 * Stand-in for the treemap library's Mappable, written from its callers in this program: an item
 * whose area follows its size and whose bounds a layout sets.
 */
package edu.umd.cs.treemap;

public interface Mappable
{
    double getSize();

    Rect getBounds();

    void setBounds(Rect bounds);
}
