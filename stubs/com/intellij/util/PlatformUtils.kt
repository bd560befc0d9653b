// Stand-in for the host IDE's product identification, so that the plug-in runs outside the IDE.
package com.intellij.util

/** The product is named by the system property `idea.platform.prefix`; the stand-in has none, as a community build. */
object PlatformUtils {
  private val prefix: String get() = System.getProperty("idea.platform.prefix", "")

  @JvmStatic fun isDataSpell(): Boolean = prefix == "DataSpell"
  @JvmStatic fun isPyCharmPro(): Boolean = prefix == "Python"
  @JvmStatic fun isIdeaUltimate(): Boolean = prefix == "idea"
  @JvmStatic fun isCommunityEdition(): Boolean = prefix.isEmpty() || prefix.endsWith("CE")
}
