// Stand-in for the host IDE's drop target, so that the plug-in runs outside the IDE.
package com.intellij.ide.dnd

interface DnDTarget {
  /** Returns true when the drop is not possible here. */
  fun update(event: DnDEvent): Boolean

  fun drop(event: DnDEvent)
}
