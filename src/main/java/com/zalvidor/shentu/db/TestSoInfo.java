/*
 * Holds one shared set of test native-library details read from a version XML: version code, name,
 * one or more base URLs, and per-ABI size and MD5 values. parseXML fills these fields once. The
 * getters combine them with the fixed armeabi-v7a ABI to build download URLs and a local
 * libcocos2dcpp.so path under the writable directory. checkTestSo and isUpgradeTestSo compare that
 * local file with the parsed size and MD5. Before parseXML has run, they see a size of 0 and an
 * empty MD5.
 */
package com.zalvidor.shentu.db;

import android.app.Activity;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

//热更时记录服务器中的so版本号
public class TestSoInfo {
    private static TestSoInfo instance = null;

    private int version = 0;
    private String name = "";
    //服务器中的测试so url
    private String url = "";
    private String path = "";
    //存储当前so版本的xml路径
    private String versionPath = "";
    /**
     * Nothing in this class changes it, so every size, MD5, URL and path lookup uses this ABI.
     */
    private String cpuType = "armeabi-v7a";
    private String dir = "/testSo/";
    /**
     * Keyed by element name under info; sizes are kept as strings and parsed on each getSize call.
     */
    private Map<String, String> sizeMap = new HashMap<String, String>();
    private Map<String, String> md5Map = new HashMap<String, String>();
    /**
     * Filled from url at the end of parseXML.
     */
    private ArrayList<String> urlList = new ArrayList<String>();

    private boolean isParsedXml = false;

    private TestSoInfo() {
    }

    public static TestSoInfo getInstance() {
        if (null == instance) {
            instance = new TestSoInfo();
        }

        return instance;
    }

