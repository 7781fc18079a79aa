/*
 * Runs the client's startup update sequence as a singleton state machine. The current DownloadStep
 * selects the source URL, the local target path, the progress text and the success and failure
 * handlers. doDownload() calls preDownload() to resolve the URL, or to skip or finish a step, then
 * starts a transfer through DownloadUtil. The listener callbacks route back into downloadSuccess,
 * downloadProcess or downloadFailure, which mostly repeat the step or move on by calling
 * setDownloadStep. fileDownCount is shared by every step as the index of the mirror URL to try
 * next, and setActivity must be called before any step runs because nearly every path drives
 * dialogs on the activity.
 */
package com.zalvidor.shentu.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.tencent.bugly.crashreport.CrashReport;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.ExtraFileData;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.OfficialFileData;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.db.UpdateInfo;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.util.DownloadUtil;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.UnzipUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Every transfer writes the same fields (url, serverFileSize, downFileSize, downSuccessFile).
 * Starting a second step before the first one reports back would overwrite the first step's state.
 */
public class DownloadManager {
	/**
	 * Set by setActivity. Nearly every handler calls it without a null check, so it must be
	 * assigned before the first step starts.
	 */
	public MainActivity mainActivity = null;
	/**
	 * Created lazily by getInstance and cleared by destory. The next getInstance then builds a
	 * fresh object with empty catalog data and counters.
	 */
	private static DownloadManager instance = null;
    /**
     * Starts as NULL, which matches no branch in preDownload. A doDownload in that state leaves
     * url empty and ends in the EXIT alert for a missing link.
     */
    private Constants.DownloadStep downloadStep = Constants.DownloadStep.NULL;
	
    /**
     * Set only by the two-argument doDownload callback. The decrypting and OEM list transfers
     * leave the previous value in place.
     */
    private long downFileSize;  //下载的文件的大小（本地实际大小）
    /**
     * The size DownloadUtil reports in onSuccess. The size checks compare it against downFileSize
     * and the list size.
     */
    private long serverFileSize;  //服务器文件的大小
	/**
	 * Running byte total across all resource files of this update. It grows by the delta of each
	 * progress callback, not by the raw current size.
	 */
	private long alreadyDownSize = 0;
	/**
	 * Combined size of the official and extra diff lists, computed in downloadExtraDetailSuccess.
	 * It is the denominator of the overall progress bar.
	 */
	private long sumSize = 0;
	/**
	 * Last current size reported for the file in progress. It is reset to 0 before each new file
	 * so the first delta is counted from zero.
	 */
	private long lastDownSize = 0;
	/**
	 * Expected size of the diff entry being fetched. It is passed to dealDownFile with the server
	 * and local sizes.
	 */
	private long xmlListFileSize;
	
	private File officialDetailFile;  //官方文件列表的信息文件
	private OfficialFileData officialFileData = new OfficialFileData();
	
	/**
	 * Downloaded extra catalog. Once the extra diff list is empty, preDownload copies it to the
	 * extra data path.
	 */
	private File extraDetailFile;  //对应服务器的文件信息文件
	private ExtraFileData extraFileData = new ExtraFileData();
	/**
	 * Set by downloadSuccess before dispatch. It points either at the fresh download or at a
	 * cached copy passed in by a failure handler.
	 */
	private File downSuccessFile;  //下载完成的文件
    /**
     * Last path segment of the URL, taken before the timestamp query is appended. It is shown in
     * the resource dialog and used as the saved APK file name.
     */
    private String downFileName;
	/**
	 * Filled by preDownload and cleaned and extended by doDownload. Later it is put into the error
	 * reports built after a size or MD5 check fails.
	 */
	private  String url = "";
	/**
	 * Assigned only for the OFFICIAL_FILES and EXTRA_FILES steps. Other steps leave the last
	 * value.
	 */
	private String downFileMD5 = "";
	/**
	 * Count of failed attempts in the current step, which is also the index of the mirror URL
	 * requested next. Example: with 3 mirrors, two failures make preDownload ask for URL index 2,
	 * and a third failure reaches the give-up branch.
	 */
	private int fileDownCount = 0;
	/**
	 * When false, the file being handled came from the local cache or from a retried OEM list
	 * fetch. The success handlers then skip writing the cache, or show a continue prompt, and set
	 * the flag back to true.
	 */
	private boolean saveCacheFile = true;
	
	/**
	 * Queue of asset archive names still to be unzipped. Only the head entry is worked on, and it
	 * is removed when its unzip completes.
	 */
	private ArrayList<String> assetsZipFiles = new ArrayList<String>();

    private DownloadManager(){
    	fileDownCount = 0;
    }
    
    /**
     * Not synchronized. Every caller shown here reaches it from callbacks of this flow.
     */
    public static DownloadManager getInstance(){
        if (instance == null){
            instance = new DownloadManager();
        }
        return instance;
	} 
    
    public void destory(){
    	instance = null;
    }
    
	/**
	 * The cast throws ClassCastException if the activity passed in is not a MainActivity.
	 */
	public void setActivity(Activity a){
		mainActivity = (MainActivity)a;
	}
	
	/**
	 * Called whenever a catalog is parsed, so both progress bars start from zero for each catalog
	 * pass.
	 */
	private void initDownSize(){
		lastDownSize = 0;
		alreadyDownSize = 0;
		sumSize = 0;
	}
	
	/**
	 * Maps the current step to its download target. Most targets are temp files under the writable
	 * path, the file steps use the diff entry's relative path, and the two library steps use paths
	 * from SoInfo and TestSoInfo. Any step without a branch (NULL, FINISH) yields an empty string.
	 */
	private String getFileDownPath(){
		String path = "";
		if(downloadStep == Constants.DownloadStep.CLIENT_VERSION){
			path = MainApplication.getInstance().getWritablePath() + "/temp/ClientVersion.xml";
		}else if(downloadStep == Constants.DownloadStep.APP){
			path = MainApplication.getInstance().getWritablePath() + "/temp/shentu.apk";
		}else if(downloadStep == Constants.DownloadStep.NATIVE_SO_VERSION){
			path = MainApplication.getInstance().getWritablePath() + "/temp/SoVersion.xml";
		}else if(downloadStep == Constants.DownloadStep.NATIVE_SO){
			path = SoInfo.getInstance().getSoCachePath();
		}else if(downloadStep == Constants.DownloadStep.AGENT_LIST){
			path = MainApplication.getInstance().getWritablePath() + "/temp/AgentList2.xml";
		}else if(downloadStep == Constants.DownloadStep.OEMSERVERLIST){
			path = MainApplication.getInstance().getWritablePath() + "/temp/OemServerList.xml";
		}else if(downloadStep == Constants.DownloadStep.UPDATEINFO){
			path = MainApplication.getInstance().getWritablePath() + "/temp/UpdateInfo.xml";
		}else if(downloadStep == Constants.DownloadStep.OFFICIAL_CATALOG){
			path = MainApplication.getInstance().getWritablePath() + "/temp/full.txt";
		}else if(downloadStep == Constants.DownloadStep.OFFICIAL_FILES){
			path = MainApplication.getInstance().getWritablePath() + officialFileData.getDiffFilePath();
		}else if(downloadStep == Constants.DownloadStep.EXTRA_CATALOG){
			path = MainApplication.getInstance().getWritablePath() + "/temp/filelist.txt";
		}else if(downloadStep == Constants.DownloadStep.EXTRA_FILES){
			path = MainApplication.getInstance().getWritablePath() + extraFileData.getDiffFilePath();
		}else if(downloadStep == Constants.DownloadStep.TEST_SO_VERSION){
			path = MainApplication.getInstance().getWritablePath() + "/temp/TestSoVersion.xml";
		}else if(downloadStep == Constants.DownloadStep.TEST_SO){
			path = TestSoInfo.getInstance().getSoPath();
		}
		return path;
	}
	
