package com.zalvidor.shentu.db;

import com.google.gson.GsonBuilder;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.model.FileInfo;
import com.zalvidor.shentu.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// 代理扩展资源(按服务器 GlobalStatus.sServerID)的文件列表和差异列表
public class ExtraFileData extends OfficialFileData {

    public ExtraFileData() {
        sizeListErrorCode = Constants.ErrorCode.EXTRA_SIZE_SERVER_NOT_EQUAL_LIST;
        sizeDownErrorCode = Constants.ErrorCode.EXTRA_SIZE_SERVER_NOT_EQUAL_DOWN;
        md5ErrorCode = Constants.ErrorCode.EXTRA_MD5;
    }

    // 切换服务器: 忘掉上一个服务器的状态(更新地址在UpdateInfo下载后重新加入)
    public void init() {
        urlList.clear();
        serverFileList.clear();
        diffFileList.clear();
    }

    // updateserver 以'/'结尾
    @Override
    public String getFileDataUrl(int index) {
        if (index < urlList.size()) {
            return urlList.get(index) + GlobalStatus.sServerID + "/filelist.txt";
        }
        return "";
    }

    @Override
    protected String getFileBaseUrl(int index) {
        return urlList.get(index) + GlobalStatus.sServerID + "/";
    }

    @Override
    protected String getResDir() {
        return "/res/extra/" + GlobalStatus.sServerID;
    }

    @Override
    public String getPath() {
        return getResDir() + "/filelist.txt";
    }

    // 游戏读取的扩展文件说明: {"serverid":1,"files":["a.txt",...]}
    public void saveExtraJsonFile() {
        ArrayList<String> files = new ArrayList<String>();
        for (FileInfo info : serverFileList) {
            files.add(info.getPath());
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("serverid", GlobalStatus.sServerID);
        json.put("files", files);
        String text = new GsonBuilder().disableHtmlEscaping().create().toJson(json);
        File file = new File(MainApplication.getInstance().getWritablePath() + getResDir() + "/extra.json");
        FileUtil.writeText(file, text);
    }
}
