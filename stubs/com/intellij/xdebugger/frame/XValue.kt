// Stand-in for the host IDE's debugger value, so that the plug-in runs outside the IDE.
package com.intellij.xdebugger.frame

/** A named value of a running program, as a variables view shows it. */
abstract class XValue {
  open val name: String? get() = null
}
