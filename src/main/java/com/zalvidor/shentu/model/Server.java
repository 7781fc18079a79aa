package com.zalvidor.shentu.model;

// OEM服务器列表中的一个服务器
public class Server {
    private int ipId;
    private int areaId;
    private int groupId;
    private String name;
    private String resType;
    private String clientNo;
    private boolean isNew;
    private boolean isRecommand;
    private int status;         // 0 正常, 1 火爆, 2 维护
    private String userResourceId = "";
    private int jumpIpID = 0;
    private String jumpName = "";
    private int jumpAreaID = 0;

    public Server(int ipId, int areaId, int groupId, String name, String resType, String clientNo,
                  boolean isNew, boolean isRecommand, int status) {
        this.ipId = ipId;
        this.areaId = areaId;
        this.groupId = groupId;
        this.name = name;
        this.resType = resType;
        this.clientNo = clientNo;
        this.isNew = isNew;
        this.isRecommand = isRecommand;
        this.status = status;
    }

    public int getIpId() { return ipId; }
    public int getAreaId() { return areaId; }
    public int getGroupId() { return groupId; }
    public String getName() { return name; }
    public String getResType() { return resType; }
    public String getClientNo() { return clientNo; }
    public boolean getIsNew() { return isNew; }
    public boolean getIsRecommand() { return isRecommand; }
    public int getStatus() { return status; }

    public String getUserResourceId() { return userResourceId; }
    public void setUserResourceId(String userResourceId) { this.userResourceId = userResourceId; }
    public int getJumpIpID() { return jumpIpID; }
    public void setJumpIpID(int jumpIpID) { this.jumpIpID = jumpIpID; }
    public String getJumpName() { return jumpName; }
    public void setJumpName(String jumpName) { this.jumpName = jumpName; }
    public int getJumpAreaID() { return jumpAreaID; }
    public void setJumpAreaID(int jumpAreaID) { this.jumpAreaID = jumpAreaID; }
}
