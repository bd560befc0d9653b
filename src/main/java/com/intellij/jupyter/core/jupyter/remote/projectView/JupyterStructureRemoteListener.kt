/*
 * Reacts to changes in the remote Jupyter server settings by dropping the cached tree node of the
 * old server and then refreshing the Project View.
 */
package com.intellij.jupyter.core.jupyter.remote.projectView

import com.intellij.ide.projectView.ProjectView
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.listeners.JupyterRemoteServersSettingsListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.ProjectViewUpdateCause

internal class JupyterStructureRemoteListener(val project: Project) : JupyterRemoteServersSettingsListener {
  override fun remoteChanged(old: JupyterServerConfig?, config: JupyterServerConfig?) {
    if (old != null) {
      // getServiceIfCreated avoids creating the cache just to clear it; with no old config,
      // nothing is forgotten.
      project.getServiceIfCreated(JupyterRemoteAuthorityNodeCache::class.java)
        ?.forgetServerNode(old.authority)
    }

    // The refresh must run on the dispatch thread, so calls from other threads are deferred with
    // invokeLater.
    if (!ApplicationManager.getApplication().isDispatchThread)
      ApplicationManager.getApplication().invokeLater { ProjectView.getInstance(project).refresh(ProjectViewUpdateCause.PLUGIN_JUPYTER) }
    else
      ProjectView.getInstance(project).refresh(ProjectViewUpdateCause.PLUGIN_JUPYTER)
  }
}
