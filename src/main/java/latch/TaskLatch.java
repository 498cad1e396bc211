/*
 * A countdown gate: threads block in await until countDown calls bring the count to zero, cancel
 * forces it there, or the timeout ends.
 */
package latch;

import java.util.concurrent.TimeUnit;

/**
 * 计数门闩：countDown 到 0 或 cancel 时放行 await；cancel 后计数为 0。
 */
public class TaskLatch {

    private long mCount;

    public TaskLatch(int count) {
        mCount = count;
    }

    public synchronized void countDown() {
        // The count never goes below zero, and waiters are woken only on the step that reaches
        // zero.
        if (mCount > 0 && --mCount == 0) {
            notifyAll();
        }
    }

    /**
     * 中断：计数清零并放行等待者
     */
    public synchronized void cancel() {
        mCount = 0;
        notifyAll();
    }

    public synchronized long getCount() {
        return mCount;
    }

    /**
     * 等到计数为 0 或超时，返回是否已为 0
     */
    public synchronized boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        // The loop absorbs early wakeups and recomputes the time left from the fixed deadline, so
        // a timeout of 0 returns at once.
        while (mCount > 0) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                return false;
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return true;
    }
}
