package com.talrorel.puppy.api.push;

public final class R {
  public static final class xml {
    public static final int file_paths=0x7f0c0000;
    public static final int network_security_config=0x7f0c0001;
  }
  public static final class styleable {
    public static final int[] RecyclerView= {
      0x010100c4, 0x010100f1, 0x7f010001, 0x7f010002,
      0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
      0x7f010007, 0x7f01000c, 0x7f01000d
    };
    public static final int RecyclerView_android_descendantFocusability=1;
    public static final int RecyclerView_android_orientation=0;
    public static final int RecyclerView_fastScrollEnabled=2;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable=3;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable=4;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable=5;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable=6;
    public static final int RecyclerView_layoutManager=7;
    public static final int RecyclerView_reverseLayout=8;
    public static final int RecyclerView_spanCount=9;
    public static final int RecyclerView_stackFromEnd=10;
    public static final int[] RockerView= {
      0x7f010000, 0x7f010008, 0x7f010009, 0x7f01000a,
      0x7f01000b
    };
    public static final int RockerView_areaBackground=0;
    public static final int RockerView_rockerBackground=1;
    public static final int RockerView_rockerCallBackMode=2;
    public static final int RockerView_rockerScale=3;
    public static final int RockerView_rockerSpeedLevel=4;
  }
  public static final class style {
    public static final int AppBaseTheme=0x7f0a0000;
    public static final int AppTheme=0x7f0a0001;
    public static final int BaseUnityTheme=0x7f0a0002;
    public static final int MyDialogStyle=0x7f0a0003;
    public static final int UnityThemeSelector=0x7f0a0004;
    public static final int UnityThemeSelector_Translucent=0x7f0a0005;
  }
  public static final class string {
    public static final int action_settings=0x7f090000;
    public static final int app_name=0x7f090001;
    public static final int camera_link_fail=0x7f090002;
    public static final int cancel=0x7f090003;
    public static final int command=0x7f090004;
    public static final int confirm=0x7f090005;
    public static final int exit=0x7f090006;
    public static final int exit_camera=0x7f090007;
    public static final int game_view_content_description=0x7f090008;
    public static final int hello_world=0x7f090009;
    public static final int hold_talk=0x7f09000a;
    public static final int record=0x7f09000b;
    public static final int record_failed=0x7f09000c;
    public static final int recording=0x7f09000d;
    public static final int recording_saved=0x7f09000e;
    public static final int savepic_succ=0x7f09000f;
    public static final int sound_off=0x7f090010;
    public static final int sound_on=0x7f090011;
    public static final int time_up_error=0x7f090012;
    public static final int title_activity_dd_main=0x7f090013;
    public static final int title_activity_some=0x7f090014;
    public static final int version_name=0x7f090015;
    public static final int video_view_controller_camera_switch_btn=0x7f090016;
    public static final int video_view_controller_capture_btn=0x7f090017;
    public static final int video_view_controller_flash_switch_btn=0x7f090018;
    public static final int waiting=0x7f090019;
    public static final int warnning_save_photo_failed=0x7f09001a;
  }
  public static final class mipmap {
    public static final int app_icon=0x7f080000;
    public static final int app_icon_round=0x7f080001;
  }
  public static final class menu {
    public static final int main=0x7f070000;
  }
  public static final class layout {
    public static final int activity_loading=0x7f060000;
    public static final int activity_main=0x7f060001;
    public static final int activity_test=0x7f060002;
    public static final int activity_test1=0x7f060003;
    public static final int activity_watch=0x7f060004;
    public static final int add_cid=0x7f060005;
    public static final int device_list=0x7f060006;
    public static final int fragment_remote_video=0x7f060007;
    public static final int fragment_test=0x7f060008;
    public static final int fragment_test_land=0x7f060009;
    public static final int fragment_test_port=0x7f06000a;
    public static final int jpush_popwin_layout=0x7f06000b;
    public static final int jpush_webview_layout=0x7f06000c;
  }
  public static final class id {
    public static final int CALL_BACK_MODE_MOVE=0x7f050000;
    public static final int CALL_BACK_MODE_STATE_CHANGE=0x7f050001;
    public static final int action_settings=0x7f050002;
    public static final int actionbarLayoutId=0x7f050003;
    public static final int bgkuang=0x7f050004;
    public static final int btn_back=0x7f050005;
    public static final int btn_backQp=0x7f050006;
    public static final int btn_full_screen_back=0x7f050007;
    public static final int camera_bottom_control=0x7f050008;
    public static final int commandBtn=0x7f050009;
    public static final int dev_cid=0x7f05000a;
    public static final int dev_pass=0x7f05000b;
    public static final int dev_user=0x7f05000c;
    public static final int devlist=0x7f05000d;
    public static final int fl_game=0x7f05000e;
    public static final int fragContainer=0x7f05000f;
    public static final int fragView=0x7f050010;
    public static final int fullWebView=0x7f050011;
    public static final int gryoBtn=0x7f050012;
    public static final int imgRichpushBtnBack=0x7f050013;
    public static final int imgView=0x7f050014;
    public static final int item_touch_helper_previous_elevation=0x7f050015;
    public static final int iv_full_screen=0x7f050016;
    public static final int iv_full_screen_gyroscope=0x7f050017;
    public static final int iv_full_screen_rockerXY=0x7f050018;
    public static final int iv_full_screen_video=0x7f050019;
    public static final int iv_full_screen_voice=0x7f05001a;
    public static final int iv_gyroscope=0x7f05001b;
    public static final int iv_gyroscope_txt=0x7f05001c;
    public static final int iv_video=0x7f05001d;
    public static final int iv_voice=0x7f05001e;
    public static final int leftBtn=0x7f05001f;
    public static final int linear_record_video_time=0x7f050020;
    public static final int linner_gyroscope=0x7f050021;
    public static final int linner_video=0x7f050022;
    public static final int linner_voice=0x7f050023;
    public static final int media_view=0x7f050024;
    public static final int pcw=0x7f050025;
    public static final int pcwBtn=0x7f050026;
    public static final int popLayoutId=0x7f050027;
    public static final int pushPrograssBar=0x7f050028;
    public static final int qpBtn=0x7f050029;
    public static final int recordBtn=0x7f05002a;
    public static final int recordTimeTxt=0x7f05002b;
    public static final int rightBtn=0x7f05002c;
    public static final int rlRichpushTitleBar=0x7f05002d;
    public static final int rl_camera_bottom_control=0x7f05002e;
    public static final int rl_full_screen_operate_section=0x7f05002f;
    public static final int rl_full_screent_title_bar=0x7f050030;
    public static final int rl_operate_section=0x7f050031;
    public static final int rl_title_bar=0x7f050032;
    public static final int rockerXY_View=0x7f050033;
    public static final int soundBtn=0x7f050034;
    public static final int surface_contain=0x7f050035;
    public static final int takePicBtn=0x7f050036;
    public static final int talkBtn=0x7f050037;
    public static final int talkBtnTest=0x7f050038;
    public static final int tuoluoyi=0x7f050039;
    public static final int tvRichpushTitle=0x7f05003a;
    public static final int wvPopwin=0x7f05003b;
    public static final int yuyin=0x7f05003c;
  }
  public static final class drawable {
    public static final int app_banner=0x7f040000;
    public static final int bg=0x7f040001;
    public static final int bg_rec_time=0x7f040002;
    public static final int dikuang=0x7f040003;
    public static final int dikuang_p=0x7f040004;
    public static final int fangda=0x7f040005;
    public static final int fanhui=0x7f040006;
    public static final int guanbi=0x7f040007;
    public static final int ic_launcher=0x7f040008;
    public static final int icon_back=0x7f040009;
    public static final int icon_circle_dot=0x7f04000a;
    public static final int icon_full_screen=0x7f04000b;
    public static final int icon_full_screen_back=0x7f04000c;
    public static final int icon_full_screen_control_panel=0x7f04000d;
    public static final int icon_full_screen_gyroscope=0x7f04000e;
    public static final int icon_full_screen_gyroscope_off=0x7f04000f;
    public static final int icon_full_screen_silence=0x7f040010;
    public static final int icon_full_screen_silence_off=0x7f040011;
    public static final int icon_full_screen_video=0x7f040012;
    public static final int icon_full_screen_video_off=0x7f040013;
    public static final int icon_full_screen_voice=0x7f040014;
    public static final int icon_full_screen_voice_off=0x7f040015;
    public static final int icon_gyroscope=0x7f040016;
    public static final int icon_gyroscope_off=0x7f040017;
    public static final int icon_title_camera=0x7f040018;
    public static final int icon_video=0x7f040019;
    public static final int icon_video_off=0x7f04001a;
    public static final int icon_voice=0x7f04001b;
    public static final int icon_voice_off=0x7f04001c;
    public static final int joy1=0x7f04001d;
    public static final int joy_di=0x7f04001e;
    public static final int jpush_ic_richpush_actionbar_back=0x7f04001f;
    public static final int jpush_ic_richpush_actionbar_divider=0x7f040020;
    public static final int jpush_richpush_btn_selector=0x7f040021;
    public static final int jpush_richpush_progressbar=0x7f040022;
    public static final int kuang=0x7f040023;
    public static final int loading_txt=0x7f040024;
    public static final int luzhi=0x7f040025;
    public static final int off=0x7f040026;
    public static final int on=0x7f040027;
    public static final int pcw=0x7f040028;
    public static final int text_gyroscope=0x7f040029;
    public static final int text_record_video=0x7f04002a;
    public static final int text_record_voice=0x7f04002b;
    public static final int tingzhiluzhi=0x7f04002c;
    public static final int tuoluoyi=0x7f04002d;
    public static final int xxthm=0x7f04002e;
    public static final int ycsp=0x7f04002f;
    public static final int yuyin=0x7f040030;
    public static final int zuo=0x7f040031;
  }
  public static final class dimen {
    public static final int activity_horizontal_margin=0x7f030000;
    public static final int activity_vertical_margin=0x7f030001;
    public static final int fastscroll_default_thickness=0x7f030002;
    public static final int fastscroll_margin=0x7f030003;
    public static final int fastscroll_minimum_range=0x7f030004;
    public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f030005;
    public static final int item_touch_helper_swipe_escape_max_velocity=0x7f030006;
    public static final int item_touch_helper_swipe_escape_velocity=0x7f030007;
  }
  public static final class color {
    public static final int black=0x7f020000;
    public static final int dark_gray=0x7f020001;
    public static final int gray=0x7f020002;
    public static final int title_red=0x7f020003;
    public static final int transparent=0x7f020004;
    public static final int white=0x7f020005;
  }
  public static final class attr {
    public static final int areaBackground=0x7f010000;
    public static final int fastScrollEnabled=0x7f010001;
    public static final int fastScrollHorizontalThumbDrawable=0x7f010002;
    public static final int fastScrollHorizontalTrackDrawable=0x7f010003;
    public static final int fastScrollVerticalThumbDrawable=0x7f010004;
    public static final int fastScrollVerticalTrackDrawable=0x7f010005;
    public static final int layoutManager=0x7f010006;
    public static final int reverseLayout=0x7f010007;
    public static final int rockerBackground=0x7f010008;
    public static final int rockerCallBackMode=0x7f010009;
    public static final int rockerScale=0x7f01000a;
    public static final int rockerSpeedLevel=0x7f01000b;
    public static final int spanCount=0x7f01000c;
    public static final int stackFromEnd=0x7f01000d;
  }
}
