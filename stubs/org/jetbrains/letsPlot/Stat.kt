// Stand-in for the charting library's statistics choice, so that the plug-in runs outside the IDE.
package org.jetbrains.letsPlot

object Stat {
  /** Values are drawn as given. */
  val identity: String = "identity"
}
