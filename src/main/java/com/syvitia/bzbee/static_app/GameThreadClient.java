/*
 * Runs a worker thread that, while active, drains queued runnables and advances the game one step
 * at a time under its own monitor. active, deactive and quit set flags and wake the loop, and each
 * step also lets RenderThreadClient.handleTransition decide whether the thread stays active. Other
 * threads hand work in through queueGameEvent, and it runs at the start of the next step on this
 * thread. The constructor registers the new object as the static instance.
 */
package com.syvitia.bzbee.static_app;

import android.util.Log;

import java.util.ArrayList;

/**
 * Game worker thread, steps the game while active.
 */
public class GameThreadClient extends Thread {

    /**
     * Set by each constructor, so getInstance returns the latest constructed thread, or null
     * before any.
     */
    static GameThreadClient msInstance;
    GLSurfaceViewEx mMainWorker;
    boolean mActive = false;
    boolean mRequestQuit = false;
    GameEventManager mGameEventManager;

    public GameThreadClient() {
        msInstance = this;
        setName("GameWorkerThread");
        mGameEventManager = new GameEventManager();
    }

    public boolean isActive() {
        return mActive;
    }

    boolean isCallFromGameWorkerThread() {
        if (currentThread() == this) {
            return true;
        }
        return false;
    }

    public static GameThreadClient getInstance() {
        return msInstance;
    }

    public void init(GLSurfaceViewEx a_Worker) {
        mMainWorker = a_Worker;
    }

    public void active() {
        Log.d("MTRender", "active game thread");
        synchronized (this) {
            mActive = true;
            this.notifyAll();
        }
    }

    public void deactive() {
        synchronized (this) {
            mActive = false;
            this.notifyAll();
        }
    }

    /**
     * Stop the game thread.
     */
    public void quit() {
        synchronized (this) {
            mRequestQuit = true;
            mActive = false;
            this.notifyAll();
        }
    }

    public void step() {
        synchronized (this) {
            dispatchGameEvent();
            GameEntry.step();
            // The render side's result overrides mActive; once false, the run loop waits at its
            // next pass until active or quit is called.
            boolean isActive = RenderThreadClient.handleTransition();
            if (isActive != mActive) {
                mActive = isActive;
                notifyAll();
            }

        }
    }

    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                // Waiting in a loop guards against spurious wakeups; any exception, interruption
                // included, is printed and the wait resumes.
                while (!mActive && !mRequestQuit) {
                    try {
                        wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A quit request wins over mActive; since quit also locks this, a step in progress
                // finishes first.
                if (!mRequestQuit) {
                    step();
                } else {
                    break;
                }
            }
        }
    }

    public class GameEventManager {

        ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();

        public void queueEvent(Runnable r) {
            synchronized (mEventQueue) {
                mEventQueue.add(r);
                mEventQueue.notifyAll();
            }
        }

        public void dispatchEvent() {
            synchronized (mEventQueue) {
                // Events run in queue order while the queue stays locked, so queueEvent from
                // another thread blocks until the drain ends, while events queued by a running
                // event run in the same drain.
                while (!mEventQueue.isEmpty()) {
                    Runnable e = mEventQueue.remove(0);
                    e.run();
                }
            }
        }

    }

    /**
     * Queue an "event" to be run on the game worker thread.
     *
     * @param r the runnable to be run on the game worker thread.
     */
    public void queueGameEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("r must not be null");
        }

        mGameEventManager.queueEvent(r);
    }

    public void dispatchGameEvent() {
        mGameEventManager.dispatchEvent();
    }
}
