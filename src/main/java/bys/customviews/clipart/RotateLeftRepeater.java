package bys.customviews.clipart;

/**
 * Rotates 5 degrees anticlockwise and reposts itself every 200 ms until ACTION_UP or
 * ACTION_CANCEL removes it.
 */
class RotateLeftRepeater implements Runnable {
    final RotateLeftListener listener;

    RotateLeftRepeater(RotateLeftListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.clipartView.container.animate().rotationBy(-5f);
        listener.repeating = true;
        listener.handler.postDelayed(this, 200);
    }
}
