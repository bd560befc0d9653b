// Stand-in for the host IDE's progress reporter: there is no progress UI here, so the last text and fraction are kept.
package com.intellij.platform.util.progress

class RawProgressReporter {
  @Volatile var text: String? = null
    private set
  @Volatile var fraction: Double? = null
    private set

  fun text(text: String?) {
    this.text = text
  }

  fun fraction(fraction: Double?) {
    this.fraction = fraction
  }
}
