/*
 * Tracks how many server and job licenses this process holds, and whether the latest attempt to
 * get them succeeded, on top of the static Licman calls. The allocate methods update atomic
 * counters, validity flags and last-error strings. A single-thread scheduler, started by
 * startPeriodicLicenseCheck, frees and re-allocates the same counts once a day.
 * isLicensesExpireSoon sweeps the start and expiry times of installed licenses against the
 * allocated counts to find when coverage first falls short.
 */
package com.caltelix.xci.licman;

import com.caltelix.cadcam.jlicman.AvailableLicense;
import com.caltelix.xci.commons.ThreadFactoryBuilder;
import com.caltelix.xci.exceptions.LicenseException;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
Thread-safe wrapper for accessing the license manager. Verifies the license number and validity.
 */
public class LicenseMonitor {

    private static final Logger LICENSE_LOGGER = LogManager.getLogger("com.caltelix.xci.LICENSE");

    /**
     * Counted in whole days with Duration.toDays truncation, so a shortage 13 days 23 hours away
     * counts as 13 and triggers the warning, while exactly 14 days does not.
     */
    public static final int SHOW_LICENSE_EXPIRE_WARNING_THRESHOLD_DAYS = 14;

    /**
     * Both flags start false and turn true only after a successful allocation; a failed allocation
     * or an exception escaping the monitor thread turns them false again.
     */
    private final AtomicBoolean isServerLicenseValid = new AtomicBoolean(false);
    private final AtomicBoolean isJobLicensesValid = new AtomicBoolean(false);
    /**
     * Each allocation clears its string before trying, so a message left here always belongs to
     * the most recent attempt.
     */
    private final AtomicReference<String> lastErrorServerLicenseCheck = new AtomicReference<>("");
    private final AtomicReference<String> lastErrorJobLicenseCheck = new AtomicReference<>("");
    /**
     * The periodic check frees exactly these counts and re-allocates them, so they must only
     * change together with real Licman calls.
     */
    private final AtomicInteger nbrAllocatedServerLicenses = new AtomicInteger(0);
    private final AtomicInteger nbrAllocatedJobLicenses = new AtomicInteger(0);

