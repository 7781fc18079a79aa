package com.zalvidor.shentu.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {
    // 在工作线程中解压, 完成后向handler发送 what=1, obj=name; 解压失败则不发送
    public static void unZip(final InputStream inputStream, final String outputDirectory, final String name, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The caller's stream is closed here on both success and failure.
                try (ZipInputStream zis = new ZipInputStream(inputStream)) {
                    // Canonical root, so the prefix check compares resolved paths.
                    File root = new File(outputDirectory).getCanonicalFile();
                    byte[] buf = new byte[8192];
                    ZipEntry entry;
                    while ((entry = zis.getNextEntry()) != null) {
                        File out = new File(root, entry.getName());
                        // Rejects entries that resolve outside root or to root itself. The whole
                        // unzip then stops, files already written stay, and no message is sent.
                        if (!out.getCanonicalPath().startsWith(root.getPath() + File.separator)) {
                            throw new IOException("zip entry outside " + root + ": " + entry.getName());
                        }
                        if (entry.isDirectory()) {
                            out.mkdirs();
                            continue;
                        }
                        // An archive can list a file without a separate entry for its directory.
                        out.getParentFile().mkdirs();
                        try (OutputStream os = new FileOutputStream(out)) {
                            int len;
                            // Reads only the current entry. read returns -1 at that entry's end.
                            while ((len = zis.read(buf)) != -1) {
                                os.write(buf, 0, len);
                            }
                        }
                    }
                } catch (Exception e) {
                    Tools.printExceptionInfo(e);
                    return;
                }
                Message msg = handler.obtainMessage(1, name);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
