/*
 * A styled dialog whose layout is inflated once in the constructor and then installed in onCreate.
 * Setters fill in the title, message, button labels and click listeners, or swap the message for
 * custom content or a progress wheel. The views are looked up at construction, so every setter can
 * be called before the dialog is shown.
 */
package mobi.qualeren.hellolockscreen.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import mobi.qualeren.hilocker.R;

public final class MessageDialog extends Dialog {
	private View contentView;
	private LinearLayout contentLayout;
	private LinearLayout buttonLayout;

	private Button okButton;
	private Button cancelButton;
	private TextView titleView;
	private TextView messageView;

	private ProgressWheel progressWheel;
	private boolean progressVisible;

	public MessageDialog(Context context) {
		super(context, R.style.CustomDialog);
		// Inflated with a null parent, so the view stays detached until onCreate passes it to
		// setContentView.
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog, null);
		okButton = (Button) contentView.findViewById(R.id.btnOk);
		cancelButton = (Button) contentView.findViewById(R.id.btnCancel);
		titleView = (TextView) contentView.findViewById(R.id.title);
		messageView = (TextView) contentView.findViewById(R.id.message);
		contentLayout = (LinearLayout) contentView.findViewById(R.id.linearContent);
		buttonLayout = (LinearLayout) contentView.findViewById(R.id.linearButton);
		progressWheel = (ProgressWheel) contentView.findViewById(R.id.progress);

		{
			Rect displayFrame = new Rect();
			final Window window = getWindow();
			View view = window.getDecorView();
			view.getWindowVisibleDisplayFrame(displayFrame);
			// The content area is at least 80% of the visible frame width measured here, at
			// construction; a 1080-pixel frame gives a minimum of 864.
			int minWidth = (int) (displayFrame.width() * 0.8f);
			contentLayout.setMinimumWidth(minWidth);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
	}

	public void setTitleResource(int titleResource) {
		// Both title setters force the title visible, so a title that was hidden before shows
		// again.
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(getContext().getResources().getString(titleResource));
	}

	public void setOkButtonText(int okButtonText) {
		okButton.setText(getContext().getResources().getString(okButtonText));
	}

	public void setCancelButtonDefault() {
		cancelButton.setText(getContext().getResources().getString(R.string.bad));
	}

	public void setMessageResource(int messageResource) {
		messageView.setText(getContext().getResources().getString(messageResource));
	}

	public void setTitleText(String title) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}

	public void setMessageText(String message) {
		messageView.setText(message);
	}

	public void hideOkButton() {
		okButton.setVisibility(View.GONE);
	}

	public void setOkButtonText(String text) {
		okButton.setText(text);
	}

	public void setCancelButtonText(String text) {
		cancelButton.setText(text);
	}

	public void hideCancelButton() {
		cancelButton.setVisibility(View.GONE);
	}

	public void addContent(View v) {
		// Custom content replaces the message by hiding the message text; showMessage makes it
		// visible again.
		contentLayout.addView(v);
		messageView.setVisibility(View.GONE);
	}

	public void setOkClickListener(View.OnClickListener listener) {
		// Both listener setters make the button row visible; setting a label alone does not.
		buttonLayout.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(listener);
	}
	
	public void setCancelClickListener(View.OnClickListener listener) {
		buttonLayout.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(listener);
	}

	public void showProgress() {
		progressVisible = true;
		// Only the wheel is shown here; the message stays as it was until showMessage is called.
		progressWheel.setVisibility(View.VISIBLE);
	}

	public void showMessage() {
		progressVisible = false;
		// Hides the wheel and shows the message, which also undoes the hiding done by addContent.
		progressWheel.setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
	}

	/**
	 * A single button: OK with the listener, no cancel.
	 */
	public void setOnButtonClickListener(View.OnClickListener listener) {
		hideCancelButton();
		setOkClickListener(listener);
	}
}
