/*
 * Walks BackForward's selection history from the keyboard; the listener must be added to a JTree,
 * because the event source is cast to one.
 */
package util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTree;

/**
 * Alt+Left goes back and Alt+Right forward through the tree's selections.
 */
public class BackForwardKeyAdapter extends KeyAdapter
{
    public void keyPressed(KeyEvent e)
    {
        if (!e.isAltDown()) return;
        if (e.getKeyCode() == KeyEvent.VK_LEFT) BackForward.back((JTree) e.getSource());
        else if (e.getKeyCode() == KeyEvent.VK_RIGHT) BackForward.forward((JTree) e.getSource());
        else return;
        // Consumes only the two handled keys, so other Alt combinations still reach the tree.
        e.consume();
    }
}
