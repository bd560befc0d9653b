// Stand-in for the host IDE's first-shown notifier, so that the plug-in runs outside the IDE.
package com.intellij.util.ui.update

import java.awt.Component
import java.awt.event.HierarchyEvent
import java.awt.event.HierarchyListener

object UiNotifyConnector {
  /** Runs [runnable] once [component] is showing: at once when it already is, else on its first showing. */
  @JvmStatic
  fun doWhenFirstShown(component: Component, runnable: Runnable) {
    if (component.isShowing) return runnable.run()
    component.addHierarchyListener(object : HierarchyListener {
      override fun hierarchyChanged(e: HierarchyEvent) {
        if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L && component.isShowing) {
          component.removeHierarchyListener(this)
          runnable.run()
        }
      }
    })
  }
}
