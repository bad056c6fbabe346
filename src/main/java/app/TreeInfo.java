/*
 * Wraps one file-system entry shown as a node of a Swing tree, keeping its name and path as bytes,
 * its dates, attributes and an owner id. Per-filter results live in diList as DirInfo objects: the
 * entry created by each constructor has a null filter and holds the full, unfiltered data. Most
 * getters forward to the DirInfo that matches App's current filter, so which numbers they return
 * depends on that global selection. setNode must be called before removeDirInfo or before getPath
 * falls back to walking up the parent nodes.
 */
package app;

import chart.ChartInfo;

import filter.Filter;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;

import libexternal.DfNative;

import util.CollectionOwner;

public class TreeInfo 
{
    /**
     * Name and path are stored as bytes in the platform default charset and decoded again on each
     * read.
     */
    private byte[] name_;
    private byte[] path_;
    private long modify_;
    private long create_;
    private long access_;
    private int attributes_ = 0;
    /**
     * Owner id from CollectionOwner, with -1 meaning no owner is set.
     */
    private short owner_ = -1;
    private DefaultMutableTreeNode node_;
    /**
     * Each element is the DirInfo for one filter, and the first element is the unfiltered one.
     */
    public ArrayList<DirInfo> diList = new ArrayList<DirInfo>();
    private DirInfo dirInfo_;
    private File file_;
    private static final FileSystemView fsv_ = FileSystemView.getFileSystemView();

    public TreeInfo(File f, int attributes)
    {
        file_ = f;
        attributes_ = attributes;
        // Uses the shell display name, which may differ from File.getName, so getName and
        // getDisplayName can return different strings.
        name_ = fsv_.getSystemDisplayName(f).getBytes();
        dirInfo_ = new DirInfo(this, null);
        diList.add(dirInfo_);
    }
    
    public TreeInfo()
    {
		dirInfo_ = new DirInfo(this, null);
		diList.add(dirInfo_);
    }
    
    public int getAttributes()
    {
        return attributes_;
    }
    
    public DirInfo getFullDirInfo()
    {
    	return dirInfo_;
    }
    
    /**
     * Filters are matched by reference, not equals, so only the very Filter instance that was
     * registered finds its DirInfo; passing null finds the unfiltered entry.
     */
    public DirInfo getDirInfo(Filter filter)
    {
    	for (int i = 0; i < diList.size(); i++) {
    		if (diList.get(i).getFilter() == filter) return diList.get(i);
    	}
    	
    	return null;
    }
    
    public void removeDirInfo(Filter filter)
    {
    	// The null check keeps the unfiltered DirInfo, whose filter is null, from ever being
    	// removed.
    	if (filter == null) return;
    	
    	for (int i = 0; i < diList.size(); i++) {
    		if (diList.get(i).getFilter() == filter) diList.remove(i);
    	}
    	
    	// Recurses into each child node so the filter's data is dropped from the whole subtree;
    	// children whose user object is not a TreeInfo are skipped by the caught cast.
    	for (int i = 0; i < node_.getChildCount(); i++) {
    		DefaultMutableTreeNode node = (DefaultMutableTreeNode) node_.getChildAt(i);
    		try {
    			TreeInfo ti = (TreeInfo)node.getUserObject();
    			ti.removeDirInfo(filter);
    		} catch (ClassCastException e) {}
    	}
    }
    
    public TreemapInfo getTreemapInfoSize() {return getDirInfo().getTreemapInfoSize();}
    public ChartInfo getChartInfoSize() {return getDirInfo().getChartInfoSize();}
    /**
     * Returns null when the current filter has no DirInfo here, and every forwarding getter then
     * depends on that lookup.
     */
    private DirInfo getDirInfo() {return getDirInfo(App.get().getCurrentFilter());}
    public long getLastModifyDate() {return modify_;}
    public long getCreateDate() {return create_;}
    public long getLastAccessDate() {return access_;}
    public boolean getDirComplete() {return getDirInfo().getDirComplete();}
    public ArrayList<DirInfo> getDirs() {return getDirInfo().getDirs();}
    
    public File getFile()
    {
        if (file_ != null) return file_;
        
        String path = getPath();
        
        // Shell namespace paths start with "::"; look them up among the root's children
        if (path.length() > 2) {
	        if (path.substring(0, 2).compareTo("::") == 0) {
	            File[] fsvRoot = fsv_.getRoots();
	            for (int n = 0; n < fsvRoot.length; n++){
	                File [] fsvChild = fsv_.getFiles(fsvRoot[n], false);
	                for (int c = 0; c < fsvChild.length; c++){
	                    // Only traversable children are compared, so a non-folder shell item with
	                    // the same path falls through to createFileObject.
	                    if (fsv_.isTraversable(fsvChild[c])){
	                    	if (fsvChild[c].getPath().compareTo(path) == 0) return fsvChild[c];
	                    }
	                }
	            }
	        }
        }
        
        return fsv_.createFileObject(getPath());
    }

    public ArrayList<FileInfo> getFiles() {return getDirInfo().getFiles();}
    public long getFileSize() {return getDirInfo().getFileSize();}
    public int getFileCount() {return getDirInfo().getFileCount();}
    public int getFolderCount() {return getDirInfo().getFolderCount();}
    
