package com.zalvidor.shentu.model;

// 服务器IP: "ip:port;ip:port"
public class ServerIP {
    private int id;
    private String ipPorts = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getIpPorts() { return ipPorts; }
    public void setIpPorts(String ipPorts) { this.ipPorts = ipPorts; }
}
