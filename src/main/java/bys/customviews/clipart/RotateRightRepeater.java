package bys.customviews.clipart;

/**
 * Rotates 5 degrees clockwise and reposts itself every 200 ms until ACTION_UP or
 * ACTION_CANCEL removes it.
 */
class RotateRightRepeater implements Runnable {
    final RotateRightListener listener;

    RotateRightRepeater(RotateRightListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.clipartView.container.animate().rotationBy(5f);
        listener.repeating = true;
        listener.handler.postDelayed(this, 200);
    }
}
