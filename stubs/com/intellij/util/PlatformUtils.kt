// Stand-in for the host IDE's product identification, so that the plug-in runs outside the IDE: the stand-in is the free community edition.
package com.intellij.util

object PlatformUtils {
  @JvmStatic fun isDataSpell(): Boolean = false
  @JvmStatic fun isPyCharmPro(): Boolean = false
  @JvmStatic fun isIdeaUltimate(): Boolean = false
  @JvmStatic fun isCommunityEdition(): Boolean = true
}
