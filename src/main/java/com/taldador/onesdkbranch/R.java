package com.taldador.onesdkbranch;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int VerificationCode = 2131230734;
        public static final int accountPrompt = 2131230769;
        public static final int accountPromptText = 2131230770;
        public static final int nb_sdk_bar_fl = 2131231073;
        public static final int accountText = 2131230771;
        public static final int autoLoginTitle = 2131230808;
        public static final int backBtn = 2131230810;
        public static final int bar = 2131230811;
        public static final int bindBtn = 2131230816;
        public static final int btn1 = 2131230826;
        public static final int btn2 = 2131230827;
        public static final int btn3 = 2131230828;
        public static final int btn4 = 2131230829;
        public static final int btn5 = 2131230830;
        public static final int btn6 = 2131230831;
        public static final int btnsLayout = 2131230832;
        public static final int claimed = 2131230853;
        public static final int clearBtn = 2131230854;
        public static final int closeBtn = 2131230859;
        public static final int code = 2131230860;
        public static final int confirmBtn = 2131230873;
        public static final int copyBtn = 2131230881;
        public static final int createAccount = 2131230884;
        public static final int exitBtn = 2131230929;
        public static final int facebookBtn = 2131230933;
        public static final int forceBindBtn = 2131230947;
        public static final int forgetPassword = 2131230949;
        public static final int getBtn = 2131230952;
        public static final int goText = 2131230955;
        public static final int googleBtn = 2131230957;
        public static final int guestLoginBtn = 2131230962;
        public static final int idPrompt = 2131230972;
        public static final int idPromptText = 2131230973;
        public static final int infobg = 2131230979;
        public static final int layout = 2131230989;
        public static final int layout1 = 2131230990;
        public static final int layout2 = 2131230991;
        public static final int layout3 = 2131230992;
        public static final int loadTexture = 2131231001;
        public static final int loadingView = 2131231002;
        public static final int loginBg = 2131231003;
        public static final int loginSubmitBtn = 2131231004;
        public static final int loginToast = 2131231005;
        public static final int modifyBtn = 2131231031;
        public static final int modifyNicknameBtn = 2131231032;
        public static final int nickName = 2131231077;
        public static final int namePrompt = 2131231064;
        public static final int namePrompttText = 2131231065;
        public static final int newPasswordText = 2131231076;
        public static final int okBtn = 2131231085;
        public static final int passwordText = 2131231097;
        public static final int passwordText1 = 2131231098;
        public static final int passwordText2 = 2131231099;
        public static final int payBtn = 2131231103;
        public static final int pop = 2131231107;
        public static final int registerBtn = 2131231116;
        public static final int reward1 = 2131231118;
        public static final int reward2 = 2131231119;
        public static final int reward3 = 2131231120;
        public static final int reward4 = 2131231121;
        public static final int reward5 = 2131231122;
        public static final int rewards = 2131231123;
        public static final int screenshotBtn = 2131231135;
        public static final int switchBtn = 2131231190;
        public static final int showText = 2131231157;
        public static final int smallbg = 2131231163;
        public static final int text = 2131231209;
        public static final int tishi = 2131231226;
        public static final int title = 2131231227;
        public static final int titleText = 2131231229;
        public static final int unBindBtn = 2131231244;
        public static final int webView = 2131231257;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_onesdkbranch_force_bind = 2131427356;
        public static final int activity_onesdkbranch_force_bind_reward = 2131427357;
        public static final int activity_onesdkbranch_forget = 2131427358;
        public static final int activity_onesdkbranch_loading = 2131427359;
        public static final int activity_onesdkbranch_login = 2131427360;
        public static final int activity_onesdkbranch_modify_nickname = 2131427361;
        public static final int activity_onesdkbranch_openweb = 2131427362;
        public static final int activity_onesdkbranch_register = 2131427363;
        public static final int activity_onesdkbranch_syfloat = 2131427364;
        public static final int activity_onesdkbranch_tips = 2131427365;
        public static final int activity_onesdkbranch_userinfo = 2131427366;

        private layout() {
        }
    }

    public static final class string {
        public static final int Account = 2131623936;
        public static final int AccountTip = 2131623937;
        public static final int Cancel = 2131623938;
        public static final int Claimed = 2131623939;
        public static final int Confirm = 2131623940;
        public static final int Delete = 2131623941;
        public static final int Forget = 2131623942;
        public static final int ForgetPassword = 2131623943;
        public static final int Guest = 2131623949;
        public static final int H5PayFailed = 2131623950;
        public static final int IDAutoLogining = 2131623951;
        public static final int IDTip = 2131623952;
        public static final int IDloginFailed = 2131623953;
        public static final int Info = 2131623954;
        public static final int Logout = 2131623955;
        public static final int Modify = 2131623956;
        public static final int ModifyAccount = 2131623957;
        public static final int ModifyNickname = 2131623958;
        public static final int NameTip = 2131623959;
        public static final int Password = 2131623960;
        public static final int Register = 2131623961;
        public static final int Reminder = 2131623962;
        public static final int Reward = 2131623963;
        public static final int UserNameTip = 2131623964;
        public static final int accountDeletion = 2131623992;
        public static final int adjustcodeisnull = 2131623994;
        public static final int autologin = 2131624000;
        public static final int billingClientNoReady = 2131624001;
        public static final int bind = 2131624002;
        public static final int buzhichipay = 2131624005;
        public static final int changeNickname = 2131624013;
        public static final int changePassword = 2131624014;
        public static final int changePasswordTitle = 2131624015;
        public static final int characters = 2131624020;
        public static final int clearAccountFailed = 2131624022;
        public static final int confirmPassword = 2131624065;
        public static final int copyText = 2131624066;
        public static final int copyed = 2131624067;
        public static final int createAccount = 2131624068;
        public static final int deleteAccount = 2131624069;
        public static final int enterAccount = 2131624070;
        public static final int enterCode = 2131624071;
        public static final int enterEmail = 2131624072;
        public static final int enterNewNickname = 2131624073;
        public static final int enterPassword = 2131624074;
        public static final int enterPasswordResgister = 2131624075;
        public static final int exitFailed = 2131624077;
        public static final int facebookAutoLogining = 2131624081;
        public static final int facebookloginFailed = 2131624084;
        public static final int facebooklogincancel = 2131624085;
        public static final int facebookloginfailed = 2131624086;
        public static final int forceBindSu = 2131624088;
        public static final int forcebind = 2131624089;
        public static final int forcebindtishi = 2131624090;
        public static final int forgetPasswordInfo = 2131624091;
        public static final int forgetPasswordLogin = 2131624092;
        public static final int getCode = 2131624094;
        public static final int giftCode = 2131624095;
        public static final int googleAutoLogining = 2131624096;
        public static final int googleloginFailed = 2131624098;
        public static final int googleloginfailed = 2131624099;
        public static final int googlepaybilling_unavailable = 2131624100;
        public static final int googlepaydeveloper_error = 2131624101;
        public static final int googlepayerror = 2131624102;
        public static final int googlepayitem_already_owned = 2131624103;
        public static final int googlepayitem_not_owned = 2131624104;
        public static final int googlepayitem_unavailable = 2131624105;
        public static final int googlepaynotsku = 2131624106;
        public static final int googlepayorderfailed = 2131624107;
        public static final int googlepayservice_unavailable = 2131624108;
        public static final int googlepayuser_canceled = 2131624109;
        public static final int guestAutoLogining = 2131624110;
        public static final int guestloginFailed = 2131624111;
        public static final int idFailed = 2131624114;
        public static final int interfaceFailed = 2131624115;
        public static final int interfaceNameFailed = 2131624116;
        public static final int loading = 2131624119;
        public static final int loggedOut = 2131624120;
        public static final int login = 2131624121;
        public static final int loginBtnTitle = 2131624122;
        public static final int loginIn = 2131624123;
        public static final int loginInAccount = 2131624124;
        public static final int loginInPassword = 2131624125;
        public static final int longaccount = 2131624126;
        public static final int longpassword = 2131624127;
        public static final int modifyAccountSuccess = 2131624163;
        public static final int mustemail = 2131624200;
        public static final int nickNameLengthToast = 2131624201;
        public static final int noAllSuccess = 2131624202;
        public static final int noFacebookMamager = 2131624203;
        public static final int noGoogleMamager = 2131624204;
        public static final int noLoginListener = 2131624205;
        public static final int noPackageType = 2131624206;
        public static final int noPayListener = 2131624207;
        public static final int noPrice = 2131624208;
        public static final int noSwitchAccountListener = 2131624209;
        public static final int noaccount = 2131624210;
        public static final int noadPayId = 2131624211;
        public static final int noadjustState = 2131624212;
        public static final int noadjustToken = 2131624213;
        public static final int noagreementaccount = 2131624214;
        public static final int noagreementpassword = 2131624215;
        public static final int noappid = 2131624216;
        public static final int noappkey = 2131624217;
        public static final int nochannelId = 2131624218;
        public static final int nocode = 2131624219;
        public static final int nofbAppID = 2131624220;
        public static final int nofbScheme = 2131624221;
        public static final int nofbToken = 2131624222;
        public static final int nogameGrade = 2131624223;
        public static final int nogoogleclientid = 2131624224;
        public static final int nolengthcode = 2131624225;
        public static final int nonetwork = 2131624226;
        public static final int nonickName = 2131624227;
        public static final int nonumcode = 2131624228;
        public static final int nooid = 2131624229;
        public static final int nopassword = 2131624230;
        public static final int nopayCode = 2131624231;
        public static final int noplatformId = 2131624232;
        public static final int noplayerId = 2131624233;
        public static final int noplayerName = 2131624234;
        public static final int noproducteState = 2131624235;
        public static final int noroleId = 2131624236;
        public static final int noserverId = 2131624237;
        public static final int noshouquan = 2131624238;
        public static final int nosid = 2131624239;
        public static final int notPackageType = 2131624240;
        public static final int notadjustState = 2131624241;
        public static final int notproducteState = 2131624242;
        public static final int nozhengqueisapk = 2131624243;
        public static final int nozoneId = 2131624244;
        public static final int nozoneName = 2131624245;
        public static final int nullNickName = 2131624246;
        public static final int orderFailed = 2131624247;
        public static final int orderNumberZero = 2131624248;
        public static final int pay = 2131624255;
        public static final int payFailed = 2131624256;
        public static final int paysuccess = 2131624257;
        public static final int photoAlbum = 2131624258;
        public static final int productIDInvalid = 2131624260;
        public static final int readlyAuthorized = 2131624262;
        public static final int realName = 2131624263;
        public static final int realNameFailed = 2131624264;
        public static final int realNameSuccess = 2131624265;
        public static final int registerFailed = 2131624266;
        public static final int registerNow = 2131624267;
        public static final int rewardGoH = 2131624268;
        public static final int rewardGoS = 2131624269;
        public static final int rewards = 2131624270;
        public static final int saveToAlbumScuuess = 2131624271;
        public static final int screenshot = 2131624272;
        public static final int sdkAlreadyInit = 2131624273;
        public static final int sdkName = 2131624274;
        public static final int sdkNotInit = 2131624275;
        public static final int sdkinitfailed = 2131624276;
        public static final int shortaccount = 2131624278;
        public static final int shortpassword = 2131624279;
        public static final int shouquanbiandong = 2131624280;
        public static final int shouquanchexiao = 2131624281;
        public static final int shouquanfailed = 2131624282;
        public static final int shouquanxiangyingwuxiao = 2131624283;
        public static final int switchAccount = 2131624285;
        public static final int switchSuccess = 2131624286;
        public static final int switchfailed = 2131624287;
        public static final int tips1 = 2131624288;
        public static final int tips2 = 2131624289;
        public static final int tips3 = 2131624290;
        public static final int unBind = 2131624291;
        public static final int unknown = 2131624292;
        public static final int updateSDKLogsFailed = 2131624293;
        public static final int updateUserLogsFailed = 2131624294;
        public static final int weinengchulishouquanqingqiu = 2131624295;
        public static final int weizhishibaiyuanyin = 2131624296;

        private string() {
        }
    }

    public static final class style {
        public static final int dialogActivity = 2131690539;
        public static final int nornalActivity = 2131690540;

        private style() {
        }
    }

    public static final class drawable {
        public static final int auto_login_title_s = 2131165270;
        public static final int auto_login_title_h = 2131165269;
        public static final int fbbutton = 2131165327;
        public static final int googlebutton = 2131165330;
        public static final int guestbutton = 2131165333;
        public static final int login_bg_h = 2131165354;
        public static final int login_bg_s = 2131165355;
        public static final int forget_bg_h = 2131165328;
        public static final int forget_bg_s = 2131165329;
        public static final int button = 2131165281;
        public static final int closebtn = 2131165283;
        public static final int close = 2131165282;
        public static final int loading = 2131165353;
        public static final int tips_h = 2131165405;
        public static final int tips_s = 2131165406;
        public static final int sy_ball = 2131165402;
        public static final int info_bg_h = 2131165349;
        public static final int info_bg_s = 2131165350;
        public static final int info_small_h = 2131165351;
        public static final int info_small_s = 2131165352;
        public static final int login_submit_btn = 2131165358;
        public static final int login_line_h = 2131165356;
        public static final int login_line_s = 2131165357;
        public static final int reward_bar_h = 2131165400;
        public static final int reward_bar_s = 2131165401;

        private drawable() {
        }
    }
}
