// Stand-in for the host IDE's editor header panel, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.impl

import java.awt.BorderLayout
import javax.swing.JPanel

open class EditorHeaderComponent : JPanel(BorderLayout())
