// Stand-in for the host IDE's result of performing an action, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

class AnActionResult private constructor(val failure: Throwable?) {
  val isPerformed: Boolean get() = failure == null

  companion object {
    @JvmField val PERFORMED: AnActionResult = AnActionResult(null)
    @JvmStatic fun failed(t: Throwable): AnActionResult = AnActionResult(t)
  }
}
