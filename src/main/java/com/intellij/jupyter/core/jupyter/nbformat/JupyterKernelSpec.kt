package com.intellij.jupyter.core.jupyter.nbformat

/** A kernel a server offers: [name] as the server knows it, [displayName] for users. */
data class JupyterKernelSpec(val name: String, val displayName: String = name)
