// Stand-in for the host IDE's write action helpers for Java-style callers, so that the plug-in runs outside the IDE.
package com.intellij.openapi.application

object WriteAction {
  fun interface ThrowableRunnable<E : Throwable> {
    fun run()
  }

  @JvmStatic
  fun <E : Throwable> run(action: ThrowableRunnable<E>) {
    ApplicationManager.getApplication().runWriteAction(Runnable { action.run() })
  }
}
