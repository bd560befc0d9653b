// Stand-in for the host IDE's validation result, so that the plug-in runs outside the IDE.
package com.intellij.openapi.ui

import javax.swing.JComponent

class ValidationInfo(val message: String, val component: JComponent? = null)
