package com.zalvidor.shentu.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvidor.shentu.TestSupport;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OEMServerListTest {
    private OEMServerList list;

    @Before
    public void setUp() throws Exception {
        // Both singletons are cleared so each test parses into a new list.
        TestSupport.reset(OEMServerList.class, Config.class);
        // Parsing writes these globals, so they are reset before each test and the checks reflect
        // only this parse.
        GlobalStatus.WechatAPPID = "";
        GlobalStatus.isEncryptServerList = false;
        list = OEMServerList.getInstance();
    }

    private void load(String sample) throws Exception {
        File file = TestSupport.copySample(sample, "/temp/OemServerList.xml");
        // Every sample must parse; a false result fails the test here.
        assertTrue(list.parseXML(list.decryptOemServerList(file)));
    }

    @Test
    public void groupsServersAndConfigOfThePlainList() throws Exception {
        load("shentu/OemServerList.xml");
        assertFalse(GlobalStatus.isEncryptServerList);

        assertEquals(2, list.getServerGroups().size());
        ServerGroup group = list.getServerGroup(0);
        assertEquals(1, group.getId());
        assertEquals("神途经典", group.getName());
        assertEquals("wxshentu0000000001", group.getAppID());
        assertEquals(9, group.getLocation());
        assertTrue(group.getEditonContent(0).startsWith("第一阶段"));
        // The edition MD5 must equal the MD5 of the edition text itself.
        assertEquals(com.zalvidor.shentu.util.MD5Util.getStrMD5(group.getEditonContent(0)), group.getEditionMd5(0));
        // A group index past the end gives null rather than an exception.
        assertNull(list.getServerGroup(2));

        // "分割线" 不是服务器
        List<Server> first = list.getServerListByGroupIndex(0);
        // The divider entry in the group is not counted.
        assertEquals(2, first.size());
        Server s101 = list.getServerById(101);
        assertTrue(s101.getIsRecommand());
        assertEquals(1, s101.getStatus());
        assertEquals(3, s101.getJumpIpID());
        assertEquals("跨服战场", s101.getJumpName());
        assertTrue(list.getServerById(102).getIsNew());
        assertEquals("5", list.getServerById(102).getClientNo());
        assertEquals(2, list.getServerById(201).getStatus());
        assertEquals("127.0.0.1:7011;127.0.0.1:7012", list.getServerIpById(2).getIpPorts());

        assertEquals("1", list.getMapInfo("groupstyle"));
        // An unknown key gives "", not null.
        assertEquals("", list.getMapInfo("nosuchkey"));
        assertEquals("wxshentu0000000000", GlobalStatus.WechatAPPID);
        assertEquals(2, list.getUpdateInfoNum());
        assertEquals("http://127.0.0.1:18080/official/UpdateInfo.xml", list.getUpdateInfoUrl(0));
        // An update index past the end gives "".
        assertEquals("", list.getUpdateInfoUrl(2));
        assertEquals("http://127.0.0.1:18080/extra/", list.getUpdateServerUrl(0));
        assertEquals("官方", list.getGroupStyleData("label1", "name"));
        assertEquals("3", list.getGroupStyleData("2", "server_list_column"));
    }

    @Test
    public void testServersReplaceTheServersWhenShown() throws Exception {
        load("shentu/OemServerList.xml");
        assertNull(list.getServerById(901));
        // Once test servers are shown, the normal ids disappear and group 1 has no list at all.
        list.setShowTestServer(true);
        assertEquals("测试一区", list.getServerById(901).getName());
        assertNull(list.getServerById(101));
        assertEquals(1, list.getServerListByGroupIndex(0).size());
        assertNull(list.getServerListByGroupIndex(1));
    }

    @Test
    public void theEncryptedListReadsLikeThePlainOne() throws Exception {
        load("shentu/OemServerList-ypk1.xml");
        // The encrypted sample must be recognised from its content and set the flag.
        assertTrue(GlobalStatus.isEncryptServerList);
        assertEquals(2, list.getServerGroups().size());
        assertEquals("怀旧一区", list.getServerById(201).getName());
        assertEquals("10", list.getMapInfo("groupid"));
    }

    @Test
    public void sortPutsTheNewestAreaFirst() throws Exception {
        load("shentu/OemServerList.xml");
        list.sortServersDescByIDInGroupMap();
        // Sorted by id in descending order, so 102 comes before 101.
        assertEquals(102, list.getServerListByGroupIndex(0).get(0).getAreaId());
    }

    @Test
    public void aBrokenListIsRefused() throws Exception {
        // A null stream is refused without throwing.
        assertFalse(list.parseXML(null));
        // Unclosed tags and a non-numeric realareaid.
        String broken = "<oemserverlist><serverlistv2><server realareaid=\"x\" ip=\"1\" groupid=\"1\">a</server>";
        assertFalse(list.parseXML(new ByteArrayInputStream(broken.getBytes(StandardCharsets.UTF_8))));
    }
}
