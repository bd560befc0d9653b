/*
 * Holds an output's JSON root together with the schema that interprets it. The output type is read
 * from the root on every access, and json calls toV4Json each time it is read.
 */
package com.intellij.jupyter.core.jupyter.nbformat.outputs

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.nbformat.JupyterOutputSchema
import com.intellij.jupyter.core.jupyter.nbformat.schema.v4.toV4Json

/**
 * Basic abstraction for single [JupyterOutput].
 *
 * Wraps schema and root holder for contents.
 */
abstract class JupyterOutputBase(
  protected val root: ObjectNode = jackson.createObjectNode(),
  protected val schema: JupyterOutputSchema,
) : JupyterOutput {
  override val outputType: JupyterOutputType
    get() = schema.getOutputType(root)

  override val json: ObjectNode
    get() = toV4Json()
}
