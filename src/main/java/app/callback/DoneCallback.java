/*
 * Holds one no-argument hook that a caller supplies and the finishing code invokes.
 */
package app.callback;

/**
 * Single-method callback that reports that a check or task found what it looked for.
 */
public interface DoneCallback {
    void onDone();
}
