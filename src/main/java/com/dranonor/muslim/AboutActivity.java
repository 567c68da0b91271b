/*
 * About screen that shows the description text and app version, and turns taps on five buttons
 * into rating, info, feedback e-mail or social-page launches. onCreate must run first, because it
 * binds the views, registers this activity as the click listener for every button, and stores the
 * sticky layout that isStickyEnabled reads. Launch failures are caught and either ignored or, for
 * the Facebook web page, shown as a short toast.
 */
package com.dranonor.muslim;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonor.muslim.util.AppInfo;
import com.dranonor.muslim.util.AppUtils;
import com.dranonor.muslim.view.StickyLayout;

import java.util.List;

public class AboutActivity extends BaseActivity implements View.OnClickListener, StickyLayout.OnStickyListener {
	private static final String FACEBOOK_APP_URL = "fb://page/100000000000000";
	private static final String FACEBOOK_URL = "https://www.facebook.com/pages/ExamplePage/100000000000000";
	private static final String GOOGLE_PLUSS_URL = "https://plus.google.com/u/0/communities/100000000000000000000";
	/**
	 * Assigned at the end of onCreate and null before that.
	 */
	private StickyLayout stickyLayout;
	@Override
	public final boolean isStickyEnabled() {
		// Reads the layout's flag directly, so calling this before onCreate has run throws
		// NullPointerException.
		return stickyLayout.stickyEnabled;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the title and icon calls, because BaseActivity.setContentView binds the
		// title bar views and its helpers do nothing while those views are null.
		setContentView(R.layout.activity_about);

		setTitle(R.string.about_title);
		setupBackButton();
		hideLeftIcon();
		hideRightIcon();
		hideMenuIcon();

		final TextView text = (TextView) findViewById(R.id.about_description_text);
		text.setText(R.string.about_description);

		final TextView versionView = (TextView) findViewById(R.id.version_text);
		// Prefixes the version name, so "1.2" is shown as "V1.2".
		versionView.setText("V" + AppInfo.getVersionName(this));
		findViewById(R.id.rate_button).setOnClickListener(this);
		View v = findViewById(R.id.facebook_button);
		v.setOnClickListener(this);

		findViewById(R.id.info_button).setOnClickListener(this);
		findViewById(R.id.feedback_button).setOnClickListener(this);
		v = findViewById(R.id.google_plus_button);
		v.setOnClickListener(this);

		stickyLayout = (StickyLayout) findViewById(R.id.sticky_layout);
		stickyLayout.setStickyRatio(0.6f);
		stickyLayout.setOnStickyListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		boolean applicationInstalled ;
		if (v.getId() == R.id.rate_button) {
			rateApp();
		} else if (v.getId() == R.id.facebook_button) {
			// facebook page
			applicationInstalled = AppUtils.isPackageInstalled("com.facebook.katana");
			// With the app present, the app URI is tried first and started only if some activity
			// resolves it. Otherwise the web URL is tried the same way, and if neither resolves,
			// nothing happens.
			if (applicationInstalled) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_APP_URL));
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (list != null && list.size() > 0) {
					startActivity(intent);
				} else {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL));
					list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					if (list != null && list.size() > 0) {
						startActivity(intent);
					}
				}
			} else {
				// Without the app, the web URL is started directly, and a launch failure shows the
				// open_link_failed toast instead of crashing.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL));

				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.open_link_failed), Toast.LENGTH_SHORT).show();
				}

			}
		} else if (v.getId() == R.id.info_button) {
			// info
			showInfoDialog();
		} else if (v.getId() == R.id.feedback_button) {
			// sendFeedback
			Intent intent = new Intent(Intent.ACTION_SEND);
			String emailTo = getString(R.string.feedback_email);
			String[] recipients = { emailTo };
			// The chooser lists apps that accept plain-text sends, and the recipient array and
			// subject prefill the message. With no app available, the ActivityNotFoundException is
			// ignored.
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, recipients);
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
			try {
				startActivity(Intent.createChooser(intent, getString(R.string.feedback_chooser_title)));
			} catch (ActivityNotFoundException ex) {
			}
		} else if (v.getId() == R.id.google_plus_button) {
			// check for Google Plus
			applicationInstalled = AppUtils.isPackageInstalled("com.google.android.apps.plus");
			if (applicationInstalled) {
				try {
					// Targets the app's gateway activity explicitly; if that component cannot be
					// started, the catch retries with an implicit VIEW intent.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName("com.google.android.apps.plus", "com.google.android.apps.plus.phone.UrlGatewayActivity");
					intent.setData(Uri.parse(GOOGLE_PLUSS_URL));
					startActivity(intent);
				} catch (Exception e) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(GOOGLE_PLUSS_URL));
						// The fallback intents add NEW_TASK, and any failure to launch them is
						// swallowed, so the tap may do nothing.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception ex) {
						
					}
				}
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(GOOGLE_PLUSS_URL));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					
				}
			}
		}
	}

}
