package asynctaskmanager.gedcom;

/**
 * Called back with the finished or cancelled TaskGedImp so its owner can react.
 */
public interface OnTaskGedImpCompleteListener {
    void onTaskComplete(TaskGedImp task);
}
