package asynctaskmanager.gedcom;

/**
 * Called back with the finished or cancelled TaskGedExp so its owner can react.
 */
public interface OnTaskGedExpCompleteListener {
    void onTaskComplete(TaskGedExp task);
}
