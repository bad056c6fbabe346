/*
 * Declares Shell32.dll's file-operation and recent-documents calls for JNA, with the
 * SHFILEOPSTRUCT structure and the flags a delete uses. FO_DELETE with FOF_ALLOWUNDO sends the
 * files to the Recycle Bin rather than erasing them.
 */
package pellalix;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public interface Shell32 extends W32API
{
    /**
     * Loads Shell32.dll on first use of the interface.
     */
    Shell32 INSTANCE = (Shell32) Native.loadLibrary("Shell32", Shell32.class, UNICODE_OPTIONS);

    static final int FO_DELETE = 0x0003;
    static final int FOF_SILENT = 0x0004;
    /**
     * FOF_SILENT hides the progress dialog and FOF_NOCONFIRMATION answers yes to every prompt; the
     * flags are ORed into fFlags.
     */
    static final int FOF_NOCONFIRMATION = 0x0010;
    static final int FOF_ALLOWUNDO = 0x0040;

    public static class SHFILEOPSTRUCT extends Structure
    {
        public Pointer hwnd;
        public int wFunc;
        public String pFrom;
        public String pTo;
        public short fFlags;
        public boolean fAnyOperationsAborted;
        public Pointer hNameMappings;
        public String lpszProgressTitle;

        protected List<String> getFieldOrder()
        {
            return Arrays.asList("hwnd", "wFunc", "pFrom", "pTo", "fFlags",
                "fAnyOperationsAborted", "hNameMappings", "lpszProgressTitle");
        }

        /**
         * pFrom and pTo hold a list of paths, each ended by NUL, with one more NUL after the last.
         */
        public String encodePaths(String[] paths)
        {
            // For {"a", "b"} the result is a, NUL, b, NUL, NUL; an empty array gives a single NUL.
            String encoded = "";
            for (int i = 0; i < paths.length; i++)
                encoded += paths[i] + "\0";
            return encoded + "\0";
        }
    }

    public int SHFileOperation(SHFILEOPSTRUCT lpFileOp);

    public void SHAddToRecentDocs(int uFlags, Pointer pv);
}
