// Stand-in for the notebook platform's language helpers, so that the plug-in runs outside the IDE.
package org.jetbrains.plugins.notebooks.psi.jupyter

import com.intellij.lang.Language

/** The host's Markdown language (registered by host.xml). */
fun getMarkdownLanguage(): Language = Language.findLanguageByID("Markdown") ?: error("No Markdown language")
