package pl.oblevia.catdancer;

/** Automatically generated file. DO NOT MODIFY */
public final class R {

    public static final class array {
        public static final int background_labels=0x7f060001;
        public static final int background_values=0x7f060000;
        public static final int headdress=0x7f060002;
        public static final int headdress_values=0x7f060003;
        public static final int neck=0x7f060004;
        public static final int neck_values=0x7f060005;
    }
    public static final class attr {
        public static final int buttonBarButtonStyle=0x7f010001;
        public static final int buttonBarStyle=0x7f010000;
        public static final int font=0x7f010002;
    }
    public static final class color {
        public static final int black_overlay=0x7f070000;
        public static final int summary_blue=0x7f070004;
        public static final int sysPink=0x7f070003;
        public static final int sysTransparent=0x7f070001;
        public static final int sysWhite=0x7f070002;
        public static final int white=0x7f070005;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080001;
        public static final int activity_vertical_margin=0x7f080002;
        public static final int textMargin=0x7f080000;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int button1=0x7f020001;
        public static final int button2=0x7f020002;
        public static final int button3=0x7f020003;
        public static final int button4=0x7f020004;
        public static final int button5=0x7f020005;
        public static final int button6=0x7f020006;
        public static final int button7=0x7f020007;
        public static final int close=0x7f020008;
        public static final int en_generic_rgb_wo_60=0x7f020009;
        public static final int funnyapps=0x7f02000a;
        public static final int google_play_store_96=0x7f02000b;
        public static final int ic_cat=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
        public static final int ic_piggy=0x7f02000e;
        public static final int ic_puppy=0x7f02000f;
        public static final int ic_rose=0x7f020010;
        public static final int noads=0x7f020011;
        public static final int playwithcat=0x7f020012;
        public static final int setwallpaper=0x7f020013;
    }
    public static final class id {
        public static final int action_settings=0x7f0b001e;
        public static final int button1=0x7f0b0005;
        public static final int button2=0x7f0b0006;
        public static final int button3=0x7f0b0007;
        public static final int button4=0x7f0b0008;
        public static final int button5=0x7f0b0009;
        public static final int button6=0x7f0b0003;
        public static final int button7=0x7f0b0002;
        public static final int buttonBuy=0x7f0b000c;
        public static final int buttonClose=0x7f0b000b;
        public static final int catDrawableView=0x7f0b0000;
        public static final int close=0x7f0b0016;
        public static final int funnyapps=0x7f0b0015;
        public static final int icon=0x7f0b000d;
        public static final int launch_application=0x7f0b0013;
        public static final int linearLayout1=0x7f0b000f;
        public static final int linearLayoutButton6=0x7f0b0001;
        public static final int linearLayoutButtons1to5=0x7f0b0004;
        public static final int linearLayout_dummy1=0x7f0b000e;
        public static final int linearLayout_dummy2=0x7f0b0017;
        public static final int linearLayout_dummy3=0x7f0b0010;
        public static final int linearLayout_dummy4=0x7f0b0011;
        public static final int linkPreferenceIcon=0x7f0b0018;
        public static final int remove_ads=0x7f0b0014;
        public static final int seekBarPrefBarContainer=0x7f0b001d;
        public static final int seekBarPrefUnitsLeft=0x7f0b001c;
        public static final int seekBarPrefUnitsRight=0x7f0b001a;
        public static final int seekBarPrefValue=0x7f0b001b;
        public static final int set_wallpaper=0x7f0b0012;
        public static final int textView1=0x7f0b000a;
        public static final int txvLinkDescription=0x7f0b0019;
    }
    public static final class layout {
        public static final int activity_talking_cat=0x7f030000;
        public static final int alert_activity=0x7f030001;
        public static final int getfullversion_activity=0x7f030002;
        public static final int icon_preference=0x7f030003;
        public static final int launcher_activity=0x7f030004;
        public static final int link_preference=0x7f030005;
        public static final int main=0x7f030006;
        public static final int seek_bar_preference=0x7f030007;
        public static final int simple_list_item_2=0x7f030008;
        public static final int textview_preferencecategory=0x7f030009;
    }
    public static final class menu {
        public static final int talking_cat=0x7f0a0000;
    }
    public static final class string {
        public static final int action_settings=0x7f05001d;
        public static final int adjust_volume=0x7f050003;
        public static final int app_files_scaleandcrop_finished=0x7f05000b;
        public static final int app_files_scaleandcrop_pending=0x7f05000a;
        public static final int app_files_scaleandcrop_problem=0x7f05000c;
        public static final int app_name=0x7f050001;
        public static final int arleady_owned=0x7f050019;
        public static final int close_button=0x7f050014;
        public static final int description=0x7f050005;
        public static final int download_files_info=0x7f05001b;
        public static final int download_for_free=0x7f050006;
        public static final int getInstructions=0x7f050017;
        public static final int getfullversionMilk_info=0x7f050018;
        public static final int getfullversion_info=0x7f050016;
        public static final int hello=0x7f050000;
        public static final int hello_world=0x7f05001e;
        public static final int image=0x7f050021;
        public static final int launch_application_button=0x7f050012;
        public static final int launcher_title=0x7f050010;
        public static final int message1=0x7f050023;
        public static final int message2=0x7f050024;
        public static final int message3=0x7f050025;
        public static final int message4=0x7f050026;
        public static final int message5=0x7f050027;
        public static final int message6=0x7f050028;
        public static final int message7=0x7f050029;
        public static final int mobilecore_id=0x7f050020;
        public static final int more_free_apps=0x7f050009;
        public static final int notNow=0x7f05001c;
        public static final int notification_info=0x7f050004;
        public static final int recomended_free_apps=0x7f050015;
        public static final int remove_ads_button=0x7f050013;
        public static final int select_background=0x7f05000d;
        public static final int select_headdress=0x7f05000e;
        public static final int select_neck=0x7f05000f;
        public static final int set_wallpaper_button=0x7f050011;
        public static final int title_activity_in_app_billing=0x7f05001a;
        public static final int title_activity_talking_cat=0x7f05001f;
        public static final int trade_mark=0x7f050022;
        public static final int view_other_apps=0x7f050008;
        public static final int volume=0x7f050002;
        public static final int wallpaper_settings=0x7f050007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int ButtonBar=0x7f090003;
        public static final int ButtonBarButton=0x7f090004;
        public static final int FullscreenTheme=0x7f090002;
        public static final int Theme_Dialog_NoTitle=0x7f090005;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme={
            0x7f010000, 0x7f010001
        };
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle=1;
        public static final int ButtonBarContainerTheme_buttonBarStyle=0;
        public static final int[] pl_oblevia_talkingcat_util_FontableButton={
            0x7f010002
        };
        public static final int pl_oblevia_talkingcat_util_FontableButton_font=0;
        public static final int[] pl_oblevia_talkingcat_util_FontableTextView={
            0x7f010002
        };
        public static final int pl_oblevia_talkingcat_util_FontableTextView_font=0;
    }
    public static final class xml {
        public static final int talking_cat_wallpapper=0x7f040000;
        public static final int talking_cat_wallpapper_settings=0x7f040001;
    }
}
