package cn.mimerix.ui.activity;

class TextSwapRunnable implements Runnable {

    final TextSwapTask task;

    TextSwapRunnable(TextSwapTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Swapping with scanTitle makes each tick alternate between the two strings.
        CharSequence temp = task.activity.hintText.getText();
        task.activity.hintText.setText(task.activity.scanTitle);
        task.activity.scanTitle = temp;
    }
}
