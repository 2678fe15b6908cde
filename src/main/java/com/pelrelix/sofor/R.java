package com.pelrelix.sofor;

public final class R {
    private R() {}

    public static final class color {
        public static int accent = 2131034137;
        public static int accent2 = 2131034138;
        public static int bg = 2131034147;
        public static int black = 2131034148;
        public static int bottom_nav_color = 2131034149;
        public static int bottom_nav_selected = 2131034150;
        public static int bottom_nav_unselected = 2131034151;
        public static int card = 2131034162;
        public static int danger = 2131034178;
        public static int durum_arac_atandi_bg = 2131034221;
        public static int durum_arac_atandi_text = 2131034222;
        public static int durum_bekliyor_bg = 2131034223;
        public static int durum_bekliyor_text = 2131034224;
        public static int durum_teslim_bg = 2131034225;
        public static int durum_teslim_text = 2131034226;
        public static int durum_yolda_bg = 2131034227;
        public static int durum_yolda_text = 2131034228;
        public static int durum_yuklendi_bg = 2131034229;
        public static int durum_yuklendi_text = 2131034230;
        public static int ic_launcher_background = 2131034237;
        public static int primary = 2131034891;
        public static int primary_dark = 2131034892;
        public static int text_muted = 2131034913;
        public static int text_primary = 2131034914;
        public static int warning = 2131034917;
        public static int white = 2131034918;

        private color() {}
    }

    public static final class drawable {
        public static int bg_avatar_circle = 2131165305;
        public static int bg_badge_purple = 2131165306;
        public static int bg_btn_accent = 2131165307;
        public static int bg_btn_primary = 2131165308;
        public static int bg_btn_warning = 2131165309;
        public static int bg_card = 2131165310;
        public static int bg_card_danger = 2131165311;
        public static int bg_circle_alpha = 2131165312;
        public static int bg_gradient_primary = 2131165313;
        public static int bg_icon_circle = 2131165314;
        public static int bg_info_cell = 2131165315;
        public static int bg_input = 2131165316;
        public static int bg_irsaliye = 2131165317;
        public static int bg_konum_dot_active = 2131165318;
        public static int bg_konum_dot_inactive = 2131165319;
        public static int bg_note = 2131165320;
        public static int bg_sos_button = 2131165321;
        public static int dot_active = 2131165354;
        public static int dot_inactive = 2131165355;
        public static int ic_launcher_foreground = 2131165368;
        public static int logo = 2131165377;
        public static int splash_bg = 2131165450;
        public static int splash_gradient_overlay = 2131165451;

        private drawable() {}
    }

