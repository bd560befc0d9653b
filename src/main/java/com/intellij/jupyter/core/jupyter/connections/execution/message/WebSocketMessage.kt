package com.intellij.jupyter.core.jupyter.connections.execution.message

import java.nio.ByteBuffer

/** One frame of a kernel's WebSocket channel: text for plain messages, binary when buffers are attached. */
sealed interface WebSocketMessage

/**
 * One text frame, kept as a single string.
 */
class StringWebSocketMessage(val string: String) : WebSocketMessage

/**
 * Holds the buffer itself, not a copy, so reading it moves the position for every holder.
 */
class BytesWebSocketMessage(val bytes: ByteBuffer) : WebSocketMessage
