// Stand-in for the host IDE's navigation targets, so that the plug-in runs outside the IDE.
package com.intellij.pom

interface Navigatable {
  fun navigate(requestFocus: Boolean)
  fun canNavigate(): Boolean = true
  fun canNavigateToSource(): Boolean = canNavigate()
}
