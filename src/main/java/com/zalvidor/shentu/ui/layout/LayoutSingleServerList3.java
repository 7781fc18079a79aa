/*
 * Builds the server-picker screen: a list of server groups on one side, a grid of servers for the
 * chosen group or for recent logins, four content tabs with "new" markers, a scrolling notice, a
 * user-protocol checkbox and a start button. Each selection is written into the static fields of
 * GlobalStatus (server id and name, group app id, resource type), which clickStartGameBtn later
 * reads. A selectServerGroupIndex of -1 together with isShowRecent set to true means the grid
 * shows recent logins instead of a group. The constructor inflates and wires the views,
 * setActivity must supply a MainActivity before tab or start clicks, and updateUI fills the lists
 * once server data is available.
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
import android.widget.ImageView;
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
import com.zalvidor.shentu.ui.MarqueeTextView;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.adapter.ServerGroupList3Adapter;
import com.zalvidor.shentu.ui.adapter.ServerListAdapter3;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.DeviceUtil;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LayoutSingleServerList3 extends RelativeLayout {

	private MainActivity mainActivity;
	private Button btnRecentLogin;
	private boolean isShowRecent = false;
	private int selectServerGroupIndex = 0;
	private int touchCount = 0;
	private long touchTime = 0;
	private ServerListAdapter3 serverListAdapter;
	private ServerGroupList3Adapter serverGroupListAdapter;
	// 最近登录列表中显示的各项在配置文件中的下标
	private ArrayList<Integer> recentLoginIndexes = new ArrayList<>();

	public LayoutSingleServerList3(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating before initView is required, because every findViewById in initView looks
		// inside the inflated layout.
		LayoutInflater.from(context).inflate(R.layout.st_fragment_single_server_list3, this);
		initView();
	}

	public void setActivity(Activity activity) {
		// The cast fails for any activity that is not a MainActivity.
		mainActivity = (MainActivity)activity;
	}

	public void initView(){
		// 设置背景
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.LayoutSingle3);
		UIUtil.setRelativeLayoutBackgroud(getContext(), rl, UIUtil.getDrawableId(getContext(), "st_image_099"));

		RelativeLayout leftRelative = (RelativeLayout) findViewById(R.id.RL);
		// Both side panels are sized from the screen size; setViewPercent leaves them as laid out
		// when the screen width is still 0.
		setViewPercent(leftRelative, 0.18, 0.82);

		RelativeLayout rigthRelative = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RR"));
		setViewPercent(rigthRelative, 0.18, 0.82);

		// 设置标题背景
		ImageView iv = (ImageView) findViewById(UIUtil.getViewId(getContext(), "imageViewTitleBg"));
		UIUtil.setImageViewBackground(getContext(), iv, UIUtil.getDrawableId(getContext(), "st_image_085"));

		// 区列表
		ListView lv = (ListView) findViewById(UIUtil.getViewId(getContext(), "ListViewLeftBottom"));
		if (lv != null) {
			serverGroupListAdapter = new ServerGroupList3Adapter(getContext());
			lv.setAdapter(serverGroupListAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 选择版本
					selectServerGroup(position);
				}
			});
		}

		GridView gv = (GridView) findViewById(UIUtil.getViewId(getContext(), "GridViewServer"));
		if (gv != null) {
			serverListAdapter = new ServerListAdapter3(getContext());
			gv.setAdapter(serverListAdapter);
			// The adapter starts empty; servers are added only by refreshServerList or
			// refreshRecentLoginServerList.
			serverListAdapter.clear();
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectServer(position);
				}
			});
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		}

		// 开始游戏按钮
		Button btn = (Button) findViewById(UIUtil.getViewId(getContext(), "BtnStartGame3"));
		if (btn != null) {
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickStartGameBtn();
				}
			});
		}

		// 版本区域的按钮
		String[] titles = {"开合区计划", "版本更新记录", "玩家封号规则", "版本与攻略"};
		for (int i = 0; i < titles.length; ++i) {
			final String title = titles[i];
			final int index = i;
			// Buttons Btn0 to Btn3 match the titles by position, and the same index selects the
			// tab content and MD5 in the server group.
			btn = (Button) findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
			if (btn != null) {
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showEditionContent(title, index);
					}
				});
			}
		}
		// All four tab buttons start with the unselected background.
		clearEditionBtn();

		btn = (Button) findViewById(UIUtil.getViewId(getContext(), "Btn4"));
		if (btn != null) {
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ServiceCenterDialog serviceCenterDialog = new ServiceCenterDialog(getContext());
					serviceCenterDialog.setDialogWindowAttr();
					serviceCenterDialog.show();
				}
			});

			if (!Config.getInstance().showContactUsBtn()) {
				// INVISIBLE hides the button but keeps its space, so the rest of the layout does
				// not move.
				btn.setVisibility(View.INVISIBLE);
			}
		}

		// 最近登录按钮
		btnRecentLogin = (Button) findViewById(UIUtil.getViewId(getContext(), "BtnRecentLogin"));
		if (btnRecentLogin != null) {
			btnRecentLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearEditionBtn();
					// The earlier selection is cleared first, so the start button stays blocked
					// until selectServer finds a valid recent server.
					GlobalStatus.sServerID = 0;
					GlobalStatus.sGameID = "";
					selectServerGroupIndex = -1;
					if (serverGroupListAdapter != null) {
						serverGroupListAdapter.setSelectItem(-1);
						serverGroupListAdapter.notifyDataSetChanged();
					}
					UIUtil.setBtnBackground(getContext(), btnRecentLogin, UIUtil.getDrawableId(getContext(), "st_image_102"));
					RelativeLayout rl = (RelativeLayout)findViewById(UIUtil.getViewId(getContext(), "RC"));
					if (rl != null) {
						rl.setVisibility(VISIBLE);
						rl = (RelativeLayout)findViewById(UIUtil.getViewId(getContext(), "RLC"));
						rl.setVisibility(INVISIBLE);
					}
					// isShowRecent must be true before the refresh, because the selectServer(0)
					// call inside it reads the recent list only in this mode.
					isShowRecent = true;
					refreshRecentLoginServerList();
				}
			});
		}

		TextView tv = (TextView) findViewById(R.id.LabelUserProtocol3);
		if (tv != null) {
			tv.setText((Html.fromHtml("<font color='#e6e5e3'>我已经详细阅读并同意</font><font color='#fecb3c'>游戏用户服务协议</font>")));
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
					userProtocolDialog.setDialogWindowAttr();
					userProtocolDialog.show();
				}
			});
		}

		CheckBox box = (CheckBox) findViewById(R.id.CheckBoxUserProtocol3);
		if (box != null) {
			// The box starts checked, so the protocol check in clickStartGameBtn passes unless the
			// user unticks it.
			box.setChecked(true);
		}

		// With no protocol text the checkbox and label are hidden but the box stays checked, so
		// starting the game is never blocked by it.
		if (Config.getInstance().getUserProtocol().isEmpty() && tv != null && box != null) {
			box.setVisibility(View.INVISIBLE);
			tv.setVisibility(View.INVISIBLE);
		}
	}

	private void setViewPercent(View v, double ratioX, double ratioY)
	{
		if (v != null) {
			// The cast assumes the view's parent is a RelativeLayout. Example for a 1920 x 1080
			// screen with 0.18 and 0.82: width (int)345.6 = 345 and height (int)885.6 = 885.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
			if (0 != DeviceUtil.sPixelWidth) {
				params.width = (int)(DeviceUtil.sPixelWidth * ratioX);
				params.height = (int)(DeviceUtil.sPixelHeight * ratioY);
				v.setLayoutParams(params);
			}
		}
	}

	/**
	 * 刷新界面：区列表、服务器列表和版本信息
	 */
	public void updateUI() {
		// refreshServerGroupList marks group 0 and the recent button as unselected; the branch
		// below overrides that when recent servers exist.
		refreshServerGroupList();
		if (RecentLoginServerList.getInstance().hasRecentServer()) {
			selectServerGroupIndex = -1;
			if (serverGroupListAdapter != null) {
				serverGroupListAdapter.setSelectItem(-1);
				serverGroupListAdapter.notifyDataSetChanged();
			}
			UIUtil.setBtnBackground(getContext(), btnRecentLogin, UIUtil.getDrawableId(getContext(), "st_image_102"));
			RelativeLayout relative = (RelativeLayout)findViewById(UIUtil.getViewId(getContext(), "RC"));
			if (relative != null) {
				relative.setVisibility(VISIBLE);
				relative = (RelativeLayout)findViewById(UIUtil.getViewId(getContext(), "RLC"));
				relative.setVisibility(INVISIBLE);
			}
			isShowRecent = true;
			refreshRecentLoginServerList();
		} else {
			// refreshServerList runs with the current selectServerGroupIndex before
			// selectServerGroup(0) resets the state and fills the grid again.
			refreshServerList();
			selectServerGroup(0);
		}

		// 是否需要显示版本区域的小标记
		showOrHideTips();

		TextView tv = (TextView)findViewById(UIUtil.getViewId(getContext(), "LabelAppVersion3"));
		if (tv != null) {
			tv.setText("App v" + AppInfo.getInstance().getVersionName());
		}

		tv = (TextView)findViewById(UIUtil.getViewId(getContext(), "LabelSoVersion3"));
		if (tv != null) {
			tv.setText("Nav v" + SoInfo.getInstance().getName());
		}

		// 检查用户协议
		if (!Config.getInstance().getUserProtocol().isEmpty() &&
				!SharedPreference.getInstance().getAccptUserProtocol(getContext())) {
			UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
			userProtocolDialog.setDialogWindowAttr();
			userProtocolDialog.show();
		}
	}

	/**
	 * 选择一个版本
	 */
	public void selectServerGroup(int selectIndex) {
		// The server panel is shown and the tab content panel hidden before the bounds check, so
		// an out-of-range index still switches panels.
		RelativeLayout relative = (RelativeLayout)findViewById(UIUtil.getViewId(getContext(), "RC"));
		if (relative != null) {
			relative.setVisibility(VISIBLE);
			relative = (RelativeLayout)findViewById(UIUtil.getViewId(getContext(), "RLC"));
			relative.setVisibility(INVISIBLE);
		}
		// An index below 0, or one at or past the adapter count, leaves the selection and
		// GlobalStatus untouched.
		if (selectIndex < 0 || (serverGroupListAdapter != null && serverGroupListAdapter.getCount() <= selectIndex)) {
			return;
		}
		serverGroupListAdapter.setSelectItem(selectIndex);
		serverGroupListAdapter.notifyDataSetInvalidated();

		GlobalStatus.sServerID = 0;
		GlobalStatus.sGameID = "";
		selectServerGroupIndex = selectIndex;

		ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
		if (serverGroups != null && serverGroups.size() > selectIndex) {
			ServerGroup sGroup = serverGroups.get(selectIndex);
			if (sGroup != null) {
				GlobalStatus.sGroupAppID = sGroup.getAppID();
			}
		}

		// The group mode must be set before refreshServerList, because its selectServer calls read
		// from the group's servers only when isShowRecent is false.
		isShowRecent = false;
		refreshServerList();
		// Server 0 is selected here even when the group is empty; selectServer then leaves
		// sServerID at 0, which the start button treats as no selection.
		selectServer(0);
		UIUtil.setBtnBackground(getContext(), btnRecentLogin, UIUtil.getDrawableId(getContext(), "st_image_101"));
		clearEditionBtn();

		// 刷新版本区域的小标记和公告
		showOrHideTips();
		if (selectServerGroupIndex >= 0) {
			ServerGroup sg = OEMServerList.getInstance().getServerGroup(selectServerGroupIndex);
			if (null != sg) {
				showNotice(sg.getNotice());
			}
		} else {
			showNotice("");
		}
	}

	/**
	 * 刷新区列表
	 */
	public void refreshServerGroupList() {
		if (serverGroupListAdapter == null) {
			return;
		}
		// Rebuilds the group titles from OEMServerList; null groups are skipped and produce no
		// row.
		serverGroupListAdapter.clear();
		ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
		for (int i = 0; i < serverGroups.size(); ++i) {
			ServerGroup group = serverGroups.get(i);
			if (null != group) {
				serverGroupListAdapter.addTitle(group.getName());
			}
		}
		serverGroupListAdapter.setSelectItem(0);
		serverGroupListAdapter.notifyDataSetChanged();
		// Switching back to the group list always shows the recent-login button as unselected.
		UIUtil.setBtnBackground(getContext(), btnRecentLogin, UIUtil.getDrawableId(getContext(), "st_image_101"));
	}

	/**
	 * 选择一个服务器
	 */
	public void selectServer(int serverIndex) {
		// The id and name are reset first, so any early return or invalid index leaves sServerID
		// at 0.
		GlobalStatus.sServerID = 0;
		GlobalStatus.sServerName = "";

		if (isShowRecent) {
			ArrayList<Map<String,String>> loginList = RecentLoginServerList.getInstance().getArrayList();
			if (loginList == null) {
				return;
			}

			if (serverIndex < recentLoginIndexes.size()) {
				int index = recentLoginIndexes.get(serverIndex);
				// ServerID is stored as text in the recent-login map and parsed here; the group
				// app id is found through the server's group id, not through the group list
				// selection.
				GlobalStatus.sServerID = Integer.parseInt(loginList.get(index).get("ServerID"));
				GlobalStatus.sServerName = loginList.get(index).get("ServerName");

				Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
				if (server != null) {
					GlobalStatus.sResourceType = server.getResType();
					ServerGroup serverGroup = OEMServerList.getInstance().getServerGroupById(server.getGroupId());
					if (null != serverGroup) {
						GlobalStatus.sGroupAppID = serverGroup.getAppID();
					}
				}
			}
		} else {
			List<Server> ss = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
			if (ss != null && ss.size() > serverIndex) {
				Server server = ss.get(serverIndex);
				if (server == null) {
					return;
				}
				GlobalStatus.sServerID = server.getAreaId();
				GlobalStatus.sServerName = server.getName();
				GlobalStatus.sResourceType = server.getResType();
			}

			// In group mode a recent-list index of -1 is replaced by group 0 after the server
			// lookup, so the group list highlight is never -1 here.
			if (selectServerGroupIndex == -1) {
				selectServerGroupIndex = 0;
			}

			if (serverGroupListAdapter != null) {
				serverGroupListAdapter.setSelectItem(selectServerGroupIndex);
				serverGroupListAdapter.notifyDataSetInvalidated();
			}
		}

		// These two calls run after every successful pass of either branch, so the resource path
		// and download state follow the newly selected server id, including 0.
		DataManager.getInstance().initResourcePath();
		DownloadManager.getInstance().changeServerID();

		if (serverListAdapter != null) {
			serverListAdapter.setSelectItem(serverIndex);
			serverListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 点击 edition 的按钮
	 */
	public void showEditionContent(String title, int index) {
		// A tab can be opened only while a group is selected; in recent-login mode the index is -1
		// and only a toast is shown.
		if (selectServerGroupIndex < 0 || OEMServerList.getInstance().getServerGroup(selectServerGroupIndex) == null) {
			mainActivity.showToast("请先选择版本");
		} else {
			RelativeLayout relative = (RelativeLayout)findViewById(UIUtil.getViewId(getContext(), "RC"));
			if (relative != null) {
				// Shows the tab content panel and hides the server grid, the reverse of what
				// selectServerGroup and the recent button do.
				relative.setVisibility(INVISIBLE);
				relative = (RelativeLayout)findViewById(UIUtil.getViewId(getContext(), "RLC"));
				relative.setVisibility(VISIBLE);
			}
			String content = OEMServerList.getInstance().getServerGroup(selectServerGroupIndex).getEditonContent(index);

			TextView tv = (TextView)findViewById(UIUtil.getViewId(getContext(), "textContent"));
			if (tv != null) {
				// The tab content is rendered as HTML text.
				tv.setText(Html.fromHtml(content));
			}

			tv = (TextView)findViewById(UIUtil.getViewId(getContext(), "textTitle"));
			if (tv != null) {
				tv.setText(title);
			}

			// All tab buttons are reset before the pressed one gets the selected background, so
			// only one tab looks active.
			clearEditionBtn();
			Button btn = (Button) findViewById(UIUtil.getViewId(getContext(), "Btn" + String.valueOf(index)));
			if (btn != null) {
				UIUtil.setBtnBackground(getContext(), btn, UIUtil.getDrawableId(getContext(), "st_image_095"));
			}

			// 保存 MD5
			saveTipsMD5(index);
			showOrHideTips();
		}
	}

	/**
	 * 刷新最近登录的列表
	 */
	public void refreshRecentLoginServerList() {
		if (serverListAdapter == null) {
			return;
		}
		// Grid rows and recentLoginIndexes are cleared and filled together, so position i in the
		// grid always matches recentLoginIndexes.get(i).
		serverListAdapter.clear();
		recentLoginIndexes.clear();
		ArrayList<Map<String,String>> loginList = RecentLoginServerList.getInstance().getArrayList();
		if (loginList == null) {
			return;
		}

		for (int i = 0; i < loginList.size(); i++) {
			int serverId = Integer.parseInt(loginList.get(i).get("ServerID"));
			Server server = OEMServerList.getInstance().getServerById(serverId);
			if (null != server) {
				serverListAdapter.addTitle(loginList.get(i).get("ServerName"), server.getIsNew(), server.getStatus(), server.getIsRecommand());
				recentLoginIndexes.add(i);
			}
		}
		serverListAdapter.notifyDataSetChanged();

		// The check uses the full recent list, not the filtered rows; if every server was filtered
		// out, selectServer(0) finds no row and leaves sServerID at 0.
		if (loginList.size() > 0) {
			selectServer(0);
			showNotice("最近登录");
		}
	}

	/**
	 * 刷新版本区域的小标记
	 */
	public void showOrHideTips() {
		// 最近登录
		if (selectServerGroupIndex == -1) {
			// In recent-login mode no group is selected, so all four markers are hidden.
			for (int i = 0; i < 4; ++i) {
				ImageView iv = (ImageView) findViewById(UIUtil.getViewId(getContext(), "imageTip" + String.valueOf(i)));
				if (iv != null) {
					iv.setVisibility(INVISIBLE);
				}
			}
		} else {
			ServerGroup sg = OEMServerList.getInstance().getServerGroup(selectServerGroupIndex);
			if (null != sg) {
				String groupId = String.valueOf(sg.getId());
				for (int i = 0; i < 4; ++i) {
					ImageView iv = (ImageView) findViewById(UIUtil.getViewId(getContext(), "imageTip" + String.valueOf(i)));
					if (iv != null) {
						// A marker is shown only when the tab has content, the server supplies a
						// non-empty MD5, and that MD5 differs from the one saved locally.
						if (sg.getEditonContent(i).isEmpty()) {
							iv.setVisibility(INVISIBLE);
							continue;
						}
						// The key joins group id and tab index, for example group 12 and tab 2
						// give "12-2"; saveTipsMD5 builds the same string.
						String key = groupId + "-" + String.valueOf(i);
						String saveMd5 = SharedPreference.getInstance().getEditionMd5(getContext(), key);
						String serverMd5 = sg.getEditionMd5(i);
						if (null == serverMd5 || serverMd5.isEmpty()) {
							iv.setVisibility(INVISIBLE);
						} else {
							if (saveMd5.equals(serverMd5)) {
								iv.setVisibility(INVISIBLE);
							} else {
								iv.setVisibility(VISIBLE);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 保存 MD5 到本地偏好设置中
	 */
	public void saveTipsMD5(int index) {
		if (selectServerGroupIndex >= 0) {
			ServerGroup sg = OEMServerList.getInstance().getServerGroup(selectServerGroupIndex);
			if (null != sg) {
				String md5 = sg.getEditionMd5(index);
				// Int concatenation gives the same "id-index" string that showOrHideTips reads, so
				// a saved value hides that tab's marker.
				String key = sg.getId() + "-" + index;
				SharedPreference.getInstance().setEditionMD5(getContext(), key, md5);
			}
		}
	}

	/**
	 * 刷新服务列表
	 */
	public void refreshServerList() {
		if (serverListAdapter == null) {
			return;
		}
		serverListAdapter.clear();
		// Lists the servers of the currently selected group index; selectServerGroupIndex must be
		// set before this is called.
		List<Server> servers = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
		
		if (servers != null) {
			for (int j = 0; j < servers.size(); ++j) {
				Server server = servers.get(j);
				if (server != null) {
					serverListAdapter.addTitle(server.getName(), server.getIsNew(), server.getStatus(), server.getIsRecommand());
				}
			}
			serverListAdapter.notifyDataSetChanged();
			// Auto-selects the first server so GlobalStatus points to a server of the new list.
			if (servers.size() > 0) {
				selectServer(0);
			}
		} else {
			Tools.log("servers = null");
		}
	}

	/**
	 * 点击开始游戏按钮
	 */
	public void clickStartGameBtn() {
		// 先检查用户协议
		CheckBox box = (CheckBox) findViewById(R.id.CheckBoxUserProtocol3);
		// Checks run in this order: protocol checkbox, then a non-zero server id, then that the
		// server still exists in the current server list.
		if (null != box && !box.isChecked()) {
			mainActivity.showToast("请勾选同意下方的服务协议, 才可进入游戏哦");
			return;
		}

		if (GlobalStatus.sServerID == 0) {
			mainActivity.showToast("请先选择一个游戏版本");
			return;
		} else {
			// 检查该区是否仍然存在
			Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
			if (null == server) {
				// A server id missing from OEMServerList causes the recent entry to be removed and
				// the recent list rebuilt before the user is told to choose again.
				DataManager.getInstance().deleteRecentServer();
				refreshRecentLoginServerList();
				mainActivity.showAlertDialog(Constants.AlertDialogType.NULL, "该区已经被合并至其他区, 请重新选区");
				return;
			}
			GlobalStatus.sEnterGame = true;
			Tools.log("server id = " + GlobalStatus.sServerID + " name = " + GlobalStatus.sServerName);

			// Download starts at the UPDATEINFO step, and the progress dialog is shown with zero
			// progress before this layout is hidden.
			DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.UPDATEINFO);
			mainActivity.showDownloadResourceDialog();
			mainActivity.updateDownloadResourceDialog("正在下载版本文件", "进度:", 0, "更新阶段:更新官方资料", "进度:", 0);
			mainActivity.hideLayout();
		}
	}

	/*****************************  Private Method  **********************************/
	/**
	 * 重置 edition 按钮的背景
	 */
	private void clearEditionBtn() {
		// Restores the unselected background on tab buttons Btn0 to Btn3.
		for (int i = 0; i < 4; ++i) {
			Button btn = (Button) findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
			if (btn != null) {
				UIUtil.setBtnBackground(getContext(), btn, UIUtil.getDrawableId(getContext(), "st_image_094"));
			}
		}
	}

	/**
	 * 显示滚动的 notice
	 */
	private void showNotice(String notice) {
		MarqueeTextView tv = (MarqueeTextView)findViewById(UIUtil.getViewId(getContext(), "textNotice"));
		if (null != tv) {
			tv.setMarqueeEnable(true);
			// A null or empty notice clears the text; any other notice is parsed as HTML.
			if (null == notice || notice.isEmpty()) {
				tv.setText("");
			} else {
				tv.setText(Html.fromHtml(notice));
			}
		}
	}

	/**
	 * Only touches that reach this layout itself are counted, not those consumed by child views.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 2 秒内连续点击 5 次切换测试服显示
				long curTime = System.currentTimeMillis();
				// Each tap within 2000 ms of the previous one adds to the count; a longer gap
				// restarts at 1. Example: taps at 0, 500, 1000, 1500 and 2000 ms give counts 1 to
				// 5 and toggle the test servers.
				if (curTime - touchTime >= 2000 && 0 != touchTime) {
					touchCount = 1;
					touchTime = 0;
				} else {
					touchCount++;
					touchTime = curTime;
				}
				if (touchCount >= 5) {
					touchCount = 0;
					touchTime = 0;
					boolean showTestServer = OEMServerList.getInstance().getShowTestServer();
					OEMServerList.getInstance().setShowTestServer(!showTestServer);
					// After toggling, the group list is rebuilt and group 0 selected, so the lists
					// show the new server set.
					this.refreshServerGroupList();
					this.selectServerGroup(0);
				}
				break;

			default:
				break;
		}

		return super.onTouchEvent(ev);
	}
}
