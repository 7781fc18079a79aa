package com.zalvidor.shentu.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.TestSupport;
import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.model.FileInfo;
import com.zalvidor.shentu.util.DownloadUtil;
import com.zalvidor.shentu.util.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// 下载步骤所依赖的规则: 版本文件、差异列表、文件检查, 对着本机的更新服务器替身
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    /**
     * Same port as TestSupport.PORT.
     */
    private static final String BASE = "http://127.0.0.1:18080";
    private String writable;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.reset(AppInfo.class, SoInfo.class, UpdateInfo.class, SharedPreference.class, OEMServerList.class);
        writable = MainApplication.getInstance().getWritablePath();
    }

    /**
     * Both are cleared before each download, so a value left from an earlier call cannot end the
     * wait early.
     */
    private long[] result;
    private String failure;

    // 像DownloadManager一样下载: 成功时得到服务器大小
    private long download(String url, File file, boolean decrypt) throws Exception {
        result = null;
        failure = null;
        DownloadUtil.getInstance().downlod(url, file, decrypt, new DownloadUtil.OnDownloadListener() {
            public void onSuccess(long size) { result = new long[]{size}; }
            public void onProcess(long current, long total) { }
            public void onFailed(String u, String errorMessage) { failure = errorMessage; }
        });
        TestSupport.idleUntil(() -> result != null || failure != null);
        // -1 marks a failure; the error message stays in failure.
        return result == null ? -1 : result[0];
    }

    @Test
    public void clientVersionListsTheMirrorsAndTheAgentsListReplacesTheOemUrls() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AppInfo info = AppInfo.getInstance();
        info.setClientVersion(activity);
        File file = FileUtil.createFile(writable + "/temp/ClientVersion.xml");
        download(Config.getInstance().getClientVersionURL(), file, false);
        info.parseXML(file);

        assertFalse(info.isNeedUpgrade());
        // Two SoVersion URLs, so index 1 is the mirror.
        assertEquals(2, info.getSoVersionUrlNum());
        assertEquals(BASE + "/mirror/so/SoVersion.xml", info.getSoVersionUrl(1));
        // An index past the end gives "" rather than an exception.
        assertEquals("", info.getAppUrl(2));
        // Setting the agent URL replaces the OEM list with that single URL.
        info.setOemUrl(BASE + "/agent/1001/OemServerList.xml");
        assertEquals(1, info.getOemNum());
        assertEquals(BASE + "/agent/1001/OemServerList.xml", info.getOemSvrLstUrl(0));

        // The sample's verCode of 1 equals the installed version; raising it to 2 must make an
        // upgrade needed.
        FileUtil.writeText(file, FileUtil.readText(file).replace("<verCode>1</verCode>", "<verCode>2</verCode>"));
        info.parseXML(file);
        assertTrue(info.isNeedUpgrade());
    }

    @Test
    public void theReleasedLibraryIsCheckedAndKeptByItsSizeAndMd5() throws Exception {
        SoInfo so = SoInfo.getInstance();
        File xml = FileUtil.createFile(writable + "/temp/SoVersion.xml");
        download(BASE + "/so/SoVersion.xml", xml, false);
        so.parseXML(xml);
        assertTrue(so.needUpgrade());
        assertEquals(BASE + "/mirror/so/armeabi-v7a/libcocos2dcpp.so", so.getUrl(1));

        File cache = FileUtil.createFile(so.getSoCachePath());
        long serverSize = download(so.getUrl(0), cache, false);
        // checkSo takes the server size, then the downloaded length; a server size off from the
        // list fails first, a short download fails second.
        assertEquals(ErrorCode.NULL, so.checkSo(serverSize, cache.length()));
        assertEquals(ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_LIST, so.checkSo(serverSize + 1, cache.length()));
        assertEquals(ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_DOWN, so.checkSo(serverSize, cache.length() - 1));

        // 安装后记录版本、大小、md5
        assertEquals(ErrorCode.SO_NOT_EXIST, so.checkLastSo(true, 0));
        // The version, size and MD5 stored here are what needUpgrade and checkLastSo compare
        // against.
        FileUtil.saveFile(so.getSoCachePath(), so.getSoPath());
        SharedPreference sp = SharedPreference.getInstance();
        sp.setSoVersion(MainApplication.getInstance(), String.valueOf(so.getVersion()));
        sp.setSoSize(MainApplication.getInstance(), String.valueOf(so.getSize()));
        sp.setSoMD5(MainApplication.getInstance(), so.getMD5());
        assertFalse(so.needUpgrade());
        assertEquals(ErrorCode.NULL, so.checkLastSo(true, 0));

        // ISO-8859-1 maps each byte to one char and back, so swapping 'a' for 'b' keeps the length
        // and changes only the content, which isolates the MD5 check.
        String text = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.ISO_8859_1);   // 二进制库: 按字节改
        Files.write(cache.toPath(), text.replace('a', 'b').getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(ErrorCode.SO_MD5, so.checkSo(serverSize, cache.length()));
        Files.write(new File(so.getSoPath()).toPath(), text.replace('a', 'b').getBytes(StandardCharsets.ISO_8859_1));
        assertTrue(so.needUpgrade());
        assertEquals(ErrorCode.SO_MD5, so.checkLastSo(true, 0));
        // A one-byte file fails on size before its MD5 is compared.
        FileUtil.writeText(new File(so.getSoPath()), "x");
        assertEquals(ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_DOWN, so.checkLastSo(true, 0));
    }

    @Test
    public void theTestLibraryUrlFollowsTheServersClientNumber() throws Exception {
        File list = TestSupport.copySample("shentu/OemServerList.xml", "/temp/OemServerList.xml");
        OEMServerList.getInstance().parseXML(OEMServerList.getInstance().decryptOemServerList(list));
        File xml = FileUtil.createFile(writable + "/temp/SoVersion.xml");
        download(BASE + "/so/SoVersion.xml", xml, false);
        SoInfo.getInstance().parseXML(xml);
        // In the sample list, server 102 has client number "5", which gives /testso/5/.
        GlobalStatus.sServerID = 102;
        assertEquals(BASE + "/testso/5/SoVersion.xml", SoInfo.getInstance().getTestSoUrl(0));
    }

    @Test
    public void officialFilesAreDiffedDownloadedCheckedAndRemembered() throws Exception {
        GlobalStatus.sResourceType = "resource3";
        File updateInfo = FileUtil.createFile(writable + "/temp/UpdateInfo.xml");
        download(BASE + "/official/UpdateInfo.xml", updateInfo, false);
        UpdateInfo.getInstance().parseXML(updateInfo.getAbsolutePath());

        OfficialFileData data = new OfficialFileData();
        data.addUrl(BASE + "/official");
        // Adding the same URL twice keeps only one.
        data.addUrl(BASE + "/official");
        assertEquals(1, data.getUrlNum());
        File catalogue = FileUtil.createFile(writable + "/temp/full.txt");
        download(data.getFileDataUrl(0), catalogue, false);
        data.calcDiffFileList(catalogue);
        assertEquals(3, countDiff(data));
        // countDiff emptied the list, so it is rebuilt before the total size is summed.
        data.calcDiffFileList(catalogue);
        assertTrue(data.calcDownSumSize() > 0);

        while (!data.isDiffListEmpty()) {
            FileInfo item = data.getInfoFromDiffList();
            File file = FileUtil.createFile(writable + data.getDiffFilePath());
            long serverSize = download(data.getDiffFileUrl(0), file, false);
            // Arguments are the server size, the list size, the downloaded length and the MD5;
            // each wrong one must give its own code.
            assertEquals(ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_LIST, data.dealDownFile(serverSize + 1, item.getSize(), file.length(), item.getMD5()));
            assertEquals(ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_DOWN, data.dealDownFile(serverSize, item.getSize(), file.length() + 1, item.getMD5()));
            assertEquals(ErrorCode.OFFICIAL_MD5, data.dealDownFile(serverSize, item.getSize(), file.length(), "0"));
            assertEquals(ErrorCode.NULL, data.dealDownFile(serverSize, item.getSize(), file.length(), item.getMD5()));
            data.removeItemFromDiffList();
        }
        // Once saved, the full list makes the next diff empty.
        data.saveFullListFile(new File(writable + data.getPath()));
        data.calcDiffFileList(catalogue);
        assertTrue(data.isDiffListEmpty());

        // 本地文件损坏后重新下载
        FileUtil.writeText(new File(writable + "/res/resource3/Data/item.txt"), "broken");
        // Changing one local file brings only that file back into the diff.
        data.calcDiffFileList(catalogue);
        assertEquals(1, countDiff(data));
    }

    @Test
    public void aFileLeftUndownloadedIsNotRememberedAsDone() throws Exception {
        GlobalStatus.sServerID = 101;
        ExtraFileData data = new ExtraFileData();
        // The trailing slash is kept; file URLs become base + server id + path, e.g. 101 gives
        // /extra/101/notice.txt.
        data.addUrl(BASE + "/extra/");
        File catalogue = FileUtil.createFile(writable + "/temp/filelist.txt");
        download(data.getFileDataUrl(0), catalogue, false);
        data.calcDiffFileList(catalogue);
        assertEquals(BASE + "/extra/101/notice.txt", data.getDiffFileUrl(0));
        assertEquals("/res/extra/101/notice.txt", data.getDiffFilePath());
        File file = FileUtil.createFile(writable + data.getDiffFilePath());
        FileInfo item = data.getInfoFromDiffList();
        long serverSize = download(data.getDiffFileUrl(0), file, false);
        assertEquals(ErrorCode.EXTRA_MD5, data.dealDownFile(serverSize, item.getSize(), file.length(), "0"));
        // notice.txt is dropped from the list even though its MD5 check failed; cfg/server.ini is
        // never processed.
        data.removeItemFromDiffList();
        data.saveFullListFile(new File(writable + data.getPath()));   // cfg/server.ini 未下载

        data.calcDiffFileList(catalogue);
        // After the save, the file that was never processed is the only difference left.
        assertEquals("cfg/server.ini", data.getInfoFromDiffList().getPath());
        assertEquals(1, countDiff(data));
        data.saveExtraJsonFile();
        // extra.json lists every catalogue file under the server id, downloaded or not.
        assertEquals("{\"serverid\":101,\"files\":[\"notice.txt\",\"cfg/server.ini\"]}",
                FileUtil.readText(new File(writable + "/res/extra/101/extra.json")));
    }

    @Test
    public void aMissingFileFailsTheDownloadAndTheAgentListIsDecrypted() throws Exception {
        assertEquals(-1, download(BASE + "/nothing/here.xml", FileUtil.createFile(writable + "/temp/x"), false));
        // The failure text is also the assertion message, so a mismatch shows what the server
        // answered.
        assertTrue(failure, failure.contains("404"));

        File agents = FileUtil.createFile(writable + "/temp/AgentList2.xml");
        // Downloaded with decrypt set, unlike the plain XML files above.
        download(BASE + "/multi/AgentList2.xml", agents, true);
        AgentList.getInstance().parseXml(agents);
        assertEquals("神途一区", AgentList.getInstance().getAgentByGameID("1001").getName());
    }

    // 数出并取走差异列表
    private int countDiff(OfficialFileData data) {
        int n = 0;
        while (!data.isDiffListEmpty()) {
            data.removeItemFromDiffList();
            n++;
        }
        return n;
    }
}
