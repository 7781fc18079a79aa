/*
 * Builds a server-selection screen with three linked lists: server groups in a ListView, the
 * servers of the chosen group in a bottom grid, and up to three recent-login servers in a top
 * grid. Each selection writes the chosen server into the static GlobalStatus fields and then asks
 * DataManager and DownloadManager to re-derive their state from them. updateUI runs the startup
 * sequence: it fills the labels, sets the grid columns, loads the lists and preselects a server,
 * then shows the user-protocol dialog, the notice or the selection panel. clickStartGameBtn
 * validates the selection and hands control to the MainActivity set through setActivity, which
 * shows the download dialog.
 */
package com.zalvidor.shentu.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.adapter.ServerGroupList2Adapter;
import com.zalvidor.shentu.ui.adapter.ServerList2Adapter;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Custom RelativeLayout built from XML attributes; its state lives partly in its own fields and
 * partly in GlobalStatus statics that other code reads.
 */
public class LayoutSingleServerList2 extends RelativeLayout {
    
    /**
     * Bottom grid adapter; refreshServerList adds servers in list order, so its position p is the
     * index into getServerListByGroupIndex(selectServerGroupIndex).
     */
    private ServerList2Adapter serverListAdapter;
    /**
     * Top grid adapter for recent logins; its positions are grid positions, which
     * recentLoginIndexes maps back to entries in RecentLoginServerList.
     */
    private ServerList2Adapter loginListAdapter;
    /**
     * Group list adapter, holding one title for each non-null group from getServerGroups.
     */
    private ServerGroupList2Adapter serverGroupListAdapter;
    //游戏主要Activity
    private MainActivity mainActivity;
    private Context context;
    /**
     * Group index used by refreshServerList and selectServer to fetch servers; starts at 0 as an
     * int field, and selectServer turns -1 into 0.
     */
    private int selectServerGroupIndex;
    private RelativeLayout layoutNotice;
    private RelativeLayout layoutSelectServer;
    private ImageButton btnShowServerList;
    private RelativeLayout layoutTop;
    private RelativeLayout layoutBottom;
    private Button btnShowNotice;
    private Button btnContactUs;
    private Button btnStartGame;
    /**
     * Tap counter and time of the last counted tap, used only by onTouchEvent for the five-tap
     * test-server toggle.
     */
    private int touchCount;
    private long touchTime;
    //最近登录表格中各项在配置文件中的下标
    private ArrayList<Integer> recentLoginIndexes = new ArrayList<>();
    
    /**
     * Inflates the layout into this view and wires it up; any exception from inflating or initView
     * is logged and swallowed, so some view fields may stay null, which is why later methods
     * null-check them.
     */
    public LayoutSingleServerList2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.touchCount = 0;
        this.touchTime = 0;
        try {
            LayoutInflater.from(context).inflate(R.layout.st_fragment_single_server_list2, this);
            initView();
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }

