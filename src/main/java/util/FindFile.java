package util;

import java.io.File;

/**
 * Reads the times, size and attributes of one path. The path may use either separator.
 */
public class FindFile
{
    public long modified;
    public long created;
    public long accessed;
    public long size;
    public int attrib;
    private File file_;
    private boolean fFolderSize_;

    /**
     * With fFolderSize, the size of a folder is the bytes under it.
     */
    public FindFile(String path, boolean fFolderSize)
    {
        file_ = new File(path.replace('\\', '/'));
        fFolderSize_ = fFolderSize;
    }

    /**
     * Returns false when the path does not exist.
     */
    public boolean findFirst()
    {
        NativeFileInfo nfi = new NativeFileInfo(file_);
        attrib = nfi.getAttributes();
        if (attrib == -1) return false;
        modified = nfi.getModified();
        created = nfi.getCreated();
        accessed = nfi.getAccessed();
        // A link has its own size, 0, as Windows lists it; its target is not followed.
        size = (attrib & 0x400) == 0x400 ? 0 : !file_.isDirectory() ? file_.length() : fFolderSize_ ? new FolderSize().getSize(file_) : 0;
        return true;
    }

    /**
     * Nothing stays open between findFirst and findClose.
     */
    public void findClose()
    {
    }
}
