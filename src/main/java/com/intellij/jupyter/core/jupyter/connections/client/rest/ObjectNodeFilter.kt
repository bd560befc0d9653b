/*
 * Predicate that returns true only for values that are Jackson ObjectNode instances.
 */
package com.intellij.jupyter.core.jupyter.connections.client.rest

import com.fasterxml.jackson.databind.node.ObjectNode

private object ObjectNodeFilter : (Any?) -> Boolean {
 override fun invoke(value: Any?): Boolean {
  return value is ObjectNode
 }
}
