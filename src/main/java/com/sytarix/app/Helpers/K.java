/*
 * Holds static API settings and type-name constants, plus thin wrappers that forward to
 * android.util.Log at info, debug and error levels.
 */
package com.sytarix.app.Helpers;

public class K {

    public static class Api {


        /**
         * Read once, when the class is first used: the api.url system property if it is set,
         * otherwise the built-in default.
         */
        public static String base = System.getProperty("api.url", "https://www.app-backend.example/searchme/api/");


        public static class Type {
            public static String fiforeferal = "fiforeferal";

        }

        public static class Fifo {
            public static class Type {
                public static String weekly_task = "weekly_task";
            }
        }

    }


    public static class Log {
        public static void i(String tag, String string) {
            android.util.Log.i(tag, string);
        }

        public static void d(String tag, String string) {
            android.util.Log.d(tag, string);
        }

        public static void e(String tag, String string) {
            android.util.Log.e(tag, string);
        }
    }
}
