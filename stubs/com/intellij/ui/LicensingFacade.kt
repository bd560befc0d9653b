// Stand-in for the host IDE's licensing facade: this stand-in holds no licence, so every paid check answers unpaid.
package com.intellij.ui

import java.util.concurrent.ConcurrentHashMap

class LicensingFacade private constructor() {
  private val stamps = ConcurrentHashMap<String, String>()

  /** The licence confirmation for [productCode], or null when unlicensed (always, unless a test granted one). */
  fun getConfirmationStamp(productCode: String): String? = stamps[productCode]

  /** Only for a test's own use: grants (or with null revokes) a licence for [productCode]. */
  fun setConfirmationStampForTests(productCode: String, stamp: String?) {
    if (stamp == null) stamps.remove(productCode) else stamps[productCode] = stamp
  }

  companion object {
    private val instance = LicensingFacade()
    /**
     * Never null here; the IDE's may return null.
     */
    @JvmStatic fun getInstance(): LicensingFacade = instance
  }
}
