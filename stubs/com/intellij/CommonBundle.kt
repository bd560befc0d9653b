// Stand-in for the host IDE's common UI texts, so that the plug-in runs outside the IDE.
package com.intellij

object CommonBundle {
  @JvmStatic fun getLoadingTreeNodeText(): String = "Loading..."
}
