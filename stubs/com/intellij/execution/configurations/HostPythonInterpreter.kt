// Stand-in for the Python interpreter the host IDE has configured for a project, so that the plug-in runs outside the IDE.
package com.intellij.execution.configurations

/** `/usr/bin/python3`, or the path of the system property `jupyter.python.interpreter`. */
object HostPythonInterpreter {
  val path: String get() = System.getProperty("jupyter.python.interpreter") ?: "/usr/bin/python3"
}
