// Stand-in for the host IDE's console helpers, so that the plug-in runs outside the IDE.
package com.intellij.execution.impl

import com.intellij.execution.filters.Filter
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

object ConsoleViewUtil {
  /** Console filters that the host and plug-ins register. */
  @JvmField
  val FILTER_EP: ExtensionPointName<Filter> = ExtensionPointName("com.intellij.consoleFilter")

  @JvmStatic
  fun computeConsoleFilters(project: Project, consoleView: ConsoleViewImpl?, searchScope: GlobalSearchScope): List<Filter> =
    FILTER_EP.extensionList
}
