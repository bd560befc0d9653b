/*
 * Holds the per-run timeout and the pause between runs, both in milliseconds.
 */
package com.intellij.jupyter.core.utils.taskRunner

data class TaskRunnerConfig(val taskTimeoutMs: Long, val intervalTimeoutMs: Long)
