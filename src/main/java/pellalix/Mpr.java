/*
 * Declares a JNA binding to the Windows "Mpr" library that exposes WNetGetUniversalNameA, which
 * fills a caller-supplied structure for a local path at the given info level. The nested structure
 * wraps one fixed 32767-byte buffer, and its ByReference subclass is what the call takes.
 */
package pellalix;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;
import java.util.List;

public interface Mpr extends Library 
{
    /**
     * Loaded when the interface is first initialised; if the native library cannot be found,
     * Native.loadLibrary throws and the interface cannot be used.
     */
    Mpr INSTANCE = (Mpr) Native.loadLibrary("Mpr",Mpr.class);

    static final int UNIVERSAL_NAME_INFO_LEVEL	= 0x00000001;

    public static class UNIVERSAL_NAME_INFOW extends Structure 
    {
        public byte[] bufUniversalName = new byte[32767];

        protected List<String> getFieldOrder()
        {
            // JNA lays out native memory from this list, so it must name every public field in
            // declaration order.
            return Arrays.asList("bufUniversalName");
        }
        
        public static class ByReference extends UNIVERSAL_NAME_INFOW implements Structure.ByReference 
        {
        }

    } 
    
    public int WNetGetUniversalNameA(String lpLocalPath,
            int dwInfoLevel,
            UNIVERSAL_NAME_INFOW.ByReference lpBuf,
            IntByReference lpBufSize
            );
    
}
