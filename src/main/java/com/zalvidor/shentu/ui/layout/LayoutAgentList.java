/*
 * Shows a screen of three columns built from one inflated layout: a list of fixed group titles,
 * the agents of the chosen group, and an expandable list with a "recent login" group (index 0) and
 * a "favorites" group (index 1). The constructor inflates the layout and wires adapters and click
 * listeners, but all later updates run through mainActivity.runOnUiThread and are skipped until
 * setActivity has been called. updateUI, on its first call, fills the version labels and calls
 * refreshAgentGroupList, which resets to group 0 and calls refreshAgentList to rebuild both lists
 * from the AgentList, RecentLoginAgentList and FavoriteAgentList singletons. Choosing an agent
 * from either list writes its OEM URL and ID into AppInfo and GlobalStatus and sets the
 * DownloadManager step to OEMSERVERLIST.
 */
package com.zalvidor.shentu.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.adapter.AgentListAdapter;
import com.zalvidor.shentu.ui.adapter.LoginListAdapter;
import com.zalvidor.shentu.ui.adapter.RecentLoginListAdapter;
import com.zalvidor.shentu.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class LayoutAgentList extends RelativeLayout {
	private MainActivity mainActivity;
	private AgentListAdapter agentListAdapter;
	private RecentLoginListAdapter recentListAdapter;
	private LoginListAdapter agentGroupAdapter;
	private ExpandableListView expandableListView;
	/**
	 * Guards updateUI so the version labels are set and the group selection is reset only on the
	 * first call.
	 */
	private boolean alreadyUpdateUI = false;
	/**
	 * Position of the selected title in the group list. It picks which AgentList group fills the
	 * agent list and is passed to DataManager when a favorite is toggled. refreshAgentGroupList
	 * resets it to 0.
	 */
	private int agentGroupIndex = 0;
	private Context context;
	
	public LayoutAgentList(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
        // Inflating into this view makes the layout's views children of this view, so initView
        // must run after it for findViewById to find them.
        LayoutInflater.from(context).inflate(R.layout.st_fragment_agent_list, this);
        initView();
	}
	
	/**
	 * Must be called before init, updateUI or any refresh or select method, because each of them
	 * does nothing while mainActivity is null. The cast throws if the activity is not a
	 * MainActivity.
	 */
	public void setActivity(Activity activity) {
		this.mainActivity = (MainActivity)activity;
	}
	
	public void initView() {
		/**
    	 * Set the size of the display
    	 */
    	RelativeLayout InnerLeftRelative = (RelativeLayout)findViewById(R.id.InnerLeftRelative);
        // Column widths are fractions of the screen width. On a 1280-pixel screen they come to
        // 256, 192 and 768 pixels.
        setVisibleSize(InnerLeftRelative, 0.2, "left");
        RelativeLayout InnerCenterRelative = (RelativeLayout)findViewById(R.id.InnerCenterRelative);
        setVisibleSize(InnerCenterRelative, 0.15, "center");
        RelativeLayout InnerRightRelative = (RelativeLayout)findViewById(R.id.InnerRightRelative);
        setVisibleSize(InnerRightRelative, 0.6, "right");
        
    	/* 服务器列表 */
		ListView ListViewRight = (ListView)findViewById(R.id.ListViewRight);
		if (ListViewRight != null) {
			agentListAdapter = new AgentListAdapter(context);
			ListViewRight.setAdapter(agentListAdapter);
			ListViewRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
		        	selectAgent(position);
		        }
		    });
		}
		
		// agentListAdapter stays null when the layout has no ListViewRight, so the favorite button
		// listener is only attached when that list exists.
		if (agentListAdapter != null) {
			agentListAdapter.setOnItemBtnClickListener(new AgentListAdapter.onItemBtnListener() {

				@Override
				public void onBtnClick(int index) {
					// The favorite change is saved through DataManager for the current group and
					// row first. The row's star is then flipped in the adapter, and the favorites
					// child list is rebuilt and re-expanded so both lists show the change.
					DataManager.getInstance().updateFavoriteAgentList(agentGroupIndex, index);
					agentListAdapter.changeFavoriteStatus(index);
					agentListAdapter.notifyDataSetChanged();
					
					refreshFavoriteList();
					notifyRecentListDataChanged();
				}});
		}

		/* 最近登录和我的收藏列表 */
    	expandableListView = (ExpandableListView)findViewById(R.id.ExpandableListViewServer);
    	if (expandableListView != null) {
    		recentListAdapter = new RecentLoginListAdapter(context);
    		expandableListView.setAdapter(recentListAdapter);
    		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// Returning true reports the click as handled.
					selectAgent(groupPosition, childPosition);
					return true;
				}
			});
    	}
    	
    	/**
         * Initialize group list
         */
    	ListView ListViewCenter = (ListView)findViewById(R.id.ListViewCenter);
		if (ListViewCenter != null) {
	    	agentGroupAdapter = new LoginListAdapter(context);
	    	ListViewCenter.setAdapter(agentGroupAdapter);
	    	ListViewCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
		            selectAgentGroup(position);
		        }  
		    });
		}
	}
	
	/**
	 * Sets the view's width to the screen width times pixelScale, truncated to an int. For
	 * example, 1080 × 0.15 = 162. When DeviceUtil.sPixelWidth is 0, the width from the layout XML
	 * is kept. The cast assumes the view sits in a RelativeLayout.
	 */
	private void setVisibleSize(View v, double pixelScale, String objectName) {
		if (v != null) {
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
			if (DeviceUtil.sPixelWidth != 0) {
				double dx = DeviceUtil.sPixelWidth;
				dx = dx * pixelScale;
				linearParams.width = (int) dx;
				v.setLayoutParams(linearParams);
			}
		}
	}
	
	/**
	 * The order of the titles matters. A title's position is the index that selectAgentGroup
	 * stores in agentGroupIndex and that AgentList.getArrayList receives.
	 */
	public void init() {
		if (mainActivity != null) {
			if (agentGroupAdapter != null) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						agentGroupAdapter.addTitle("火爆开区");
						agentGroupAdapter.addTitle("即将开区");
						agentGroupAdapter.addTitle("刚刚开区");
						agentGroupAdapter.addTitle("今日即将开区");
						agentGroupAdapter.addTitle("今日已开区");
						agentGroupAdapter.addTitle("未来开区");
						agentGroupAdapter.addTitle("历史开区");
						agentGroupAdapter.notifyDataSetChanged();
					}
				});
			}
			
			if (recentListAdapter != null) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Group order is relied on elsewhere: child lists 0 and 1 are filled from
						// the recent and favorite lists, and selectAgent(group, child) reads those
						// lists by the same indices.
						recentListAdapter.addGroupItem("最近登录");
						recentListAdapter.addGroupItem("我的收藏");
						recentListAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}
	
	public void updateUI() {		
		if (!alreadyUpdateUI) {
 			/* update version labels */
 	    	TextView TextVersionCode = (TextView)findViewById(R.id.LabelAppVersion);
 	    	TextVersionCode.setText("App v" + AppInfo.getInstance().getVersionName());
 	    	
 	    	TextView TextSoVersion = (TextView)findViewById(R.id.LabelSoVersion);
 	    	String soName = SoInfo.getInstance().getName();
 	    	TextSoVersion.setText("Nav v" + soName);
 	    	
 	    	// update agent group list
 	    	this.refreshAgentGroupList();
 	    }
 	    
 	    // The flag is set after the first pass, so later calls do nothing.
 	    alreadyUpdateUI = true;
	}
	
	private void selectAgentGroup(final int index) {
		if (mainActivity != null) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// agentGroupIndex is set before refreshAgentList, which reads it to choose the
					// AgentList group. runOnUiThread runs the nested runnable at once on the UI
					// thread, so the list is rebuilt before the scroll back to the top.
					agentGroupAdapter.setSelectItem(index);
					agentGroupAdapter.notifyDataSetChanged();
					agentGroupIndex = index;
					refreshAgentList();
					ListView ListViewRight = (ListView)findViewById(R.id.ListViewRight);
					ListViewRight.setSelection(0);
					agentListAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	private void selectAgent(final int groupPosition, final int childPosition) {
		if (mainActivity != null) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Agent agent = null;
					// The child position indexes straight into the singleton list behind the
					// clicked group: recent logins for group 0 and favorites for group 1.
					if (groupPosition == 0) {
						agent = RecentLoginAgentList.getInstance().getArrayList().get(childPosition);
						if (agent == null) {
							return;
						}
					}
					else if (groupPosition == 1) {
						agent = FavoriteAgentList.getInstance().getArrayList().get(childPosition);
						if (agent == null) {
							return;
						}
					}

					AppInfo.getInstance().setOemUrl(agent.getOemUrl());
					GlobalStatus.sGameID = agent.getID();
					// Records the group shown in the group list at the moment of selection in
					// AgentList.
					AgentList.getInstance().curGroupIndex = agentGroupIndex;
					// The selection reaches the download flow through the DownloadManager step,
					// after the OEM URL and game ID have been stored.
					DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.OEMSERVERLIST);
					recentListAdapter.setSelectItem(groupPosition, childPosition);
					recentListAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Takes the clicked row position as an index into the current group's AgentList entries. These
	 * are the same entries, in the same order, that refreshAgentList added to the adapter.
	 */
	public void selectAgent(final int selectIndex) {
		if (mainActivity != null) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayList<Agent> agentList = AgentList.getInstance().getArrayList(agentGroupIndex);
					if (agentList != null) {
						Agent agent = agentList.get(selectIndex);
						if (agent != null) {
							AppInfo.getInstance().setOemUrl(agent.getOemUrl());
							GlobalStatus.sGameID = agent.getID();
							DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.OEMSERVERLIST);
							agentListAdapter.setSelectItem(selectIndex);
							agentListAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}
	
	public void notifyRecentListDataChanged() {
		if (mainActivity != null) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Expands every group so the recent and favorite children stay visible after
					// each rebuild.
					for(int i = 0; i < recentListAdapter.getGroupCount(); i++){
						expandableListView.expandGroup(i);
					}
					recentListAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	public void refreshAgentGroupList() {
		if (mainActivity != null) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Resets the selection to the first group before rebuilding the lists for it.
					agentGroupAdapter.setSelectItem(0); 
	    			agentGroupAdapter.notifyDataSetChanged();
	    			agentGroupIndex = 0;
	    			refreshAgentList();
				}});
		}
	}
	
	public void refreshAgentList() {
		if (mainActivity != null) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			    	List<String> list = new ArrayList<String>();
			    	// Rebuilds group 0's children from the names in RecentLoginAgentList, in list
			    	// order.
			    	ArrayList<Agent> agentList = RecentLoginAgentList.getInstance().getArrayList();
			    	int length = agentList.size();
			    	for (int i = 0; i < length; i++) {
			    		list.add(agentList.get(i).getName());
			    	}
					recentListAdapter.addChildItem(0, list);
					recentListAdapter.notifyDataSetChanged();
					refreshFavoriteList();
					notifyRecentListDataChanged();
					
					// The agent list is cleared before rows are added, so each rebuild replaces
					// the rows instead of adding to them. If the group has no list, the rows stay
					// empty.
					agentListAdapter.clear();
					agentListAdapter.notifyDataSetChanged();
	    			ArrayList<Agent> agentList2 = AgentList.getInstance().getArrayList(agentGroupIndex);
	    			if (agentList2 != null) {
	    				int length2 = agentList2.size();
	    		    	for (int i = 0; i < length2; i++) {
	    		    		String serverName = agentList2.get(i).getName();
				    		String serverDesc = agentList2.get(i).getDesc();
				    		boolean enableFavorite = false;
				    		// An agent is starred when any favorite has an equal ID. This scans
				    		// every favorite for each agent in the group.
				    		for (int k = 0; k < FavoriteAgentList.getInstance().getArrayList().size(); k++) {
				    			if (FavoriteAgentList.getInstance().getArrayList().get(k).getID().equals(agentList2.get(i).getID())) {
				    				enableFavorite = true;
				    				break;
				    			}
				    		}
				    		
				    		// New and hot flags are copied from the agent so the adapter can show
				    		// their markers.
				    		boolean newImageVisible = agentList2.get(i).getIsNew();
				    		boolean hotImageVisible = agentList2.get(i).getIsHot();
				    		agentListAdapter.addItem(serverName, agentList2.get(i).getStartTime(), serverDesc, enableFavorite, 
				    								 newImageVisible, hotImageVisible);
	    		    	}
	    		    	agentListAdapter.notifyDataSetChanged();
	    			}
				}
			});
		}
	}
	
	public void refreshFavoriteList() {
		if (mainActivity != null) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			    	List <String> mList = new ArrayList<String>();
			    	ArrayList<Agent> favoriteList = FavoriteAgentList.getInstance().getArrayList();
			    	for (int i = 0; i < favoriteList.size(); i++) {
			    		mList.add(favoriteList.get(i).getName());
			    	}
					// Replaces group 1's children with the current favorite names.
					recentListAdapter.addChildItem(1, mList);
					recentListAdapter.notifyDataSetChanged();
				}
			});
		}
	}
}
