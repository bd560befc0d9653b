// Stand-in for the host IDE's product mode: the stand-in runs as one local process (monolith), neither frontend nor backend.
package com.intellij.platform.ide.productMode

object IdeProductMode {
  @JvmStatic fun isFrontend(): Boolean = false
  @JvmStatic fun isBackend(): Boolean = false
}
