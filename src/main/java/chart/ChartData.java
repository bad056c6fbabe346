package chart;

import app.App;
import app.FileInfo;

import edu.umd.cs.treemap.Mappable;
import edu.umd.cs.treemap.Rect;

import java.awt.Color;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One item of a chart: a folder (its tree node), a file (its FileInfo) or a group of files.
 */
public class ChartData implements Mappable
{
    private String name_;
    private long size_;
    private Color color_;
    private Rect bounds_ = new Rect(0, 0, 0, 0);
    private DefaultMutableTreeNode node_;
    private FileInfo fileInfo_;

    public ChartData(String name, long size, Color color, DefaultMutableTreeNode node, FileInfo fileInfo)
    {
        name_ = name;
        size_ = size;
        color_ = color;
        node_ = node;
        fileInfo_ = fileInfo;
    }

    public String getName() { return name_; }
    public String getLabel() { return name_ + " " + App.FormatSize(size_); }
    public double getSize() { return size_; }
    public Color getColor() { return color_; }
    public Rect getBounds() { return bounds_; }
    public void setBounds(Rect bounds) { bounds_ = bounds; }
    public DefaultMutableTreeNode getNode() { return node_; }
    public FileInfo getFileInfo() { return fileInfo_; }

    /**
     * Only real files and folders can be deleted or opened; groups of files cannot.
     */
    public boolean isDeletable() { return node_ != null || fileInfo_ != null; }
    public boolean isTraversable() { return node_ != null || fileInfo_ != null; }
}
