/*
 * Collects a feedback message and an optional email, checks them, and passes a map of form fields
 * plus device and app details to FeedbackSubmitThread before closing. onCreate sets up the views.
 * A watcher enables the send button while the message box has text and disables it when the box is
 * emptied. The keyboard is shown shortly after start, and the on-screen bounds of both inputs are
 * captured once after the first layout. A touch listener on the decor view uses those bounds to
 * hide the keyboard. onClick checks, in order, for a non-blank message, the length limit, the
 * email format and the network, and stops with a toast at the first failure.
 */
package com.dranonor.muslim;

import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dranonor.muslim.util.AppInfo;
import com.dranonor.muslim.util.AppSignature;
import com.dranonor.muslim.util.NetworkUtils;
import com.dranonor.muslim.util.PreferenceUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private Button submitButton;
	private EditText messageInput;
	private EditText emailInput;
	/**
	 * Message box bounds, shifted down by the visible frame's top; null until the first layout
	 * pass fills them, and the touch listener skips this check while null.
	 */
	private Rect messageBounds;
	private Rect emailBounds;
	/**
	 * Application-level input method service, used to hide the keyboard from the touch listener
	 * and after sending.
	 */
	private InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_feedback);

		setupBackButton();
		setTitle(R.string.settings_feedback);
		hideLeftIcon();
		hideRightIcon();
		hideMenuIcon();

		submitButton = (Button) findViewById(R.id.feedback_send_btn);
		submitButton.setOnClickListener(this);
		messageInput = (EditText) findViewById(R.id.feedback_message);
		emailInput = (EditText) findViewById(R.id.feedback_email);

		// set focus on message input
		messageInput.setFocusable(true);
		messageInput.requestFocus();
		messageInput.setFocusableInTouchMode(true);

		inputMethodManager = (InputMethodManager) this.getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs once after 300 ms on a Timer background thread; any exception from the input method
		// call is swallowed, so the keyboard simply stays hidden.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					InputMethodManager inputMethodManager = (InputMethodManager) messageInput
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(messageInput, 0);
				} catch (Exception e) {

				}
			}
		}, 300);

		messageInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// TextUtils.isEmpty treats only zero length as empty, so a message of only spaces
				// still enables the button; onClick rejects that case separately.
				if (TextUtils.isEmpty(s)) {
					submitButton.setEnabled(false);
				} else {
					submitButton.setEnabled(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Each input's bounds are captured on the first global layout, when getLeft and getTop
		// hold real values, and the listener then removes itself.
		final ViewTreeObserver vto = messageInput.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect frame = new Rect();
				getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(frame);
				// Shifts the view-relative top and bottom down by the visible frame's top, e.g. a
				// top of 100 with frame.top 48 becomes 148; left and right are not shifted.
				messageBounds = new Rect(messageInput.getLeft(),
						messageInput.getTop() + frame.top,
						messageInput.getRight(), messageInput.getBottom()
								+ frame.top);
				// Remove the OnGlobalLayoutListener, otherwise it remains in the
				// ViewTreeObserver and gets called for the lifetime of the view
				messageInput.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
			}
		});
		emailInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect frame = new Rect();
				getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(frame);
				emailBounds = new Rect(emailInput.getLeft(),
						emailInput.getTop() + frame.top, emailInput.getRight(),
						emailInput.getBottom() + frame.top);
				// Remove the OnGlobalLayoutListener, otherwise it remains in the
				// ViewTreeObserver and gets called for the lifetime of the view
				emailInput.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
			}
		});

		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a press-down is checked, and every path returns false, so the event still
				// reaches other handlers.
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					return false;
				}
				// The keyboard is hidden when the press falls outside either box, so with both
				// bounds set, a press inside the message box still hides it because it is outside
				// the email box.
				if (messageBounds != null) {
					if (!messageBounds.contains((int) event.getX(),
							(int) event.getY())) {
						inputMethodManager.hideSoftInputFromWindow(
								getWindow().getDecorView().getWindowToken(), 0);
					}
				}
				if (emailBounds != null) {
					if (!emailBounds.contains((int) event.getX(),
							(int) event.getY())) {
						inputMethodManager.hideSoftInputFromWindow(
								getWindow().getDecorView().getWindowToken(), 0);
					}
				}
				return false;
			}

		});

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.feedback_send_btn) {
			HashMap<String, String> params = new HashMap<String, String>();

			String message = null;
			if (null != messageInput.getText()) {
				message = messageInput.getText().toString();
			}

			// Rejects an empty or whitespace-only message; the second test catches e.g. "   ",
			// which has length 3 but trims to 0.
			if (TextUtils.isEmpty(message)
					|| (!TextUtils.isEmpty(message) && message.trim().length() == 0)) {
				Toast.makeText(FeedBackActivity.this,
						getString(R.string.feedback_input_empty),
						Toast.LENGTH_LONG).show();
				return;
			}
			// Length is measured after trimming, so 500 characters with extra surrounding spaces
			// pass, while 501 trimmed characters are rejected.
			if (!TextUtils.isEmpty(message) && message.trim().length() > 500) {
				Toast.makeText(FeedBackActivity.this,
						getString(R.string.feedback_input_so_more),
						Toast.LENGTH_LONG).show();
				return;
			}
			String email = null;
			if (null != emailInput.getText()) {
				email = emailInput.getText().toString();
			}
			if (!TextUtils.isEmpty(email)) {
				Pattern pattern = Pattern
						.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
				Matcher matcher = pattern.matcher(email);
				if (!matcher.matches()) {
					Toast.makeText(FeedBackActivity.this,
							getString(R.string.feedback_email_illegal),
							Toast.LENGTH_LONG).show();
					return;
				}

				// Only a validated, non-empty email is added; an empty field adds no email key.
				params.put("email", email);
			}

			// Checked after input validation, so input errors are reported first; nothing is sent
			// while offline.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				Toast.makeText(FeedBackActivity.this,
						getString(R.string.network_is_not_avaliable),
						Toast.LENGTH_LONG).show();
				return;
			}
			// Removes only these exact lowercase tags; they contain no regex special characters,
			// so replaceAll matches them literally.
			message = message.replaceAll("<script>", "");
			message = message.replaceAll("</script>", "");
			params.put("message", "muslim:" + message);

			// report hard code
			String hardcode = AppSignature.getSignature(getApplicationContext());
			params.put("hardcode", hardcode);

			// The install identifier is generated once and stored, so later feedback reuses the
			// same value.
			String uuid = PreferenceUtil.getUuid();
			if (TextUtils.isEmpty(uuid)) {
				uuid = UUID.randomUUID().toString();
				PreferenceUtil.setUuid(uuid);
			}
			params.put("uuid", uuid);
			params.put("phone_app_id", "15");
			params.put("channel", AppInfo.getChannel(getApplicationContext()) + "");

			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

			// Each step that can yield null is replaced by the text "null", so the field always
			// holds a string.
			String mac = wifiManager == null ? "null" : (wifiManager
					.getConnectionInfo() == null ? "null" : (wifiManager
					.getConnectionInfo().getMacAddress() == null ? "null"
					: wifiManager.getConnectionInfo().getMacAddress()));
			params.put("mac_addr", mac);
			// Android版本号
			params.put("release", android.os.Build.VERSION.RELEASE);
			// app版本号
			params.put("version", AppInfo.getVersionName(this));
			params.put("sdk", String.valueOf(android.os.Build.VERSION.SDK_INT));
			params.put("region", Locale.getDefault().getLanguage());
			params.put("pkg_name", "com.dranonor.muslim");
			StringBuilder sb = new StringBuilder();
			sb.append(Build.BRAND).append(":").append(Build.MODEL);
			params.put("model", sb.toString());

			// The request runs on its own thread and the activity does not wait for it; the thanks
			// toast and finish happen right away, whatever the outcome of the send.
			FeedbackSubmitThread feedbackSubmitThread = new FeedbackSubmitThread(
					this, params);
			feedbackSubmitThread.start();

			inputMethodManager.hideSoftInputFromWindow(getWindow()
					.getDecorView().getWindowToken(), 0);
			Toast.makeText(this,
					getString(R.string.feedback_thanks_feedback),
					Toast.LENGTH_LONG).show();
			finish();
		}

	}

}
