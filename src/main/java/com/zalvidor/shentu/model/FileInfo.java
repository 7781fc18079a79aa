package com.zalvidor.shentu.model;

// 资源文件列表中的一项: 相对路径|大小|md5
public class FileInfo {
    private String path;
    private long size;
    private String md5;

    public FileInfo(String path, long size, String md5) {
        this.path = path;
        this.size = size;
        this.md5 = md5;
    }

    public String getPath() { return path; }
    public long getSize() { return size; }
    public String getMD5() { return md5; }
}
