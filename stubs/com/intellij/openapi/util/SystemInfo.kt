// Stand-in for the host IDE's operating system facts, so that the plug-in runs outside the IDE.
package com.intellij.openapi.util

object SystemInfo {
  private val osName: String = System.getProperty("os.name").lowercase()
  @JvmField val isMac: Boolean = osName.startsWith("mac")
  @JvmField val isLinux: Boolean = osName.startsWith("linux")
}
