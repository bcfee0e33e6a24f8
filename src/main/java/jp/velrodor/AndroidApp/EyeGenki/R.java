package jp.velrodor.AndroidApp.EyeGenki;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050001;
        public static final int gray=0x7f050002;
        public static final int white=0x7f050000;
    }
    public static final class drawable {
        public static final int eye_genki2=0x7f020000;
        public static final int ic_len=0x7f020001;
        public static final int ic_luka_en=0x7f020002;
        public static final int ic_luka_ja=0x7f020003;
        public static final int ic_miku=0x7f020004;
        public static final int ic_rin=0x7f020005;
        public static final int ic_volume_down=0x7f020006;
        public static final int ic_volume_up=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int kanban=0x7f020009;
        public static final int len_bye=0x7f02000a;
        public static final int len_close=0x7f02000b;
        public static final int len_down=0x7f02000c;
        public static final int len_left=0x7f02000d;
        public static final int len_ready=0x7f02000e;
        public static final int len_right=0x7f02000f;
        public static final int len_up=0x7f020010;
        public static final int luka_bye=0x7f020011;
        public static final int luka_close=0x7f020012;
        public static final int luka_down=0x7f020013;
        public static final int luka_left=0x7f020014;
        public static final int luka_ready=0x7f020015;
        public static final int luka_right=0x7f020016;
        public static final int luka_up=0x7f020017;
        public static final int miku_bye=0x7f020018;
        public static final int miku_close=0x7f020019;
        public static final int miku_down=0x7f02001a;
        public static final int miku_left=0x7f02001b;
        public static final int miku_ready=0x7f02001c;
        public static final int miku_right=0x7f02001d;
        public static final int miku_up=0x7f02001e;
        public static final int rin_bye=0x7f02001f;
        public static final int rin_close=0x7f020020;
        public static final int rin_down=0x7f020021;
        public static final int rin_left=0x7f020022;
        public static final int rin_ready=0x7f020023;
        public static final int rin_right=0x7f020024;
        public static final int rin_up=0x7f020025;
    }
    public static final class id {
        public static final int ImageView01=0x7f070003;
        public static final int LinearBottom=0x7f070011;
        public static final int LinearLayout01=0x7f070001;
        public static final int LinearLayout02=0x7f070006;
        public static final int LinearLayout03=0x7f07000b;
        public static final int LinearLayout04=0x7f070010;
        public static final int ScrollView01=0x7f070000;
        public static final int TextView01=0x7f070005;
        public static final int TextView02=0x7f07000a;
        public static final int TextView03=0x7f070014;
        public static final int btEyegenki2=0x7f070012;
        public static final int btLen=0x7f07000d;
        public static final int btLuka_en=0x7f07000f;
        public static final int btLuka_ja=0x7f07000c;
        public static final int btMiku=0x7f070008;
        public static final int btRin=0x7f07000e;
        public static final int checkVibration=0x7f070009;
        public static final int checkVoice=0x7f070007;
        public static final int tCopyright=0x7f070015;
        public static final int tDescription=0x7f070004;
        public static final int tVersion=0x7f070002;
        public static final int web=0x7f070013;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int len_close=0x7f040000;
        public static final int len_down=0x7f040001;
        public static final int len_fin=0x7f040002;
        public static final int len_left=0x7f040003;
        public static final int len_ready=0x7f040004;
        public static final int len_right=0x7f040005;
        public static final int len_up=0x7f040006;
        public static final int luka_en_close=0x7f040007;
        public static final int luka_en_down=0x7f040008;
        public static final int luka_en_fin=0x7f040009;
        public static final int luka_en_left=0x7f04000a;
        public static final int luka_en_ready=0x7f04000b;
        public static final int luka_en_right=0x7f04000c;
        public static final int luka_en_up=0x7f04000d;
        public static final int luka_ja_close=0x7f04000e;
        public static final int luka_ja_down=0x7f04000f;
        public static final int luka_ja_fin=0x7f040010;
        public static final int luka_ja_left=0x7f040011;
        public static final int luka_ja_ready=0x7f040012;
        public static final int luka_ja_right=0x7f040013;
        public static final int luka_ja_up=0x7f040014;
        public static final int miku_close=0x7f040015;
        public static final int miku_down=0x7f040016;
        public static final int miku_fin=0x7f040017;
        public static final int miku_left=0x7f040018;
        public static final int miku_ready=0x7f040019;
        public static final int miku_right=0x7f04001a;
        public static final int miku_up=0x7f04001b;
        public static final int rin_close=0x7f04001c;
        public static final int rin_down=0x7f04001d;
        public static final int rin_fin=0x7f04001e;
        public static final int rin_left=0x7f04001f;
        public static final int rin_ready=0x7f040020;
        public static final int rin_right=0x7f040021;
        public static final int rin_up=0x7f040022;
    }
    public static final class string {
        public static final int _null=0x7f06001a;
        public static final int app_name=0x7f060002;
        public static final int check_vibration=0x7f060006;
        public static final int check_voice=0x7f060005;
        public static final int close_eyes1=0x7f06000e;
        public static final int close_eyes2=0x7f06000f;
        public static final int copyright=0x7f060001;
        public static final int crypton=0x7f060000;
        public static final int description=0x7f060003;
        public static final int fin1=0x7f060018;
        public static final int fin2=0x7f060019;
        public static final int options=0x7f060004;
        public static final int ready1=0x7f06000c;
        public static final int ready2=0x7f06000d;
        public static final int select_guide=0x7f060007;
        public static final int start=0x7f060008;
        public static final int volume_down=0x7f060009;
        public static final int volume_info=0x7f06000b;
        public static final int volume_up=0x7f06000a;
        public static final int watch_down1=0x7f060012;
        public static final int watch_down2=0x7f060013;
        public static final int watch_left1=0x7f060016;
        public static final int watch_left2=0x7f060017;
        public static final int watch_right1=0x7f060014;
        public static final int watch_right2=0x7f060015;
        public static final int watch_up1=0x7f060010;
        public static final int watch_up2=0x7f060011;
    }
}
