package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.model.Agent;

import java.io.File;
import java.util.ArrayList;

// 多开版: 我的收藏
public class FavoriteAgentList {
    private static FavoriteAgentList instance = null;

    private ArrayList<Agent> agents = new ArrayList<Agent>();

    private FavoriteAgentList() {
    }

    public static FavoriteAgentList getInstance() {
        if (null == instance) {
            instance = new FavoriteAgentList();
        }
        return instance;
    }

    private String getPath() {
        return MainApplication.getInstance().getWritablePath() + "/cache/FavoriteAgentList.xml";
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

    public boolean isSaved(Agent agent) {
        for (Agent a : agents) {
            if (a.getID().equals(agent.getID())) {
                return true;
            }
        }
        return false;
    }

    public void addAgent(Agent agent) {
        if (!isSaved(agent)) {
            agents.add(agent);
        }
    }

    public void removeAgent(Agent agent) {
        AgentList.removeAgent(agents, agent);
    }
}
