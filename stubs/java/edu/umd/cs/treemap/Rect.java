/*
 * Stand-in for the treemap library's Rect, written from its callers in this program: a rectangle
 * with double coordinates.
 */
package edu.umd.cs.treemap;

public class Rect
{
    public double x, y, w, h;

    public Rect(double x, double y, double w, double h)
    {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
}
