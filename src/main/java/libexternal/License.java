/*
 * Binds the native License library through JNA, loaded when the interface is first used. It reads,
 * stores and deletes keys, validates, activates and releases licences, and reports status, type,
 * duration and days left.
 */
package libexternal;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * The licence library. Responses of the activation server are written as XML into the byte
 * buffer passed last.
 */
public interface License extends Library
{
    License INSTANCE = (License) Native.loadLibrary("License", License.class);

    /**
     * The two keys come back in the caller's arrays, not as a return value.
     */
    public void ReadKeys(byte[] activationKey, byte[] licenseKey);

    public void StoreKeys(String activationKey, String licenseKey);

    public void DeleteKeys();

    public String ValidateLicense(String licenseKey);

    public String ValidateLicenseEx(String licenseKey, String computerName);

    public int GetStatus();

    public int LicenseType();

    public void ActivateLicense(String url, String activationKey, String computerKey,
        String computerName, String version, String userData, byte[] response);

    public void ReleaseLicense(String url, String activationKey, String computerName, byte[] response);

    public int Duration();

    public int DaysLeft();

    public void Uninitialize();
}