	/**
	 * Computes the percent for the current file and the overall percent, then clamps both to
	 * 0..100. Example: lastDownSize 100, currentSize 300, totalSize 1000, sumSize 4000 with
	 * alreadyDownSize at 1000 before the call: alreadyDownSize becomes 1200, percent is 30 and
	 * percent2 is 30.
	 */
	private void updateDownProcess(String dialog1Title,String dialog2Title, long currentSize, long totalSize){
		alreadyDownSize += currentSize - lastDownSize;
		// A zero total gives NaN (when current is 0) or Infinity in double arithmetic. The int
		// cast turns these into 0 or Integer.MAX_VALUE, and the clamp below maps them to 0 or 100.
		int percent = (int)Math.floor(100 * (double)currentSize / totalSize);
		if(percent <= 0)
			percent = 0;
		else if(percent > 100)
			percent = 100;
        
		int percent2 = (int)Math.floor(100 * (double)alreadyDownSize / sumSize);
		if(percent2 <= 0)
			percent2 = 0;
		else if(percent2 > 100)
			percent2 = 100;

		// The app and library steps show a single-bar dialog with only the file percent.
		// lastDownSize is not advanced on this branch.
		if(downloadStep == Constants.DownloadStep.APP || downloadStep == Constants.DownloadStep.NATIVE_SO
				|| downloadStep == Constants.DownloadStep.TEST_SO){
			mainActivity.updateDownloadAppDialog(percent);
		}else{
			mainActivity.updateDownloadResourceDialog(dialog1Title, downFileName, percent, 
					dialog2Title, "进度:", percent2);
			// Remembering the reported size makes the next call add only the newly arrived bytes
			// to alreadyDownSize.
			lastDownSize = currentSize;		
		}
	}
	
	/**
	 * Progress is forwarded only for the five file-transfer steps. Callbacks during the XML and
	 * catalog steps are ignored.
	 */
	private void downloadProcess(long currentSize, long totalSize){
		if(downloadStep == Constants.DownloadStep.APP){
			updateDownProcess("正在根据差异列表下载文件","更新阶段：更新代理资料", currentSize, totalSize);
		}else if(downloadStep == Constants.DownloadStep.NATIVE_SO){
			updateDownProcess("正在下载差异列表","更新阶段：so文件", currentSize, totalSize);
		}else if(downloadStep == Constants.DownloadStep.OFFICIAL_FILES){
			updateDownProcess("正在根据差异列表下载文件","更新阶段：更新官方资料", currentSize, totalSize);
		}else if(downloadStep == Constants.DownloadStep.EXTRA_FILES){
			updateDownProcess("正在根据差异列表下载文件","更新阶段：更新代理资料", currentSize, totalSize);
		}else if(downloadStep == Constants.DownloadStep.TEST_SO){
			updateDownProcess("正在下载差异列表","更新阶段：so文件", currentSize, totalSize);
		}
	}
	
	/**
	 * Also called directly by failure handlers with a cached file. Each success handler must
	 * therefore work for both a fresh download and a cache fallback.
	 */
	private void downloadSuccess(File file){
		downSuccessFile = file;

		if(downloadStep == Constants.DownloadStep.CLIENT_VERSION){
			downloadClientVersionSuccess();
		}else if(downloadStep == Constants.DownloadStep.APP){
			downloadAppSuccess();
		}else if(downloadStep == Constants.DownloadStep.NATIVE_SO_VERSION){
			downloadSoVersionSuccess();
		}else if(downloadStep == Constants.DownloadStep.NATIVE_SO){
			downloadSoSuccess();
		}else if(downloadStep == Constants.DownloadStep.AGENT_LIST){
			downloadAgentListSuccess();
		}else if(downloadStep == Constants.DownloadStep.OEMSERVERLIST){
			downloadOEMServerListSuccess();
		}else if(downloadStep == Constants.DownloadStep.UPDATEINFO){
			downloadUpdateInfoSuccess();
		}else if(downloadStep == Constants.DownloadStep.OFFICIAL_CATALOG){
			downloadOfficialDetailSuccess();
		}else if(downloadStep == Constants.DownloadStep.OFFICIAL_FILES){
			downloadOfficialListSuccess();
		}else if(downloadStep == Constants.DownloadStep.EXTRA_CATALOG){
			downloadExtraDetailSuccess();
		}else if(downloadStep == Constants.DownloadStep.EXTRA_FILES){
			downloadExtraListSuccess();
		}else if(downloadStep == Constants.DownloadStep.TEST_SO_VERSION){
			downloadTestSoVersionSuccess();
		}else if(downloadStep == Constants.DownloadStep.TEST_SO){
			downloadTestSoSuccess();
		}
	}
	
