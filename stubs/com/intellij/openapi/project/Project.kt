// Stand-in for the host IDE's project, so that the plug-in runs outside the IDE.
package com.intellij.openapi.project

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

/** A project over a folder; project services and listeners come from the descriptors. */
open class Project(val basePath: String?, val name: String = basePath?.let { Path.of(it).fileName?.toString() } ?: "project") :
  ComponentManager(ApplicationManager.getApplication().messageBus) {
  override val level = "project"

  init {
    Disposer.register(ApplicationManager.getApplication(), this)
    ProjectManager.getInstance().opened(this)
  }

  override fun constructorArgument(type: Class<*>): Any? = when {
    type.isAssignableFrom(Project::class.java) -> this
    type == CoroutineScope::class.java -> coroutineScope
    else -> null
  }

  val isOpen: Boolean get() = !isDisposed()
}

fun Project.guessProjectDir(): VirtualFile? = basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }

interface DumbAware
