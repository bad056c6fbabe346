/*
 * Checks Config end to end. Creating one writes the settings file with its defaults, a missing or
 * unparsable value yields the caller's default, and a long beyond int range survives a save and
 * reload. Saving settings that did not change leaves the file's bytes as they were.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigTest
{
    @Test
    public void defaultsMissingValuesAndSaving() throws Exception
    {
        File file = new File(App.getSettingsDirectory(), "DiskFerret.xml");
        Config cfg = new Config();
        assertTrue(file.exists());
        assertEquals(4, cfg.getNodeIntContent(0, "Options", "Treemap", "Depth"));
        assertTrue(cfg.getNodeBooleanContent(false, "Options", "General", "AutoScan"));

        assertNull(cfg.getNodeTextContent("No", "Such"));
        assertEquals(7, cfg.getNodeLongContent(7, "No", "Such"));
        cfg.setNodeTextContent("x", "Test", "Depth");
        // "x" is not a number, so the int default 9 comes back, and the boolean read of it yields
        // true.
        assertEquals(9, cfg.getNodeIntContent(9, "Test", "Depth"));
        assertTrue(cfg.getNodeBooleanContent(true, "Test", "Depth"));
        cfg.setNodeTextContent("0", "Test", "Flag");
        // "0" reads as false even when the default is true.
        assertFalse(cfg.getNodeBooleanContent(true, "Test", "Flag"));
        // 5000000000 is above int's maximum of 2147483647, so this checks that the value is kept
        // as a long.
        cfg.setNodeLongContent(5000000000L, "Test", "Count");
        cfg.saveConfig();

        Config again = new Config();
        assertEquals(5000000000L, again.getNodeLongContent(0, "Test", "Count"));
        assertEquals("0", again.getNodeTextContent("Test", "Flag"));

        // Saving settings that did not change leaves the file as it was.
        byte[] saved = Files.readAllBytes(file.toPath());
        again.saveConfig();
        // A fresh Config loaded from the saved file and saved again must also write the same
        // bytes.
        new Config().saveConfig();
        assertArrayEquals(saved, Files.readAllBytes(file.toPath()));
    }
}
