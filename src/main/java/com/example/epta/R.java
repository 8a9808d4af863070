package com.example.epta;

public final class R {
    private R() {}
    public static final class anim {
        private anim() {}
        public static int slide_in_left = 0x7f01002c;
        public static int slide_in_right = 0x7f01002d;
        public static int slide_out_left = 0x7f01002e;
        public static int slide_out_right = 0x7f01002f;
    }
    public static final class array {
        private array() {}
        public static int options_menu_cabinet_type = 0x7f030000;
        public static int options_menu_extender = 0x7f030001;
        public static int options_menu_sensor = 0x7f030002;
        public static int options_menu_site = 0x7f030003;
    }
    public static final class color {
        private color() {}
        public static int black = 0x7f060021;
        public static int blue = 0x7f060022;
        public static int button_ineo = 0x7f060029;
        public static int color_ineo_1 = 0x7f060032;
        public static int color_ineo_2 = 0x7f060033;
        public static int gray = 0x7f06006d;
        public static int grayText = 0x7f06006e;
        public static int ineo_dark_blue = 0x7f060071;
        public static int ineo_dark_blue_ = 0x7f060072;
        public static int ineo_dark_blue_hint = 0x7f060073;
        public static int loginBack = 0x7f060074;
        public static int purple_200 = 0x7f06030d;
        public static int purple_500 = 0x7f06030e;
        public static int purple_700 = 0x7f06030f;
        public static int red = 0x7f060310;
        public static int scan_square = 0x7f060313;
        public static int teal_200 = 0x7f06031e;
        public static int teal_700 = 0x7f06031f;
        public static int transparent = 0x7f060322;
        public static int white = 0x7f060325;
    }
    public static final class drawable {
        private drawable() {}
        public static int action_button_shape = 0x7f080078;
        public static int add = 0x7f080079;
        public static int attach = 0x7f08007a;
        public static int blackback = 0x7f08007d;
        public static int button_shape = 0x7f080086;
        public static int camera = 0x7f080087;
        public static int check_box = 0x7f080088;
        public static int delete = 0x7f08009c;
        public static int edittext_background = 0x7f0800a2;
        public static int epta_logo = 0x7f0800a3;
        public static int frigo = 0x7f0800a4;
        public static int ic_launcher_background = 0x7f0800b1;
        public static int ic_launcher_foreground = 0x7f0800b2;
        public static int ic_torch_off = 0x7f0800bb;
        public static int ic_torch_on = 0x7f0800bc;
        public static int important_button_background = 0x7f0800bd;
        public static int important_button_background_gray = 0x7f0800be;
        public static int login_area = 0x7f0800c0;
        public static int login_background = 0x7f0800c1;
        public static int menu = 0x7f0800d7;
        public static int pass = 0x7f08010b;
        public static int pencil = 0x7f08010c;
        public static int person = 0x7f08010d;
        public static int popup_background = 0x7f08010e;
        public static int progress_bar = 0x7f08010f;
        public static int return_back = 0x7f080110;
        public static int search_background = 0x7f080111;
        public static int search_icon = 0x7f080112;
        public static int send_button_background = 0x7f080113;
        public static int send_button_background_gray = 0x7f080114;
        public static int sensor_install = 0x7f080115;
        public static int settings = 0x7f080116;
        public static int square_scan = 0x7f080117;
        public static int trash = 0x7f08011b;
        public static int valid = 0x7f08011c;
        public static int worker = 0x7f08011d;
        public static int zoom_moins = 0x7f08011e;
        public static int zoom_plus = 0x7f08011f;
    }
    public static final class id {
        private id() {}
        public static int Cabinet_Park = 0x7f090004;
        public static int Login = 0x7f090006;
        public static int Pairing = 0x7f090009;
        public static int Ref_Extender = 0x7f09000a;
        public static int Select_Operation = 0x7f090010;
        public static int Select_Site = 0x7f090011;
        public static int add = 0x7f09004d;
        public static int addBtn = 0x7f09004e;
        public static int addCabinet = 0x7f09004f;
        public static int attach = 0x7f09005f;
        public static int attachSensor = 0x7f090060;
        public static int cabinet = 0x7f090073;
        public static int cabinetFromSite = 0x7f090074;
        public static int cabinetSn = 0x7f090075;
        public static int cabinetType = 0x7f090076;
        public static int cabinetlabel = 0x7f090077;
        public static int cameraPreview = 0x7f09007a;
        public static int date = 0x7f0900a3;
        public static int datetxt = 0x7f0900a5;
        public static int delSensor = 0x7f0900aa;
        public static int delete = 0x7f0900ab;
        public static int errorText = 0x7f0900d1;
        public static int errorText_sign = 0x7f0900d2;
        public static int extender = 0x7f0900d7;
        public static int extenderFromSite = 0x7f0900d8;
        public static int extenderSn = 0x7f0900d9;
        public static int extenderlabel = 0x7f0900da;
        public static int frameCameraPreview = 0x7f0900ed;
        public static int getUser = 0x7f0900f0;
        public static int ineo = 0x7f09010c;
        public static int info = 0x7f09010d;
        public static int label = 0x7f090116;
        public static int loginLayout = 0x7f090122;
        public static int main = 0x7f090124;
        public static int main_page = 0x7f090125;
        public static int menuApp = 0x7f09013f;
        public static int menu_deroulant = 0x7f090140;
        public static int menu_deroulant_extender = 0x7f090141;
        public static int menu_deroulant_ref = 0x7f090142;
        public static int menu_deroulant_sensor = 0x7f090143;
        public static int network = 0x7f09016d;
        public static int networkInstall = 0x7f09016e;
        public static int password = 0x7f090194;
        public static int passwordLayout = 0x7f090195;
        public static int password_sign = 0x7f090196;
        public static int photo = 0x7f09019d;
        public static int photoCabinet = 0x7f09019e;
        public static int postUser = 0x7f0901a3;
        public static int refSensor = 0x7f0901aa;
        public static int scanback = 0x7f0901b7;
        public static int sensor = 0x7f0901cb;
        public static int sensorFromCabinet = 0x7f0901cc;
        public static int sensorInstall = 0x7f0901cd;
        public static int sensorSn = 0x7f0901ce;
        public static int sensorlabel = 0x7f0901cf;
        public static int site = 0x7f0901d7;
        public static int sn = 0x7f0901db;
        public static int snScan = 0x7f0901dc;
        public static int success = 0x7f0901f8;
        public static int text = 0x7f09020a;
        public static int toolbar = 0x7f09021f;
        public static int torch = 0x7f090222;
        public static int txt = 0x7f09022f;
        public static int txt2 = 0x7f090230;
        public static int txt3 = 0x7f090231;
        public static int txt4 = 0x7f090232;
        public static int txt5 = 0x7f090233;
        public static int txt6 = 0x7f090234;
        public static int txtAdd = 0x7f090235;
        public static int update_status_banner = 0x7f09023a;
        public static int username = 0x7f09023c;
        public static int username_sign = 0x7f09023d;
        public static int validate = 0x7f09023e;
        public static int validateBtn = 0x7f09023f;
        public static int zoomMoins = 0x7f090256;
        public static int zoomPlus = 0x7f090257;
    }
    public static final class layout {
        private layout() {}
        public static int cabinet_park = 0x7f0c001c;
        public static int confirm_close = 0x7f0c001d;
        public static int login_page = 0x7f0c0030;
        public static int new_cabinet = 0x7f0c0064;
        public static int pairing = 0x7f0c006b;
        public static int qr_layout = 0x7f0c006c;
        public static int ref_extender = 0x7f0c006d;
        public static int ref_sensor = 0x7f0c006e;
        public static int select_operation = 0x7f0c0072;
        public static int sign_up = 0x7f0c0073;
        public static int site_selection = 0x7f0c0074;
        public static int validation = 0x7f0c0076;
    }
    public static final class menu {
        private menu() {}
        public static int app_menu = 0x7f0e0000;
        public static int app_menu_network = 0x7f0e0001;
        public static int app_menu_sensor = 0x7f0e0002;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_round = 0x7f0f0002;
    }
    public static final class string {
        private string() {}
        public static int add_a_new_cabinet = 0x7f12001b;
        public static int app_name = 0x7f12001d;
        public static int attach_a_sensor = 0x7f120020;
        public static int cabinet_park = 0x7f120027;
        public static int connect = 0x7f120047;
        public static int dashboard = 0x7f120048;
        public static int date = 0x7f120049;
        public static int deleted_a_cabinet = 0x7f12004d;
        public static int ineo_sense = 0x7f120058;
        public static int label = 0x7f12005a;
        public static int login = 0x7f120064;
        public static int network_installation = 0x7f120102;
        public static int new_cabinet = 0x7f120103;
        public static int photo = 0x7f12010c;
        public static int referencing_sensor = 0x7f12010f;
        public static int select_a_type = 0x7f120114;
        public static int select_the_site = 0x7f120115;
        public static int select_your_operation = 0x7f120116;
        public static int sensor_installation = 0x7f120118;
        public static int serial_number = 0x7f120119;
        public static int sign_up = 0x7f12011c;
        public static int site_selection = 0x7f12011d;
        public static int validate = 0x7f120124;
    }
    public static final class style {
        private style() {}
        public static int CustomOverflowMenuStyle = 0x7f130122;
        public static int Theme_Epta = 0x7f13022b;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f150000;
        public static int data_extraction_rules = 0x7f150001;
        public static int network_security_config = 0x7f150002;
    }
}
