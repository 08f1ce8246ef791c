/*
 * Captures the current process environment by running the platform's listing command (cmd.exe /c
 * set on Windows, env elsewhere) and returning each line of its standard output as one list entry.
 */
package com.caltelix.xci.commons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemUtil {

    private static final Logger LOG = LogManager.getLogger(SystemUtil.class);

    public static List<String> getCurrentEnvironment() {
        List<String> environment = new ArrayList<String>();

        // Lower-cased with Locale.US so the "win" prefix check gives the same answer whatever the
        // default locale is.
        String os = System.getProperty("os.name").toLowerCase(Locale.US);
        LOG.debug("Operating system is " + os);

        Runtime r = Runtime.getRuntime();
        Process p = null;
        try {
            if (os.startsWith("win")) {
                p = r.exec("cmd.exe /c set");
            } else {
                p = r.exec("env");
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                LOG.debug("Environment variable : " + line);
                environment.add(line);
            }
            return environment;
        } catch (IOException e) {
            ExceptionFormater.logException(LOG, "getCurrentEnvironment failed", e);
        }
        // Reached only when starting the command or reading its output throws IOException, so
        // callers get null rather than a partial list.
        return null;
    }

}