    public String getCpuType() {
        return this.cpuType;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    /**
     * For a base of B/ this gives B/armeabi-v7a/libcocos2dcpp.so, so the base needs its trailing
     * separator.
     */
    public String getUrl() {
        return url + getCpuType() + "/libcocos2dcpp.so";
    }

    public int getUrlNum() {
        return urlList.size();
    }

    /**
     * An index at or past the list size returns an empty string.
     */
    public String getUrl(int index) {
        if (index < urlList.size()) {
            return urlList.get(index) + getCpuType() + "/libcocos2dcpp.so";
        }
        return "";
    }

    /**
     * The path is built once and cached; the directory call runs only on that first call.
     */
    public String getSoPath() {
        if (path.equals("")) {
            String dirPath = MainApplication.getInstance().getWritablePath() + dir + getCpuType();
            FileUtil.createDir(dirPath);
            path = dirPath + "/libcocos2dcpp.so";
        }
        return path;
    }

    public String getVersionPath() {
        if (versionPath.equals("")) {
            String dirPath = MainApplication.getInstance().getWritablePath() + dir;
            FileUtil.createDir(dirPath);
            // dir already ends with a slash, so the file name is appended directly.
            versionPath = dirPath +"SoVerion.xml";
        }
        return versionPath;
    }

    public int getSize(String type) {
        if (sizeMap.containsKey(type)) {
            // A stored null or non-numeric size makes Integer.parseInt throw.
            return Integer.parseInt(sizeMap.get(type));
        }
        return 0;
    }

    public int getSize() {
        return getSize(getCpuType());
    }

    public String getMD5(String type) {
        if (md5Map.containsKey(type)) {
            return md5Map.get(type);
        }
        return "";
    }

    public String getMD5() {
        return getMD5(getCpuType());
    }

    /**
     * Checks run in order: existence, server size against the parsed list, parsed size against the
     * downloaded size, then MD5. The first mismatch decides the code, and a full match returns
     * ErrorCode.NULL.
     */
    public Constants.ErrorCode checkTestSo(long serverSize, long clientSize) {
        File file = new File(getSoPath());
        Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
        if (file == null || file.exists() == false) {
            errorCode = Constants.ErrorCode.TEST_SO_NOT_EXIST;
        } else if (serverSize != getInstance().getSize()) {
            errorCode = Constants.ErrorCode.TEST_SO_SIZE_SERVER_NOT_EQUAL_LIST;
        } else if (getInstance().getSize() != clientSize) {
            errorCode = Constants.ErrorCode.TEST_SO_SIZE_SERVER_NOT_EQUAL_DOWN;
        } else {
            String strMd5 = MD5Util.getFileMD5(file);
            String serverMd5 = getMD5();
            if (strMd5.equals(serverMd5) == false) {
                Tools.log("so md5 client  = " + strMd5 + " server = " + serverMd5);
                errorCode = Constants.ErrorCode.TEST_SO_MD5;
            }
        }
        return errorCode;
    }

    //本地so不存在或无客户端版本记录,返回true；
    //若服务器so版本高于客户端so版本,返回true；
    //否则继续比较文件大小和md5,若有差异,返回true;否则,返回false
    public boolean isUpgradeTestSo(Activity act) {
        // Starts true, so every path except a full match on version, size and MD5 reports an
        // upgrade.
        boolean isUperad = true;
        File file = new File(getSoPath());
        if (file.exists()) {
            int serverVersion = getVersion();
            String verStr = SharedPreference.getInstance().getTestSoVersion(act);
            // No stored client version keeps the upgrade result.
            if (null != verStr) {
                int clientVersion = Integer.parseInt(verStr);
                if (serverVersion > clientVersion)
                {
                    Tools.log("test so version server = " + serverVersion + " client = " + clientVersion);
                }else if (file.length() != getSize()) {
                    Tools.log("test so size server = " + getSize() + " client = " + file.length());
                } else {
                    String strMd5 = MD5Util.getFileMD5(file);
                    String serverMd5 = getMD5();
                    if (strMd5.equals(serverMd5) == false) {
                        Tools.log("test so md5 server = " + serverMd5 + " client = " + strMd5);
                    } else {
                        isUperad = false;
                    }
                }
            }
        }
        return isUperad;
    }


    /**
     * Reads the soVerCode, soVerName and soUrl texts. After an info tag, every later start tag not
     * named above counts as an ABI entry. For example, info holding armeabi-v7a with size 1024
     * stores size "1024" for armeabi-v7a.
     */
    public void parseXML(File file) {
        if (isParsedXml == false) {
            try (InputStream inputStream = new FileInputStream(file)) {
                XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
                xmlFactoty.setNamespaceAware(true);
                XmlPullParser parser = xmlFactoty.newPullParser();
                parser.setInput(inputStream, "UTF-8");

                int evenType = parser.getEventType();
                boolean isInfo = false;
                while (evenType != XmlPullParser.END_DOCUMENT) {
                    switch (evenType) {
                        case XmlPullParser.START_TAG: {
                            String nodeName = parser.getName();
                            if (nodeName.equals("soVerCode")) {
                                // nextText leaves the parser on the end tag, so the following
                                // next() moves past it.
                                String temp = parser.nextText();
                                version = Integer.parseInt(temp);
                            } else if (nodeName.equals("soVerName")) {
                                name = parser.nextText();
                            } else if (nodeName.equals("soUrl")) {
                                url = parser.nextText();
                            } else if (nodeName.equals("info")) {
                                isInfo = true;
                            } else if (isInfo) {
                                String md5 = parser.getAttributeValue(null, "md5");
                                String size = parser.getAttributeValue(null, "size");
                                sizeMap.put(nodeName, size);
                                md5Map.put(nodeName, md5);
                                Tools.log(nodeName + " = " + md5 + "   " + size);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    evenType = parser.next();
                }
                // Left false when an exception escapes, so a later call parses again.
                isParsedXml = true;
            }catch(XmlPullParserException e) {
                Tools.printExceptionInfo(e);
            } catch(IOException | NumberFormatException e) {
                Tools.printExceptionInfo(e);
            }

            // Runs even after a failed parse, splitting whatever url holds into urlList; once
            // parsing succeeds, later calls skip it.
            Tools.splitUrlToList(url, urlList);
        }
    }

}
