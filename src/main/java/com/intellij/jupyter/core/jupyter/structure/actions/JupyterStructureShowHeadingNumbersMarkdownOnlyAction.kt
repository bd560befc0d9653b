/*
 * Picks the MARKDOWN_ONLY heading-numbers mode; the behavior lives in
 * JupyterStructureShowHeadingNumbersModeAction.
 */
package com.intellij.jupyter.core.jupyter.structure.actions

import com.intellij.jupyter.core.editor.settings.JupyterStructureShowHeadingNumbersMode
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class JupyterStructureShowHeadingNumbersMarkdownOnlyAction() : JupyterStructureShowHeadingNumbersModeAction(
  mode = JupyterStructureShowHeadingNumbersMode.MARKDOWN_ONLY
)
