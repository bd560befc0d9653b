/*
 * Collects the action and action-group ID strings that the Jupyter editor toolbars look up. Code
 * that fetches groups or matches buttons thus shares one spelling of each ID.
 */
package com.intellij.jupyter.core.jupyter.editor.toolbar.editor

import org.intellij.lang.annotations.Language

object JupyterEditorToolbarIds {

  /**
   * Holds the same string as the left action group ID. JupyterFileEditorToolbar uses it both to
   * fetch the customized group and as that toolbar's place.
   */
  const val JUPYTER_EDITOR_LEFT_TOOLBAR_PLACE = "JupyterEditorLeftToolbarCustomizeActionsGroup"

  @Language("devkit-action-id")
  const val JUPYTER_EDITOR_LEFT_ACTION_GROUP = "JupyterEditorLeftToolbarCustomizeActionsGroup"

  @Language("devkit-action-id")
  const val JUPYTER_EDITOR_RIGHT_ACTION_GROUP = "JupyterEditorRightToolbarActions"

  @Language("devkit-action-id")
  const val JUPYTER_EDITOR_RIGHT_ADDITIONAL_ACTION_GROUP = "JupyterEditorRightToolbarAdditionalActions"

  @Language("devkit-action-id")
  const val CELL_TYPE_SELECTOR_ACTION_GROUP = "JupyterCellTypeComboBox"

  @Language("devkit-action-id")
  const val DEBUG_CELL_ACTION = "JupyterDebugAction"

  @Language("devkit-action-id")
  const val DELETE_CELL_ACTION = "NotebookDeleteCellAction"

  @Language("devkit-action-id")
  const val SELECT_CELL_ABOVE_ACTION = "NotebookSelectCellAboveAction"

  @Language("devkit-action-id")
  const val SELECT_CELL_BELOW_ACTION = "NotebookSelectCellBelowAction"

  /**
   * Used by JupyterToolbarQuickActionCreateGist as the action it offers to add.
   */
  @Language("devkit-action-id")
  const val CREATE_GIST_ACTION = "JupyterNotebookGithubCreateGistAction"
}
