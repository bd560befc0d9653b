/*
 * Switches a notebook to the language of one provider. actionPerformed first starts stopping any
 * running session in the background. In a single write command it then merges the provider's
 * metadata into the notebook, flushes the notebook to its file, calls the provider hook, records
 * the new language on the virtual file and refreshes the editor presentation. The kill runs
 * asynchronously, so the metadata change does not wait for it to finish.
 */
package com.intellij.jupyter.core.jupyter.actions

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.core.impl.file.JupyterNotebookLanguageUtils
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.jupyter.core.jupyter.helper.getNotebookFile
import com.intellij.jupyter.core.jupyter.lang.NotebookLanguageProvider
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.project.DumbAware

/**
 * The menu item shows the language display name and the provider icon, and has no description.
 */
internal class ChangeToLanguageAction(private val provider: NotebookLanguageProvider) : AnAction(
    provider.language.displayName,
    null,
    provider.icon
), DumbAware {

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }


    /**
     * Returns silently when the event carries no project or no notebook file.
     */
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val file = e.getNotebookFile() ?: return

        // Interrupt the execution before changing the metadata
        val executionManager = JupyterExecutionManager.getInstance(project, file)
        if (executionManager.hasSession()) {
            // This only launches the kill; the write command below proceeds without waiting for
            // it.
            launchBackground {
                executionManager.killExecution()
            }
        }
        WriteCommandAction.runWriteCommandAction(project, JupyterBundle.message("action.ChangeNotebookLanguageAction.command.name", provider.language.displayName), null, {
            val virtualFile = file.file
            // Metadata is merged before flush so the flushed file content already includes it, and
            // afterMetadataChanged runs only after the flush.
            mergeMetadata(file.notebook, provider.getLanguageMetadata(project))
            file.flush()
            provider.afterMetadataChanged(project, virtualFile)
            // The language is recorded after the provider hook, and the editor presentation is
            // refreshed last so it reflects the new language.
            JupyterNotebookLanguageUtils.setNotebookLanguage(virtualFile, provider.language)
            FileEditorManagerEx.getInstanceEx(project).updateFilePresentation(virtualFile)
        })
    }

    /**
     * Merges provided [newMetadata] into the [notebook] metadata.
     * If some node is [ObjectNode], its fields are merged into the existing object.
     */
    private fun mergeMetadata(notebook: JupyterNotebook, newMetadata: ObjectNode) {
        val notebookMetadata = notebook.metadata
        // The merge goes only one level deep. Existing
        // {"kernelspec":{"name":"a","display_name":"A"}} merged with {"kernelspec":{"name":"b"}}
        // gives {"kernelspec":{"name":"b","display_name":"A"}}. Deeper objects and non-object
        // values replace the existing value whole.
        newMetadata.properties().forEach { (key, value) ->
            when (value) {
                is ObjectNode -> {
                    val existingObject = notebookMetadata.getOrCreateObject(key)
                    value.properties().forEach { (nestedKey, nestedValue) ->
                        existingObject.setJsonNode(nestedKey, nestedValue)
                    }
                }
                else -> {
                    notebookMetadata.setJsonNode(key, value)
                }
            }
        }
    }
}
