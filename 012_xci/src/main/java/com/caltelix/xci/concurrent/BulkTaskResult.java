/*
 * Pairs a task's result with the list index where BulkTaskExecutor stores it.
 */
package com.caltelix.xci.concurrent;

public class BulkTaskResult<T> {
  public BulkTaskResult(int taskId, T result) {
    this.taskId = taskId;
    this.result = result;
  }

  public final int taskId;
  public final T result;
}
