package util;

import java.io.File;
import java.nio.file.Files;

/**
 * Adds up the bytes of the files under a folder; links are not followed.
 */
public class FolderSize
{
    public long getSize(File folder)
    {
        long size = 0;
        File[] files = new File(folder.getPath().replace('\\', '/')).listFiles();
        if (files == null) return 0;
        for (File f : files)
        {
            if (Files.isSymbolicLink(f.toPath())) continue;
            size += f.isDirectory() ? getSize(f) : f.length();
        }
        return size;
    }
}
