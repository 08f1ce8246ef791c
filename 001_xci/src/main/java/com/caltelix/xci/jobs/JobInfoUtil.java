/*
 * Finds the on-disk working directory of a job and writes the marker file that ties a directory to
 * a job. The job's structure id is read from the job table and turned into a file-system-safe
 * directory name under the configured persistent directory. That directory counts as the job's
 * only while it contains the marker ".jid_" plus the job id, which saveJobIdFile creates.
 * getFileList and getPersistentDir each borrow the service transaction context and release it in a
 * finally block, including on early returns.
 */
package com.caltelix.xci.jobs;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JobInfoUtil {

    static final Logger LOG = LogManager.getLogger(JobInfoUtil.class);

    /**
     * The marker name is this prefix plus the full job id; for job "abc" it is ".jid_abc".
     */
    private static final String JOB_ID_FILE_PREFIX = ".jid_";

    public static List<String> getFileList(final String jobId) {
        List<String> files = new ArrayList<>();
        // The release in the finally block also runs when this returns null, because the null
        // check sits inside the try.
        TransactionContext ctx = DBServiceConnection.getInstance().getServiceTransactionContext();
        try {
            if (ctx == null) {
                return files;
            }
            // Job info does not use pdm properties, all data should come from database
            Job jobTable = ctx.getAdapter().getJob();
            // A missing or empty structure id yields an empty list instead of an error.
            String strId = jobTable.getStructureId(jobId);
            if (StringUtil.isNullOrEmpty(strId)) {
                return files;
            }

            // Jobs with the same structure id map to the same directory, which is why the marker
            // check below is needed.
            String invariantValidDir = StringUtil.getValidInvariantFileName(strId);

            File ptd = new File(Settings.admin().getAdministration().getPersistentDir(), invariantValidDir);
            // the directory must belong to the given job id
            if (!ptd.exists()
                    || !ptd.isDirectory()
                    || !(new File(ptd, JOB_ID_FILE_PREFIX + jobId)).exists()) {
                return files;
            }

            // A file is accepted as soon as one pattern matches, so a name matching several
            // patterns is still listed once.
            final String [] filterList = {"*.log", "*.Log", "*.txt", "*.xml", "*.xml.*", "*.htm", "*.csv", "*.stpx", "CS_*.zip", "LC_*.zip"};
            String [] resultList = ptd.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    File f = new File(dir, name);
                    // Subdirectories are rejected even when their names match a pattern.
                    if (!f.isFile()) {
                        return false;
                    }

                    for (String filter : filterList) {
                        if (StringUtil.compareStringWithWildcard(name, filter)) {
                            return true;
                        }
                    }
                    return false;
                }
            });

            // get the files from the directory
            if (resultList != null && resultList.length > 0) {
                for (final String strFileName : resultList) {
                    files.add(strFileName);
                }
            }
        } finally {
            DBServiceConnection.getInstance().releaseServiceTransactionContext();
        }
        // The entries are bare file names; getPersistentDir supplies the directory they are
        // relative to.
        return files;
    }

    /**
     * Follows the same lookup and marker check as getFileList, but returns an empty string rather
     * than null whenever the directory is not this job's.
     */
    public static String getPersistentDir(final String jobId) {
        TransactionContext ctx = DBServiceConnection.getInstance().getServiceTransactionContext();
        try {
            if (ctx == null) {
                return "";
            }
            // Job info does not use pdm properties, all data should come from database
            Job jobTable = ctx.getAdapter().getJob();
            String strId = jobTable.getStructureId(jobId);
            if (StringUtil.isNullOrEmpty(strId)) {
                return "";
            }

            String invariantValidDir = StringUtil.getValidInvariantFileName(strId);

            File ptd = new File(Settings.admin().getAdministration().getPersistentDir(), invariantValidDir);
            // the directory must belong to the given job id
            if (!ptd.exists()
                    || !ptd.isDirectory()
                    || !(new File(ptd, JOB_ID_FILE_PREFIX + jobId)).exists()) {
                return "";
            }

            try {
                // The canonical path resolves links and "..", and the absolute path is the
                // fallback when that resolution throws.
                return ptd.getCanonicalPath();
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
            return ptd.getAbsolutePath();
        } finally {
            DBServiceConnection.getInstance().releaseServiceTransactionContext();
        }
    }

    /**
     * Creates an empty file in the given dir using the full job id.
     * Job id files of other jobs in the dir are removed.
     * @param dir
     * @param jobId
     */
    public static void saveJobIdFile(final File dir, final String jobId) {
        // store last job id, may be queried in getPersistentDir

        // try to remove old job id files
        final File[] files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File d, String name) {
                // Requiring more than the prefix length ignores a file named only ".jid_".
                return name.startsWith(JobInfoUtil.JOB_ID_FILE_PREFIX) && name.length() > JobInfoUtil.JOB_ID_FILE_PREFIX.length();
            }
        });

        if (files != null && files.length > 0) {
            for (File pf : files) {
                // Only this job's marker is kept, so after a successful run the directory answers
                // to this job alone, and getPersistentDir rejects earlier jobs that shared it.
                if (!pf.getName().equals(JOB_ID_FILE_PREFIX + jobId)) {
                    try {
                        LOG.debug("removing old job file for id: " + jobId);
                        FileUtil.remove(pf);
                    } catch (IOException e) {
                        // A marker that cannot be removed is only logged, and the loop goes on
                        // with the rest.
                        LOG.warn("Failed to remove old job id file: " + e.getMessage());
                    }
                }
            }
        }

        // save the job id file
        File f = new File(dir, JOB_ID_FILE_PREFIX + jobId);
        // No marker is written when the directory does not exist, and a failed createNewFile is
        // only logged.
        if (!f.exists() && dir.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                LOG.error("failed to create info file: " + e.getMessage());
            }
        }
    }
}
