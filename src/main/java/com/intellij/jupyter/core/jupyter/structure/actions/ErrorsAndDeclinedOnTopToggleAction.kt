/*
 * Toggle that sorts errored and declined entries to the top.
 */
package com.intellij.jupyter.core.jupyter.structure.actions

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class ErrorsAndDeclinedOnTopToggleAction() : SortingTopShowAction(SortingTopMode.ERRORS_AND_DECLINED)
