package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.model.Server;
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

//正式so的版本信息, 来自服务器的SoVersion.xml
public class SoInfo {
    private static SoInfo instance = null;

    private int version = 0;
    private String name = "";
    //服务器中的so url
    private String url = "";
    //测试so版本文件的url
    private String testSoUrl = "";
    /**
     * Fixed ABI. It selects the size and md5 entry under info, the subdirectory under each soUrl
     * and the install directory.
     */
    private String cpuType = "armeabi-v7a";
    private Map<String, String> sizeMap = new HashMap<String, String>();
    private Map<String, String> md5Map = new HashMap<String, String>();
    private ArrayList<String> urlList = new ArrayList<String>();
    private ArrayList<String> testSoUrlList = new ArrayList<String>();

    private SoInfo() {
    }

    public static SoInfo getInstance() {
        if (null == instance) {
            instance = new SoInfo();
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

    public int getUrlNum() {
        return urlList.size();
    }

    public String getUrl(int index) {
        // The ABI path is appended directly to the base. Base .../so/ gives
        // .../so/armeabi-v7a/libcocos2dcpp.so.
        if (index < urlList.size()) {
            return urlList.get(index) + getCpuType() + "/libcocos2dcpp.so";
        }
        return "";
    }

    public int getTestSoUrlNum() {
        return testSoUrlList.size();
    }

    //测试so版本文件: testSoUrl + 服务器的clientNo + "/SoVersion.xml"
    public String getTestSoUrl(int index) {
        // Empty when no server matches GlobalStatus.sServerID.
        Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
        if (index < testSoUrlList.size() && server != null) {
            return testSoUrlList.get(index) + server.getClientNo() + "/SoVersion.xml";
        }
        return "";
    }

    //安装后的so
    public String getSoPath() {
        String dirPath = MainApplication.getInstance().getWritablePath() + "/so/" + getCpuType();
        // Creates the directory on every call.
        FileUtil.createDir(dirPath);
        return dirPath + "/libcocos2dcpp.so";
    }

    //下载中的so
    public String getSoCachePath() {
        String dirPath = MainApplication.getInstance().getWritablePath() + "/temp/so";
        FileUtil.createDir(dirPath);
        return dirPath + "/libcocos2dcpp.so";
    }

    public long getSize(String type) {
        // A non-numeric size reads as 0.
        if (Tools.isNumeric(sizeMap.get(type))) {
            return Long.parseLong(sizeMap.get(type));
        }
        return 0;
    }

    public long getSize() {
        return getSize(getCpuType());
    }

    public String getMD5(String type) {
        // If the info entry had no md5 attribute, the map holds null and null is returned.
        if (md5Map.containsKey(type)) {
            return md5Map.get(type);
        }
        return "";
    }

    public String getMD5() {
        return getMD5(getCpuType());
    }

    //检查下载的so
    public Constants.ErrorCode checkSo(long serverSize, long downSize) {
        // Checks run in order: file exists, server size equals list size, list size equals
        // downloaded size, then md5. The first failure wins and its text stays in
        // GlobalStatus.sCheckFailureErrorMessage. NULL means all passed.
        File file = new File(getSoCachePath());
        Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
        if (!file.exists()) {
            errorCode = Constants.ErrorCode.SO_NOT_EXIST;
            GlobalStatus.sCheckFailureErrorMessage = "so not exist: " + file.getPath();
        } else if (serverSize != getSize()) {
            errorCode = Constants.ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_LIST;
            GlobalStatus.sCheckFailureErrorMessage = "so size server = " + serverSize + " list = " + getSize();
        } else if (getSize() != downSize) {
            errorCode = Constants.ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_DOWN;
            GlobalStatus.sCheckFailureErrorMessage = "so size list = " + getSize() + " down = " + downSize;
        } else {
            String strMd5 = MD5Util.getFileMD5(file);
            String serverMd5 = getMD5();
            // Case-insensitive, so upper- or lower-case hex in the list both match.
            if (!strMd5.equalsIgnoreCase(serverMd5)) {
                errorCode = Constants.ErrorCode.SO_MD5;
                GlobalStatus.sCheckFailureErrorMessage = "so md5 client = " + strMd5 + " server = " + serverMd5;
            }
        }
        if (errorCode != Constants.ErrorCode.NULL) {
            Tools.log(GlobalStatus.sCheckFailureErrorMessage);
        }
        return errorCode;
    }

    //上一次安装的so是否完好(与SharedPreference中记录的大小和md5比较)
    public Constants.ErrorCode checkLastSo(boolean isDownFailure, long serverSize) {
        // isDownFailure and serverSize are only logged. The stored size is compared as a string,
        // so it must be the plain decimal length.
        Tools.log("check last so, down failure = " + isDownFailure + " server size = " + serverSize);
        File file = new File(getSoPath());
        if (!file.exists()) {
            return Constants.ErrorCode.SO_NOT_EXIST;
        }
        SharedPreference sp = SharedPreference.getInstance();
        String size = sp.getSoSize(MainApplication.getInstance());
        if (!size.equals(String.valueOf(file.length()))) {
            Tools.log("last so size save = " + size + " client = " + file.length());
            return Constants.ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_DOWN;
        }
        String md5 = sp.getSoMD5(MainApplication.getInstance());
        String strMd5 = MD5Util.getFileMD5(file);
        // An empty stored md5 fails, so a so with no recorded md5 is never accepted.
        if (md5.isEmpty() || !md5.equalsIgnoreCase(strMd5)) {
            Tools.log("last so md5 save = " + md5 + " client = " + strMd5);
            return Constants.ErrorCode.SO_MD5;
        }
        return Constants.ErrorCode.NULL;
    }

    //本地so不存在, 或记录的版本低于服务器版本, 或大小/md5与服务器不同, 返回true
    public boolean needUpgrade() {
        File file = new File(getSoPath());
        if (!file.exists()) {
            Tools.log("so not exist");
            return true;
        }
        String verStr = SharedPreference.getInstance().getSoVersion(MainApplication.getInstance());
        // A missing or non-numeric stored version counts as 0, which forces an upgrade whenever
        // the server version is above 0.
        int clientVersion = Tools.isNumeric(verStr) ? Integer.parseInt(verStr) : 0;
        if (clientVersion < getVersion()) {
            Tools.log("so version server = " + getVersion() + " client = " + clientVersion);
            return true;
        }
        // With no size listed for this ABI, getSize is 0, so any existing file needs an upgrade.
        if (file.length() != getSize()) {
            Tools.log("so size server = " + getSize() + " client = " + file.length());
            return true;
        }
        String strMd5 = MD5Util.getFileMD5(file);
        if (!strMd5.equalsIgnoreCase(getMD5())) {
            Tools.log("so md5 server = " + getMD5() + " client = " + strMd5);
            return true;
        }
        return false;
    }

    //每次解析都以新的SoVersion.xml为准
    public void parseXML(File file) {
        // On a parse error, fields read before it are kept and the rest stay at these defaults.
        version = 0;
        name = "";
        url = "";
        testSoUrl = "";
        sizeMap.clear();
        md5Map.clear();
        urlList.clear();
        testSoUrlList.clear();
        try (InputStream inputStream = new FileInputStream(file)) {
            XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name, so prefixed tags still match.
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
                            String temp = parser.nextText();
                            // A non-numeric soVerCode ends the parse. URLs read before it are
                            // still split below.
                            version = Integer.parseInt(temp.trim());
                        } else if (nodeName.equals("soVerName")) {
                            name = parser.nextText().trim();
                        } else if (nodeName.equals("soUrl")) {
                            url = parser.nextText();
                        } else if (nodeName.equals("testSoUrl")) {
                            testSoUrl = parser.nextText();
                        } else if (nodeName.equals("info")) {
                            // Every other start tag inside info is an ABI entry keyed by its tag
                            // name, for example armeabi-v7a with md5 and size attributes.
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
                    case XmlPullParser.END_TAG: {
                        if (parser.getName().equals("info")) {
                            isInfo = false;
                        }
                        break;
                    }
                    default:
                        break;
                }
                evenType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Tools.printExceptionInfo(e);
        } catch (IOException | NumberFormatException e) {
            Tools.printExceptionInfo(e);
        }

        // Runs even after a parse error, with whatever URLs were read.
        Tools.splitUrlToList(url, urlList);
        Tools.splitUrlToList(testSoUrl, testSoUrlList);
    }
}
