// Stand-in for the host IDE's process event, so that the plug-in runs outside the IDE.
package com.intellij.execution.process

/** A chunk of output ([text]) or the end ([exitCode]) of the process of [processHandler]. */
class ProcessEvent(val processHandler: OSProcessHandler, val text: String = "", val exitCode: Int = 0)
