package com.dalsaria.euthenia.util.image.loader;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * 字节缓冲池：obtain从不阻塞，池空时新建缓冲；release时池满则丢弃
 */
class BufferPool {
    private final ArrayBlockingQueue<Buffer> buffers;
    private final int bufferSize;

    /**
     * poolSize caps the idle buffers kept, not how many can be in use at once.
     */
    BufferPool(int poolSize, int bufferSize) {
        this.buffers = new ArrayBlockingQueue<>(poolSize);
        this.bufferSize = bufferSize;
    }

    Buffer obtain() {
        Buffer buffer = buffers.poll();
        // Never blocks: an empty pool makes a new buffer of bufferSize.
        return buffer != null ? buffer : new Buffer(new byte[bufferSize]);
    }

    /**
     * Offset and length are reset, but the array stays. An array grown by ImageCache.read returns
     * to the pool larger.
     */
    void release(Buffer buffer) {
        buffer.offset = 0;
        buffer.length = 0;
        buffers.offer(buffer);
    }

    static class Buffer {
        byte[] data;
        int offset;
        int length;

        Buffer(byte[] data) {
            this.data = data;
        }

        byte[] getData() {
            return data;
        }

        int getOffset() {
            return offset;
        }

        int getLength() {
            return length;
        }
    }
}
