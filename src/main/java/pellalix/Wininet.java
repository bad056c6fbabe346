/*
 * Binds the URL-cache functions of Wininet.dll through JNA with the wide-string options of W32API,
 * and maps one cache entry onto INTERNET_CACHE_ENTRY_INFO. An enumeration starts with
 * FindFirstUrlCacheEntry, goes on with FindNextUrlCacheEntry on the handle that call returned, and
 * ends with FindCloseUrlCache on that handle.
 */
package pellalix;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;
import java.util.List;

public interface Wininet extends W32API
{
    /**
     * Loads Wininet.dll on first use of the interface.
     */
    Wininet INSTANCE = (Wininet) Native.loadLibrary("Wininet", Wininet.class, UNICODE_OPTIONS);

    /**
     * One URL cache entry (each FILETIME as two DWORDs). The strings it points to are stored after it in the same buffer.
     */
    public static class INTERNET_CACHE_ENTRY_INFO extends Structure
    {
        public int dwStructSize;
        public Pointer lpszSourceUrlName;
        public Pointer lpszLocalFileName;
        public int CacheEntryType;
        public int dwUseCount;
        public int dwHitRate;
        /**
         * The entry's size in bytes is dwSizeHigh * 2^32 + dwSizeLow, with both halves read as
         * unsigned.
         */
        public int dwSizeLow;
        public int dwSizeHigh;
        public int[] LastModifiedTime = new int[2];
        public int[] ExpireTime = new int[2];
        public int[] LastAccessTime = new int[2];
        public int[] LastSyncTime = new int[2];
        public Pointer lpHeaderInfo;
        public int dwHeaderInfoSize;
        public Pointer lpszFileExtension;
        public int dwExemptDelta;

        /**
         * Lays the structure over the memory at p rather than allocating its own, so a buffer
         * large enough for the trailing strings can be passed.
         */
        public INTERNET_CACHE_ENTRY_INFO(Pointer p)
        {
            super(p);
        }

        /**
         * JNA lays the fields out in this order, which must match the native struct.
         */
        protected List<String> getFieldOrder()
        {
            return Arrays.asList("dwStructSize", "lpszSourceUrlName", "lpszLocalFileName",
                "CacheEntryType", "dwUseCount", "dwHitRate", "dwSizeLow", "dwSizeHigh",
                "LastModifiedTime", "ExpireTime", "LastAccessTime", "LastSyncTime", "lpHeaderInfo",
                "dwHeaderInfoSize", "lpszFileExtension", "dwExemptDelta");
        }
    }

    /**
     * The IntByReference carries the buffer size in bytes, and the returned HANDLE is the one the
     * next and close calls take.
     */
    public HANDLE FindFirstUrlCacheEntry(String lpszUrlSearchPattern,
        INTERNET_CACHE_ENTRY_INFO lpFirstCacheEntryInfo, IntByReference lpcbCacheEntryInfo);

    public boolean FindNextUrlCacheEntry(HANDLE hEnumHandle,
        INTERNET_CACHE_ENTRY_INFO lpNextCacheEntryInfo, IntByReference lpcbCacheEntryInfo);

    /**
     * Takes a Pointer rather than a String, so an entry's lpszSourceUrlName can be passed straight
     * from the buffer.
     */
    public boolean DeleteUrlCacheEntry(Pointer lpszUrlName);

    public boolean FindCloseUrlCache(HANDLE hEnumHandle);
}
