// Stand-in for the host IDE's icon set, so that the plug-in runs outside the IDE: blank placeholder icons.
package com.intellij.icons

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

/**
 * Every icon here is a blank 16-pixel one, unlike the IDE's drawn icons.
 */
object AllIcons {
  @JvmField val Empty: Icon = EmptyIcon.ICON_16

  object Actions {
    @JvmField val Cancel: Icon = EmptyIcon.create(16)
    @JvmField val Checked: Icon = EmptyIcon.create(16)
    @JvmField val Edit: Icon = EmptyIcon.create(16)
    @JvmField val Upload: Icon = EmptyIcon.create(16)
  }

  object General {
    @JvmField val Add: Icon = EmptyIcon.create(16)
    @JvmField val GreenCheckmark: Icon = EmptyIcon.create(16)
    @JvmField val History: Icon = EmptyIcon.create(16)
  }

  object Run {
    @JvmField val ShowIgnored: Icon = EmptyIcon.create(16)
  }

  object RunConfigurations {
    object TestState {
      @JvmField val Run_run: Icon = EmptyIcon.create(16)
    }
  }

  object Vcs {
    object Vendors {
      @JvmField val Github: Icon = EmptyIcon.create(16)
    }
  }
}
