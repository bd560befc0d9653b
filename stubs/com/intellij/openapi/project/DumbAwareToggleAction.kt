// Stand-in for the host IDE's on/off actions that work while indexes are built, so that the plug-in runs outside the IDE.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.ToggleAction
import javax.swing.Icon

abstract class DumbAwareToggleAction(text: String? = null, description: String? = null, icon: Icon? = null) : ToggleAction(text, description, icon), DumbAware
