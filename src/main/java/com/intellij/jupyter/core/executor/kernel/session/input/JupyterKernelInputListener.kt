/*
 * Answers a kernel input request by showing a dialog on the EDT and sending the entered text back
 * through the session as an input reply. Password requests get a single-line password field, and
 * other requests get a scrollable multi-line text area. OK sends the field's text and Cancel sends
 * an empty string, so both paths send a reply. Sending runs in a background coroutine because
 * sendMessage suspends, and the dialog is closed right after that coroutine is launched, without
 * waiting for the send to finish.
 */
package com.intellij.jupyter.core.executor.kernel.session.input

import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterExecutionCallback
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterInputReplyMessageBuilder
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterInputRequestMessage
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchEdt
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JPasswordField
import javax.swing.JTextArea

class JupyterKernelInputListener(val session: JupyterNotebookSession) : JupyterExecutionCallback {
    val project: Project = session.project
    override fun onInputRequest(message: JupyterInputRequestMessage) {
        // Swing components are built and shown here, so the work is moved to the EDT whatever
        // thread delivered the request.
        launchEdt {
            ThreadingAssertions.assertEventDispatchThread()
            // A request without a prompt falls back to the localized default text.
            val prompt = message.prompt ?: JupyterBundle.message("jupyter.enter.value")
            val inputField = if (message.isPassword) {
                // 30 columns wide, single line.
                JPasswordField(30)
            } else {
                // 7 rows by 50 columns; only this variant is wrapped in a scroll pane below.
                JTextArea(7, 50)
            }
            val dialogContent = JPanel(BorderLayout()).apply {
                add(
                    JLabel(prompt).apply {
                        border = JBUI.Borders.emptyBottom(4)
                    },
                    BorderLayout.NORTH,
                )
                if (message.isPassword) {
                    add(inputField, BorderLayout.CENTER)
                } else {
                    add(JBScrollPane(inputField), BorderLayout.CENTER)
                }
            }
            val dialog = DialogBuilder(project)
            dialog.centerPanel(dialogContent)
                .dimensionKey("jupyter.input.request.dialog")
                .title(JupyterBundle.message("jupyter.input.request.dialog"))
            dialog.setOkOperation {
                launchBackground {
                    val value = inputField.text
                    sendsInputReply(value)
                }
                dialog.dialogWrapper.close(DialogWrapper.OK_EXIT_CODE)
            }
            dialog.setCancelOperation {
                launchBackground {
                    // Cancelling still answers the request, with an empty value.
                    sendsInputReply("")
                }
                dialog.dialogWrapper.close(DialogWrapper.CANCEL_EXIT_CODE)
            }

            // Passing false shows the dialog without making it modal.
            dialog.showModal(false)
        }
    }

    private suspend fun sendsInputReply(value: String) {
        // The reply carries the entered value and this session's id.
        val inputReplyMessage =
            JupyterInputReplyMessageBuilder(value, session.sessionId).build()

        session.sendMessage(inputReplyMessage)
    }
}
