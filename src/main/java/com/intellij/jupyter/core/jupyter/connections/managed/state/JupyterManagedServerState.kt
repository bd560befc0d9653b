package com.intellij.jupyter.core.jupyter.connections.managed.state

import com.intellij.jupyter.core.jupyter.connections.JupyterConnectionParameters

/** Where a server the IDE starts itself is in its life. */
sealed interface JupyterManagedServerState

/**
 * Carries no data, so one instance serves every stopped server.
 */
object JupyterServerStopped : JupyterManagedServerState

/** The server answers at [connectionParameters]. */
class JupyterServerStarted(val connectionParameters: JupyterConnectionParameters) : JupyterManagedServerState
