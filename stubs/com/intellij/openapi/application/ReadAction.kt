// Stand-in for the host IDE's read action helpers for Java-style callers, so that the plug-in runs outside the IDE.
package com.intellij.openapi.application

object ReadAction {
  @JvmStatic
  fun <E : Throwable> run(action: WriteAction.ThrowableRunnable<E>) {
    ApplicationManager.getApplication().runReadAction(Runnable { action.run() })
  }
}
