package com.dalsaria.euthenia.core.sdk.display;

/**
 * 广告状态：CREATED → OPENED → LOADED → BOUND（展示中），以 FINISHED、CLOSED、TERMINATED、SKIPPED、
 * TRIGGERED 或 FAILED 结束
 */
public class AdStateMachine {

    public enum State {
        CREATED, OPENED, LOADED, BOUND, FINISHED, CLOSED, TERMINATED, SKIPPED, TRIGGERED, FAILED
    }

    private volatile State state;

    public State getState() {
        return state;
    }

    public void markCreated() {
        state = State.CREATED;
    }

    public void markOpened() {
        state = State.OPENED;
    }

    public void markLoaded() {
        state = State.LOADED;
    }

    public void markBound() {
        state = State.BOUND;
    }

    public void markFinished() {
        state = State.FINISHED;
    }

    public void markClosed() {
        state = State.CLOSED;
    }

    public void markTerminated() {
        state = State.TERMINATED;
    }

    public void markSkipped() {
        state = State.SKIPPED;
    }

    public void markTriggered() {
        state = State.TRIGGERED;
    }

    public void markFailed() {
        state = State.FAILED;
    }

    public boolean canOpen() {
        return state == State.CREATED;
    }

    public boolean isEnded() {
        return state != null && state.compareTo(State.FINISHED) >= 0;
    }

    public boolean canTerminate() {
        return !isEnded();
    }

    public boolean isDisplaying() {
        return state == State.BOUND;
    }

    public boolean isBeforeDisplaying() {
        return state == null || state.compareTo(State.BOUND) < 0;
    }
}
