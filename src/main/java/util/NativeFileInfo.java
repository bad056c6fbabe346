/*
 * Lazily fetches and caches the attributes, timestamps and owner of one file through native calls.
 * A zero or null field means "not fetched yet", so a lookup that fails or yields that value is
 * tried again on the next call. While isFloppy is true, no native lookups are made and the stored
 * values are returned as they are.
 */
package util;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

import libexternal.DfNative;

import pellalix.Kernel32;

public class NativeFileInfo 
{
	File f_;	
	private static FileSystemView fsv_ = FileSystemView.getFileSystemView();
	public short attrib = 0;
	public long modified;
	public long created;
	public long accessed = 0;
	public String sOwnerSid = null;
	boolean isFloppy = false;
	
	public NativeFileInfo(File f)
	{
		f_ = f;
	}

	public short getAttributes()
	{
		// A genuine attribute value of 0 cannot be told apart from "not fetched", so such a file
		// is queried on every call; the short cast keeps only the low 16 bits.
		if (attrib == 0 && !isFloppy) 
		{
			int a = Kernel32.INSTANCE.GetFileAttributes(f_.getPath());
			// INVALID_FILE_ATTRIBUTES (-1) is not kept, so the lookup is tried again.
			if (a != -1) attrib = (short)a;
		}
		return attrib;
	}

	public long getModified() 
	{
		if (modified == 0 && !isFloppy) 
		{
			// A single getDates call fills all three timestamps, so a later getCreated or
			// getAccessed normally finds its field already set.
			getDates();
		}
		return modified;
	}

	public long getCreated() 
	{
		if (created == 0 && !isFloppy) 
		{		
			getDates();
		}
		return created;
	}

	public long getAccessed() 
	{
		if (accessed == 0 && !isFloppy) 
		{
			getDates();
		}
		return accessed;
	}

	public String getOwner()
	{
		if (sOwnerSid == null && !isFloppy) 
		{
			sOwnerSid = DfNative.INSTANCE.dfGetOwner(f_.getPath());	
		}
		// A null owner is reported as "unknown" but not cached, so the next call asks the native
		// library again.
		return (sOwnerSid == null) ? "unknown" : sOwnerSid;
	}
	
	// native result has the form "modified|created|accessed"
	private void getDates() 
	{
		String sFileData = DfNative.INSTANCE.dfGetFileTime(f_.getPath(), f_.isDirectory());
		String sFileDataSave = sFileData;
		try
		{
			// For "123|456|789" this yields modified 123, created 456 and accessed 789; a string
			// with no '|' makes substring throw, which the catch below reports.
			String sModified = sFileData.substring(0,sFileData.indexOf('|'));
			sFileData = sFileData.substring(sFileData.indexOf('|') + 1);
			String sCreated = sFileData.substring(0, sFileData.indexOf('|'));
			sFileData = sFileData.substring(sFileData.indexOf('|') + 1);
			String sAccessed = sFileData;
		
			// Fields are set in order, so a parse failure on a later part leaves the earlier ones
			// filled and the rest unchanged.
			modified = Long.parseLong(sModified);
			created = Long.parseLong(sCreated);
			accessed = Long.parseLong(sAccessed);
		}
		catch(Exception e)
		{	
			System.out.println(e.getMessage());
			System.out.println("sFileData="+sFileDataSave);
		}
	}
	
}
