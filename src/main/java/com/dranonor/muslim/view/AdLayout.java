/*
 * Wraps a smart-banner AdView in a RelativeLayout that stays hidden until an ad loads, and sizes
 * itself to the banner's measured height. The constructor reads the ad unit id from the adUnitId
 * XML attribute, then builds, positions and requests the ad; the listener shows the layout on load
 * and hides it on failure. The owner has to forward pause, resume and destroy from its own
 * lifecycle. Drawing and pause both hide the layout whenever AppUtils.isVerificationCodeValid
 * returns true.
 */
package com.dranonor.muslim.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.dranonor.muslim.R;
import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.util.AppUtils;

public class AdLayout extends RelativeLayout implements View.OnClickListener {

	private String adUnitId;
	private AdView adView;
    private ImageView closeView;
    private Button premiumButton;
	
	public AdLayout(Context context) {
		this(context, null);
	}

	public AdLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Reads adUnitId from the AdLayout styleable. The TypedArray is recycled right after this
		// single read, before the AdView is built.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AdLayout);
        adUnitId = array.getString(R.styleable.AdLayout_adUnitId);
        
        array.recycle();
        
        adView = new AdView(context);
        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);
        // The banner sits bottom-aligned and horizontally centred inside this layout.
        RelativeLayout.LayoutParams adviewLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adviewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adviewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(adviewLp);
		this.addView(adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        // Stay hidden until the ad callback reports a result
        setVisibility(View.GONE); 
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
			
			@Override
			public final void onAdLoaded() {
				super.onAdLoaded();
				AdLayout.this.setVisibility(View.VISIBLE);
			}
			@Override
			public final void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				AdLayout.this.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * After normal measurement, the layout height is overwritten with the banner's measured
	 * height, so the container reserves no more room than the ad needs. The view must already have
	 * layout params, which means it must sit in a parent, because they are dereferenced here.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int adviewHeight = adView.getMeasuredHeight();
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.height = adviewHeight;
		this.setLayoutParams(params);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// The check runs on every draw pass, so the layout hides itself as soon as the condition
		// becomes true.
		if(AppUtils.isVerificationCodeValid()) {
			setVisibility(View.GONE);
		}
		super.onDraw(canvas);
	}

	public final void pause() {
		if(AppUtils.isVerificationCodeValid()) {
			setVisibility(View.GONE);
		}
		adView.pause();
	}

	public final void resume() {
		adView.resume();
	}

	public final void destroy() {
		adView.destroy();
	}

    @Override
    public void onClick(View v) {
        // The first close tap hides only the banner. A later tap, with the banner already gone,
        // hides the whole layout.
        if (v == closeView) {
            if (adView.getVisibility() == View.VISIBLE) {
                adView.setVisibility(View.GONE);
            } else {
                this.setVisibility(View.GONE);
            }
        } else if (v == premiumButton) {
            // Opens the premium screen by its action string. The intent is limited to this app's
            // package, so only this app resolves it.
            Intent intent = new Intent("com.dranonor.muslim.billing.ACTION_PREMIUM_ACTIVITY");
            intent.setPackage(MuslimApp.getInstance().getPackageName());
            getContext().startActivity(intent);
        }
    }
}
