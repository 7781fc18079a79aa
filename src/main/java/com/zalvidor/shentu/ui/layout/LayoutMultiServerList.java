/*
 * A landscape server picker: a group list on the left and a server list on the right, both backed
 * by the shared OEMServerList singleton. Picking a group refills the server list, and that refill
 * auto-selects the first server, which writes its area id and resource type into GlobalStatus and
 * notifies DataManager and DownloadManager. Most methods do nothing until setActivity supplies the
 * MainActivity, because they post work through its runOnUiThread. clickCount and lastClickTime are
 * shared by every click handler: any tap other than the first group resets them, so only
 * uninterrupted taps count toward the test-server toggle.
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
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.adapter.ServerGroupListAdapter;
import com.zalvidor.shentu.ui.adapter.ServerListAdapter;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.DeviceUtil;
import com.zalvidor.shentu.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class LayoutMultiServerList extends RelativeLayout {
	/**
	 * Kept from the constructor for building the adapters.
	 */
	private Context				context					= null;
	/**
	 * Stays null until setActivity is called; selectGroup, selectServer and both refresh methods
	 * check it and return without effect.
	 */
	private MainActivity		mainActivity			= null;
	private ServerGroupListAdapter	serverGroupListAdapter	= null;
	private ServerListAdapter	serverListAdapter		= null;
	/**
	 * Index of the group whose servers are shown; selectServer reads it to map a row position back
	 * to a Server.
	 */
	private int					selectGroupIndex		= 0;
	/**
	 * Counts quick taps on the first group; reset by every other handler and by setClickCount.
	 */
	private int					clickCount				= 0;
	/**
	 * Time in milliseconds of the last counted tap; zero means no sequence is in progress, so the
	 * next tap starts one.
	 */
	private long				lastClickTime			= 0L;

	public LayoutMultiServerList(Context context, AttributeSet attrs){
		super(context, attrs);

		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates into this layout itself, so initView can find the child views by id right
		// after.
		inflater.inflate(R.layout.st_fragment_multi_server_list, this);
		initView();
	}

	public void initView(){
		Button btn = (Button) this.findViewById(R.id.BtnBack);
		if(btn != null){
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					clickCount = 0;
					lastClickTime = 0;
					// Leaving the picker always turns the test servers off again.
					OEMServerList.getInstance().setShowTestServer(false);
					if(mainActivity != null)
						mainActivity.showLayout(Constants.LayoutType.AGNET_LIST);
				}
			});
		}

		btn = (Button) this.findViewById(R.id.BtnStartGame);
		if(btn != null){
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					clickCount = 0;
					lastClickTime = 0;

					clickStartGameBtn();
				}
			});
		}

		RelativeLayout rl;
		rl = (RelativeLayout) this.findViewById(R.id.InnerLeftRelative);
		// The left and right panes split the screen width 40/60.
		setVisibleSize(rl, 0.4, "left");

		rl = (RelativeLayout) this.findViewById(R.id.InnerCenterRelative);
		setVisibleSize(rl, 0.6, "right");

		ListView lv = (ListView) this.findViewById(R.id.ListViewLeft);
		if(lv != null){
			serverGroupListAdapter = new ServerGroupListAdapter(context);
			lv.setAdapter(serverGroupListAdapter);
			// The group list starts empty; refreshServerGroupList fills it.
			serverGroupListAdapter.clear();

			lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id){
					// Tapping the first group five times in quick succession toggles the test servers
					if(position == 0){
						long curTime = System.currentTimeMillis();
						// Example: taps at 0, 400, 800, 1200 and 1600 ms are each under 1000 ms
						// apart, so clickCount reaches 5 on the last one. A tap a second or more
						// after the previous one only resets the counters and does not reselect
						// the group.
						if(curTime - lastClickTime < 1000 || lastClickTime == 0){
							clickCount++;
							lastClickTime = curTime;

							selectGroup(position);
						}
						else{
							lastClickTime = 0;
							clickCount = 0;
						}

						// The fifth tap flips the test-server flag and rebuilds the groups, which
						// also resets the selection to the first group.
						if(clickCount == 5){
							lastClickTime = 0;
							clickCount = 0;
							boolean showTestServer = OEMServerList.getInstance().getShowTestServer();
							OEMServerList.getInstance().setShowTestServer(!showTestServer);

							refreshServerGroupList();
						}
					}
					else{
						lastClickTime = 0;
						clickCount = 0;

						selectGroup(position);
					}
				}
			});
		}

		lv = (ListView) this.findViewById(R.id.ListViewCenter);
		if(lv != null){
			serverListAdapter = new ServerListAdapter(context);
			lv.setAdapter(serverListAdapter);

			lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id){
					selectServer(position);

					lastClickTime = 0;
					clickCount = 0;
				}
			});
		}

		TextView tv = (TextView) this.findViewById(R.id.LabelUserProtocol3);
		if(tv != null){
			// Two coloured spans built with Html.fromHtml; tapping the label opens the protocol
			// dialog.
			tv.setText(Html.fromHtml("<font color='#e6e5e3'>我已经详细阅读并同意</font>" + "<font color='#fecb3c'>游戏用户服务协议</font>"));
			tv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view){
					UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
					userProtocolDialog.setDialogWindowAttr();
					userProtocolDialog.show();
				}
			});
		}

		CheckBox cb = (CheckBox) this.findViewById(R.id.CheckBoxUserProtocol3);
		if(cb != null){
			// The agreement box starts checked, so clickStartGameBtn passes the check unless the
			// user unticks it.
			cb.setChecked(true);
		}

		btn = (Button) this.findViewById(R.id.BtnContact);
		if(btn != null){
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					ServiceCenterDialog serviceCenterDialog = new ServiceCenterDialog(getContext());
					serviceCenterDialog.setDialogWindowAttr();
					serviceCenterDialog.show();
				}
			});
		}
	}

	public void setActivity(Activity activity){
		// The cast throws ClassCastException for any Activity that is not a MainActivity.
		mainActivity = (MainActivity) activity;
	}

	/**
	 * Together with setClickCount, lets outside code reset the first-group tap sequence.
	 */
	public void setClickTime(long clickTime){
		lastClickTime = clickTime;
	}

	public void setClickCount(int clickCount){
		this.clickCount = clickCount;
	}

	/**
	 * The cast requires the view's parent to be a RelativeLayout. Example: with sPixelWidth 1920,
	 * scale 0.4 gives width 768 and 0.6 gives 1152. A zero sPixelWidth leaves the width from the
	 * layout file.
	 */
	private void setVisibleSize(View v, double scale, String tip){
		if(v != null){
			LayoutParams params = (LayoutParams) v.getLayoutParams();
			double width;
			if(DeviceUtil.sPixelWidth != 0){
				width = DeviceUtil.sPixelWidth * scale;
				params.width = (int) width;
				v.setLayoutParams(params);
			}
		}
	}

	public void selectGroup(final int selectIndex){
		if(mainActivity != null){
			mainActivity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					selectGroupIndex = selectIndex;

					// Called from inside this runnable, which is already on the UI thread, so
					// runOnUiThread runs the refresh at once and the new server list is built
					// before the group highlight changes.
					refreshServerList();

					if(serverGroupListAdapter != null){
						serverGroupListAdapter.setSelectItem(selectIndex);
						serverGroupListAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	public void selectServer(final int selectIndex){
		if(mainActivity != null){
			if(serverListAdapter != null){
				mainActivity.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						List<Server> ss = OEMServerList.getInstance().getServerListByGroupIndex(selectGroupIndex);
						if(ss != null){
							// A position past the end of the group's list, or a null entry, leaves
							// the current selection and globals untouched.
							if(ss.size() > selectIndex){
								Server server = ss.get(selectIndex);
								if(server != null){
									// The chosen server's ids are written to the shared
									// GlobalStatus before DataManager and DownloadManager are
									// called.
									GlobalStatus.sServerID = server.getAreaId();
									GlobalStatus.sResourceType = server.getResType();

									DataManager.getInstance().initResourcePath();
									DownloadManager.getInstance().changeServerID();

									serverListAdapter.setSelectItem(selectIndex);
									serverListAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
			}
		}
	}

	public void refreshServerGroupList(){
		if(mainActivity != null && serverGroupListAdapter != null){
			mainActivity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					serverGroupListAdapter.clear();

					ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
					for(int i = 0; i < serverGroups.size(); i++){
						ServerGroup sGroup = serverGroups.get(i);
						if(sGroup != null)
							serverGroupListAdapter.addTitle(sGroup.getName());
					}

					// After a rebuild the first group is highlighted and its servers are shown,
					// whatever was selected before.
					serverGroupListAdapter.setSelectItem(0);
					serverGroupListAdapter.notifyDataSetChanged();

					selectGroupIndex = 0;

					refreshServerList();

					// The protocol dialog appears each time the groups are rebuilt, until the
					// preference records acceptance.
					boolean protocolChecked = SharedPreference.getInstance().getAccptUserProtocol(getContext());
					if(!protocolChecked){
						// 显示协议对话框
						UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
						userProtocolDialog.setDialogWindowAttr();
						userProtocolDialog.show();
					}
				}
			});
		}
	}

	public void refreshServerList(){
		if(mainActivity != null){
			mainActivity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					if(serverListAdapter != null){
						// Clearing and notifying first empties the visible list even when the
						// group has no server list.
						serverListAdapter.clear();
						serverListAdapter.notifyDataSetChanged();

						List<Server> servers = OEMServerList.getInstance().getServerListByGroupIndex(selectGroupIndex);
						if(servers != null){
							for(int j = 0; j < servers.size(); j++){
								Server server = servers.get(j);
								if(server != null){
									serverListAdapter.addTitle(server.getName());
								}
							}

							serverListAdapter.notifyDataSetChanged();

							// Auto-selecting the first server makes every refresh change the
							// global server id; an empty group leaves the previous id in place.
							if(servers.size() > 0)
								selectServer(0);
						}
						else
							Tools.log("servers = null");
					}
				}
			});
		}
	}

	public void clickStartGameBtn(){
		CheckBox box = (CheckBox) this.findViewById(R.id.CheckBoxUserProtocol3);
		// With the box unticked, only a toast is shown and nothing else changes.
		if(box != null && !box.isChecked()){
			// 请勾选下方的服务协议, 才可进入游戏哦
			mainActivity.showToast("请勾选同意下方的服务协议, 才可进入游戏哦");
		}
		else{
			// Set before the id check, so it is true even when a toast is shown and the game is
			// not started.
			GlobalStatus.sEnterGame = true;

			// A zero server id means no server has been selected yet; the game id must also be
			// non-empty.
			if(GlobalStatus.sServerID == 0 || GlobalStatus.sGameID.isEmpty()){
				if(mainActivity != null)
					mainActivity.showToast("请先选择一个游戏版本");
			}
			else{
				// The download flow begins at the update-info step, and the dialog opens with both
				// progress bars at zero.
				DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.UPDATEINFO);

				if(mainActivity != null){
					mainActivity.hideLayout();
					mainActivity.showDownloadResourceDialog();
					mainActivity.updateDownloadResourceDialog("正在下载版本文件", "进度:", 0, "更新阶段: 更新官方资料", "进度:", 0);
				}
			}
		}
	}
}
