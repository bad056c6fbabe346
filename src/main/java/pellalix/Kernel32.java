/*
 * Declares Kernel32.dll calls for JNA, with the OSVERSIONINFOW structure that GetVersionEx fills.
 * getFieldOrder gives the fields in the native layout's order.
 */
package pellalix;

import com.sun.jna.Native;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public interface Kernel32 extends W32API
{
    /**
     * Loads Kernel32.dll on first use of the interface.
     */
    Kernel32 INSTANCE = (Kernel32) Native.loadLibrary("Kernel32", Kernel32.class, UNICODE_OPTIONS);

    /**
     * With this flag MoveFileEx records the move and performs it at the next reboot; a null new
     * name then deletes the file at reboot.
     */
    static final int MOVEFILE_DELAY_UNTIL_REBOOT = 0x00000004;

    public static class OSVERSIONINFOW extends Structure
    {
        public DWORD dwOSVersionInfoSize = new DWORD();
        public DWORD dwMajorVersion = new DWORD();
        public DWORD dwMinorVersion = new DWORD();
        public DWORD dwBuildNumber = new DWORD();
        public DWORD dwPlatformId = new DWORD();
        /**
         * Holds 128 UTF-16 characters, as the Windows structure declares; dwOSVersionInfoSize must
         * hold the structure's size before GetVersionEx is called.
         */
        public char[] szCSDVersion = new char[128];

        protected List<String> getFieldOrder()
        {
            return Arrays.asList("dwOSVersionInfoSize", "dwMajorVersion", "dwMinorVersion",
                "dwBuildNumber", "dwPlatformId", "szCSDVersion");
        }
    }

    public int GetFileAttributes(String lpFileName);

    public int GetEnvironmentVariable(String lpName, char[] lpBuffer, int nSize);

    public boolean GetVersionEx(OSVERSIONINFOW lpVersionInfo);

    public int GetLastError();

    public boolean MoveFileEx(String lpExistingFileName, String lpNewFileName, int dwFlags);
}
