package cn.mimerix.ui.activity;

class TextSwapRunnable implements Runnable {

    final TextSwapTask task;

    TextSwapRunnable(TextSwapTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Swapping with alternateText makes each tick alternate between the two strings.
        CharSequence temp = task.activity.statusView.getText();
        task.activity.statusView.setText(task.activity.alternateText);
        task.activity.alternateText = temp;
    }
}
