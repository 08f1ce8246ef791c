package com.caltelix.xci.xtgw;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileDeleteStrategy;
import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Structure store is a persistence layer for caching operation data.
 */
@SuppressWarnings("unused")
public class StructureStore
{
  private static final Logger LOG = LogManager.getLogger(StructureStore.class);
  /**
   * Root directory; each id maps to one subdirectory below it.
   */
  private final File pDir;

  /**
   * Create a new structure store at the given path.
   *
   * @param inPath - path to create the store
   */
  public StructureStore(String inPath)
  {
    // mkdirs failure is ignored; getInStoreFile then returns null while the root is missing, and
    // the public methods treat that as "no entry".
    pDir = new File(inPath);
    if (!pDir.exists())
    {
      //noinspection ResultOfMethodCallIgnored
      pDir.mkdirs();
    }
  }

  /**
   * Create the structure store with the given Id.
   *
   * @param inXId - the Id within the store
   */
  public void create(String inXId)
    throws IOException
  {
    // A null id is a no-op rather than an error.
    if (inXId != null)
    {
      File op = getInStoreFile(inXId);
      if (!Files.exists(op.toPath()))
      {
        if (LOG.isDebugEnabled())
          LOG.debug("creating structure store {}: {}", inXId, op);
        Files.createDirectories(op.toPath());
      }
      else if (!Files.isDirectory(op.toPath()))
        throw(new IOException("File is not a directory " + op));
      else
      {
        if (LOG.isDebugEnabled())
          LOG.debug("structure store already exists {}: {}", inXId, op);
      }
    }
  }

  /**
   * Create the structure store with the given Id (empty directory).
   *
   * @param inXId - the Id within the store
   */
  public void createEmpty(String inXId)
    throws IOException, XciException
  {
    // Removes any previous content first so the entry starts as an empty directory.
    if (exists(inXId))
    {
      remove(inXId);
    }
    create(inXId);
    // Rechecked because create() does nothing for a null id or a missing root directory.
    if (!Files.exists(getInStoreFile(inXId).toPath()))
      throw(new XciException("Failed to create structure store: " + getInStoreFile(inXId) + "!"));
  }

  /**
   * Check whether the structure store with the given Id exists.
   *
   * @param inXId - the Id within the store
   * @return - <code>true</code> if the structure store exists; otherwise <code>false</code>.
   */
  public boolean exists(String inXId)
  {
    File op = getInStoreFile(inXId);
    return (op != null && op.exists());
  }

  /**
   * Remove the structure store with the given Id.
   *
   * @param inXId - the Id within the store
   */
  public void remove(String inXId)
    throws IOException
  {
    File op = getInStoreFile(inXId);
    if (op != null)
    {
      if (LOG.isDebugEnabled())
      {
        LOG.debug("removing existing structure store {}: {}", inXId, op);
      }
      // remove the directory
      int attempt = 0;
      boolean finished;
      // Up to six delete attempts one second apart, e.g. for files still held open; the sixth
      // failure is logged and rethrown.
      do {
        attempt ++;
        try {
          finished = true;
          FileDeleteStrategy.FORCE.delete(op);
        } catch (Exception e) {
          if (attempt > 5) {
            LOG.atError().withThrowable(e).log("Failed to remove {}", op.getAbsolutePath());
            throw e;
          }
          LOG.atDebug().withThrowable(e).log("retry removal of {} {}", op.getAbsolutePath(), attempt);
          finished = false;
          // An interrupt only cuts the current wait; the retry loop still continues and the
          // interrupt flag is not restored.
          try {
            Thread.sleep(1000);
          } catch (InterruptedException interruptedException) {
            LOG.atError().withThrowable(interruptedException).log("Interrupted while removing structure store {}: {}", inXId, op);
          }
        }
      } while (!finished);
      if (LOG.isDebugEnabled())
      {
        LOG.debug("removed structure store {}: {}", inXId, op);
      }
    }
    else if (LOG.isDebugEnabled())
    {
      LOG.debug("ignoring remove request for structure store {}", inXId);
    }
  }

