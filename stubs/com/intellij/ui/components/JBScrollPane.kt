// Stand-in for the host IDE's scroll pane, so that the plug-in runs outside the IDE.
package com.intellij.ui.components

import java.awt.Component
import javax.swing.JScrollPane

open class JBScrollPane(view: Component? = null) : JScrollPane(view)
