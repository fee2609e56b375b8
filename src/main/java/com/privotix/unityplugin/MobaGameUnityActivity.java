/*
 * Hosts the Unity player and holds it back until native code and data are ready. In onCreate it
 * writes stored preference values into UnityPlayer static fields before super.onCreate, fixes the
 * persistent data paths, and finds the scripting backend by trying to load the il2cpp library. It
 * then detaches the player view and shows a fading splash layout. When the fade-in ends, preSetup
 * runs on a worker thread: it copies and checks the logic library and metadata, then posts the
 * result to SetupResultHandler, which calls startGame or shows the storage error. Fatal paths send
 * tag 2000 to MobaGameMainActivityWithExtractor and end the process through killMe. Lifecycle,
 * result and splash events go to the static listener list.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.privotix.unityplugin.ui.PromptDialog;
import com.lanrevo.sdk.DeviceInformation;
import com.lanrevo.sdk.SDKReportClient;
import com.lanrevo.sdk.Util;
import com.muf.sdk.service.crash.LogService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

public class MobaGameUnityActivity extends UnityPlayerActivity implements Animation.AnimationListener 
{
	/**
	 * Static, so every instance shares it. It only controls the listener and error logs in this
	 * class and is separate from Utile.isDebug(), which controls the other debug output.
	 */
	private static boolean DEBUG = false;
	public static void SetDebug(boolean isDebug)
	{
		if (isDebug){
			Log.d(TAG, "SetDebug: true");
		}
		DEBUG = isDebug;
	}

	/**
	 * Shows the low-storage dialog at most once per instance, because the flag latches on the
	 * first call. The tag only goes into the log and the error report. The report and the dialog
	 * are posted to the UI thread, so the worker-thread handler path can call this. After the user
	 * returns, onResume sees the flag and restarts through the extractor activity instead of
	 * resuming.
	 */
	public void ShowNoSpaceError(final String tag)
	{
		if (m_bIsNoSpaceErrorShown){
			return;
		}
		// Set before the UI post, so a second call made before the dialog appears still returns
		// early.
		m_bIsNoSpaceErrorShown = true;
		
		final String sTemp = (tag != null ? tag : "");
		final String reportErrorMsg = "Show no space error("+sTemp+")";
		
		MobaGameUnityActivity.this.runOnUiThread(new Runnable()
        {
			public void run()
			{
				Log.e(TAG, reportErrorMsg);
				SDKReportClient.SendError(TAG + ", " + reportErrorMsg);

				new PromptDialog(MobaGameUnityActivity.this).setDialogType(4)
				.setAnimationEnable(true)
				.setContentText(R.string.SpaceTips)
				.setPositiveListener(R.string.button_ok, new PromptDialog.OnPositiveListener() {
					@Override
					public void onClick(PromptDialog dialog) {
						// Opens the system storage settings screen by its action string. The
						// activity stays alive here; the restart happens in onResume when the user
						// comes back.
						Intent intent = new Intent("android.settings.INTERNAL_STORAGE_SETTINGS");
						MobaGameUnityActivity.this.startActivity(intent);
						dialog.dismiss();
					}
				}).show();
			}
        });
	}

	/**
	 * Target object and method for the UnitySendMessage call that FinishSplashVideo makes at the
	 * end of the splash video. Both must be non-empty or no message is sent. They are filled by
	 * the public PlaySplashVideo or by GetSplashVideoFinished.
	 */
	private String mSplashVideoCallbackFunction;
	private String mSplashVideoCallbackObjectName;

	private static final String TAG = "MobaGameUnityActivity";
	
	/**
	 * mScriptingBackend is compared with these constants using ==, so it must only be assigned one
	 * of these constants and never an equal string built elsewhere.
	 */
	public static final String kScriptingBackendMono = "Mono";
	public static final String kScriptingBackendIL2CPP = "IL2CPP";
	public static final String kScriptingBackendRepackIL2CPP = "RepackIL2CPP";
	
	/**
	 * Preference keys read through Utile during onCreate, before the Unity player exists.
	 * CheckBlitType reads the first three, CheckGCMaxTimeSlice reads the GC time-slice key, and
	 * most of them are cleared after being read, so each stored value affects one launch.
	 */
	public static final String CHECK_COLOR_SPACE_LINEAR = "_CHECK_COLOR_SPACE_LINEAR_";
	public static final String CHECK_UNDERANDROID19 = "_CHECK_UNDERANDROID19_";
	public static final String CHECK_EMULATOR = "_CHECK_ISEMULATOR_";
	public static final String CHECK_GCMAXTIMESLICE = "_CHECK_GCMAXTIMESLICE_";
	public static final String CHECK_UNITY_MEMORY_CONFIG = "_UNITY_MEMORY_CONFIG_";

	public static final String CHECK_GCALLINTERIORPOINTERS = "_CHECK_GCALLINTERIORPOINTERS_";

	/**
	 * Same text as the literal key that CheckColorSpaceLinear reads and resets.
	 */
	public static final String COLOR_SPACE_LINEAR_KEY = "_COLOR_SPACE_LINEAR_";

	/**
	 * Read by CheckEnableSwappy. Only the value "1" turns the mode on, and the value is never
	 * reset here.
	 */
	public static final String ENABLE_SWAPPY_KEY = "_ENABLE_SWAPPY_";

	/**
	 * Static, so it outlives the activity and is shared across instances. The callbacks below walk
	 * it by index with a fresh size() check on each pass, so a listener added during the walk is
	 * also called, and each call is wrapped so that one throwing listener does not stop the rest.
	 */
	protected static List<GameActivityEventListener> m_vkGameActivityEventListener = null;

	/**
	 * A null listener is ignored and the list is created on first use. Adding the same listener
	 * twice makes it be called twice, and this class only ever appends to the list.
	 */
	public static void AddGameActivityEventListener(GameActivityEventListener eventListener)
	{
		if (eventListener == null){
			return;
		}
		if (m_vkGameActivityEventListener == null){
			m_vkGameActivityEventListener = new ArrayList<GameActivityEventListener>();
		}
		m_vkGameActivityEventListener.add(eventListener);
	}

	/**
	 * 延迟隐藏系统UI
	 */
	protected boolean mbIsCreateDelayHandle = false;
	/**
	 * Created on first use in delayHideSystemBar, bound to the looper of the thread that first
	 * calls it, which is the UI thread from onResume or a focus change.
	 */
	protected Handler mkHandler = null;
	/**
	 * Created in onCreate on the main thread. onNewIntent uses it to run the restart 10 ms after
	 * the intent is handled.
	 */
	protected Handler mkFinishHandler = null;
	/**
	 * Concatenated directly with relative names such as "UnityData" and "UnityData_NEW", so it is
	 * expected to end with a path separator.
	 */
	protected String mPersistentAssetsDataPath = "";
	/**
	 * Path that CopySOToAppLibImpl checks for existence as proof that extraction finished. The
	 * failure paths in startGame and preSetup delete it, so the next check reports
	 * kError_WithoutExtracted.
	 */
	protected String mExtractorPath = "";
	/**
	 * Set in onCreate after super.onCreate. All static entry points and the static copy routines
	 * go through it, and only some of them check it for null first.
	 */
	private static MobaGameUnityActivity mStaticActivity = null;

	protected boolean mIsAliveSent = false; 
	/**
	 * mIsDestroySent and mNeedRestartUnity are set when a restart is scheduled; onDestroy reads
	 * both and then clears the restart flag.
	 */
	protected boolean mIsDestroySent = false;
	protected boolean mNeedRestartUnity = false;
	
	//网络状态广播
	protected NetworkStateReceiver mNetworkStateReceiver = null;

	/**
	 * Switched to "Default" when unity_commands.txt contains -systemallocator. In this class the
	 * value only appears in log and report text.
	 */
	private String mUnityMemoryAllocatorType = "Dynamic";

	//编译后的so的名字
	private static String IL2CPP_SO_NAME = "liblogic";
	/**
	 * Set once by loadIL2CPP to one of the backend constants. preSetup, setupIL2CPP, startGame and
	 * SetupResultHandler branch on it.
	 */
	private String mScriptingBackend = "";

	/**
	 * Holds the parent of mUnityPlayer from the moment onCreate detaches the player until
	 * startGame adds it back. It is then set to null so that a second startGame call returns at
	 * once.
	 */
	private ViewGroup unityPlayerContainer = null;
	/**
	 * At most one trace session exists at a time. TraceRt creates it and TraceStop stops it and
	 * clears it.
	 */
	private static TracRoute trac = null;

	/**
	 * Created in onCreate on the main thread, so results posted from the preSetup worker are
	 * handled on the UI thread.
	 */
	private SetupResultHandler mkH = null;


	/**
	 * Last copy result delivered by SetupResultHandler. It stays kError_Invalid until the first
	 * result arrives, so CopySOToAppLib returns false before then.
	 */
	private static eCopySOResult cpSo2AppLib = eCopySOResult.kError_Invalid;

	/**
	 * CheckColdStartReportDone counts calls in _iColdStartCheckTimes and turns off cold-start
	 * reporting when the count reaches this value. Calls come from FinishSplashVideo and from
	 * StopSplashScreen("CSharp").
	 */
	private static final int _iExpectColdStartCheckTimes = 2;
	private static int _iColdStartCheckTimes = 0;
	/**
	 * Set 10 ms after C# stops the splash. PlaySplashVideoFromJava checks it and skips playback
	 * that would start after that point.
	 */
	private static boolean _isColdStartAppDone = false;

	// 磁盘空间不足相关信息
	private boolean m_bIsNoSpaceErrorShown = false;

	/**
	 * Taken at the start of onCreate. The two "after extract" reports use it to measure elapsed
	 * time to native load and to game start.
	 */
	private long createBeginTime = 0;
	
	
	//SplashScreen
	private View							mViewSlpash 	= null;
	/**
	 * Both fields are compared by identity in onAnimationEnd and set to null once used, so a late
	 * callback for a finished animation falls through to the log branch.
	 */
	private Animation						mAnimationFadeIn = null;
	private Animation						mAnimationFadeOut= null;
	/**
	 * While true, attachBaseContext answers audio service lookups from the application context.
	 * The public PlaySplashVideo sets it and FinishSplashVideo clears it on the UI thread.
	 */
	public boolean 							mIsSplashVedioPlaying = false;
	/**
	 * Guards FinishSplashVideo so it runs once per video. The private PlaySplashVideo resets it to
	 * false for each new video.
	 */
	private boolean							mIsSplashVideoFinished = false;
	
	private ImageView						mSplashImageView = null;
	/**
	 * Non-null from the moment a video is set up until RemoveAllSplashVideo. onResume uses this to
	 * detect an interrupted video that Unity requested.
	 */
	private VideoView						mSplashVideoView = null;
	/**
	 * Handler and runnable for the delayed setVideoPath call. onPause and RemoveAllSplashVideo
	 * cancel the pending runnable and clear both fields.
	 */
	private Handler							mSplashVideoHandler = null;
	private Runnable						mSplashVideoRunnable = null;
	/**
	 * Set by PlaySplashVideoFromJava and never cleared. It changes both the onResume restart check
	 * and whether FinishSplashVideo calls back into Unity.
	 */
	public boolean							mIsSplashVedioPlayFromJava = false;

	//webView
	private boolean mIsWebViewDataDirSet = false;
	
	//解析命令行参数
	private String appendCommandLineArgument(String cmd) 
	{
		// Reads the asset unity_commands.txt, turns each CR, LF and tab into a space, and joins
		// the non-empty tokens with single spaces. For example "-a\r\n\t-systemallocator  -b"
		// becomes "-a -systemallocator -b" and also sets the allocator type to "Default". The
		// result is appended to cmd after a space. A missing or unreadable asset is swallowed and
		// cmd is returned unchanged.
		String result = "";
		InputStream is = null;
		ByteArrayOutputStream outStream = null;
		try 
		{
			String fileName = "unity_commands.txt";
			is=getResources().getAssets().open(fileName);
			
			outStream = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			int length = 0;
			while ((length = is.read(buffer)) != -1) {
				outStream.write(buffer, 0, length);
			}
			
			outStream.flush();
			// ISO-8859-1 maps each byte to one char, so any byte content decodes without error.
			String tempCommand = new String(outStream.toByteArray(),"ISO-8859-1");
			if (!tempCommand.isEmpty())
			{
				tempCommand = tempCommand.replace("\r\n", " ");
				tempCommand = tempCommand.replace("\r", " ");
				tempCommand = tempCommand.replace("\n", " ");
				tempCommand = tempCommand.replace("\t", " ");
				// Runs of spaces produce empty tokens here; the loop skips them.
				String[] cmds = tempCommand.split(" ");
				if (cmds!=null && cmds.length>0)
				{
					// Becomes true once a token has been appended, so a separator goes only
					// between tokens and never at the start.
					boolean first=false;
					for (int i=0;i<cmds.length;i++)
					{
						String temp = cmds[i];
						if (temp==null || temp.isEmpty())
						{
							continue;
						}
						
						// The token is still appended after this check, so the switch also reaches
						// Unity's command line.
						if (temp.equals("-systemallocator")){
							mUnityMemoryAllocatorType = "Default";
						}
						
						if (first)
						{
							result += " ";
						}
						result += temp;
						first = true;
					}
				}
			}
		} catch (Throwable e) {
		}
		
		if(null!=outStream){
			try {
				outStream.close();
			} catch (Throwable e){
				Log.e(TAG, "appendCommandLineArgument, close Throwable: "+e.toString());
			}
		}
		if(null!=is){
			try {
				is.close();
			} catch (Throwable e){
				Log.e(TAG, "appendCommandLineArgument, close Throwable: "+e.toString());
			}
		}
		
		// result is never null here. It is empty when the asset is missing, unreadable or blank,
		// and then cmd is passed through as it is.
		if (null==result || result.isEmpty())
		{
			return cmd;
		}else{
			Log.d(TAG, "appendCommandLineArgument: "+result);
			if (null!=cmd && !cmd.isEmpty()){
				return cmd+" "+result;
			}
			else{
				return result;
			}
		}
	}
	
	/**
	 * Overrides the base activity's hook so the asset's arguments are added to whatever command
	 * line the base class supplies.
	 */
	@Override
	protected String updateUnityCommandLineArguments(String cmd) 
	{
		return appendCommandLineArgument(cmd);
	}

	/**
	 * 检查存在的资源压缩包并设置其名称和分包数量
	 */
	private void CheckResources()
	{
		// Checks fixed archive names in priority order and uses the first one present. The count
		// is the part count written in the name, so "Resources4-1.dat" gives 4. If none is found,
		// Utile keeps its previous values.
		if (FileUtile.IsFileExist("Resources.dat")){
			Utile.Z7RESOURCE_NAME = "Resources.dat";
			Utile.kZ7RESOURCE_COUNT = 1;
		}else if (FileUtile.IsFileExist("Resources2-1.dat")){
			Utile.Z7RESOURCE_NAME = "Resources2-1.dat";
			Utile.kZ7RESOURCE_COUNT = 2;
		}else if (FileUtile.IsFileExist("Resources4-1.dat")){
			Utile.Z7RESOURCE_NAME = "Resources4-1.dat";
			Utile.kZ7RESOURCE_COUNT = 4;
		}else if (FileUtile.IsFileExist("Resources8-1.dat")){
			Utile.Z7RESOURCE_NAME = "Resources8-1.dat";
			Utile.kZ7RESOURCE_COUNT = 8;
		}

	}

	/**
	 * Chooses the backend in three ways. If loading "il2cpp" fails, it is Mono. If the load works
	 * but the native version query throws, it is Unity IL2CPP. If both work, it is the Repack
	 * variant. Only the Repack variant also sends the one-time "First Launch After Extract"
	 * report.
	 */
	private void loadIL2CPP()
	{
		try 
        {
			System.loadLibrary("il2cpp");
			
			try 
	        {
				// This native call throwing is what tells a plain Unity IL2CPP library apart from
				// the Repack one.
				int il2CPPVersion = DeviceEnvironment.NativeGetIL2CPPVersion();
				mScriptingBackend = kScriptingBackendRepackIL2CPP;
				
				Log.d(TAG, "MobaGameUnityActivity, loadIL2CPP, This is Repack IL2CPP version: "+il2CPPVersion+", allocator: "+mUnityMemoryAllocatorType);
				SDKReportClient.mScriptingBackend = kScriptingBackendRepackIL2CPP;
			} catch (Throwable e){
				// 没有Repack IL2CPP接口，使用Unity IL2CPP
				mScriptingBackend = kScriptingBackendIL2CPP;
				
				String format = "MobaGameUnityActivity, loadIL2CPP, This is Unity IL2CPP version, allocator: "+mUnityMemoryAllocatorType;
				LogService.E(TAG, format);
				Log.d(TAG, format);
				SDKReportClient.mScriptingBackend = kScriptingBackendIL2CPP;
				return;
			}

			// The "after extract" report is sent only when the extractor path exists and the
			// stored extraction result is "0".
			try
			{
				// 补充数据上报
				File dataPath = new File(mExtractorPath);
				if (dataPath.exists()) {
					String resultStr = Utile.GetSharedPreferences(MobaGameUnityActivity.this, "__Extracted_Result__", "");
					if (null!=resultStr && resultStr.contentEquals("0")) {

						// 避免上传两次
						boolean recordValid;
						String currentUUID = Utile.GetSharedPreferences(MobaGameUnityActivity.this, "__Extracted_UUID__", "");
						String firstDiffUUID = Utile.GetSharedPreferences(MobaGameUnityActivity.this, "__First_Launch_After_Extracted__", "");
						// Deduplicates by extraction UUID. For example, extraction "A" is reported
						// and stored on the first launch, skipped on later launches with "A", and
						// reported once more when a new extraction stores "B".
						recordValid = firstDiffUUID == null || firstDiffUUID.isEmpty() || !firstDiffUUID.contentEquals(currentUUID);
						if (recordValid) {
							// The UUID is stored before reporting, so a report that fails is not
							// retried on the next launch.
							Utile.SetSharedPreferences(MobaGameUnityActivity.this, "__First_Launch_After_Extracted__", currentUUID, true);
							String extractedVersionCode = Utile.GetSharedPreferences(MobaGameUnityActivity.this, "__Extracted_Version__", "");
							long endTime = System.currentTimeMillis();
							SDKReportManager.getInstance().reportExtract(MobaGameUnityActivity.this, "First Launch After Extract", (endTime - createBeginTime), "", 0, 0, Utile.kZ7RESOURCE_COUNT, extractedVersionCode);
						}
					}
				}
			
			} catch (Throwable e){
				Log.e(TAG, "loadIL2CPP, First Launch After Extract, Throwable: "+e.toString());
			}
			return;
			
		} catch (Throwable e) {
        }
		
		// Reached only through the outer catch, for example when loadLibrary("il2cpp") throws
		// UnsatisfiedLinkError.
		mScriptingBackend = kScriptingBackendMono;
		
		String format = "MobaGameUnityActivity, loadIL2CPP, This is Mono version, allocator: "+mUnityMemoryAllocatorType;
		LogService.E(TAG, format);
		Log.d(TAG, format);
		SDKReportClient.mScriptingBackend = kScriptingBackendMono;
	}

    /**
     * Only the Repack backend does real work here: it calls NativeSetupIL2CPP, times it and
     * reports the result. Mono and Unity IL2CPP only log and report with zero unzip time. The
     * return is false only when the native call returns a nonzero code. startGame treats false as
     * a reason to restart through the extractor activity.
     */
    private boolean setupIL2CPP()
    {
    	boolean ret = true;
    	
    	long before = System.currentTimeMillis();
    	try 
        { 
    		// Reference comparison, which works only because mScriptingBackend is assigned from
    		// these same constants.
    		if (mScriptingBackend == kScriptingBackendMono)
    		{
	    		String format = "MobaGameUnityActivity, setupIL2CPP, This is Mono version, allocator: "+mUnityMemoryAllocatorType;
				Log.d(TAG, format);
				LogService.I(TAG, format);
				
				SDKReportClientBridge.LogExtraInfo extraInfo = new SDKReportClientBridge.LogExtraInfo();
				extraInfo.mUnzipTotalTimeMS = 0;
				SDKReportClient.SendLog(format, extraInfo);
    		}
    		else if (mScriptingBackend == kScriptingBackendIL2CPP)
    		{
    			String format = "MobaGameUnityActivity, setupIL2CPP, This is Unity IL2CPP version, allocator: "+mUnityMemoryAllocatorType;
				Log.d(TAG, format);
				LogService.I(TAG, format);
				
				SDKReportClientBridge.LogExtraInfo extraInfo = new SDKReportClientBridge.LogExtraInfo();
				extraInfo.mUnzipTotalTimeMS = 0;
				SDKReportClient.SendLog(format, extraInfo);
    		}
    		else if (mScriptingBackend == kScriptingBackendRepackIL2CPP)
    		{
    			// 0 means success. Any other code makes the method return false.
    			int ret2 = NativeSetupIL2CPP();
    			int il2CPPVersion = DeviceEnvironment.NativeGetIL2CPPVersion();
    			long time = System.currentTimeMillis() - before;
    			if (ret2 == 0)
    			{
    				Log.d(TAG, "MobaGameUnityActivity, setupIL2CPP, ret: "+ret2+", This is Repack IL2CPP version: "+il2CPPVersion+", allocator: "+mUnityMemoryAllocatorType+", elapsed time: "+time+" milliseconds");
    			}
    			else
    			{
    				ret = false;

					// Clearing this stored directory makes CopyNewSOToAppLib return false at once
					// on the next launch, so the regular copy path is used instead.
					if (ret2 == 2006) {
						Utile.SetSharedPreferences(mStaticActivity, "__New_Logic_Dir__", "", true);
					}

					Log.e(TAG, "MobaGameUnityActivity, setupIL2CPP, ret: "+ret2+", This is Repack IL2CPP version: "+il2CPPVersion+", allocator: "+mUnityMemoryAllocatorType+", elapsed time: "+time+" milliseconds");
    			}
    			
    			// Runs whether the native setup succeeded or failed.
    			this.cleanupIL2CPP();

    			SDKReportClientBridge.LogExtraInfo extraInfo = new SDKReportClientBridge.LogExtraInfo();
				extraInfo.mUnzipTotalTimeMS = time;
				SDKReportClient.SendLog("MobaGameUnityActivity, setupIL2CPP, ret: "+ret2+", This is Repack IL2CPP version: "+il2CPPVersion+", allocator: "+mUnityMemoryAllocatorType, extraInfo);
    		}
        } catch (Throwable e) {
			String format = "MobaGameUnityActivity, setupIL2CPP, Throwable: "+e.toString();
			Log.e(TAG, format);
			LogService.E(TAG, format);
			
			SDKReportClient.SendLog(format, new SDKReportClientBridge.LogExtraInfo());
        } 
    	return ret;
    }
    
    /**
     * Deletes the copied logic library unless the Builder class can be loaded, then deletes the
     * three SymbolMap files under UnityData/Managed. Each deletion goes through
     * Utile.tryDeleteFile with a caller tag.
     */
    private void cleanupIL2CPP()
    {
    	try
        {
    		Class.forName("com.privotix.sdk.appbuild.Builder");
    		Log.d(TAG, "---- ML KM Build -----");
        } catch (Exception e) {
        	DynamicSOLoader.DeleteApplib(IL2CPP_SO_NAME);
        }
    	
    	Utile.tryDeleteFile("cleanupIL2CPP", mPersistentAssetsDataPath + "UnityData/Managed/SymbolMap-ARMv7");
		Utile.tryDeleteFile("cleanupIL2CPP", mPersistentAssetsDataPath + "UnityData/Managed/SymbolMap-ARM64");
		Utile.tryDeleteFile("cleanupIL2CPP", mPersistentAssetsDataPath + "UnityData/Managed/SymbolMap-x86");
    }

    public static String GetSOPath()
    {
    	return DynamicSOLoader.GetApplibPath(IL2CPP_SO_NAME);
    }
    
    public static boolean SetCPUArchitecture(int cpuType)
    {
    	return DynamicSOLoader.SetCPUArchitecture(cpuType);
    }

	/**
	 * Wraps the base context so that, while a splash video is playing, requests for the audio
	 * service are answered by the application context. Every other service, and the audio service
	 * at other times, comes from the normal base context.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new ContextWrapper(newBase){

			@Override
			public Object getSystemService(String name) {
				if (mIsSplashVedioPlaying && Context.AUDIO_SERVICE.equals(name)){
					Log.d(TAG, "SplashScreen, attachBaseContext, getSystemService, name: "+name);
					return getApplicationContext().getSystemService(name);				
				}
				return super.getSystemService(name);
			}
		});
	}

	/** Called when the activity is first created. */
    @Override 
    public void onCreate(Bundle savedInstanceState)
    {
    	// The order below matters. The Check* calls write UnityPlayer static fields before
    	// super.onCreate creates mUnityPlayer. CheckColorSpaceLinear must run before
    	// CheckBlitType, which reads the field it writes. Cold-start checkpoints are reported
    	// around each stage.
    	createBeginTime = System.currentTimeMillis();
    	
    	AppInfo.InitActivity(this,false);
		SDKReportManager.getInstance().reportColdStartApp(this, "Unity-OnCreate");

		AndroidUtile.initGPM(getApplication(), MobaGameUnityActivity.class.getCanonicalName(), true);
		SDKReportManager.getInstance().reportColdStartApp(this, "Unity-InitGPMDone");

		UnityMetadata.initialize(this);

		// Locks the activity to landscape and lets the sensor choose between the two landscape
		// directions.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		CheckOpenMultiThreadRending();
		CheckColorSpaceLinear();
		CheckBlitType();
		CheckEnableSwappy();
		CheckGCMaxTimeSlice();
		CheckEngineMemoryConfig();

		// Reads its preference with a default of "1" and writes "1" back, so a stored "0" turns
		// the field off for this launch only.
		CheckGCAllInteriorPointers();

		SDKReportManager.getInstance().reportColdStartApp(this, "Unity-SetUnity");
        // Creates mUnityPlayer. Everything after this call can use it, and the Check* calls above
        // cannot.
        super.onCreate(savedInstanceState);
		SDKReportManager.getInstance().reportColdStartApp(this, "Unity-UnityPlayerOnCreateDone");

		ExceptionHandlerManager.SetDebug(AppInfo.isDebugMode());
		ExceptionHandlerManager.Install(this);
		
		// From here on, the static entry points and the static copy routines can reach this
		// instance.
		mStaticActivity = this;
		ActivityInstanceManager.SetupEnvironment(this);
		// FileUtile needs the asset manager before CheckResources calls FileUtile.IsFileExist.
		FileUtile.SetAssetManager(getAssets());//Android assets
		
		CheckResources();

		//设置Assets资源
		NativeUtility.invokeFunctionSetAssetManager(getAssets());

		//获取设备信息，初始化日志上报
		DeviceInformation.Init(getApplicationContext(), this);
		// Clears the cached path before SDKReportClient starts and before the path is read again
		// below.
		DeviceEnvironment.ClearPersistentDataPathCache();
		DeviceInformation.FatchWifiStateInfo(this);
		try {
			SDKReportClient.Init(this, false);
		} catch (Throwable e) {
			Log.e(TAG,"onCreate, SDKReportClient.Init, Throwable: "+e.toString());
		}

		if (Utile.isDebug()) {
			Utile.LogDebug(TAG, "onCreate, begin");
		}

		// If Utile.canRestart refuses, the error is reported and the process is killed before any
		// path or backend setup.
		if (!Utile.canRestart(this))
		{
			String error = TAG+", onCreate, Start Unity too early";
			Log.e(TAG, error);
			SDKReportClient.SendError(error);

			killMe();
			return;
		}

		// The cached path from the last extraction takes priority. A different freshly computed
		// path is only logged, so data stays where it was extracted.
		String sTempPersistentDataPath = Utile.GetSharedPreferences(this, "__Extracted_PersistentDataPath__", "");
		if (sTempPersistentDataPath==null || sTempPersistentDataPath.isEmpty()){
			sTempPersistentDataPath = DeviceEnvironment.GetPersistentDataPath();
			Log.w(TAG, TAG+", onCreate, can not read cached PersistentDataPath, now generate: "+sTempPersistentDataPath);
		}else{
			String sCurPersistentDataPath = DeviceEnvironment.GetPersistentDataPath();
			if (!sCurPersistentDataPath.contentEquals(sTempPersistentDataPath)){
				Log.e(TAG, TAG+", onCreate, cached PersistentDataPath: "+sTempPersistentDataPath+", not equals now generate: "+sCurPersistentDataPath);
			}
		}
		DeviceEnvironment.SetPersistentDataPath(sTempPersistentDataPath);

		//同步目录信息
		mPersistentAssetsDataPath = DeviceEnvironment.GetPersistentAssetsDataPath();
		// Marker path whose existence later counts as "extraction done".
		mExtractorPath = mPersistentAssetsDataPath + "_extractor_";

		if (Utile.isDebug()) {
			Utile.LogDebug(TAG, "onCreate, PersistentAssetsDataPath: "+mPersistentAssetsDataPath);
		}

		SDKReportManager.getInstance().SetPersistentAssetsDataPath(mPersistentAssetsDataPath);
		
		//设置基础信息
		DynamicSOLoader.SetCurrentActivity(this);
		DynamicSOLoader.SetPersistentAssetsDataPath(mPersistentAssetsDataPath);
		
    	//隐藏系统UI
    	dismissSystemBar(false);
    	// Must run before any WebView is created in this process, which is why it sits early in
    	// onCreate.
    	initWebViewSetting();
    	mbIsCreateDelayHandle = false;

		mkFinishHandler = new Handler();
    	
    	// Needs mExtractorPath, which is set above, for its report. Must run before preSetup reads
    	// mScriptingBackend.
    	loadIL2CPP();
    	// Detaches the Unity view so it stays off screen until startGame puts it back. The parent
    	// is saved for that step.
    	unityPlayerContainer = (ViewGroup) mUnityPlayer.getParent();
    	unityPlayerContainer.removeView(mUnityPlayer);
        // Must exist before ShowSplashScreen, because preSetup may start right away and post its
        // result to this handler.
        mkH = new SetupResultHandler(this);

		ParseDeeplink();

		MobaGameMainActivityWithExtractor.mDisableBackButton = false;

		// Starts the fade-in. preSetup begins either here or when the fade-in ends, depending on a
		// stored preference.
		ShowSplashScreen();

		// Static helper; on API 28 and above it sets cutout and full-screen flags on this window.
		setFullScreenWindowsAndroidP(this);

		// Registers the PC input helper only when AndroidUtile.IsArc reports true. onDestroy
		// unregisters it under the same condition.
		if (AndroidUtile.IsArc(this)) {
			AndroidUtile.registerPCInput(this);
		}

		if (Utile.isDebug()) {
			Utile.LogDebug(TAG, "onCreate, end");
		}

		SDKReportManager.getInstance().reportColdStartApp(this, "Unity-OnCreateDone");
    }
    
    /**
     * Called by SetupResultHandler on the UI thread after a good copy result. It adds the player
     * view back at full size, then runs setupIL2CPP. If that fails it deletes the extractor marker
     * and restarts through the extractor activity. Because the container is cleared after the
     * first add, later calls return at the top.
     */
    protected void startGame() 
    {
		if (unityPlayerContainer == null){
			return;
		}

		SDKReportManager.getInstance().reportColdStartApp(this, "Unity-StartGame");

		//添加视角到屏幕最上层，开始游戏
    	unityPlayerContainer.addView(mUnityPlayer, new ViewGroup.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        // Gives the re-added player view focus.
        mUnityPlayer.requestFocus();

        unityPlayerContainer = null;
        
        // The view is already attached at this point, so a failure here kills the process after
        // the view has been added.
        if(!setupIL2CPP()) 
        {
        	String error = "startGame, setupIL2CPP failed, restart";
        	Log.e(TAG, error);

        	SDKReportClient.SendError(error);
        	
        	// Resets the close time kept in "tmpCloseTime.dat" before restarting; the same call
        	// appears on the other restart paths.
        	Utile.setCloseTime(this, 0, "tmpCloseTime.dat");
        	try{
        		// Removing the marker makes the next CopySOToAppLibImpl return
        		// kError_WithoutExtracted.
        		File file = new File(mExtractorPath);
    			if (file.exists()){
    				file.delete();
    			}
        	}catch (Throwable t){ }
        	// Sends tag 2000 to the extractor activity; every restart path in this class uses the
        	// same tag.
        	Utile.SendTag2Activity(this, 2000, MobaGameMainActivityWithExtractor.class);

        	killMe();
			return;
        }

        // A second one-time report, deduplicated by extraction UUID like the one in loadIL2CPP but
        // stored under its own key, so each extraction gets both a launch report and a start
        // report.
        if (mScriptingBackend == kScriptingBackendRepackIL2CPP) {
        	try {

				// 补充数据上报
				File dataPath = new File(mExtractorPath);
				if (dataPath.exists()) {
					String resultStr = Utile.GetSharedPreferences(MobaGameUnityActivity.this, "__Extracted_Result__", "");
					if (null!=resultStr && resultStr.contentEquals("0")) {

						boolean recordValid;
						String currentUUID = Utile.GetSharedPreferences(MobaGameUnityActivity.this, "__Extracted_UUID__", "");
						String firstDiffUUID = Utile.GetSharedPreferences(MobaGameUnityActivity.this, "__First_Start_After_Extracted__", "");
						recordValid = firstDiffUUID == null || firstDiffUUID.isEmpty() || !firstDiffUUID.contentEquals(currentUUID);
						if (recordValid) {
							Utile.SetSharedPreferences(MobaGameUnityActivity.this, "__First_Start_After_Extracted__", currentUUID, true);
							String extractedVersionCode = Utile.GetSharedPreferences(MobaGameUnityActivity.this, "__Extracted_Version__", "");
							long endTime = System.currentTimeMillis();
							SDKReportManager.getInstance().reportExtract(MobaGameUnityActivity.this, "First Start After Extract", (endTime - createBeginTime), "", 0, 0, Utile.kZ7RESOURCE_COUNT, extractedVersionCode);
						}
					}
				}

			} catch (Throwable t){
				Log.e(TAG, "startGame, First Start After Extract, Throwable: "+t.toString());
			}
		}
    }
    	      
	/**
	 * Replaces the current intent so ParseDeeplink reads the new one, then acts on the stored tag.
	 * Tag 3000 is reset and schedules a restart 10 ms later. Tag 6000 kills the process on the UI
	 * thread. Any other tag only refreshes the deep link. Every exception is logged and reported.
	 */
	@Override
	protected void onNewIntent(Intent intent) 
    {
	 	LogService.I(TAG, "onNewIntent");
		
		try{
			super.onNewIntent(intent);
			// Without this call, getIntent() would still return the intent that first launched the
			// activity.
			this.setIntent(intent);
			
			if(Utile.isDebug()){
				Utile.LogDebug(TAG, "onNewIntent, intent: "+intent.toString());
			}

			ParseDeeplink();
			
			// Read from the stored bundle tag, not from this intent.
			final int tag = Utile.GetBuddleTag(this);
			if(Utile.isDebug()){
				Utile.LogDebug(TAG, "onNewIntent, tag: "+tag);
			}

			if(tag==3000)
        	{
				Utile.ResetBuddleTag(this);
				// The 10 ms delay lets onNewIntent return before killMe blocks the main thread.
				mkFinishHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "onNewIntent, tag: MobaGameActivityTags.UNITY_RESTART");
						Utile.SendTag2Activity(MobaGameUnityActivity.this, 2000, MobaGameMainActivityWithExtractor.class);
						killMe();
					}
				}, 10);

				// Read and cleared by onDestroy.
				mNeedRestartUnity = true;
        	}else if (tag==6000)
        	{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "onNewIntent, tag: MobaGameActivityTags.UNITY_KILL");
						killMe();
					}
				});
        	}
        	
			if (Utile.isDebug()) {
				Utile.LogDebug(TAG, "onNewIntent, end");
			}
		} catch (Throwable e) {
			String error = TAG+", onNewIntent, Throwable: "+e.toString();
			Log.e(TAG, error);
			SDKReportClient.SendError(error);
		}
    }
	  
    /**
     * The listeners are notified even when super.onStart throws.
     */
    @Override
    public void onStart() 
    {
    	try{
    		super.onStart();
			if(Utile.isDebug()){ Utile.LogDebug(TAG, "onStart");}
    	}catch(Throwable t){
			String error = TAG+", onStart, Throwable: "+t.toString();
    		Log.e(TAG,error);
    		SDKReportClient.SendError(error);
    	}
		
    	if (m_vkGameActivityEventListener != null)
		{
			int i = 0;
			while (i < m_vkGameActivityEventListener.size()){
				try{
					m_vkGameActivityEventListener.get(i).onStart();
				}catch (Throwable t){
					if (DEBUG){Log.e(TAG, "onStart, GameActivityEventListener, Throwable: "+t.toString());}
				}
				i=i+1;
			}
		}
    }
        
    @Override
    public void onResume() 
    {
    	// After the low-storage dialog has been shown, coming back restarts the game through the
    	// extractor activity. super.onResume is skipped in that case.
    	if (m_bIsNoSpaceErrorShown)
    	{
			Log.w(TAG, "onResume, no space is shown");
			
    		Utile.setCloseTime(MobaGameUnityActivity.mStaticActivity, 0, "tmpCloseTime.dat");
	    	Utile.SendTag2Activity(MobaGameUnityActivity.mStaticActivity, 2000, MobaGameMainActivityWithExtractor.class);

	    	killMe();
    		return;
    	}

    	try{
    		super.onResume();
			if(Utile.isDebug()){ Utile.LogDebug(TAG,"onResume"); }
			try {
				// Registered once per instance thanks to the null check, and unregistered in
				// onDestroy.
				if (null==mNetworkStateReceiver){
					mNetworkStateReceiver = new NetworkStateReceiver();
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
					registerReceiver(mNetworkStateReceiver,intentFilter);
				}
			} catch (Throwable e){
				if (Utile.isDebug()){Utile.LogError(TAG, "onResume, Throwable: "+e.toString());}
			}

			// Schedules the system-bar hide 2 seconds later and merges repeated calls into one.
			delayHideSystemBar();//延迟2秒隐藏UI

			Utile.WakeLock(this);//屏幕常亮

		} catch (Throwable e){
			String error = TAG+", onResume, Throwable: "+e.toString();
			Log.e(TAG, error);
			SDKReportClient.SendError(error);
		}

		// Posted, so it runs after the code above has finished.
		MobaGameUnityActivity.this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// A video view that still exists on resume, when the video was requested by Unity
				// rather than by PlaySplashVideoFromJava, cannot continue. The splash is torn down
				// without a Unity callback and the process restarts. Videos started from Java keep
				// playing.
				if ( (mSplashVideoView != null) && (!mIsSplashVedioPlayFromJava) )
				{
					//未播放完毕，重启Unity
					if(Utile.isDebug()){ Utile.LogWarn(TAG,"onResume, SplashVideoView is not finished, restart Unity...");}
					
					SDKReportManager.getInstance().reportColdStartApp(mStaticActivity, "Unity-onResumeRestartUnity");
					
					FinishSplashVideo("onResume", false);
					StopSplashScreen("onResume");
					
					Utile.SendTag2Activity(MobaGameUnityActivity.this,2000,MobaGameMainActivityWithExtractor.class);
            		MobaGameUnityActivity.this.killMe();

					mNeedRestartUnity = true;
					mIsSplashVedioPlaying = false;
				}
			}
		});
    }
    
    @Override
    public void onPause() 
    {
    	try{
    		super.onPause();
			if(Utile.isDebug()){ Utile.LogDebug(TAG,"onPause");}
			
			Utile.WakeUnLock();//取消屏幕常亮
    	} catch (Throwable e) {
			String error = TAG+", onPause, Throwable: "+e.toString();
			Log.e(TAG, error);
			SDKReportClient.SendError(error);
		}
		
		// Cancels a setVideoPath call that is still pending, so a video set up just before the
		// pause never gets its source.
		if ((null!= mSplashVideoHandler)&&(null!= mSplashVideoRunnable))
		{
			mSplashVideoHandler.removeCallbacks(mSplashVideoRunnable);
		}
		mSplashVideoHandler = null;
		mSplashVideoRunnable = null;
    }

    @Override
    public void onStop()
    {
    	try{
    		super.onStop();
			if(Utile.isDebug()){ Utile.LogDebug(TAG, "onStop");}
    	}catch(Throwable t){
			String error = TAG+", onStop, Throwable: "+t.toString();
			Log.e(TAG,error);
			SDKReportClient.SendError(error);
    	}


		if (m_vkGameActivityEventListener != null)
		{
			int i = 0;
			while (i < m_vkGameActivityEventListener.size()){
				try{
					m_vkGameActivityEventListener.get(i).onStop();
				}catch (Throwable t){
					if (DEBUG){Log.e(TAG, "onStop, GameActivityEventListener, Throwable: "+t.toString());}
				}
				i=i+1;
			}
		}
    }

    @Override
    public void onDestroy()
    {
    	// Listeners are not told about destroy here; only the receiver, crash handlers, PC input
    	// and splash views are cleaned up.
    	try{
    		super.onDestroy();
			if(Utile.isDebug()){
				Utile.LogDebug(TAG,"onDestroy, mIsDestroySent: "+ mIsDestroySent +", mNeedRestartUnity: "+mNeedRestartUnity);
			}

			try {
				if (null != mNetworkStateReceiver){
					unregisterReceiver(mNetworkStateReceiver);
				}
			} catch (Throwable e){
				if (Utile.isDebug()){Utile.LogError(TAG, "onDestroy, Throwable: "+e.toString());}
			}

			// Consumes the restart request made by onNewIntent or onResume.
			if ((!mIsDestroySent) && mNeedRestartUnity)
			{
				mIsDestroySent = true;
				mNeedRestartUnity = false;
			}

			ANRHandler.getInstance().uninstall();
			ExceptionHandlerManager.Uninstall();

			if (AndroidUtile.IsArc(this)) {
				AndroidUtile.unregisterPCInput(this);
			}
			// false suppresses the Unity callback. Listeners are still notified if the video had
			// not already finished.
			FinishSplashVideo("onDestroy", false);
			StopSplashScreen("onDestroy");
			
    	}catch(Throwable t){
			String error = TAG+", onDestroy, Throwable: "+t.toString();
    		Log.e(TAG,error);
    		SDKReportClient.SendError(error);
    	}
    }

    /**
     * 页面开始获得焦点时，隐藏系统UI
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
    	// Each time the window gains focus, the system bars are hidden again after the same
    	// 2-second delay.
    	try
    	{
    		super.onWindowFocusChanged(hasFocus);
			if(Utile.isDebug()){
				Utile.LogDebug(TAG, "onWindowFocusChanged, hasFocus: "+hasFocus);
			}

    		if(hasFocus){ delayHideSystemBar(); }
    	} catch (Throwable e) {
			String error = TAG+", onWindowFocusChanged, Throwable: "+e.toString();
			Log.e(TAG, error);
			SDKReportClient.SendError(error);
    	}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	try
    	{
    		super.onConfigurationChanged(newConfig);
			if(Utile.isDebug()){
				Utile.LogDebug(TAG, "onConfigurationChanged");
			}
			// Forwards the change to AndroidUtile with an empty argument after the base class has
			// handled it.
			AndroidUtile.onConfigurationChanged("");
    	} catch (Throwable e){
			String error = TAG+", onConfigurationChanged, Throwable: "+e.toString();
			Log.e(TAG, error);
			SDKReportClient.SendError(error);
    	}
    	
    }
    
    /**
     * Immersive-sticky flags that hide the status and navigation bars and lay content out behind
     * them. dismissSystemBar compares the decor view against this exact value.
     */
    private int getSystemUiVisibility() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * Merges repeated calls: while a hide is pending, further calls return. For example, onResume
     * followed by a focus change 1 second later still gives one hide, 2 seconds after onResume.
     * The runnable clears the flag after the hide.
     */
    protected void delayHideSystemBar() //控制虚拟按键隐藏
    {
    	try{
		if(mbIsCreateDelayHandle) return;
        
        if(DEBUG) Log.d(TAG,  "delayHideSystemBar");
        
        mbIsCreateDelayHandle = true;
        
        // Created lazily on the thread of the first caller.
        if(mkHandler == null) mkHandler = new Handler(); 
        
        mkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	dismissSystemBar(true);
                mbIsCreateDelayHandle = false;
            }
        }, 2000);//延迟2秒隐藏
        
    	}catch(Throwable t){
    		Log.e(TAG,"delayHideSystemBar, Throwable: "+t.toString());
    	}
    }

    /**
     * 隐藏系统UI
     * @param isNeedRestartActivity 是否先清空再强制重新设置系统UI
     */
    private void dismissSystemBar(boolean isNeedRestartActivity){
        // Below API 19 nothing is changed, since the sticky immersive flag needs API 19.
        if (Utile.GetAndroidVersionCode() < 19) return;

        if (DEBUG) {
            Log.d(TAG, "dismissSystemBar, forceSet: " + isNeedRestartActivity);
        }

        // Setting 0 first forces a real change, so the flags are applied again even when the decor
        // view already reports the same value.
        if (isNeedRestartActivity) {
            getWindow().getDecorView().setSystemUiVisibility(0);
        }

        int currentUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        int expectUiVisibility = getSystemUiVisibility();

        // Without force, the flags are written only when they differ from the current value.
        if (expectUiVisibility != currentUiVisibility || isNeedRestartActivity) {
            getWindow().getDecorView().setSystemUiVisibility(expectUiVisibility);
        }
    }
    
    /**
     * Polls every 50 ms for up to about 5 seconds while SDKReportClient still runs, then finishes
     * the activity and kills its own process. The caller's thread, often the UI thread, is blocked
     * for that time. For example, a report that ends after 120 ms causes three sleeps before the
     * kill.
     */
    protected void killMe()
    {
    	long startTime = System.currentTimeMillis();
    	if (SDKReportClient.IsRunning()){
    		Log.w(TAG,"MobaGameUnityActivity, killMe. SDKReportClient is running...");
    	}
    	while (SDKReportClient.IsRunning())
    	{
    		try{Thread.sleep(50);}catch(Throwable t){}
    		
    		long waitTime = System.currentTimeMillis() - startTime;
    		if (waitTime >= 5000){
    			Log.w(TAG,"MobaGameUnityActivity, killMe. Has been waiting for "+(waitTime/1000)+" seconds, there may be a network error!");
    			break;
    		}
    	}
    	
    	// 杀掉本程序
    	int pid = android.os.Process.myPid();//应用程序的进程id
		long tid = android.os.Process.myTid();//应用程序的线程id
		long threadId = Thread.currentThread().getId();//应用程序当前线程id
		Log.d(TAG, "killMe, pid: "+pid+", tid: "+tid+", threadId: "+threadId);
		
    	// finish() comes before killProcess. The kill ends the process whether or not the finish
    	// has completed.
    	finish();
    	try{
    		android.os.Process.killProcess(pid);
		}catch (Throwable t){
			Log.e(TAG,"killMe, Throwable: "+t.toString());
		}
    }

	/**
	 * Passes the notification name from the launch bundle to PushNotification. A deep link is
	 * taken from the intent's data URI, or if that is absent from the "__DEEP_LINK_TAG_" extra.
	 * The raw string goes into both the one-shot mDeepLinkUri and the persistent mDeepLinkUrl.
	 * When neither source is present, the earlier values stay.
	 */
	private void ParseDeeplink() {
		Intent intent = getIntent();
		if (intent == null){
			return;
		}

		/******通知信息*********/
		Bundle mBundle = intent.getBundleExtra("NotificationClickReceiver-bundle");
		if (mBundle != null){
			String name = mBundle.getString("name", "");

			if (Utile.isDebug()) { Utile.LogDebug("NotificationClickReceiver",TAG + ", ParseDeeplink, hasExtra: " + name);}
			PushNotification.getInstance().setLaunchNotification(name);
		}

		Uri deepLinkUri = intent.getData();
		if (deepLinkUri != null && deepLinkUri.toString().length() > 0)
		{
			mDeepLinkUri = deepLinkUri.toString();
			if(DEBUG) Log.d(TAG,"deepLinkUri.getScheme:" + mDeepLinkUri);
			SetDeepLinkUrl(mDeepLinkUri);
		}
		else
		{
			String stringMessage = intent.getStringExtra("__DEEP_LINK_TAG_");
			if(stringMessage != null && stringMessage.length() > 0) 
			{
				mDeepLinkUri = stringMessage;
				if(DEBUG) Log.d(TAG,"deepLinkUri.getStringExtra:" + mDeepLinkUri);
				SetDeepLinkUrl(mDeepLinkUri);
			}
		}
	}

    /**
     * Listeners are called first, then each optional integration. Most integrations are looked up
     * by class name and invoked by reflection, so a missing class only throws an exception that is
     * caught and logged. The base class is called last.
     */
    @Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if  (m_vkGameActivityEventListener != null){
			int i = 0;
			while (i < m_vkGameActivityEventListener.size()){
				try{
					m_vkGameActivityEventListener.get(i).onActivityResult(requestCode, resultCode, data);
				}catch (Throwable e){
					if (DEBUG){Log.e(TAG, "onActivityResult, GameActivityEventListener, Throwable: "+e.toString());}
				}
				i=i+1;
			}
		}
		
		try {
			FacebookManager.onActivityResult(requestCode, resultCode, data);
		} catch (Throwable e) {
			if (DEBUG){Log.e(TAG,"onActivityResult, FacebookManager, Throwable: "+e.toString());}
		}

		try {
			// Class lookup fails harmlessly when the module is not built in. Passing the Class
			// object as the receiver works because the method is static and the receiver is
			// ignored.
			Class<?> aClass = Class.forName("com.privotix.unityplugin.SocialGooglePlay");
			Method method = aClass.getDeclaredMethod("OnActivityResult",int.class, int.class, Intent.class);
			method.invoke(aClass, requestCode, resultCode, data);
		} catch (Throwable e) {
			if (DEBUG){Log.e(TAG,"onActivityResult, SocialGooglePlay, Throwable: "+e.toString());}
		}

		try {
			Class<?> aClass = Class.forName("com.privotix.unityplugin.VKManager");
			if (aClass != null){
				Method method = aClass.getDeclaredMethod("onActivityResult",int.class, int.class, Intent.class);
				Object ret = method.invoke(aClass, requestCode, resultCode, data);
				// If this handler returns true, the method returns right away, skipping the later
				// handlers and super.onActivityResult. A null return throws inside the try and the
				// chain continues.
				boolean isVK = Boolean.valueOf(ret.toString());
				if (isVK){
					return;
				}
			}
		} catch (Throwable e) {
			if (DEBUG){Log.e(TAG,"onActivityResult, VKManager, Throwable: "+e.toString());}
		}

		try{
			Class<?> streamManager = Class.forName("com.privotix.unityplugin.YouTubeStreamManager");
			if (streamManager != null) {
				Method streamMethod = streamManager.getDeclaredMethod("onActivityResult",int.class, int.class, Intent.class);
				streamMethod.invoke(streamManager, requestCode, resultCode, data);
			}
		} catch (Throwable e) {
			if (DEBUG){Log.e(TAG,"onActivityResult, StreamManager, Throwable: "+e.toString());}
		}

		try {
			SDKImageHelper.onActivityResult(requestCode, resultCode, data);
		} catch (Throwable e) {
			if (DEBUG){Log.e(TAG,"onActivityResult, SDKImageHelper, Throwable: "+e.toString());}
		}
		try {
			InAppUpdateProxy.onActivityResult(requestCode, resultCode, data);
		} catch (Throwable e) {
			if (DEBUG){Log.e(TAG,"onActivityResult, InAppUpdateProxy, Throwable: "+e.toString());}
		}

	    try {
		    Class classType = Class.forName("com.muf.sdk.googleplaycore.DynamicDelivery");
	    	if (classType  != null){
				Method instanceMethod = classType.getDeclaredMethod("onActivityResult",int.class, int.class, Intent.class);
				instanceMethod.invoke(classType , requestCode, resultCode, data);
	    	}
	    }catch (Throwable e){
	    	if(DEBUG) Log.e(TAG,"onActivityResult, DynamicDelivery, Throwable: "+e.toString());
	    }

		try {
			Class classType = Class.forName("com.muf.sdk.qiniushortvideo.QiniuShortVideo");
			if (classType != null){
				Method instanceMethod = classType.getDeclaredMethod("onActivityResult",int.class, int.class, Intent.class);
				instanceMethod.invoke(classType , requestCode, resultCode, data);
			}
		}catch (Throwable e){
			if(DEBUG) Log.e(TAG,"onActivityResult, QiniuShortVideo, Throwable: "+e.toString());
		}
		
		try
		{
			PermissionManager.onActivityResult(requestCode, resultCode, data);
		}catch (Throwable e){ 
			if(DEBUG) Log.e(TAG,"onActivityResult, PermissionManager, Throwable: "+e.toString());
		}

		// Only this request code goes to the payment manager, which is invoked statically with a
		// null receiver.
		if (requestCode == 8001){
			try {
				Class aClass = Class.forName("org.onepf.oms.CatappultPayManager");
				Method method = aClass.getDeclaredMethod("onActivityResult",int.class, int.class, Intent.class);
				method.invoke(null, requestCode, resultCode, data);
			} catch (Throwable e) {
				if(DEBUG){ Log.e(TAG,"onActivityResult, CatappultPayManager, Throwable: "+e.toString()); }
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The base class runs first, then the listeners. The final PermissionManager call has no
	 * guard, so an exception from it propagates.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if  (m_vkGameActivityEventListener != null){
			int i = 0;
			while (i < m_vkGameActivityEventListener.size()){
				try{
					m_vkGameActivityEventListener.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
				}catch (Throwable e){
					if (DEBUG){Log.e(TAG, "onRequestPermissionsResult, GameActivityEventListener, Throwable: "+e.toString());}
				}
				i=i+1;
			}
		}

		PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * One-shot value: getDeepLinkURI returns it and then clears it.
	 */
	public static String mDeepLinkUri = "";
	/**
	 * Persistent copy of the last deep link. It may be null because SetDeepLinkUrl accepts null.
	 */
	private static String mDeepLinkUrl = "";
	
	public static String GetDeepLinkUrl(){ return mDeepLinkUrl; }
	
	public static void SetDeepLinkUrl(String sUrl)
	{
		if (null != sUrl){
			if (Utile.isDebug()) { Utile.LogDebug("AdjustHelper",TAG+", SetDeepLinkUrl: " + sUrl); }
		}
		mDeepLinkUrl = sUrl;
	}
	
	/**
	 * URL-decodes only when the string contains '%', then returns it and clears it, so a second
	 * call returns "". For example "a%3Db+c" becomes "a=b c". If decoding throws, the raw string
	 * is returned.
	 */
	public static String getDeepLinkURI()
	{
		if (Utile.isDebug()) { Utile.LogDebug("getDeepLinkURL():" + mDeepLinkUri); }
		if(mDeepLinkUri.contains("%")){
			try{
				mDeepLinkUri = URLDecoder.decode(mDeepLinkUri, "UTF8");
			}catch (Exception e){
				if (Utile.isDebug()) { Utile.LogDebug(TAG,"getDeepLinkURI, URLDecoder Exception: "+e); }
			}
			
		}
		String sDeepLinkUri = mDeepLinkUri;
		mDeepLinkUri = "";
		return sDeepLinkUri;
	}
	
	/**
	 * Starts a trace only when none is active. Later calls, even with another address, are ignored
	 * until TraceStop clears the session.
	 */
	public static void TraceRt(final String Address, final int Port,final String UnityMessageObj)
	{
		if (trac == null)
		{
			trac = new TracRoute();
			trac.UnityMessageObj=UnityMessageObj;
			trac.StartTrac(Address, Port);
		}
	}
	
	public static void TraceStop(boolean IsExit)
	{
		if (trac != null)
		{
			trac.StopTrac(IsExit);
			trac = null;
		}
	}
	
	/**
	 * Returns the external storage root when it is mounted. The unmounted case also ends in the
	 * catch and returns an empty string.
	 */
	public static String getSDPath()
	{
		try{
			File sdDir = null;
	        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
	        if(sdCardExist){   
	            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
	        }
	        return sdDir.toString();
		}catch (Throwable t){
			Log.e(TAG,"getSDPath, Throwable: "+t.toString());
			return "";
		}
	}
	
	/**
	 * Does nothing below API 28. Lets content extend into the short-edge display cutout and sets
	 * full-screen flags without the sticky flag. Later calls to dismissSystemBar replace these
	 * visibility flags with getSystemUiVisibility().
	 */
	public static void setFullScreenWindowsAndroidP(Activity activity) 
	{
		if (Build.VERSION.SDK_INT >= 28){
			try {
				Window window = activity.getWindow();
				WindowManager.LayoutParams windowManagerLayoutParams = window.getAttributes();
				windowManagerLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				window.setAttributes(windowManagerLayoutParams);

				/**
				 * 沉浸式
				 */
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			} catch (Exception e){
				if (DEBUG) {Log.e(TAG, "setFullScreenWindowsAndroidP, Exception : "+e.toString());}
			}
		}
	}

	/**
	 * Returns at once if a splash layout already exists. The fade animations report back to
	 * onAnimationEnd, and that callback chain is what moves startup forward.
	 */
	private void ShowSplashScreen()
	{
		if (mViewSlpash !=null) {
			Log.w(TAG, "SplashScreen, ShowSplashScreen, viewSplash is not null");
			return;
		}

		SDKReportManager.getInstance().reportColdStartApp(this, "Unity-ShowSplashScreen");

		Log.d(TAG, "SplashScreen, ShowSplashScreen");
		try {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin=0;
			params.gravity = Gravity.CENTER | Gravity.TOP;
			// Inflated without a parent and added on top of the content. The view with id
			// my_relative_layout_id is the one that is animated and later removed.
			View mEmptyView = getLayoutInflater().inflate(R.layout.splash_screen, null);
			addContentView(mEmptyView, params);

			mViewSlpash = findViewById(R.id.my_relative_layout_id);
			mViewSlpash.setAlpha(1.0f);

			mAnimationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
			SharedPreferences sharedPreferences = getSharedPreferences("loading_animation", Context.MODE_PRIVATE);
			// The first launch ever uses the long fade-out and stores 1, so every later launch
			// uses the short one.
			if (sharedPreferences.getInt("__is_first__", 0) != 0){
				mAnimationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
			}else{
				mAnimationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_long);
				SharedPreferences.Editor b =sharedPreferences.edit();
				b.putInt("__is_first__", 1);
				b.apply();
			}

			mAnimationFadeIn.setAnimationListener(this);
			mAnimationFadeOut.setAnimationListener(this);
			mViewSlpash.startAnimation(mAnimationFadeIn);
			mViewSlpash.bringToFront();

			// When this preference is "1", preSetup starts now, alongside the fade-in, and
			// onAnimationEnd skips it. Otherwise it starts after the fade-in. Either way it runs
			// once per splash.
			String preSetup = Utile.GetSharedPreferences(this, "__PreSetupWhenShowSplashScreen__");
			if (preSetup.equals("1")) {
				preSetup();
			}
		} catch (Throwable e) {
			Log.e(TAG, "SplashScreen, ShowSplashScreen, Throwable: "+e.toString());
		}
	}

	/**
	 * Runs the copy on a new thread. Only the Repack backend copies. Other backends post
	 * kError_Invalid, which the handler treats as go-ahead because its error check also requires
	 * the Repack backend. Missing extraction and verification failures restart here. Every other
	 * result goes to SetupResultHandler.
	 */
	private void preSetup()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {

				eCopySOResult tmp = eCopySOResult.kError_Invalid;

				if (mScriptingBackend == kScriptingBackendRepackIL2CPP)
				{
					// 拷贝Native文件
					tmp = CopySOToAppLibImpl();

					// Nothing was extracted, so the game restarts through the extractor activity
					// without deleting anything. killMe runs on this worker thread.
					if (tmp == eCopySOResult.kError_WithoutExtracted){
						Utile.setCloseTime(MobaGameUnityActivity.mStaticActivity, 0, "tmpCloseTime.dat");
						Utile.SendTag2Activity(MobaGameUnityActivity.mStaticActivity, 2000, MobaGameMainActivityWithExtractor.class);
						killMe();
						return;
					}

					// Verification-type failures delete the extractor marker before restarting.
					// Debug builds first show the enum name in a dialog and restart only when it
					// is confirmed.
					if (tmp == eCopySOResult.kError_OverrideInstall || tmp == eCopySOResult.kError_BinaryPatch_MD5 || tmp == eCopySOResult.kError_Logic_MD5 || tmp == eCopySOResult.kError_Metadata_MD5 || tmp == eCopySOResult.kError_Metadata_Invalid)
					{
						Utile.setCloseTime(MobaGameUnityActivity.mStaticActivity, 0, "tmpCloseTime.dat");

						try{
							File file = new File(mExtractorPath);
							if (file.exists()){
								file.delete();
							}
						}catch (Throwable t){ }

						if (Utile.isDebug()) {
							final String strErrorMsg = tmp.toString();
							MobaGameUnityActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									new PromptDialog(MobaGameUnityActivity.this).setDialogType(4)
											.setAnimationEnable(true)
											.setContentText(strErrorMsg)
											.setPositiveListener(R.string.button_ok, new PromptDialog.OnPositiveListener() {
												@Override
												public void onClick(PromptDialog dialog) {
													Utile.SendTag2Activity(MobaGameUnityActivity.mStaticActivity, 2000, MobaGameMainActivityWithExtractor.class);
													killMe();
												}
											}).show();
								}
							});
						}else{
							Utile.SendTag2Activity(MobaGameUnityActivity.mStaticActivity, 2000, MobaGameMainActivityWithExtractor.class);
							killMe();
						}
						return;
					}
				}

				// Copy failures such as kError_Logic_Copy or kError_Metadata_Copy arrive here and
				// end in ShowNoSpaceError.
				if (mkH != null) {
					Message msg = mkH.obtainMessage();
					msg.what = SetupResultHandler.MSG_SETUP;
					// The result crosses threads as its ordinal and is turned back into the enum
					// with eCopySOResult.fromInt.
					msg.obj = tmp.ordinal();
					mkH.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Static, and holds the activity only through a WeakReference, so a queued message does not
	 * keep a destroyed activity reachable. If the activity has been collected, the message is
	 * dropped.
	 */
	private static class SetupResultHandler extends Handler
    {
    	private static final int MSG_SETUP = 0;
    	private WeakReference<MobaGameUnityActivity> target; 
    	
    	protected SetupResultHandler(MobaGameUnityActivity host) { target = new WeakReference<MobaGameUnityActivity>(host); }
    	
    	@Override
		public void handleMessage(Message msg) 
    	{
    		switch (msg.what) 
    		{
				case MSG_SETUP:
				{
					MobaGameUnityActivity host = target.get();
					if (null != host){
						// msg.obj is the boxed ordinal from preSetup. It goes through a string and
						// parseInt back to an int.
						cpSo2AppLib = eCopySOResult.fromInt(Integer.parseInt(msg.obj.toString()));
						// The error case needs both conditions, so non-Repack backends always call
						// startGame.
						if (host.mScriptingBackend == kScriptingBackendRepackIL2CPP && cpSo2AppLib != eCopySOResult.kError_None){
							host.ShowNoSpaceError("MobaGameUnityActivity.H.handleMessage."+cpSo2AppLib.toString());
						}else{
							host.startGame();
						}
					}
					break;
				}
    		}
    	}
    }

	/**
	 * True only after SetupResultHandler has recorded kError_None.
	 */
	public static boolean CopySOToAppLib()
	{
		return (cpSo2AppLib == eCopySOResult.kError_None);
	}

	/**
	 * Static, and works on mStaticActivity. It checks the extractor marker, then override install,
	 * then tries CopyNewSOToAppLib, and otherwise copies the packaged logic library. After the
	 * copy it checks MD5 values from BinaryPatchMD5.xml, syncs UnityData into UnityData_NEW and
	 * validates the metadata. The first failure sets isResultOk to false, so the later checks are
	 * skipped. Any exception from the outer try gives kError_Invalid.
	 */
	public static eCopySOResult CopySOToAppLibImpl()
	{
		eCopySOResult ret = eCopySOResult.kError_Invalid;
		try{
			SDKReportManager.getInstance().reportColdStartApp(mStaticActivity, "Unity-CopySOToAppLibImplStart");

			// Called before any of the checks below.
			DynamicSOLoader.TryToDeletePatches(TAG);

			//检测是否已经解析
			Log.d(TAG, "CopySOToAppLib, CheckIfExtracted...");

			try {
				// An exception while checking the marker is reported and the method continues as
				// if the marker existed.
				File dataPath = new File(mStaticActivity.mExtractorPath);
				if (!dataPath.exists())
				{
					String error = TAG+", CopySOToAppLib, CheckIfExtracted, not exists: "+mStaticActivity.mExtractorPath;
					Log.w(TAG, error);

					SDKReportClient.SendError(error);

					SDKReportManager.getInstance().reportColdStartApp(mStaticActivity, "Unity-CopySOToAppLibImplDone");
					ret = eCopySOResult.kError_WithoutExtracted;
					return ret;
				}
			}catch (Throwable t){
				SDKReportClient.SendError(TAG+", CopySOToAppLib, CheckIfExtracted, Throwable: "+t.toString());
			}


			Log.d(TAG, "CopySOToAppLib, CheckOverrideInstall...");
			// Override install is checked before any copy. A true result stops with
			// kError_OverrideInstall.
			if (AppInfo.checkOverrideInstall(mStaticActivity, false))
			{
				String error = TAG+", CopySOToAppLib, checkOverrideInstall: true";
				Log.w(TAG, error);

				SDKReportClient.SendError(error);

				SDKReportManager.getInstance().reportColdStartApp(mStaticActivity, "Unity-CopySOToAppLibImplDone");
				ret = eCopySOResult.kError_OverrideInstall;
				return ret;
			}
			else if (CopyNewSOToAppLib()){
				// A good update-directory copy returns kError_None at once. The XML MD5 checks
				// below are skipped, and CopyNewSOToAppLib runs its own metadata validation
				// instead.
				SDKReportManager.getInstance().reportColdStartApp(mStaticActivity, "Unity-CopySOToAppLibImplDone");
				ret = eCopySOResult.kError_None;
				return ret;
			}

			// Starts as success; each failed check below replaces it with its own error code.
			ret = eCopySOResult.kError_None;
			final String sUnityDataPath = mStaticActivity.mPersistentAssetsDataPath + "UnityData";
			final String sUnityDataNewPath = mStaticActivity.mPersistentAssetsDataPath + "UnityData_NEW";

			Log.d(TAG, "CopySOToAppLib...");

			//拷贝库文件
			boolean isResultOk = DynamicSOLoader.CopySOToApplib(IL2CPP_SO_NAME, mStaticActivity);
			Log.d(TAG, "CopySOToAppLib, ret: "+ isResultOk);

			// The directory is recorded even when the copy failed.
			Utile.SetSharedPreferences(mStaticActivity, "__Current_Logic_Dir__", DynamicSOLoader.GetDynamicDownloadFolderPath(IL2CPP_SO_NAME), true);

			if (!isResultOk) {
				ret = eCopySOResult.kError_Logic_Copy;
			}else{

				// A stored "1" turns verification off for this run only, because the key is
				// cleared right away.
				boolean isCloseMd5Verify = Utile.GetSharedPreferences(mStaticActivity, "__CloseLibLogicVerify__").equals("1");
				if (isCloseMd5Verify){
					Utile.SetSharedPreferences(mStaticActivity, "__CloseLibLogicVerify__", "", true);
				}

				//读取BinaryPatchMD5.xml中的md5值
				String fileLogicMD5 = "";
				String fileMetadataMD5 = "";
				InputStream in = null;
				try{
					// Relative to the persistent assets path. When the file is absent, both MD5
					// values stay empty.
					String filename = "Document/android/BinaryPatchMD5.xml";
					File file = new File(mStaticActivity.mPersistentAssetsDataPath, filename);
					if(file.exists()){
						//构造文件对象并解析
						in = new FileInputStream(file);
						XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
						parser.setInput(in, "UTF-8");               //设置输入流 并指明编码方式

						int eventType = parser.getEventType();
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:
									String name = parser.getName();
									if(name.equals("root")){
									}else if(name.equals("item")){
										//获取logic和metadata对应的md5值
										String itemValue = parser.getAttributeValue(null,"name");
										// The item name must match exactly, including the platform
										// prefix from DynamicSOLoader. Names are case-sensitive,
										// while the MD5 values are lowercased before they are
										// compared.
										if(itemValue!=null && itemValue.contentEquals("comlibs"+ DynamicSOLoader.GetPrefixFolderNameByPlatform()+"liblogic.bytes")){
											fileLogicMD5 = parser.getAttributeValue(null,"md5");
										} else if(itemValue!=null && itemValue.contentEquals("UnityData/Managed/Metadata/global-metadata.dat")){
											fileMetadataMD5 = parser.getAttributeValue(null,"md5");
										}
									}
									break;
								case XmlPullParser.END_TAG:
									break;
							}
							eventType = parser.next();
						}
						in.close();
					}
			    }catch (Throwable t){
					Log.e(TAG,"CopySOToAppLib, BinaryPatchMD5, Throwable: "+t.toString());
				}

				// Closes the stream in case parsing threw before it was closed inside the try.
				if(in != null){
					try{
						in.close();
					}catch (Throwable t){}
				}

				// With verification off, having both values only triggers an error report. With
				// verification on, an empty value gives kError_BinaryPatch_MD5; with it off, the
				// method goes on.
				if (fileLogicMD5!=null && !fileLogicMD5.isEmpty() &&
						fileMetadataMD5!=null && !fileMetadataMD5.isEmpty()) {

					String error = TAG+", CopySOToAppLib, BinaryPatchMD5, logicMD5: "+fileLogicMD5+", metadataMD5: "+fileMetadataMD5;

					if (Utile.isDebug()){
						Utile.LogDebug(TAG, error);
					}

					if (isCloseMd5Verify) {
						SDKReportClient.SendError(error);
					}
				}else{
					if (!isCloseMd5Verify){
						isResultOk = false;
						ret = eCopySOResult.kError_BinaryPatch_MD5;
					}

					String error = TAG+", CopySOToAppLib, BinaryPatchMD5, logicMD5 is null or empty or metadataMD5 is null or empty";
					Log.e(TAG, error);
					SDKReportClient.SendError(error);
				}

				//校验logic的MD5
				try
				{
					if (isResultOk){
						fileLogicMD5 = fileLogicMD5.toLowerCase();
						fileMetadataMD5 = fileMetadataMD5.toLowerCase();
					}

					// The logic library is not hashed here. The expected MD5 is compared with the
					// value stored under the key MD5(library path) + "_lastCopyFileMD5", which
					// Utile.readFromFile reads.
					if (isResultOk && !isCloseMd5Verify){
						String currentLogicAppLibFullPath = DynamicSOLoader.GetApplibPath("liblogic");
						String lastCopyFileMD5KeyValue = Utile.MD5(currentLogicAppLibFullPath) + "_lastCopyFileMD5";
						String currentLogicMD5 = Utile.readFromFile(mStaticActivity, lastCopyFileMD5KeyValue);
						if (currentLogicMD5!=null){
							currentLogicMD5 = currentLogicMD5.toLowerCase();
						}
						if (Utile.isDebug()) {
							Log.d(TAG, "CopySOToAppLib, currentLogicMD5: "+currentLogicMD5+", currentLogicAppLibFullPath: "+currentLogicAppLibFullPath);
						}

						// A missing stored value counts as a mismatch.
						if (currentLogicMD5==null || !currentLogicMD5.contentEquals(fileLogicMD5)){
							isResultOk = false;
							ret = eCopySOResult.kError_Logic_MD5;

							String error = TAG+", CopySOToAppLib, currentLogicMD5: "+(currentLogicMD5==null?"null":currentLogicMD5)+", logicMD5: "+fileLogicMD5;
							Log.e(TAG, error);
							SDKReportClient.SendError(error);
						}
					}

					// The metadata in UnityData is hashed now and compared with the XML value. For
					// example XML "ab12" and file "AB12" match after lowercasing.
					final String sCurrentPersistentDataPath = mStaticActivity.mPersistentAssetsDataPath;
					if (isResultOk)
					{
						String fileMetadataMD5Current = Utile.FileMD5(sCurrentPersistentDataPath+"UnityData/Managed/Metadata/global-metadata.dat", null);
						if (fileMetadataMD5Current!=null){
							fileMetadataMD5Current = fileMetadataMD5Current.toLowerCase();
						}
						if (Utile.isDebug()){Log.d(TAG, "CopySOToAppLib, currentMetadataMD5: "+fileMetadataMD5Current);}

						// When it matches, or verification is off, UnityData is copied into
						// UnityData_NEW only if the MD5 there differs or cannot be read. For
						// example UnityData "ab12" with UnityData_NEW "ff00" deletes UnityData_NEW
						// and copies it again.
						if (isCloseMd5Verify || (fileMetadataMD5Current!=null && fileMetadataMD5Current.contentEquals(fileMetadataMD5))){
							//如果MD5符合那么更新到UnityData_NEW目录
							String fileMetadataMD5CurrentNew = Utile.FileMD5(sCurrentPersistentDataPath+"UnityData_NEW/Managed/Metadata/global-metadata.dat", null);
							if (fileMetadataMD5CurrentNew!=null){
								fileMetadataMD5CurrentNew = fileMetadataMD5CurrentNew.toLowerCase();
							}
							if (Utile.isDebug()){Log.d(TAG, "CopySOToAppLib, currentMetadataNEWMD5: "+fileMetadataMD5CurrentNew);}

							if (fileMetadataMD5CurrentNew==null || !fileMetadataMD5CurrentNew.contentEquals(fileMetadataMD5Current))
							{
								File fromPath = new File(sUnityDataPath);
								File toPath = new File(sUnityDataNewPath);
								// The old directory must be deleted first. If that fails, the
								// result is kError_Metadata_Delete and no copy is tried.
								if (Utile.tryDeleteDirectory("setupIL2CPP", toPath))
								{
									if (!Utile.tryCopyDirectory("setupIL2CPP", fromPath, toPath))
									{
										isResultOk = false;
										ret = eCopySOResult.kError_Metadata_Copy;
									}else{
										String error = TAG+", CopySOToAppLib, copy global-metadata.dat, FROM: "+fromPath.getAbsolutePath()+", TO: "+toPath.getAbsolutePath();
										Log.d(TAG, error);
										SDKReportClient.SendError(error);
									}
								}else{
									isResultOk = false;
									ret = eCopySOResult.kError_Metadata_Delete;
								}
							}
						}else{
							isResultOk = false;
							ret = eCopySOResult.kError_Metadata_MD5;

							String error = TAG+", CopySOToAppLib, currentMetadataMD5: "+(fileMetadataMD5Current==null?"null":fileMetadataMD5Current)+", metadataMD5: "+fileMetadataMD5;
							Log.e(TAG, error);
							SDKReportClient.SendError(error);
						}
					}
				}catch (Throwable t){
					// An exception here is only logged. ret and isResultOk keep whatever value
					// they had when it was thrown.
					Log.e(TAG, "CopySOToAppLib, MD5, Throwable: "+t.toString());
				}
			}

			// Final validation runs only when every earlier step passed, and its failure gives
			// kError_Metadata_Invalid.
			if (isResultOk) {
				if (!UnityMetadata.checkMD5Validate(mStaticActivity.mPersistentAssetsDataPath, sUnityDataPath)) {
					ret = eCopySOResult.kError_Metadata_Invalid;
				}
			}

			SDKReportManager.getInstance().reportColdStartApp(mStaticActivity, "Unity-CopySOToAppLibImplDone");
		}catch (Throwable t){
			Log.e(TAG, "CopySOToAppLib, Throwable: "+t.toString());
			SDKReportManager.getInstance().reportColdStartApp(mStaticActivity, "Unity-CopySOToAppLibImplDone");
			ret = eCopySOResult.kError_Invalid;
		}

		return ret;
	}

	/**
	 * Installs a newer logic library and UnityData from the stored __New_Logic_Dir__. That
	 * directory must contain both comlibs and UnityData, or the method returns false so the caller
	 * uses the packaged copy. On success, UnityData_NEW is backed up once, replaced, and the
	 * library path is recorded as __Current_Logic_Dir__.
	 */
	private static boolean CopyNewSOToAppLib()
	{
		Log.d(TAG, "CopyNewSOToAppLib...");
		SDKReportManager.getInstance().reportColdStartApp(mStaticActivity, "Unity-CopyNewSOToAppLibStart");

		boolean isResultOk = false;
		String sNewUnityDataPath = null;
		String currentLogicAppLibFullPath = "";

		try{
			//更新到最新的liblogic > UnityData
			String sLogicBasePath = Utile.GetSharedPreferences(mStaticActivity, "__New_Logic_Dir__", "");
			// Empty after setupIL2CPP has seen native code 2006, which turns this path off.
			if (null == sLogicBasePath || sLogicBasePath.isEmpty()){
				Log.w(TAG, "CopyNewSOToAppLib, NOT exists: "+sLogicBasePath);
				return false;
			}
			File fromPath0 = new File(sLogicBasePath, "comlibs");
			if (!fromPath0.exists()){
				Log.w(TAG, "CopyNewSOToAppLib, comlibs NOT exists: "+fromPath0.getAbsolutePath());
				return false;
			}
			File fromPath = new File(sLogicBasePath, "UnityData");
			if (!fromPath.exists()) {
				Log.w(TAG, "CopyNewSOToAppLib, UnityData NOT exists: " + fromPath.getAbsolutePath());
				return false;
			}
			sNewUnityDataPath = fromPath.getAbsolutePath();

		    // Plain string concatenation, so the platform prefix must supply any separators around
		    // the name.
		    currentLogicAppLibFullPath = fromPath0.getAbsolutePath() + DynamicSOLoader.GetPrefixFolderNameByPlatform() + IL2CPP_SO_NAME +".bytes";
			String targetLibLogicFullPath = DynamicSOLoader.GetApplibPath(IL2CPP_SO_NAME);
			
			// Everything below depends on the library copy. If it fails, isResultOk stays false.
			if (DynamicSOLoader.CopySdcardFile(currentLogicAppLibFullPath, targetLibLogicFullPath)){
				String error = "CopyNewSOToAppLib, setupIL2CPP, copy new comlibs, FROM: "+currentLogicAppLibFullPath+", TO: "+targetLibLogicFullPath;
				Log.d(TAG, error);
				SDKReportClient.SendError(error);

				//备份UnityData_NEW
				final String sUnityDataNewPath = mStaticActivity.mPersistentAssetsDataPath + "UnityData_NEW";
				File fromPath2 = new File(sUnityDataNewPath);
				File toPath2 = new File(sUnityDataNewPath+"_Backup");
				// The backup is made only once. An existing UnityData_NEW_Backup is never
				// overwritten.
				if (!toPath2.exists()){
					if (Utile.tryCopyDirectory("setupIL2CPP", fromPath2, toPath2)){
						error = "CopyNewSOToAppLib, setupIL2CPP, back up UnityData_NEW, FROM: "+fromPath2.getAbsolutePath()+", TO: "+toPath2.getAbsolutePath();
						Log.d(TAG, error);
						SDKReportClient.SendError(error);
					}
				}

				// If deleting or copying fails here, the new library is already in place but the
				// method returns false, and the caller then runs the regular copy.
				if (Utile.tryDeleteDirectory("setupIL2CPP", fromPath2))
				{
					if (Utile.tryCopyDirectory("setupIL2CPP", fromPath, fromPath2)){
						Utile.SetSharedPreferences(mStaticActivity, "__Current_Logic_Dir__", currentLogicAppLibFullPath, true);
						isResultOk = true;

						error = "CopyNewSOToAppLib, setupIL2CPP, copy new UnityData_NEW, FROM: "+fromPath.getAbsolutePath()+", TO: "+fromPath2.getAbsolutePath();
						Log.d(TAG, error);
						SDKReportClient.SendError(error);
					}
				}
			}
		} catch (Throwable t) {
			String error = "CopyNewSOToAppLib, Throwable: "+t.toString();
			Log.e(TAG, error);
		}

		// The non-short-circuit & runs the metadata validation even when the copy already failed.
		isResultOk = UnityMetadata.checkMD5Validate(mStaticActivity.mPersistentAssetsDataPath, sNewUnityDataPath) & isResultOk;

		SDKReportManager.getInstance().reportColdStartApp(mStaticActivity, "Unity-CopyNewSOToAppLibDone");
		return isResultOk;
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationRepeat(Animation animation) {}
	/**
	 * After the fade-in, the fade-out starts and preSetup runs unless it already ran. After the
	 * fade-out, the splash layout is hidden and removed, then the Java splash video may start. If
	 * StopSplashScreen has already removed the layout, the method returns at the top.
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{
		if (mViewSlpash == null) return;
		
		try{
			// Compared by identity. The field is cleared right after, so the branch runs once.
			if (animation == mAnimationFadeIn){
				SDKReportManager.getInstance().reportColdStartApp(this, "Unity-AnimationFadeIn");

				mAnimationFadeIn.setAnimationListener(null);
				mAnimationFadeIn = null;
				mViewSlpash.startAnimation(mAnimationFadeOut);

				String preSetup = Utile.GetSharedPreferences(this, "__PreSetupWhenShowSplashScreen__");
				if (preSetup.equals("1")) {
					return;
				}else{
					preSetup();
				}
			}
			else if (animation == mAnimationFadeOut){
				SDKReportManager.getInstance().reportColdStartApp(this, "Unity-AnimationFadeOut");

				mAnimationFadeOut.setAnimationListener(null);
				mAnimationFadeOut = null;
				mViewSlpash.setAlpha(0.0f);
				mViewSlpash.setVisibility(View.INVISIBLE);
				ViewParent viewParent = mViewSlpash.getParent();
				if (viewParent !=null){
					ViewGroup parentGroup = (ViewGroup) viewParent;
					parentGroup.removeView(mViewSlpash);
				}
				
				// Plays only when the matching preference is "1"; otherwise startup goes on
				// without a video.
				PlaySplashVideoFromJava();
			}
			else{
				if (Utile.isDebug()) {Log.d(TAG, "SplashScreen, onAnimationEnd: "+animation.toString());}
			}
		} catch (Throwable t) {
			String error = TAG+", SplashScreen, onAnimationEnd, Throwable: "+t.toString();
			Log.e(TAG, error);
			SDKReportClient.SendError(error);
		}
	}

	/**
	 * Dereferences mStaticActivity without a check, so it must be called after onCreate.
	 */
	public static void InitMultiNetwork(){
		MultiNetworkUtility.init(mStaticActivity);
	}
	
	/**
	 * The "CSharp" tag also marks cold start as done and counts toward the two calls that turn off
	 * cold-start reporting.
	 */
	public static void StopSplashScreenFromCSharp()	{
		if (mStaticActivity == null){
			return;
		}
		mStaticActivity.StopSplashScreen("CSharp");
	}

	public static boolean IsSplashVedioPlaying(){
		if (mStaticActivity == null){
			return false;
		}
		return mStaticActivity.mIsSplashVedioPlaying;
	}

	/**
	 * Gated by the stored flag "1". It sets mIsSplashVedioPlayFromJava at once, then about 1
	 * second later plays Audio/android/splash.mp4 on the UI thread, unless C# has already stopped
	 * the splash. It calls the private overload directly, so mIsSplashVedioPlaying and the
	 * callback names are left as they are.
	 */
	public void PlaySplashVideoFromJava()
	{
		if (!Utile.GetSharedPreferences(this, "__PlaySplashVideoJava__").equals("1")){
			return;
		}
		
		mIsSplashVedioPlayFromJava = true;

		// Handler bound to the caller's looper; here that is the UI thread inside onAnimationEnd.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mStaticActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Checked when the delayed runnable fires, not when it was scheduled.
						if (_isColdStartAppDone)
							return;

						SDKReportManager.getInstance().reportColdStartApp(MobaGameUnityActivity.mStaticActivity, "Java-PlaySplashVideo");

						mStaticActivity.PlaySplashVideo("Audio/android/", "splash.mp4");
					}
				});
			}
		}, 1000);
	}
	
	/**
	 * 供C#层调用，记录播放结束后的回调对象和函数
	 * @return 是否播放结束
	 */
	public static boolean GetSplashVideoFinished(String callbackObjectName, String callbackFunction){
		// Lets C# poll: it records where the end-of-video callback should go and returns whether
		// the video already ended. A video that ends after this call sends the callback as long as
		// both names are non-empty.
		MobaGameUnityActivity.mStaticActivity.mSplashVideoCallbackObjectName = callbackObjectName;
		MobaGameUnityActivity.mStaticActivity.mSplashVideoCallbackFunction = callbackFunction;
		return MobaGameUnityActivity.mStaticActivity.mIsSplashVideoFinished;
	}
	
	/**
	 * 播放指定文件夹、文件名的视频，实际播放在UI线程执行
	 */
	public static void PlaySplashVideo(final String videoFolder,final String videoName, final String callbackObjectName, final String callbackFunction)
	{
		// Folder and file name are required. Missing callback names are only logged, and the video
		// then ends without a Unity message.
		if (videoFolder== null || videoFolder.isEmpty()){
			Log.w(TAG, "SplashScreen, PlaySplashVideo, videoFolder is null or empty");
			return;
		}
		if (videoName== null || videoName.isEmpty()){
			Log.w(TAG, "SplashScreen, PlaySplashVideo, videoName is null or empty");
			return;
		}

		if (callbackObjectName== null || callbackObjectName.isEmpty()){
			Log.w(TAG, "SplashScreen, PlaySplashVideo, callbackObjectName is null or empty");
		}
		if (callbackFunction== null || callbackFunction.isEmpty()){
			Log.w(TAG, "SplashScreen, PlaySplashVideo, callbackFunction is null or empty");
		}
		
		if (mStaticActivity == null){
			Log.w(TAG, "SplashScreen, PlaySplashVideo, unityActivity is null");
			return;
		}
		
		// Rejects overlapping requests. The flag is set on the calling thread before the UI post,
		// so a second caller sees it at once.
		if (mStaticActivity.mIsSplashVedioPlaying){
			Log.w(TAG, "SplashScreen, PlaySplashVideo, is playing...");
			return;
		}
		mStaticActivity.mIsSplashVedioPlaying = true;

		mStaticActivity.runOnUiThread(new Runnable() {
			public void run() {
				SDKReportManager.getInstance().reportColdStartApp(MobaGameUnityActivity.mStaticActivity, "Unity-PlaySplashVideo");

				mStaticActivity.mSplashVideoCallbackObjectName = callbackObjectName;
				mStaticActivity.mSplashVideoCallbackFunction = callbackFunction;

				mStaticActivity.PlaySplashVideo(videoFolder, videoName);
			}
		});
	}
	
	/**
	 * Runs on the UI thread and sets up one video at a time, refusing when either view still
	 * exists. It places a black full-screen image under a VideoView drawn on top, starts a
	 * 15-second timer that forces the finish, and sets the path 10 ms later. Each end path
	 * (completion, error, timeout, failure) goes to FinishSplashVideo, whose guard lets only the
	 * first one act.
	 */
	private void PlaySplashVideo(String videoFolder, String videoName)
	{		
		if (mSplashImageView!=null)
		{
			Log.e(TAG, "SplashScreen, PlaySplashVideo, imageView is not null");
			return;
		}
		if (mSplashVideoView!=null)
		{
			Log.e(TAG, "SplashScreen, PlaySplashVideo, videoView is not null");
			return;
		}
		
		Log.d(TAG, "SplashScreen, PlaySplashVideo, mIsSplashVideoFinished: "+mIsSplashVideoFinished);
		// Reset for each new video so the finish guard accepts one more finish.
		mIsSplashVideoFinished = false;
		try
		{
			//取视频文件路径
			final String videoPath = GetVideoRealPath(videoFolder,videoName);
			// A missing file finishes at once, with the callback rules of the one-argument
			// FinishSplashVideo.
			if (videoPath == null || videoPath.isEmpty()){
				Log.w(TAG, "SplashScreen, PlaySplashVideo, videoPath is null or empty");
				FinishSplashVideo("PlaySplashVideo-PathEmpty");
				return;
			}

			try{
				// The timer is never cancelled. After a normal end it still fires, and
				// FinishSplashVideo returns early because the flag is already set.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						FinishSplashVideo("PlaySplashVideo-Timer");
					}
				}, 15 * 1000);
			}catch(Throwable t){
				Log.e(TAG, "SplashScreen, PlaySplashVideo, Throwable2: "+t.toString());
			}

			//创建布局
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
			params.gravity = Gravity.CENTER;
			params.topMargin = 0;
			params.bottomMargin = 0;
			// Opaque black layer so nothing behind it shows while the video loads.
			mSplashImageView = new ImageView(this);
			mSplashImageView.setBackgroundColor(Color.BLACK);
			mSplashImageView.setVisibility(View.VISIBLE);
			mSplashImageView.setAlpha(1.0f);
			addContentView(mSplashImageView,params);

			FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(-1, -1);
			param2.gravity = Gravity.CENTER;
			param2.topMargin = 0;
			param2.bottomMargin = 0;
			// Built with the application context. That matches the audio service redirect in
			// attachBaseContext while mIsSplashVedioPlaying is set.
			mSplashVideoView = new VideoView(getApplicationContext());
			mSplashVideoView.setAlpha(1.0f);
			// Puts the video surface above the window so it covers the splash layout.
			mSplashVideoView.setZOrderOnTop(true);	//MediaPlayer置顶
			mSplashVideoView.setZOrderMediaOverlay(true);
			addContentView(mSplashVideoView,param2);

			mSplashVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.d(TAG, "SplashScreen, PlaySplashVideo, onPrepared");

					// Cleared before start, so preparation starts playback and removes the splash
					// only once.
					mSplashVideoView.setOnPreparedListener(null);

					mSplashVideoView.start();

					// Removes the splash layout only once the video can draw, so no blank frame
					// appears between the two.
					StopSplashScreen("PlaySplashVideo-onPrepared");
				}
			});

			mSplashVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.d(TAG, "SplashScreen, PlaySplashVideo, onCompletion");
					FinishSplashVideo("PlaySplashVideo-onCompletion");
				}
				
			});
			
			mSplashVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){
				@Override
				public boolean onError(MediaPlayer mp, int what,int extra) 
				{
					String error = TAG+", SplashScreen, PlaySplashVideo, onError, what: "+what+", extra: "+extra;
					Log.w(TAG,error);
					SDKReportClient.SendError(error);
					
					FinishSplashVideo("PlaySplashVideo-onError");
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});

			// Drops a runnable left from an earlier setup before replacing the handler.
			if (mSplashVideoHandler != null && mSplashVideoRunnable != null){
				mSplashVideoHandler.removeCallbacks(mSplashVideoRunnable);
			}
			mSplashVideoHandler = new Handler(Looper.getMainLooper());
			mSplashVideoRunnable = new Runnable(){

				@Override
				public void run()
				{
					try
					{
						mSplashVideoView.setVideoPath(videoPath);
					}
					catch(Throwable t)
					{
						Log.e(TAG, "SplashScreen, PlaySplashVideo, Throwable3: "+t.toString());
						FinishSplashVideo("PlaySplashVideo-Throwable3");
					}
				}
				
			};
			// setVideoPath is deferred to the main looper. onPause or RemoveAllSplashVideo can
			// cancel it before it runs.
			mSplashVideoHandler.postDelayed(mSplashVideoRunnable,10);
		}
		catch(Throwable t)
		{
			String error = TAG+", SplashScreen, PlaySplashVideo, Throwable1: "+t.toString();
			Log.e(TAG, error);
			SDKReportClient.SendError(error);
			FinishSplashVideo("PlaySplashVideo-Throwable1");
		}
	}
	
	
	/**
	 * Returns the file under the persistent assets path, copying it from the assets on first use.
	 * Folder and name are joined without a separator, so the folder must end with '/', as in
	 * "Audio/android/" + "splash.mp4". Any failure returns "".
	 */
	private String GetVideoRealPath(String videoFolder, String videoName)
	{
		try
		{		
			// The folder is created so CopyAsset has a place to write.
			File fromPath = new File(mPersistentAssetsDataPath,videoFolder);
			if(!fromPath.exists()){
				fromPath.mkdirs();
			}
			
			// An earlier copy is reused without any check of its content.
			File toPath0 = new File(fromPath.getAbsolutePath(), videoName);
			if(toPath0.exists()){
				return toPath0.getAbsolutePath();
			}else{

				String assetName = videoFolder+videoName;
				if (FileUtile.IsFileExist(assetName))
				{
					boolean isOk = Utils.CopyAsset(getAssets(),assetName,fromPath.getAbsolutePath(),videoName);
					if (isOk){
						File toPath = new File(fromPath.getAbsolutePath(), videoName);
						if(toPath.exists()){
							return toPath.getAbsolutePath();
						}else{
							Log.w(TAG,"SplashScreen, GetVideoRealPath, not exists file: " + toPath.getAbsolutePath());
						}
					}
				}else{
					Log.w(TAG,"SplashScreen, GetVideoRealPath, not exists asset: " + assetName);
				}

			}
		} catch (Throwable t){
			Log.e(TAG,"SplashScreen, GetVideoRealPath, Throwable: "+t.toString());
		}

		return "";
	}

	private void FinishSplashVideo(String tag){
		// The Unity callback is skipped only for a Java-started video with no callback names
		// stored. Not started from Java gives true. Started from Java with no names gives false.
		// Started from Java after GetSplashVideoFinished stored names gives true.
		boolean isNeedCallbackUnity = ((!mIsSplashVedioPlayFromJava) || !TextUtils.isEmpty(mSplashVideoCallbackObjectName) || !TextUtils.isEmpty(mSplashVideoCallbackFunction));//发送通知给Unity
		MobaGameUnityActivity.this.FinishSplashVideo(tag, isNeedCallbackUnity);
	}
	
	private void FinishSplashVideo(String tag , final boolean isNeedCallbackUnity)
	{
		if (tag == null) tag = "";
		Log.d(TAG, "SplashScreen, FinishSplashVideo, tag: "+tag+", callUnity: "+isNeedCallbackUnity+", mIsSplashVideoFinished: "+mIsSplashVideoFinished+", mIsSplashVedioPlaying: "+mIsSplashVedioPlaying);
		
		// The finished flag is checked and set under a lock before the UI post, so concurrent
		// finishers (timer, completion, error) produce only one cleanup and one callback.
		synchronized (this) {
			if ( mIsSplashVideoFinished ) {
				return;
			}
			mIsSplashVideoFinished = true;
		}

		// The cleanup runs on the UI thread because the timer and error paths may call this from
		// other threads.
		MobaGameUnityActivity.this.runOnUiThread(new Runnable()
        {
			public void run()
			{
				SDKReportManager.getInstance().reportColdStartApp(mStaticActivity, "Unity-FinishSplashVideo");

				// One of the two calls that turn off cold-start reporting.
				CheckColdStartReportDone();
				
				//退出播放,清空播放器回收资源
				RemoveAllSplashVideo();
				mIsSplashVedioPlaying = false;

				// The message also needs both names non-empty, so a true flag alone sends nothing.
				if (isNeedCallbackUnity){
					if (mSplashVideoCallbackObjectName!=null && !mSplashVideoCallbackObjectName.isEmpty()
							&& mSplashVideoCallbackFunction!=null && !mSplashVideoCallbackFunction.isEmpty()){
						try{
							UnityPlayer.UnitySendMessage(mSplashVideoCallbackObjectName, mSplashVideoCallbackFunction, "");
						}catch (Throwable t){
							Log.e(TAG, "SplashScreen, FinishSplashVideo, UnitySendMessage Throwable: "+t.toString());
						}
					}
				}

				// Listeners are told even when the Unity callback is suppressed, as it is from
				// onDestroy and onResume.
				if(m_vkGameActivityEventListener!=null) {
					for (int i = 0; i < m_vkGameActivityEventListener.size(); i++) {
						try {
							Log.d(TAG, "SplashScreen, FinishSplashVideo, i: " + (i + 1));
							m_vkGameActivityEventListener.get(i).onSplashPlayFinished();
						}catch (Throwable t){
							Log.e(TAG, "SplashScreen, FinishSplashVideo, i: " + (i + 1)+", Throwable: "+t.toString());
						}
					}
				}
			}
        });
	}
	
	/**
	 * Must run on the UI thread. It cancels the pending setVideoPath and removes the listeners
	 * before stopPlayback, so stopping cannot trigger another callback. Then it hides and detaches
	 * both views, clears the fields so a new video can be set up, and asks for a GC.
	 */
	private void RemoveAllSplashVideo() {//移除所有播放视频的相关内容
		if ((null!= mSplashVideoHandler)&&(null!= mSplashVideoRunnable))//匹配清除Handler
		{
			mSplashVideoHandler.removeCallbacks(mSplashVideoRunnable);
		}

		mSplashVideoRunnable = null;
		mSplashVideoHandler = null;

		try{
		//清除视频播放
		if (mSplashVideoView !=null)
		{
			// Removed first so that stopping playback does not fire completion or error into
			// FinishSplashVideo again.
			mSplashVideoView.setOnPreparedListener(null);
			mSplashVideoView.setOnCompletionListener(null);
			mSplashVideoView.setOnErrorListener(null);
			
			try {
				mSplashVideoView.stopPlayback();
			}catch (Throwable t){
				Log.e(TAG, "SplashScreen, RemoveAllSplashVideo, videoView Throwable1: "+t.toString());
			}

			mSplashVideoView.setAlpha(0f);
			mSplashVideoView.setVisibility(View.INVISIBLE);
			ViewParent parent = mSplashVideoView.getParent();
			if (parent !=null){
				ViewGroup parentGroup = (ViewGroup) parent;
				parentGroup.removeView(mSplashVideoView);
			}else {
				Log.w(TAG, "SplashScreen, RemoveAllSplashVideo, remove videoView from parent: null");
			}
			mSplashVideoView = null;
		}
		}catch (Throwable t){
			Log.e(TAG, "SplashScreen, RemoveAllSplashVideo, videoView Throwable: "+t.toString());
		}

		try {
			if (mSplashImageView != null) {
				mSplashImageView.setAlpha(0f);
				mSplashImageView.setVisibility(View.INVISIBLE);
				ViewParent parent = mSplashImageView.getParent();
				if (parent != null) {
					ViewGroup parentGroup = (ViewGroup) parent;
					parentGroup.removeView(mSplashImageView);
				} else {
					Log.w(TAG, "SplashScreen, RemoveAllSplashVideo, remove imageView from parent: null");
				}
				mSplashImageView = null;
			}
		} catch (Throwable t){
			Log.e(TAG, "SplashScreen, RemoveAllSplashVideo, imageView Throwable: "+t.toString());
		}
		// Only a request; the runtime decides whether to collect.
		System.gc(); //释放资源
	}
	
	private void StopSplashScreen(String tag) //隐藏启动界面并释放资源
	{
		if (tag == null) tag = "";
		Log.d(TAG, "SplashScreen, StopSplashScreen, tag: "+tag);
		
		// Only the C# caller marks cold start as done. It happens 10 ms later and also counts one
		// of the two checks that end cold-start reporting.
		if (tag.equals("CSharp"))
		{
			SDKReportManager.getInstance().reportColdStartApp(mStaticActivity, "Unity-StopSplashVideo");

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					_isColdStartAppDone = true;
					SDKReportManager.getInstance().reportColdStartApp(mStaticActivity, "Unity-ColdStartAppDone");

					CheckColdStartReportDone();
				}
			}, 10);
		}
		
		// The layout removal is always posted, so it can be called from any thread and is
		// idempotent because every field is checked for null and then cleared.
		MobaGameUnityActivity.this.runOnUiThread(new Runnable()
        {
			public void run()
			{
				if (mAnimationFadeIn != null)
				{
					// The listener is removed before cancel, because cancel calls onAnimationEnd.
					// That call would otherwise start the fade-out, preSetup or the Java video.
					mAnimationFadeIn.setAnimationListener(null);
					mAnimationFadeIn.cancel();
					mAnimationFadeIn = null;
				}
				if (mAnimationFadeOut != null)
				{
					mAnimationFadeOut.setAnimationListener(null);
					mAnimationFadeOut.cancel();
					mAnimationFadeOut = null;
				}
				
				if (mViewSlpash != null)
				{
					try{
						mViewSlpash.setAlpha(0.0f);
						mViewSlpash.setVisibility(View.INVISIBLE);
						ViewParent parent = mViewSlpash.getParent();
						if (parent !=null){ 
							ViewGroup parentGroup = (ViewGroup) parent;
							parentGroup.removeView(mViewSlpash);
						}
					}catch (Throwable t){
						String error = TAG+", SplashScreen, StopSplashScreen, Throwable: "+t.toString();
						Log.e(TAG, error);
						SDKReportClient.SendError(error);
					}
					mViewSlpash = null;
				}
			}
        });
	}


	/**
	 * Writes the enabled state only when it changes. A component that was never set reports the
	 * default state, which differs from both targets, so the first call always writes.
	 * DONT_KILL_APP keeps the process running after the change.
	 */
	public static void setComponentEnabled(Context context,String componentName, boolean enable) throws IllegalArgumentException {
		PackageManager pm = context.getPackageManager();
		ComponentName name = new ComponentName(context, componentName);
		int oldMode = pm.getComponentEnabledSetting(name);
		int newMode = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		if (oldMode != newMode) {
			pm.setComponentEnabledSetting(name, newMode, PackageManager.DONT_KILL_APP);
		}
	}

	/**
	 * On API 28 and above, a process whose name differs from the package name must use its own
	 * WebView data directory. The suffix is the process name and is set once per instance. The
	 * framework throws if a WebView was already created in this process; that exception is caught
	 * and logged.
	 */
	private void initWebViewSetting() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if (mIsWebViewDataDirSet) {
				return;
			}
			mIsWebViewDataDirSet = true;

			String processName = Util.getProcessName(this);
			String packageName = this.getPackageName();
			// The default process keeps the default WebView directory.
			if (!packageName.equals(processName)) {
				//判断不等于默认进程名称
				try {
					WebView.setDataDirectorySuffix(processName);
				} catch (Exception e){
					Log.e(TAG, "initWebViewSetting, Exception: "+e.toString());
				}

			}
		}
	}
	/**
	 * A stored "1" or "2" is used once and reset to "0", so it affects one launch. For example "2"
	 * gives enableMTRendering = 2 now and 0 next time. Any other value gives 0.
	 */
	private void CheckOpenMultiThreadRending()
	{
		try {
			int isMTRendering = 0;
			String tmpMultiThreadRendingRetryTimes = Utile.GetSharedPreferences(this, "_MULTITHREAD_RENDING_");
			if (tmpMultiThreadRendingRetryTimes.equals("1")) {
				isMTRendering = 1;
				Utile.SetSharedPreferences(this, "_MULTITHREAD_RENDING_", "0");
			} else if (tmpMultiThreadRendingRetryTimes.equals("2")) {
				isMTRendering = 2;
				Utile.SetSharedPreferences(this, "_MULTITHREAD_RENDING_", "0");
			} else {
				isMTRendering = 0;
			}
			Log.d(TAG, "Engine, CheckOpenMultiThreadRending: " + isMTRendering);
			// Static field on UnityPlayer, so the instance argument is null.
			Field j = UnityPlayer.class.getField("enableMTRendering");
			int colorSpaceLinearInt = isMTRendering;
			j.set(null, colorSpaceLinearInt);
		} catch (Exception e) {
			Log.e(TAG, "CheckOpenMultiThreadRending, Exception: "+e.toString());
		}
	}

	/**
	 * Same one-shot pattern: a stored "1" gives 1 for this launch and is reset to "0"; anything
	 * else gives 0.
	 */
	private void CheckColorSpaceLinear()
	{
		try {
			boolean isColorSpaceLinear = false;
			if (Utile.GetSharedPreferences(this, "_COLOR_SPACE_LINEAR_").equals("1")) {
				isColorSpaceLinear = true;
				Utile.SetSharedPreferences(this, "_COLOR_SPACE_LINEAR_", "0");
			} else {
				isColorSpaceLinear = false;
			}
			int colorSpaceLinearInt = (isColorSpaceLinear == true) ? 1 : 0;
			Log.d(TAG, "Engine, CheckColorSpaceLinear: " + colorSpaceLinearInt);
			Field j = UnityPlayer.class.getField("enableColorspaceLinear");
			j.set(null, colorSpaceLinearInt);
		} catch (Exception e) {
			Log.e(TAG, "CheckColorSpaceLinear, Exception: "+e.toString());
		}
	}

	/**
	 * Runs only when the color-space check key has a value. The blit type is 2 when any enabled
	 * condition holds: linear color space, API below 19, or an emulator. Each condition is enabled
	 * by any stored value other than "0", the empty string included. Otherwise it is 1. All three
	 * keys are then cleared, so a new value must be stored before each launch.
	 */
	private void CheckBlitType()
	{
		try
		{
			String str = Utile.GetSharedPreferences(this, CHECK_COLOR_SPACE_LINEAR, "");
			// The remaining checks, and clearing the other two keys, are skipped when this key is
			// empty.
			if (str.equals("")) {
				return;
			}

			boolean lastSpaceLinearStatus = false;
			int blitType = 1;
			try {
				// Reads the value CheckColorSpaceLinear just wrote, so that method must run first.
				// The field is static, so the still-null mUnityPlayer is ignored.
				lastSpaceLinearStatus = UnityPlayer.class.getField("enableColorspaceLinear").get(mUnityPlayer).toString().equals("1");
			} catch (Exception e) {
				Log.e(TAG, "CheckBlitType, Exception1: "+e.toString());
			}
			boolean unnerAndroid19 = (Utile.GetAndroidVersionCode() < 19);
			boolean isemulator = Utils.CheckEmulator() || AndroidUtile.IsEmulatorX86();
			
			// Example: CHECK_COLOR_SPACE_LINEAR holds "1" and enableColorspaceLinear is 1, so the
			// blit type is 2 whatever the other two keys hold.
			if ( (!Utile.GetSharedPreferences(this, CHECK_COLOR_SPACE_LINEAR, "").equals("0") && lastSpaceLinearStatus)
				|| ( !Utile.GetSharedPreferences(this, CHECK_UNDERANDROID19, "").equals("0") && unnerAndroid19 )
				|| ( !Utile.GetSharedPreferences(this, CHECK_EMULATOR, "").equals("0") && isemulator )
			) 
			{
				blitType = 2;
			}

			Log.d(TAG, "Engine, CheckBlitType: " + blitType);
			Field j = UnityPlayer.class.getField("blitType");
			j.set(null, blitType);
			// 重置状态
			Utile.SetSharedPreferences(this, CHECK_COLOR_SPACE_LINEAR, "");
			// Cleared together with the color-space key so that next launch starts from empty
			// values.
			Utile.SetSharedPreferences(this, CHECK_UNDERANDROID19, "");
			Utile.SetSharedPreferences(this, CHECK_EMULATOR, "");
		} catch (Exception e) {
			Log.e(TAG, "CheckBlitType, Exception2: "+e.toString());
		}
	}

	private void CheckEnableSwappy() {
		try {
			// The default "2" means a missing key gives 2 and only "1" gives 1. The key is never
			// reset here.
			boolean enableSwappy = "1".equals(Utile.GetSharedPreferences(this, ENABLE_SWAPPY_KEY, "2"));
			int enableSwappyInt = enableSwappy ? 1 : 2;
			Log.d(TAG, "Engine, CheckEnableSwappy: " + enableSwappyInt);
			Field j = UnityPlayer.class.getField("swappyMode");
			j.set(null, enableSwappyInt);
		} catch (Exception e) {
			Log.e(TAG, "CheckEnableSwappy, Exception: "+e.toString());
		}
	}

	private void CheckGCMaxTimeSlice() {
		int timeSlice = 3;

		try{
			// Only a stored "0" changes the default of 3, and the key is cleared afterwards, so it
			// affects one launch.
			if (Utile.GetSharedPreferences(this, CHECK_GCMAXTIMESLICE, "").equals("0")) {
				timeSlice = 0;
			}
			Utile.SetSharedPreferences(this, CHECK_GCMAXTIMESLICE, "");

			Log.d(TAG, "Engine, CheckGCMaxTimeSlice: "+timeSlice);
			Field field = UnityPlayer.class.getField("gcMaxTimeSlice");
			field.set(null, timeSlice);
		}catch (Throwable t){
			Log.e(TAG, "CheckGCMaxTimeSlice, Throwable: "+t.toString());
		}
	}

	/**
	 * Reads back the value set during onCreate and returns 3 when the field cannot be read.
	 */
	public static int GetGCMaxTimeSlice()
	{
		int ret = 3;
		try {
			Field field = UnityPlayer.class.getField("gcMaxTimeSlice");
			if (field != null)
			{
				field.setAccessible(true);
				Object valueObj = field.get(null);
				if (valueObj != null){
					ret = Integer.parseInt(valueObj.toString());
				}
			}
		}catch (Throwable t){
			Log.e(TAG, "GetGCMaxTimeSlice, Throwable: "+t.toString());
		}

		Log.d(TAG, "Engine, GetGCMaxTimeSlice: "+ret);
		return ret;
	}

	private void CheckEngineMemoryConfig()
	{
		try {
			// Fixed values, written whatever the preferences hold.
			int nBlockSize = 1024;
			int nBlockCount = 1;
			if(Utile.isDebug())
			{
				Log.d(TAG, "Engine, CheckEngineMemoryConfig, blockSize: "+nBlockSize+", blockCount: "+nBlockCount);
			}

			Field blockSize = UnityPlayer.class.getField("blockSize");
			Field blockCount = UnityPlayer.class.getField("blockCount");
			blockSize.set(null, nBlockSize);
			blockCount.set(null, nBlockCount);
		}catch (Throwable t){
			Log.e(TAG, "CheckEngineMemoryConfig, Throwable 2: "+t.toString());
		}
	}

	public void CheckGCAllInteriorPointers()
	{
		String sValue = Utile.GetSharedPreferences(this, CHECK_GCALLINTERIORPOINTERS, "1");
		// Writing "1" back right after reading means a "0" stored elsewhere takes effect for one
		// launch only.
		Utile.SetSharedPreferences(this, CHECK_GCALLINTERIORPOINTERS, "1");

		int enableGCAllInteriorPointers = "1".equals(sValue) ? 1 : 0;
		try {
			Field field = UnityPlayer.class.getField("GCAllInteriorPointers");
			// setInt requires the field to be declared int and throws otherwise; that is caught
			// and logged.
			field.setInt(null, enableGCAllInteriorPointers);
		} catch (Throwable t) {
			Log.e(TAG, "CheckGCAllInteriorPointers, Throwable: "+t.toString());
		}
	}

	/**
	 * Landscape variant; the sensor picks between the two landscape directions.
	 */
	public static void PlayNativeVideoLandscape(final String videoPath,final  int skipTime,final String skipText,
                                                final String callbackObjectName, final String completeCallbackFunc, final String closeCallbackFunc)
	{
		PlayNativeVideo(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,videoPath, skipTime, skipText, callbackObjectName, completeCallbackFunc, closeCallbackFunc);
	}

	public static void PlayNativeVideoPortrait(final String videoPath,final  int skipTime,final String skipText,
                                               final String callbackObjectName, final String completeCallbackFunc, final String closeCallbackFunc)
	{
		PlayNativeVideo(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,videoPath, skipTime,  skipText, callbackObjectName, completeCallbackFunc, closeCallbackFunc);
	}

	/**
	 * Every value goes into the bundle as a string, so the player activity must parse the
	 * orientation and skip time, for example SCREEN_ORIENTATION_SENSOR_LANDSCAPE becomes "6" and 5
	 * becomes "5". The activity is started from the UI thread with NEW_TASK and SINGLE_TOP.
	 */
	public static void PlayNativeVideo(final int screenOrientation, final String videoPath, final int skipTime, final String skipText,
                                       final String callbackObjectName, final String completeCallbackFunc, final String closeCallbackFunc)
	{
		Bundle mBundle = new Bundle();
		mBundle.putString("screenOrientation", screenOrientation+"");
		mBundle.putString("callbackObjectName", callbackObjectName);
		mBundle.putString("completeCallbackFunc", completeCallbackFunc);
		mBundle.putString("closeCallbackFunc", closeCallbackFunc);
		mBundle.putString("videoPath", videoPath);
		mBundle.putString("skipTime", skipTime+"");
		mBundle.putString("skipText", skipText);

		final Intent intent = new Intent(MobaGameUnityActivity.mStaticActivity, NativeVideoPlayerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtras(mBundle);

		mStaticActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				mStaticActivity.startActivity(intent);
			}
		});
	}


	public  void setFrameRate(float rate)
	{
		try {
			// Reads the player's private surface view by reflection.
			Field f = UnityPlayer.class.getDeclaredField("mGlView");
			f.setAccessible(true);

			SurfaceView sSurfaceView = (SurfaceView) f.get(mUnityPlayer);
			Surface surface = null;
			if (sSurfaceView != null)
				surface =  sSurfaceView.getHolder().getSurface();

			// Surface.setFrameRate exists only from API 30. A rate of zero or less is passed as 0,
			// which clears the frame-rate request.
			if (Build.VERSION.SDK_INT >= 30) {
				if (rate <= 0.0f) {
					surface.setFrameRate(0.0f, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
				}else{
					surface.setFrameRate(rate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
				}
			}
		}catch (Throwable t){
			Log.e(TAG,"get surface error, Throwable: "+t.toString());
		}
	}

	/**
	 * Does nothing before onCreate has set mStaticActivity.
	 */
	public static void ReportColdStartForUnity(String tag) {
		if(null != mStaticActivity) {
			SDKReportManager.getInstance().reportColdStartApp(mStaticActivity, tag);
		}
	}

	/**
	 * The counter is static and never reset. Reporting is turned off exactly on the second call,
	 * from FinishSplashVideo or the C# splash stop in either order, and later calls change
	 * nothing.
	 */
	private static void CheckColdStartReportDone() {
		++_iColdStartCheckTimes;

		if (_iColdStartCheckTimes == _iExpectColdStartCheckTimes) {
			SDKReportManager.getInstance().mIsReportColdStartEnable = 0;
		}
	}

    /**
     * Returns 0 on success. setupIL2CPP handles any other code, and for 2006 it also clears the
     * stored update directory.
     */
    private static native int NativeSetupIL2CPP();

	/**
	 * Passed between threads by its ordinal and rebuilt with fromInt. Both ends use the same enum,
	 * but any code that stores an ordinal depends on this order.
	 */
	private enum eCopySOResult
	{
		kError_Invalid,                   // 未知错误
		kError_None,					  // 无错误
		kError_WithoutExtracted,		  // 未解压完成
		kError_OverrideInstall, 		  // 覆盖安装
		kError_Logic_Copy,				  // 拷贝logic失败
		kError_Metadata_Copy,			  // 拷贝Metadata失败
		kError_Metadata_Delete,			  // 删除Metadata失败
		kError_BinaryPatch_MD5,   		  // BinaryPatchMD5.xml没有找到或者md5为空
		kError_Logic_MD5,					// logic md5 校验失败
		kError_Metadata_MD5,				// Metadata md5 校验失败
		kError_Metadata_Invalid;			// Metadata数据校验失败

		/**
		 * Linear search by ordinal; anything unknown gives kError_Invalid. For example fromInt(1)
		 * is kError_None and fromInt(42) is kError_Invalid.
		 */
		public static eCopySOResult fromInt(int i) {
			try {
				for (eCopySOResult element : eCopySOResult.values()) {
					if (element.ordinal() == i) {
						return element;
					}
				}
			}catch (Throwable t){}
			return kError_Invalid;
		}
	}
}
