/*
 * Splash screen that fills in the logo views and moves to MainActivity once the application's
 * background data setup reports ready. A runnable posted on the decor view checks
 * MuslimApp.isDataReady one second after start. It checks again every 500 ms until the data is
 * ready, as long as the activity is not finishing. SplashHandler holds the activity weakly and
 * reacts to timed messages.
 */
package com.dranonor.muslim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.dranonor.muslim.util.Logger;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {
	private Bitmap logoBitmap;
	private SplashHandler handler = new SplashHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		handler.sendEmptyMessageDelayed(1, 2000);
		Logger.log("SplashActivity", "on Create");
		getWindow().getDecorView().postDelayed(new Runnable(){

			@Override
			public void run() {
				if (!isFinishing()) {
					boolean dataConfigured = MuslimApp.isDataReady();
					if (dataConfigured) {
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						// Re-posts this same runnable, so the check repeats every 500 ms until the
						// data is ready or the activity finishes.
						getWindow().getDecorView().postDelayed(this, 500);
					}
				}
			}
			
		}, 1000);
		
		showLogo();
		handler.removeMessages(1);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the logo bitmap if one was set and not yet recycled, then drops the reference.
		if (logoBitmap != null) {
			if (!logoBitmap.isRecycled()) {
				logoBitmap.recycle();
			}
			logoBitmap = null;
		}
	}
	
	private void showLogo() {
		ImageView logoImage = (ImageView) findViewById(R.id.menu_logo);
		logoImage.setImageDrawable(getResources().getDrawable(R.drawable.drawer_icon));
		ImageView appIconImage = (ImageView) findViewById(R.id.drawer_icon);
		appIconImage.setImageResource(R.drawable.logo);
		findViewById(R.id.drawer_location_container).setVisibility(View.VISIBLE);
		findViewById(R.id.drawer_weather_container).setVisibility(View.GONE);
		findViewById(R.id.app_line).setVisibility(View.GONE);
		
		
	}
	
	/**
	 * Holds the activity through a WeakReference so queued messages don't keep a destroyed
	 * activity alive; a cleared reference makes handleMessage do nothing.
	 */
	private static final class SplashHandler extends Handler{
		private WeakReference<Activity> activityRef = null;

		public SplashHandler(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public final void handleMessage(final Message msg) {
			super.handleMessage(msg);
			SplashActivity activity = (SplashActivity) activityRef.get();
			if (null == activity) {
				return;
			}
			// Message 1 shows the logo and queues message 2 one second later; message 2 opens
			// MainActivity and finishes the splash.
			switch (msg.what) {

			case 1:
				// Show the logo views

				activity.showLogo();
				// Send empty message to jump to main activity
				this.sendEmptyMessageDelayed(2, 1000);
				break;
			case 2:
				// Jump to main activity
				
				
				Intent intent = new Intent(activity, MainActivity.class);
				activity.startActivity(intent);

				activity.finish();
				break;

			}

		}
	}

}
