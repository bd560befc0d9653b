// Stand-in for the host IDE's shortcut sets, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

interface ShortcutSet {
  val shortcuts: List<Any>
}
