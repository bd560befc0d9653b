// Stand-in for the charting library's sizing policy, so that the plug-in runs outside the IDE.
package org.jetbrains.letsPlot.core.util.sizing

class SizingPolicy private constructor(val fitContainer: Boolean, val preserveAspectRatio: Boolean) {
  companion object {
    @JvmStatic
    fun fitContainerSize(preserveAspectRatio: Boolean): SizingPolicy = SizingPolicy(true, preserveAspectRatio)
  }
}
