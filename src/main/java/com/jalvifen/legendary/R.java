package com.jalvifen.legendary;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int unity_static_splash = 2131165451;
    }

    public static final class id {
        private id() {
        }

        public static int unitySurfaceView = 2131296546;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int app_icon = 2131623936;
        public static int app_icon_round = 2131623937;
        public static int ic_launcher_background = 2131623938;
        public static int ic_launcher_foreground = 2131623939;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131820636;
        public static int game_view_content_description = 2131820677;
    }

    public static final class style {
        private style() {
        }

        public static int BaseUnityTheme = 2131886274;
        public static int UnityThemeSelector = 2131886393;
        public static int UnityThemeSelector_Translucent = 2131886394;
    }
}
