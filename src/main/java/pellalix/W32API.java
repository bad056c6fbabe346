package pellalix;

import com.sun.jna.IntegerType;
import com.sun.jna.Library;
import com.sun.jna.PointerType;
import com.sun.jna.win32.W32APIFunctionMapper;
import com.sun.jna.win32.W32APITypeMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Types and load options shared by the Win32 bindings. With UNICODE_OPTIONS a call binds the
 * function's W form where there is one, and a String argument is passed as a wide string.
 */
public interface W32API extends Library
{
    @SuppressWarnings("serial")
    Map<String, Object> UNICODE_OPTIONS = new HashMap<String, Object>()
    {{
        put(OPTION_TYPE_MAPPER, W32APITypeMapper.UNICODE);
        put(OPTION_FUNCTION_MAPPER, W32APIFunctionMapper.UNICODE);
    }};

    public static class HANDLE extends PointerType
    {
    }

    @SuppressWarnings("serial")
    public static class DWORD extends IntegerType
    {
        public DWORD() { this(0); }
        public DWORD(long value) { super(4, value, true); }
    }
}
