package com.intellij.jupyter.core.jupyter.connections.auth.sagemaker

import com.intellij.jupyter.core.jupyter.connections.auth.JupyterAuthParams

/** Auth through the cloud provider's signed URL; it carries no stored credentials. */
class JupyterSagemakerAuthParams : JupyterAuthParams {
  /**
   * It carries no state, so any two instances are equal and equal connection parameters compare
   * equal.
   */
  override fun equals(other: Any?): Boolean = other is JupyterSagemakerAuthParams
  override fun hashCode(): Int = javaClass.hashCode()
}
