/*
 * Replaces the active Log4j 2 configuration at runtime with one built in code, in which the root
 * logger sends all output to a single stdout console appender using the shared default pattern.
 */
package com.caltelix.xci.logging;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

public class ConsoleLogger {
   
   /**
    * Shortcut that fixes the level at INFO.
    */
   public static void setupInfoConsoleLogger() {
      setupConsoleLogger(Level.INFO);
   }

   /**
    * The one level sets both the status logger level and the root logger threshold, so events
    * below it are dropped.
    */
   public static void setupConsoleLogger(final Level level) {

      final ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
      builder.setStatusLevel(level);
      builder.setConfigurationName("XCILog4j2BuildinConfig");
      final AppenderComponentBuilder appenderBuilder = builder.newAppender("XciConsole", "CONSOLE")
            .addAttribute("target", ConsoleAppender.Target.SYSTEM_OUT);
      appenderBuilder.add(builder
            .newLayout("PatternLayout")
            .addAttribute("pattern", GenericLoggerConfig.LOG_PATTERN_DEFAULT));

      final RootLoggerComponentBuilder rootLoggerBuilder = builder.newRootLogger(level);
      // This reference must use the appender name given above, or the root logger would have
      // nowhere to write.
      rootLoggerBuilder.add(builder.newAppenderRef("XciConsole"));

      builder.add(appenderBuilder);
      builder.add(rootLoggerBuilder);
      // Applying the built configuration here takes the place of whatever configuration was active
      // before.
      Configurator.reconfigure(builder.build());
   }
}
