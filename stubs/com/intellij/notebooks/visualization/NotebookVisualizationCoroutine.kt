// Stand-in for the notebook platform's coroutine scope, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization

import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object NotebookVisualizationCoroutine {
  object Utils {
    val scope: CoroutineScope get() = ApplicationManager.getApplication().coroutineScope

    fun launchBackground(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(Dispatchers.Default, block = block)
  }
}
