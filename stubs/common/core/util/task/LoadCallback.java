// Stand-in for the maker's helper library (common.core.util.task): the callback of BaseActivity.executeTask.
package common.core.util.task;

/**
 * Work handed to BaseActivity.executeTask: doInBackground runs off the main thread, then
 * onComplete runs on it.
 */
public interface LoadCallback {
    void doInBackground(boolean async);

    void onComplete();
}
