// Stand-in for the host IDE's keymap look-ups: the stand-in keymap binds Escape only.
package com.intellij.openapi.keymap

import com.intellij.openapi.actionSystem.ShortcutSet
import javax.swing.KeyStroke

object KeymapUtil {
  private val bindings: Map<String, List<KeyStroke>> = mapOf("EditorEscape" to listOf(KeyStroke.getKeyStroke("ESCAPE")))

  @JvmStatic
  fun getActiveKeymapShortcuts(actionId: String?): ShortcutSet = object : ShortcutSet {
    override val shortcuts: List<Any> = bindings[actionId].orEmpty()
  }
}
