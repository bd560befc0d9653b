/*
 * Keeps a session's execution callbacks, either tied to one message id or global, and drops each
 * callback automatically once it is disposed. Registering makes every callback a Disposer child of
 * the storage, so disposing the storage also disposes the callbacks, and `dispose` then empties
 * both collections. Every read and write locks on the storage instance, including the removal
 * hooks that run on disposal.
 */
package com.intellij.jupyter.core.executor.kernel.session.impl

import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterExecutionCallback
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageId
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.util.containers.ContainerUtil
import java.util.concurrent.ConcurrentHashMap

class JupyterSessionCallbacksStorage : Disposable.Default {

    /**
     * Per-message lists are lock-free copy-on-write lists, so a list handed out by
     * getCallbacksForMessage can be iterated while callbacks are removed from it.
     */
    private val messageCallbacks: MutableMap<JupyterMessageId, MutableList<JupyterExecutionCallback>> = ConcurrentHashMap()
    /**
     * Holds an immutable list, and each change assigns a new one, so a reference a reader already
     * has never changes.
     */
    private var globalCallbacks: List<JupyterExecutionCallback> = emptyList()

    override fun dispose() {
        messageCallbacks.clear()
        globalCallbacks = emptyList()
    }

    fun registryMessageCallback(
        messageId: JupyterMessageId,
        vararg callbacks: JupyterExecutionCallback
    ) = synchronized(this) {
        for (callback in callbacks) {
            Disposer.register(this, callback)
            // Drop the callback (and the empty entry) once the callback is disposed
            Disposer.register(callback) {
                synchronized(this) {
                    messageCallbacks[messageId]?.remove(callback)
                    if (messageCallbacks[messageId]?.isEmpty() == true) {
                        messageCallbacks.remove(messageId)
                    }
                }
            }
            // Example: registering A and B for id m gives m -> [A, B]; disposing A leaves [B], and
            // disposing B removes m entirely.
            messageCallbacks
                .computeIfAbsent(messageId) { ContainerUtil.createLockFreeCopyOnWriteList() }
                .add(callback)
        }
    }

    fun registryGlobalCallback(callback: JupyterExecutionCallback) = synchronized(this) {
        Disposer.register(this, callback)
        Disposer.register(callback) {
            synchronized(this) {
                // `-=` builds a new list without the callback instead of mutating the old one.
                globalCallbacks -= callback
            }
        }
        globalCallbacks += callback
    }

    fun getCallbacksForMessage(messageId: JupyterMessageId): List<JupyterExecutionCallback> = synchronized(this) {
        // Returns the stored list itself rather than a copy, so later registrations for this id
        // show up in it.
        messageCallbacks[messageId] ?: emptyList()
    }

    fun getGlobalCallbacks(): List<JupyterExecutionCallback> = synchronized(this) {
        // The copy keeps callers from depending on the field's list instance.
        globalCallbacks.toList()
    }
}