    /**
     * Looks up each child view and attaches listeners, null-checking every lookup so layouts
     * without a given view still work; adapters are created empty here and filled later by
     * updateUI through initInfo.
     */
    public void initView() {
        layoutSelectServer = (RelativeLayout) findViewById(R.id.LayoutSelectServer);
        layoutNotice = (RelativeLayout) findViewById(R.id.LayputNotice);
        layoutTop = (RelativeLayout) findViewById(R.id.LayoutTop);
        layoutBottom = (RelativeLayout) findViewById(R.id.LayoutBottom);
        //快速回到最近登录服务器按钮, 显示出区列表
        btnShowServerList = (ImageButton) findViewById(R.id.ImageBtnLastServer);
        if (btnShowServerList != null) {
            btnShowServerList.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showServerList();
                }
            });
        }
        
        Button btnClose = (Button) findViewById(R.id.BtnClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        //公告按钮, 显示出公告面板
        btnShowNotice = (Button) findViewById(R.id.BtnNotice);
        if (btnShowNotice != null) {
            btnShowNotice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNotice();
                }
            });
        }
        
        Button btnCloseNotice = (Button) findViewById(R.id.BtnCloseNotice);
        if (btnCloseNotice != null) {
            btnCloseNotice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideNotice();
                    // The MD5 is saved only when a notice exists; updateUI and closeUserProtocol
                    // compare against it to skip a notice the user already closed.
                    if (!OEMServerList.getInstance().getMapInfo("notice").isEmpty()) {
                        String md5 = MD5Util.getStrMD5(OEMServerList.getInstance().getMapInfo("notice"));
                        //将Notice的MD5保存起来下次登录比对
                        SharedPreference.getInstance().setNoticeMD5(getContext(), md5);
                    }
                    // Reveals the selection panel that updateUI or closeUserProtocol hid while the
                    // notice was shown.
                    layoutSelectServer.setVisibility(View.VISIBLE);
                }
            });
        }
        
        btnContactUs = (Button) findViewById(R.id.btnContactUs);
        if (btnContactUs != null) {
            btnContactUs.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceCenterDialog serviceCenterDialog = new ServiceCenterDialog(getContext());
                    serviceCenterDialog.setDialogWindowAttr();
                    serviceCenterDialog.show();
                }
            });
            // INVISIBLE rather than GONE, so the button keeps its place in the RelativeLayout.
            if(!Config.getInstance().showContactUsBtn()) {
                btnContactUs.setVisibility(View.INVISIBLE);
            }
        }
        
        btnStartGame = (Button) findViewById(R.id.BtnStartGame);
        if (btnStartGame != null) {
            btnStartGame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStartGameBtn();
                }
            });
        }
        
        // A second start button with the same action; unlike btnStartGame, showServerList does not
        // hide it.
        Button btnStartGame2 = (Button) findViewById(R.id.BtnStartGame2);
        if (btnStartGame2 != null) {
            btnStartGame2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStartGameBtn();
                }
            });
        }
        
        ListView lv = (ListView) findViewById(R.id.ListViewCenter);
        if (lv != null) {
            serverGroupListAdapter = new ServerGroupList2Adapter(context);
            lv.setAdapter(serverGroupListAdapter);
            serverGroupListAdapter.clear();
            // Passes the list position straight to selectServerGroup, which treats it as an index
            // into getServerGroups.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectServerGroup(position);
                }
            });
        }
        
        GridView gv = (GridView) findViewById(R.id.GridViewBottom);
        if (gv != null) {
            serverListAdapter = new ServerList2Adapter(context);
            gv.setAdapter(serverListAdapter);
            serverListAdapter.clear();
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectServer(position);
                }
            });
            // A transparent selector leaves the adapter's setSelectItem highlight as the only
            // visible selection.
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
        
        GridView gv1 = (GridView) findViewById(R.id.GridViewTop);
        if (gv1 != null) {
            loginListAdapter = new ServerList2Adapter(context);
            gv1.setAdapter(loginListAdapter);
            loginListAdapter.clear();
            gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Converts the grid position to the config index that selectRecentloginServer
                    // expects, e.g. position 0 to index 1 when entry 0 was skipped.
                    selectRecentloginServer(recentLoginIndexes.get(position));
                }
            });
            gv1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
        
        //用户协议按钮, 显示服务协议面板
        TextView tv = (TextView) findViewById(R.id.LabelUserProtocol2);
        if(tv != null) {
            // Html.fromHtml renders the two font spans in two colours inside one TextView.
            tv.setText(Html.fromHtml("<font color='#e6e5e3'>我已经详细阅读并同意</font><font color='#fecb3c'>游戏用户服务协议</font>"));
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
                    userProtocolDialog.setDialogWindowAttr();
                    userProtocolDialog.show();
                }
            });
        }
        CheckBox checkBoxUserProtocol = (CheckBox) findViewById(R.id.CheckBoxUserProtocol2);
        if(checkBoxUserProtocol != null) {
            // Checked by default, so clickStartGameBtn is only blocked if the user unchecks it.
            checkBoxUserProtocol.setChecked(true);
        }
        
        //如果没有配置UserProtocol, 就不显示
        if(Config.getInstance().getUserProtocol().isEmpty() && tv != null && checkBoxUserProtocol != null) {
            tv.setVisibility(View.INVISIBLE);
            checkBoxUserProtocol.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * The cast throws ClassCastException for any Activity that is not a MainActivity.
     */
    public void setActivity(Activity activity) {
        mainActivity = (MainActivity)activity;
    }
    
    /**
     * Hides only btnStartGame and shows the selection panel; BtnStartGame2 stays usable.
     */
    public void showServerList() {
        if (btnStartGame != null) {
            btnStartGame.setVisibility(View.INVISIBLE);
        }
        if (layoutSelectServer != null) {
            layoutSelectServer.setVisibility(View.VISIBLE);
        }
    }
    
    public void showNotice() {
        if (layoutNotice != null) {
            layoutNotice.setVisibility(View.VISIBLE);
        }
    }
    
    public void hideNotice() {
        if (layoutNotice != null) {
            layoutNotice.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Order matters: the columns are set before initInfo fills the grids, and initInfo preselects
     * a server before the panel visibility is decided below.
     */
    public void updateUI() {
        TextView labelAppVersion = (TextView) findViewById(R.id.LabelAppVersion);
        if (labelAppVersion != null) {
            labelAppVersion.setText("App v" + AppInfo.getInstance().getVersionName());
        }

        TextView labelSoVersion = (TextView) findViewById(R.id.LabelSoVersion);
        if (labelSoVersion != null) {
            labelSoVersion.setText("Nav v" + SoInfo.getInstance().getName());
        }
        
        TextView textNotice = (TextView) findViewById(R.id.TextNotice);
        if (textNotice != null) {
            textNotice.setText(OEMServerList.getInstance().getMapInfo("notice"));
        }
        
        setGridViewColomn();
        
        initInfo();
        showServerList();
        
        if (layoutSelectServer != null) {
            // Hidden first, so only one of the branches below can reveal it again.
            layoutSelectServer.setVisibility(View.INVISIBLE);

            //服务协议
            if(Config.getInstance().getUserProtocol().isEmpty() == false && 
                    SharedPreference.getInstance().getAccptUserProtocol(getContext()) == false) {
                UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
                userProtocolDialog.setDialogWindowAttr();
                userProtocolDialog.show();
            } else {
                //服务协议已接受或未配置, 判断是否显示公告
                if (OEMServerList.getInstance().getMapInfo("notice").isEmpty()) {
                    layoutSelectServer.setVisibility(View.VISIBLE);
                } else {
                    //计算公告内容的MD5，和上次关闭公告时保存的比对，如果不相同，就再次显示公告内容。
                    String md5 = MD5Util.getStrMD5(OEMServerList.getInstance().getMapInfo("notice"));
                    //读取上次保存的Notice的MD5
                    String clientMD5 = SharedPreference.getInstance().getNoticeMD5(getContext());
                    // Equal hashes mean the notice is unchanged since it was last closed, so it is
                    // skipped; any mismatch shows it again with the panel hidden.
                    if (md5 != null && md5.equals(clientMD5)) {
                        layoutSelectServer.setVisibility(View.VISIBLE);
                    } else {
                        layoutSelectServer.setVisibility(View.INVISIBLE);
                        showNotice();
                    }
                }
            }
        }
    }
    
    /**
     * 根据配置文件, 设置GridView的Colomn
     */
    private void setGridViewColomn() {
        // Both grids get the same column count: the default of 3 holds when the style value is
        // absent, and a non-numeric value throws NumberFormatException, which is logged, so 3
        // stays; a value of "4" gives 4 columns.
        int columns = 3;
        try {
            String styleData = OEMServerList.getInstance().getGroupStyleData("2", "server_list_column");
            if(styleData != null) {
                columns = Integer.parseInt(styleData);
            }
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
        
        GridView gv = (GridView) findViewById(R.id.GridViewBottom);
        gv.setNumColumns(columns);
        GridView gv1 = (GridView) findViewById(R.id.GridViewTop);
        gv1.setNumColumns(columns);
    }
    
    /**
     * Repeats the notice decision from updateUI's else branch: show the panel if there is no
     * notice or it is unchanged, otherwise show the notice.
     */
    public void closeUserProtocol() {
        //接受了服务协议, 显示公告
        if (layoutSelectServer != null) {
            if (OEMServerList.getInstance().getMapInfo("notice").isEmpty()) {
                layoutSelectServer.setVisibility(View.VISIBLE);
            } else {
                //计算公告内容的MD5，和上次关闭公告时保存的比对，如果不相同，就再次显示公告内容。
                String md5 = MD5Util.getStrMD5(OEMServerList.getInstance().getMapInfo("notice"));
                //读取上次保存的Notice的MD5
                String clientMD5 = SharedPreference.getInstance().getNoticeMD5(getContext());
                if (md5 != null && md5.equals(clientMD5)) {
                    layoutSelectServer.setVisibility(View.VISIBLE);
                } else {
                    layoutSelectServer.setVisibility(View.INVISIBLE);
                    showNotice();
                }
            }
        }
    }
    
    /**
     * 选服, 清空所有数据, 并取系统默认选中
     */
    public void initInfo() {
        // Reset before the lists are rebuilt, so no earlier selection survives if neither default
        // below sets a server.
        GlobalStatus.sServerID = 0;
        
        // refreshServerList reads the current selectServerGroupIndex, which is 0 on the first run.
        refreshServerGroupList();
        refreshServerList();
        refreshRecentLoginList();
        
        // Clears any recent-login highlight; selectRecentloginServer below sets it again if a
        // recent server exists.
        if (loginListAdapter != null) {
            loginListAdapter.setSelectItem(-1);
            loginListAdapter.notifyDataSetChanged();
        }
        
        // Prefers config entry 0 of the recent list; otherwise it selects group 0, which in turn
        // selects its first server.
        if (RecentLoginServerList.getInstance().hasRecentServer()) {
            selectRecentloginServer(0);
        } else {
            selectServerGroup(0);
        }
    }
    
    /**
     * 获取所有群组的title名字, 并刷新服务器组列表
     */
    public void refreshServerGroupList() {
        if (serverGroupListAdapter != null) {
            serverGroupListAdapter.clear();
            ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
            for(int i = 0; i < serverGroups.size(); i++) {
                ServerGroup serverGroup = serverGroups.get(i);
                if (serverGroup != null) {
                    serverGroupListAdapter.addTitle(serverGroup.getName());
                }
            }
            // Always highlights row 0 after a rebuild, even when the list is empty.
            serverGroupListAdapter.setSelectItem(0);
            serverGroupListAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 选择大区
     * @param selectIndex 选择的大区下标
     */
    public void selectServerGroup(int selectIndex) {
        // An index at or beyond the adapter count is ignored; with no groups, selectServerGroup(0)
        // does nothing.
        if(serverGroupListAdapter != null && serverGroupListAdapter.getCount() > selectIndex) {
            serverGroupListAdapter.setSelectItem(selectIndex);
            serverGroupListAdapter.notifyDataSetInvalidated();
            serverListAdapter.clear();
            serverListAdapter.notifyDataSetChanged();
            // Clears the previous group's server and game ID so nothing stale remains;
            // selectServer below sets sServerID again if the group has a server.
            GlobalStatus.sServerID = 0;
            GlobalStatus.sGameID = "";
            selectServerGroupIndex = selectIndex;
            
            //对应分区显示的区
            ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
            if (serverGroups != null && serverGroups.size() > selectIndex) {
                ServerGroup sGroup = serverGroups.get(selectIndex);
                if (sGroup != null) {
                    GlobalStatus.sGroupAppID = sGroup.getAppID();
                }
            }
            // refreshServerList already selects server 0 when the group is non-empty; the extra
            // call below also runs for an empty group, leaving sServerID at 0 so starting the game
            // shows the choose-first toast.
            refreshServerList();
            selectServer(0);
        }
    }

    /**
     * Rebuilds the bottom grid from the servers of selectServerGroupIndex; if that list is null
     * the adapter is left cleared.
     */
    public void refreshServerList() {
        if (serverListAdapter != null) {
            //唯一的ServerListAdpater, 页面加载完成后只存在一个
            serverListAdapter.clear();
            //类似:所有的1-3区
            List<Server> servers = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
            if (servers != null) {
                for(int j = 0; j < servers.size(); j++) {
                    Server server = servers.get(j);
                    //new 是否是新服, 火爆, 维护
                    serverListAdapter.addTitle(server.getName(), server.getIsNew(), server.getStatus(), server.getIsRecommand());
                }
                serverListAdapter.notifyDataSetChanged();
                //默认选择第一个区
                if(servers.size() > 0) {
                    selectServer(0);
                }
            }
        }
    }
    
    /**
     * 选择区
     * @param index 区所在服务器组的下标, 根据服务器组下标和区下标能获取到唯一的 Server
     */
    public void selectServer(int index) {
        // Reset first, so an out-of-range index leaves sServerID at 0; a null server returns
        // early, before any adapter or manager is updated.
        GlobalStatus.sServerID = 0;

        List<Server> serversInGroup = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
        if(serversInGroup != null && serversInGroup.size() > index) {
            Server server = serversInGroup.get(index);
            if(server == null) {
                return;
            }
            //唯一的游戏服ID
            GlobalStatus.sServerID = server.getAreaId();
            GlobalStatus.sServerName = server.getName();
            GlobalStatus.sResourceType = server.getResType();
        }
        if(selectServerGroupIndex == -1) {
            //当前没有选择大区或这选择最近登录的区, 默认选择第一个大区
            selectServerGroupIndex = 0;
        }
        if (serverGroupListAdapter != null) {
            serverGroupListAdapter.setSelectItem(selectServerGroupIndex);
            serverGroupListAdapter.notifyDataSetInvalidated();
        }
        
        // Both managers are refreshed after GlobalStatus is updated, so they see the new server ID
        // and resource type.
        DataManager.getInstance().initResourcePath();
        DownloadManager.getInstance().changeServerID();
        
        if (serverListAdapter != null) {
            serverListAdapter.setSelectItem(index);
            serverListAdapter.notifyDataSetChanged();
        }
        
        // Clears the top grid highlight so only one grid shows a selection at a time.
        if (loginListAdapter != null) {
            loginListAdapter.setSelectItem(-1);
            loginListAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Rebuilds the top grid from at most the first three config entries (i < 3) whose ServerID
     * still resolves to a server; e.g. entries [missing, B, C, D] give cells B and C with indexes
     * [1, 2], while D is excluded as i is 3.
     */
    public void refreshRecentLoginList() {
        if(loginListAdapter != null) {
            ArrayList<Map<String, String>> loginList = RecentLoginServerList.getInstance().getArrayList();
            if (loginList != null) {
                loginListAdapter.clear();
                recentLoginIndexes.clear();
                for(int i = 0; i < loginList.size(); i++) {
                    // Integer.parseInt throws NumberFormatException on a missing or non-numeric
                    // ServerID, which ends the rebuild part-way.
                    int serverId = Integer.parseInt(loginList.get(i).get("ServerID"));
                    Server server = OEMServerList.getInstance().getServerById(serverId);
                    if (server != null && i < 3) {
                        loginListAdapter.addTitle(loginList.get(i).get("ServerName"), server.getIsNew(),
                                server.getStatus(), server.getIsRecommand());
                        recentLoginIndexes.add(i);
                    }
                }
                loginListAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * 选择最近登录
     * @param index 最近登录区在配置文件中的下标
     */
    public void selectRecentloginServer(int index) {
        ArrayList<Map<String, String>> loginList = RecentLoginServerList.getInstance().getArrayList();
        if (loginList != null) {
            GlobalStatus.sServerID = 0;
            GlobalStatus.sResourceType = "";
            // An index beyond the list leaves sServerID at 0 and every highlight untouched.
            if (index < loginList.size()) {
                GlobalStatus.sServerID = Integer.parseInt(loginList.get(index).get("ServerID"));
                GlobalStatus.sServerName = loginList.get(index).get("ServerName");
                Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
                if (server != null) {
                    GlobalStatus.sResourceType = server.getResType();
                    int serverGroupID = server.getGroupId();
                    
                    ServerGroup serverGroup = OEMServerList.getInstance().getServerGroupById(serverGroupID);
                    if(serverGroup != null) {
                        GlobalStatus.sGroupAppID = serverGroup.getAppID();
                    }
                }
                
                DataManager.getInstance().initResourcePath();
                DownloadManager.getInstance().changeServerID();
                
                if (loginListAdapter != null) {
                    // indexOf maps the config index back to a grid position and returns -1 for
                    // entries not shown (e.g. index 3), which removes the highlight.
                    loginListAdapter.setSelectItem(recentLoginIndexes.indexOf(index));
                    loginListAdapter.notifyDataSetChanged();
                }
                if (serverListAdapter != null) {
                    //清除当前选择的区
                    serverListAdapter.setSelectItem(-1);
                    serverListAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * Checks run in order: the protocol checkbox, a non-zero sServerID, then a server that still
     * exists in OEMServerList; only when all pass is sEnterGame set and the download flow started.
     */
    public void clickStartGameBtn() {
        //服务协议没有勾选, 不能进入游戏
        CheckBox checkBoxUserProtocol = (CheckBox) findViewById(R.id.CheckBoxUserProtocol2);
        if(checkBoxUserProtocol != null && checkBoxUserProtocol.isChecked() == false) {
            mainActivity.showToast("请勾选同意下方的服务协议, 才可进入游戏哦");
            return;
        }
        //没有获取服务信息
        if (GlobalStatus.sServerID == 0) {
            if(mainActivity != null) {
                mainActivity.showToast("请先选择一个游戏版本");
            }
        } else {
            Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
            if (server == null) {
                // A selected ID that no longer resolves means the server is gone, so the recent
                // entry is removed through DataManager and the top grid is rebuilt before the
                // alert.
                DataManager.getInstance().deleteRecentServer();//删除最近登录服务器
                refreshRecentLoginList();
                if(mainActivity != null) {
                    mainActivity.showAlertDialog(Constants.AlertDialogType.NULL, "该区已经被合并至其他区, 请重新选区");
                }
                return;
            }
            // Panels are hidden and the download step is set to UPDATEINFO before the activity
            // shows the download dialog starting at zero progress.
            GlobalStatus.sEnterGame = true;
            Tools.log("server id = " + GlobalStatus.sServerID + " name = " + GlobalStatus.sServerName);
            if (layoutSelectServer != null) {
                layoutSelectServer.setVisibility(View.INVISIBLE);
            }
            if (layoutBottom != null) {
                layoutBottom.setVisibility(View.INVISIBLE);
            }
            DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.UPDATEINFO);
            if (mainActivity != null) {
                mainActivity.hideLayout();
                //下载条
                mainActivity.showDownloadResourceDialog();
                
                mainActivity.updateDownloadResourceDialog("正在下载版本文件", "进度:", 0, "更新阶段: 更新官方资料", "进度:", 0);
            }
        }
    }

    /**
     * Counts taps on the background; five taps with gaps under 2000 ms each toggle whether test
     * servers are listed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                long curTime = System.currentTimeMillis();
                // The first tap (touchTime 0) counts as 1; each tap within 2000 ms of the last
                // adds one. A longer gap sets the count to 1 and touchTime to 0, so the next tap
                // takes the touchTime == 0 path and the count becomes 2.
                if(curTime - touchTime < 2000 || touchTime == 0) {
                    touchCount++;
                    touchTime = curTime;
                } else {
                    touchCount = 1;
                    touchTime = 0;
                }
                
                //连续点击5次, 切换是否显示测试服
                if(touchCount >= 5) {
                    touchCount = 0;
                    touchTime = 0;
                    boolean showTestServer = OEMServerList.getInstance().getShowTestServer();
                    OEMServerList.getInstance().setShowTestServer(!showTestServer);
                    refreshServerGroupList();
                    selectServerGroup(0);
                }
                break;
            }
            default: break;
        }

      // Returns the superclass result, so the counting does not consume the event.
      return super.onTouchEvent(ev);
    }

}
