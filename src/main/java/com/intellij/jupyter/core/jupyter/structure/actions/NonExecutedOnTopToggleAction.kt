/*
 * Concrete toggle for SortingTopShowAction's NON_EXECUTED branch.
 */
package com.intellij.jupyter.core.jupyter.structure.actions

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class NonExecutedOnTopToggleAction : SortingTopShowAction(SortingTopMode.NON_EXECUTED)
