/*
 * Runs a list of result-producing tasks on a fixed thread pool and gathers their results into one
 * list, placing each result by its task id. The constructor creates the pool, and run submits
 * every task and blocks until all tasks finish or one fails. close then shuts the pool down.
 */
package com.caltelix.xci.concurrent;

import com.caltelix.xci.commons.ThreadFactoryBuilder;
import com.caltelix.xci.exceptions.XciException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BulkTaskExecutor<T, S extends BulkTaskResult<T>> implements AutoCloseable {
  private static final Logger LOG = LogManager.getLogger(BulkTaskExecutor.class);

  private final String identifier;
  private final List<Callable<S>> tasks;
  private final ExecutorService executorService;
  private final CompletionService<S> completionService;

  public BulkTaskExecutor(String identifier, int threadCount, List<Callable<S>> tasks) {
    // Appends the list's hash code, which is computed from the tasks' own hash codes. This tells
    // apart executors with the same identifier in logs and thread names.
    this.identifier = identifier + " " + tasks.hashCode();

    this.tasks = tasks;
    this.executorService = Executors.newFixedThreadPool(threadCount, new ThreadFactoryBuilder().setNamePrefix(this.identifier + " Thread").build());
    this.completionService = new ExecutorCompletionService<>(executorService);

    LOG.info("Created thread pool for bulk operation [{}] size [{}]", this.identifier, threadCount);
  }

  public List<T> run() throws XciException {
    int tasksTotal = 0;
    for(Callable task: tasks) {
      completionService.submit(task);
      tasksTotal++;
      LOG.info(identifier + " submitted task: " + task);
    }

    // Prefilled with one null per task, so set() can put each result at its task id in any
    // completion order. A task id outside 0..size-1 makes set throw IndexOutOfBoundsException.
    List<T> result = new ArrayList<>(Collections.nCopies(tasks.size(), null));
    int taskFinished = 0;
    while(taskFinished < tasksTotal) {
      BulkTaskResult<T> taskResult = null;
      try {
        // take() blocks until whichever task completes next. The first failure or interrupt ends
        // the loop with an XciException, while the other submitted tasks keep running.
        taskResult = completionService.take().get();
        result.set(taskResult.taskId, taskResult.result);
        LOG.debug("{} finished task {}", identifier, taskResult.taskId);
        taskFinished++;
      } catch (InterruptedException e) {
        String message = identifier + " interrupted: " + e.getMessage();
        LOG.error(message);
        throw new XciException(message, e);
      } catch (ExecutionException e) {
        String message = identifier + ": error during task execution: " + e.getMessage();
        LOG.error(message);
        throw new XciException(message, e);
      }
    }
    LOG.info("{} finished all {} tasks", identifier, tasks.size());

    return result;
  }

  @Override
  public void close() throws Exception {
    // shutdown refuses new tasks but does not wait for running ones to finish.
    executorService.shutdown();
    LOG.debug("shutdown {}", identifier);
  }
}
