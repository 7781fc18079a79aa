package com.zalvidor.shentu;

public final class R {
    public static final class attr {
        /**  Button bar button style
             <p>May be a reference to another resource, in the form
             "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
             or a theme attribute in the form
             "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
             */
        public static final int metaButtonBarButtonStyle = 0x7f010001;
        /**  Button bar style
             <p>May be a reference to another resource, in the form
             "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
             or a theme attribute in the form
             "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
             */
        public static final int metaButtonBarStyle = 0x7f010000;
    }
    public static final class color {
        public static final int black_overlay = 0x7f05000c;
        public static final int colorAccent = 0x7f050002;
        public static final int colorFont = 0x7f050003;
        public static final int colorFont2 = 0x7f050004;
        public static final int colorFont3 = 0x7f050005;
        public static final int colorFont4 = 0x7f050006;
        public static final int colorFont5 = 0x7f050007;
        public static final int colorFont6 = 0x7f050008;
        public static final int colorFont7 = 0x7f050009;
        public static final int colorFont8 = 0x7f05000a;
        public static final int colorFont9 = 0x7f05000b;
        public static final int colorPrimary = 0x7f050000;
        public static final int colorPrimaryDark = 0x7f050001;
        public static final int transparent = 0x7f05000d;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060000;
        public static final int activity_vertical_margin = 0x7f060001;
    }
    public static final class drawable {
        public static final int bg = 0x7f020000;
        public static final int black = 0x7f02008a;
        public static final int blue = 0x7f02008b;
        public static final int bottom_bg = 0x7f020001;
        public static final int btn_01 = 0x7f020002;
        public static final int btn_02 = 0x7f020003;
        public static final int cyan = 0x7f02008c;
        public static final int darkgray = 0x7f020088;
        public static final int dkgray = 0x7f020085;
        public static final int gray = 0x7f02008d;
        public static final int green = 0x7f02008e;
        public static final int hot_00003 = 0x7f020004;
        public static final int hot_00004 = 0x7f020005;
        public static final int hot_00005 = 0x7f020006;
        public static final int hot_00006 = 0x7f020007;
        public static final int image01 = 0x7f020009;
        public static final int image02 = 0x7f02000a;
        public static final int image03 = 0x7f02000b;
        public static final int image04 = 0x7f02000c;
        public static final int image05 = 0x7f02000d;
        public static final int image31 = 0x7f02000e;
        public static final int image32 = 0x7f02000f;
        public static final int image33 = 0x7f020010;
        public static final int image42 = 0x7f020011;
        public static final int image44 = 0x7f020012;
        public static final int image50 = 0x7f020013;
        public static final int image51 = 0x7f020014;
        public static final int image54 = 0x7f020015;
        public static final int image55 = 0x7f020016;
        public static final int image57 = 0x7f020017;
        public static final int image58 = 0x7f020018;
        public static final int image60 = 0x7f020019;
        public static final int image61 = 0x7f02001a;
        public static final int image62 = 0x7f02001b;
        public static final int image63 = 0x7f02001c;
        public static final int image65 = 0x7f02001d;
        public static final int image66 = 0x7f02001e;
        public static final int image69 = 0x7f02001f;
        public static final int image70 = 0x7f020020;
        public static final int image77 = 0x7f020021;
        public static final int launcher_1850000307 = 0x7f020022;
        public static final int launcher_1850000308 = 0x7f020023;
        public static final int launcher_1850000423 = 0x7f020024;
        public static final int launcher_1850000424 = 0x7f020025;
        public static final int launcher_1850300001 = 0x7f020026;
        public static final int launcher_1850300003 = 0x7f020027;
        public static final int launcher_1850600012 = 0x7f020028;
        public static final int launcher_1850600013 = 0x7f020029;
        public static final int launcher_1850600014 = 0x7f02002a;
        public static final int launcher_1850600021 = 0x7f02002b;
        public static final int launcher_1850600022 = 0x7f02002c;
        public static final int launcher_1850700000 = 0x7f02002d;
        public static final int launcher_1850700001 = 0x7f02002e;
        public static final int launcher_1851400025 = 0x7f02002f;
        public static final int launcher_1851400026 = 0x7f020030;
        public static final int launcher_1851400028 = 0x7f020031;
        public static final int launcher_1851400029 = 0x7f020032;
        public static final int launcher_1851400075 = 0x7f020033;
        public static final int launcher_1851400076 = 0x7f020034;
        public static final int launcher_1851400077 = 0x7f020035;
        public static final int launcher_1851400078 = 0x7f020036;
        public static final int launcher_1851400079 = 0x7f020037;
        public static final int launcher_1851400080 = 0x7f020038;
        public static final int launcher_1851400082 = 0x7f020039;
        public static final int launcher_1851400083 = 0x7f02003a;
        public static final int launcher_1851400085 = 0x7f02003b;
        public static final int launcher_1851400090 = 0x7f02003c;
        public static final int launcher_1851400091 = 0x7f02003d;
        public static final int launcher_1851400092 = 0x7f02003e;
        public static final int launcher_1851400093 = 0x7f02003f;
        public static final int launcher_1851400094 = 0x7f020040;
        public static final int launcher_1851400095 = 0x7f020041;
        public static final int launcher_1851400096 = 0x7f020042;
        public static final int launcher_1851400098 = 0x7f020043;
        public static final int launcher_1851400099 = 0x7f020044;
        public static final int launcher_1851400101 = 0x7f020045;
        public static final int launcher_1851400102 = 0x7f020046;
        public static final int launcher_1851400103 = 0x7f020047;
        public static final int launcher_1851400104 = 0x7f020048;
        public static final int launcher_1851400106 = 0x7f020049;
        public static final int launcher_1851400107 = 0x7f02004a;
        public static final int launcher_1851400108 = 0x7f02004b;
        public static final int launcher_1851400109 = 0x7f02004c;
        public static final int lightgreen = 0x7f020089;
        public static final int loading_round = 0x7f02004d;
        public static final int ltgray = 0x7f02008f;
        public static final int magenta = 0x7f020090;
        public static final int new_00001 = 0x7f02004e;
        public static final int new_00002 = 0x7f02004f;
        public static final int new_00003 = 0x7f020050;
        public static final int new_00004 = 0x7f020051;
        public static final int red = 0x7f020091;
        public static final int st_animation_hot = 0x7f020052;
        public static final int st_animation_new = 0x7f020053;
        public static final int st_bg = 0x7f020054;
        public static final int st_bg1 = 0x7f020055;
        public static final int st_image_001 = 0x7f020056;
        public static final int st_image_002 = 0x7f020057;
        public static final int st_image_003 = 0x7f020058;
        public static final int st_image_004 = 0x7f020059;
        public static final int st_image_005 = 0x7f02005a;
        public static final int st_image_006 = 0x7f02005b;
        public static final int st_image_007 = 0x7f02005c;
        public static final int st_image_008 = 0x7f02005d;
        public static final int st_image_009 = 0x7f02005e;
        public static final int st_image_010 = 0x7f02005f;
        public static final int st_image_011 = 0x7f020060;
        public static final int st_image_012 = 0x7f020061;
        public static final int st_image_013 = 0x7f020062;
        public static final int st_image_014 = 0x7f020063;
        public static final int st_image_015 = 0x7f020064;
        public static final int st_image_016 = 0x7f020065;
        public static final int st_image_028 = 0x7f020066;
        public static final int st_image_043 = 0x7f020067;
        public static final int st_image_044 = 0x7f020068;
        public static final int st_image_072 = 0x7f020069;
        public static final int st_image_080 = 0x7f02006a;
        public static final int st_image_081 = 0x7f02006b;
        public static final int st_image_082 = 0x7f02006c;
        public static final int st_image_083 = 0x7f02006d;
        public static final int st_image_084 = 0x7f02006e;
        public static final int st_image_085 = 0x7f02006f;
        public static final int st_image_086 = 0x7f020070;
        public static final int st_image_087 = 0x7f020071;
        public static final int st_image_088 = 0x7f020072;
        public static final int st_image_089 = 0x7f020073;
        public static final int st_image_090 = 0x7f020074;
        public static final int st_image_091 = 0x7f020075;
        public static final int st_image_092 = 0x7f020076;
        public static final int st_image_093 = 0x7f020077;
        public static final int st_image_094 = 0x7f020078;
        public static final int st_image_095 = 0x7f020079;
        public static final int st_image_096 = 0x7f02007a;
        public static final int st_image_097 = 0x7f02007b;
        public static final int st_image_098 = 0x7f02007c;
        public static final int st_image_099 = 0x7f02007d;
        public static final int st_image_100 = 0x7f02007e;
        public static final int st_image_101 = 0x7f02007f;
        public static final int st_image_102 = 0x7f020080;
        public static final int st_image_103 = 0x7f020081;
        public static final int st_image_200 = 0x7f020082;
        public static final int st_image_201 = 0x7f020083;
        public static final int transparent = 0x7f020092;
        public static final int white = 0x7f020087;
        public static final int yello = 0x7f020086;
        public static final int yellow = 0x7f020093;
        public static final int zalvidor_logo = 0x7f020084;
    }
    public static final class id {
        public static final int BottomRelative = 0x7f090017;
        public static final int Btn0 = 0x7f09007f;
        public static final int Btn1 = 0x7f090081;
        public static final int Btn2 = 0x7f090083;
        public static final int Btn3 = 0x7f090085;
        public static final int Btn4 = 0x7f090086;
        public static final int BtnAcceptUserProtocol = 0x7f09003c;
        public static final int BtnAddQQ = 0x7f090030;
        public static final int BtnBack = 0x7f09004c;
        public static final int BtnCancel = 0x7f09001a;
        public static final int BtnClose = 0x7f09006e;
        public static final int BtnCloseContactUs = 0x7f090038;
        public static final int BtnCloseNotice = 0x7f090071;
        public static final int BtnCloseProtocol = 0x7f09003e;
        public static final int BtnContact = 0x7f09004d;
        public static final int BtnCopyWebsite = 0x7f090036;
        public static final int BtnCopyWx = 0x7f090033;
        public static final int BtnNotice = 0x7f09005b;
        public static final int BtnOk = 0x7f090019;
        public static final int BtnRecentLogin = 0x7f090075;
        public static final int BtnStartGame = 0x7f09004e;
        public static final int BtnStartGame2 = 0x7f090056;
        public static final int BtnStartGame3 = 0x7f090087;
        public static final int CenterRelative = 0x7f090016;
        public static final int CenterRelative2 = 0x7f090052;
        public static final int CheckBoxUserProtocol = 0x7f090054;
        public static final int CheckBoxUserProtocol2 = 0x7f090064;
        public static final int CheckBoxUserProtocol3 = 0x7f090051;
        public static final int ExpandableListViewServer = 0x7f090045;
        public static final int GridViewBottom = 0x7f090066;
        public static final int GridViewServer = 0x7f09007d;
        public static final int GridViewTop = 0x7f090067;
        public static final int ImageBg = 0x7f090002;
        public static final int ImageBgChild = 0x7f090000;
        public static final int ImageBtnLastServer = 0x7f09005e;
        public static final int ImageHot = 0x7f090007;
        public static final int ImageIndicator = 0x7f090004;
        public static final int ImageIsNew = 0x7f09000c;
        public static final int ImageIsRecommand = 0x7f09000d;
        public static final int ImageNoticeBG = 0x7f09007b;
        public static final int ImageServerStatus = 0x7f090061;
        public static final int ImageStar = 0x7f09000a;
        public static final int ImageStatus = 0x7f09000b;
        public static final int InnerCenterRelative = 0x7f090046;
        public static final int InnerLeftRelative = 0x7f090043;
        public static final int InnerRightRelative = 0x7f090049;
        public static final int LabelAppVersion = 0x7f090041;
        public static final int LabelAppVersion3 = 0x7f09008c;
        public static final int LabelProtocolTitle = 0x7f09003a;
        public static final int LabelServerName = 0x7f09005f;
        public static final int LabelServerStatus = 0x7f090060;
        public static final int LabelSoVersion = 0x7f090042;
        public static final int LabelSoVersion3 = 0x7f09008d;
        public static final int LableDesc = 0x7f090062;
        public static final int LableUserProtocol = 0x7f090055;
        public static final int LabelUserProtocol2 = 0x7f090063;
        public static final int LabelUserProtocol3 = 0x7f090050;
        public static final int LabelVersionCode = 0x7f090053;
        public static final int LayoutBottom = 0x7f09005d;
        public static final int LayoutSelectServer = 0x7f090065;
        public static final int LayoutSingle3 = 0x7f090072;
        public static final int LayoutTop = 0x7f09005a;
        public static final int LayoutUserAgreement = 0x7f090039;
        public static final int LayputNotice = 0x7f09006f;
        public static final int LinearVertical = 0x7f090014;
        public static final int ListViewCenter = 0x7f090048;
        public static final int ListViewLeft = 0x7f09004f;
        public static final int ListViewLeftBottom = 0x7f090077;
        public static final int ListViewRight = 0x7f09004b;
        public static final int LoadingBar = 0x7f09002b;
        public static final int MainActivity = 0x7f09000e;
        public static final int RB = 0x7f09007a;
        public static final int RBB = 0x7f090073;
        public static final int RC = 0x7f090078;
        public static final int RL = 0x7f090074;
        public static final int RLC = 0x7f090088;
        public static final int RR = 0x7f090079;
        public static final int RR1 = 0x7f09007e;
        public static final int RR2 = 0x7f090080;
        public static final int RR3 = 0x7f090082;
        public static final int RR4 = 0x7f090084;
        public static final int Relative2 = 0x7f09003f;
        public static final int RelativeParent = 0x7f090005;
        public static final int SViewEdition = 0x7f09008a;
        public static final int SViewProtocol = 0x7f09003b;
        public static final int TextChild = 0x7f090001;
        public static final int TextComplaint = 0x7f090037;
        public static final int TextContent = 0x7f090018;
        public static final int TextDesc = 0x7f090009;
        public static final int TextExplain = 0x7f09002c;
        public static final int TextLebelAllSeverTitle = 0x7f090058;
        public static final int TextLebelRecentLogin = 0x7f090057;
        public static final int TextLoginTitle = 0x7f090015;
        public static final int TextMessage = 0x7f09008e;
        public static final int TextNotice = 0x7f090070;
        public static final int TextParent = 0x7f090003;
        public static final int TextProcess = 0x7f090027;
        public static final int TextProcess1 = 0x7f09001d;
        public static final int TextProcess2 = 0x7f090023;
        public static final int TextQQ = 0x7f09002f;
        public static final int TextQQDesc = 0x7f09002e;
        public static final int TextTime = 0x7f090008;
        public static final int TextTipSelectAgent = 0x7f090059;
        public static final int TextTitle = 0x7f090006;
        public static final int TextTitle1 = 0x7f09001b;
        public static final int TextTitle2 = 0x7f09001c;
        public static final int TextTitle3 = 0x7f090021;
        public static final int TextTitle4 = 0x7f090022;
        public static final int TextUserAgreement = 0x7f09003d;
        public static final int TextWebsite = 0x7f090035;
        public static final int TextWebsiteDesc = 0x7f090034;
        public static final int TextWechat = 0x7f090032;
        public static final int TextWechatDesc = 0x7f090031;
        public static final int TopRelative = 0x7f090040;
        public static final int app_bg = 0x7f09008f;
        public static final int btnContactUs = 0x7f09005c;
        public static final int imageViewBg = 0x7f090028;
        public static final int imageViewBg1 = 0x7f09001e;
        public static final int imageViewBg2 = 0x7f090024;
        public static final int imageViewGlow = 0x7f09002a;
        public static final int imageViewGlow1 = 0x7f090020;
        public static final int imageViewGlow2 = 0x7f090026;
        public static final int imageViewProgressBar = 0x7f090029;
        public static final int imageViewProgressBar1 = 0x7f09001f;
        public static final int imageViewProgressBar2 = 0x7f090025;
        public static final int imageViewTitleBg = 0x7f090076;
        public static final int imageView = 0x7f090044;
        public static final int imageView10 = 0x7f09006d;
        public static final int imageView2 = 0x7f090047;
        public static final int imageView3 = 0x7f09004a;
        public static final int imageView8 = 0x7f090069;
        public static final int imageView9 = 0x7f09006b;
        public static final int textContent = 0x7f09008b;
        public static final int textNotice = 0x7f09007c;
        public static final int textTitle = 0x7f090089;
        public static final int textView10 = 0x7f09006c;
        public static final int textView4 = 0x7f090068;
        public static final int textView5 = 0x7f09006a;
        public static final int layoutAgentList = 0x7f09000f;
        public static final int layoutContactUS = 0x7f09002d;
        public static final int layoutMultiServerList = 0x7f090010;
        public static final int layoutSingleServerList = 0x7f090011;
        public static final int layoutSingleServerList2 = 0x7f090012;
        public static final int layoutSingleServerList3 = 0x7f090013;
    }
    public static final class layout {
        public static final int activity_logo = 0x7f030000;
        public static final int expandablelistview_child = 0x7f030001;
        public static final int expandablelistview_parent = 0x7f030002;
        public static final int listview_agent = 0x7f030003;
        public static final int listview_center = 0x7f030004;
        public static final int listview_center2 = 0x7f030005;
        public static final int listview_center3 = 0x7f030006;
        public static final int listview_left = 0x7f030007;
        public static final int pay_result = 0x7f030008;
        public static final int st_activity_main = 0x7f030009;
        public static final int st_dialog_custom_alert = 0x7f03000a;
        public static final int st_dialog_download = 0x7f03000b;
        public static final int st_dialog_download_apk = 0x7f03000c;
        public static final int st_dialog_progress = 0x7f03000d;
        public static final int st_dialog_service_center = 0x7f03000e;
        public static final int st_dialog_userprotocol = 0x7f03000f;
        public static final int st_fragment_agent_list = 0x7f030010;
        public static final int st_fragment_multi_server_list = 0x7f030011;
        public static final int st_fragment_single_server_list = 0x7f030012;
        public static final int st_fragment_single_server_list2 = 0x7f030013;
        public static final int st_fragment_single_server_list3 = 0x7f030014;
        public static final int st_grid_view_adapter_style3 = 0x7f030015;
        public static final int st_gridview_adapter = 0x7f030016;
        public static final int st_listview_servergroup = 0x7f030017;
        public static final int st_toast_view = 0x7f030018;
    }
    public static final class string {
        public static final int accept_protocol = 0x7f070019;
        public static final int agree_user_protocol = 0x7f070018;
        public static final int alert_title = 0x7f070013;
        public static final int app_name = 0x7f070000;
        public static final int btn_cancel = 0x7f070014;
        public static final int btn_check_copy = 0x7f070011;
        public static final int btn_check_save = 0x7f070012;
        public static final int btn_close = 0x7f070023;
        public static final int btn_login = 0x7f07000e;
        public static final int btn_ok = 0x7f070015;
        public static final int btn_register = 0x7f07000f;
        public static final int btn_repair_check = 0x7f070006;
        public static final int btn_repair_fast = 0x7f070004;
        public static final int btn_repair_full = 0x7f070005;
        public static final int check_title = 0x7f070010;
        public static final int download_apk = 0x7f070017;
        public static final int dummy_button = 0x7f07001c;
        public static final int dummy_content = 0x7f07001d;
        public static final int login = 0x7f07000a;
        public static final int login_explain = 0x7f07000d;
        public static final int login_name_hint = 0x7f07000b;
        public static final int login_pwd_hint = 0x7f07000c;
        public static final int protocol_title = 0x7f07001a;
        public static final int repair_explain1 = 0x7f070007;
        public static final int repair_explain2 = 0x7f070008;
        public static final int repair_explain3 = 0x7f070009;
        public static final int repair_title = 0x7f070003;
        public static final int search_hint = 0x7f070002;
        public static final int select_server = 0x7f070001;
        public static final int service_center = 0x7f07001e;
        public static final int service_phone = 0x7f070020;
        public static final int service_qq = 0x7f070021;
        public static final int service_website = 0x7f070022;
        public static final int service_wx = 0x7f07001f;
        public static final int tip_first_select_agent = 0x7f070016;
        public static final int title_activity_select_server = 0x7f07001b;
    }
    public static final class style {
        public static final int DialogNoTitle = 0x7f080002;
        public static final int Transparent = 0x7f080003;
        public static final int FullscreenTheme = 0x7f080001;
        public static final int NavPage = 0x7f080000;
        public static final int translucent = 0x7f080004;
    }
    public static final class styleable {
        /** Attributes that can be used with a ButtonBarContainerTheme.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ButtonBarContainerTheme_metaButtonBarButtonStyle com.zalvidor.shentu:metaButtonBarButtonStyle}</code></td><td>  Button bar button style
             <p>May be a reference to another resource, in the form
             "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
             or a theme attribute in the form
             "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
             </td></tr>
           <tr><td><code>{@link #ButtonBarContainerTheme_metaButtonBarStyle com.zalvidor.shentu:metaButtonBarStyle}</code></td><td>  Button bar style
             <p>May be a reference to another resource, in the form
             "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
             or a theme attribute in the form
             "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
             </td></tr>
           </table>
           @see #ButtonBarContainerTheme_metaButtonBarButtonStyle
           @see #ButtonBarContainerTheme_metaButtonBarStyle
         */
        public static final int[] ButtonBarContainerTheme = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.zalvidor.shentu.R.attr#metaButtonBarButtonStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.


