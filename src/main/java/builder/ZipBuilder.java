package builder;

import app.App;

import appGUI.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips files and folders into a .zip on its own thread, with progress; a zip that is stopped or
 * fails is deleted.
 */
public class ZipBuilder extends Builder
{
    private static ZipBuilder zipBuilder_;
    public static final ZipBuilder get() { if (zipBuilder_ == null) zipBuilder_ = new ZipBuilder(); return zipBuilder_; }

    private File[] files_;
    private File zipFile_;

    /**
     * Starts zipping the files and folders, with the folders' content, into zipFile; entry names
     * are relative to each item's parent folder.
     */
    public void zip(File[] files, File zipFile)
    {
        files_ = files;
        zipFile_ = zipFile;
        start(false);
    }

    public void run()
    {
        // Every file and folder with its entry name first, so that progress can count them.
        ArrayList<File> files = new ArrayList<File>();
        ArrayList<String> names = new ArrayList<String>();
        for (File f : files_) list(f, f.getName(), files, names);

        String status = " ";
        boolean fDone = false;
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile_)))
        {
            byte[] buf = new byte[65536];
            for (int i = 0; i < files.size(); i++)
            {
                App.get().setProgress(i * 100 / files.size());
                Status.get().setText(files.get(i).getPath());
                zos.putNextEntry(new ZipEntry(names.get(i)));
                if (files.get(i).isFile())
                {
                    try (FileInputStream in = new FileInputStream(files.get(i)))
                    {
                        for (int n; !isStopped() && (n = in.read(buf)) > 0; ) zos.write(buf, 0, n);
                    }
                }
                zos.closeEntry();
                isStopped();
            }
            fDone = true;
        }
        catch (InterruptedException e) {}
        catch (IOException e) { status = "Zip failed: " + e.getMessage(); }
        finally
        {
            if (!fDone) zipFile_.delete();
            App.get().setProgress(0);
            Status.get().setText(status);
            end();
        }
    }

    /**
     * Adds f and, for a folder, its content; a folder's entry name ends with "/".
     */
    private static void list(File f, String name, ArrayList<File> files, ArrayList<String> names)
    {
        files.add(f);
        names.add(f.isDirectory() ? name + "/" : name);
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children) list(c, name + "/" + c.getName(), files, names);
    }
}
