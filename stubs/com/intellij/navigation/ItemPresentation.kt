// Stand-in for the host IDE's item presentation (text, location, icon), so that the plug-in runs outside the IDE.
package com.intellij.navigation

import javax.swing.Icon

interface ItemPresentation {
  fun getPresentableText(): String?
  fun getLocationString(): String? = null
  fun getIcon(unused: Boolean): Icon?
}
