// Stand-in for the host IDE's runtime system information, so that the plug-in runs outside the IDE.
package com.intellij.openapi.util

object SystemInfoRt {
  @JvmField val OS_NAME: String = System.getProperty("os.name")
  @JvmField val isLinux: Boolean = OS_NAME.startsWith("Linux", ignoreCase = true)
  @JvmField val isMac: Boolean = OS_NAME.startsWith("Mac", ignoreCase = true)
  @JvmField val isWindows: Boolean = OS_NAME.startsWith("Windows", ignoreCase = true)
}
