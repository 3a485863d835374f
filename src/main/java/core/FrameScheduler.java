package core;

import media.Frame;

/** Hands frames on one at a time; a frame that comes while one is pending waits as pendingFrame. */
public abstract class FrameScheduler {
    public final Object lock = new Object();
    public Runnable pendingTask;
    public Frame pendingFrame;

    public abstract void submit(Frame frame);
}
