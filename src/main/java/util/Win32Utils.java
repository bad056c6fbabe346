/*
 * Deletes files through the Windows shell, either to the Recycle Bin or permanently, behind a
 * lazily created single instance. When fStopOnError is false, the four-argument overload stores
 * the list in instance fields and starts a worker thread, then blocks on a modal cancel dialog.
 * The worker deletes one file at a time through the three-argument overload, updates progress and
 * status, and hides the dialog when it finishes; fRet is then returned. Closing the dialog clears
 * run_, which stops the loop before the next file. All of this state lives in fields of the one
 * instance.
 */
package util;

import app.App;

import appGUI.CancelDialog;
import appGUI.Status;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

import pellalix.Kernel32;
import pellalix.Shell32;

public abstract class Win32Utils 
{
	/**
	 * The holder class is initialised only on the first getInstance call, and the JVM makes that
	 * initialisation happen once.
	 */
	private static class Holder{public static final Win32Utils INSTANCE = new W32FileUtils();}

	/**
	 * Written by the dialog's closing handler on the Swing thread and read by the worker; while
	 * true, it also makes the three-argument overload add FOF_SILENT.
	 */
	volatile boolean run_ = false;
	boolean fRecycle = false;
	/**
	 * Set by the worker thread and read by the caller once the modal dialog has been hidden.
	 */
	boolean fRet = false;
	File[] files;
	CancelDialog dlg_;
	private static Thread t_ = null;
	
	public abstract boolean moveToTrash(File[] f, boolean fConfirmation, boolean fRecycle, boolean fStopOnError) throws IOException;
	public abstract boolean moveToTrash(File[] f, boolean fConfirmation, boolean fRecycle) throws IOException;
	public abstract boolean moveToTrash(File[] f) throws IOException;
	public static Win32Utils getInstance(){return Holder.INSTANCE;}
	
	private static class W32FileUtils extends Win32Utils implements Runnable
	{

		@Override
		public boolean moveToTrash(File[] f) throws IOException 
		{
			// Defaults: the shell asks for confirmation and files go to the Recycle Bin.
			return moveToTrash(f, true, true);			
		}