    public static final class id {
        public static int accentBar = 2131230735;
        public static int bottomBar = 2131230817;
        public static int bottomNav = 2131230818;
        public static int btnCancelSignature = 2131230823;
        public static int btnChatGonder = 2131230824;
        public static int btnCikisProfil = 2131230825;
        public static int btnClearSignature = 2131230826;
        public static int btnEvrakYukle = 2131230827;
        public static int btnLogin = 2131230828;
        public static int btnMesaj = 2131230829;
        public static int btnMesajFragment = 2131230830;
        public static int btnMola = 2131230831;
        public static int btnMolaFragment = 2131230832;
        public static int btnNavigasyon = 2131230833;
        public static int btnObNext = 2131230834;
        public static int btnObSkip = 2131230835;
        public static int btnPdf = 2131230836;
        public static int btnSOS = 2131230837;
        public static int btnSaveSignature = 2131230838;
        public static int btnSifreDegistir = 2131230839;
        public static int btnSifreToggle = 2131230840;
        public static int btnTeslim = 2131230841;
        public static int btnYukleme = 2131230842;
        public static int cbKvkk = 2131230848;
        public static int dot1 = 2131230904;
        public static int dot2 = 2131230905;
        public static int dot3 = 2131230906;
        public static int edtTeslimAlanAdi = 2131230923;
        public static int emptyState = 2131230926;
        public static int emptyStateGecmis = 2131230927;
        public static int etChatMesaj = 2131230932;
        public static int etMevcutSifre = 2131230933;
        public static int etPassword = 2131230934;
        public static int etUsername = 2131230935;
        public static int etYeniSifre = 2131230936;
        public static int fabSOS = 2131230940;
        public static int fragmentContainer = 2131230955;
        public static int imgLogo = 2131230982;
        public static int imgSplashBg = 2131230983;
        public static int koopWebView = 2131230994;
        public static int layoutIrsaliye = 2131230997;
        public static int layoutSifreDegistir = 2131230998;
        public static int mapContainer = 2131231009;
        public static int nav_gecmis = 2131231069;
        public static int nav_harita = 2131231070;
        public static int nav_islerim = 2131231071;
        public static int nav_profil = 2131231072;
        public static int progressBar = 2131231126;
        public static int progressBarGecmis = 2131231127;
        public static int rvChatMesajlar = 2131231141;
        public static int rvGecmis = 2131231142;
        public static int rvIslerim = 2131231143;
        public static int signatureView = 2131231174;
        public static int swipeRefresh = 2131231207;
        public static int swipeRefreshGecmis = 2131231208;
        public static int switchBildirim = 2131231209;
        public static int switchCevrimici = 2131231210;
        public static int switchDarkMode = 2131231211;
        public static int tvAktifIs = 2131231259;
        public static int tvAvatar = 2131231260;
        public static int tvChatBos = 2131231261;
        public static int tvDurakBadge = 2131231262;
        public static int tvDurum = 2131231263;
        public static int tvError = 2131231264;
        public static int tvGecmisDetay = 2131231265;
        public static int tvGecmisIcon = 2131231266;
        public static int tvGecmisMiktar = 2131231267;
        public static int tvGecmisTarih = 2131231268;
        public static int tvGecmisUrun = 2131231269;
        public static int tvHedefSube = 2131231270;
        public static int tvIrsaliyeLabel = 2131231271;
        public static int tvIrsaliyeNo = 2131231272;
        public static int tvIsEmriId = 2131231273;
        public static int tvIslerBaslik = 2131231274;
        public static int tvKonumAdres = 2131231275;
        public static int tvKonumDetay = 2131231276;
        public static int tvKonumDurum = 2131231277;
        public static int tvKvkkMetin = 2131231278;
        public static int tvMiktar = 2131231279;
        public static int tvObDesc = 2131231280;
        public static int tvObIcon = 2131231281;
        public static int tvObTitle = 2131231282;
        public static int tvPlaka = 2131231283;
        public static int tvProfilAvatar = 2131231284;
        public static int tvProfilIsim = 2131231285;
        public static int tvProfilPlaka = 2131231286;
        public static int tvSoforAd = 2131231287;
        public static int tvTamamlanan = 2131231288;
        public static int tvPelrelixNotu = 2131231289;
        public static int tvUrunAdi = 2131231290;
        public static int tvYuklemeYeri = 2131231291;

        private id() {}
    }

    public static final class layout {
        public static int activity_koop = 2131427356;
        public static int activity_login = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_onboarding = 2131427359;
        public static int activity_splash = 2131427360;
        public static int dialog_signature = 2131427377;
        public static int fragment_chat = 2131427378;
        public static int fragment_gecmis = 2131427379;
        public static int fragment_harita = 2131427380;
        public static int fragment_islerim = 2131427381;
        public static int fragment_profil = 2131427382;
        public static int item_gecmis = 2131427385;
        public static int item_is_emri = 2131427386;

        private layout() {}
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131558400;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131820572;
        public static int btn_cikis = 2131820580;
        public static int btn_loading = 2131820581;
        public static int btn_login = 2131820582;
        public static int btn_sifre_guncelle = 2131820583;
        public static int btn_yukleme_yaptim = 2131820584;
        public static int empty_gecmis = 2131820614;
        public static int empty_islerim = 2131820615;
        public static int error_connection = 2131820617;
        public static int gcm_defaultSenderId = 2131820623;
        public static int google_api_key = 2131820624;
        public static int google_app_id = 2131820625;
        public static int google_crash_reporting_api_key = 2131820626;
        public static int google_storage_bucket = 2131820627;
        public static int hint_mevcut_sifre = 2131820629;
        public static int hint_password = 2131820630;
        public static int hint_username = 2131820631;
        public static int hint_yeni_sifre = 2131820632;
        public static int konum_aciklama = 2131820635;
        public static int konum_aktif = 2131820636;
        public static int loading = 2131820637;
        public static int login_subtitle = 2131820638;
        public static int login_title = 2131820639;
        public static int notif_channel_desc = 2131820740;
        public static int notif_channel_name = 2131820741;
        public static int project_id = 2131820747;
        public static int tab_gecmis = 2131820755;
        public static int tab_harita = 2131820756;
        public static int tab_islerim = 2131820757;
        public static int tab_profil = 2131820758;

        private string() {}
    }

    public static final class style {
        public static int CardStyle = 2131886367;
        public static int Theme_SoforApp = 2131886706;
        public static int Theme_SoforApp_Login = 2131886707;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2132017152;
        public static int network_security_config = 2132017154;

        private xml() {}
    }
}
