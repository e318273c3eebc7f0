package com.norvolio.orce;

public final class R {
    private R() {
    }

    public static final class color {
        public static int backgroundSplash = 2131099678;
        public static int colorAccent = 2131099699;
        public static int colorPrimary = 2131099711;
        public static int colorPrimaryDark = 2131099712;
        public static int ic_launcher_background = 2131099780;
        public static int primaryLightColor = 2131100664;

        private color() {
        }
    }

    public static final class drawable {
        public static int fa_archway = 2131231011;
        public static int fa_basket_shopping = 2131231012;
        public static int fa_bicycle = 2131231013;
        public static int fa_binoculars = 2131231014;
        public static int fa_bridge_water = 2131231015;
        public static int fa_car_wrench = 2131231016;
        public static int fa_cart_shopping = 2131231017;
        public static int fa_castle = 2131231018;
        public static int fa_charging_station = 2131231019;
        public static int fa_church = 2131231020;
        public static int fa_fork_knife = 2131231021;
        public static int fa_h_square = 2131231022;
        public static int fa_hashtag = 2131231023;
        public static int fa_hotel = 2131231024;
        public static int fa_house_flag = 2131231025;
        public static int fa_house_medical = 2131231026;
        public static int fa_house_turret = 2131231027;
        public static int fa_map_marker_alt = 2131231028;
        public static int fa_money_bill = 2131231029;
        public static int fa_mortar_pestle = 2131231030;
        public static int fa_paintbrush_pencil = 2131231031;
        public static int fa_person_hiking = 2131231032;
        public static int fa_shop = 2131231033;
        public static int fa_shovel = 2131231034;
        public static int fa_taxi = 2131231035;
        public static int fa_tree = 2131231036;
        public static int gradientback = 2131231044;
        public static int ic_small_icon = 2131231140;
        public static int icon = 2131231143;
        public static int logos_pstd = 2131231151;
        public static int logos_pstd_branding = 2131231152;
        public static int node_modules_reactvision_reactviro_dist_components_resources_viro_blank = 2131231330;
        public static int node_modules_reactvision_reactviro_dist_components_resources_viro_spinner_1 = 2131231331;
        public static int node_modules_reactvision_reactviro_dist_components_resources_viro_spinner_1_w = 2131231332;
        public static int node_modules_reactvision_reactviro_dist_components_resources_viro_spinner_1a = 2131231333;
        public static int node_modules_reactvision_reactviro_dist_components_resources_viro_spinner_1a_w = 2131231334;
        public static int node_modules_rnmapbox_maps_lib_module_assets_heading = 2131231335;
        public static int orce_launcher = 2131231350;
        public static int orce_logo_white = 2131231351;
        public static int pill_accent = 2131231354;
        public static int rn_edit_text_material = 2131231361;
        public static int screen = 2131231363;
        public static int splash = 2131231365;
        public static int src_assets_imgs_maps_square_outdoors_street = 2131231366;
        public static int src_assets_imgs_maps_square_satellite_street = 2131231367;
        public static int src_assets_imgs_orce_logo = 2131231368;
        public static int src_assets_imgs_orce_panorama = 2131231369;

        private drawable() {
        }
    }

    public static final class id {
        public static int navigationView = 2131362260;

        private id() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131427400;

        private integer() {
        }
    }

    public static final class layout {
        public static int libre_map_view = 2131558479;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_background = 2131689473;
        public static int ic_launcher_foreground = 2131689474;
        public static int ic_launcher_monochrome = 2131689475;
        public static int ic_launcher_round = 2131689476;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int keep = 2131820544;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131886115;
        public static int react_native_dev_server_ip = 2131886463;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951629;
        public static int ProarteNavigationView = 2131951996;
        public static int SplashScreen = 2131952107;

        private style() {
        }
    }
}
