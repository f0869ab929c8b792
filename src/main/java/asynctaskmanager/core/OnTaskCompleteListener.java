package asynctaskmanager.core;

/**
 * Called back with the finished or cancelled Task so its owner can react.
 */
public interface OnTaskCompleteListener {
    void onTaskComplete(Task task);
}
