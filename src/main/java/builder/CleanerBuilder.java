/*
 * Gathers what a cleanup wizard selected into one result tree, and carries out the wizard's
 * immediate deletions. build copies the wizard's choices into fields and calls start. run then
 * calls buildTree, which turns each chosen tree path into nodes and builds and filters them
 * through the shared tree builder. buildTree merges their files, plus the user-temp, Windows-temp,
 * uninstall and download folders, into listFiles_, which is kept sorted by full name ignoring
 * case. The cache, cookie, history, address-bar, run-list and recent-document options delete
 * entries directly through native calls instead. Last, each collected file still found on disk is
 * added to the root's DirInfo, and the finished model is handed to the GUI tree.
 */
package builder;

import app.App;
import app.DirInfo;
import app.FileInfo;
import app.TreeInfo;

import appGUI.Frame;
import appGUI.Status;
import appGUI.Tree;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import filter.Filter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import libexternal.DfNative;

import util.DeleteDirectory;
import util.FindFile;
import util.FolderSize;

import pellalix.Advapi32;
import pellalix.C;
import pellalix.Kernel32;
import pellalix.Shell32;
import pellalix.W32API;
import pellalix.Wininet;

import wizardCleaner.CleanerTree;
import wizardCleaner.WizardCleaner;

/**
 * One instance is shared through get(), so the lists, root and options below persist between
 * wizard runs and are reset only by build.
 */
public class CleanerBuilder extends Builder implements Runnable {
  private static CleanerBuilder cleanerBuilder_;
  /**
   * Top-level file-system nodes made by buildNode from the selected paths; buildTree builds,
   * filters and flattens each one in turn.
   */
  private ArrayList<DefaultMutableTreeNode> listNodes_ =
    new ArrayList<DefaultMutableTreeNode>();
  private DefaultMutableTreeNode root_ = new DefaultMutableTreeNode();
  /**
   * Every file chosen for the result, kept sorted by comparator so addFile can binary-search it
   * and drop a second entry with the same full name.
   */
  private ArrayList<FileInfo> listFiles_ = new ArrayList<FileInfo>();
  private FileSystemView fsv_ = FileSystemView.getFileSystemView();

  /**
   * Wizard choices copied by build; each boolean switches one step of buildTree on.
   */
  Filter filter_ = null;
  CleanerTree cleanerTree_ = null;
  boolean internet_ = false; //internet cache
  boolean internetIndex_ =  false; //index.dat
  boolean cookies_ = false; //cookies
  boolean cookiesIndex_ = false; //index.dat
  boolean user_ = false; //user tmp
  boolean windows_ = false; //windows tmp
  boolean uninstall_ = false; //windows uninstall
  boolean download_ = false; //windows updates
  boolean permanent_ = false; //permanent delete
  boolean history_ = false; // browser history
  boolean historyIndex_ = false; // browser history index.dat
  boolean addBarHistory_ = false; // browser address bar history
  boolean run_ = false; // windows run list
  boolean recent_ = false; // windows document history
  

  /**
   * Creates the instance on the first call and returns that same instance on every later call.
   */
  public static final CleanerBuilder get() {
    if (cleanerBuilder_ == null) {
      cleanerBuilder_ = new CleanerBuilder();
    }
    return cleanerBuilder_;
  }

  private CleanerBuilder() {}

  /**
   * Stops any running builder and clears the earlier results. Resets the root to a "Wizard
   * Results" node over an empty file, then copies every wizard option so later steps read fields
   * rather than the wizard.
   */
  public void build(WizardCleaner wiz) {
    Builder.stopAny();
    listNodes_.clear();
    listFiles_.clear();
    root_.removeAllChildren();

    TreeInfo ti = new TreeInfo(new File(""), 0);
    ti.setName("Wizard Results");
    root_.setUserObject(ti);
    ti.setNode(root_);

    filter_ = wiz.getFilter();
    cleanerTree_ = wiz.getTree();
    internet_ = wiz.getInternet();
    internetIndex_ = wiz.getInternetIndex();
    cookies_ = wiz.getCookies();
    cookiesIndex_ = wiz.getCookiesIndex();
    user_ = wiz.getUserTmp();
    windows_ = wiz.getWindowsTmp();
    uninstall_ = wiz.getUninstall();
    download_ = wiz.getDownload();
    permanent_ = WizardCleaner.getPermanent();
    history_ = wiz.getHistory();
    historyIndex_ = wiz.getHistoryIndex();
    addBarHistory_ = wiz.getAddBarHistory();
    run_ = wiz.getRun();
    recent_ = wiz.getRecent();

    start(true);
  }

