/*
 * Static helpers for files on local storage: path checks, name and extension parsing, recursive
 * deletion, stream copying, MIME lookup and readable sizes. Each method stands alone and keeps no
 * state. getFileMimeType builds on getFileExt, and the private constructor stops the class from
 * being instantiated.
 */
package com.selletor.library.app.utils;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Function: 文件工具类
 */

public class FileUtils {

    /**
     * Function: 私有化类构造器
     */
    private FileUtils() {

    }

    /**
     * Function: 当前sdcard卡是否挂载
     */
    public static boolean isSdCardOnMounted() {
        // True only for the read-write mounted state; a read-only mount or a removed card gives
        // another state string, and so false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Function: 指定文件路径文件是否存在
     *
     * @param fileUrl
     *            文件路径
     * @return
     */
    public static boolean isFileExists(String fileUrl) {
        // Null and empty paths are rejected before a File is built, so both give false rather than
        // an exception.
        if (fileUrl == null || fileUrl.equals(""))
            return false;
        File file = new File(fileUrl);
        return file.exists();
    }

    /**
     * Function: 是否为文件夹
     *
     * @param directoryPath
     * @return
     */
    public static boolean isFileDirectory(String directoryPath) {
        if (directoryPath == null || directoryPath.equals(""))
            return false;
        File dire = new File(directoryPath);
        return dire.isDirectory();
    }

    /**
     * 检查目录是否有效，即是否存在切可读
     *
     * @param dirPath
     * @return
     */
    public static boolean isCanRead(String dirPath) {
        // Unlike the checks above, the path is not screened, so a null string makes the File
        // constructor throw NullPointerException.
        File dir = new File(dirPath);
        return dir.exists() && dir.isDirectory() && dir.canRead();
    }

    /**
     * 创建一个目录
     *
     * @param strDir
     * @return
     */
    public static boolean createDirectory(String strDir) {
        File file = new File(strDir);
        boolean bMakeDir = false;
        // Returns true only when this call created the directory; an existing path (file or
        // directory) gives false, as does a failed mkdirs.
        if (!file.exists()) {
            bMakeDir = file.mkdirs();
        }
        return bMakeDir;
    }

    /**
     * Function : 得到名字
     *
     * @param file
     * @return String
     */
    public static String getName(File file) {
        return file == null ? "" : file.getName();
    }

    /**
     * Function : 得到无后缀的名字
     *
     * @param file
     * @return String
     */
    public static String getNameNoExt(File file) {
        if (file == null) {
            return "";
        }

        String name = file.getName();
        // Only a dot after the first character splits the name: "a.tar.gz" gives "a.tar", while
        // ".hidden" (pos 0) and "README" (pos -1) stay whole.
        int pos = name.lastIndexOf(".");
        if (pos > 0) {
            name = name.substring(0, pos);
        }
        return name;
    }

    /**
     * Function : 得到文件后缀
     *
     * @param filename
     * @return String
     */
    public static String getFileExt(String filename) {
        if (filename == null) {
            return "";
        }

        int pos = filename.lastIndexOf(".");
        // Shifting past the dot maps "no dot" (-1) to 0, which yields "". "a.tar.gz" gives "gz"
        // and ".hidden" gives "hidden". The whole string is searched, so "dir.v2/readme" gives
        // "v2/readme".
        pos += 1;
        return pos <= 0 ? "" : filename.substring(pos);
    }

    /**
     * Function: 删除文件
     *
     * @param filePath
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists())
            return;
        // A plain file is removed directly. A directory is emptied depth-first below, because
        // File.delete fails on a directory that still has entries.
        if (file.isFile()) {
            file.delete();
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles gives null when the directory cannot be listed. Then, as with an empty
            // directory, only the directory itself is deleted.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (File childFile : childFiles) {
                deleteFile(childFile.getPath());
            }
            file.delete();
        }
    }

    /**
     * Function: 拷贝文件
     *
     * @param origin
     * @param target
     * @return boolean
     */
    public static boolean copyFile(String origin, String target) {
        FileInputStream in = null;
        FileOutputStream out = null;
        File originFile = new File(origin);
        if (!originFile.exists()) {
            return false;
        }
        File targetFile = new File(target);
        File parent = targetFile.getParentFile();
        // Missing parent directories are created first because FileOutputStream does not create
        // them; a bare file name has no parent to create.
        if (parent != null) {
            parent.mkdirs();
        }

        try {
            byte buffer[] = new byte[32 * 1024];
            int read = 0;

            in = new FileInputStream(originFile);
            out = new FileOutputStream(targetFile);

            // Copies in 32 KB chunks until read returns -1 at end of stream; a 1 MB file takes 32
            // writes.
            do {
                read = in.read(buffer);
                if (read > 0) {
                    out.write(buffer, 0, read);
                }
            } while (read > 0);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A copy that fails partway deletes the target, so a partial copy is not kept as if it
            // were complete.
            targetFile.delete();
            return false;
        } finally {
            // Both streams are closed here on success and on failure; either may still be null if
            // opening failed.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.gc();
        }
    }

    /**
     * Function: 得到文件的MIME类型
     *
     * @param filePath
     */
    public static String getFileMimeType(String filePath) {
        String filetype = "";
        String fileExt = getFileExt(filePath);
        // Returns null when MimeTypeMap does not know the extension; the initial "" is overwritten
        // in both branches.
        if (MimeTypeMap.getSingleton().hasExtension(fileExt)) {
            filetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExt);
        } else
            filetype = null;
        return filetype;
    }

    /**
     * Function: 系统文件大小转换B、KB、MB、GB
     *
     * @param context
     * @param fileSize
     * @return
     */
    public static String formatFileSize(Context context, long fileSize) {
        // Delegates to Android's Formatter, which picks the unit and formats for the context's
        // locale.
        return Formatter.formatFileSize(context, fileSize);
    }

    /**
     * Function : 转换文件大小，参数的单位是B
     *
     * @param fileS
     * @return
     */
    public static String transSize2Str(long fileS) {
        long temSize = fileS;
        String result = "0";
        // Zero and negative sizes both give "0B".
        if (temSize <= 0) {
            result = "0B";
            return result;
        }
        // Bytes become whole KB rounded up by adding 1. So 1 byte gives "1KB", 1536 bytes give 1 +
        // 1 = "2KB", and exactly 1024 bytes also give "2KB".
        temSize = fileS / 1024 + 1;
        DecimalFormat df = new DecimalFormat();
        if (temSize < 1024) {
            result = temSize + "KB";
            return result;
        }
        df.setMaximumFractionDigits(2);
        // Larger sizes are divided by 1024 per unit step and shown with at most two decimals. For
        // example, 5,000,000 bytes give 4883 KB, and 4883 / 1024 = 4.768..., shown as "4.77MB".
        float tSize = (float) temSize / 1024;
        if (tSize < 1024) {
            result = df.format(tSize) + "MB";
            return result;
        }
        tSize = tSize / 1024;
        if (tSize < 1024) {
            result = df.format(tSize) + "GB";
            return result;
        }
        tSize = tSize / 1024;
        if (tSize < 1024) {
            result = df.format(tSize) + "TB";
            return result;
        }
        return result;
    }
}
