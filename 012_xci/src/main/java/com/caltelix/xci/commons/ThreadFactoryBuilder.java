/*
 * Chained setters set a thread name prefix and an uncaught exception handler. build() then wraps
 * the JDK default thread factory so that each thread it creates gets those settings. A setting
 * left null keeps the default behaviour.
 */
package com.caltelix.xci.commons;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds a ThreadFactory whose threads are named "&lt;prefix&gt;-&lt;n&gt;" (n counting from 1) and get the
 * given uncaught exception handler.
 */
public class ThreadFactoryBuilder {
	private String namePrefix = null;
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;

	public ThreadFactoryBuilder setNamePrefix(String namePrefix) {
		this.namePrefix = namePrefix;
		return this;
	}

	public ThreadFactoryBuilder setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
		this.uncaughtExceptionHandler = uncaughtExceptionHandler;
		return this;
	}

	public ThreadFactory build() {
		// Copying the fields here means that setter calls after build() do not change factories
		// already built.
		final String prefix = this.namePrefix;
		final Thread.UncaughtExceptionHandler handler = this.uncaughtExceptionHandler;
		final ThreadFactory backingFactory = Executors.defaultThreadFactory();
		// Each built factory has its own counter, so the prefix "w" gives w-1, w-2 and so on for
		// that factory.
		final AtomicLong count = new AtomicLong(0);
		return runnable -> {
			Thread thread = backingFactory.newThread(runnable);
			if (prefix != null) {
				thread.setName(prefix + "-" + count.incrementAndGet());
			}
			if (handler != null) {
				thread.setUncaughtExceptionHandler(handler);
			}
			return thread;
		};
	}
}
