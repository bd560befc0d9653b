/*
 * Ways of signing in to a configured server, stored by constant name.
 */
package com.intellij.jupyter.core.jupyter.connections.settings.config

enum class JupyterAuthType { NOTEBOOK, HUB, AWS_SAGE_MAKER }
