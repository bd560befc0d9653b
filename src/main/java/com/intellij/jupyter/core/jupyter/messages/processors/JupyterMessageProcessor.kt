package com.intellij.jupyter.core.jupyter.messages.processors

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.jupyter.core.jackson
import com.intellij.openapi.diagnostic.logger

/** Handles the web view's messages of one [type], whose data is read as a [T]. */
abstract class JupyterMessageProcessor<T>(val type: String, private val dataType: JavaType) {
  /**
   * A TypeReference keeps the generic arguments of T, such as the element type of a list.
   */
  constructor(type: String, reference: TypeReference<T>) : this(type, jackson.typeFactory.constructType(reference))

  constructor(type: String, dataClass: Class<T>) : this(type, jackson.typeFactory.constructType(dataClass))

  abstract fun process(dataFromMessage: T, buffers: List<String?>, metadata: JsonNode)

  /** False when the data cannot be read as a [T]. */
  fun processRaw(data: JsonNode?, buffers: List<String?>, metadata: JsonNode): Boolean {
    val value: T = try {
      // Missing data is read as JSON null; a null result counts as not handled.
      jackson.readValue<T>(jackson.treeAsTokens(data ?: jackson.nullNode()), dataType) ?: return false
    }
    catch (e: Exception) {
      // Data that cannot be read is logged and reported as false, not thrown.
      logger<JupyterMessageProcessor<*>>().warn("Cannot read '$type' message data: $data", e)
      return false
    }
    // Exceptions thrown by process are not caught here; they reach the caller.
    process(value, buffers, metadata)
    return true
  }
}
