package com.zalvidor.shentu.model;

// 多开版游戏列表中的一个游戏(代理)
public class Agent {
    private String id = "";
    private String name = "";
    private String desc = "";
    private String startTime = "";      // yyyy-MM-dd HH:mm
    private String oemUrl = "";
    private boolean isNew = false;
    private boolean isHot = false;

    public String getID() { return id; }
    public void setID(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getOemUrl() { return oemUrl; }
    public void setOemUrl(String oemUrl) { this.oemUrl = oemUrl; }
    public boolean getIsNew() { return isNew; }
    public void setIsNew(boolean isNew) { this.isNew = isNew; }
    public boolean getIsHot() { return isHot; }
    public void setIsHot(boolean isHot) { this.isHot = isHot; }
}
