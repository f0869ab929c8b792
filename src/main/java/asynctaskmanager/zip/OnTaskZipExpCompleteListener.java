package asynctaskmanager.zip;

/**
 * Called back with the finished or cancelled TaskZipExp so its owner can react.
 */
public interface OnTaskZipExpCompleteListener {
    void onTaskComplete(TaskZipExp task);
}
