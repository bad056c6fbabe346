package util;

import java.util.ArrayList;

/**
 * Keeps each owner string (a name, or a SID as it comes) once, so that files and folders hold a
 * short id instead of the string.
 */
public class CollectionOwner
{
    private static CollectionOwner co_;
    private ArrayList<String> owners_ = new ArrayList<String>();

    public static final CollectionOwner get()
    {
        if (co_ == null) co_ = new CollectionOwner();
        return co_;
    }

    public synchronized short getId(String owner)
    {
        int id = owners_.indexOf(owner);
        if (id == -1)
        {
            owners_.add(owner);
            id = owners_.size() - 1;
        }
        return (short) id;
    }

    public short getIdBySid(String sid)
    {
        return getId(sid);
    }

    public synchronized String getName(short id)
    {
        return owners_.get(id);
    }
}
