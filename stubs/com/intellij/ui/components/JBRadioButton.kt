// Stand-in for the host IDE's radio button, so that the plug-in runs outside the IDE.
package com.intellij.ui.components

import javax.swing.JRadioButton

open class JBRadioButton(text: String? = null, selected: Boolean = false) : JRadioButton(text, selected)
