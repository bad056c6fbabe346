/*
 * Paints a faint, tilted "Unlicensed" watermark centred over a component, unless the App's licence
 * status is 2.
 */
package appGUI;

import app.App;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class GuiUtil
{
    /**
     * Marks a component "Unlicensed" while the licence is not valid (status 2).
     */
    public static void paintOverlay(Component c, Graphics graphics)
    {
        if (App.get().getLicenseStatus() == 2) return;

        // Drawing on a copy keeps the rotation, alpha and font out of the caller's Graphics.
        Graphics2D g = (Graphics2D) graphics.create();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
        g.setColor(Color.white);
        // The font size is an eighth of the width, at least 12: a component 400 pixels wide gets
        // 50.
        g.setFont(new Font("Arial", Font.BOLD, Math.max(12, c.getWidth() / 8)));
        FontMetrics fm = g.getFontMetrics();
        String text = "Unlicensed";
        g.rotate(-Math.PI / 8, c.getWidth() / 2.0, c.getHeight() / 2.0);
        g.drawString(text, (c.getWidth() - fm.stringWidth(text)) / 2, (c.getHeight() + fm.getAscent()) / 2);
        g.dispose();
    }
}
