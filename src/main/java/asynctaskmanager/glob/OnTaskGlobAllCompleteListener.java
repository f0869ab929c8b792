package asynctaskmanager.glob;

/**
 * Callback for code waiting on a whole TaskGlobAll run.
 */
public interface OnTaskGlobAllCompleteListener {
    /**
     * Notifies the listener that a TaskGlobAll has completed.
     *
     * @param task The TaskGlobAll that completed.
     */
    void onTaskComplete(TaskGlobAll task);
}
