package com.dalroro.android.common;

public final class R {
    public static final class array {
        public static final int weibo = 2131361792;
        public static final int weiboType = 2131361793;
    }

    public static final class attr {
        public static final int activeColor = 2130771969;
        public static final int activeRadius = 2130771977;
        public static final int activeType = 2130771975;
        public static final int centered = 2130771972;
        public static final int circleSeparation = 2130771976;
        public static final int fadeOut = 2130771973;
        public static final int inactiveColor = 2130771970;
        public static final int inactiveType = 2130771974;
        public static final int radius = 2130771971;
        public static final int sidebuffer = 2130771968;
    }

    public static final class color {
        public static final int black = 2131165209;
        public static final int c_about_font = 2131165212;
        public static final int c_dialog_font = 2131165213;
        public static final int c_dialog_sendweibo = 2131165214;
        public static final int orange = 2131165211;
        public static final int red = 2131165210;
        public static final int transparent = 2131165204;
        public static final int white = 2131165208;
    }

    public static final class drawable {
        public static final int bg_line = 2130837512;
        public static final int bg_photo_deafult = 2130837523;
        public static final int bg_zhuanweibo_top = 2130837526;
        public static final int edittext_border = 2130837554;
        public static final int ic_launcher = 2130837562;
        public static final int ic_pulltorefresh_arrow = 2130837563;
        public static final int ic_pulltorefresh_arrow_up = 2130837564;
    }

    public static final class id {
        public static final int content = 2131230794;
        public static final int fill = 2131230733;
        public static final int footer = 2131230796;
        public static final int head_arrowImageView = 2131230935;
        public static final int head_contentLayout = 2131230934;
        public static final int head_lastUpdatedTextView = 2131230938;
        public static final int head_progressBar = 2131230936;
        public static final int head_tipsTextView = 2131230937;
        public static final int message = 2131230795;
        public static final int negativeBtn = 2131230798;
        public static final int positiveBtn = 2131230797;
        public static final int pull_listview_footer_content = 2131230925;
        public static final int pull_listview_footer_hint_textview = 2131230927;
        public static final int pull_listview_footer_progressbar = 2131230926;
        public static final int pull_listview_header_arrow = 2131230932;
        public static final int pull_listview_header_content = 2131230928;
        public static final int pull_listview_header_hint_textview = 2131230930;
        public static final int pull_listview_header_progressbar = 2131230933;
        public static final int pull_listview_header_text = 2131230929;
        public static final int pull_listview_header_time = 2131230931;
        public static final int sendBtn = 2131230950;
        public static final int softNameTxt = 2131230770;
        public static final int softVersionTxt = 2131230771;
        public static final int stroke = 2131230732;
        public static final int tipsTxt = 2131230949;
        public static final int title = 2131230793;
        public static final int weiboEdit = 2131230948;
        public static final int weiboTitleText = 2131230947;
    }

    public static final class layout {
        public static final int about = 2130903040;
        public static final int dialog_view = 2130903043;
        public static final int pull_listview_footer = 2130903087;
        public static final int pull_listview_header = 2130903088;
        public static final int pull_to_refresh_head = 2130903089;
        public static final int send_weibo_view = 2130903093;
        public static final int simple_list_item_single_choice = 2130903094;
    }

    public static final class string {
        public static final int pull_footer_hint_normal = 2131296266;
        public static final int pull_footer_hint_ready = 2131296267;
        public static final int pull_to_refresh_footer_pull_label = 2131296268;
        public static final int pull_to_refresh_pull_label = 2131296262;
        public static final int pull_to_refresh_refreshing_label = 2131296264;
        public static final int pull_to_refresh_release_label = 2131296263;
        public static final int pull_to_refresh_update = 2131296265;
    }

    public static final class style {
        public static final int edittext_style = 2131427328;
        public static final int loading_small = 2131427329;
    }

    public static final class styleable {
        public static final int[] CircleFlowIndicator = { 2130771969, 2130771970, 2130771971, 2130771972, 2130771973,
                2130771974, 2130771975, 2130771976, 2130771977 };
        public static final int CircleFlowIndicator_activeColor = 0;
        public static final int CircleFlowIndicator_activeRadius = 8;
        public static final int CircleFlowIndicator_activeType = 6;
        public static final int CircleFlowIndicator_centered = 3;
        public static final int CircleFlowIndicator_circleSeparation = 7;
        public static final int CircleFlowIndicator_fadeOut = 4;
        public static final int CircleFlowIndicator_inactiveColor = 1;
        public static final int CircleFlowIndicator_inactiveType = 5;
        public static final int CircleFlowIndicator_radius = 2;
        public static final int[] ViewFlow = { 2130771968 };
        public static final int ViewFlow_sidebuffer = 0;
    }
}
