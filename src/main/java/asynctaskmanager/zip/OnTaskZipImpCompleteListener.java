package asynctaskmanager.zip;

/**
 * Called back with the finished or cancelled TaskZipImp so its owner can react.
 */
public interface OnTaskZipImpCompleteListener {
    void onTaskComplete(TaskZipImp task);
}