  /**
   * Retrieve the entries stored for the given Id. The entries are copied into the supplied directory.
   *
   * @param inXId    - The Id for the cached entries
   * @param inTargetDir - The destination directory
   * @return The list of entries
   */
  public File[] retrieve(String inXId, File inTargetDir)
    throws IOException
  {
    File op = getInStoreFile(inXId);
    if (op != null)
    {
      if (LOG.isDebugEnabled())
      {
        LOG.debug("retrieving " + inXId + " to " + inTargetDir.getAbsolutePath());

      }
      // Copies the whole id directory, so results land under inTargetDir/<entry directory name>.
      return copy(op, inTargetDir);
    }
    return null;
  }

  /**
   * List the entries stored for the given Id.
   *
   * @param inXId - The Id for the cached entries
   * @return The list of entries
   */
  @SuppressWarnings("UnnecessaryLocalVariable")
  public File[] list(String inXId)
    throws IOException
  {
    File op = getInStoreFile(inXId);
    if (op != null)
    {
      // listFiles returns null if the directory does not exist.
      File[] res = op.listFiles();
      return res;
    }
    return null;
  }

  /**
   * Store the entries for the given Id into the structure store. The entries are copied into the structure store.
   *
   * @param inXId     - the Id for the entries
   * @param inEntries - the entries to be cached.
   * @return The internal Id
   */
  @SuppressWarnings("UnusedReturnValue")
  public String store(String inXId, File... inEntries)
    throws IOException
  {
    // A null or empty id stores nothing and is returned unchanged.
    if (!StringUtil.isNullOrEmpty( inXId ))
    {
      inXId = internalStore( inXId, inEntries );
    }
    else if (LOG.isDebugEnabled())
    {
      LOG.debug("ignoring store request for empty id");
    }
    return inXId;
  }

  /**
   * Copy the entries located in the temporary directory into the persistent directory.
   *
   * @param inXId - the Id for the entries
   * @param inEntries - the location relative to the temporary directory
   * @return the given Id
   */
  private String internalStore(String inXId, File... inEntries)
    throws IOException
  {
    File outOp = getInStoreFile(inXId);
    if (LOG.isTraceEnabled())
      LOG.trace("storing " + inXId + " from " + Arrays.asList(inEntries) + " to " + outOp.getAbsolutePath());

    // mkdirs result is ignored; a failed creation shows up as a copy error below.
    if (!outOp.exists())
    {
      // create the directory
      // noinspection ResultOfMethodCallIgnored
      outOp.mkdirs();
    }

    // copy all entries into the store directory
    copy(inEntries, outOp);

    if (LOG.isDebugEnabled())
      LOG.debug(" stored " + inXId + " from " + Arrays.asList(inEntries) + " to " + outOp.getAbsolutePath());

    return inXId;
  }

  /**
   * Returns the location of the stored entry identified by the given Id.
   *
   * @param inXId - the Id of the entry
   * @return the resolved directory inside the structure store
   */
  public File getInStoreFile(String inXId)
  {
    if (inXId != null && pDir != null && pDir.exists())
    {
      // The id is turned into a valid file name; getMatchingEntries reverses this when reporting
      // ids.
      String fileName = StringUtil.getValidInvariantFileName(inXId);
      File ret = new File(pDir, fileName);
      if (LOG.isTraceEnabled())
        LOG.trace(inXId + " -> " + ret.getAbsolutePath());

      return ret;
    }
    return null;
  }


