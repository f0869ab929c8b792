/*
 * Callback that receives a finished generation task object as its argument.
 */
package asynctaskmanager.genr;

public interface OnTaskGenrAllCompleteListener {

    public void onTaskComplete(TaskGenrAll result);

}
