/*
 * Keeps one shared copy of a server list, a jump-server list and a website name-to-URL map, loaded
 * from and saved to ServerList.xml under the app's writable path. parseXml reads the file through
 * decrypt, which returns the raw file or, when the text starts with the YPK1 marker, the
 * Base64-decoded and RC4-transformed bytes. saveXml rebuilds the whole XML from the in-memory
 * lists and map. When GlobalStatus.isEncryptServerList is set, it then calls encrypt to rewrite
 * the same file in the marked form.
 */
package com.zalvidor.shentu.db;

import android.util.Base64;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.RC4;
import com.zalvidor.shentu.util.Tools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ServerList {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ServerList instance = null;
    /**
     * Holds vec values found outside the m_JumpServerInfo data element; saveXml writes them back
     * as the m_ServerInfo vector.
     */
    private ArrayList<String> mServerInfos = new ArrayList<>();
    /**
     * Website group entries keyed by data name; being a HashMap, saveXml writes them in no fixed
     * order.
     */
    private Map<String, String> mWebsiteMap = new HashMap<String, String>();
    /**
     * Holds vec values found after a data element named m_JumpServerInfo.
     */
    private ArrayList<String> mJumpServerInfos = new ArrayList<>();
    /**
     * Set only after a parse finishes without exception, which stops later parseXml calls from
     * reading the file again.
     */
    private boolean mIsParsedXml = false;

    private ServerList() {
    }

    public static ServerList getInstance() {
        if (null == instance) {
            instance = new ServerList();
        }
        return instance;
    }

    /**
     * Empties both server lists but leaves the website map and the parsed flag, so after a
     * successful parse a later parseXml will not refill them.
     */
    public void clear() {
        mServerInfos.clear();
        mJumpServerInfos.clear();
    }

    /**
     * Adds or replaces one website entry; the change reaches disk only through saveXml.
     */
    public void changeMapValue(String extra, String newUrl) {
        mWebsiteMap.put(extra, newUrl);
    }

    public String getMapValue(String key) {
        return mWebsiteMap.get(key);
    }

    /**
     * Returns the field itself, so edits by the caller change what saveXml writes.
     */
    public ArrayList<String> getServerInfos() {
        return mServerInfos;
    }

    /**
     * Replaces the list object, so later clear and parseXml calls act on the list passed in.
     */
    public void setServerInfos(ArrayList<String> mServerInfos) {
        this.mServerInfos = mServerInfos;
    }

    public void setJumpServerInfos(ArrayList<String> mJumpServerInfos) {
        this.mJumpServerInfos = mJumpServerInfos;
    }

    public void parseXml() {
        if (mIsParsedXml == false) {
            try {
                String filePath = MainApplication.getInstance().getWritablePath() + "/res/Setting/ServerList.xml";
                File file = new File(filePath);
                // A missing file returns without setting the flag, so a later call checks the file
                // again.
                if (file.exists() == false) {
                    return;
                }
                // decrypt yields null when any step threw, for example a file shorter than four
                // characters.
                InputStream inputStream = decrypt(file);
                if (inputStream == null) {
                    return;
                }
                XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
                xmlFactoty.setNamespaceAware(true);
                XmlPullParser parser = xmlFactoty.newPullParser();
                parser.setInput(inputStream, "UTF-8");

                // The two flags carry context between events, since the pull parser reports each
                // tag on its own.
                int evenType = parser.getEventType();
                boolean isInWebsite = false;
                boolean isInJumpServer = false;
                while (evenType != XmlPullParser.END_DOCUMENT) {
                    switch (evenType) {
                        case XmlPullParser.START_TAG: {
                            String nodeName = parser.getName();
                            // A vec goes to the jump list only while the latest data element was
                            // named m_JumpServerInfo. In the layout saveXml writes, vecs under
                            // m_ServerInfo go to mServerInfos and vecs under m_JumpServerInfo go
                            // to mJumpServerInfos.
                            if (nodeName.equals("vec")) {
                                String key = parser.getAttributeValue(null, "value");
                                (isInJumpServer ? mJumpServerInfos : mServerInfos).add(key);
                            } else if (nodeName.equals("group")) {
                                String groupName = parser.getAttributeValue(null, "name");
                                // Website mode stays on until the next group end tag.
                                if ("website".equals(groupName)) {
                                    isInWebsite = true;
                                }
                            } else if ("data".equals(nodeName)) {
                                // Every data start tag resets this flag, so a later data element
                                // sends any following vec back to the main list.
                                isInJumpServer = "m_JumpServerInfo".equals(parser.getAttributeValue(null, "name"));
                                // Inside the website group each data element's name and value
                                // become a map entry, and a repeated name replaces the earlier
                                // value.
                                if (isInWebsite) {
                                    String key = parser.getAttributeValue(null, "name");
                                    String value = parser.getAttributeValue(null, "value");
                                    mWebsiteMap.put(key, value);
                                }
                            }
                            break;
                        }
                        case XmlPullParser.END_TAG: {
                            String endTagName = parser.getName();
                            // Any group end clears website mode; the groups saveXml writes are not
                            // nested, so this end tag closes the website group.
                            if (endTagName.equalsIgnoreCase("group")) {
                                isInWebsite = false;
                            }

                            break;
                        }
                        default:
                            break;
                    }
                    evenType = parser.next();
                }
                inputStream.close();

                // Reached only after the loop hits END_DOCUMENT.
                mIsParsedXml = true;
            } catch (
                    IOException e
                    )

            {
                e.printStackTrace();
            } catch (
                    XmlPullParserException e
                    )

            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Overwrites ServerList.xml with root, a fixed global block, then a class element. The class
     * holds the ServerList group and the website group. Each data element comes before its vec
     * children, which parseXml needs in order to route those vecs.
     */
    public void saveXml() {
        try {
            Tools.log("save ServerList");
            String filePath = MainApplication.getInstance().getWritablePath() + "/res/Setting/ServerList.xml";
            File rwfile = FileUtil.createFile(filePath);
            FileOutputStream fos = new FileOutputStream(rwfile);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlSerializer xmlSerializer = factory.newSerializer();

            xmlSerializer.setOutput(fos, "utf-8");
            xmlSerializer.startDocument("utf-8", true);

            xmlSerializer.startTag(null, "root");
            xmlSerializer.attribute("", "desc", "服务器列表");
            xmlSerializer.attribute("", "ver", "1");

            // parseXml ignores these global data entries, apart from resetting its jump flag.
            xmlSerializer.startTag(null, "global");
            xmlSerializer.startTag(null, "data");
            xmlSerializer.attribute("", "type", "include");
            xmlSerializer.attribute("", "name", "wtypes.h");
            xmlSerializer.attribute("", "desc", "");
            xmlSerializer.endTag(null, "data");
            xmlSerializer.startTag(null, "data");
            xmlSerializer.attribute("", "type", "include");
            xmlSerializer.attribute("", "name", "GlobalDefs.h");
            xmlSerializer.attribute("", "desc", "");
            xmlSerializer.endTag(null, "data");
            xmlSerializer.startTag(null, "data");
            xmlSerializer.attribute("", "type", "include");
            xmlSerializer.attribute("", "name", "ClassInfo.h");
            xmlSerializer.attribute("", "desc", "");
            xmlSerializer.endTag(null, "data");
            xmlSerializer.startTag(null, "data");
            xmlSerializer.attribute("", "type", "includestd");
            xmlSerializer.attribute("", "name", "string");
            xmlSerializer.attribute("", "desc", "");
            xmlSerializer.endTag(null, "data");
            xmlSerializer.startTag(null, "data");
            xmlSerializer.attribute("", "type", "using");
            xmlSerializer.attribute("", "name", "std::string");
            xmlSerializer.attribute("", "desc", "");
            xmlSerializer.endTag(null, "data");
            xmlSerializer.endTag(null, "global");

            xmlSerializer.startTag(null, "class");
            xmlSerializer.attribute("", "classfile", "GameServerList.h");
            xmlSerializer.attribute("", "name", "GameServerList");
            xmlSerializer.attribute("", "desc", "");

            xmlSerializer.startTag(null, "group");
            xmlSerializer.attribute("", "name", "ServerList");
            xmlSerializer.attribute("", "desc", "");
            xmlSerializer.startTag(null, "data");
            xmlSerializer.attribute("", "type", "vector");
            xmlSerializer.attribute("", "eref", "string");
            xmlSerializer.attribute("", "name", "m_ServerInfo");
            xmlSerializer.attribute("", "value", "");
            xmlSerializer.attribute("", "desc", "");

            // An empty list still writes one vec with a fixed value. Saving an empty list and
            // reparsing it therefore gives one entry, not zero.
            if (mServerInfos.size() > 0) {
                for (int i = 0; i < mServerInfos.size(); ++i) {
                    xmlSerializer.startTag(null, "vec");
                    xmlSerializer.attribute("", "value", mServerInfos.get(i));
                    xmlSerializer.endTag(null, "vec");
                }
            } else {
                xmlSerializer.startTag(null, "vec");
                xmlSerializer.attribute("", "value", "无|127.0.0.1|9002|1");
                xmlSerializer.endTag(null, "vec");
            }

            xmlSerializer.endTag(null, "data");

            // The jump data element is written only when entries exist; with none, a reparse
            // leaves the jump list empty.
            if (mJumpServerInfos.size() > 0) {
                xmlSerializer.startTag(null, "data");
                xmlSerializer.attribute("", "type", "vector");
                xmlSerializer.attribute("", "eref", "string");
                xmlSerializer.attribute("", "name", "m_JumpServerInfo");
                xmlSerializer.attribute("", "value", "");
                xmlSerializer.attribute("", "desc", "");
                for (int i = 0; i < mJumpServerInfos.size(); ++i) {
                    xmlSerializer.startTag(null, "vec");
                    xmlSerializer.attribute("", "value", mJumpServerInfos.get(i));
                    xmlSerializer.endTag(null, "vec");
                }
                xmlSerializer.endTag(null, "data");
            }
            //end ServerList
            xmlSerializer.endTag(null, "group");

            //start website
            xmlSerializer.startTag(null, "group");
            xmlSerializer.attribute("", "name", "website");
            xmlSerializer.attribute("", "desc", "网站");

            Set<String> keySet = mWebsiteMap.keySet();
            for (String key : keySet) {
                xmlSerializer.startTag(null, "data");
                xmlSerializer.attribute("", "type", "string");
                xmlSerializer.attribute("", "name", key);
                // A null map value is written as an empty value, so on reload it comes back as an
                // empty string, not null.
                if (mWebsiteMap.get(key) != null) {
                    xmlSerializer.attribute("", "value", mWebsiteMap.get(key));
                } else {
                    xmlSerializer.attribute("", "value", "");
                }

                xmlSerializer.attribute("", "desc", "");
                xmlSerializer.endTag(null, "data");
            }
            //end website
            xmlSerializer.endTag(null, "group");

            xmlSerializer.endTag(null, "class");

            xmlSerializer.endTag(null, "root");
            xmlSerializer.endDocument();
            // The stream is closed before encrypt, which reopens the same path to read the plain
            // text just written.
            fos.flush();
            fos.close();
            if (GlobalStatus.isEncryptServerList) {
                encrypt();
            }
        } catch (
                Exception e
                )

        {
            // Any failure is only logged, and the caller gets no signal.
            Tools.printExceptionInfo(e);
        }

    }

    /**
     * Reads the file as text lines, each followed by a newline, and checks the first four
     * characters. Marked content goes through Base64 and RC4 and is returned from memory; unmarked
     * files are reopened and returned as they are.
     */
    InputStream decrypt(File file) {
        InputStream is = null;
        try {
            StringBuilder sb = new StringBuilder();
            FileInputStream fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }

            br.close();
            fis.close();
            // On a file under four characters this throws, and the catch turns that into a null
            // return.
            String str = sb.substring(0, 4);
            if (str.equals("YPK1")) {
                Tools.log(" derypte serverlist.xml");
                String key = "YOUR_RC4_KEY";
                String str1 = sb.substring(4);
                // Strips the newlines added by the read loop, plus any tabs, so Base64 decoding
                // sees one continuous string.
                str1 = str1.replace("\n", "");
                str1 = str1.replace("\t", "");
                byte[] dataSource = Base64.decode(str1, Base64.DEFAULT);
                // Same call and key as encrypt uses on the plain bytes.
                byte[] strRc4 = RC4.RC4Base(dataSource, key);

                is = new ByteArrayInputStream(strRc4);
            } else {
                // The file is reopened rather than handing over the gathered text, so the parser
                // gets the original bytes and does its own UTF-8 decoding.
                Tools.log("serverlist not crypt");
                is = new FileInputStream(file);
            }
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }

        return is;
    }

    /**
     * Rewrites the file in place with its line endings normalized to newlines. The text is
     * RC4-transformed with the same key decrypt uses, Base64-encoded, stripped of line breaks and
     * prefixed with YPK1. A missing file is left alone.
     */
    void encrypt() {
        try {
            String filePath = MainApplication.getInstance().getWritablePath() + "/res/Setting/ServerList.xml";
            File file = new File(filePath);
            if (file.exists()) {
                StringBuffer sb = new StringBuffer();
                InputStream is = new FileInputStream(filePath);
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line = br.readLine();
                while (line != null) {
                    sb.append(line);
                    sb.append("\n");
                    line = br.readLine();
                }

                br.close();
                is.close();

                String key = "YOUR_RC4_KEY";
                byte[] dataSource = sb.toString().getBytes();
                byte[] strRc4 = RC4.RC4Base(dataSource, key);
                String data = Base64.encodeToString(strRc4, Base64.DEFAULT);
                // Base64.DEFAULT wraps its output in lines; removing the breaks leaves one line
                // after the marker.
                data = data.replace("\n", "");
                data = "YPK1" + data;
                File rwfile = new File(filePath);
                FileOutputStream fos = new FileOutputStream(rwfile);
                byte[] temp = data.getBytes();
                fos.write(temp);
                fos.close();
            }
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }
}
