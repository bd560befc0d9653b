package com.intellij.jupyter.core.jupyter.editor.outputs.console

import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey
import java.awt.BorderLayout
import javax.swing.JPanel

/** The component of a text output in a cell, which holds the output's console view. */
abstract class TextOutputComponentBase<KeyT : NotebookOutputDataKey> : JPanel(BorderLayout())
