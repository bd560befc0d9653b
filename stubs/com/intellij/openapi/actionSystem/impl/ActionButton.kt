// Stand-in for the host IDE's toolbar action button, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import javax.swing.JComponent

open class ActionButton(val action: AnAction, val presentation: Presentation, val place: String) : JComponent() {
  init {
    toolTipText = presentation.text
  }
}
