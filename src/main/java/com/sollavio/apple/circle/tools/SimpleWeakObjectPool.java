/*
 * Holds a fixed number of objects through weak references, in an array used as a last-in,
 * first-out stack. curPointer is the index of the top slot, or -1 when the pool is empty. put and
 * get are synchronized on the pool. Because the references are weak, get can return null for an
 * object the garbage collector has already reclaimed.
 */
package com.sollavio.apple.circle.tools;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;

public final class SimpleWeakObjectPool<T> {

    private WeakReference<T>[] objsPool;

    private int curPointer = -1; // 从-1开始，也是栈顶

    private int size;

    public SimpleWeakObjectPool(int size) {
        this.size = size;
        this.objsPool = (WeakReference<T>[]) Array.newInstance(WeakReference.class, size);
    }

    public SimpleWeakObjectPool() {
        this(5);
    }

    // 依据后入先出原则出栈
    public synchronized T get() {
        T t = null;
        if (curPointer == -1 || curPointer > objsPool.length) {
            return null;
        } else {
            t = objsPool[curPointer].get();
            // The slot is cleared after reading, so the array stops referencing the popped entry.
            objsPool[curPointer] = null;
            curPointer--;
        }
        return t;
    }

    // 入栈(入栈前检查是否存满)
    public synchronized boolean put(T t) {
        // The pool is full once the top index reaches the last slot. With size 5, puts fill
        // indexes 0 to 4 and the sixth put returns false.
        if (curPointer != -1 && curPointer >= objsPool.length - 1) {
            return false;
        } else {
            objsPool[++curPointer] = new WeakReference(t);
        }
        return true;
    }

    //清空
    public void clearPool() {
        for (int i = 0; i < objsPool.length; i++) {
            if (objsPool[i] != null) {
                objsPool[i].clear();
            }
            objsPool[i] = null;
        }
        curPointer=-1;
    }

    /**
     * Returns the capacity, not how many objects are currently stored.
     */
    public int size() {
        return objsPool == null ? 0 : objsPool.length;
    }
}
