package com.zalvidor.shentu.model;

// 游戏大类(服务器分组)
public class ServerGroup {
    private int id;
    private String appID = "";
    private int location = 1;
    private String name = "";
    private String notice = "";
    // 0 版本进度, 1 版本更新说明, 2 号禁说明, 3 版本攻略
    private String[] editionContent = {"", "", "", ""};
    private String[] editionMd5 = {"", "", "", ""};

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getAppID() { return appID; }
    public void setAppID(String appID) { this.appID = appID; }
    public int getLocation() { return location; }
    public void setLocation(int location) { this.location = location; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setNotice(String notice) { this.notice = notice; }
    public String getNotice() { return notice; }

    public String getEditonContent(int index) { return editionContent[index]; }
    public void setEditionContent(int index, String content) { editionContent[index] = content; }
    public String getEditionMd5(int index) { return editionMd5[index]; }
    public void setEditionMd5(int index, String md5) { editionMd5[index] = md5; }
}
