/*
 * Sets up log4j2 for the program from XCI_FC_HOME and writes environment details to the log.
 * configure must run first: it fails fast when XCI_FC_HOME is unset or blank, loads log4j2.xml
 * from that directory when the file exists or else falls back to console logging, and then
 * forwards log4j's own status messages into this class's logger. printEnvInformation then writes
 * version data and, depending on the active level, more or less of the runtime environment.
 */
package com.caltelix.xci.logging;

import com.caltelix.xci.ProgramVersion;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.exception.XciFileCacheRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.status.StatusData;
import org.apache.logging.log4j.status.StatusListener;
import org.apache.logging.log4j.status.StatusLogger;

public class LoggerConfig extends GenericLoggerConfig
{
  private static final Logger LOG = LogManager.getLogger(LoggerConfig.class);

  public void configure()
  {
    String xci_fc_home = System.getenv("XCI_FC_HOME");
    if (xci_fc_home == null || xci_fc_home.trim().length() == 0) {
      throw new XciFileCacheRuntimeException("mandantory environment XCI_FC_HOME not set");
    }
    
    // use default log4j2.xml 
    File log4j_xml = new File(FileUtil.makePath(xci_fc_home, new String[]{"log4j2.xml"}));
    if (log4j_xml.exists()) {
      // Passing false to getContext returns the context appropriate for this caller; setting its
      // config location makes log4j reconfigure from the file.
      LoggerContext context = (LoggerContext) LogManager.getContext(false);
      context.setConfigLocation(log4j_xml.toURI());
      LOG.info("configured logging from " + log4j_xml.getAbsolutePath());
    } else {
      ConsoleLogger.setupInfoConsoleLogger();
      LOG.info("configured built in logging to console with level INFO");
    }

    // The listener relays log4j's internal status events at their own level, and getStatusLevel
    // returning INFO limits it to INFO and more severe events.
    StatusListener listener = new StatusListener() {
      public void close() throws IOException {
      }
      public void log(StatusData data) {
        LOG.log(data.getLevel(), data.getMessage());
      }

      public Level getStatusLevel() {
        return Level.INFO;
      }
    };
    
    StatusLogger.getLogger().registerListener(listener);
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public void printEnvInformation()
  {
    if(LOG.isInfoEnabled()) {
      ProgramVersion progVersion = new ProgramVersion();
      LOG.info("XCI_FC - PROGRAM VERSION    : "+ progVersion.getVersion());
      LOG.info("XCI_FC - PROGRAM BUILD DATE : " + progVersion.getBuildDateString());
    }

    // Trace is checked first because it implies debug; trace dumps every system property and
    // environment variable, while debug shows only three values.
    if(LOG.isTraceEnabled()) {
      Properties props = System.getProperties();
      for (Entry prop : props.entrySet()) {
        LOG.trace(prop.getKey() + ": " + prop.getValue());
      }
      Map map = System.getenv();
      for (Entry entry : (Set<Entry>) map.entrySet()) {
        LOG.trace(entry.getKey() + ": " + entry.getValue());
      }
    } else if (LOG.isDebugEnabled()) {
      LOG.debug("java.library.path: " + System.getProperty("java.library.path"));
      LOG.debug("java.class.path: " + System.getProperty("java.class.path"));
      String xci_fc_home = System.getenv("XCI_FC_HOME");
      LOG.debug("XCI_FC_HOME: " + xci_fc_home);
    }
  }
}
