/*
 * Declares four registry functions of Advapi32.dll for JNA, loaded with W32API's UNICODE_OPTIONS.
 * Each returns a Win32 error code, 0 on success, and a key opened with RegOpenKeyEx is closed with
 * RegCloseKey.
 */
package pellalix;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

public interface Advapi32 extends W32API
{
    /**
     * Loads Advapi32.dll on first use of the interface.
     */
    Advapi32 INSTANCE = (Advapi32) Native.loadLibrary("Advapi32", Advapi32.class, UNICODE_OPTIONS);

    public int RegOpenKeyEx(int hKey, String lpSubKey, int ulOptions, int samDesired, IntByReference phkResult);

    public int RegEnumValue(int hKey, int dwIndex, char[] lpValueName, IntByReference lpcchValueName,
        IntByReference lpReserved, IntByReference lpType, Pointer lpData, IntByReference lpcbData);

    public int RegDeleteValue(int hKey, String lpValueName);

    public int RegCloseKey(int hKey);
}
