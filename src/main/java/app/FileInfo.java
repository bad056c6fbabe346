package app;

import java.io.File;

/**
 * One file of a folder's listing under one filter.
 */
public class FileInfo
{
    private String name_;
    private long modified_;
    private long created_;
    private long accessed_;
    private long size_;
    private int attrib_;
    /**
     * Owner id in CollectionOwner; -1 means unknown.
     */
    private short owner_ = (short) -1;
    private DirInfo parent_;

    public FileInfo(String name, long modified, long created, long accessed, long size, int attrib, DirInfo parent)
    {
        name_ = name;
        modified_ = modified;
        created_ = created;
        accessed_ = accessed;
        size_ = size;
        attrib_ = attrib;
        parent_ = parent;
    }

    public String getName() { return new File(name_).getName(); }
    public long getModified() { return modified_; }
    public long getCreated() { return created_; }
    public long getAccessed() { return accessed_; }
    public long getSize() { return size_; }
    public int getAttributes() { return attrib_; }
    public short getOwner() { return owner_; }
    public void setOwner(short owner) { owner_ = owner; }
    public DirInfo getParent() { return parent_; }

    /**
     * The name joined to the parent folder's path; a name that is already absolute stays whole.
     */
    public String getFullName()
    {
        if (new File(name_).isAbsolute()) return name_;
        return new File(parent_.getTreeInfo().getPath(), name_).getPath();
    }
}