    public String getName()
    {
        // Prefers the real File name and uses the stored display name only for entries built
        // without a File.
        if (file_ != null) return file_.getName();
        if (name_ != null) return new String(name_);
        return null;
    }

    public String getDisplayName()
    {
    	// Reverses getName's order, preferring the shell display name for what the tree shows.
    	if (name_ != null) return new String(name_);
    	if (file_ != null) return file_.getPath();
    	return null;
    }
    
    public DefaultMutableTreeNode getNode()
    {
        return node_;
    }

    public String getOwner()
    {
        // The -1 sentinel returns null without asking CollectionOwner.
        if (owner_ == -1) return null;
        else return CollectionOwner.get().getName(owner_);
    }

    public String getAbsolutePath()
    {
    	String path;
        // Attribute 0x400 marks a link; resolve its target if possible
        if ((getAttributes() & 1024) == 1024) {
        	path = DfNative.INSTANCE.GetLinkTarget(getPath());
        	if (path != null) return path;
        }
    	return getPath();
    }
    
    public String getPath()
    {
    	String path = null;
    	if (file_ != null) {
    		path = file_.getPath();
    	} else if (path_ != null) {
    		path = new String(path_);
    	} else {
    		DefaultMutableTreeNode n = (DefaultMutableTreeNode)node_.getParent();
    		if (n != null) {
    			TreeInfo ti = (TreeInfo)n.getUserObject();
    			path = ti.getPath();
    			// Joins with a backslash unless the parent already ends in one: parent "C:\" with
    			// name "Docs" gives "C:\Docs", and parent "C:\Docs" with name "a" gives
    			// "C:\Docs\a".
    			if (path.endsWith("\\")) path += getName();
    			else path += "\\" + getName();
    		}
    	}
    	
    	// The result is cached, so later calls without a File take the stored-path branch. With no
    	// source the path stays null.
    	if (path != null) path_ = path.getBytes();
    	
    	return path;
    }

    public long getSize() {return getDirInfo().getSize();}
    
    public ChartInfo getChartInfoTopLargest() {return getDirInfo().getChartInfoTopLargest();}
    public ChartInfo getChartInfoTopSmallest() {return getDirInfo().getChartInfoTopSmallest();}
    public ChartInfo getChartInfoTopOldest() {return getDirInfo().getChartInfoTopOldest();}
    public ChartInfo getChartInfoTopNewest() {return getDirInfo().getChartInfoTopNewest();}
    public ChartInfo getChartInfoType() {return getDirInfo().getChartInfoType();}
    public ChartInfo getChartInfoDuplicates() {return getDirInfo().getChartInfoDuplicates();}
    public ChartInfo getChartInfoDistributionSize() {return getDirInfo().getChartInfoDistributionSize();}
    public ChartInfo getChartInfoDistributionDate() {return getDirInfo().getChartInfoDistributionDate();}
    public ChartInfo getChartInfoDistributionAttributes() {return getDirInfo().getChartInfoDistributionAttributes();}
    public ChartInfo getChartInfoDistributionAttributesExclusive() {return getDirInfo().getChartInfoDistributionAttributesExclusive();}
    public ChartInfo getChartInfoOwner() {return getDirInfo().getChartInfoOwner();}
    
    public DuplicateFileTreeNode getDuplicateFileTreeNode() {return getDirInfo().getDuplicateFileTreeNode();}
    public OwnerFileTreeNode getOwnerFileTreeNode() {return getDirInfo().getOwnerFileTreeNode();}
    public boolean isDirtyDuplicateFileTreeNode() {return getDirInfo().isDirtyDuplicateFileTreeNode();}
    public boolean isDirtyOwnerFileTreeNode() {return getDirInfo().isDirtyOwnerFileTreeNode();}
    
    public boolean getTreeComplete() {
    	// Returns false instead of failing when the current filter has no DirInfo for this entry.
    	if (getDirInfo() == null) return false;
    	return getDirInfo().getTreeComplete();
    }
    
    public void setAttributes(int attributes)
    {
        attributes_ = attributes;
    }
    
    public void setLastModifyDate(long date)
    {
    	modify_ = date;
    }
    
    public void setCreateDate(long date)
    {
    	create_ = date;
    }
    
    public void setLastAccessDate(long date)
    {
    	access_ = date;
    }
    
    public void setName(String name)
    {
        name_ = name.getBytes();
    }
    
    public void setNode(DefaultMutableTreeNode node)
    {
        node_ = node;
    }
    
    public void setOwner(String owner)
    {
        // A null owner leaves any earlier owner id in place.
        if (owner == null) return;
        owner_ = CollectionOwner.get().getId(owner);
    }
    
    public void setOwnerBySid(String sid)
    {
        owner_ = CollectionOwner.get().getIdBySid(sid);
    }
    
    public void setPath(String path)
    {
    	path_ = path.getBytes();
    }
    
    /**
     * DefaultMutableTreeNode's toString calls this, so the tree shows the display name.
     */
    public String toString()
    {
    	 return getDisplayName();
    }
}
