/*
 * Picks which flag SortingTopShowAction reads and writes; NONE clears both.
 */
package com.intellij.jupyter.core.jupyter.structure.actions

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
enum class SortingTopMode {
  NONE,
  NON_EXECUTED,
  ERRORS_AND_DECLINED
}
