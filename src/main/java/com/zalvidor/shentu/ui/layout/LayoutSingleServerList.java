/*
 * Three-pane server picker that lets the player pick a game server and start downloading its
 * resources: recent logins on the left, server groups in the centre, and the servers of the chosen
 * group on the right. Every selection path writes the chosen server into static GlobalStatus
 * fields, then calls DataManager.initResourcePath and DownloadManager.changeServerID. The group
 * index the right pane reads from is kept in selectServerGroupIndex. updateUI rebuilds all three
 * lists from OEMServerList and RecentLoginServerList. setActivity supplies the MainActivity that
 * the start button uses for toasts, alerts and the download dialog.
 */
package com.zalvidor.shentu.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.zalvidor.shentu.ui.adapter.LoginListAdapter;
import com.zalvidor.shentu.ui.adapter.ServerGroupListAdapter;
import com.zalvidor.shentu.ui.adapter.ServerListAdapter;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.DeviceUtil;
import com.zalvidor.shentu.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LayoutSingleServerList extends RelativeLayout {

    private Button btnStartGame;
    private TextView textTipSelectAgent;

    private ServerGroupListAdapter serverGroupListAdapter;
    private ServerListAdapter serverListAdapter;
    private LoginListAdapter loginListAdapter;

    /**
     * Index into OEMServerList's groups whose servers fill the right list; refreshServerList and
     * selectServer both read it, so it must be set before either is called.
     */
    private int selectServerGroupIndex = 0;
    /**
     * Tap counter and time of the last tap, used only by the hidden four-tap gesture on the first
     * group row.
     */
    private int clickCount = 0;
    private long lastClickTime = 0;

    private MainActivity mainActivity;

    private Context context;

    public LayoutSingleServerList(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Inflating into this view comes before initView, because every findViewById there looks
        // up children of this layout.
        LayoutInflater.from(context).inflate(R.layout.st_fragment_single_server_list, this);

        initView();
    }


    /**
     * Each view may be absent from the layout, so every lookup is null-checked and a missing view
     * just skips its wiring.
     */
    public void initView(){
        btnStartGame = (Button)findViewById(R.id.BtnStartGame2);
        if(btnStartGame!=null){
            btnStartGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStartGameBtn();
                }
            });
        }

        textTipSelectAgent = (TextView)findViewById(R.id.TextTipSelectAgent);

        RelativeLayout leftRelative = (RelativeLayout)findViewById(R.id.InnerLeftRelative);
        // Pane widths are fractions of the screen's pixel width; on a 1920 px wide screen the left
        // pane becomes 537 px and the right 691 px.
        setVisibleSize(leftRelative, 0.28, "left");
        RelativeLayout rightRelative = (RelativeLayout)findViewById(R.id.InnerRightRelative);
        setVisibleSize(rightRelative, 0.36, "right");

        ListView leftListView = (ListView) findViewById(R.id.ListViewLeft);
        if(leftListView!=null){
            loginListAdapter = new LoginListAdapter(context);
            leftListView.setAdapter(loginListAdapter);
            loginListAdapter.clear();

            leftListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    selectRecentLoginServer(position);
                }
            });
        }

        ListView centerListView = (ListView)findViewById(R.id.ListViewCenter);
        if(centerListView!=null){
            serverGroupListAdapter = new ServerGroupListAdapter(context);
            centerListView.setAdapter(serverGroupListAdapter);

            centerListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // 连续点击4次服务器列表第一项的部分
                    if (position == 0) {
                        long curTime = System.currentTimeMillis();
                        if ((curTime - lastClickTime) >= 1000 &&
                                lastClickTime != 0) {
                            lastClickTime = 0;
                            clickCount = 0;
                            selectServerGroup(position);
                        } else {
                            clickCount++;
                            lastClickTime = curTime;
                            selectServerGroup(position);
                        }

                        // 4次
                        if (clickCount == 4) {
                            lastClickTime = 0;
                            clickCount = 0;
                            // 展示测试区
                            boolean showTestServer = OEMServerList.getInstance().getShowTestServer();
                            OEMServerList.getInstance().setShowTestServer(!showTestServer);
                            refreshServerGroupList();
                            selectServerGroup(0);
                        }
                    } else {
                        // A tap on any other group row breaks the sequence.
                        lastClickTime = 0;
                        clickCount = 0;
                        selectServerGroup(position);
                    }
                }
            });
        }

        ListView rightListView = (ListView)findViewById(R.id.ListViewRight);
        if(rightListView!=null){
            serverListAdapter = new ServerListAdapter(context);
            rightListView.setAdapter(serverListAdapter);

            rightListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    selectServer(position);
                }
            });
        }

        // 用户协议
        TextView tv = (TextView)findViewById(R.id.LableUserProtocol);
        if(tv!=null){
            // Html.fromHtml renders the label in two colours, the second part being the tappable
            // protocol title.
            tv.setText(Html.fromHtml(
                    "<font color='#e6e5e3'>我已经详细阅读并同意</font>"
                            + "<font color='#fecb3c'>游戏用户服务协议" + "</font>"));

            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
                    userProtocolDialog.setDialogWindowAttr();
                    userProtocolDialog.show();
                }
            });
        }

        CheckBox box = (CheckBox)findViewById(R.id.CheckBoxUserProtocol);
        if(box!=null){
            // The agreement box starts checked; clickStartGameBtn refuses to start while it is
            // unchecked.
            box.setChecked(true);
        }

        // 无协议隐藏
        if (Config.getInstance().getUserProtocol().isEmpty() && tv != null && box != null) {
            tv.setVisibility(View.INVISIBLE);
            box.setVisibility(View.INVISIBLE);
        }

        // 联系客服
        Button btn = (Button)findViewById(R.id.BtnContact);
        if(btn!=null){
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ServiceCenterDialog serviceCenterDialog = new ServiceCenterDialog(getContext());
                    serviceCenterDialog.setDialogWindowAttr();
                    serviceCenterDialog.show();
                }
            });

            if(!Config.getInstance().showContactUsBtn()){
                btn.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setActivity(Activity activity){
        // The cast throws ClassCastException unless the activity is a MainActivity.
        this.mainActivity = (MainActivity)activity;
    }

    // 根据分辨率设置大小
    private void setVisibleSize(View v, double scale, String tip){
        if(v!=null) {
            // The cast assumes the view sits inside a RelativeLayout. When sPixelWidth is still 0
            // the width from the layout file is kept.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            if(DeviceUtil.sPixelWidth!=0) {
                double width = DeviceUtil.sPixelWidth * scale;
                params.width = (int) width;
                v.setLayoutParams(params);
            }
        }
    }

    // 更新UI
    public void updateUI(){
        // 游戏版本号
        TextView versionCodeLabel = (TextView)findViewById(R.id.LabelVersionCode);
        if(versionCodeLabel!=null){
            versionCodeLabel.setText("App v" + AppInfo.getInstance().getVersionName());
        }

        // Nav so库版本号
        TextView soVersionLabel = (TextView)findViewById(R.id.LabelSoVersion);
        if(soVersionLabel!=null){
            soVersionLabel.setText("Nav v" + SoInfo.getInstance().getName());
        }

        // Cleared first so no server from a previous visit stays selected while the lists reload.
        GlobalStatus.sServerID = 0;

        // 清空服务器信息列表
        clearServerListView();

        // 刷新服务器列表
        if(serverGroupListAdapter!=null){
            serverGroupListAdapter.clear();
        }

        // 从服务器列表文件里面读取服务器列表
        refreshServerGroupList();

        refreshServerList();

        // 刷新最近登录列表
        refreshRecentLoginList();

        if(loginListAdapter!=null){
            loginListAdapter.setSelectItem(-1);
            loginListAdapter.notifyDataSetChanged();
        }

        // 有最近登录服
        if(RecentLoginServerList.getInstance().hasRecentServer()){
            selectRecentLoginServer(0);
        }
        // 选择服务器列表第一个服务器
        else {
            selectServerGroup(0);
        }

        // 是否接收用户协议
        if (!Config.getInstance().getUserProtocol().isEmpty() &&
                !SharedPreference.getInstance().getAccptUserProtocol(getContext())) {
            UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
            userProtocolDialog.setDialogWindowAttr();
            userProtocolDialog.show();
        }
    }

    // 刷新最近登录列表
    public void refreshRecentLoginList(){
        ArrayList<Map<String, String>> loginList = RecentLoginServerList.getInstance().getArrayList();
        // Clearing before adding keeps repeated calls from duplicating rows; each row is titled
        // from the map's "ServerName" entry.
        if(loginList!=null && loginListAdapter!=null){
            loginListAdapter.clear();
            loginListAdapter.notifyDataSetChanged();

            // 展示最近登录的服
            for(int i=0; i<loginList.size(); i++){
                String title = loginList.get(i).get("ServerName");
                loginListAdapter.addTitle(title);
            }

            loginListAdapter.notifyDataSetChanged();
        }
    }


    // 选择最近登录
    public void selectRecentLoginServer(int index){
        // Globals are reset before the range check, so an index past the end leaves sServerID at 0
        // and the start button will ask for a server. An unparsable "ServerID" (for example "abc",
        // or a missing entry) falls back to ID 1 with an empty name.
        ArrayList<Map<String, String>> loginList = RecentLoginServerList.getInstance().getArrayList();
        if(loginList!=null){
            // 重置全局变量
            GlobalStatus.sServerID = 0;
            GlobalStatus.sResourceType = "";

            // 服务器存在
            if(index<loginList.size()){
                // 服务器ID
                try {
                    GlobalStatus.sServerID = Integer.parseInt(loginList.get(index).get("ServerID"));
                    GlobalStatus.sServerName = loginList.get(index).get("ServerName");
                }catch (Exception e){
                    Tools.printExceptionInfo(e);
                    GlobalStatus.sServerID = 1;
                    GlobalStatus.sServerName = "";
                }

                // 存储区类型
                GlobalStatus.sResourceType = loginList.get(index).get("Res");

                // 资源路径初始化
                DataManager.getInstance().initResourcePath();

                // 切换服务器资源路径
                DownloadManager.getInstance().changeServerID();

                // 服务器选择ID
                if(loginListAdapter!=null) {
                    loginListAdapter.setSelectItem(index);
                    loginListAdapter.notifyDataSetChanged();
                }
                // The other two lists lose their highlight, so only the recent-login row shows as
                // selected.
                if(serverListAdapter!=null){
                    serverListAdapter.setSelectItem(-1);
                    serverListAdapter.notifyDataSetChanged();
                }

                // 组选择ID
                if(serverGroupListAdapter!=null){
                    serverGroupListAdapter.setSelectItem(-1);
                    serverGroupListAdapter.notifyDataSetChanged();
                }

                btnStartGame.setVisibility(View.VISIBLE);
            }
        }
    }

    // 选择服务器组
    public void selectServerGroup(int selectIndex){
        // An index beyond the group count does nothing, leaving every global and list as it was.
        if(serverGroupListAdapter!=null && serverGroupListAdapter.getCount()>selectIndex){
            // 提示
            if(textTipSelectAgent!=null)
                textTipSelectAgent.setVisibility(View.INVISIBLE);

            if(btnStartGame!=null)
                btnStartGame.setVisibility(View.VISIBLE);

            serverGroupListAdapter.setSelectItem(selectIndex);
            serverGroupListAdapter. notifyDataSetInvalidated();

            // 清空服务器信息表
            clearServerListView();

            // 重置全局变量
            GlobalStatus.sServerID = 0;
            GlobalStatus.sGameID = "";

            // 记录服务器组跳转的ID
            selectServerGroupIndex = selectIndex;

            // 记录appID
            ArrayList<ServerGroup> arrayList = OEMServerList.getInstance().getServerGroups();
            // sGroupAppID is only overwritten when the group exists; otherwise it keeps the
            // previous group's value.
            if(arrayList!=null && arrayList.size()>selectIndex) {
                ServerGroup sGroup = arrayList.get(selectIndex);
                if(sGroup!=null){
                    GlobalStatus.sGroupAppID = sGroup.getAppID();
                }
            }

            // 刷新服务器表格
            refreshServerList();

            // 选中当前列表第一个服务器
            selectServer(0);
        }
    }

    // 刷新服务器分组组列表信息
    public void refreshServerGroupList(){
        if(serverGroupListAdapter!=null){
            serverGroupListAdapter.clear();

            ArrayList<ServerGroup> array = OEMServerList.getInstance().getServerGroups();
            // Null groups are skipped, and the first row is highlighted without changing
            // selectServerGroupIndex.
            for(int i=0; i<array.size(); i++){
                ServerGroup group = array.get(i);
                if(group!=null) {
                    serverGroupListAdapter.addTitle(group.getName());
                }
            }

            // 默认选中第一个组
            serverGroupListAdapter.setSelectItem(0);

            // 刷新
            serverGroupListAdapter.notifyDataSetChanged();
        }
    }

    // 选择服务器
    public void selectServer(int serverIndex){
        if(textTipSelectAgent!=null)
            textTipSelectAgent.setVisibility(View.INVISIBLE);

        if(btnStartGame!=null)
            btnStartGame.setVisibility(View.VISIBLE);

        // 重置全局变量
        GlobalStatus.sServerID = 0;
        GlobalStatus.sServerName = "";

        // 获取服务器列表
        List<Server> servers = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
        if(servers!=null && servers.size()>serverIndex){
            // 取出对应的服务器信息
            Server server = servers.get(serverIndex);
            // A null entry returns before the highlights change and before the resource path
            // calls.
            if(server==null) return;

            // 服务器id
            GlobalStatus.sServerID = server.getAreaId();
            GlobalStatus.sServerName = server.getName();

            // 存储区类型
            GlobalStatus.sResourceType = server.getResType();
        }

        // 无效组索引时回到第一组
        if(selectServerGroupIndex == -1)
            selectServerGroupIndex = 0;

        // 设置左侧组列表的ID
        if (serverGroupListAdapter != null) {
            serverGroupListAdapter.setSelectItem(selectServerGroupIndex);
            serverGroupListAdapter.notifyDataSetInvalidated();
        }

        // 资源路径初始化
        DataManager.getInstance().initResourcePath();

        // 切换服务器资源路径
        DownloadManager.getInstance().changeServerID();

        // 设置选择列表的id
        if(serverListAdapter!=null){
            serverListAdapter.setSelectItem(serverIndex);
            serverListAdapter.notifyDataSetChanged();
        }

        // 设置最近登录表格选择ID
        if(loginListAdapter!=null){
            // Picking from the right list clears the recent-login highlight, the mirror of
            // selectRecentLoginServer.
            loginListAdapter.setSelectItem(-1);
            loginListAdapter.notifyDataSetChanged();
        }
    }

    // 刷新选项列表
    public void refreshServerList(){
        if(serverListAdapter!=null){
            // Names come from the group at selectServerGroupIndex. A non-empty list then selects
            // its first server, which also sets the global server fields.
            serverListAdapter.clear();
            serverListAdapter.notifyDataSetChanged();

            List<Server> servers = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
            if(servers!=null){
                for(int j=0; j<servers.size(); j++){
                    serverListAdapter.addTitle(servers.get(j).getName());
                }
                serverListAdapter.notifyDataSetChanged();

                // 默认选择第一个服务器
                if(servers.size()>0) {
                    selectServer(0);
                }
            }else{
                Tools.log("servers = null");
            }
        }
    }

    /**
     * Lets outside code reset or preset the four-tap gesture state.
     */
    public void setClickTime(long clickTime) {
        lastClickTime = clickTime;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    // 清空服务器信息列表
    public void clearServerListView(){
        // 提示信息显示
        if(textTipSelectAgent!=null) textTipSelectAgent.setVisibility(View.VISIBLE);

        // 游戏开始按钮隐藏
        if(btnStartGame!=null) btnStartGame.setVisibility(View.INVISIBLE);

        // 清空服务器列表
        if(serverListAdapter!=null){
            serverListAdapter.clear();
            serverListAdapter.notifyDataSetChanged();
        }
    }

    public void clickStartGameBtn(){
        // 选择协议勾选框
        CheckBox box = (CheckBox)findViewById(R.id.CheckBoxUserProtocol);
        // Starting is blocked while the agreement box exists and is unchecked.
        if(box != null && !box.isChecked()){
            mainActivity.showToast("请勾选同意下方的服务协议, 才可进入游戏哦");
            return;
        }

        // 开始游戏
        GlobalStatus.sEnterGame = true;

        // 服务器检测
        if(GlobalStatus.sServerID==0){
            if(mainActivity!=null)
                mainActivity.showToast("请先选择一个游戏版本");
        }else{
            Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
            // The ID is looked up in the current server list. If it is gone, the recent entry is
            // deleted through DataManager, the left list is rebuilt and the player is told to
            // choose again.
            if(server==null){
                DataManager.getInstance().deleteRecentServer();

                // 刷新最近登录信息
                refreshRecentLoginList();

                if(mainActivity!=null)
                    mainActivity.showAlertDialog(Constants.AlertDialogType.NULL, "该区已经被合并至其他区, 请在右侧服务器列表重新选区");
            }
            else {
                // 设置按钮消失
                if(btnStartGame!=null)
                    btnStartGame.setVisibility(View.INVISIBLE);

                // 设置下载步骤
                DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.UPDATEINFO);

                // 隐藏界面并显示下载进度
                if(mainActivity!=null){
                    mainActivity.hideLayout();

                    mainActivity.showDownloadResourceDialog();
                    // The progress dialog opens with both the version-file and the resource stages
                    // at 0.
                    mainActivity.updateDownloadResourceDialog(
                            "正在下载版本文件", "进度:",0,
                            "更新阶段: 更新官方资料", "进度:",0);
                }
            }
        }
    }
}
