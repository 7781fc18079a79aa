package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.model.Agent;

import java.io.File;
import java.util.ArrayList;

// 多开版: 最近登录的游戏, 最近的在前, 最多10个
public class RecentLoginAgentList {
    private static final int MAX_NUM = 10;

    private static RecentLoginAgentList instance = null;

    private ArrayList<Agent> agents = new ArrayList<Agent>();

    private RecentLoginAgentList() {
    }

    public static RecentLoginAgentList getInstance() {
        if (null == instance) {
            instance = new RecentLoginAgentList();
        }
        return instance;
    }

    private String getPath() {
        return MainApplication.getInstance().getWritablePath() + "/cache/RecentLoginAgentList.xml";
    }

    public void parseXml() {
        agents = AgentList.readAgents(new File(getPath()));
    }

    public void saveXml() {
        AgentList.writeAgents(getPath(), agents);
    }

    public ArrayList<Agent> getArrayList() {
        return agents;
    }

    public void addAgent(Agent agent) {
        AgentList.removeAgent(agents, agent);
        agents.add(0, agent);
        while (agents.size() > MAX_NUM) {
            agents.remove(agents.size() - 1);
        }
    }
}
