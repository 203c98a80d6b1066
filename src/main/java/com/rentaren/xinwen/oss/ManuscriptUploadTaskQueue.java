/*
 * Keeps a priority queue of manuscript upload tasks and one dispatcher thread that takes and runs
 * them one at a time. A task enters mCurrentTasks on add and leaves it on finish, so the set holds
 * both waiting and running tasks, while mTaskQueue holds only waiting ones; stopAllTask uses that
 * difference to find running tasks. mCurrentTasks is guarded by its own monitor, while the
 * priority queue is thread-safe by itself.
 */
package com.rentaren.xinwen.oss;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 草稿上传任务队列：任务按优先级、再按加入顺序排序，由单独的工作线程逐个执行
 * （仿 Volley 的 RequestQueue）。任务从加入到 finish 之间都算作当前任务。
 */
public class ManuscriptUploadTaskQueue {

    /**
     * cancelAll 用来挑选要取消的任务
     */
    public interface TaskFilter {
        boolean apply(ManuscriptUploadTask task);
    }

    /**
     * Gives each added task an increasing number, used to order tasks of equal priority by
     * arrival.
     */
    private final AtomicInteger mSequenceGenerator = new AtomicInteger();

    private final Set<ManuscriptUploadTask> mCurrentTasks = new HashSet<ManuscriptUploadTask>();

    private final PriorityBlockingQueue<ManuscriptUploadTask> mTaskQueue = new PriorityBlockingQueue<ManuscriptUploadTask>();

    private TaskDispatcher mDispatcher;

    /**
     * 启动工作线程。线程仍在运行时不再重启，以免打断正在上传的任务；停止后再调用则开新线程，
     * 继续执行停止期间加入的任务。
     */
    public synchronized void start() {
        if (mDispatcher != null && mDispatcher.isAlive()) {
            return;
        }
        mDispatcher = new TaskDispatcher();
        mDispatcher.start();
    }

    /**
     * 停止工作线程：正在执行的 sync 会先走完，之后线程退出，队列中的任务保留。
     */
    public synchronized void stop() {
        if (mDispatcher != null) {
            mDispatcher.quit();
            mDispatcher = null;
        }
    }

    /**
     * 暂停已被取出执行、尚未结束的任务
     */
    public void stopAllTask() {
        synchronized (mCurrentTasks) {
            for (ManuscriptUploadTask task : mCurrentTasks) {
                // A task still in mTaskQueue has not been taken by the dispatcher, so only taken
                // ones are paused.
                if (!mTaskQueue.contains(task)) {
                    task.pause();
                }
            }
        }
    }

    public ManuscriptUploadTask add(ManuscriptUploadTask task) {
        task.setUploadQueue(this);
        synchronized (mCurrentTasks) {
            mCurrentTasks.add(task);
        }
        // The sequence is set before the offer, because the priority queue places the task using
        // its ordering at insertion time.
        task.setSequence(mSequenceGenerator.incrementAndGet());
        mTaskQueue.add(task);
        return task;
    }

    public void cancelAll(TaskFilter filter) {
        synchronized (mCurrentTasks) {
            for (ManuscriptUploadTask task : mCurrentTasks) {
                // Applies to waiting and running tasks alike.
                if (filter.apply(task)) {
                    task.cancel();
                }
            }
        }
    }

    /**
     * 任务结束（完成、暂停或取消）后释放，重复调用无影响
     */
    void finish(ManuscriptUploadTask task) {
        synchronized (mCurrentTasks) {
            mCurrentTasks.remove(task);
        }
    }

    public int getCurrentTaskCount() {
        synchronized (mCurrentTasks) {
            // Counts waiting plus running tasks.
            return mCurrentTasks.size();
        }
    }

    /**
     * 返回当前任务的副本，遍历时不受工作线程影响
     */
    public Set<ManuscriptUploadTask> getCurrentTasks() {
        synchronized (mCurrentTasks) {
            return new HashSet<ManuscriptUploadTask>(mCurrentTasks);
        }
    }

    private class TaskDispatcher extends Thread {
        /**
         * volatile so that a quit called from another thread is seen by the loop.
         */
        private volatile boolean mQuit = false;

        TaskDispatcher() {
            super("ManuscriptUploadTaskQueue");
        }

        void quit() {
            mQuit = true;
            // 任务在本线程内因断网调用 stop 时不打断自己，sync 走完后再退出
            if (Thread.currentThread() != this) {
                interrupt();
            }
        }

        @Override
        public void run() {
            while (!mQuit) {
                ManuscriptUploadTask task;
                try {
                    task = mTaskQueue.take();
                } catch (InterruptedException e) {
                    // An interrupt from quit wakes take; the loop then rechecks mQuit and exits.
                    continue;
                }
                // Runs on this thread, so the next task is not taken until sync returns.
                task.sync();
            }
        }
    }
}