  /**
   * The finally block runs whether buildTree finishes or is interrupted, so progress is reset,
   * completion events fire and the tree shows whatever root_ holds by then, even a partial result.
   */
  public void run() {
    try {
      fireBuildEvent();
      buildTree();
    }
    catch (InterruptedException e) { return; }
    finally {
      App.get().setProgress(0);
      fireCompleteEvent();
      end();
      Tree.get().treeBuilder_.fireCompleteEvent();
      Tree.get().setTreeModel(new DefaultTreeModel(root_));
      Status.get().setTextImmediately("Wizard results");
    }
  }

  private void buildTree() throws InterruptedException {
    TreePath[] tp = cleanerTree_.getTreePaths();
    for (int i = 0; i < tp.length; i++) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp[i].getLastPathComponent();
      // Nodes of the wizard's tree carry a File as user object; any other type would fail this
      // cast.
      File f = (File)node.getUserObject();
      buildNode(f);
    }

    // Each node is built unfiltered first and then filtered with filter_, and only then flattened
    // by buildList, which reads the filtered DirInfo.
    for (int i = 0; i < listNodes_.size(); i++) {
      DefaultMutableTreeNode node = listNodes_.get(i);
      Tree.get().treeBuilder_.buildUnfiltered(node, true, 0, 100);
      fireFilterEvent();
      Tree.get().treeBuilder_.buildFiltered(node, null, filter_, 0, 100);
      buildList(node);
    }
    buildUser();
    buildWindows();
    buildUninstall();
    buildDownload();
    buildHistory();
    buildHistoryIndex();
    buildAddBarHistory();
    buildDesktopRunHistory();
    buildDesktopRecentDocsHistory();
    buildInternet();
    buildInternetIndex();
    buildCookies();
    buildCookiesIndex();

    // Files go into the root's full DirInfo only now, after every source has been merged, so an
    // entry reached through two sources appears once.
    TreeInfo ti = (TreeInfo)root_.getUserObject();
    DirInfo di = ti.getFullDirInfo();

    for (FileInfo fi : listFiles_) {
      FindFile ff = new FindFile(fi.getFullName(), false);
      // A file that has vanished since it was collected is skipped rather than listed with stale
      // data.
      if (ff.findFirst() == false) continue;
      ff.findClose();
      di.addFile(fi.getFullName(), ff.modified, ff.created, ff.accessed, ff.size, ff.attrib);
    }

