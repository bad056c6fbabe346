package app;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree of the duplicate files of a folder: a child per group of files with the same name and
 * size, holding those files.
 */
@SuppressWarnings("serial")
public class DuplicateFileTreeNode extends DefaultMutableTreeNode
{
    public DuplicateFileTreeNode(Object userObject)
    {
        super(userObject);
    }
}
