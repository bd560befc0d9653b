/*
 * Chooses whether the task runs at start or only after the first interval.
 */
package com.intellij.jupyter.core.utils.taskRunner

enum class StartMode {
  IMMEDIATELY, SCHEDULED
}