  /**
   * Copy the given file to the destination folder. If the file is already inside the destination
   * folder no real copy is done.
   *
   * @param inParent the file to be copied
   * @param inDest   the destination directory
   */
  private File[] copy(File inParent, File inDest)
    throws IOException
  {
    if (inParent.isDirectory())
    {
      // copy the directory

      List<File> files = new ArrayList<>();
      // Directories are recreated under inDest with their own name, e.g. store/a/x.txt copied to t
      // yields t/a/x.txt.
      File target = new File(inDest, inParent.getName());
      // list() returns null for an unreadable directory, which makes the loop throw a
      // NullPointerException.
      String[] children = inParent.list();
      for (int i = 0; i < children.length; i++)
      {
        files.addAll(Arrays.asList(copy(new File(inParent, children[i]), target)));
      }
      return files.toArray(new File[files.size()]);
    }
    else
    {
      // just copy the file
      return copy(new File[]{inParent}, inDest);
    }
  }

  /**
   * Copy the given files to the destination folder each.
   *
   * @param inFiles the files to be copied
   * @param inDest  the destination
   */
  private File[] copy(File[] inFiles, File inDest)
    throws IOException
  {
    List<File> outFiles = new ArrayList<>();
    for (int i = 0; i < inFiles.length; i++)
    {
      if (inFiles[i] == null)
      {
        LOG.trace( "skipping copy of file 'null'" );
      }
      else
      {
        // A file already in the destination directory is not copied but still appears in the
        // result list.
        if (inFiles[i].getParentFile().equals(inDest) == false)
        {
          if (inFiles[i].isDirectory())
          {
            // copy the directory
            FileUtils.copyDirectoryToDirectory(inFiles[i], inDest);
          }
          else
          {
            // Always true here because the outer check already ensured it.
            if (inFiles[i].getParentFile().equals(inDest) == false)
            {
              // store the file inside the directory
              FileUtils.copyFileToDirectory(inFiles[i], inDest);
            }
          }
        }
        else
        {
          if (LOG.isTraceEnabled())
          {
            LOG.trace("skipping copy of file '" + inFiles[i] + "' (source and destination are the same)");
          }
        }
        // add the file in the result list
        outFiles.add(new File(inDest, inFiles[i].getName()));
      }
    }
    return outFiles.toArray(new File[outFiles.size()]);
  }

  /**
   * Returns the list of entry identifiers matching the time span.
   *
   * @param inFrom the earliest modification time
   * @param inTo   the latest modification time
   * @return list of matching structure store entries
   */
  public List<String> getMatchingEntries(final Calendar inFrom, final Calendar inTo)
    throws IOException
  {
    List<String> outEntries = new ArrayList<>();
    // Throws NullPointerException if the root directory cannot be listed.
    for (File f : pDir.listFiles())
    {
      try
      {
        if (recursiveTrueForAll(f, new FileFilter()
        {
          @Override
          public boolean accept(File inPathName)
          {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(inPathName.lastModified());
            // Both bounds are exclusive; a time exactly equal to inFrom or inTo does not match.
            return inFrom.before(cal) && cal.before(inTo);
          }
        }))
        {
          // An entry matches only if it and everything below it were modified inside the window.
          String id = StringUtil.getFileNameForValidInvariantFileName(f.getName());
          outEntries.add(id);
          if (LOG.isTraceEnabled())
            LOG.trace( "match yield '" + id + "' for " + f );

        }
        else
        {
          if (LOG.isTraceEnabled())
            LOG.trace( "match ignore " + f);
        }
      }
      catch (IOException e)
      {
        // An I/O error skips just this entry; the scan continues.
        LOG.warn("ignoring error when browsing persistent directory " + f, e);
      }
    }
    return outEntries;
  }

  /**
   * Returns true only if the filter accepts the file and, for a directory, every descendant; stops
   * at the first rejection.
   */
  private boolean recursiveTrueForAll(File inFile, FileFilter inFilter)
    throws IOException
  {
    boolean f = inFilter.accept(inFile);

    if( f )
    {
      if (inFile.isDirectory())
      {
        for (File t : inFile.listFiles())
        {
          if (!recursiveTrueForAll(t, inFilter))
          {
            return false;
          }
        }
      }
    }
    else
    {
      LOG.trace( "not accepting " + inFile );
    }
    return f;

  }
}
