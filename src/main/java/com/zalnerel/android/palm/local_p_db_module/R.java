package com.zalnerel.android.palm.local_p_db_module;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034154;
        public static int red = 2131034889;

        private color() {}
    }

    public static final class id {
        public static int btn_close = 2131230827;
        public static int recyclerView = 2131231130;
        public static int refreshLayout = 2131231131;
        public static int textView_top = 2131231230;
        public static int topLine = 2131231249;
        public static int tv_delete = 2131231260;
        public static int tv_name = 2131231266;
        public static int tv_time = 2131231270;

        private id() {}
    }

    public static final class layout {
        public static int dialog_manager_registed_palm = 2131427374;
        public static int item_palm_bean = 2131427376;

        private layout() {}
    }

    public static final class string {
        public static int cancel = 2131689516;
        public static int close = 2131689523;
        public static int confirm = 2131689524;
        public static int delete = 2131689529;
        public static int delete_success = 2131689531;
        public static int name = 2131689655;
        public static int other = 2131689659;
        public static int phone = 2131689669;
        public static int registed_database = 2131689676;
        public static int register_time = 2131689681;

        private string() {}
    }
}
