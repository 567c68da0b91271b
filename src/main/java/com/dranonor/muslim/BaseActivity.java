/*
 * Shared base for screens with a custom title bar, a popup menu and an optional ad banner.
 * setContentView inflates the layout and then binds the title, icon and ad views, so subclasses
 * must call it before setTitle, setupBackButton or the hide helpers, which silently do nothing
 * while their view is null. popupWindow holds the menu state: null means closed, the menu icon and
 * the MENU key toggle it, and any touch or other key press closes it first. Lifecycle callbacks
 * forward resume, pause and destroy to the ad layout when one exists.
 */
package com.dranonor.muslim;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranonor.muslim.settings.SettingsActivity;
import com.dranonor.muslim.util.AppUtils;
import com.dranonor.muslim.util.NotificationUtil;
import com.dranonor.muslim.util.PermissionUtil;
import com.dranonor.muslim.view.AdLayout;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * With a null activity it emits a single Permission with granted false instead of requesting;
     * otherwise it returns PermissionUtil's stream for fine location.
     */
    public final Observable<com.tbruyelle.rxpermissions2.Permission> requestLocationPermission(FragmentActivity fragmentActivity) {
        if (fragmentActivity == null) {
            return Observable.just(new com.tbruyelle.rxpermissions2.Permission("", false));
        }
        Observable<com.tbruyelle.rxpermissions2.Permission> permissions = PermissionUtil.requestPermission(fragmentActivity, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissions.doOnNext(new Consumer<Object>() {
            @Override
            public final void accept(Object obj) throws Exception {
            }
        });
    }

    /**
     * The four title-bar views are bound by setContentView and stay null if the layout lacks them.
     */
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView menuIcon;
    private TextView titleView;
    /**
     * Set when the menu is shown and cleared by dismissPopupMenu; null means the menu is closed.
     */
    private PopupWindow popupWindow;
    /**
     * True after setupMenuButton and false after hideMenuIcon; only the MENU key handling checks
     * it.
     */
    private boolean menuEnabled;
    private AdLayout adLayout;


    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#setContentView(int)
     */

    @Override
    public void setContentView(int layoutResID) {
        // The base setContentView runs first so that the findViewById calls below can find the
        // title views.
        super.setContentView(layoutResID);
        leftIcon = (ImageView) findViewById(R.id.title_left_icon);
        rightIcon = (ImageView) findViewById(R.id.action_button_right);
        menuIcon = (ImageView) findViewById(R.id.title_menu_icon);
        titleView = (TextView) findViewById(R.id.title_text);
        // Icons are configured only after binding, since both setup methods skip a null view.
        setupRightButton();
        setupMenuButton();
        adLayout = (AdLayout) findViewById(R.id.ad_layout);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#setTitle(int)
     */
    @Override
    public void setTitle(int titleId) {
        // Only the custom title bar text changes; the framework setTitle is not called.
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    protected final void setupBackButton() {
        if (titleView != null) {
            // Puts the back arrow to the left of the title text and makes a tap on the title
            // finish the activity.
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
            titleView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adLayout != null) {
            adLayout.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adLayout != null) {
            adLayout.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The ad layout is destroyed before super.onDestroy tears the activity down.
        if (adLayout != null) {
            adLayout.destroy();
        }
        super.onDestroy();
    }

    protected final void hideLeftIcon() {
        if (leftIcon != null) {
            leftIcon.setVisibility(View.GONE);
        }
    }

    protected final void hideRightIcon() {
        if (rightIcon != null) {
            rightIcon.setVisibility(View.GONE);
        }
    }

    protected final void hideMenuIcon() {
        if (menuIcon != null) {
            // Clearing menuEnabled also stops the MENU key from opening the popup; nothing changes
            // when the layout has no menu icon.
            menuEnabled = false;
            menuIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the default info-dialog action that setupRightButton installs.
     */
    protected final void setRightIcon(int resId, OnClickListener listener) {
        if (rightIcon != null) {
            rightIcon.setImageResource(resId);
            rightIcon.setOnClickListener(listener);
        }
    }

    protected final void setupMenuButton() {
        if (menuIcon != null) {
            menuEnabled = true;
            menuIcon.setImageResource(R.drawable.ic_menu);
            menuIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the icon toggles the menu: it opens when closed and closes when
                    // open.
                    if (popupWindow == null) {
                        showPopupMenu();
                    } else {
                        dismissPopupMenu();
                    }
                }
            });
        }
    }

    private void showPopupMenu() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflated without a parent, so the popup's size comes from the PopupWindow width and its
        // WRAP_CONTENT height.
        View view = inflater.inflate(R.layout.popup_menu, null);
        popupWindow = new PopupWindow(view, (int) getResources().getDimension(R.dimen.popup_menu_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.menu_rate).setOnClickListener(menuClickListener);
        view.findViewById(R.id.menu_settings).setOnClickListener(menuClickListener);
        view.findViewById(R.id.menu_about).setOnClickListener(menuClickListener);
        view.findViewById(R.id.menu_info).setOnClickListener(menuClickListener);
        view.findViewById(R.id.menu_premium).setOnClickListener(menuClickListener);
        // The premium entry and its divider are hidden when AppUtils.isVerificationCodeValid
        // returns true.
        boolean verificationValid = AppUtils.isVerificationCodeValid();
        if (verificationValid) {
            view.findViewById(R.id.menu_premium).setVisibility(View.GONE);
            view.findViewById(R.id.menu_premium_divider).setVisibility(View.GONE);
        }

        // The x offset is the screen width minus the popup width minus 20 pixels, so a 1080-pixel
        // screen and a 300-pixel popup place the menu at x = 760; y comes from the popup_menu_top
        // dimension.
        popupWindow.setAnimationStyle(R.style.popup_menu_animation);
        // placed near the right edge, below the title bar
        popupWindow.showAtLocation(menuIcon, Gravity.NO_GRAVITY,
                this.getResources().getDisplayMetrics().widthPixels - (int) getResources().getDimension(R.dimen.popup_menu_width) - 20,
                (int) getResources().getDimension(R.dimen.popup_menu_top));
        // The popup is not focusable, so key events keep going to onKeyDown and touches outside it
        // reach dispatchTouchEvent, which closes it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            view.startAnimation(animation);
        }
    }

    private boolean dismissPopupMenu() {
        // Returns true only when a menu was open; clearing the field lets the toggles see the menu
        // as closed.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the menu is open, the touch is consumed to close it and never reaches the views
        // underneath.
        if (dismissPopupMenu()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Each menu item launches its action and then closes the popup.
     */
    private OnClickListener menuClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.menu_rate) {
                rateApp();
            } else if (v.getId() == R.id.menu_settings) {
                Intent intent = new Intent(BaseActivity.this, SettingsActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.menu_about) {
                Intent intent = new Intent(BaseActivity.this, AboutActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.menu_info) {
                showInfoDialog();
            } else if (v.getId() == R.id.menu_premium) {
                Intent intent = new Intent("com.dranonor.muslim.billing.ACTION_PREMIUM_ACTIVITY");
                // Restricting the implicit action to this app's package means only an activity
                // inside this app can handle it.
                intent.setPackage(MuslimApp.getInstance().getPackageName());
                startActivity(intent);
            }
            dismissPopupMenu();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU toggles the popup, opening it only when menuEnabled is set, and the key still goes
        // on to super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (popupWindow == null) {
                if (menuEnabled == true) {
                    showPopupMenu();
                }
            } else {
                dismissPopupMenu();
            }
        } else {
            // Any other key first closes an open menu and is consumed, so BACK with the menu open
            // closes the menu and not the activity.
            if (dismissPopupMenu()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected final void setupRightButton() {
        if (rightIcon != null) {
            // The default right icon opens the info dialog; setRightIcon can replace this action.
            rightIcon.setImageResource(R.drawable.ic_title_right);
            rightIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showInfoDialog();
                }
            });
        }
    }

    protected final void showInfoDialog() {
        final String title = getResources().getString(R.string.info_title);
        final String message = getString(R.string.info_message);
        NotificationUtil.showShareDialog(this, title, message, null, 1);
    }

    protected final void rateApp() {
        // check for Android market
        boolean storeInstalled = AppUtils.isPackageInstalled("com.android.vending");
        // market becomes true only when the store package is installed and both the gsf and
        // gsf.login packages exist with FLAG_SYSTEM set.
        boolean market = false;
        if (storeInstalled) {
            PackageInfo googlePlayServicesPackage = AppUtils.getPackageInfoOrNull(this, "com.google.android.gsf");
            if (googlePlayServicesPackage != null) {
                // Masks out FLAG_SYSTEM, so flags with that bit set compare equal to it whatever
                // other bits are present.
                if ((googlePlayServicesPackage.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    PackageInfo account = AppUtils.getPackageInfoOrNull(this, "com.google.android.gsf.login");
                    if (account != null) {
                        if ((account.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                            market = true;
                        }
                    }
                }
            }
        }
        if (market) {
            // market is available, go to playstore
            AppUtils.openRatingPage(this);
        } else {
            // market is not available
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The fallback opens the store's web page for this package, and a launch failure is
            // ignored.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));

            try {
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
