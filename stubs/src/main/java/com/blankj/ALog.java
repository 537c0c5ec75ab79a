// Stand-in for the unserved com.blankj ALog library: a small logger written for this project,
// printing through android.util.Log (and optionally to a file) while its switches are on.
package com.blankj;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ALog {

    public static final int V = Log.VERBOSE;
    private static final int D = Log.DEBUG;
    private static Config config;

    private ALog() {
    }

    public static Config init(Context context) {
        config = new Config(context.getApplicationContext() != null ? context.getApplicationContext() : context);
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
        if (c == null || !c.logSwitch) return;
        boolean console = c.consoleSwitch && level >= c.consoleFilter;
        boolean file = c.log2File && level >= c.fileFilter;
        if (!console && !file) return;
        StackTraceElement[] stack = new Throwable().getStackTrace();
        int first = 0;
        while (first < stack.length && stack[first].getClassName().equals(ALog.class.getName())) first++;
        if (c.globalTag != null && c.globalTag.trim().length() > 0) {
            tag = c.globalTag;
        } else if (tag == null) {
            String cls = first < stack.length ? stack[first].getClassName() : "ALog";
            tag = cls.substring(cls.lastIndexOf('.') + 1);
        }
        StringBuilder body = new StringBuilder();
        String pre = c.border ? "│ " : "";
        if (c.logHead) {
            for (int i = first; i < stack.length && i < first + Math.max(1, c.stackDeep); i++) {
                body.append(pre).append("at ").append(stack[i].toString()).append('\n');
            }
        }
        for (Object o : contents) {
            body.append(pre).append(String.valueOf(o)).append('\n');
        }
        String text = body.toString();
        if (c.border) {
            String line = "────────────────────────────────────────";
            text = "┌" + line + "\n" + text + "└" + line;
        } else if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        if (console) Log.println(level, tag, text);
        if (file) c.write(level, tag, text);
    }

    public static final class Config {
        private final Context context;
        private boolean logSwitch = true;
        private boolean consoleSwitch = true;
        private String globalTag;
        private boolean logHead = true;
        private boolean log2File;
        private String dir;
        private String filePrefix;
        private boolean border = true;
        private int consoleFilter = V;
        private int fileFilter = V;
        private int stackDeep = 1;

        Config(Context context) {
            this.context = context;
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
            logHead = on;
            return this;
        }

        public Config setLog2FileSwitch(boolean on) {
            log2File = on;
            return this;
        }

        public Config setDir(String dir) {
            this.dir = dir;
            return this;
        }

        public Config setFilePrefix(String prefix) {
            filePrefix = prefix;
            return this;
        }

        public Config setBorderSwitch(boolean on) {
            border = on;
            return this;
        }

        public Config setConsoleFilter(int level) {
            consoleFilter = level;
            return this;
        }

        public Config setFileFilter(int level) {
            fileFilter = level;
            return this;
        }

        public Config setStackDeep(int deep) {
            stackDeep = deep;
            return this;
        }

        private synchronized void write(int level, String tag, String text) {
            File folder = dir == null || dir.length() == 0 ? new File(context.getFilesDir(), "log") : new File(dir);
            String prefix = filePrefix == null || filePrefix.length() == 0 ? "alog" : filePrefix;
            Date now = new Date();
            File out = new File(folder, prefix + "-" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".txt");
            if (!folder.isDirectory() && !folder.mkdirs()) return;
            try (FileWriter w = new FileWriter(out, true)) {
                w.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + "VDIWEA".charAt(level - V) + "/" + tag + ": " + text + "\n");
            } catch (Exception e) {
                Log.e("ALog", "log file write failed", e);
            }
        }
    }
}
