package com.intellij.jupyter.core.jupyter.helper

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.notebooks.visualization.context.NotebookDataContext
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import org.jetbrains.plugins.notebooks.psi.core.api.psi.NotebookPsiFile

/** The notebook editor of the context, else its plain editor. */
fun DataContext.getEditor(): Editor? = NotebookDataContext.getNotebookEditor(this) ?: getData(CommonDataKeys.EDITOR)

/**
 * Same lookup on the event's data context: the notebook editor first, then the plain editor.
 */
fun AnActionEvent.getEditor(): Editor? = dataContext.getEditor()

/** The forced notebook of the context, else the notebook of its Jupyter editor. */
fun DataContext.getNotebookFile(): BackedNotebookVirtualFile? = JupyterHelper.getJupyterFile(this)

/**
 * Same lookup on the event's data context.
 */
fun AnActionEvent.getNotebookFile(): BackedNotebookVirtualFile? = dataContext.getNotebookFile()

/** This file when it is a notebook PSI file. */
val PsiFile.notebookPsiFileFromProviders: NotebookPsiFile?
  get() = this as? NotebookPsiFile
