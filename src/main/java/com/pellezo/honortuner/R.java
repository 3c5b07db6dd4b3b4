package com.pellezo.honortuner;

public final class R {
    public static final class attr {
    }

    public static final class drawable {
        public static final int drawer_shadow = 0x7f020000;
        public static final int ic_drawer = 0x7f020001;
        public static final int ic_launcher = 0x7f020002;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f040000;
        public static final int activity_vertical_margin = 0x7f040001;
        public static final int navigation_drawer_width = 0x7f040002;
    }

    public static final class id {
        public static final int btnDoSomething = 0x7f050009;
        public static final int container = 0x7f050004;
        public static final int drawer_layout = 0x7f050003;
        public static final int layout_cpu = 0x7f050007;
        public static final int layout_cpu_grid = 0x7f050008;
        public static final int layout_ddr = 0x7f05000a;
        public static final int layout_ddr_bandLabel = 0x7f05000e;
        public static final int layout_ddr_bandValue = 0x7f05000f;
        public static final int layout_ddr_freqLabel = 0x7f05000c;
        public static final int layout_ddr_freqMaxLabel = 0x7f050012;
        public static final int layout_ddr_freqMinLabel = 0x7f050010;
        public static final int layout_ddr_freqValue = 0x7f05000d;
        public static final int layout_ddr_governorDdl = 0x7f050015;
        public static final int layout_ddr_governorLabel = 0x7f050014;
        public static final int layout_ddr_grid = 0x7f05000b;
        public static final int layout_ddr_maxFreqDdl = 0x7f050013;
        public static final int layout_ddr_minFreqDdl = 0x7f050011;
        public static final int layout_gpu = 0x7f050016;
        public static final int layout_gpu_freqLabel = 0x7f050018;
        public static final int layout_gpu_freqMaxLabel = 0x7f05001c;
        public static final int layout_gpu_freqMinLabel = 0x7f05001a;
        public static final int layout_gpu_freqValue = 0x7f050019;
        public static final int layout_gpu_governorDdl = 0x7f05001f;
        public static final int layout_gpu_governorLabel = 0x7f05001e;
        public static final int layout_gpu_grid = 0x7f050017;
        public static final int layout_gpu_maxFreqDdl = 0x7f05001d;
        public static final int layout_gpu_minFreqDdl = 0x7f05001b;
        public static final int layout_hardware = 0x7f050020;
        public static final int layout_hardware_grid = 0x7f050021;
        public static final int layout_power = 0x7f050022;
        public static final int layout_power_grid = 0x7f050023;
        public static final int layout_thermal = 0x7f050024;
        public static final int layout_thermal_grid = 0x7f050025;
        public static final int navigation_drawer = 0x7f050005;
        public static final int section_label = 0x7f050006;
        public static final int tag_prev = 0x7f050001;
        public static final int tag_type = 0x7f050000;
        public static final int tag_value = 0x7f050002;
    }

    public static final class layout {
        public static final int activity_navigation = 0x7f030000;
        public static final int fragment_navigation = 0x7f030001;
        public static final int fragment_navigation_drawer = 0x7f030002;
        public static final int layout_cpu = 0x7f030003;
        public static final int layout_ddr = 0x7f030004;
        public static final int layout_gpu = 0x7f030005;
        public static final int layout_hardware = 0x7f030006;
        public static final int layout_power = 0x7f030007;
        public static final int layout_thermal = 0x7f030008;
    }

    public static final class menu {
        public static final int global = 0x7f080000;
        public static final int navigation = 0x7f080001;
    }

    public static final class string {
        public static final int action_example1 = 0x7f06000a;
        public static final int action_settings = 0x7f06000b;
        public static final int app_name = 0x7f060000;
        public static final int app_name_header = 0x7f060001;
        public static final int navigation_drawer_close = 0x7f060009;
        public static final int navigation_drawer_open = 0x7f060008;
        public static final int title_section1 = 0x7f060002;
        public static final int title_section2 = 0x7f060003;
        public static final int title_section3 = 0x7f060004;
        public static final int title_section4 = 0x7f060005;
        public static final int title_section5 = 0x7f060006;
        public static final int title_section6 = 0x7f060007;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
    }
}
