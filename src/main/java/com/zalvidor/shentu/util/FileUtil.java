package com.zalvidor.shentu.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    public static File createDir(String path) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static File createFile(String path) {
        return createFile(path, true);
    }

    // 创建文件及其目录; deleteOld为true时删除旧文件
    public static File createFile(String path, boolean deleteOld) {
        File file = new File(path);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            if (deleteOld && file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            Tools.printExceptionInfo(e);
        }
        return file;
    }

    public static boolean saveFile(String srcPath, String destPath) {
        return saveFile(new File(srcPath), destPath);
    }

    // 复制文件, 自动创建目标目录
    public static boolean saveFile(File src, String destPath) {
        if (src == null || !src.exists()) {
            return false;
        }
        if (src.getAbsolutePath().equals(new File(destPath).getAbsolutePath())) {
            return true;
        }
        File dest = createFile(destPath);
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            Tools.printExceptionInfo(e);
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    // url或路径中的文件名(含后缀)
    public static String getFileNameWithSuffix(String url) {
        if (url == null) {
            return "";
        }
        int end = url.indexOf('?');
        if (end >= 0) {
            url = url.substring(0, end);
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static String readText(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
                off += len;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Tools.printExceptionInfo(e);
            return "";
        }
    }

    public static boolean writeText(File file, String text) {
        File dest = createFile(file.getAbsolutePath());
        try (OutputStream out = new FileOutputStream(dest)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Tools.printExceptionInfo(e);
            return false;
        }
    }
}
