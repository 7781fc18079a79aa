package com.zalvidor.shentu.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvidor.shentu.TestSupport;
import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.MD5Util;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestSoInfoTest {
    /**
     * The version file gives this text's length and md5. "test library X" has the same length but
     * a different md5. "short" differs in size.
     */
    private static final String LIB = "test library 7";
    private TestSoInfo info;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Singletons and stored preferences persist across tests, so each test starts unparsed and
        // has no stored test library version.
        TestSupport.reset(TestSoInfo.class, SharedPreference.class);
        activity = Robolectric.buildActivity(Activity.class).create().get();
        info = TestSoInfo.getInstance();
        File xml = new File(activity.getCacheDir(), "TestSoVersion.xml");
        // soUrl holds two base urls separated by ';'. Each url gets the cpu folder and library
        // name appended.
        FileUtil.writeText(xml, "<SoVersion><soVerCode>7</soVerCode><soVerName>1.0.7</soVerName>"
                + "<soUrl>http://127.0.0.1:18080/testso/5/;http://127.0.0.1:18080/mirror/testso/5/</soUrl><info>"
                + "<armeabi-v7a size=\"" + LIB.length() + "\" md5=\"" + MD5Util.getStrMD5(LIB) + "\"/></info></SoVersion>");
        info.parseXML(xml);
    }

    private void install(String content) {
        FileUtil.writeText(new File(info.getSoPath()), content);
    }

    @Test
    public void parsesVersionUrlsAndTheCpuEntry() {
        assertEquals(7, info.getVersion());
        assertEquals("1.0.7", info.getName());
        assertEquals(2, info.getUrlNum());
        // Index 1 is the second (mirror) url, so indexes count from zero.
        assertEquals("http://127.0.0.1:18080/mirror/testso/5/armeabi-v7a/libcocos2dcpp.so", info.getUrl(1));
        // An index past the last url gives an empty string, not an exception.
        assertEquals("", info.getUrl(2));
        assertEquals(LIB.length(), info.getSize());
    }

    @Test
    public void checkTestSoReportsEachFault() {
        long size = LIB.length();
        // Existence is checked before either size. A wrong first size gives the LIST code, and a
        // wrong second size gives the DOWN code. The md5 is compared only when both sizes match.
        assertEquals(ErrorCode.TEST_SO_NOT_EXIST, info.checkTestSo(size, size));
        install(LIB);
        assertEquals(ErrorCode.TEST_SO_SIZE_SERVER_NOT_EQUAL_LIST, info.checkTestSo(size + 1, size));
        assertEquals(ErrorCode.TEST_SO_SIZE_SERVER_NOT_EQUAL_DOWN, info.checkTestSo(size, size - 1));
        assertEquals(ErrorCode.NULL, info.checkTestSo(size, size));
        install("test library X");
        assertEquals(ErrorCode.TEST_SO_MD5, info.checkTestSo(size, size));
    }

    @Test
    public void upgradeIsNeededUnlessTheSameVersionIsWhole() {
        // No upgrade is needed only when the file exists, the stored version equals 7, and both
        // size and md5 match.
        assertTrue(info.isUpgradeTestSo(activity));                 // 无文件
        install(LIB);
        assertTrue(info.isUpgradeTestSo(activity));                 // 无版本记录
        SharedPreference.getInstance().setTestSoVersion(activity, "6");
        assertTrue(info.isUpgradeTestSo(activity));                 // 服务器版本更高
        SharedPreference.getInstance().setTestSoVersion(activity, "7");
        assertFalse(info.isUpgradeTestSo(activity));
        install("test library X");
        assertTrue(info.isUpgradeTestSo(activity));                 // md5不同
        install("short");
        assertTrue(info.isUpgradeTestSo(activity));                 // 大小不同
    }
}
