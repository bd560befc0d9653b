// Stand-in for the notebook platform's marker of actions that work in a notebook editor, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.ui.editor.actions

/** Marker: the action belongs to the notebook editor. */
interface JupyterEditorAction
