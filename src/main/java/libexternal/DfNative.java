package libexternal;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * The program's own helper DLL.
 */
public interface DfNative extends Library
{
    DfNative INSTANCE = (DfNative) Native.loadLibrary("DfNative", DfNative.class);

    /**
     * The target of a link, or null when the path is not a link.
     */
    public String GetLinkTarget(String path);

    /**
     * Removes the browser's history entries from the URL cache.
     */
    public void DeleteIEHistory();

    /**
     * The owner's SID string.
     */
    public String dfGetOwner(String path);

    /**
     * "modified|created|accessed", each in Java milliseconds.
     */
    public String dfGetFileTime(String path, boolean isDir);
}
