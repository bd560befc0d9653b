// Stand-in for the languages that other plug-ins of the host IDE register (Python, Kotlin, Markdown), so that the plug-in runs outside the IDE.
package com.intellij.lang

object PythonLanguage : Language("Python")

object KotlinLanguage : Language("kotlin", "Kotlin")

object MarkdownLanguage : Language("Markdown")
