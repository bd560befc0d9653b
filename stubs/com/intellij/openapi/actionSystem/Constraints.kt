// Stand-in for the host IDE's action positions inside a group, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

class Constraints(val anchor: Anchor, val relativeToActionId: String?) {
  enum class Anchor { FIRST, LAST, BEFORE, AFTER }

  companion object {
    @JvmField val FIRST: Constraints = Constraints(Anchor.FIRST, null)
    @JvmField val LAST: Constraints = Constraints(Anchor.LAST, null)
  }
}
