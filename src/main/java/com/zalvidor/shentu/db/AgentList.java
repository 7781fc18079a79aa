package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

// 多开版的游戏(代理)列表 AgentList2.xml, 分七页:
// 0 火爆开区, 1 即将开区, 2 刚刚开区, 3 今日即将开区, 4 今日已开区, 5 未来开区, 6 历史开区
public class AgentList {
    /**
     * Number of pages parseXml builds. Indexes 0 to 6 match the page list above.
     */
    private static final int PAGE_NUM = 7;
    /**
     * Two hours in ms, 2 * 3600 * 1000 = 7,200,000. Sets the window for pages 1 and 2.
     */
    private static final long TWO_HOURS = 2 * 60 * 60 * 1000L;

    private static AgentList instance = null;

    public int curGroupIndex = 0;
    private ArrayList<Agent> agents = new ArrayList<Agent>();
    private ArrayList<ArrayList<Agent>> pages = new ArrayList<ArrayList<Agent>>();

    private AgentList() {
    }

    public static AgentList getInstance() {
        if (null == instance) {
            instance = new AgentList();
        }
        return instance;
    }

    public String getPath() {
        return MainApplication.getInstance().getWritablePath() + "/cache/AgentList2.xml";
    }

    // 分页在解析时按当时的时间计算, 列表显示期间下标保持不变
    public void parseXml(File file) {
        // The whole list is replaced and the pages are rebuilt from empty, so repeated calls don't
        // duplicate entries.
        agents = readAgents(file);
        pages.clear();
        for (int i = 0; i < PAGE_NUM; i++) {
            pages.add(new ArrayList<Agent>());
        }

        long now = System.currentTimeMillis();
        long todayStart = getDayStart(now);
        // A fixed 24 h is added to local midnight, so tomorrowStart is today's midnight plus
        // 86,400,000 ms.
        long tomorrowStart = todayStart + 24 * 60 * 60 * 1000L;
        for (Agent agent : agents) {
            // Hot agents go to page 0 even when their start time can't be parsed. Every other page
            // needs a valid time.
            if (agent.getIsHot()) {
                pages.get(0).add(agent);
            }
            long start = parseTime(agent.getStartTime());
            if (start < 0) {
                continue;
            }
            // Opened within the last two hours, both ends inclusive. With now at 12:00, 10:00
            // counts and 09:59 doesn't.
            agent.setIsNew(start <= now && start >= now - TWO_HOURS);
            if (start > now && start <= now + TWO_HOURS) {
                pages.get(1).add(agent);
            }
            if (agent.getIsNew()) {
                pages.get(2).add(agent);
            }
            // Each agent with a valid time lands on exactly one of pages 3 to 6. Page 1 is a
            // subset of pages 3 and 5, and page 2 is a subset of pages 4 and 6.
            if (start >= tomorrowStart) {
                pages.get(5).add(agent);
            } else if (start > now) {
                pages.get(3).add(agent);
            } else if (start >= todayStart) {
                // A start equal to now falls here (opened today), which agrees with isNew being
                // true.
                pages.get(4).add(agent);
            } else {
                pages.get(6).add(agent);
            }
        }

        // 未开的按开区时间先后, 已开的按最近开的在前
        Comparator<Agent> ascending = new Comparator<Agent>() {
            @Override
            public int compare(Agent a, Agent b) {
                // Times are parsed again on every comparison. Only agents with a valid time are on
                // pages 1 to 6, so -1 never reaches this comparator.
                return Long.compare(parseTime(a.getStartTime()), parseTime(b.getStartTime()));
            }
        };
        Collections.sort(pages.get(1), ascending);
        Collections.sort(pages.get(3), ascending);
        Collections.sort(pages.get(5), ascending);
        // The reversed order puts the most recently opened first.
        Collections.sort(pages.get(2), Collections.reverseOrder(ascending));
        Collections.sort(pages.get(4), Collections.reverseOrder(ascending));
        Collections.sort(pages.get(6), Collections.reverseOrder(ascending));
        Tools.log("agent num = " + agents.size());
    }

