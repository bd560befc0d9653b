// Stand-in for the host IDE's offer of actions that a user may quick-add to a toolbar, so that the plug-in runs outside the IDE.
package com.intellij.ide.ui.customization

import javax.swing.Icon

open class ToolbarAddQuickActionInfo(
  val actionIDs: List<String>,
  val name: String,
  val icon: Icon?,
  val insertStrategy: ToolbarQuickActionInsertStrategy,
)
