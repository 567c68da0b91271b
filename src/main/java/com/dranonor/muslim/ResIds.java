package com.dranonor.muslim;

/** Resource ids under the names the code uses, each an alias of one R value. */
public final class ResIds {

    public static final class ViewIds {
        public static final int about_description_text = R.id.about_description_text;
        public static final int ad_layout = R.id.ad_layout;
        public static final int facebook_button = R.id.facebook_button;
        public static final int feedback_button = R.id.feedback_button;
        public static final int google_plus_button = R.id.google_plus_button;
        public static final int info_button = R.id.info_button;
        public static final int menu_about = R.id.menu_about;
        public static final int menu_info = R.id.menu_info;
        public static final int menu_premium = R.id.menu_premium;
        public static final int menu_premium_divider = R.id.menu_premium_divider;
        public static final int menu_rate = R.id.menu_rate;
        public static final int menu_settings = R.id.menu_settings;
        public static final int rate_button = R.id.rate_button;
        public static final int sticky_layout = R.id.sticky_layout;
        public static final int title_left_icon = R.id.title_left_icon;
        public static final int title_menu_icon = R.id.title_menu_icon;
        public static final int title_right_icon = R.id.action_button_right;
        public static final int title_text = R.id.title_text;
        public static final int version_text = R.id.version_text;
    }

    public static final class StringIds {
        public static final int about_description = R.string.about_description;
        public static final int about_title = R.string.about_title;
        public static final int feedback_chooser_title = R.string.feedback_chooser_title;
        public static final int feedback_email = R.string.feedback_email;
        public static final int feedback_subject = R.string.feedback_subject;
        public static final int info_message = R.string.info_message;
        public static final int info_title = R.string.info_title;
        public static final int open_link_failed = R.string.open_link_failed;
    }

    public static final class LayoutIds {
        public static final int activity_about = R.layout.activity_about;
        public static final int popup_menu = R.layout.popup_menu;
    }

    public static final class DrawableIds {
        public static final int ic_back = R.drawable.ic_back;
        public static final int ic_menu = R.drawable.ic_menu;
        public static final int ic_title_right = R.drawable.ic_title_right;
    }

    public static final class DimenRes {
        public static final int popup_menu_top = R.dimen.popup_menu_top;
        public static final int popup_menu_width = R.dimen.popup_menu_width;
    }

    public static final class StyleIds {
        public static final int popup_menu_animation = R.style.popup_menu_animation;
    }
}
