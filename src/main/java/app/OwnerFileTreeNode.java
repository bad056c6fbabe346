package app;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree of the files of a folder by owner: a child per owner, holding that owner's files.
 */
@SuppressWarnings("serial")
public class OwnerFileTreeNode extends DefaultMutableTreeNode
{
    public OwnerFileTreeNode(Object userObject)
    {
        super(userObject);
    }
}
