package util;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;

import javax.swing.JProgressBar;

/**
 * Empties a folder and keeps it. The path may use either separator.
 */
public class DeleteDirectory
{
    /**
     * Deletes the entries of the folder that filter accepts (all of them when it is null), folders
     * with everything in them; links are deleted, not followed. progress, when not null, shows the
     * share of the entries done, from 0 to 100. A missing folder deletes nothing.
     */
    public static void deleteContents(String path, FileFilter filter, JProgressBar progress)
    {
        File[] files = new File(path.replace('\\', '/')).listFiles(filter);
        if (files == null) return;
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isDirectory() && !Files.isSymbolicLink(files[i].toPath()))
                deleteContents(files[i].getPath(), null, null);
            files[i].delete();
            if (progress != null) progress.setValue((i + 1) * 100 / files.length);
        }
    }
}