	/**
	 * Increments fileDownCount before dispatch, so each step handler compares the number of failed
	 * attempts against its mirror count. A handler returns NULL when it has retried, fallen back
	 * or shown its own dialog, and returns a real code only when the step has given up.
	 */
	private void downloadFailure(String url,  String errorMessage){
		fileDownCount++;
		Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
		if(downloadStep == Constants.DownloadStep.CLIENT_VERSION){
			errorCode = downloadClientVersionFailure();
		}else if(downloadStep == Constants.DownloadStep.APP){
			errorCode = downloadAppFailure();
		}else if(downloadStep == Constants.DownloadStep.NATIVE_SO_VERSION){
			errorCode = downloadSoVersionFailure();
		}else if(downloadStep == Constants.DownloadStep.NATIVE_SO){
			errorCode = downloadSoFailure();
		}else if(downloadStep == Constants.DownloadStep.AGENT_LIST){
			errorCode = downloadAgentListFailure();
		}else if(downloadStep == Constants.DownloadStep.OEMSERVERLIST){
			errorCode = downloadOEMServerListFailure();
		}else if(downloadStep == Constants.DownloadStep.UPDATEINFO){
			errorCode = downloadUpdateInfoFailure();
		}else if(downloadStep == Constants.DownloadStep.OFFICIAL_CATALOG){
			errorCode = downloadOfficialDetailFailure();
		}else if(downloadStep == Constants.DownloadStep.OFFICIAL_FILES){
			errorCode = downloadOfficialListFailure();
		}else if(downloadStep == Constants.DownloadStep.EXTRA_CATALOG){
			errorCode = downloadExtraDetailFailure();
		}else if(downloadStep == Constants.DownloadStep.EXTRA_FILES){
			errorCode = downloadExtraListFailure();
		}else if(downloadStep == Constants.DownloadStep.TEST_SO_VERSION){
			errorCode = downloadTestSoVersionFailure();
		}else if(downloadStep == Constants.DownloadStep.TEST_SO){
			errorCode = downloadTestSoFailure();
		}
		
	    // The number shown to the user is the enum ordinal, so reordering ErrorCode changes the
	    // codes users see.
	    String alertDialogContent = "文件更新失败, 错误码：" + errorCode.ordinal();
	    if(!GlobalStatus.sNetworkCanUse){
	    	 alertDialogContent += " 当前网络不可用, 请检查您的网络设置";
	    }else if(GlobalStatus.sNetworkDalay > 300.0F){
	    	 alertDialogContent += " 当前网络延迟较大, 请检查您的网络设置";
	    }

		// Report fields fall back to the literal "NULL" when the OEM list has no agent or group
		// entry yet.
		String subType = String.valueOf(errorCode.ordinal());
		String agent = OEMServerList.getInstance().getMapInfo("agentid");
		if(agent == null || agent.isEmpty())
			agent = "NULL";
		String group = OEMServerList.getInstance().getMapInfo("groupid");
		if(group == null || group.isEmpty())
			group = "NULL";
		String errorServerID = String.valueOf(GlobalStatus.sServerID);
		Tools.log("subType = " + subType + " agent = " + agent + " group = " + group + " serverId = " + errorServerID + " errorInfo = " + errorMessage);
		
		// This is the callback's url parameter, not the field. When DownloadUtil passes none, the
		// step ordinal is reported instead.
		if(url != null)
			url += "  出错";
		else
			url = "链接出错，当前下载步骤:" + downloadStep.ordinal();
		errorMessage = "错误具体信息:" + errorMessage;
		
		// Uploaded on every failed attempt, including ones that were just retried on another
		// mirror.
		TrackingManager.getInstance().uploadDownloadErrorInfo(subType, agent, group, errorServerID, url, errorMessage);
		// Only a code from a handler that gave up produces the retry dialog. fileDownCount is
		// reset here so a retry starts again from the first mirror.
		if(errorCode != Constants.ErrorCode.NULL){
			mainActivity.hideAllDialog();
			fileDownCount = 0;
			mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, alertDialogContent);
		}
	}
	
	/**
	 * Returns true only when url is ready for a transfer. It returns false when the step was
	 * resolved without downloading: the next step is already started, the game is entered, or the
	 * flow stops with an alert.
	 */
	private boolean preDownload(){
		url = "";
		if(downloadStep == Constants.DownloadStep.CLIENT_VERSION){
			url = Config.getInstance().getClientVersionURL(fileDownCount);
			// An empty URL means the config has not been read yet, so the config XML is parsed
			// once and the lookup repeated.
			if(url.isEmpty()){
				Config.getInstance().parseXml(mainActivity);
				url = Config.getInstance().getClientVersionURL(fileDownCount);
			}
		}else if(downloadStep == Constants.DownloadStep.APP){
			url = AppInfo.getInstance().getAppUrl(fileDownCount);
		}else if(downloadStep == Constants.DownloadStep.NATIVE_SO_VERSION){
			url = AppInfo.getInstance().getSoVersionUrl(fileDownCount);
		}else if(downloadStep == Constants.DownloadStep.NATIVE_SO){
			url = SoInfo.getInstance().getUrl(fileDownCount);
		}else if(downloadStep == Constants.DownloadStep.AGENT_LIST){
			// The agent list has a single URL with no mirror index. Its failure handler goes
			// straight to the cached copy.
			url = AppInfo.getInstance().getAgentListUrl();
		}else if(downloadStep == Constants.DownloadStep.OEMSERVERLIST){
			url = AppInfo.getInstance().getOemSvrLstUrl(fileDownCount);
		}else if(downloadStep == Constants.DownloadStep.UPDATEINFO){
			url = OEMServerList.getInstance().getUpdateInfoUrl(fileDownCount);
		}else if(downloadStep == Constants.DownloadStep.OFFICIAL_CATALOG){
			url = officialFileData.getFileDataUrl(fileDownCount);
		}else if(downloadStep == Constants.DownloadStep.OFFICIAL_FILES){
			// No official files are left to fetch. The full list file is written and the flow
			// moves on to the extra files, and false stops this call because setDownloadStep has
			// already started the next step.
			if(officialFileData.isDiffListEmpty()){
				File file = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + officialFileData.getPath(), false);
				officialFileData.saveFullListFile(file);
				setDownloadStep(Constants.DownloadStep.EXTRA_FILES);
				return false;
			}
			url = officialFileData.getDiffFileUrl(fileDownCount);
			// The MD5 and expected size are captured with the URL so dealDownFile can check the
			// entry once the transfer finishes.
			downFileMD5 = officialFileData.getDiffFileMD5();
			xmlListFileSize = officialFileData.getInfoFromDiffList().getSize();
		}else if(downloadStep == Constants.DownloadStep.EXTRA_CATALOG){
			url = extraFileData.getFileDataUrl(fileDownCount);
		}else if(downloadStep == Constants.DownloadStep.EXTRA_FILES){
			// All extra files are done. The extra catalog and JSON are saved, and the selected
			// server's client number decides the next step.
			if(extraFileData.isDiffListEmpty()){
				String path = MainApplication.getInstance().getWritablePath() + extraFileData.getPath();
				FileUtil.saveFile(extraDetailFile, path);
				extraFileData.saveExtraJsonFile();
				Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
				if(server != null){
					Tools.log("server name = " + server.getName() + " clientno = " + server.getClientNo());
					// Client number "0" goes straight to FINISH. Any other value first checks the
					// test library version.
					if(server.getClientNo().equals("0")){					
						setDownloadStep(Constants.DownloadStep.FINISH);
						return false;
					}else{
						setDownloadStep(Constants.DownloadStep.TEST_SO_VERSION);
						return false;
					}
				}else{
					// With no matching server nothing further is started, and the flow stays on
					// EXTRA_FILES with the current dialogs.
					Tools.log("server is null");
					return false;
				}
			}
			url = extraFileData.getDiffFileUrl(fileDownCount);
			downFileMD5 = extraFileData.getDiffFileMD5();
			xmlListFileSize = extraFileData.getInfoFromDiffList().getSize();
		}else if(downloadStep == Constants.DownloadStep.TEST_SO_VERSION){
			url = SoInfo.getInstance().getTestSoUrl(fileDownCount);
		}else if(downloadStep == Constants.DownloadStep.TEST_SO){
			url = TestSoInfo.getInstance().getUrl(fileDownCount);
		}else if(downloadStep == Constants.DownloadStep.FINISH){
			mainActivity.dismissAllDialog();
			if(!DataManager.getInstance().saveGameStartSetting()){
				mainActivity.showAlertDialog(Constants.AlertDialogType.EXIT, "文件保存异常，请退出重进");
				return false;
			}
			DataManager.getInstance().saveServerList();
			// Multi mode keeps a recent agent list, and single mode updates the recent server
			// list.
			if(Config.getInstance().isMulti())
				DataManager.getInstance().saveRecentAgentList();
			else
				DataManager.getInstance().updateRecentServerList();

			mainActivity.enterToGameActivity();
			return false;
		}		

		return true;
	}
	
	/**
	 * Plain transfer. Records both the server size and the actual local length before dispatching
	 * success.
	 */
	private void doDownload(String url,  final File file){
		DownloadUtil.getInstance().downlod(url, file, new DownloadUtil.OnDownloadListener() {
			@Override  
		    public void onSuccess(long size) {
		        serverFileSize = size;
		        downFileSize = file.length();
		        downloadSuccess(file);
		    }

		    @Override  
		    public void onProcess(long current, long total) {
		        downloadProcess(current,total);
		    }

		    @Override  
		    public void onFailed(String url, String errorMessage) {
		        downloadFailure(url, errorMessage);
		    }
		});
	}
	
	/**
	 * Decrypting transfer, used only for the agent list. It does not update downFileSize.
	 */
	private void doDownload(String url,  final File file, boolean decrypt){
		DownloadUtil.getInstance().downlod(url, file, decrypt,new DownloadUtil.OnDownloadListener() {
			@Override  
		    public void onSuccess(long size) {
		        serverFileSize = size;
		        downloadSuccess(file);
		    }

		    @Override  
		    public void onProcess(long current, long total) {
		        downloadProcess(current,total);
		    }

		    @Override  
		    public void onFailed(String url, String errorMessage) {
		        downloadFailure(url, errorMessage);
		    }
		});
	}
	
	private void doDownload(){
		//下载前准备
		if(!preDownload()){
			return;
		}
		
		//下载
		boolean decrypt = false;
		// Empty or null URLs end the flow with an EXIT alert instead of trying a transfer. No
		// failure handler runs and no retry happens.
		if(url != null && !url.isEmpty()){
			// Strips newline characters carried over from values read out of XML files.
			url = url.replaceAll("\n", "");
			Tools.log("step = " + downloadStep + ";   url = " + url);
		}else{
			Tools.log("step = " + downloadStep + "; url =  " + url);
			mainActivity.showAlertDialog(Constants.AlertDialogType.EXIT, "文件更新失败, 错误码："+Constants.ErrorCode.LINK_NOT_EXIST.ordinal());
			return;
		}
		downFileName = FileUtil.getFileNameWithSuffix(url);
		// The target file is created before the transfer starts, and the listener closes over it
		// to report its length.
		File file = FileUtil.createFile(getFileDownPath());
		
		// The agent list is fetched without the timestamp query.
		if(downloadStep == Constants.DownloadStep.AGENT_LIST){
			decrypt = true;
			doDownload(url, file, decrypt);
		}else if(downloadStep == Constants.DownloadStep.OEMSERVERLIST){
			// Appends the current time in milliseconds as a query, for example "?<millis>", so
			// each request URL differs and a stale cached response is not reused.
			url += "?"+ String.valueOf(System.currentTimeMillis());
			// The OEM list goes through its own DownloadUtil call with extra HTTP headers from
			// OEMServerList, and without decryption at transfer time.
			DownloadUtil.getInstance().downloadOEMServerList(url, file, decrypt, OEMServerList.getInstance().getOemServerListHttpHeader(), new DownloadUtil.OnDownloadListener() {
				@Override  
			    public void onSuccess(long size) {
			        serverFileSize = size;
			        downloadSuccess(file);
			    }

			    @Override  
			    public void onProcess(long current, long total) {
			        downloadProcess(current,total);
			    }

			    @Override  
			    public void onFailed(String url, String errorMessage) {
			        downloadFailure(url, errorMessage);
			    }
			});
		}else{	
			url += "?"+ String.valueOf(System.currentTimeMillis());
			doDownload(url, file);
		}
	}
	
	/**
	 * Parses the client version file, then either asks about installing a newer client or moves on
	 * to the native library version check.
	 */
	private void downloadClientVersionSuccess(){
		fileDownCount = 0;
		AppInfo.getInstance().parseXML(downSuccessFile);
        mainActivity.hideDialog(2);
        // A cache fallback is not saved over itself. The user is instead asked whether to continue
        // despite the failed download.
        if(!saveCacheFile){
            mainActivity.showAlertDialog(Constants.AlertDialogType.CONTINUE, "加载版本文件失败, 是否继续游戏? 若继续进行, 游戏可能有异常");
            saveCacheFile = true;
        }else{
        	if(saveCacheFile){
        		FileUtil.saveFile(downSuccessFile, MainApplication.getInstance().getWritablePath() + "/cache/ClientVersion.xml");
        	}
        	saveCacheFile = true;
        	if(AppInfo.getInstance().isNeedUpgrade()){
        		mainActivity.showAlertDialog(Constants.AlertDialogType.DOWNLOAD_NEXT, "检测到最新的游戏客户端, 是否下载安装");
        	}else{        	
        		mainActivity.showLoadingDialog("正在检测更新信息");
        		setDownloadStep(Constants.DownloadStep.NATIVE_SO_VERSION);
        	}
        }
	}
	/**
	 * Retries while mirrors remain. After that, the cached copy from an earlier run is used, and
	 * only when it is missing does the step give up.
	 */
	private Constants.ErrorCode downloadClientVersionFailure(){
		Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
		if(fileDownCount < Config.getInstance().getClientVersionUrlNum()){
			setDownloadStep(Constants.DownloadStep.CLIENT_VERSION);
		}else{
			File file = new File(MainApplication.getInstance().getWritablePath() + "/cache/ClientVersion.xml");
			if(file != null && file.exists()){
				// Marks the file as cached so the success handler shows the continue prompt
				// instead of re-saving. NULL is returned, so downloadFailure adds no retry dialog.
				saveCacheFile = false;
				downloadSuccess(file);
			}else{
				fileDownCount = 0;
				errorCode = Constants.ErrorCode.CLIENT_VERSION_DOWN;
			}
		}
		return errorCode;
	}
	
	/**下载安卓应用**/
	private void downloadAppSuccess(){
		// Copies the APK to a folder on external storage and opens the system package installer on
		// it.
		fileDownCount = 0;
        String path = Environment.getExternalStorageDirectory() + "/shentu/Download/";
        File dir = FileUtil.createDir(path);
        if(dir == null){
        	Tools.log("app dir create failure");
        }else{
        	// The saved file is named after the URL's last path segment.
        	String filePath = path + downFileName;
        	boolean success = FileUtil.saveFile(downSuccessFile, filePath);
        	if(!success){
        		Tools.log("app file save failure");
        	}else{
        		File file = new File(filePath);
        		if(file == null || !file.exists()){
        			Tools.log("app file not exist");
        		}else{
        			mainActivity.hideDialog(4);
        			try {
	        			Uri uri = Uri.fromFile(file);
	        			Intent intent = new Intent(); 
	        	        intent.setAction(Intent.ACTION_VIEW); 
	        	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        	        
	        	        // From API 23 on, the file is shared through a FileProvider URI with
	        	        // authority "<package>.provider" and a read grant. A provider with that
	        	        // authority must be declared in the manifest, or getUriForFile throws.
	        	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { 
	        	        	Tools.log("install app use FileProvider");
	        	           uri = FileProvider.getUriForFile(mainActivity,
	        	                   mainActivity.getApplicationContext().getPackageName()+ ".provider", file); 
	        	           intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        	        }else{
	        	        	Tools.log("install app not use FileProvider");
	        	        }
	        	        intent.setDataAndType(uri, "application/vnd.android.package-archive"); 
	        	        mainActivity.startActivity(intent); 
	        	        // The process is killed right after the installer activity is started.
	        	        android.os.Process.killProcess(android.os.Process.myPid()); 
        			}catch (Exception e) { 
				           Tools.printExceptionInfo(e);
				        }
        		}
        	}
        }
	}
	/**
	 * After the last mirror fails, the user is offered to continue with the current client. NULL
	 * is returned, so no retry dialog is shown as well.
	 */
	private Constants.ErrorCode downloadAppFailure(){
		Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
		if(fileDownCount < AppInfo.getInstance().getAppUrlNum()){
			setDownloadStep(Constants.DownloadStep.APP);
		}else{
			fileDownCount = 0;
			mainActivity.showAlertDialog(Constants.AlertDialogType.CONTINUE, "下载最新客户端失败, 是否继续游戏? 若继续进行, 游戏可能有异常");
		}
		return errorCode;
	}
	
	/**
	 * Parses the native library version file, sets the crash report version label, and then
	 * downloads the library or goes on to unzip assets.
	 */
	private void downloadSoVersionSuccess(){
		fileDownCount = 0;
        mainActivity.hideDialog(2);
		SoInfo.getInstance().parseXML(downSuccessFile);
        if(!saveCacheFile){
            mainActivity.showAlertDialog(Constants.AlertDialogType.CONTINUE, "下载SO版本文件失败, 是否继续游戏? 若继续进行, 游戏可能有异常");
            saveCacheFile = true;
        }else{
        	if(saveCacheFile){
        		Tools.log("load cache SoVersion");
        		FileUtil.saveFile(downSuccessFile, MainApplication.getInstance().getWritablePath() + "/cache/SoVersion.xml");
        	}
        	saveCacheFile = true;
        	// Multi mode labels crash reports with the app version name, and single mode uses the
        	// library name from SoInfo.
        	if(Config.getInstance().isMulti()){
        		CrashReport.setAppVersion(mainActivity.getContext(), AppInfo.getInstance().getVersionName());
        	}else{
        		CrashReport.setAppVersion(mainActivity.getContext(), SoInfo.getInstance().getName());
        	}
        	if(SoInfo.getInstance().needUpgrade()){
            	// Off Wi-Fi, the user confirms first, with the size shown in MB.
            	if(mainActivity.isWifi()){
            		mainActivity.showDownloadAppDialog("正在更新游戏必备资源, 请稍等...");
            		setDownloadStep(Constants.DownloadStep.NATIVE_SO);
            	}else{
            		mainActivity.showAlertDialog(Constants.AlertDialogType.DOWNLOAD_NEXT, "当前非wifi状态, 需要更新" + Tools.convertByteToMB(SoInfo.getInstance().getSize())+ "M. 是否继续");
            	}
            }else{
            	// No library update is needed, so the flow goes on to unpack the bundled archives.
            	unzipAssetsFile();
            }
        }
	}
	
	/**
	 * Same retry-then-cache pattern as the client version file, using the native library cache
	 * copy.
	 */
	private Constants.ErrorCode downloadSoVersionFailure(){
		Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
		if(fileDownCount < AppInfo.getInstance().getSoVersionUrlNum()){
			setDownloadStep(Constants.DownloadStep.NATIVE_SO_VERSION);
		}else{
			File file = new File(MainApplication.getInstance().getWritablePath() + "/cache/SoVersion.xml");
			if(file != null && file.exists()){
				saveCacheFile = false;
				downloadSuccess(file);
			}else{
				fileDownCount = 0;
				errorCode = Constants.ErrorCode.SO_XML_DOWN;
			}
		}
		return errorCode;
	}
	
	/**验证文件－－>下载下一个url地址－－>提示信息一》确定：重新下载；取消继续游戏**/
	/**验证文件－－>解压文件－－>下载资源列表－－>下载资源列表中的文件 **/
	private void downloadSoSuccess(){
		// Checks the downloaded library using the server-reported size and the local file length.
		// This step uses the two-argument transfer, so downFileSize is current here.
		Constants.ErrorCode errorCode = SoInfo.getInstance().checkSo(serverFileSize, downFileSize);

		mainActivity.hideDialog(4);

		if(errorCode != Constants.ErrorCode.NULL){
			// This handler counts the attempt itself because a failed check does not go through
			// downloadFailure.
			fileDownCount++;
			if(fileDownCount < SoInfo.getInstance().getUrlNum()){
				setDownloadStep(Constants.DownloadStep.NATIVE_SO);
			}else{
				fileDownCount = 0;
				
				String subType = String.valueOf(errorCode.ordinal());
				String agent = OEMServerList.getInstance().getMapInfo("agentid");
				if(agent == null || agent.isEmpty())
					agent = "NULL";
				String group = OEMServerList.getInstance().getMapInfo("groupid");
				if(group == null || group.isEmpty())
					group = "NULL";
				String errorServerID = String.valueOf(GlobalStatus.sServerID);
				String errorInfo = url + "  出错";
				String errorMessage = GlobalStatus.sCheckFailureErrorMessage;
				TrackingManager.getInstance().uploadDownloadErrorInfo(subType, agent, group, errorServerID, errorInfo, errorMessage);
				// On a check failure other than SO_NOT_EXIST, the previously installed library is
				// checked against the server size. If it passes, the user may continue with it;
				// otherwise the retry dialog is shown.
				if(errorCode != Constants.ErrorCode.SO_NOT_EXIST){
					Constants.ErrorCode lastSoErrorCode = SoInfo.getInstance().checkLastSo(false, serverFileSize);
					if(lastSoErrorCode == Constants.ErrorCode.NULL){
						mainActivity.showAlertDialog(Constants.AlertDialogType.CONTINUE, "下载最新程序文件失败, 是否继续游戏? 若继续进行, 游戏可能有异常");
					}else{
						String alertDialogContent = "文件更新失败, 错误码: " + errorCode.ordinal();
						mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, alertDialogContent);
					}
				}else{
					String alertDialogContent = "文件更新失败, 错误码: "+ errorCode.ordinal();
					mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, alertDialogContent);
				}
			}
		}else{
			if(errorCode != Constants.ErrorCode.NULL){
				fileDownCount = 0;
				String alertDialogContent = "文件更新失败, 错误码: " + errorCode.ordinal();
				mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, alertDialogContent);
			}else{
				// The check passed: the cached library is promoted and its version, name, size and
				// MD5 are recorded in preferences before assets are unpacked.
				fileDownCount = 0;
				// The copy runs before the delete, so the cache file is removed only after the
				// library path holds the new file.
				FileUtil.saveFile(SoInfo.getInstance().getSoCachePath(), SoInfo.getInstance().getSoPath());
				FileUtil.deleteFile(SoInfo.getInstance().getSoCachePath());
				SharedPreference.getInstance().setSoVersion(mainActivity, String.valueOf(SoInfo.getInstance().getVersion()));
				SharedPreference.getInstance().setSoName(mainActivity, SoInfo.getInstance().getName());
				SharedPreference.getInstance().setSoSize(mainActivity, String.valueOf(SoInfo.getInstance().getSize()));
				SharedPreference.getInstance().setSoMD5(mainActivity, SoInfo.getInstance().getMD5());
				unzipAssetsFile();
			}
		}
	}
	/**
	 * A transfer failure on the last mirror falls back to the previous library via
	 * checkLastSo(true, 0). A failing fallback is logged with its own code but reported as
	 * SO_DOWN.
	 */
	private Constants.ErrorCode downloadSoFailure(){
		Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
		if(fileDownCount < SoInfo.getInstance().getUrlNum()){
			setDownloadStep(Constants.DownloadStep.NATIVE_SO);
		}else{
			//更新失败，如果有上一个版本的so，使用上一个
			errorCode = SoInfo.getInstance().checkLastSo(true,0);
			if(errorCode == Constants.ErrorCode.NULL){
				Tools.log("load last so");
				mainActivity.hideDialog(3);
				mainActivity.showAlertDialog(Constants.AlertDialogType.CONTINUE, "下载最新程序文件失败, 是否继续游戏? 若继续进行, 游戏可能有异常");
			}else{
				Tools.log("last so is error = "+ errorCode);
				errorCode = Constants.ErrorCode.SO_DOWN;
			}			
		}
		return errorCode;
	}

	/**
	 * Parses the test library version file. The test library is downloaded only when TestSoInfo
	 * says an upgrade is needed; otherwise the flow finishes.
	 */
	private void downloadTestSoVersionSuccess(){
		fileDownCount = 0;
		TestSoInfo.getInstance().parseXML(downSuccessFile);
        mainActivity.hideDialog(2);
        
        if(TestSoInfo.getInstance().isUpgradeTestSo(mainActivity)){
			mainActivity.showDownloadAppDialog("正在更新游戏运行必备资源, 请稍等...");
			setDownloadStep(Constants.DownloadStep.TEST_SO);
        }else{
        	setDownloadStep(Constants.DownloadStep.FINISH);
        }
	}
	
	/**
	 * The mirror count comes from SoInfo, the same source preDownload uses for this step's URLs.
	 */
	private Constants.ErrorCode downloadTestSoVersionFailure(){
		Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
		if(fileDownCount < SoInfo.getInstance().getTestSoUrlNum()){
			setDownloadStep(Constants.DownloadStep.TEST_SO_VERSION);
		}else{
			errorCode = Constants.ErrorCode.TEST_SO_XML_DOWN;
		}
		return errorCode;
	}
	
	/**
	 * fileDownCount is reset before the check, so a test library that fails the check is not
	 * retried on another mirror. The user gets the retry dialog instead.
	 */
	private void downloadTestSoSuccess(){
		fileDownCount = 0;
		mainActivity.hideDialog(4);
		
		Constants.ErrorCode errorCode = TestSoInfo.getInstance().checkTestSo(serverFileSize, downFileSize);
		if(errorCode != Constants.ErrorCode.NULL){
			String alertDialogContent = "文件更新失败, 错误码: " + errorCode.ordinal();
			mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, alertDialogContent);
		}else{
			int soCode = TestSoInfo.getInstance().getVersion();
			
			// Only the version and name are stored for the test library.
			SharedPreference.getInstance().setTestSoVersion(mainActivity, String.valueOf(soCode));
			SharedPreference.getInstance().setTestSoName(mainActivity, TestSoInfo.getInstance().getName());
			
			setDownloadStep(Constants.DownloadStep.FINISH);
		}
	}
	
	private Constants.ErrorCode downloadTestSoFailure(){
		Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
		if(fileDownCount < TestSoInfo.getInstance().getUrlNum()){
			setDownloadStep(Constants.DownloadStep.TEST_SO);
		}else{
			errorCode = Constants.ErrorCode.TEST_SO_DOWN;			
		}
		return errorCode;
	}
	
	/**
	 * Uploads the multi-app start event, parses the agent list, keeps a copy at the list's own
	 * path and shows the agent list layout.
	 */
	private void downloadAgentListSuccess (){
		fileDownCount = 0;
		TrackingManager.getInstance().uploadMultiAppStart();
		mainActivity.hideAllDialog();
		AgentList.getInstance().parseXml(downSuccessFile);
		// This copy is also the fallback that downloadAgentListFailure reads when the network
		// fetch fails.
		FileUtil.saveFile(downSuccessFile, AgentList.getInstance().getPath());
		mainActivity.showLayout(Constants.LayoutType.AGNET_LIST);
	}
	/**
	 * No mirror retry: any failure goes straight to the stored list, or gives up if none exists.
	 */
	private Constants.ErrorCode downloadAgentListFailure(){
		Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
		File f = new File(AgentList.getInstance().getPath());
		if(f.exists()){
			downloadSuccess(f);
		}else{
			errorCode = Constants.ErrorCode.AGENT_LIST_DOWN;
		}
		return errorCode;
	}
	
	/**
	 * The list is decrypted and parsed here. A parse failure counts as a failed attempt and is
	 * retried across the OEM mirrors.
	 */
	private void downloadOEMServerListSuccess(){
		InputStream is = OEMServerList.getInstance().decryptOemServerList(downSuccessFile);
		boolean isSuccess = OEMServerList.getInstance().parseXML(is);
		if(!isSuccess){
			fileDownCount++;
			if(fileDownCount < AppInfo.getInstance().getOemNum()){
				// Cleared before the retry, so a later successful parse in this run is not written
				// to the cache file.
				saveCacheFile = false;
				setDownloadStep(Constants.DownloadStep.OEMSERVERLIST);
				return;
			}else{
				fileDownCount = 0;
				// When every mirror returns an unparseable list, the cached copy is tried. If it
				// is missing, the retry dialog shows the OEMSERVERLIST_SIZE_ZERO code.
				Constants.ErrorCode errorCode = loadOEMServerListCacheFile();
				if(errorCode != Constants.ErrorCode.NULL){
					String alertDialogContent = "文件更新失败, 错误码: " + Constants.ErrorCode.OEMSERVERLIST_SIZE_ZERO.ordinal();
					mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, alertDialogContent);
					return;
				}
				return;
			}
		}
		
		if(saveCacheFile){
			// The cache lives in a folder named by getGroupDir, so each group keeps its own copy.
			FileUtil.saveFile(downSuccessFile, MainApplication.getInstance().getWritablePath() + "/" + getGroupDir() + "/OemServerList.xml");
		}
		saveCacheFile = true;
    	mainActivity.hideDialog(2);
    	
		fileDownCount = 0;
		mainActivity.hideAllDialog();
		// Multi mode shows the multi server list. Single mode picks the server selection layout
		// from the "groupstyle" entry, with "3" and "2" as special styles and anything else as the
		// default.
		if(Config.getInstance().isMulti()){
			mainActivity.showLayout(Constants.LayoutType.MULTI_SERVER_LIST);
		}else{
			if(OEMServerList.getInstance().getMapInfo("groupstyle").equals("3")){
				mainActivity.showLayout(Constants.LayoutType.SINGLE_SELECT_SERVER3);
			}else if(OEMServerList.getInstance().getMapInfo("groupstyle").equals("2")){
				mainActivity.showLayout(Constants.LayoutType.SINGLE_SELECT_SERVER2);
			}else{
				mainActivity.showLayout(Constants.LayoutType.SINGLE_SELECT_SERVER);
			}
		}
	}
	
	/**
	 * If the cached list exists, it is handed to the success handler as a cached file and NULL is
	 * returned. The outcome then depends on whether that file parses.
	 */
	private Constants.ErrorCode loadOEMServerListCacheFile(){
		Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
		File file = new File(MainApplication.getInstance().getWritablePath() + "/" + getGroupDir() + "/OemServerList.xml");
		if(file.exists()){
			Tools.log("load cache OemServerList");
			saveCacheFile = false;
			downloadSuccess(file);
			return errorCode;
		}else{
			fileDownCount = 0;
			errorCode = Constants.ErrorCode.OEMSERVERLIST_DOWN;
			return errorCode;
		}
	}
	
	/**
	 * Falls back to the cache only after fileDownCount reaches the OEM mirror count.
	 */
	private Constants.ErrorCode downloadOEMServerListFailure(){
		Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
		if(fileDownCount < AppInfo.getInstance().getOemNum()){
			setDownloadStep(Constants.DownloadStep.OEMSERVERLIST);
		}else{
			errorCode = loadOEMServerListCacheFile();
		}
		return errorCode;
	}
	
	/**
	 * Parses the update info and caches it. It then derives the base URLs for the official and
	 * extra catalogs and starts the official catalog step.
	 */
	private void downloadUpdateInfoSuccess(){
		fileDownCount = 0;
		UpdateInfo.getInstance().parseXML(downSuccessFile.getAbsolutePath());
		FileUtil.saveFile(downSuccessFile, MainApplication.getInstance().getWritablePath() + "/cache/UpdateInfo.xml");
		
		//官方资源地址取自updateinfo地址所在的目录
		int updateInfoNum = OEMServerList.getInstance().getUpdateInfoNum();
		for(int i = 0; i < updateInfoNum; i++){
			String updateInfoUrl = OEMServerList.getInstance().getUpdateInfoUrl(i);
			// The official base is the update info URL with its last segment removed. Example:
			// "host/a/b/UpdateInfo.xml" gives "host/a/b".
			String officialUrl = updateInfoUrl.substring(0, updateInfoUrl.lastIndexOf("/"));
			officialFileData.addUrl(officialUrl);
		}
		
		int updateServerNum = OEMServerList.getInstance().getUpdateServerNum();
		for(int i = 0; i < updateServerNum; i++){
			String updateServer = OEMServerList.getInstance().getUpdateServerUrl(i);
			// Extra server URLs are stored with a trailing slash. Example: "host/res" becomes
			// "host/res/".
			if(!updateServer.endsWith("/")){
				updateServer = updateServer + "/";
			}
			extraFileData.addUrl(updateServer);
		}
		
		// Assigning and calling doDownload directly has the same effect as setDownloadStep.
		downloadStep = Constants.DownloadStep.OFFICIAL_CATALOG;
		doDownload();
	}
	
	/**
	 * Retries across the update info URLs, then falls back to the cached UpdateInfo.xml from an
	 * earlier run.
	 */
	private Constants.ErrorCode downloadUpdateInfoFailure(){
		Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
		if(fileDownCount < OEMServerList.getInstance().getUpdateInfoNum()){
			setDownloadStep(Constants.DownloadStep.UPDATEINFO);
		}else{
			File file = new File(MainApplication.getInstance().getWritablePath() + "/cache/UpdateInfo.xml");
			if(file != null && file.exists()){
				Tools.log("load cache updateInfo.xml");
				downloadSuccess(file);
			}else{
				fileDownCount = 0;
				errorCode = Constants.ErrorCode.UPDATEINFO_DOWN;				
			}
		}
		return errorCode;
	}
	
	/**
	 * 下载运行所需要的源文件。
	 * */
	private void downloadOfficialDetailSuccess(){
		// Computes the official diff list, then fetches the extra catalog before any file
		// transfer. That way the size total and the Wi-Fi prompt cover both lists.
		fileDownCount = 0;
		initDownSize();
		officialDetailFile = downSuccessFile;
		officialFileData.calcDiffFileList(downSuccessFile);
		
		setDownloadStep(Constants.DownloadStep.EXTRA_CATALOG);
	}
	
	/**
	 * Gives up once every official base URL has failed for the catalog.
	 */
	private Constants.ErrorCode downloadOfficialDetailFailure(){
		Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
		if(fileDownCount < officialFileData.getUrlNum()){
			setDownloadStep(Constants.DownloadStep.OFFICIAL_CATALOG);
		}else{
			errorCode = Constants.ErrorCode.OFFICIAL_LIST_DOWN;
		}
		return errorCode;
	}
	
	/**
	 * Validates the finished file against the server size, list size, local size and MD5. On
	 * success the entry is dropped and doDownload starts the next one; preDownload moves on to the
	 * extra files once the list is empty.
	 */
	private void downloadOfficialListSuccess(){
		Constants.ErrorCode errorCode = officialFileData.dealDownFile(serverFileSize, xmlListFileSize, downFileSize, downFileMD5);
		if(errorCode == Constants.ErrorCode.NULL){
			fileDownCount = 0;
			officialFileData.removeItemFromDiffList();
			lastDownSize = 0;
			doDownload();
		}else{
			// A failed check counts as an attempt, and the same entry is fetched again from the
			// next mirror because it stays in the list.
			fileDownCount++;
			if(fileDownCount < officialFileData.getUrlNum()){
				setDownloadStep(Constants.DownloadStep.OFFICIAL_FILES);
			}else{
				//下载失败后也要将文件列表存到本地
				fileDownCount = 0;
				// On giving up, the step is rewound to the official catalog without starting it,
				// and the full list file is written before the dialog appears.
				downloadStep = Constants.DownloadStep.OFFICIAL_CATALOG;
				File file = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + officialFileData.getPath(), false);
				officialFileData.saveFullListFile(file);
			
				String subType = String.valueOf(errorCode.ordinal());
				String agent = OEMServerList.getInstance().getMapInfo("agentid");
				if(agent == null || agent.isEmpty())
					agent = "NULL";
				String group = OEMServerList.getInstance().getMapInfo("groupid");
				if(group == null || group.isEmpty())
					group = "NULL";
				String errorServerID = String.valueOf(GlobalStatus.sServerID);
				String errorInfo = url + "  出错";
				String errorMessage = GlobalStatus.sCheckFailureErrorMessage;
				TrackingManager.getInstance().uploadDownloadErrorInfo(subType, agent, group, errorServerID, errorInfo, errorMessage);
				
				String alertDialogContent = "文件更新失败, 错误码: " + errorCode.ordinal();
		    	// Network state comes first in choosing the message. Size and MD5 mismatches get a
		    	// message asking the user to wait and re-enter instead of offering a plain retry.
		    	if(!GlobalStatus.sNetworkCanUse){
		    		alertDialogContent	= "当前网络不可用, 请检查您的网络设置";
		    	}else if(GlobalStatus.sNetworkDalay > 300.0F){
		    		alertDialogContent =  "当前网络延迟较大, 请检查您的网络设置";
		    	}else if(errorCode == Constants.ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_LIST || 
		    			errorCode == Constants.ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_DOWN ||
		    			errorCode == Constants.ErrorCode.OFFICIAL_MD5){
		    		alertDialogContent = "正在更新资源, 会有十分钟左右不能进入游戏, 请稍等片刻后重新进入游戏";
		    	}else{
		    		alertDialogContent = alertDialogContent + ". 是否要重试";
		    	}
		    	mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD,  alertDialogContent);
			}
		}
	}
	
	/**
	 * Unlike the failed-check path, a transfer failure leaves the step at OFFICIAL_FILES after
	 * writing the list file.
	 */
	private Constants.ErrorCode downloadOfficialListFailure(){
		Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
		if(fileDownCount < officialFileData.getUrlNum()){
			setDownloadStep(Constants.DownloadStep.OFFICIAL_FILES);
		}else{
			File file = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + officialFileData.getPath(), false);
			officialFileData.saveFullListFile(file);
			errorCode = Constants.ErrorCode.OFFICIAL_DOWN;
		}
		return errorCode;
	}
	
	/**
	 * 下载代理扩展源文件。
	 * */
	private void downloadExtraDetailSuccess(){
		// Resets the counters, computes the extra diff list and sums both lists. Example: 30 MB of
		// official files plus 12 MB of extra files give sumSize 42 MB for the prompt and the
		// overall bar.
		fileDownCount = 0;
		initDownSize();
		extraDetailFile = downSuccessFile;
		extraFileData.calcDiffFileList(downSuccessFile);
		sumSize = extraFileData.calcDownSumSize() + officialFileData.calcDownSumSize();
		// A zero total skips the prompt even off Wi-Fi and goes straight to the official file
		// step.
		if(sumSize > 0 && !mainActivity.isWifi()){
			mainActivity.showAlertDialog(Constants.AlertDialogType.DOWNLOAD_NEXT, "当前非wifi状态, 需要更新" + Tools.convertByteToMB(sumSize) + "M. 是否继续");
		}else{
			setDownloadStep(Constants.DownloadStep.OFFICIAL_FILES);
			mainActivity.showDownloadResourceDialog();
		}
	}
	/**
	 * Gives up once every extra server URL has failed for the extra catalog.
	 */
	private Constants.ErrorCode downloadExtraDetailFailure(){
		Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
		if(fileDownCount < extraFileData.getUrlNum()){
			setDownloadStep(Constants.DownloadStep.EXTRA_CATALOG);
		}else{
			errorCode = Constants.ErrorCode.EXTRA_LIST_DOWN;
		}
		return errorCode;
	}
	/**
	 * Same validate, drop and continue loop as the official files. After this list empties,
	 * preDownload decides between the test library and finishing.
	 */
	private void downloadExtraListSuccess(){
		Constants.ErrorCode errorCode = extraFileData.dealDownFile(serverFileSize, xmlListFileSize, downFileSize, downFileMD5);
		if(errorCode == Constants.ErrorCode.NULL){
			fileDownCount = 0;
			extraFileData.removeItemFromDiffList();
			lastDownSize = 0;
			doDownload();
		}else{
			fileDownCount++;
			if(fileDownCount < extraFileData.getUrlNum()){
				setDownloadStep(Constants.DownloadStep.EXTRA_FILES);
			}else{
				//下载失败后也要将文件列表存到本地
				fileDownCount = 0;
				// On giving up, the step is rewound to the extra catalog without starting it, and
				// the extra list file is written first.
				downloadStep = Constants.DownloadStep.EXTRA_CATALOG;
				File file = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + extraFileData.getPath(), false);
				extraFileData.saveFullListFile(file);
				
				String subType = String.valueOf(errorCode.ordinal());
				String agent = OEMServerList.getInstance().getMapInfo("agentid");
				if(agent == null || agent.isEmpty())
					agent = "NULL";
				String group = OEMServerList.getInstance().getMapInfo("groupid");
				if(group == null || group.isEmpty())
					group = "NULL";
				String errorServerID = String.valueOf(GlobalStatus.sServerID);
				String errorInfo = url + "  出错";
				String errorMessage = GlobalStatus.sCheckFailureErrorMessage;
				TrackingManager.getInstance().uploadDownloadErrorInfo(subType, agent, group, errorServerID, errorInfo, errorMessage);
				
				String alertDialogContent;
				if(!GlobalStatus.sNetworkCanUse){
		    		alertDialogContent	= "当前网络不可用, 请检查您的网络设置";
		    	}else if(GlobalStatus.sNetworkDalay > 300.0F){
		    		alertDialogContent =  "当前网络延迟较大, 请检查您的网络设置";
		    	}else{
		    		alertDialogContent = "文件更新失败, 错误码: " + errorCode.ordinal() + ". 是否要重试?";
		    	}
		    	
				mainActivity.showAlertDialog(Constants.AlertDialogType.RETRY_DOWNLOAD, alertDialogContent);
			}
		}
	}
	/**
	 * A transfer failure writes the extra list file and gives up, leaving the step at EXTRA_FILES.
	 */
	private Constants.ErrorCode downloadExtraListFailure(){
		Constants.ErrorCode errorCode = Constants.ErrorCode.NULL;
		if(fileDownCount < extraFileData.getUrlNum()){
			setDownloadStep(Constants.DownloadStep.EXTRA_FILES);
		}else{
			File file = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + extraFileData.getPath(), false);
			extraFileData.saveFullListFile(file);
			errorCode = Constants.ErrorCode.EXTRA_DOWN;
		}
		return errorCode;
	}
	
	/**
	 * Sets the step and starts it at once. It is used both to retry a step on its next mirror and
	 * to move to a new step.
	 */
	public void setDownloadStep(Constants.DownloadStep step){
		downloadStep = step;
		doDownload();
	}
	
	/**
	 * Restarts the current step with the current fileDownCount, after replacing any dialogs with a
	 * progress or loading dialog that fits the step.
	 */
	public void setDownloadStep(){
		mainActivity.hideAllDialog();		
		if(downloadStep == Constants.DownloadStep.EXTRA_FILES 
				|| downloadStep == Constants.DownloadStep.OFFICIAL_FILES
				|| downloadStep == Constants.DownloadStep.NATIVE_SO){
			mainActivity.showDownloadResourceDialog();
		}else{
			mainActivity.showLoadingDialog("正在检查更新");
		}
		
		doDownload();
	}
	
	/**
	 * Moves to the next constant in DownloadStep's declared order, stopping at FINISH, so
	 * reordering the enum changes this flow. Then it shows the matching dialog and starts the
	 * step.
	 */
	public void setDownloadNextStep(){
		if(downloadStep.ordinal() < Constants.DownloadStep.FINISH.ordinal()){
			downloadStep = Constants.DownloadStep.values()[downloadStep.ordinal() + 1];
		}
		if(downloadStep == Constants.DownloadStep.APP){		
			mainActivity.showDownloadAppDialog("正在下载最新客户端, 请稍等...");
		}else if(downloadStep == Constants.DownloadStep.NATIVE_SO || downloadStep == Constants.DownloadStep.TEST_SO){
			mainActivity.showDownloadAppDialog("正在更新游戏必备资源, 请稍等...");
		}else{
			mainActivity.showDownloadResourceDialog();
		}
		doDownload();
	}
	
	public Constants.DownloadStep getDownloadStep(){
		return downloadStep;
	}
	
	/**
	 * Resets only the extra catalog data, so the next pass computes that server's diff list from
	 * scratch.
	 */
	public void changeServerID(){
		if(extraFileData != null){
			extraFileData.init();
		}
		
	}
	
	
	/**
	 * Lists the asset root and compares each entry with the trimmed name. Any exception from the
	 * listing is logged and treated as absent.
	 */
	private boolean isAssetsFileExists(String zipFileName){
		AssetManager am = mainActivity.getAssets();
		try{
			String fileNames[] = am.list("");//获取assets目录下的所有文件及目录名  
			for(int i=0; i<fileNames.length; i++){
				if(fileNames[i].equals(zipFileName.trim())){//判断是否为所要找的文件   
					Tools.log(zipFileName + "存在");
					return true;
	            }
			}
		}catch(Exception e){
			Tools.printExceptionInfo(e);
			Tools.log(zipFileName + "不存在");
		}

		return false;
	}
	
	/**
	 * Queues each bundled archive that exists and is not yet marked unzipped in preferences, then
	 * starts unpacking. An empty queue goes straight to the server or agent list step.
	 */
	private void unzipAssetsFile(){
		mainActivity.hideDialog(3);
		assetsZipFiles.clear();
		if(isAssetsFileExists("res.zip") && !SharedPreference.getInstance().isResUnzip(mainActivity)){
			assetsZipFiles.add("res.zip");
		}
		
		if(isAssetsFileExists("downres.zip") && !SharedPreference.getInstance().isDownresUnzip(mainActivity)){
			assetsZipFiles.add("downres.zip");
		}

		mainActivity.showLoadingDialog("正在解压基础资源");
		
		startUnzipAssertFiles();
	}
	
	private void startUnzipAssertFiles(){

		// With nothing left to unpack, multi mode fetches the agent list and single mode fetches
		// the OEM server list.
		if(assetsZipFiles.size() <= 0){
			if(Config.getInstance().isMulti()){
				mainActivity.showLoadingDialog("正在更新游戏列表");
				setDownloadStep(Constants.DownloadStep.AGENT_LIST);
			}else{
    			mainActivity.showLoadingDialog("正在更新游戏服务器列表");
    			setDownloadStep(Constants.DownloadStep.OEMSERVERLIST);
    		}
		}else{
			try {
				// Only the head archive is unpacked. unzipSuccess removes it and calls back here
				// for the next one.
				final String name = assetsZipFiles.get(0);
		    	InputStream inputStream = mainActivity.getAssets().open(name);
		        String outputDirectory = MainApplication.getInstance().getWritablePath() + "/";
		        
		        // The handler runs on the main looper, so unzipSuccess and the next step run on
		        // the UI thread whatever thread UnzipUtil posts from.
		        Handler mHandler = new Handler(mainActivity.getMainLooper()) {
		            @Override
		            public void handleMessage(Message msg) {
		                super.handleMessage(msg);

		                switch (msg.what) {
		                    // Message 1 carries the archive name in obj. Other message codes are
		                    // ignored.
		                    case 1: // 解压完成
		                        final String data = (String) msg.obj;
		                        Tools.log("handleMessage data = "+ data);
		                        unzipSuccess(100, data);
		                        break;
		                    default:
		                        break;
		                }
		            }
		        };
		        
		        UnzipUtil.unZip(inputStream, outputDirectory, name, mHandler);
			} catch (Exception e) {
				Tools.printExceptionInfo(e);
			}
		}
	}
	
	/**
	 * Marks the archive as unzipped in preferences and removes it from the queue before starting
	 * the next one. The preference flag keeps later launches from queuing it again.
	 */
	private  void unzipSuccess(int percent, String zipFile){
		Tools.log("unzipSuccess "+ percent + "  "+ zipFile);
		if(percent == 100){
			int index = -1;
			for(int i = 0; i < assetsZipFiles.size(); i++){
				if(assetsZipFiles.get(i).equals(zipFile)){
					index = i;
					break;
				}
			}
			if(index != -1){
				if(zipFile.equals("res.zip")){
					SharedPreference.getInstance().setResIsUnzip(mainActivity, true);
				}else if(zipFile.equals("downres.zip")){
					SharedPreference.getInstance().setDownresIsUnzip(mainActivity, true);
				}
				
				assetsZipFiles.remove(index);
			}
			startUnzipAssertFiles();
		}
	}
	
	/**
	 * Takes the second-to-last path segment of the OEM list URL (multi mode) or the client version
	 * URL (single mode). Example: "host/a/group1/ClientVersion.xml" gives "group1".
	 */
	private String getGroupDir(){
		String dir;
		String url;
		if(Config.getInstance().isMulti()){
			url = AppInfo.getInstance().getOemSvrLstUrl(0);
		}else{
			url = Config.getInstance().getClientVersionURL();
		}
		int nPos = url.lastIndexOf("/");
		url = url.substring(0, nPos);
		dir = url.substring(url.lastIndexOf("/") + 1, url.length());
		return dir;
	}
	
	/**
	 * Resumes the flow after the user chooses to continue from a prompt. The action depends on the
	 * step at which the prompt was shown.
	 */
	public void continueNext(){

		if(downloadStep == Constants.DownloadStep.CLIENT_VERSION){
			if(AppInfo.getInstance().isNeedUpgrade()){
        		mainActivity.showAlertDialog(Constants.AlertDialogType.DOWNLOAD_NEXT, "检测到最新的游戏客户端, 是否下载安装");
        	}else{
        		mainActivity.showLoadingDialog("正在检测更新信息");
        		setDownloadStep(Constants.DownloadStep.NATIVE_SO_VERSION);
        	}
		}else if(downloadStep == Constants.DownloadStep.APP){
			mainActivity.showLoadingDialog("正在检测更新信息");
    		setDownloadStep(Constants.DownloadStep.NATIVE_SO_VERSION);

		}else if(downloadStep == Constants.DownloadStep.NATIVE_SO_VERSION){
			// Repeats the native library version success branch without re-parsing or re-saving
			// the version file.
			if(Config.getInstance().isMulti()){
	    		CrashReport.setAppVersion(mainActivity.getContext(), AppInfo.getInstance().getVersionName());
	    	}else{
	    		CrashReport.setAppVersion(mainActivity.getContext(), SoInfo.getInstance().getName());
	    	}
			if(SoInfo.getInstance().needUpgrade()){
            	if(mainActivity.isWifi()){
            		mainActivity.showDownloadAppDialog("正在更新游戏必备资源, 请稍等...");
            		setDownloadStep(Constants.DownloadStep.NATIVE_SO);
            	}else{
            		mainActivity.showAlertDialog(Constants.AlertDialogType.DOWNLOAD_NEXT, "当前非wifi状态, 需要更新" + Tools.convertByteToMB(SoInfo.getInstance().getSize())+ "M. 是否继续");
            	}
            }else{
            	unzipAssetsFile();
            }
			
		}else if(downloadStep == Constants.DownloadStep.NATIVE_SO){
			// Continuing after a library failure skips the library and goes straight to unpacking
			// assets.
			unzipAssetsFile();
		}
		
    }
}
