/*
 * A progress dialog whose views are looked up in onCreate. setTitleText and updateProgress only
 * work once the dialog has been created, for example after show().
 */
package mobi.qualeren.hellolockscreen.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.qualeren.hilocker.R;

public final class ProgressPercentDialog extends Dialog {
	private TextView titleView;
	private TextView messageView;
	private TextView leftText;
	private TextView rightText;
	private ProgressBar progressBar;

	public ProgressPercentDialog(Context context) {
		super(context, R.style.CustomDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_progress_percent_dialog);
		{
			titleView = (TextView) findViewById(R.id.title);
			messageView = (TextView) findViewById(R.id.message);
			leftText = (TextView) findViewById(R.id.textLeft);
			rightText = (TextView) findViewById(R.id.textRight);
			progressBar = (ProgressBar) findViewById(R.id.progressbar);
		}

	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}

	public void updateProgress(int done, int total) {
		// For done 3 and total 8 this gives 37.5, shown as "37.50%" and "3/8", and the bar gets 37
		// after truncation. The formatting uses the default locale, and a total of 0 gives a
		// non-finite float instead of an exception.
		float percent = (done*100f/total);
		String percentText = String.format("%.2f", percent) + "%";
		leftText.setText(percentText);
		String countText = done + "/"+total;
		rightText.setText(countText);
		progressBar.setProgress((int) (percent));
	}
}
