// Stand-in for the host IDE's check box, so that the plug-in runs outside the IDE.
package com.intellij.ui.components

import javax.swing.JCheckBox

open class JBCheckBox(text: String? = null, selected: Boolean = false) : JCheckBox(text, selected)
