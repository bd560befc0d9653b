/*
 * Describes a quick action offering to add the create-gist action to the toolbar given by
 * jupyterEditorLeftToolbar. It is labelled from JupyterBundle and shown with the GitHub icon.
 */
package com.intellij.jupyter.core.jupyter.editor.toolbar.editor

import com.intellij.icons.AllIcons
import com.intellij.ide.ui.customization.ToolbarAddQuickActionInfo
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.editor.toolbar.editor.JupyterEditorToolbarIds.CREATE_GIST_ACTION

internal class JupyterToolbarQuickActionCreateGist  :
  ToolbarAddQuickActionInfo(listOf(CREATE_GIST_ACTION),
                            JupyterBundle.message("action.JupyterNotebookGithubCreateGistAction.text"),
                            AllIcons.Vcs.Vendors.Github, jupyterEditorLeftToolbar)