    /**
     * A single thread means server and job re-allocation never overlap; its handler logs and marks
     * both license kinds invalid.
     */
    private final ScheduledExecutorService licenseCheckExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder()
            .setNamePrefix("LicenseMonitor-Thread")
            .setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    LICENSE_LOGGER.error(String.format("LicenseMonitor-Thread %s threw exception - %s", t.getName(), e.getMessage()), e);
                    isServerLicenseValid.set(false);
                    isJobLicensesValid.set(false);
                }
            })
            .build());

    private static LicenseMonitor instance = new LicenseMonitor();

    public static synchronized LicenseMonitor get() {
        return instance;
    }

    private LicenseMonitor() {
    }

    /**
     * The license is counted only if Licman succeeds, and the flag turns true only after the try
     * block completes. On any exception the flag goes false, the message is kept for
     * getLastErrorServerLicenseCheck and a wrapped LicenseException is thrown.
     */
    public void allocateServerLicense() {
        lastErrorServerLicenseCheck.set("");
        LICENSE_LOGGER.info("allocating XCI server license");
        try {
            Licman.allocateServerLicense();
            nbrAllocatedServerLicenses.incrementAndGet();

        } catch (Exception e) {
            isServerLicenseValid.set(false);
            lastErrorServerLicenseCheck.set(e.getMessage());
            throw new LicenseException("failed to allocate server license: " + e.getMessage(), e);
        }
        isServerLicenseValid.set(true);
        LICENSE_LOGGER.info("successfully allocated XCI server licenses");
    }

    /**
     * The count is lowered before re-allocating, so a successful re-allocation leaves it
     * unchanged; if re-allocation fails it stays one lower and the exception reaches the caller.
     */
    private void freeAndAllocateServerLicense() {
        Licman.freeLicense(Licman.SERVER_LICENSE_KEY);
        nbrAllocatedServerLicenses.decrementAndGet();
        allocateServerLicense();
    }

    /**
     * Adds the number Licman reports rather than the request. Licman either takes every requested
     * license or frees the ones it took and throws, so on failure the counter is unchanged.
     */
    public void allocateJobLicenses(int nbrLicenses) {
        lastErrorJobLicenseCheck.set("");
        LICENSE_LOGGER.info("allocating " + nbrLicenses + " XCI job licenses");
        try {
            final int realNbr = Licman.allocateJobLicenses(nbrLicenses);
            nbrAllocatedJobLicenses.addAndGet(realNbr);
        } catch (Exception e) {
            isJobLicensesValid.set(false);
            lastErrorJobLicenseCheck.set(e.getMessage());
            throw new LicenseException("failed to allocate job licenses: " + e.getMessage(), e);
        }
        isJobLicensesValid.set(true);
        LICENSE_LOGGER.info("successfully allocated " + nbrLicenses + " XCI job licenses");
    }

    /**
     * Reads the count once, frees that many job licenses, then requests the same number again;
     * with zero held nothing is freed and allocateJobLicenses(0) still sets the job flag true.
     */
    private void freeAndAllocateJobLicenses() {
        final int licenses = nbrAllocatedJobLicenses.get();
        for (int i = 0; i < licenses; i++) {
            Licman.freeLicense(Licman.JOB_LICENSE_KEY);
            nbrAllocatedJobLicenses.decrementAndGet();
        }
        allocateJobLicenses(licenses);
    }

    /**
     * Separate try blocks keep a failed server re-allocation from skipping the job re-allocation;
     * the flags and errors set by the allocate methods remain the outcome.
     */
    private class LicenseCheckRunnable implements Runnable {
        @Override
        public void run() {
            try {
                freeAndAllocateServerLicense();
            } catch (Exception e) {
                LICENSE_LOGGER.info("periodic check failed to verify XCI server license: " + e.getMessage(), e);
            }
            try {
                freeAndAllocateJobLicenses();
            } catch (Exception e) {
                LICENSE_LOGGER.info("periodic check failed to verify XCI job licenses: " + e.getMessage(), e);
            }
        }
    }

    public boolean isServerLicenseValid() {
        return isServerLicenseValid.get();
    }

    public boolean isJobLicensesValid() {
        return isJobLicensesValid.get();
    }

    public String getLastErrorServerLicenseCheck() {
        return lastErrorServerLicenseCheck.get();
    }

    public String getLastErrorJobLicenseCheck() {
        return lastErrorJobLicenseCheck.get();
    }

    /**
     * Each call schedules another fixed-rate task; once stopPeriodicLicenseCheck has shut the
     * executor down, new scheduling is rejected.
     */
    public void startPeriodicLicenseCheck() {
        LICENSE_LOGGER.info("starting periodic license checks");
        // wait 1 day until running it for the first time
        licenseCheckExecutor.scheduleAtFixedRate(new LicenseCheckRunnable(), 1L, 1L, TimeUnit.DAYS);
    }

    /**
     * shutdownNow interrupts a running check and returns the queued periodic run, then the thread
     * gets up to 20 seconds to end; a timeout is only logged.
     */
    public void stopPeriodicLicenseCheck() {
        LICENSE_LOGGER.info("stopping periodic license checks");
        try {
            List<Runnable> shutdownNow = licenseCheckExecutor.shutdownNow();
            if (!shutdownNow.isEmpty()) {
                LICENSE_LOGGER.warn(shutdownNow.size() + " tasks will not be run in " + LicenseMonitor.class.getSimpleName());
            }
            if (!licenseCheckExecutor.awaitTermination(20, TimeUnit.SECONDS)) {
                LICENSE_LOGGER.warn(LicenseMonitor.class.getSimpleName() + " did not shut down in time");
            }
        } catch (InterruptedException e) {
            LICENSE_LOGGER.warn(e.getMessage(), e);
        }
    }

    /**
     * True only when the shortage date is in the future and under the threshold; only
     * LicenseException is caught, and it is logged and reported as false.
     */
    public boolean isLicensesExpireSoon() {
        try {
            final ZonedDateTime now = ZonedDateTime.ofInstant(Instant.now(), ZoneOffset.UTC);
            final ZonedDateTime earliestDateWhenNotEnoughLicensesAvailable = findEarliestDateWhenNotEnoughLicensesAvailable();
            if (now.isBefore(earliestDateWhenNotEnoughLicensesAvailable) && Duration.between(now, earliestDateWhenNotEnoughLicensesAvailable).toDays() < SHOW_LICENSE_EXPIRE_WARNING_THRESHOLD_DAYS) {
                return true;
            }
        } catch (LicenseException e) {
            LICENSE_LOGGER.error("Failed to query installed XCI licenses: " + e.getMessage(), e);
        }
        return false;
    }

    /**
     * Queries installed licenses once, sweeps each key and returns the earlier shortage date; on
     * equal instants the job date is returned.
     */
    private ZonedDateTime findEarliestDateWhenNotEnoughLicensesAvailable() {
        final List<AvailableLicense> licenses = Licman.getXciServerAndJobLicensesInfo();

        final ZonedDateTime earliestDateWhenNotEnoughOfXciServerLicensesAvailable = findEarliestDateWhenNotEnoughLicensesAvailable(Licman.SERVER_LICENSE_KEY, licenses);
        final ZonedDateTime earliestDateWhenNotEnoughOfXciJobLicensesAvailable = findEarliestDateWhenNotEnoughLicensesAvailable(Licman.JOB_LICENSE_KEY, licenses);

        final ZonedDateTime earliestDateWhenNotEnoughLicensesAvailable;
        if (earliestDateWhenNotEnoughOfXciServerLicensesAvailable.isBefore(earliestDateWhenNotEnoughOfXciJobLicensesAvailable)) {
            earliestDateWhenNotEnoughLicensesAvailable = earliestDateWhenNotEnoughOfXciServerLicensesAvailable;
        } else {
            earliestDateWhenNotEnoughLicensesAvailable = earliestDateWhenNotEnoughOfXciJobLicensesAvailable;
        }
        return earliestDateWhenNotEnoughLicensesAvailable;
    }

    /**
     * Processes license start and expiry events in time order and returns the first event time
     * after which fewer licenses are valid than are allocated for productNumber. Example with two
     * job licenses allocated and now before 100: A (count 2, starts 0, expires 100) and B (count
     * 2, starts 50, expires 300) both start before 100, so the pool is 4. When A expires 2 remain,
     * which is not below 2. When B expires 0 remain, so 300 is returned. With no unexpired license
     * the Integer.MAX_VALUE sentinel comes back as a far-future instant.
     */
    public ZonedDateTime findEarliestDateWhenNotEnoughLicensesAvailable(int productNumber, List<AvailableLicense> licenses) {

        final ZonedDateTime now = ZonedDateTime.ofInstant(Instant.now(), ZoneOffset.UTC);

        // Any other key needs zero licenses, so the sweep never stops early and returns the last
        // event time.
        int nbrLicenses = 0;
        if (productNumber == Licman.SERVER_LICENSE_KEY) {
            nbrLicenses = LicenseMonitor.get().getAllocatedServerLicensesCount();
        } else if (productNumber == Licman.JOB_LICENSE_KEY) {
            nbrLicenses = LicenseMonitor.get().getAllocatedJobLicensesCount();
        }

        final List<AvailableLicense> relevantLicenses = new ArrayList<>();
        for (AvailableLicense license : licenses) {
            // expires is in epoch seconds; licenses of other keys and already expired ones are
            // dropped.
            final ZonedDateTime expires = ZonedDateTime.ofInstant(Instant.ofEpochSecond(license.expires), ZoneOffset.UTC);
            if (license.key == productNumber && now.isBefore(expires)) {
                relevantLicenses.add(license);
            }
        }

        int earliestLicenseExpirationTimestamp = Integer.MAX_VALUE;
        int validLicensesCount = 0;
        final List<AvailableLicense> validLicenses = new ArrayList<>();

        // Determine the earliest license expiration timestamp because the future licenses lose their relevance.
        int earliestExpiration = Integer.MAX_VALUE;
        for (AvailableLicense license : relevantLicenses) {
            if (license.expires < earliestExpiration) {
                earliestExpiration = license.expires;
            }
        }

        // only keep currently valid licenses
        for (AvailableLicense license : relevantLicenses) {
            // A license starting before the first expiry joins the initial pool even if its start
            // is still ahead; later starters stay behind as pending start events.
            if (license.starts < earliestExpiration) {
                validLicenses.add(license);
                validLicensesCount += license.count;
            }
        }
        relevantLicenses.removeAll(validLicenses);

        // Each pass consumes one event: a pending start or an expiry of a counted license.
        while (relevantLicenses.size() > 0 || validLicenses.size() > 0) {

            int time = Integer.MAX_VALUE;
            AvailableLicense nextLicense = null;
            boolean startTime = false;

            // find the earliest "start-valid-time" of the remaining licenses
            for (AvailableLicense l : relevantLicenses) {
                if (l.starts < time) {
                    time = l.starts;
                    nextLicense = l;
                    startTime = true;
                }
            }

            // find the earliest "expire-time" of valid licenses
            for (AvailableLicense l : validLicenses) {
                // The comparison is strict, so when a start and an expiry share a timestamp the
                // start is applied first.
                if (l.expires < time) {
                    time = l.expires;
                    nextLicense = l;
                    startTime = false;
                }
            }

            // A start adds its count to the pool and an expiry subtracts it; either way the event
            // time becomes the candidate result.
            if (startTime) {
                AvailableLicense license = (AvailableLicense) nextLicense;

                relevantLicenses.remove(license);
                validLicenses.add(license);

                validLicensesCount += license.count;
                earliestLicenseExpirationTimestamp = time;
            } else {
                AvailableLicense license = (AvailableLicense) nextLicense;

                validLicenses.remove(license);

                validLicensesCount -= license.count;
                earliestLicenseExpirationTimestamp = time;
            }

            // Stops at the first event that leaves fewer valid licenses than allocated.
            if (validLicensesCount < nbrLicenses) {
                break;
            }
        }
        return ZonedDateTime.ofInstant(Instant.ofEpochSecond(earliestLicenseExpirationTimestamp), ZoneOffset.UTC);
    }

    public int getAllocatedServerLicensesCount() {
        return nbrAllocatedServerLicenses.get();
    }

    public int getAllocatedJobLicensesCount() {
        return nbrAllocatedJobLicenses.get();
    }

}
