package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.model.FileInfo;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// 官方资源(按资源类型 GlobalStatus.sResourceType)的文件列表和差异列表
// 文件列表每行: 相对路径|大小|md5
public class OfficialFileData {
    protected ArrayList<String> urlList = new ArrayList<String>();          // 资源地址(多个镜像)
    protected ArrayList<FileInfo> serverFileList = new ArrayList<FileInfo>(); // 服务器的文件列表
    protected ArrayList<FileInfo> diffFileList = new ArrayList<FileInfo>();   // 需要下载的文件

    protected Constants.ErrorCode sizeListErrorCode = Constants.ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_LIST;
    protected Constants.ErrorCode sizeDownErrorCode = Constants.ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_DOWN;
    protected Constants.ErrorCode md5ErrorCode = Constants.ErrorCode.OFFICIAL_MD5;

    public void addUrl(String url) {
        if (!urlList.contains(url)) {
            urlList.add(url);
        }
    }

    public int getUrlNum() {
        return urlList.size();
    }

    // 服务器文件列表的url
    public String getFileDataUrl(int index) {
        if (index < urlList.size()) {
            return urlList.get(index) + "/" + UpdateInfo.getInstance().getListPath(GlobalStatus.sResourceType);
        }
        return "";
    }

    // 资源文件所在目录的url, 以'/'结尾
    protected String getFileBaseUrl(int index) {
        return urlList.get(index) + "/" + GlobalStatus.sResourceType + "/";
    }

    // 本地资源目录, 相对可写目录
    protected String getResDir() {
        return "/res/" + GlobalStatus.sResourceType;
    }

    // 本地文件列表, 相对可写目录
    public String getPath() {
        return getResDir() + "/full.txt";
    }

    private static ArrayList<FileInfo> readFileList(File file) {
        ArrayList<FileInfo> list = new ArrayList<FileInfo>();
        String[] lines = FileUtil.readText(file).split("\n");
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] items = line.split("\\|");
            if (items.length < 3 || !Tools.isNumeric(items[1].trim())) {
                Tools.log("bad file list line: " + line);
                continue;
            }
            list.add(new FileInfo(items[0].trim(), Long.parseLong(items[1].trim()), items[2].trim()));
        }
        return list;
    }

    // 比较服务器的文件列表与本地文件列表及本地文件, 得到需要下载的文件
    public void calcDiffFileList(File serverCatalogue) {
        serverFileList = readFileList(serverCatalogue);
        diffFileList.clear();

        String writablePath = MainApplication.getInstance().getWritablePath();
        Map<String, FileInfo> localMap = new HashMap<String, FileInfo>();
        for (FileInfo info : readFileList(new File(writablePath + getPath()))) {
            localMap.put(info.getPath(), info);
        }

        String resDir = writablePath + getResDir() + "/";
        for (FileInfo info : serverFileList) {
            FileInfo local = localMap.get(info.getPath());
            File file = new File(resDir + info.getPath());
            if (local == null || !local.getMD5().equalsIgnoreCase(info.getMD5())
                    || !file.exists() || file.length() != info.getSize()) {
                diffFileList.add(info);
            }
        }
        Tools.log(getPath() + " server files = " + serverFileList.size() + " diff files = " + diffFileList.size());
    }

    public boolean isDiffListEmpty() {
        return diffFileList.isEmpty();
    }

    // 当前(第一个)差异文件的信息
    public FileInfo getInfoFromDiffList() {
        return diffFileList.get(0);
    }

    public String getDiffFileUrl(int index) {
        if (index < urlList.size()) {
            return getFileBaseUrl(index) + getInfoFromDiffList().getPath();
        }
        return "";
    }

    // 当前差异文件的本地路径, 相对可写目录
    public String getDiffFilePath() {
        return getResDir() + "/" + getInfoFromDiffList().getPath();
    }

    public String getDiffFileMD5() {
        return getInfoFromDiffList().getMD5();
    }

    public void removeItemFromDiffList() {
        diffFileList.remove(0);
    }

    public long calcDownSumSize() {
        long sum = 0;
        for (FileInfo info : diffFileList) {
            sum += info.getSize();
        }
        return sum;
    }

    // 检查下载的文件: 服务器大小与列表, 列表与下载大小, md5
    public Constants.ErrorCode dealDownFile(long serverSize, long listSize, long downSize, String md5) {
        String path = getDiffFilePath();
        Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
        if (serverSize != listSize) {
            errorCode = sizeListErrorCode;
            GlobalStatus.sCheckFailureErrorMessage = path + " size server = " + serverSize + " list = " + listSize;
        } else if (listSize != downSize) {
            errorCode = sizeDownErrorCode;
            GlobalStatus.sCheckFailureErrorMessage = path + " size list = " + listSize + " down = " + downSize;
        } else {
            String fileMd5 = MD5Util.getFileMD5(new File(MainApplication.getInstance().getWritablePath() + path));
            if (!fileMd5.equalsIgnoreCase(md5)) {
                errorCode = md5ErrorCode;
                GlobalStatus.sCheckFailureErrorMessage = path + " md5 list = " + md5 + " down = " + fileMd5;
            }
        }
        if (errorCode != Constants.ErrorCode.NULL) {
            Tools.log(GlobalStatus.sCheckFailureErrorMessage);
        }
        return errorCode;
    }

    // 保存本地文件列表: 服务器列表中除去还未下载成功的文件, 下次重新下载它们
    public void saveFullListFile(File file) {
        Set<String> diffPaths = new HashSet<String>();
        for (FileInfo info : diffFileList) {
            diffPaths.add(info.getPath());
        }
        StringBuilder sb = new StringBuilder();
        for (FileInfo info : serverFileList) {
            if (!diffPaths.contains(info.getPath())) {
                sb.append(info.getPath()).append('|').append(info.getSize()).append('|').append(info.getMD5()).append('\n');
            }
        }
        FileUtil.writeText(file, sb.toString());
    }
}
