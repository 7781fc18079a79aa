package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

// 游戏启动设置 res/Setting/GameStartSetting.xml
public class GameStartSetting {
    private static GameStartSetting instance = null;

    /**
     * 48 is kept when the file is missing or GridWidth isn't numeric.
     */
    private int gridWidth = 48;
    private String packageName = "";

    private GameStartSetting() {
    }

    public static GameStartSetting getInstance() {
        if (null == instance) {
            instance = new GameStartSetting();
        }
        return instance;
    }

    private String getPath() {
        return MainApplication.getInstance().getWritablePath() + "/res/Setting/GameStartSetting.xml";
    }

    /**
     * Nothing is reset before parsing. Fields absent from the file keep their current values.
     */
    public void parse() {
        File file = new File(getPath());
        if (!file.exists()) {
            return;
        }
        try (InputStream inputStream = new FileInputStream(file)) {
            XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
            XmlPullParser parser = xmlFactoty.newPullParser();
            parser.setInput(inputStream, "UTF-8");

            int evenType = parser.getEventType();
            while (evenType != XmlPullParser.END_DOCUMENT) {
                if (evenType == XmlPullParser.START_TAG) {
                    String nodeName = parser.getName();
                    if (nodeName.equals("GridWidth")) {
                        String text = parser.nextText().trim();
                        // Checked first so a bad value keeps the previous width and the parse
                        // still reaches PackageName.
                        if (Tools.isNumeric(text)) {
                            gridWidth = Integer.parseInt(text);
                        }
                    } else if (nodeName.equals("PackageName")) {
                        packageName = parser.nextText().trim();
                    }
                }
                evenType = parser.next();
            }
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }

    public void setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Writes both fields to a file created by FileUtil.createFile. Returns false on any exception
     * during the write.
     */
    public boolean save() {
        try (FileOutputStream fos = new FileOutputStream(FileUtil.createFile(getPath()))) {
            XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
            xmlSerializer.setOutput(fos, "utf-8");
            xmlSerializer.startDocument("utf-8", true);
            xmlSerializer.startTag(null, "GameStartSetting");
            xmlSerializer.startTag(null, "GridWidth");
            xmlSerializer.text(String.valueOf(gridWidth));
            xmlSerializer.endTag(null, "GridWidth");
            xmlSerializer.startTag(null, "PackageName");
            // A null package name is written as empty text, so parse reads it back as "".
            xmlSerializer.text(packageName == null ? "" : packageName);
            xmlSerializer.endTag(null, "PackageName");
            xmlSerializer.endTag(null, "GameStartSetting");
            xmlSerializer.endDocument();
            fos.flush();
            return true;
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
            return false;
        }
    }
}
