package com.intellij.jupyter.core.jupyter.editor.toolbar.editor

import com.intellij.ide.ui.customization.GroupEndInsertStrategy
import com.intellij.ide.ui.customization.ToolbarQuickActionInsertStrategy
import com.intellij.jupyter.core.jupyter.editor.toolbar.editor.JupyterEditorToolbarIds.JUPYTER_EDITOR_LEFT_ACTION_GROUP

/** Quick-added actions go to the end of the notebook editor's left toolbar. */
internal val jupyterEditorLeftToolbar: ToolbarQuickActionInsertStrategy = GroupEndInsertStrategy(JUPYTER_EDITOR_LEFT_ACTION_GROUP)
