// Stand-in for the host IDE's runtime system information, so that the plug-in runs outside the IDE.
package com.intellij.openapi.util

object SystemInfoRt {
  @JvmField val OS_NAME: String = System.getProperty("os.name")
}
