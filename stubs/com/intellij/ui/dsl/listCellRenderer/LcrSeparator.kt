// Stand-in for the host IDE's list renderer DSL separator, so that the plug-in runs outside the IDE.
package com.intellij.ui.dsl.listCellRenderer

class LcrSeparator {
  var text: String? = null
}
