// Stand-in for the unserved com.blankj ALog library: a small logger written for this project,
// printing through android.util.Log while its log and console switches are on. It writes no log
// file and draws no border or stack head; the setters for those are accepted and change nothing.
package com.blankj;

import android.content.Context;
import android.util.Log;

public final class ALog {

    public static final int V = Log.VERBOSE;
    private static final int D = Log.DEBUG;
    private static Config config;

    private ALog() {
    }

    public static Config init(Context context) {
        config = new Config();
        return config;
    }

    public static void v(Object content) {
        log(V, null, content);
    }

    public static void d(String tag, Object... contents) {
        log(D, tag, contents);
    }

    private static void log(int level, String tag, Object... contents) {
        Config c = config;
        // Until init has run nothing is printed, while the library's ALog logs with its default
        // settings before init.
        if (c == null || !c.logSwitch || !c.consoleSwitch || level < c.consoleFilter) return;
        if (c.globalTag != null && c.globalTag.trim().length() > 0) {
            tag = c.globalTag;
        } else if (tag == null) {
            tag = "ALog";
        }
        StringBuilder body = new StringBuilder();
        for (Object o : contents) {
            if (body.length() > 0) body.append('\n');
            body.append(String.valueOf(o));
        }
        // One Log.println call carries the whole message, so logcat cuts very long ones; the
        // library splits them into chunks.
        Log.println(level, tag, body.toString());
    }

    public static final class Config {
        private boolean logSwitch = true;
        private boolean consoleSwitch = true;
        private String globalTag;
        private int consoleFilter = V;

        Config() {
        }

        public Config setLogSwitch(boolean on) {
            logSwitch = on;
            return this;
        }

        public Config setConsoleSwitch(boolean on) {
            consoleSwitch = on;
            return this;
        }

        public Config setGlobalTag(String tag) {
            globalTag = tag;
            return this;
        }

        public Config setLogHeadSwitch(boolean on) {
            return this;
        }

        public Config setLog2FileSwitch(boolean on) {
            return this;
        }

        public Config setDir(String dir) {
            return this;
        }

        public Config setFilePrefix(String prefix) {
            return this;
        }

        public Config setBorderSwitch(boolean on) {
            return this;
        }

        public Config setConsoleFilter(int level) {
            consoleFilter = level;
            return this;
        }

        public Config setFileFilter(int level) {
            return this;
        }

        public Config setStackDeep(int deep) {
            return this;
        }
    }
}
