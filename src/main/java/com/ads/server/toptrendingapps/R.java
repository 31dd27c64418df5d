package com.ads.server.toptrendingapps;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {}

        public static int colorAccent = 2131034162;
        public static int colorPrimary = 2131034163;
        public static int colorPrimaryDark = 2131034164;
    }

    public static final class dimen {
        private dimen() {}

        public static int banner = 2131099731;
    }

    public static final class drawable {
        private drawable() {}

        public static int circle = 2131165280;
        public static int close = 2131165281;
        public static int emptystar = 2131165315;
        public static int fullstar = 2131165316;
        public static int loading = 2131165375;
        public static int modal = 2131165439;
        public static int splash_loading_1 = 2131165502;
        public static int splash_loading_2 = 2131165503;
        public static int splash_loading_3 = 2131165504;
        public static int splash_loading_4 = 2131165505;
    }

    public static final class id {
        private id() {}

        public static int aceptar = 2131296306;
        public static int ad_advertiser = 2131296330;
        public static int ad_app_icon = 2131296331;
        public static int ad_body = 2131296332;
        public static int ad_call_to_action = 2131296333;
        public static int ad_headline = 2131296334;
        public static int ad_media = 2131296335;
        public static int ad_price = 2131296336;
        public static int ad_stars = 2131296337;
        public static int ad_store = 2131296338;
        public static int cancel = 2131296400;
        public static int cardView = 2131296403;
        public static int cargando = 2131296404;
        public static int cerrar = 2131296411;
        public static int constraintLayout = 2131296450;
        public static int guideline = 2131296560;
        public static int guideline10 = 2131296561;
        public static int guideline11 = 2131296562;
        public static int guideline12 = 2131296563;
        public static int guideline13 = 2131296564;
        public static int guideline14 = 2131296565;
        public static int guideline15 = 2131296566;
        public static int guideline16 = 2131296567;
        public static int guideline17 = 2131296568;
        public static int guideline18 = 2131296569;
        public static int guideline19 = 2131296570;
        public static int guideline2 = 2131296571;
        public static int guideline20 = 2131296572;
        public static int guideline21 = 2131296573;
        public static int guideline22 = 2131296574;
        public static int guideline3 = 2131296575;
        public static int guideline4 = 2131296576;
        public static int guideline5 = 2131296577;
        public static int guideline6 = 2131296578;
        public static int guideline7 = 2131296579;
        public static int guideline8 = 2131296580;
        public static int guideline9 = 2131296581;
        public static int icon = 2131296588;
        public static int line = 2131296611;
        public static int line2 = 2131296613;
        public static int line3 = 2131296614;
        public static int mainText = 2131296618;
        public static int rate = 2131296752;
        public static int seekBar = 2131296786;
        public static int star1 = 2131296839;
        public static int star2 = 2131296840;
        public static int star3 = 2131296841;
        public static int star4 = 2131296842;
        public static int star5 = 2131296843;
        public static int view = 2131296926;
        public static int view2 = 2131296927;
        public static int view4 = 2131296928;
        public static int view5 = 2131296929;
        public static int wb = 2131296939;
        public static int webviewContainer = 2131296940;
        public static int wv = 2131296947;
    }

    public static final class layout {
        private layout() {}

        public static int cargador = 2131492895;
        public static int nativo = 2131492974;
        public static int privacity = 2131492991;
        public static int rateus = 2131492992;
        public static int thanksforrate = 2131493014;
        public static int webview = 2131493016;
    }

    public static final class string {
        private string() {}

        public static int aceptar = 2131689499;
        public static int badrate = 2131689503;
        public static int cancel = 2131689506;
        public static int disfrutando = 2131689537;
        public static int enviar = 2131689540;
        public static int facebook_client_token = 2131689547;
        public static int facebook_id = 2131689548;
        public static int library_name = 2131689559;
        public static int mastarde = 2131689575;
        public static int nogracias = 2131689634;
        public static int onrate = 2131689635;
        public static int recomend = 2131689642;
        public static int vota = 2131689646;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131755016;
    }
}
