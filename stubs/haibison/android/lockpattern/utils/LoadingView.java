// Stand-in for the haibison lockpattern library's loading-view task (not served): an AsyncTask
// that shows the given progress view while it runs.
package haibison.android.lockpattern.utils;

import android.os.AsyncTask;
import android.view.View;

public abstract class LoadingView<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final View progressView;

    protected LoadingView(View progressView) {
        this.progressView = progressView;
    }

    @Override
    protected void onPreExecute() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Result result) {
        progressView.setVisibility(View.GONE);
    }
}
