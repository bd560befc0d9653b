package com.intellij.jupyter.core.jupyter.connections.auth

/**
 * How a client authenticates to a Jupyter server.
 */
interface JupyterAuthParams