    // Marks the root's listing and tree as complete, although its files come from many folders.
    di.setDirComplete(true);
    di.setTreeComplete(true);
  }

  /**
   * Reads temp and tmp into one reused buffer; Native.toString stops at the first NUL, so leftover
   * characters from a longer first value do not reach the second string. When both name the same
   * folder, addFile keeps a single copy of each entry.
   */
  private void buildUser() {
    if (user_) {
      char[] buf = new char[1024];
      Kernel32.INSTANCE.GetEnvironmentVariable("temp", buf, 1024);
      String temp = Native.toString(buf);
      Kernel32.INSTANCE.GetEnvironmentVariable("tmp", buf, 1024);
      String tmp = Native.toString(buf);
      addDir(new TreeInfo(new File(temp), 0), null);
      addDir(new TreeInfo(new File(tmp), 0), null);
    }
  }

  private void buildWindows() {
    if (windows_) {
      addDir(new TreeInfo(new File("c:\\windows\\temp"), 0), null);
    }
  }
  
  private void buildUninstall() {
    if (uninstall_) {
      // Only entries of c:\windows that the uninstall filter accepts are added.
      addDir(new TreeInfo(new File("c:\\windows"), 0), new UninstallFilter());
    }
  }

  private void buildDownload() {
    if (download_) {
      addDir(new TreeInfo(new File("C:\\WINDOWS\\SoftwareDistribution\\Download"), 0), null);
    }
  }

  /**
   * Accepts an entry only if its path starts, ignoring case, with one of the two prefixes below
   * and ends in '$'. For example, c:\windows\$NTUninstallKB12345$ matches the KB prefix and ends
   * in '$', so it is accepted; the same name without the final '$' is rejected.
   */
  private class UninstallFilter implements FileFilter {
    private static final String KB = "c:\\windows\\$NTUninstallKB";
    private static final String SP = "c:\\windows\\$NTServicePackUninstall";

    public boolean accept(File file) {
      char end = file.getPath().charAt(file.getPath().length()-1);
      String path = file.getPath();
      // Cutting to the shorter length avoids an exception for paths shorter than a prefix; such a
      // path then just fails to match.
      String kbPath = path.substring(0, Math.min(KB.length(), path.length()));
      String spPath = path.substring(0, Math.min(SP.length(), path.length()));      
      if (KB.compareToIgnoreCase(kbPath) == 0 && end == '$') return true;
      if (SP.compareToIgnoreCase(spPath) == 0 && end == '$') return true;
      return false;
    }
  }

  /**
   * Adds the direct entries of one folder under ti's DirInfo. A subfolder is listed as a single
   * entry sized by FolderSize, which covers everything below it; a file uses the size FindFile
   * reported. A folder that does not exist contributes nothing.
   */
  private void addDir(TreeInfo ti, FileFilter fileFilter) {
    File f = ti.getFile();
    if (f.exists()  == false) return;
    
    File[] files = (fileFilter == null) ? f.listFiles() : f.listFiles(fileFilter);
    // A folder that cannot be listed adds nothing.
    if (files == null) return;
    for (int i = 0; i < files.length; i++) {
      FindFile ff = new FindFile(files[i].getPath(), false);
      // Entries FindFile cannot read are skipped.
      if (ff.findFirst() == false) continue;
      ff.findClose();
      FileInfo fi = new FileInfo(files[i].getName(), ff.modified, ff.created, ff.accessed,
        files[i].isDirectory() ? new FolderSize().getSize(files[i]) : ff.size, 
        ff.attrib, ti.getFullDirInfo());
      addFile(fi);
    }
  }

  /**
   * binarySearch returns -(insertion point) - 1 when the name is absent, so -3 becomes index 2,
   * which keeps the list sorted. A result of 0 or more means the same full name, ignoring case, is
   * already listed, so the new entry is dropped.
   */
  private void addFile(FileInfo fi) {
    int i = Collections.binarySearch(listFiles_, fi, comparator);

    if (i < 0) {
      i = i * -1 - 1;
      listFiles_.add(i, fi);
    }
  }

  /**
   * Recursively walks the node and its children, adding the files of each node's DirInfo for
   * filter_. A node whose user object is not a TreeInfo is skipped together with its subtree.
   */
  private void buildList(DefaultMutableTreeNode node) {
    if (!(node.getUserObject() instanceof TreeInfo)) return;

    TreeInfo ti = (TreeInfo)node.getUserObject();
    DirInfo di = ti.getDirInfo(filter_);
    ArrayList<FileInfo> fiList = di.getFiles();
    for (int n = 0; n < fiList.size(); n++)
      addFile(fiList.get(n));

    for (int i = 0; i < node.getChildCount(); i++) {
      DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)node.getChildAt(i);
      buildList(dmtn);
    }
  }

  /**
   * Virtual shell folders, meaning the Desktop or anything off the file system that is not a path
   * starting with \\, are replaced by their subdirectories, recursively. Each real folder becomes
   * one new node in listNodes_.
   */
  private void buildNode(File f) throws InterruptedException {
    // Checked at every node, so a stop request can end even a deep recursion.
    isStopped();
    
    if (fsv_.getSystemDisplayName(f).compareTo("Desktop") == 0 ||
      fsv_.isFileSystem(f) == false && f.getPath().startsWith("\\\\") == false) {
      // Hidden entries are included because useFileHiding is false; plain files are ignored.
      File[] files = fsv_.getFiles(f, false);
      for (int i = 0; i < files.length; i++) {
        if (files[i].isDirectory() == false) continue;
        buildNode(files[i]);
      }
      return;
    }

    TreeInfo ti = new TreeInfo(f, 0);
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(ti);
    ti.setNode(node);
    listNodes_.add(node);
  }

  /**
   * Orders by full name ignoring case. Both the order of listFiles_ and duplicate detection in
   * addFile depend on this comparator.
   */
  static final Comparator<FileInfo> comparator = new Comparator<FileInfo>() {
    public int compare(FileInfo f1, FileInfo f2) {
      return f1.getFullName().compareToIgnoreCase(f2.getFullName());
    }
  };

  private void buildInternet() {
    if (internet_) {
      // Listeners are told before the deletion starts.
      fireEvent(new CacheEvent(this));
      // A null pattern enumerates the cache's content entries.
      deleteIEEntries(null);
    }
  }

  private void buildInternetIndex() {
    if (internetIndex_) deleteIECacheIndex();
  }

  /**
   * Picks folders by the version GetVersionEx reports. Major 5 with minor at least 1 uses a folder
   * under the user profile, and any major above 5 uses two folders under LocalAppData. Any other
   * version deletes nothing. The size field must be set before the call.
   */
  private void deleteIECacheIndex() {
    //delete index.dat
    char[] buf = new char[1024];
    String path = null;
    Kernel32.OSVERSIONINFOW verInfo = new Kernel32.OSVERSIONINFOW();
    verInfo.dwOSVersionInfoSize.setValue(verInfo.size());
    Kernel32.INSTANCE.GetVersionEx(verInfo);
    if (verInfo.dwMajorVersion.intValue() == 5 &&
      verInfo.dwMinorVersion.intValue() >= 1) {
      Kernel32.INSTANCE.GetEnvironmentVariable("userprofile", buf, 1024);
      path = Native.toString(buf) + "\\Local Settings\\Temporary Internet Files\\Content.IE5\\";
      DeleteDirectory.deleteContents(path, null, null);
    }
    else if (verInfo.dwMajorVersion.intValue() > 5) {
      Kernel32.INSTANCE.GetEnvironmentVariable("LocalAppData", buf, 1024);
      path = Native.toString(buf) + "\\Microsoft\\Windows\\Temporary Internet Files\\Low\\Content.IE5\\";
      DeleteDirectory.deleteContents(path, null, null);
      path = Native.toString(buf) + "\\Microsoft\\Windows\\Temporary Internet Files\\Content.IE5\\";
      DeleteDirectory.deleteContents(path, null, null);
    }
  }

  /**
   * Carries only its source; it is fired just before cache entries are deleted.
   */
  public class CacheEvent extends EventObject {
    public CacheEvent(Object source) { super(source); }
  }
  /**
   * Kept apart from the cookie listener list, so each event kind reaches only its own listeners.
   */
  protected EventListenerList cacheListenerList = new EventListenerList();

  public void addEventListener(CacheEventListener listener) {
    cacheListenerList.add(CacheEventListener.class, listener);
  }

  public void removeEventListener(CacheEventListener listener) {
    cacheListenerList.remove(CacheEventListener.class, listener);
  }

  void fireEvent(CacheEvent evt) {
    // The listener list holds class and listener pairs side by side, so the loop steps by two and
    // checks each class slot before casting the slot after it.
    Object[] listeners = cacheListenerList.getListenerList();
    for (int i = 0; i < listeners.length; i+=2) {
      if (listeners[i] == CacheEventListener.class) {
        ((CacheEventListener)listeners[i+1]).eventOccurred(evt);
      }
    }
  }

  public interface CacheEventListener extends EventListener {
    void eventOccurred(CacheEvent evt);
  }

  private void buildCookies() {
    if (cookies_) {
      fireEvent(new CookiesEvent(this));
      // Same deletion walk as the cache, limited by the search pattern to cookie entries.
      deleteIEEntries("cookie:");
    }
  }
  
  /**
   * The first FindFirstUrlCacheEntry call passes no buffer only to learn the size needed; a size
   * of 0 means there is nothing to delete. The method then allocates that size, fetches and
   * deletes the first entry, and loops. Each FindNext probe with no buffer either asks for a
   * larger buffer or ends the walk. Every later entry gets its own buffer, freed after use; the
   * first buffer is freed at the end.
   */
  private void deleteIEEntries(String searchPattern) {
    C clib = C.INSTANCE;
    Pointer pointer = null;
    IntByReference sizeRef = new IntByReference(0);
    W32API.HANDLE handle = Wininet.INSTANCE.FindFirstUrlCacheEntry(searchPattern, null, sizeRef);
    if (sizeRef.getValue() == 0) return;
    pointer = clib.malloc(sizeRef.getValue());
    if (pointer == null) return;
    Wininet.INTERNET_CACHE_ENTRY_INFO  cache =
      new Wininet.INTERNET_CACHE_ENTRY_INFO(pointer);
    handle = Wininet.INSTANCE.FindFirstUrlCacheEntry(searchPattern, cache, sizeRef);
    if (handle != null) {
      // Indeterminate, because the number of entries is not known in advance.
      Frame.get().progressBar.setIndeterminate(true);
      boolean ok = Wininet.INSTANCE.DeleteUrlCacheEntry(cache.lpszSourceUrlName);
      while (true) {
        // Reset so the probe reports the size needed by the next entry.
        sizeRef.setValue(0);
        ok = Wininet.INSTANCE.FindNextUrlCacheEntry(handle, null, sizeRef);
        // Read at once, before another native call can overwrite the last error; any value other
        // than 122, including no more entries, ends the loop.
        int err = Kernel32.INSTANCE.GetLastError();
        // 122 = ERROR_INSUFFICIENT_BUFFER: another entry exists and needs a buffer
        if (err == 122) {
          Pointer nextPointer = clib.malloc(sizeRef.getValue());
          if (nextPointer != null) {
            cache =
              new Wininet.INTERNET_CACHE_ENTRY_INFO(nextPointer);
            ok = Wininet.INSTANCE.FindNextUrlCacheEntry(handle, cache, sizeRef);
            if (ok) ok = Wininet.INSTANCE.DeleteUrlCacheEntry(cache.lpszSourceUrlName);     
            // Shows the URL of the entry just handled, read before its buffer is freed.
            Status.get().setText(cache.lpszSourceUrlName.getString(0, true));
            clib.free(nextPointer);
          }
        }
        else break;
      }
      Frame.get().progressBar.setIndeterminate(false);
      Wininet.INSTANCE.FindCloseUrlCache(handle);
    }
    clib.free(pointer);
  }

  private void buildCookiesIndex() {
    if (cookiesIndex_) deleteIECookiesIndex();
  }
  
  /**
   * Uses the same version test as the cache index: the profile's cookies folder for major 5 with
   * minor at least 1, and two folders under LocalAppData for any later major.
   */
  private void deleteIECookiesIndex() {
    //delete index.dat
    char[] buf = new char[1024];
    String path = null;
    Kernel32.OSVERSIONINFOW verInfo = new Kernel32.OSVERSIONINFOW();
    verInfo.dwOSVersionInfoSize.setValue(verInfo.size());
    Kernel32.INSTANCE.GetVersionEx(verInfo);
    if (verInfo.dwMajorVersion.intValue() == 5 &&
      verInfo.dwMinorVersion.intValue() >= 1) {
      Kernel32.INSTANCE.GetEnvironmentVariable("userprofile", buf, 1024);
      path = Native.toString(buf) + "\\cookies\\";
      DeleteDirectory.deleteContents(path, null, null);
    }
    else if (verInfo.dwMajorVersion.intValue() > 5) {
      Kernel32.INSTANCE.GetEnvironmentVariable("LocalAppData", buf, 1024);
      path = Native.toString(buf) + "\\AppData\\Roaming\\Microsoft\\Windows\\Cookies\\Low\\";
      DeleteDirectory.deleteContents(path, null, null);
      path = Native.toString(buf) + "\\AppData\\Roaming\\Microsoft\\Windows\\Cookies\\";
      DeleteDirectory.deleteContents(path, null, null);
    }
  }

  /**
   * Carries only its source; it is fired just before cookie entries are deleted.
   */
  public class CookiesEvent extends EventObject {
    public CookiesEvent(Object source) { super(source); }
  }
  protected EventListenerList cookiesListenerList = new EventListenerList();

  public void addEventListener(CookiesEventListener listener) {
    cookiesListenerList.add(CookiesEventListener.class, listener);
  }

  public void removeEventListener(CookiesEventListener listener) {
    cookiesListenerList.remove(CookiesEventListener.class, listener);
  }

  /**
   * Same pairwise walk as for cache events, over the cookie listener list.
   */
  void fireEvent(CookiesEvent evt) {
    Object[] listeners = cookiesListenerList.getListenerList();
    for (int i = 0; i < listeners.length; i+=2) {
      if (listeners[i] == CookiesEventListener.class) {
        ((CookiesEventListener)listeners[i+1]).eventOccurred(evt);
      }
    }
  }

  public interface CookiesEventListener extends EventListener {
    void eventOccurred(CookiesEvent evt);
  }

  private void buildHistory() {
    if (history_) {
      // The whole history deletion is left to the native DeleteIEHistory call.
      DfNative.INSTANCE.DeleteIEHistory();
    }
  }
  
  private void buildHistoryIndex() {
    if (historyIndex_) deleteIEHistoryIndex();
  }
  
  /**
   * Same version test as the other index deletions; one History folder for major 5 with minor at
   * least 1, and two for later majors.
   */
  private void deleteIEHistoryIndex() {
    char[] buf = new char[1024];
    String path = null;
    Kernel32.OSVERSIONINFOW verInfo = new Kernel32.OSVERSIONINFOW();
    verInfo.dwOSVersionInfoSize.setValue(verInfo.size());
    Kernel32.INSTANCE.GetVersionEx(verInfo);
    if (verInfo.dwMajorVersion.intValue() == 5 &&
      verInfo.dwMinorVersion.intValue() >= 1) {
      Kernel32.INSTANCE.GetEnvironmentVariable("userprofile", buf, 1024);
      path = Native.toString(buf) + "\\Local Settings\\History\\History.IE5";
      DeleteDirectory.deleteContents(path, null, null);
    }
    else if (verInfo.dwMajorVersion.intValue() > 5) {
      Kernel32.INSTANCE.GetEnvironmentVariable("LocalAppData", buf, 1024);
      path = Native.toString(buf) + "\\AppData\\Local\\Microsoft\\Windows\\History";
      DeleteDirectory.deleteContents(path, null, null);
      path = Native.toString(buf) + "\\AppData\\Local\\Microsoft\\Windows\\History\\Low";
      DeleteDirectory.deleteContents(path, null, null);
    }
  }

  private void buildAddBarHistory()  {
    if (addBarHistory_) deleteIEAddressBarHistory();
  }
  
  /**
   * Opens TypedURLs and first collects every value name starting with "url". It deletes them only
   * after enumeration, since deleting during RegEnumValue would shift the indexes being walked.
   * The name buffer holds 32 chars; its size is reset after each call because RegEnumValue
   * overwrites it with the name's length.
   */
  private void deleteIEAddressBarHistory()  {
    IntByReference ibrKey = new IntByReference();
    // HKEY_CURRENT_USER, KEY_ALL_ACCESS, ERROR_SUCCESS
    if (Advapi32.INSTANCE.RegOpenKeyEx(-2147483647,
      "Software\\Microsoft\\Internet Explorer\\TypedURLs", 0, 983103,
      ibrKey) == 0) {
      ArrayList<String> keys = new ArrayList<String>();
      char[] buf = new char[32];
      IntByReference ibrBufSize = new IntByReference(32);
      int i = 0;
      while (Advapi32.INSTANCE.RegEnumValue(ibrKey.getValue(), i,
        buf, ibrBufSize, null, null, null, null) ==
        0) {
        String valName = Native.toString(buf);
        if (valName.substring(0, 3).compareTo("url") == 0) keys.add(valName);
        i++;
        ibrBufSize.setValue(32);
      }
      for (String s: keys)
        Advapi32.INSTANCE.RegDeleteValue(ibrKey.getValue(), s);
      Advapi32.INSTANCE.RegCloseKey(ibrKey.getValue());
    }
  }
  
  /**
   * Deletes the values named a to z and MRUList from RunMRU. A missing name just fails to delete,
   * and the results are not checked.
   */
  private void buildDesktopRunHistory() {
    if (run_) {
      IntByReference ibrKey = new IntByReference();
      // HKEY_CURRENT_USER, KEY_ALL_ACCESS, ERROR_SUCCESS
      if (Advapi32.INSTANCE.RegOpenKeyEx(-2147483647,
        "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\RunMRU", 0,
        983103, ibrKey) == 0) {
        // substring(i, i+1) yields one letter per pass; for example, i = 2 gives "c".
        String chars = "abcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < 26; i++)
          Advapi32.INSTANCE.RegDeleteValue(ibrKey.getValue(), chars.substring(i, i+1));
        Advapi32.INSTANCE.RegDeleteValue(ibrKey.getValue(), "MRUList");
        Advapi32.INSTANCE.RegCloseKey(ibrKey.getValue());
      }
    }
  }
  
  //a null path clears the whole recent documents list
  private void buildDesktopRecentDocsHistory() {
    if (recent_) {
      Shell32.INSTANCE.SHAddToRecentDocs(
        3, null);
    }
  }  
}
