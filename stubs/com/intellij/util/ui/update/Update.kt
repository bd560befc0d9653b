// Stand-in for the host IDE's mergeable update request, so that the plug-in runs outside the IDE.
package com.intellij.util.ui.update

/** Updates with equal [identity] replace each other in a [MergingUpdateQueue]. */
abstract class Update(val identity: Any) : Runnable {
  companion object {
    @JvmStatic
    fun create(identity: Any, runnable: Runnable): Update = object : Update(identity) {
      override fun run() = runnable.run()
    }
  }
}