    public ArrayList<Agent> getArrayList(int page) {
        // Before the first parseXml there are no pages, so every index returns null.
        if (page >= 0 && page < pages.size()) {
            return pages.get(page);
        }
        return null;
    }

    public Agent getAgentByGameID(String id) {
        for (Agent agent : agents) {
            // Returns the first agent with this ID. A null id matches nothing.
            if (agent.getID().equals(id)) {
                return agent;
            }
        }
        return null;
    }

    // 开区时间 yyyy-MM-dd HH:mm, 无法解析时返回-1
    private static long parseTime(String time) {
        try {
            // Parsed in the device's default time zone. DateFormat.parse ignores any text after
            // the minutes.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(time.trim());
            return date.getTime();
        } catch (ParseException e) {
            Tools.log("bad agent start time: " + time);
            return -1;
        }
    }

    /**
     * Local midnight of the day that contains time.
     */
    private static long getDayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static String attr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // Missing attributes become empty strings, so agents read here never have null fields.
        return value == null ? "" : value.trim();
    }

    // <agents><agent id name desc starttime hot oemurl/></agents>, 收藏和最近登录列表也用这个格式
    static ArrayList<Agent> readAgents(File file) {
        ArrayList<Agent> list = new ArrayList<Agent>();
        // A missing file gives an empty list, never null.
        if (!file.exists()) {
            return list;
        }
        try (InputStream inputStream = new FileInputStream(file)) {
            XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
            XmlPullParser parser = xmlFactoty.newPullParser();
            parser.setInput(inputStream, "UTF-8");

            int evenType = parser.getEventType();
            while (evenType != XmlPullParser.END_DOCUMENT) {
                if (evenType == XmlPullParser.START_TAG && parser.getName().equals("agent")) {
                    Agent agent = new Agent();
                    agent.setID(attr(parser, "id"));
                    agent.setName(attr(parser, "name"));
                    agent.setDesc(attr(parser, "desc"));
                    agent.setStartTime(attr(parser, "starttime"));
                    agent.setIsHot(attr(parser, "hot").equals("1"));
                    agent.setOemUrl(attr(parser, "oemurl"));
                    list.add(agent);
                }
                evenType = parser.next();
            }
        } catch (Exception e) {
            // On a read or parse error, the agents read before it are still returned.
            Tools.printExceptionInfo(e);
        }
        return list;
    }

    // 按ID去掉列表中的游戏
    static void removeAgent(ArrayList<Agent> list, Agent agent) {
        // Walks backwards so a removal doesn't skip the next entry. Removes every match, not just
        // the first.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getID().equals(agent.getID())) {
                list.remove(i);
            }
        }
    }

    static void writeAgents(String path, ArrayList<Agent> list) {
        try {
            File file = FileUtil.createFile(path);
            // Only these five attributes are written. A list written here and read back has every
            // agent's isHot false.
            FileOutputStream fos = new FileOutputStream(file);
            XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
            xmlSerializer.setOutput(fos, "utf-8");
            xmlSerializer.startDocument("utf-8", true);
            xmlSerializer.startTag(null, "agents");
            for (Agent agent : list) {
                xmlSerializer.startTag(null, "agent");
                xmlSerializer.attribute(null, "id", agent.getID());
                xmlSerializer.attribute(null, "name", agent.getName());
                xmlSerializer.attribute(null, "desc", agent.getDesc());
                xmlSerializer.attribute(null, "starttime", agent.getStartTime());
                xmlSerializer.attribute(null, "oemurl", agent.getOemUrl());
                xmlSerializer.endTag(null, "agent");
            }
            xmlSerializer.endTag(null, "agents");
            xmlSerializer.endDocument();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }
}
