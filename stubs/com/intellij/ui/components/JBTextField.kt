// Stand-in for the host IDE's text field, so that the plug-in runs outside the IDE.
package com.intellij.ui.components

import javax.swing.JTextField

open class JBTextField(text: String? = null, columns: Int = 0) : JTextField(text, columns)
