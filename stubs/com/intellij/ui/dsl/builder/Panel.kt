// Stand-in for the host IDE's UI DSL panel builder, so that the plug-in runs outside the IDE: builds real Swing components.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel

/** Rows stacked from top to bottom. */
class Panel internal constructor(internal val dialogPanel: DialogPanel, private val container: JComponent,
                                 internal val buttonsGroup: ButtonsGroup? = null) {
  fun row(label: String? = null, init: Row.() -> Unit): Row {
    val row = Row(this, label)
    container.add(row.container)
    row.init()
    return row
  }

  private fun nested(title: String?, indent: Boolean, group: ButtonsGroup?, init: Panel.() -> Unit): JPanel {
    val inner = JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      isOpaque = false
      border = when {
        title != null -> BorderFactory.createTitledBorder(title)
        indent -> BorderFactory.createEmptyBorder(0, 20, 0, 0)
        else -> null
      }
    }
    container.add(inner)
    Panel(dialogPanel, inner, group).init()
    return inner
  }

  fun group(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): Row {
    // This row is never added to the container and holds nothing, so enabled or enabledIf on the
    // returned row leaves the group's components unchanged, unlike the IDE's DSL, where they reach
    // the group.
    val row = Row(this, null)
    nested(title, indent, buttonsGroup, init)
    return row
  }

  fun indent(init: Panel.() -> Unit) {
    nested(null, true, buttonsGroup, init)
  }

  fun buttonsGroup(title: String? = null, indent: Boolean = title != null, init: Panel.() -> Unit): ButtonsGroup {
    val group = ButtonsGroup(dialogPanel)
    nested(title, indent, group, init)
    return group
  }
}
