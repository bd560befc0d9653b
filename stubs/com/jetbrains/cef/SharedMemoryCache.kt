// Stand-in for the embedded browser's shared memory cache of painted frames, so that the plug-in runs outside the IDE: keeps one buffer per name.
package com.jetbrains.cef

import java.nio.ByteBuffer

class SharedMemoryCache {
  private val cache = HashMap<String, SharedMemory>()

  fun get(name: String, boostHandle: Long): SharedMemory = synchronized(cache) { cache.getOrPut(name) { SharedMemory(name) } }

  fun close() = synchronized(cache) { cache.clear() }

  class SharedMemory(val name: String) {
    var width: Int = 0
    var height: Int = 0
    var dirtyRectsCount: Int = 0
    private var raster: ByteBuffer? = null
    private var rects: ByteBuffer = ByteBuffer.allocate(0)

    /** The frame's pixels, 4 bytes each, sized to the current width and height. */
    fun wrapRaster(): ByteBuffer? {
      val size = width * height * 4
      if (size <= 0) return null
      if (raster?.capacity() != size) raster = ByteBuffer.allocate(size)
      return raster?.rewind() as ByteBuffer?
    }

    /** The dirty rectangles, 4 ints each. */
    fun wrapRects(): ByteBuffer {
      val size = dirtyRectsCount * 16
      if (rects.capacity() != size) rects = ByteBuffer.allocate(size)
      return rects.rewind() as ByteBuffer
    }
  }
}
