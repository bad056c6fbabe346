/*
 * Binds malloc and free from msvcrt on Windows, or libc elsewhere; each block from malloc needs
 * one free.
 */
package pellalix;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

/**
 * The C runtime's heap functions.
 */
public interface C extends Library
{
    C INSTANCE = (C) Native.loadLibrary(Platform.isWindows() ? "msvcrt" : "c", C.class);

    public Pointer malloc(long size);

    public void free(Pointer p);
}
