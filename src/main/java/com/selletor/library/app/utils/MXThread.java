/*
 * Runs one background worker at a time. startThread stops the current worker, then starts a new
 * thread that calls onPrepare once and then run either once or repeatedly until stopped. Stopping
 * only clears a flag, so a run already in progress still finishes.
 */
package com.selletor.library.app.utils;

public class MXThread {

    private static DZThread dzThread;

    /**
     * 是否正在循环运行
     */
    public static boolean isRunning() {
        // A one-shot worker always reports false, since its flag is false from the start.
        return dzThread != null && dzThread.isWhile;
    }


    /**
     * 停止此线程
     */
    public static void stopThread() {
        if (dzThread != null) {
            System.out.println("Stop Thread:" + dzThread.getName());
            dzThread.stopDZThread();
            dzThread = null;
        }
    }

    /**
     * 开始执行该线程
     *
     * @param r       继承此类实现其run方法 最好是low耗时的方法
     * @param isWhile 判断是否是循环执行的工作线程
     */
    public static void startThread(MXRunnable r, boolean isWhile) {
        stopThread();
        dzThread = new DZThread();
        dzThread.startDZThread(r, isWhile);
    }


    /**
     * 工作线程
     *
     */
    static class DZThread extends Thread {

        private MXRunnable r;
        /**
         * Volatile, so the loop on the worker thread sees the write that stopDZThread makes from
         * another thread.
         */
        private volatile boolean isWhile = false;

        /**
         * 开始执行该线程
         *
         * @param r
         * @param isWhile 判断是否是循环执行的工作线程
         */
        public void startDZThread(MXRunnable r, boolean isWhile) {
            // A null task only clears the flag; the thread is never started.
            if (r == null) stopDZThread();
            else {
                this.r = r;
                this.isWhile = isWhile;
                this.start();
            }
        }

        /**
         * 停止此线程
         */
        public void stopDZThread() {
            isWhile = false;
        }


        /**
         * 开始执行
         */
        @Override
        public void run() {
            super.run();
            if (r != null) {
                r.onPrepare();
                // The flag is read before each run, so after a stop the current run() finishes and
                // the loop then exits.
                if (isWhile) {
                    while (isWhile) r.run();
                } else {
                    r.run();
                }
            }
        }
    }


    /**
     * 模拟耗时的方法接口
     *
     */
    public interface MXRunnable extends Runnable {

        /**
         * 准备中
         */
        void onPrepare();
    }

}
