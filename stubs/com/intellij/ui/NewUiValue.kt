// Stand-in for the host IDE's new-UI switch, so that the plug-in runs outside the IDE.
package com.intellij.ui

object NewUiValue {
  /** On, unless the system property `ide.experimental.ui` is "false". */
  @JvmStatic
  fun isEnabled(): Boolean = System.getProperty("ide.experimental.ui") != "false"
}
