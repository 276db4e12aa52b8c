package com.miui.zeus.mimo.sdk.exposure

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class RingBufferQueueTest {
    private fun queueOf(range: IntRange) = RingBufferQueue<Int>().apply { range.forEach { add(it) } }

    @Test
    fun keepsTheNewestThirtyFirstInFirstOut() {
        val queue = queueOf(0 until 35)
        assertEquals(30, queue.size)
        assertEquals((5 until 35).toList(), queue.toList())
        assertEquals(5, queue.poll())
        assertEquals(6, queue.element())
        assertEquals(29, queue.size)
    }

    @Test
    fun iteratorRemovesAtTheHeadInTheMiddleAndAcrossTheWrap() {
        val queue = queueOf(0 until 33)
        val seen = ArrayList<Int>()
        val iterator = queue.iterator()
        while (iterator.hasNext()) {
            val value = iterator.next()
            seen += value
            if (value == 3 || value == 10 || value == 31) iterator.remove()
        }
        assertEquals((3 until 33).toList(), seen)
        assertEquals((4 until 33).filter { it != 10 && it != 31 }, queue.toList())
        assertEquals(27, queue.size)
        queue.add(99)
        assertEquals(4, queue.peek())
        assertEquals(99, queue.last())
    }

    @Test
    fun serializedQueueKeepsItsContentsAndTakesMore() {
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(queueOf(0 until 33)) } }
        @Suppress("UNCHECKED_CAST")
        val copy = ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).readObject() as RingBufferQueue<Int>
        assertEquals((3 until 33).toList(), copy.toList())
        copy.add(33)
        assertEquals((4..33).toList(), copy.toList())
    }

    @Test
    fun emptyQueueAndMisuseAreRefused() {
        val queue = RingBufferQueue<Int>()
        assertNull(queue.poll())
        assertNull(queue.peek())
        assertThrows(NoSuchElementException::class.java) { queue.element() }
        assertThrows(NoSuchElementException::class.java) { queue.remove() }
        assertThrows(NullPointerException::class.java) { RingBufferQueue<Int?>().add(null) }
        assertThrows(IllegalStateException::class.java) { queueOf(1..2).iterator().remove() }
        queueOf(1..3).apply { clear() }.let { assertEquals(0, it.size) }
    }
}
