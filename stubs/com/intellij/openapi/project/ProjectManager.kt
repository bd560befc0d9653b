// Stand-in for the host IDE's list of open projects, so that the plug-in runs outside the IDE.
package com.intellij.openapi.project

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

class ProjectManager private constructor() {
  private val projects = CopyOnWriteArrayList<Project>()

  val openProjects: Array<Project> get() = projects.toTypedArray()

  /** Called by each project when created; it leaves the list when disposed. */
  internal fun opened(project: Project) {
    projects.add(project)
    Disposer.register(project, Disposable { projects.remove(project) })
  }

  companion object {
    private val instance = ProjectManager()
    @JvmStatic fun getInstance(): ProjectManager = instance
  }
}
