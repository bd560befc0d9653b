// Stand-in for the host IDE's write commands (a write action that is one undoable step), so that the plug-in runs outside the IDE.
package com.intellij.openapi.command

import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable

object WriteCommandAction {
  class Builder internal constructor(private val project: Project?) {
    private var name: String? = null
    private var groupId: String? = null

    fun withName(name: String?): Builder = apply { this.name = name }

    fun withGroupId(groupId: String?): Builder = apply { this.groupId = groupId }

    fun <E : Throwable> run(block: () -> Unit) {
      compute<Unit, E>(ThrowableComputable { block() })
    }

    fun <T, E : Throwable> compute(computable: ThrowableComputable<T, E>): T {
      var result: Any? = null
      CommandProcessor.getInstance().executeCommand(project, { result = runWriteAction { computable.compute() } }, name, groupId)
      @Suppress("UNCHECKED_CAST")
      return result as T
    }
  }

  @JvmStatic
  fun writeCommandAction(project: Project?): Builder = Builder(project)

  @JvmStatic
  fun runWriteCommandAction(project: Project?, runnable: Runnable) = writeCommandAction(project).run<Throwable> { runnable.run() }

  /**
   * The files are ignored in this stub, unlike the IDE, which first asks to make them writable and
   * skips the command if that fails.
   */
  @JvmStatic
  fun runWriteCommandAction(project: Project?, name: String?, groupId: String?, runnable: Runnable, vararg files: Any?) =
    writeCommandAction(project).withName(name).withGroupId(groupId).run<Throwable> { runnable.run() }

  @JvmStatic
  fun <T> runWriteCommandAction(project: Project?, computable: () -> T): T =
    writeCommandAction(project).compute<T, Throwable>(ThrowableComputable { computable() })
}
