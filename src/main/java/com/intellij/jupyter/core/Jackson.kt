package com.intellij.jupyter.core

import com.fasterxml.jackson.core.StreamReadConstraints
import com.fasterxml.jackson.core.json.JsonReadFeature
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.kotlinModule
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * The plug-in's one mapper. Unknown properties are ignored when binding, and NaN/Infinity (which
 * Jupyter may write into metadata) are accepted. Kotlin classes bind through their constructors.
 * Strings have no length limit, so a notebook that the size limit lets through reads whole.
 */
val jackson: ObjectMapper = ObjectMapper()
  .registerModule(kotlinModule())
  .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
  .configure(JsonReadFeature.ALLOW_NON_NUMERIC_NUMBERS.mappedFeature(), true)
  .apply { factory.setStreamReadConstraints(StreamReadConstraints.builder().maxStringLength(Int.MAX_VALUE).build()) }

/**
 * A side object of the node that is never serialized with it (for example the display id of an
 * output). It is created empty on first access and is kept only as long as the node lives; nodes
 * are told apart by identity, not by their content.
 */
var ObjectNode.transientObject: ObjectNode?
  get() {
    // Entries of collected nodes are dropped on every access, so their side objects do not outlive
    // the node.
    purgeTransientObjects()
    // The lookup key has no queue, so only keys stored in the map are ever enqueued and purged.
    return transientObjects[NodeKey(this, null)]
           ?: transientObjects.computeIfAbsent(NodeKey(this, transientQueue)) { jackson.createObjectNode() }
  }
  set(value) {
    purgeTransientObjects()
    if (value == null) transientObjects.remove(NodeKey(this, null))
    else transientObjects[NodeKey(this, transientQueue)] = value
  }

private val transientQueue = ReferenceQueue<ObjectNode>()
private val transientObjects = ConcurrentHashMap<NodeKey, ObjectNode>()

private fun purgeTransientObjects() {
  while (true) {
    transientObjects.remove(transientQueue.poll() ?: return)
  }
}

private class NodeKey(node: ObjectNode, queue: ReferenceQueue<ObjectNode>?) : WeakReference<ObjectNode>(node, queue) {
  /**
   * Taken while the node is alive, because the purge must still find the entry after the reference
   * is cleared.
   */
  private val hash = System.identityHashCode(node)

  override fun hashCode(): Int = hash

  /**
   * Once cleared, a key equals only itself, so the purge removes exactly its own entry.
   */
  override fun equals(other: Any?): Boolean =
    other === this || other is NodeKey && other.hash == hash && get().let { it != null && it === other.get() }
}
