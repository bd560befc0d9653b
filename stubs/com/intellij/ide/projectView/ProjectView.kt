// Stand-in for the host IDE's project view: the view is not shown here, so refresh requests are counted.
package com.intellij.ide.projectView

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.ProjectViewUpdateCause
import java.util.concurrent.CopyOnWriteArrayList

@Service(Service.Level.PROJECT)
class ProjectView(val project: Project) {
  /** Causes of the refreshes requested so far. */
  val refreshes: MutableList<ProjectViewUpdateCause> = CopyOnWriteArrayList()

  fun refresh(cause: ProjectViewUpdateCause) {
    refreshes.add(cause)
  }

  companion object {
    @JvmStatic fun getInstance(project: Project): ProjectView = project.getService(ProjectView::class.java)
  }
}
