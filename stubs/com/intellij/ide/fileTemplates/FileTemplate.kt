// Stand-in for the host IDE's file templates, so that the plug-in runs outside the IDE.
package com.intellij.ide.fileTemplates

/** A template: [text] with `${NAME}` placeholders, for files with [extension]. */
interface FileTemplate {
  val name: String
  val extension: String
  val text: String
}
