package util;

import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * History of the tree's selections, for going back and forward through them.
 */
public class BackForward implements TreeSelectionListener
{
    private static ArrayList<TreePath> list_ = new ArrayList<TreePath>();
    private static int index_ = -1;
    private static boolean fMoving_ = false;

    /**
     * Clears the history (the tree has a new model).
     */
    public static void refresh()
    {
        list_.clear();
        index_ = -1;
    }

    /**
     * A new selection drops the forward history, then is recorded; going back or forward records
     * nothing.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        TreePath tp = e.getNewLeadSelectionPath();
        if (fMoving_ || tp == null) return;
        while (list_.size() > index_ + 1) list_.remove(list_.size() - 1);
        list_.add(tp);
        index_ = list_.size() - 1;
    }

    public static void back(JTree tree) { go(tree, index_ - 1); }
    public static void forward(JTree tree) { go(tree, index_ + 1); }

    private static void go(JTree tree, int index)
    {
        if (index < 0 || index >= list_.size()) return;
        index_ = index;
        fMoving_ = true;
        tree.scrollPathToVisible(list_.get(index));
        tree.setSelectionPath(list_.get(index));
        fMoving_ = false;
    }
}
