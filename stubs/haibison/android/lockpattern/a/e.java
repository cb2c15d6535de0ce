// Stand-in for the haibison lockpattern library's loading-view task (not served): an AsyncTask
// that shows the given progress view while it runs.
package haibison.android.lockpattern.a;

import android.os.AsyncTask;
import android.view.View;

public abstract class e<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final View progressView;

    protected e(View progressView) {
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