          <p>May be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
          or a theme attribute in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
               @attr name com.zalvidor.shentu:metaButtonBarButtonStyle
        */
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
        /**
          <p>This symbol is the offset where the {@link com.zalvidor.shentu.R.attr#metaButtonBarStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.


          <p>May be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
          or a theme attribute in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
               @attr name com.zalvidor.shentu:metaButtonBarStyle
        */
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
    }
    public static final class xml {
        public static final int provider_paths = 0x7f040000;
        public static final int st_btn_back = 0x7f040001;
        public static final int st_btn_back_1 = 0x7f040002;
        public static final int st_btn_center = 0x7f040003;
        public static final int st_btn_center_1 = 0x7f040004;
        public static final int st_btn_close = 0x7f040005;
        public static final int st_btn_common = 0x7f040006;
        public static final int st_btn_custom_alert = 0x7f040007;
        public static final int st_btn_edition = 0x7f040008;
        public static final int st_btn_recent_login = 0x7f040009;
        public static final int st_btn_search = 0x7f04000a;
        public static final int st_btn_start_game = 0x7f04000b;
        public static final int st_btn_start_game_1 = 0x7f04000c;
        public static final int st_btn_start_game_big = 0x7f04000d;
        public static final int st_clip_progressbar_1 = 0x7f04000e;
        public static final int st_clip_progressbar_2 = 0x7f04000f;
        public static final int st_clip_progressbar_3 = 0x7f040010;
        public static final int st_image_bg_bitmap = 0x7f040011;
        public static final int st_toast_shape = 0x7f040012;
    }
}