		// this overloaded version of the call allows the ability to skip errors and keep going
		@Override
		public boolean moveToTrash(File[] f, boolean fConfirmation, boolean fRecycle, boolean fStopOnError) throws IOException 
		{
			// Stopping on error means one shell call for the whole list, which throws at the first
			// failure.
			if (fStopOnError) // no special handler needed if stopping on error is all we want to do
				return moveToTrash(f, fConfirmation, fRecycle);
		
			files = f;
			this.fRecycle = fRecycle;
			
			dlg_ = new CancelDialog("Deleting Files", "Please wait while files are processed...", (fRecycle) ? "images/Recycle32.png" : "images/Shred32.png");
			dlg_.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					run_ = false;
				}
			});
			// The worker must be started before the modal dialog is shown, because
			// setVisible(true) blocks until the worker hides the dialog.
			t_ = new Thread(this);
			t_.start();
			dlg_.setModal(true); // sorta OK because thread is running
			dlg_.setVisible(true);
			
			return fRet;
		}
		
		public void run()
		{
			// each file is deleted on its own, so that one failing file does not stop processing the rest of the list
			run_ = true;
			fRet = true;
			
			// run_ is checked before each file; with 4 files, the progress values are 0, 25, 50
			// and 75.
			for (int i=0; i<files.length && run_; i++)
			{
				App.get().setProgress((int)(((double)i/files.length)*100));
				try 
				{
					File[] file = new File[1];
					file[0] = files[i];
					Status.get().setText(files[i].getAbsolutePath());
					// Confirmation is off for each single-file call, and because run_ is true,
					// FOF_SILENT is added as well.
					if (!moveToTrash(file, false, fRecycle)) fRet = false;
				} 
				catch (IOException e)
				{
					// mark the file for deletion on reboot
					Kernel32.INSTANCE.MoveFileEx(files[i].getPath(), null, Kernel32.MOVEFILE_DELAY_UNTIL_REBOOT);
					// The file is still present until the reboot, so the batch counts as not fully
					// done.
					fRet = false;
				}				
			}

			// Files left when the dialog was closed were not removed.
			if (!run_) fRet = false;
			App.get().setProgress(0);			
			Status.get().setTextImmediately(" ");			
			// The dialog is hidden on the Swing event thread; hiding it releases the caller
			// blocked in setVisible.
			SwingUtilities.invokeLater(new Runnable() 
			{
				public void run() 
				{
					dlg_.setVisible(false);
					dlg_.dispose();
				}
			});			
			// Clearing run_ stops later direct calls to the three-argument overload from picking
			// up FOF_SILENT.
			run_ = false;
		}

		// just run the delete operation
		@Override
		public boolean moveToTrash(File[] files, boolean fConfirmation, boolean fRecycle) throws IOException 
		{
		    Shell32 shell = Shell32.INSTANCE;
		    Shell32.SHFILEOPSTRUCT fileop = new Shell32.SHFILEOPSTRUCT();
		    fileop.wFunc = Shell32.FO_DELETE;
		    String[] paths = new String[files.length];
		    for (int i = 0; i < paths.length; ++i) 
		    {
		        paths[i] = files[i].getAbsolutePath();
		    }
		    fileop.pFrom = fileop.encodePaths(paths);
		    fileop.pTo = null;
		    
		    // fFlags is assigned here only when recycling; without FOF_ALLOWUNDO the shell deletes
		    // the files permanently.
		    if (fRecycle)
		    	fileop.fFlags = Shell32.FOF_ALLOWUNDO;
		    	
		    if (!fConfirmation)
		    	fileop.fFlags |= Shell32.FOF_NOCONFIRMATION;
		    
		    if (run_)
		    	fileop.fFlags |= Shell32.FOF_SILENT;
		    
		    int ret = shell.SHFileOperation(fileop);

		    // A user cancel is reported as false rather than as an exception.
		    if (fileop.fAnyOperationsAborted)
		    	return false;

		    // A nonzero code becomes an IOException; for example, 124 gives "Delete Failed. The
		    // path in the source or destination or both was invalid."
		    if (ret != 0) 
		    {
		      String strErr = "Delete Failed. ";
		      switch (ret)
		      {
		      	case 113: strErr += "The source and destination files are the same file."; break;
		      	case 114: strErr += "Multiple file paths were specified in the source buffer, but only one destination file path."; break;
		      	case 115: strErr += "Rename operation was specified but the destination path is a different directory. Use the move operation instead."; break;
		      	case 116: strErr += "The source is a root directory, which cannot be moved or renamed."; break;
		      	case 117: strErr += "The operation was cancelled by the user, or silently cancelled if the appropriate flags were supplied to SHFileOperation."; break;
		      	case 118: strErr += "The destination is a subtree of the source."; break;
		      	case 120: strErr += "Security settings denied access to the source."; break;
		      	case 121: strErr += "The source or destination path exceeded or would exceed MAX_PATH."; break;
		      	case 122: strErr += "The operation involved multiple destination paths, which can fail in the case of a move operation."; break;
		      	case 124: strErr += "The path in the source or destination or both was invalid."; break;
		      	case 125: strErr += "The source and destination have the same parent folder."; break;
		      	case 126: strErr += "The destination path is an existing file."; break;
		      	case 128: strErr += "The destination path is an existing folder."; break;
		      	case 129: strErr += "The name of the file exceeds MAX_PATH."; break;
		      	case 130: strErr += "The destination is a read-only CD-ROM, possibly unformatted."; break;
		      	case 131: strErr += "The destination is a read-only DVD, possibly unformatted."; break;
		      	case 132: strErr += "The destination is a writable CD-ROM, possibly unformatted."; break;
		      	case 133: strErr += "The file involved in the operation is too large for the destination media or file system."; break;
		      	case 134: strErr += "The source is a read-only CD-ROM, possibly unformatted."; break;
		      	case 135: strErr += "The source is a read-only DVD, possibly unformatted."; break;
		      	case 136: strErr += "The source is a writable CD-ROM, possibly unformatted."; break;
		      	case 183: strErr += "MAX_PATH was exceeded during the operation."; break;
		      	case 1026: strErr += "An unknown error occurred. This is typically due to an invalid path in the source or destination. This error does not occur on Windows Vista and later."; break;
		      	case 65536: strErr += "An unspecified error occurred on the destination."; break;
		      	case 65652: strErr += "Destination is a root directory and cannot be renamed."; break;
		      	// Codes not listed keep the number, for example "Delete Failed. Error code:5".
		      	default: strErr += "Error code:" + ret; 
		      }
		    	  
		      throw new IOException(strErr);
		    }
		    return true;
		}
	}
}
