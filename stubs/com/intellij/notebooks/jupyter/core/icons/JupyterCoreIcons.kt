// Stand-in for the notebook platform's Jupyter icon set, so that the plug-in runs outside the IDE: blank placeholder icons.
package com.intellij.notebooks.jupyter.core.icons

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

object JupyterCoreIcons {
  @JvmField val CodeCell: Icon = EmptyIcon.create(16)
  @JvmField val MarkdownCell: Icon = EmptyIcon.create(16)
  @JvmField val ResultIncorrect: Icon = EmptyIcon.create(16)

  object Server {
    @JvmField val Jupyter_error: Icon = EmptyIcon.create(16)
    @JvmField val Jupyter_stopped: Icon = EmptyIcon.create(16)
    @JvmField val Jupyter_waiting: Icon = EmptyIcon.create(16)
  }
}
