// Stand-in for the host IDE's feature usage tracker, so that the plug-in runs outside the IDE: used features are recorded.
package com.intellij.featureStatistics

class FeatureUsageTracker {
  val usedFeatures: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

  fun triggerFeatureUsed(featureId: String) {
    usedFeatures.add(featureId)
  }

  companion object {
    private val instance = FeatureUsageTracker()
    @JvmStatic fun getInstance(): FeatureUsageTracker = instance
  }
}
