/*
 * Decides at launch whether the game data unpacked into the persistent assets folder can be used,
 * and otherwise unpacks it again while a splash screen and an animated progress bar are shown.
 * onCreate finds the scripting backend by trying to load il2cpp, then runs
 * CheckNeedDeleteExtractorFlag, CheckIsFileDeleteed and canStartUnity. A result of 0 copies
 * UnityData and continues; any other result calls ExtractAll, which queues the Resources archive
 * parts and libResources.so with SevenZipManager. The shared state is the "_extractor_" marker
 * file under mPersistentAssetsDataPath: it is created only in CheckAllExtractFinished after every
 * task has succeeded, and __DeleteExtractorFile__ removes it together with the unpacked folders
 * whenever a check fails. The task callbacks count successes and failures under locks, and the
 * last one to finish sets mTargetPercent to 100 so that mRunnable hands control to
 * CheckNextLoadStep.
 */
package com.privotix.unityplugin;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ClipDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.sevenzip.ISevenZipTaskCallback;
import com.privotix.sevenzip.SevenZipInterface;
import com.privotix.sevenzip.SevenZipManager;
import com.privotix.sevenzip.SevenZipTask;
import com.lanrevo.sdk.DeviceInformation;
import com.lanrevo.sdk.SDKReportClient;
import com.muf.sdk.service.crash.LogService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Registers itself as the listener for its own splash fade animations and as the SevenZipManager
 * callback, so both the screen flow and the extraction results come back into this class.
 */
public class MobaGameMainActivityWithExtractor extends MobaGameMainActivity implements Animation.AnimationListener,
		ISevenZipTaskCallback {

	/**
	 * onCreate stores one of these three references in mScriptingBackend, and the checks below
	 * compare it with == and !=, so they rely on the field holding these exact instances.
	 */
	public static final String kScriptingBackendIL2CPP = "IL2CPP";
	public static final String kScriptingBackendMono = "Mono";
	public static final String kScriptingBackendRepackIL2CPP = "RepackIL2CPP";

	/**
	 * While true, dispatchKeyEvent consumes every back key event; the field is static, so it
	 * applies to all instances.
	 */
	public static boolean mDisableBackButton = true;
	/**
	 * Root of the unpacked data; every sub path such as "comlibs/..." or "UnityData/" is appended
	 * to it directly, with no separator added.
	 */
	private String mPersistentAssetsDataPath = "";
	/**
	 * Path of the marker file; if it exists, a previous extraction was completed (it is written
	 * only in CheckAllExtractFinished).
	 */
	private String mExtractorPath = "";
	/**
	 * Empty until onCreate has tested for il2cpp; the length checks in canStartUnity and
	 * CheckNeedReExtractResources treat empty the same as RepackIL2CPP.
	 */
	private String mScriptingBackend = "";

	private Animation mAnimationFadeIn = null;
	private Animation mAnimationFadeOut = null;
	private View mViewSlpash = null;

	/**
	 * Non-null exactly while the mRunnable loop is scheduled; ShowLoadAnimation uses it as a guard
	 * so that only one loop runs, and ExtractAll and mRunnable clear it to stop the loop.
	 */
	private Handler mHandler = null;
	private ClipDrawable mProgressBar = null;
	/**
	 * Progress in drawable level units, where 10000 means a full bar; mRunnable can push it past
	 * 10000 on its last tick.
	 */
	private int mCurrentProgress = 0;
	private TextView mProgressBarLabel = null;
	/**
	 * Percent the bar animates toward; task progress sets it and caps it at 99, and only the
	 * report wait thread in CheckAllExtractFinished sets it to 100.
	 */
	private int mTargetPercent = 0;
	/**
	 * Makes sure mRunnable calls CheckNextLoadStep only once per extraction; ExtractAll and
	 * ShowLoadAnimation reset it.
	 */
	private boolean mIsPercentChecked = false;

	/**
	 * Set by ExtractAll; when the splash fade-out ends, true shows the loading screen instead of
	 * moving on to the next load step.
	 */
	private boolean mNeedExtratDataAndShowLoadingAnimation = false;
	/**
	 * True from ExtractAll until the report wait thread resets it; it blocks canProcessUnity and
	 * makes CheckNeedReExtractResources return early.
	 */
	private boolean mIsExtracting = false;
	private String mZ7Version = "";
	/**
	 * Begin time and PSS are taken in ExtractAll and the end values in CheckAllExtractFinished;
	 * PSS is read only when the Android version code is 28 or lower, otherwise it stays 0.
	 */
	private long mBeginExtractTime = 0;
	private long mEndExtractTime = 0;
	private int mBeginExtractPSS = 0;
	private int mEndExtractPSS = 0;
	/**
	 * Number of tasks queued by ExtractAll; extraction is over once succeeded plus failed reaches
	 * this count.
	 */
	private int mResourceTotalCount = 0;
	private int mResourceSucceededCount = 0;
	private int mResourceFailedCount = 0;

	/**
	 * Animates the bar in 100 ms ticks. Each tick adds 25 and, while the shown percent is at or
	 * below mTargetPercent, 100 more, so with a target of 40 it moves 125 per tick until it passes
	 * 40% and 25 per tick after that. With a target of 100 it moves 25 + 100 + 100 + 500 = 725 per
	 * tick, reaching 10000 on the fourteenth tick from 0 (13 × 725 = 9425, 14 × 725 = 10150).
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Returning without reposting ends the loop for good once the no-space error is on
			// screen.
			if (m_bIsNoSpaceErrorShown) {
				return;
			}
			
			mCurrentProgress += 25;
			mProgressBar.setLevel(mCurrentProgress);
			// The label uses the value after the first +25 only; for example 5025 gives 0.5025,
			// shown as 50%.
			float percent = mCurrentProgress * 1f / 10000f;
			if (percent >= 1f) {
				percent = 1f;
			}
			int progressPercent = (int) (percent * 100f);
			// The extra step applies while the bar is behind or at the target, so it catches up
			// quickly and then creeps along at 25 per tick.
			if (progressPercent <= mTargetPercent) {
				mCurrentProgress += 100;
				if (mTargetPercent == 100) {
					mCurrentProgress += 100;
				}
			}
			mProgressBarLabel.setText(new StringBuilder()
					.append(progressPercent).append("%").toString());
			if (mTargetPercent >= 100) {
				mCurrentProgress += 500;
			}

			// All four conditions are needed: a full bar alone is not enough, because extraction
			// must also be reported complete (target 100) and the inherited wait flag must still
			// be set; otherwise the loop keeps running.
			if (mCurrentProgress >= 10000 && mIsPercentChecked == false
					&& mTargetPercent >= 100 && mNeedWaitPercentFinished) {
				mIsPercentChecked = true;
				mNeedWaitPercentFinished = false;
				// The handler is dropped before CheckNextLoadStep so that a later
				// ShowLoadAnimation call can start a new loop.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (mHandler != null) {
								mHandler.removeCallbacks(mRunnable);
								mHandler = null;
							}
						} catch (Throwable throwable) {
						}

						CheckNextLoadStep("mRunnable-run");
					}

				});
			} else {
				// Reposting depends on mHandler, so setting it to null elsewhere stops the loop
				// after its current tick.
				if (mHandler != null) {
					mHandler.postDelayed(mRunnable, 100);
				}
			}
		}
	};

	/**
	 * Filled by InitScreenWidth; mScreenWidth is the width in pixels divided by the density.
	 */
	protected int mWidthPixels = 0;
	protected int mHeightPixels = 0;
	protected float mDensity = 0;
	protected int mScreenWidth = 0;

	public MobaGameMainActivityWithExtractor() {
		super();
	}

	/**
	 * Replaces fileName with fileName + ".new" if the ".new" file exists, otherwise does nothing.
	 * The current file is first renamed to ".tem" and deleted, or deleted directly if the rename
	 * fails, and then ".new" is renamed over it; for example liblogic.bytes.new becomes
	 * liblogic.bytes. Every outcome is also sent through SDKReportClient.SendError, which here
	 * serves as a report channel. If the final rename fails, the ".new" file stays in place and
	 * the result is only reported.
	 */
	protected void RenameFile(String fileName) {
		try {
			String fileTemp = fileName + ".new";
			File fileTemporary = new File(fileTemp);
			if (fileTemporary.exists()) {
				File current = new File(fileName);
				try {
					if (current.exists()) {
						File old = new File(fileName + ".tem");
						boolean flag = current.renameTo(old);
						if (flag) {
							old.delete();
						} else {
							current.delete();
						}
						String error = "MobaGameMainActivity, RenameFile, delete old: "
								+ fileName;
						Log.d("MobaGameMainActivity", error);
						SDKReportClient.SendError(error);
					} else {
						if (Utile.isDebug()) {
							String error = "RenameFile, don't have old: "
									+ fileName;
							Utile.LogDebug("MobaGameMainActivity", error);
						}
					}
				} catch (Throwable throwable) {
					String error = "MobaGameMainActivity, RenameFile, delete old: "
							+ fileName + ", Throwable: " + throwable.toString();
					Log.e("MobaGameMainActivity", error);
					SDKReportClient.SendError(error);
				}

				try {
					// renameTo returns false rather than throwing in most failure cases, so the
					// flag in the report is the real result; the catch only covers thrown errors.
					boolean flag = fileTemporary.renameTo(current);
					String error = "MobaGameMainActivity, RenameFile, rename ret: "
							+ flag + ", new: " + fileTemp + ", old: " + fileName;
					Log.d("MobaGameMainActivity", error);
					SDKReportClient.SendError(error);
				} catch (Throwable throwable) {
					String error = "MobaGameMainActivity, RenameFile, rename new: "
							+ fileTemp
							+ ", old: "
							+ fileName
							+ ", Throwable: "
							+ throwable.toString();
					Log.e("MobaGameMainActivity", error);
					SDKReportClient.SendError(error);
				}
			} else {
				if (Utile.isDebug()) {
					String error = "RenameFile, don't have new: "
							+ fileTemp;
					Utile.LogDebug("MobaGameMainActivity", error);
				}
			}
		} catch (Throwable throwable) {
			String error = "RenameFile, Throwable: "
					+ throwable.toString();
			Log.e("MobaGameMainActivity", error);
		}
	}

	/**
	 * Undoes a whole extraction so that the next check finds the marker missing and unpacks again.
	 * Up to 10 passes try to remove the marker, stopping at the first one that succeeds; if the
	 * marker is already gone, each pass does nothing. After that the unpacked folders and the
	 * liblogic applib are always deleted and the "__New_Logic_Dir__" preference is cleared. The
	 * info argument only labels the error reports.
	 */
	protected void __DeleteExtractorFile__(String info) {
		for (int i = 0; i < 10; ++i) {
			try {
				File extractor = new File(this.mExtractorPath);
				boolean flag = false;
				boolean isRenamed = true;
				if (extractor.exists()) {
					// The marker is first renamed to "_temp" and the renamed file deleted; if the
					// rename fails, it is deleted in place, and isRenamed reports which path was
					// taken (1 or 0).
					File temp = new File(this.mExtractorPath + "_temp");
					if (extractor.renameTo(temp)) {
						flag = temp.delete();
						isRenamed = true;
					} else {
						flag = extractor.delete();
						isRenamed = false;
					}

					if (flag) {
						break;
					} else {
						String error = "MobaGameMainActivity, __DeleteExtractorFile__, by: "
								+ info
								+ ", failed from rename: "
								+ (isRenamed ? 1 : 0);
						Log.e("MobaGameMainActivity", error);
						SDKReportClient.SendError(error);
					}
				}
			} catch (Throwable throwable) {
				String error = "MobaGameMainActivity, __DeleteExtractorFile__, by: "
						+ info + ", Throwable: " + throwable.toString();
				Log.e("MobaGameMainActivity", error);
				SDKReportClient.SendError(error);
			}
		}

		DeleteExtractFolders();

		
		// DynamicSOLoader is given this activity before DeleteApplib, because the applib path it
		// removes is resolved through the current activity.
		DynamicSOLoader.SetCurrentActivity(this);
		DynamicSOLoader.DeleteApplib("liblogic");

		Utile.SetSharedPreferences(this, "__New_Logic_Dir__", "", true);
	}

	/**
	 * Removes the per-ABI liblogic files first and then the comlibs, UnityData, UnityData_NEW,
	 * UnityData_NEW_Backup and version trees under the persistent path.
	 */
	private void DeleteExtractFolders() {
		Utile.tryDeleteFile("DeleteExtractFolders", this.mPersistentAssetsDataPath
				+ "comlibs/armeabi-v7a/liblogic.bytes");
		Utile.tryDeleteFile("DeleteExtractFolders", this.mPersistentAssetsDataPath
				+ "comlibs/arm64-v8a/liblogic.bytes");
		Utile.tryDeleteFile("DeleteExtractFolders", this.mPersistentAssetsDataPath
				+ "comlibs/x86/liblogic.bytes");

		Utile.tryDeleteDirectory("DeleteExtractFolders",
				this.mPersistentAssetsDataPath + "comlibs/");
		Utile.tryDeleteDirectory("DeleteExtractFolders",
				this.mPersistentAssetsDataPath + "UnityData/");

		Utile.tryDeleteDirectory("DeleteExtractFolders",
				this.mPersistentAssetsDataPath + "UnityData_NEW/");

		Utile.tryDeleteDirectory("DeleteExtractFolders",
				this.mPersistentAssetsDataPath + "UnityData_NEW_Backup/");

		Utile.tryDeleteDirectory("DeleteExtractFolders",
				this.mPersistentAssetsDataPath + "version/");
	}

	/**
	 * Returns false both when the file is missing and when the existence check throws.
	 */
	private boolean IsFileExist(String path) {
		File file = new File(path);
		try {
			if (file.exists()) {
				return true;
			}
		} catch (Throwable e) {
			Log.e("MobaGameMainActivity", e.toString());
		}
		return false;
	}

	/**
	 * Returns a reason and wipes the extraction when none of the three per-ABI liblogic files
	 * exists, or when global-metadata.dat is missing from both UnityData and UnityData_NEW; the
	 * empty string means both checks passed. Either copy of the metadata is enough, because
	 * RenameUnityData may have created UnityData_NEW.
	 */
	protected String CheckIsFileDeleteed() {
		String armeabiLiblogic = this.mPersistentAssetsDataPath
				+ "comlibs/armeabi-v7a/liblogic.bytes";
		String arm64Liblogic = this.mPersistentAssetsDataPath
				+ "comlibs/arm64-v8a/liblogic.bytes";
		String x86Liblogic = this.mPersistentAssetsDataPath
				+ "comlibs/x86/liblogic.bytes";

		if (!IsFileExist(armeabiLiblogic) && !IsFileExist(arm64Liblogic)
				&& !IsFileExist(x86Liblogic)) {
			__DeleteExtractorFile__("liblogic");
			return "not exists liblogic";
		}

		String global_metadata_dat = this.mPersistentAssetsDataPath
				+ "UnityData/Managed/Metadata/global-metadata.dat";
		String global_metadata_dat_NEW = this.mPersistentAssetsDataPath
				+ "UnityData_NEW/Managed/Metadata/global-metadata.dat";

		if (!IsFileExist(global_metadata_dat)
				&& !IsFileExist(global_metadata_dat_NEW)) {
			__DeleteExtractorFile__("global-metadata");
			return "not exists global-metadata";
		}

		return "";
	}

	/**
	 * Runs four checks in order and returns the reason for a wipe, or "" when none applies or when
	 * anything throws. A missing realversion.xml next to an existing marker wipes at once. Pending
	 * ".new" files are then promoted, the liblogic file for this CPU is checked (RepackIL2CPP
	 * only), and finally an override install is checked. For example, with arch 3 and a marker but
	 * no arm64-v8a liblogic, the result is "not exists 64 liblogic" and the extraction is wiped.
	 */
	protected String CheckNeedDeleteExtractorFlag() {
		String info = "";
		String result = "";
		try {
			File file = new File(this.mExtractorPath);
			String realVersionFile = this.mPersistentAssetsDataPath
					+ "version/android/realversion.xml";
			if (!new File(realVersionFile).exists() && file.exists()) {
				__DeleteExtractorFile__("realversion");
				return "not exists realversion";
			}

			String armeabiLiblogic = this.mPersistentAssetsDataPath
					+ "comlibs/armeabi-v7a/liblogic.bytes";
			String arm64Liblogic = this.mPersistentAssetsDataPath
					+ "comlibs/arm64-v8a/liblogic.bytes";
			String x86Liblogic = this.mPersistentAssetsDataPath
					+ "comlibs/x86/liblogic.bytes";

			String global_metadata_dat = this.mPersistentAssetsDataPath
					+ "UnityData/Managed/Metadata/global-metadata.dat";
			// Promotion must come before the liblogic checks below, so a file that exists only as
			// ".new" still counts as present.
			RenameFile(armeabiLiblogic);
			RenameFile(arm64Liblogic);
			RenameFile(x86Liblogic);
			RenameFile(global_metadata_dat);

			boolean isSoFailed = false;
			int arch = 0;
			try {
				// arch stays 0 for the other backends, and 0 matches none of the branches below,
				// so only RepackIL2CPP builds get the per-ABI check.
				if (this.mScriptingBackend == kScriptingBackendRepackIL2CPP) {
					arch = DeviceEnvironment.NativeGetCPUArchitecture();
				}
			} catch (Throwable throwable) {
				arch = 0;
			}

			// Each branch also needs the marker, so a missing liblogic is only treated as a
			// failure when a finished extraction claims to be present.
			if (arch == 2 && file.exists()) {
				if (!new File(armeabiLiblogic).exists()) {
					isSoFailed = true;
					info = "not exists 32 liblogic";
					String error = "MobaGameMainActivity, not exists 32 liblogic";
					Log.w("MobaGameMainActivity", error);
					SDKReportClient.SendError(error);
				}
			} else if (arch == 3 && file.exists()) {
				if (!new File(arm64Liblogic).exists()) {
					isSoFailed = true;
					info = "not exists 64 liblogic";
					String error = "MobaGameMainActivity, not exists 64 liblogic";
					Log.w("MobaGameMainActivity", error);
					SDKReportClient.SendError(error);
				}
			} else if (arch == 1 && file.exists()) {
				if (!new File(x86Liblogic).exists()) {
					isSoFailed = true;
					info = "not exists x86 liblogic";
					String error = "MobaGameMainActivity, not exists x86 liblogic";
					Log.w("MobaGameMainActivity", error);
					SDKReportClient.SendError(error);
				}
			}

			boolean isAppOverrideInstall = false;

			Log.d("MobaGameMainActivity", "CheckNeedDeleteExtractorFlag, CheckOverrideInstall...");

			// When this reports true, the reason is saved in "__CheckOverrideInstall__"; info is
			// overwritten here, so if the liblogic check also failed, the returned reason is
			// "OverrideInstall".
			if (AppInfo.checkOverrideInstall(this, true)) {
				isAppOverrideInstall = true;
				info = "OverrideInstall";
				Utile.SetSharedPreferences(this, "__CheckOverrideInstall__",
						info, true);
				String error = "MobaGameMainActivity, CheckNeedDeleteExtractorFlag, checkOverrideInstall: true";
				SDKReportClient.SendError(error);
			}

			if (isSoFailed || isAppOverrideInstall) {
				result = info;
				// The reason is returned even when there is no marker, but the wipe is done only
				// if the marker exists.
				if (file.exists()) {
					__DeleteExtractorFile__(info);
				}
			}
		} catch (Throwable throwable) {
			String error = "MobaGameMainActivity, CheckNeedDeleteExtractorFlag, Throwable: "
					+ throwable.toString();
			Log.e("MobaGameMainActivity", error);
			SDKReportClient.SendError(error);
		}
		return result;
	}

	/**
	 * Returns true when an extraction is started here or is still pending, false when the current
	 * data can be used. It rebuilds the environment and paths, runs CheckNeedDeleteExtractorFlag,
	 * and extracts only when the marker is missing, the backend is RepackIL2CPP or not yet known,
	 * and the resource archive is among the assets.
	 */
	@Override
	protected boolean CheckNeedReExtractResources() {
		if (Utile.isDebug()) {
			Utile.LogDebug("MobaGameMainActivity", "CheckNeedReExtractResources...");
		}

		// Extraction already running returns false; a pending wait flag without a running
		// extraction returns true so the caller keeps waiting instead of starting a second
		// ExtractAll.
		if (mIsExtracting) {
			Log.w("MobaGameMainActivity", "CheckNeedReExtractResources, mIsExtracting is true");
			return false;
		}

		if (mNeedWaitExtrat || mNeedExtratDataAndShowLoadingAnimation
				|| mIsExtracting) {
			Log.w("MobaGameMainActivity", "CheckNeedReExtractResources, reenter");
			return true;
		}

		// The counters and progress state are cleared before the checks, so a previous run's
		// numbers cannot count toward this one.
		mNeedWaitExtrat = false;
		mNeedExtratDataAndShowLoadingAnimation = false;
		mIsExtracting = false;
		mResourceTotalCount = 0;
		mResourceSucceededCount = 0;
		mResourceFailedCount = 0;
		mTargetPercent = 0;
		mIsPercentChecked = false;

		ActivityInstanceManager.SetupEnvironment(this);
		FileUtile.SetAssetManager(this.getAssets());
		// CheckResources sets Utile.Z7RESOURCE_NAME, which the asset test below and ExtractAll
		// both depend on.
		CheckResources();
		Utile.SetSharedPreferences(this, "__Extracted_PersistentDataPath__",
				DeviceEnvironment.GetPersistentDataPath(), true);

		this.mPersistentAssetsDataPath = DeviceEnvironment
				.GetPersistentAssetsDataPath();
		this.mExtractorPath = this.mPersistentAssetsDataPath + "_extractor_";

		if (Utile.isDebug()) {
			Utile.LogDebug("MobaGameMainActivity",
					"CheckNeedReExtractResources, PersistentAssetsDataPath: "
							+ this.mPersistentAssetsDataPath);
		}

		SDKReportManager.getInstance().SetPersistentAssetsDataPath(
				this.mPersistentAssetsDataPath);

		DynamicSOLoader.SetCurrentActivity(this);
		DynamicSOLoader.SetPersistentAssetsDataPath(this.mPersistentAssetsDataPath);

		String extrator_flag = CheckNeedDeleteExtractorFlag();
		File file = new File(this.mExtractorPath);
		try {
			// An existing marker after the check means it survived every validation, so the
			// unpacked data is used as is.
			if (file.exists()) {
				Log.d("MobaGameMainActivity", "CheckNeedReExtractResources, exists: " + this.mExtractorPath);
				return false;
			} else {
				Log.w("MobaGameMainActivity", "CheckNeedReExtractResources, not exists: " + this.mExtractorPath);
				extrator_flag = "not exists _extractor_";
				// The leftover folders are wiped before re-extraction so that no files from an
				// earlier partial run remain.
				__DeleteExtractorFile__("_extractor_");
			}
		} catch (Throwable throwable) {
			Log.e("MobaGameMainActivity", "CheckNeedReExtractResources, _extractor_ exists Throwable: " + throwable.toString());
		}

		// mScriptingBackend only ever holds one of the three constants or "", so this matches only
		// the Mono and plain IL2CPP backends, which never re-extract here.
		if (this.mScriptingBackend.length() > 0
				&& this.mScriptingBackend != kScriptingBackendRepackIL2CPP) {
			Log.d("MobaGameMainActivity",
					"CheckNeedReExtractResources, mScriptingBackend: "
							+ this.mScriptingBackend);
			return false;
		}
		if (!FileUtile.IsFileExist(Utile.Z7RESOURCE_NAME)) {
			if (Utile.isDebug()) {
				Utile.LogDebug("MobaGameMainActivity", "not exists " + Utile.Z7RESOURCE_NAME);
			}
			return false;
		}

		ExtractAll("ReExtract With " + (extrator_flag == null ? "" : extrator_flag), true);
		return true;
	}

	/**
	 * Returns 0 when Unity can start without unpacking, 1 when the marker is missing, and 2 when
	 * the liblogic file for this CPU is missing; 1 and 2 also wipe the extraction. Mono and plain
	 * IL2CPP return 0 after wiping, and so does a build with no resource archive. An unknown
	 * architecture selects no file and returns 0. The timestamp comparison only sends reports and
	 * never changes the result.
	 */
	private int canStartUnity() {

		if (this.mScriptingBackend.length() > 0
				&& this.mScriptingBackend != kScriptingBackendRepackIL2CPP) {
			Log.d("MobaGameMainActivity",
					"canStartUnity, mScriptingBackend: " + this.mScriptingBackend);
			__DeleteExtractorFile__(this.mScriptingBackend);
			return 0;
		}

		if (!FileUtile.IsFileExist(Utile.Z7RESOURCE_NAME)) {
			String error = "canStartUnity, NOT EXIST: " + Utile.Z7RESOURCE_NAME;
			SDKReportClient.SendError(error);
			return 0;
		}

		File file = new File(this.mExtractorPath);
		if (!file.exists()) {
			String error = "canStartUnity, not exists: " + this.mExtractorPath;
			Log.w("MobaGameMainActivity", error);
			SDKReportClient.SendError(error);
			__DeleteExtractorFile__("_extractor_");
			return 1;
		}

        int ret = 0;
		try {
			int arch = DeviceEnvironment.NativeGetCPUArchitecture();
			File logic_so = null;
			if (arch == 2) {
				logic_so = new File(this.mPersistentAssetsDataPath
						+ "comlibs/armeabi-v7a/liblogic.bytes");
			} else if (arch == 3) {
				logic_so = new File(this.mPersistentAssetsDataPath
						+ "comlibs/arm64-v8a/liblogic.bytes");
			} else if (arch == 1) {
				logic_so = new File(this.mPersistentAssetsDataPath
						+ "comlibs/x86/liblogic.bytes");
			}

			if (logic_so != null) {
				if (logic_so.exists()) {
					long lastModified = logic_so.lastModified();
					long firstInstallTime = Utile.getAppFirstInstallTime(this);
					long lastInstallTime = Utile.getAppLastUpdateTime(this);
					String info = "logicLastModified: " + lastModified
							+ ", length: " + logic_so.length()
							+ ", appLastUpdateTime: " + lastInstallTime
							+ ", appFirstInstallTime: " + firstInstallTime;
					// A zero time from either source is reported as a time error; a liblogic file
					// older than the last app update is reported as a version error, and both
					// leave ret at 0.
					if (lastModified != 0 && lastInstallTime != 0) {
						if (lastModified > 0 && lastInstallTime > 0
								&& lastModified < lastInstallTime) {
							String error = "canStartUnity, version error, "
									+ info;
							Log.e("MobaGameMainActivity", error);
							SDKReportClient.SendError(error);
						} else {
							Log.d("MobaGameMainActivity", "canStartUnity, " + info);
						}
					} else {
						String error = "canStartUnity, time error, " + info;
						Log.w("MobaGameMainActivity", error);
						SDKReportClient.SendError(error);
					}
				} else {
					ret = 2;
					String error = "canStartUnity, can't find liblogic: "
							+ arch;
					Log.e("MobaGameMainActivity", error);
					SDKReportClient.SendError(error);
					__DeleteExtractorFile__("liblogic");
				}
			}
		} catch (Throwable throwable) {
			String error = "canStartUnity, Throwable: "
					+ throwable.toString();
			Log.e("MobaGameMainActivity", error);
			SDKReportClient.SendError(error);
		}
		return ret;
	}

	/**
	 * The order is significant: the paths must be set before the checks, and the backend must be
	 * detected before canStartUnity because that method branches on mScriptingBackend.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppInfo.InitActivity(this, true);
        AppInfo.setExtractAll(false);
        SDKReportManager.getInstance().reportColdStartApp(this, "Main-OnCreate");

		AndroidUtile.initGPM(this.getApplication(), MobaGameUnityActivity.class.getCanonicalName(), false);
		SDKReportManager.getInstance().reportColdStartApp(this, "Main-InitGPMDone");
		super.onCreate(savedInstanceState);

		ExceptionHandlerManager.SetDebug(AppInfo.isDebugMode());
		ExceptionHandlerManager.Install(this);

		ActivityInstanceManager.SetupEnvironment(this);
		FileUtile.SetAssetManager(this.getAssets());
		CheckResources();

		DeviceInformation.Init(getApplicationContext(), this);
		// The cache is cleared before GetPersistentDataPath is read below, so the stored
		// "__Extracted_PersistentDataPath__" reflects the current path.
		DeviceEnvironment.ClearPersistentDataPathCache();
		DeviceInformation.FatchWifiStateInfo(this);
		
		try {
			SDKReportClient.Init(this, true);
			SDKReportClient.SendLogLite("Enter Application");
		} catch (Throwable throwable) {
			String error = "onCreate, SDKReportClient.Init, Throwable: " + throwable.toString();
			Log.e("MobaGameMainActivity", error);
		}

		if (Utile.isDebug()) {
			Utile.LogDebug("MobaGameMainActivity", "onCreate, MobaGameMainActivityWithExtractor");
		}

		Utile.SetSharedPreferences(this, "__Extracted_PersistentDataPath__", DeviceEnvironment.GetPersistentDataPath(), true);

		this.mPersistentAssetsDataPath = DeviceEnvironment.GetPersistentAssetsDataPath();
		this.mExtractorPath = this.mPersistentAssetsDataPath + "_extractor_";

		if (Utile.isDebug()) {
			Utile.LogDebug("MobaGameMainActivity", "onCreate, PersistentAssetsDataPath: " + this.mPersistentAssetsDataPath);
		}

		SDKReportManager.getInstance().SetPersistentAssetsDataPath(this.mPersistentAssetsDataPath);

		DynamicSOLoader.SetCurrentActivity(this);
        DynamicSOLoader.SetPersistentAssetsDataPath(this.mPersistentAssetsDataPath);

		// Cleared on every launch; ExtractAll sets it to "1", so afterwards it is "1" only when
		// this launch started an extraction.
		Utile.SetSharedPreferences(this, "__If_Extracted_Resources__", "", true);
		SDKReportManager.getInstance().reportColdStartApp(this, "Main-InitReportDone");
		mNeedWaitSplashFinished = true;
		mNeedExtratDataAndShowLoadingAnimation = false;
		mIsExtracting = false;
		mResourceTotalCount = 0;
		mResourceSucceededCount = 0;
		mResourceFailedCount = 0;

		{
			// Failing to load il2cpp means Mono; loading it but failing NativeGetIL2CPPVersion
			// means plain Unity IL2CPP; both succeeding means RepackIL2CPP. The same value is
			// copied into SDKReportClient.mScriptingBackend for reports.
			try {
				System.loadLibrary("il2cpp");
				try {
					int ver = DeviceEnvironment.NativeGetIL2CPPVersion();
					mScriptingBackend = kScriptingBackendRepackIL2CPP;
					String error = "MobaGameMainActivity, onCreate, This is Repack IL2CPP version: "
							+ ver;
					Log.d("MobaGameMainActivity", error);
					SDKReportClient.mScriptingBackend = kScriptingBackendRepackIL2CPP;
					SDKReportClient.SendError(error);
				} catch (Throwable throwable) {
					mScriptingBackend = kScriptingBackendIL2CPP;
					String error = "MobaGameMainActivity, onCreate, This is Unity IL2CPP version";
					Log.d("MobaGameMainActivity", error);
					SDKReportClient.mScriptingBackend = kScriptingBackendIL2CPP;
					SDKReportClient.SendError(error);
				}
			} catch (Throwable throwable) {
				mScriptingBackend = kScriptingBackendMono;
				String error = "MobaGameMainActivity, onCreate, This is Mono version";
				Log.d("MobaGameMainActivity", error);
				SDKReportClient.mScriptingBackend = kScriptingBackendMono;
				SDKReportClient.SendError(error);
			}
		}
		SDKReportManager.getInstance().reportColdStartApp(this, "Main-Load_il2cppDone");
		{
			try {
                mNeedWaitExtrat = false;
                mNeedWaitPercentFinished = false;

				// Both reasons are merged for the report; for example "OverrideInstall" and "not
				// exists liblogic" become "OverrideInstall, not exists liblogic".
				String extractor_flag = CheckNeedDeleteExtractorFlag();
				String file_deleted_flag = CheckIsFileDeleteed();
                if (file_deleted_flag != null && !file_deleted_flag.isEmpty()) {
                    if (extractor_flag == null || extractor_flag.isEmpty()) {
                        extractor_flag = file_deleted_flag;
                    } else {
                        extractor_flag += ", " + file_deleted_flag;
                    }
                }
                DynamicSOLoader.TryToDeletePatches("MobaGameMainActivity");
				SDKReportManager.getInstance().reportColdStartApp(this, "Main-CheckAssetsAndFileDone");

                // canStartUnity sees the state left after the wipes above, so a wipe in either
                // check leads to ret 1 and to extraction.
                int ret = canStartUnity();
                if (ret == 0) {
                    // Without an extraction there is no splash to wait for; UnityData is copied to
                    // UnityData_NEW before the dex is loaded.
                    mNeedWaitSplashFinished = false;
					RenameUnityData();
                    LoadDexFromAPK();
                } else {
                    // When neither check gave a reason, the return code supplies one, for example
                    // ret 2 becomes "not exists liblogic".
                    if (extractor_flag == null || extractor_flag.isEmpty()) {
                        if (ret == 1) {
                            extractor_flag = "not exists _extractor_";
                        } else if (ret == 2) {
							extractor_flag = "not exists liblogic";
						} else {
                            extractor_flag = "" + ret;
                        }
                    }
                    ExtractAll("Extract With " + extractor_flag, true);
                }
			}
			catch (UnsatisfiedLinkError unsatisfiedLinkError) {
				LoadDexFromAPK();
			}
			catch (Throwable e) {
                String error = "MobaGameMainActivity, onCreate, Throwable: " + e.toString();
                Log.e("MobaGameMainActivity", error);
                SDKReportClient.SendError(error);
			}
		}
	}

	/**
	 * Despite the name, this copies UnityData into a freshly deleted UnityData_NEW. It runs only
	 * when UnityData holds global-metadata.dat. Delete and copy are each tried up to 10 times, and
	 * a full disk adds the free space to the report. Returns false when the copy failed.
	 */
	protected boolean RenameUnityData() {
		boolean copied = true;
		try {
			SDKReportManager.getInstance().reportColdStartApp(this, "Main-RenameUnityDataStart");
			String strUnityDataPath = this.mPersistentAssetsDataPath + "UnityData/";
			File unityData = new File(strUnityDataPath);
			if (unityData.exists() && unityData.isDirectory()) {
				File global_metadataFile = new File(this.mPersistentAssetsDataPath
						+ "UnityData/Managed/Metadata/global-metadata.dat");
				if (global_metadataFile.exists()) {
					LogService.I("MobaGameMainActivity","global-metadata length:" + global_metadataFile.length());
					long beginTime = System.currentTimeMillis();
					String newdata = this.mPersistentAssetsDataPath + "UnityData_NEW/";
					File file_newdata = new File(newdata);
					// Each pass that deletes without throwing ends the loop; a throw is reported
					// and retried, up to 10 passes.
					for (int i = 0; i < 10; i++) {
						try {
							long beginTime0 = System.currentTimeMillis();
							DirectoryUtil.DeleteDirectory(file_newdata);
							long endTime0 = System.currentTimeMillis();
							Log.d("MobaGameMainActivity", "RenameUnityData, delete elapsed time: " + (endTime0 - beginTime0) + " milliseconds, FROM: " + newdata);
							break;
						} catch (Throwable throwable) {
							String error = "MobaGameMainActivity, RenameUnityData, DeleteDirectory, Throwable: " + throwable.toString();
							Log.e("MobaGameMainActivity", error);
							SDKReportClient.SendError(error);
						}
					}

					// copied becomes true only when a CopyDirectory call returns normally, so ten
					// throws leave it false and the method reports failure.
					copied = false;
					for (int j = 0; j < 10; j++) {
						try {
							long beginTime0 = System.currentTimeMillis();
							DirectoryUtil.CopyDirectory(unityData,
									file_newdata);
							copied = true;
							long endTime0 = System.currentTimeMillis();
							Log.d("MobaGameMainActivity",
									"RenameUnityData, copy elapsed time: "
											+ (endTime0 - beginTime0)
											+ " milliseconds"
											+ ", FROM: " + strUnityDataPath
											+ ", TO: " + newdata);
							break;
						} catch (Throwable t) {
							String error = "MobaGameMainActivity, RenameUnityData, CopyDirectory i: "
									+ (j + 1)
									+ ", Throwable: "
									+ t.toString();
							// Only a "No space left on device" message gets the free disk space
							// appended to the report.
							if (!TextUtils.isEmpty(t.toString())
									&& t.toString().contains(
											"No space left on device")) {
								error += " free:"
										+ AndroidUtile.GetFreeDiskSpace();
							}
							Log.e("MobaGameMainActivity", error);
							SDKReportClient.SendError(error);
						}
					}

					long endTime = System.currentTimeMillis();
					// The two lengths let the log compare the source metadata with its copy;
					// File.length gives 0 for a file that does not exist.
					long g_m_l = global_metadataFile.length();
					long g_m_l0 = new File(file_newdata.getAbsolutePath(), "/Managed/Metadata/global-metadata.dat").length();
					Log.d("MobaGameMainActivity", "RenameUnityData, elapsed time: "
							+ (endTime - beginTime)
							+ " milliseconds" + " g-m-l:"
							+ g_m_l + "_" + g_m_l0);
				}
			}
			SDKReportManager.getInstance().reportColdStartApp(this, "Main-RenameUnityDataDone");
		} catch (Throwable throwable) {
			String error = "MobaGameMainActivity, RenameUnityData, Throwable: "
					+ throwable.toString();
			Log.e("MobaGameMainActivity", error);
			SDKReportClient.SendError(error);
			copied = false;
		}
		return copied;
	}

	/**
	 * Picks the first archive found among the assets, in the order Resources.dat,
	 * Resources2-1.dat, Resources4-1.dat, Resources8-1.dat, and sets the part count to match; for
	 * example finding only Resources4-1.dat gives count 4. If none is found, the Utile values are
	 * left as they were.
	 */
	private void CheckResources() {
		if (FileUtile.IsFileExist("Resources.dat")) {
			Utile.Z7RESOURCE_NAME = "Resources.dat";
			Utile.kZ7RESOURCE_COUNT = 1;
		} else if (FileUtile.IsFileExist("Resources2-1.dat")) {
			Utile.Z7RESOURCE_NAME = "Resources2-1.dat";
			Utile.kZ7RESOURCE_COUNT = 2;
		} else if (FileUtile.IsFileExist("Resources4-1.dat")) {
			Utile.Z7RESOURCE_NAME = "Resources4-1.dat";
			Utile.kZ7RESOURCE_COUNT = 4;
		} else if (FileUtile.IsFileExist("Resources8-1.dat")) {
			Utile.Z7RESOURCE_NAME = "Resources8-1.dat";
			Utile.kZ7RESOURCE_COUNT = 8;
		}
	}

	/**
	 * Starts a full extraction: it stops any running progress loop, optionally shows the splash,
	 * loads the dex, resets the counters, stores the extraction preferences, and then queues one
	 * asset task per archive part plus one file task for libResources.so. Completion is handled
	 * later by the task callbacks and CheckAllExtractFinished.
	 */
	private void ExtractAll(String info, boolean isShowSplash) {
		if (info == null || info.isEmpty()) {
			info = "Extract With";
		}

		try {
			// The old loop is stopped here so that ShowLoadAnimation, which returns early while
			// mHandler is set, can start a fresh one for this extraction.
			if (mHandler != null) {
                Log.w("MobaGameMainActivity", "ExtractAll, mHandler is not null");
				mHandler.removeCallbacks(mRunnable);
				mHandler = null;
			}
		} catch (Throwable throwable) {
			Log.e("MobaGameMainActivity", info + ", removeCallbacks, Throwable: " + throwable.toString());
		}


		if (isShowSplash) {
			mNeedWaitSplashFinished = true;
			ShowSplashScreen();
		} else {
			mNeedWaitSplashFinished = false;
		}

		LoadDexFromAPK();

		// All flags and counters are reset before any task is queued, so the callbacks cannot see
		// counts left from an earlier run.
		mNeedWaitExtrat = true;
		mNeedExtratDataAndShowLoadingAnimation = true;
		mIsExtracting = true;
		mResourceTotalCount = 0;
		mResourceSucceededCount = 0;
		mResourceFailedCount = 0;
		mCurrentProgress = 0;
		mTargetPercent = 0;
		mIsPercentChecked = false;
		mNeedWaitPercentFinished = true;
		// The result is cleared here and set to "0" only after a complete success in
		// CheckAllExtractFinished.
		Utile.SetSharedPreferences(this, "__Extracted_Result__", "", true);

        try {
            String UUID = AppInfo.getAPKUUId() + "&" + AppInfo.getInstallUUID() + "&" + AppInfo.getSceneSessionId();
            Utile.SetSharedPreferences(this, "__Extracted_UUID__", UUID, true);
            Utile.SetSharedPreferences(this, "__If_Extracted_Resources__", "1", true);
            Utile.SetSharedPreferences(this, "__First_Launch_After_Extracted__", "", true);
            Utile.SetSharedPreferences(this, "__First_Start_After_Extracted__", "", true);
            AppInfo.setExtractUUId(UUID);

            AppInfo.setExtractAll(true);
        } catch (Throwable throwable) {
            String error = "MobaGameMainActivity, ExtractAll( "
                    + info
                    + "), AppInfo.setExtract, Throwable: "
                    + throwable.toString();
            Log.e("MobaGameMainActivity", error);
            SDKReportClient.SendError(error);
        }

		mBeginExtractTime = System.currentTimeMillis();
		if (Utile.GetAndroidVersionCode() <= 28) {
			mBeginExtractPSS = Utile
					.GetTotalPSS(this);
		}

		// The per-task value passed to the tasks is 16 × 1024 × 1024 divided by the part count,
		// for example 4194304 for four parts, and the full 16777216 when the count is 0 or less.
		long max_thread_count = 1;
		int buffer_count = Utile.kZ7RESOURCE_COUNT;
		if (buffer_count > 0)
			max_thread_count = (16 * 1024 * 1024) / buffer_count;
		else
			max_thread_count = 16 * 1024 * 1024;

		Utile.SetSharedPreferences(this, "__Extracted_Version__",
				mZ7Version = SevenZipInterface.getVersion(), true);

		// The callback is registered before any task is added, so no start or progress event can
		// come in before this activity is listening.
		SevenZipManager.getInstance().setHandlerCallback(Looper.myLooper(),
				this);
		SDKReportManager.getInstance().reportExtract(this, "Extract Start", 0,
				info, mBeginExtractPSS, 0, Utile.kZ7RESOURCE_COUNT,
				mZ7Version);
		try {
			// Part names are derived by rewriting the "N-1" tag: with count 4, "Resources4-1.dat"
			// yields "Resources4-1.dat" to "Resources4-4.dat". With count 1 the tag "1-1" is not
			// in "Resources.dat", so the single name is unchanged.
			String sign = Utile.kZ7RESOURCE_COUNT + "-1";
			for (int i = 1; i <= Utile.kZ7RESOURCE_COUNT; ++i) {
				// The total is raised before each task is queued, so a callback that arrives early
				// never sees succeeded plus failed reaching the total too soon.
				mResourceTotalCount++;
				String Z7RES = Utile.Z7RESOURCE_NAME.replace(sign,
						Utile.kZ7RESOURCE_COUNT + "-" + i);
				int fileSize = 0;
				try {
					// The byte size is scaled and rounded up for the report only; for example
					// 5000000 bytes gives ceil(4.77) = 5.
					fileSize = (int) Math
							.ceil(FileUtile.GetFileSize(Z7RES) * 0.00000095367432f);
				} catch (Throwable throwable) {
					Log.e("MobaGameMainActivity", info + ", Extract Resources.dat GetFileSize, Throwable: " + throwable.toString());
				}

				SevenZipManager.getInstance().addAssetTask(i, this.getAssets(),
						Z7RES, this.mPersistentAssetsDataPath,
						max_thread_count);
				SDKReportManager.getInstance().reportExtract(this, info,
						fileSize, Z7RES, mBeginExtractPSS,
						mEndExtractPSS, Utile.kZ7RESOURCE_COUNT,
						mZ7Version);
			}

		} catch (Throwable throwable) {
			String error = info + ", Extract Resources.dat, Throwable: "
					+ throwable.toString();
			Log.e("MobaGameMainActivity", error);
			SDKReportClient.SendError(error);
		}

		try {
			// libResources.so is taken from nativeLibraryDir when present; otherwise it is copied
			// out of the APK, first through a jar URL and then by scanning the zip, and the copied
			// file is used if either route works.
			ApplicationInfo applicationInfo = getApplicationContext().getApplicationInfo();
			if (applicationInfo != null) {
				if (applicationInfo.nativeLibraryDir != null && !applicationInfo.nativeLibraryDir.isEmpty()) {
					File lib_res = new File(applicationInfo.nativeLibraryDir, "libResources.so");
					if (!lib_res.exists())
					{
						String resSoPath = extractFromJarFile();
						if (TextUtils.isEmpty(resSoPath))
						{
							resSoPath = extractFromZipFile();
						}
						if (!TextUtils.isEmpty(resSoPath))
						{
							lib_res = new File(resSoPath);
						}
					}
					if (lib_res.exists()) {
						int fileSize = 0;
						try {
							fileSize = (int) Math.ceil(lib_res.length() * 0.00000095367432f);
						} catch (Throwable throwable) {
							Log.e("MobaGameMainActivity", info + ", Extract libResources.so GetFileSize, Throwable: " + throwable.toString());
						}

						// The file task gets the next id after the archive parts, for example 5
						// when there are four parts, and it counts toward the total like they do.
						mResourceTotalCount++;
						SevenZipManager.getInstance().addFileTask(mResourceTotalCount,
								lib_res.getAbsolutePath(),
								this.mPersistentAssetsDataPath,
								max_thread_count);
						SDKReportManager.getInstance().reportExtract(this, info,
								fileSize, lib_res.getAbsolutePath(), mBeginExtractPSS,
								mEndExtractPSS, Utile.kZ7RESOURCE_COUNT,
								mZ7Version);
					} else {
						String error = info + ", " + "libResources.so" + " is not exists in path: " + lib_res.getAbsolutePath();
						Log.e("MobaGameMainActivity", error);
						SDKReportClient.SendError(error);
					}
				}
				else {
					String error = info + ", " + "Extract libResources.so, nativeLibraryDir is null or empty";
					Log.e("MobaGameMainActivity", error);
					SDKReportClient.SendError(error);
				}
			} else {
				String error = info + ", " + "Extract libResources.so, applicationInfo is null";
				Log.e("MobaGameMainActivity", error);
				SDKReportClient.SendError(error);
			}
		} catch (Throwable throwable) {
			String error = info + ", " + "Extract libResources.so" + ", Throwable: " + throwable.toString();
			Log.e("MobaGameMainActivity", error);
			SDKReportClient.SendError(error);
		}
	}


	/**
	 * Finds the path of libResources.so through the class loader's findLibrary, called by
	 * reflection. On SDK 29 and lower the path is returned as is. On newer versions, a path of the
	 * form "<root>/split_config.X.apk!/lib/..." is rebuilt when its root directory no longer
	 * exists and nativeLibraryDir lies outside it. Any check that cannot be made returns the
	 * original path, and null comes back only when findLibrary gives null or the reflection fails
	 * before a path is known.
	 */
	private String getResourcesPath() {
		ClassLoader classLoader = MobaGameMainActivityWithExtractor.class.getClassLoader();
		String path = null;
		String new_path = null;
		try {
			Method method = classLoader.getClass().getMethod("findLibrary", String.class);
			method.setAccessible(true);
			path = (String) method.invoke(classLoader, "Resources");
			if (path == null) {
				String error = "MobaGameMainActivity, getResourcesPath, path is null";
				Log.e("MobaGameMainActivity", error);
				return null;
			}

			if (Build.VERSION.SDK_INT <= 29) {
				return path;
			}

			int exclIndex = path.contains("!") ? path.lastIndexOf("!") : -1;
			if (exclIndex < 0) {
				String error = "MobaGameMainActivity, getResourcesPath, ! not found in path. " + path;
				Log.e("MobaGameMainActivity", error);
				SDKReportClient.SendError(error);
				return path;
			}

			int configIndex = path.contains("/split_config.") ? path.lastIndexOf("/split_config.") : -1;
			if (configIndex < 0) {
				String error = "MobaGameMainActivity, getResourcesPath, /split_config. not found in path";
				Log.e("MobaGameMainActivity", error);
				SDKReportClient.SendError(error);
				return path;
			}

			// The root is everything before the last "/split_config.", for example "/a/old" for
			// "/a/old/split_config.x.apk!/lib/y/libResources.so".
			String rootPath = path.substring(0, configIndex);
			File fileRoot = new File(rootPath);
			if (fileRoot.exists()) {
				String error = "MobaGameMainActivity, getResourcesPath, install Root:" + rootPath;
				Log.e("MobaGameMainActivity", error);
				return path;
			}

			String nativeLibraryDir = getApplicationInfo().nativeLibraryDir;
			if (nativeLibraryDir == null) {
				return path;
			}

			if (nativeLibraryDir.contains(rootPath)) {
				return path;
			}

			// The split APKs were moved: rebuild the path under the current install root
			File nativeLibraryDirFile = new File(nativeLibraryDir);
			// The grandparent of nativeLibraryDir becomes the new root; with "/a/new/lib/y" the
			// example path becomes "/a/new/split_config.x.apk!/lib/y/libResources.so".
			File rootFile =nativeLibraryDirFile.getParentFile().getParentFile();
			String new_rootPath = rootFile.getAbsolutePath();
			new_path = new_rootPath + path.substring(configIndex);
			Log.d("MobaGameMainActivity", "getResourcesPath, new path:" + new_path);

			// If "!/lib/" is absent, the index is -1 and substring throws; the catch below then
			// returns the already built new_path.
			int exclIndexTemp = new_path.contains("!/lib/") ? new_path.lastIndexOf("!/lib/") : -1;
			String new_fileRootPathTemp = new_path.substring(0, exclIndexTemp);
			File new_fileRootTemp = new File(new_fileRootPathTemp);
			if (!new_fileRootTemp.exists()) {
				String error = "MobaGameMainActivity, getResourcesPath, new path not exists. " + new_path;
				Log.e("MobaGameMainActivity", error);
				SDKReportClient.SendError(error);
				return path;
			}
			else {
				String error = "MobaGameMainActivity, getResourcesPath, done";
				Log.e("MobaGameMainActivity", error);
			}
			return new_path;
		} catch (Exception e) {
			String error = "getResourcesPath, Exception:" + e;
			Log.d("MobaGameMainActivity", error);
			SDKReportClient.SendError(error);
			if (new_path != null) {
				return new_path;
			}
		}

		return path;
	}

	private String extractFromJarFile() {
		String resultPath = null;
		try {
			InputStream is = null;
			String jar_path = "jar:file://" + getResourcesPath();
			try {
				URL jarUrl = new URL(jar_path);
				is = jarUrl.openConnection().getInputStream();
			} catch (Exception e) {
				String error = "MobaGameMainActivity, extractFromJarFile, OpenInputStream, Exception: " + e.toString();
				Log.e("MobaGameMainActivity", error);
				SDKReportClient.SendError(error);
			}
			resultPath = writeStream2Dat(is, "extractFromJarFile");
		} catch (Exception e) {
			String error = "MobaGameMainActivity, extractFromJarFile, a, Exception: " + e.toString();
			LogService.E("MobaGameMainActivity", error);
			Log.e("MobaGameMainActivity", error);
			SDKReportClient.SendError(error);
		}

		return resultPath;
	}


	/**
	 * Uses the part of the library path before the last "!" as the APK file and copies out the
	 * first entry whose name ends with "libResources.so". It returns null when the path is null or
	 * has no "!" (substring then throws), when no entry matches, or when the copy fails.
	 */
	private String extractFromZipFile() {
		String resultPath = null;
		String apkZipPath = null;
		try {
			String path = getResourcesPath();
			int exclIndex = path.lastIndexOf("!");
			apkZipPath = path.substring(0, exclIndex);
		} catch (Exception e) {
			String error = "MobaGameMainActivity, extractFromZipFile, find apk, Exception: " + e.toString();
			Log.e("MobaGameMainActivity", error);
			SDKReportClient.SendError(error);
		}

		if (TextUtils.isEmpty(apkZipPath))
		{
			return null;
		}

		ZipFile zipFile = null;
		ZipEntry resourceZipEntry = null;
		try {
			zipFile = new ZipFile(apkZipPath);
			Enumeration entries = zipFile.entries();
			if (entries == null) {
				closeZipFile(zipFile);
				return null;
			}

			ZipEntry zipEntry = null;
			while (entries.hasMoreElements()) {
				zipEntry = (ZipEntry) entries.nextElement();
				if (zipEntry.getName().endsWith("libResources.so")) {
					resourceZipEntry = zipEntry;
					break;
				}
			}
		} catch (Exception e) {
			String error = "MobaGameMainActivity, extractFromZipFile, find Resources Exception: " + e.toString();
			LogService.E("MobaGameMainActivity", error);
			Log.e("MobaGameMainActivity", error);
			SDKReportClient.SendError(error);
		}
		// zipFile can still be null here if the ZipFile constructor threw; closeZipFile accepts
		// null.
		if (resourceZipEntry == null) {
			closeZipFile(zipFile);
			return null;
		}

		try {

			resultPath = writeStream2Dat(zipFile.getInputStream(resourceZipEntry), "extractFromZipFile");
		} catch (Exception e) {
			String error = "MobaGameMainActivity, extractFromZipFile, find Resources Exception: " + e.toString();
			Log.e("MobaGameMainActivity", error);
			SDKReportClient.SendError(error);
		}

		closeZipFile(zipFile);
		return resultPath;
	}

	private void closeZipFile(ZipFile zipFile) {
		if (zipFile == null) {
			return;
		}
		try {
			zipFile.close();
		} catch (Exception e) {
			Log.e("MobaGameMainActivity", "closeZipFile, Exception: " + e.toString());
		}
	}


	/**
	 * Copies the stream into the libResources applib path, deleting any existing file first, and
	 * returns that path only after the whole stream has been written and flushed; on an exception
	 * it returns null. It closes the caller's stream as well, so callers must not use is0
	 * afterwards.
	 */
	private String writeStream2Dat(InputStream is0, String src) {
		if (is0 == null) {
			return null;
		}

		String resultPath = null;
		String dstPath = DynamicSOLoader.GetApplibPath("libResources");
		File dstFile = new File(dstPath);
		if (dstFile.exists()) {
			dstFile.delete();
		}

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(is0);
			bos = new BufferedOutputStream(new FileOutputStream(dstFile));
			byte[] buffer = new byte[8 * 1024];
			int posSrc = -1;
			while ((posSrc = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, posSrc);
			}

			bos.flush();
			resultPath = dstPath;
		} catch (Exception e) {
			String error = "MobaGameMainActivity, " + String.format("writeStream2Dat, from:%s, Exception:%s", src, e.toString());
			LogService.E("MobaGameMainActivity", error);
			Log.e("MobaGameMainActivity", error);
			SDKReportClient.SendError(error);
		}

		if (bos != null) {
			try {
				bos.close();
			} catch (Exception e) {
				Log.e("MobaGameMainActivity", String.format("writeStream2Dat, from:%s, close bos, Exception:%s", src, e.toString()));
			}
		}

		if (bis != null) {
			try {
				bis.close();
			} catch (Exception e) {
				Log.e("MobaGameMainActivity", String.format("writeStream2Dat, from:%s, close bis, Exception:%s", src, e.toString()));
			}
		}

		if (is0 != null) {
			try {
				is0.close();
			} catch (Exception e) {
				Log.e("MobaGameMainActivity", String.format("writeStream2Dat, from:%s, close is, Exception:%s", src, e.toString()));
			}
		}

		return resultPath;
	}

	/**
	 * Called after every task success or failure; it returns until succeeded plus failed reaches
	 * the total. For example, with four parts and the library (total 5), four successes and one
	 * failure reach 5 and take the failure path, which shows the no-space error. With no failures,
	 * the UI thread copies UnityData and realversion.xml and writes the marker; any error there
	 * deletes the marker and stops, so the next launch extracts again.
	 */
	private void CheckAllExtractFinished() {
		mExtractSucceededLock.lock();
		// Each counter is read under the same lock its callback uses to increment it, so each read
		// sees the latest value.
		int succeededCount = mResourceSucceededCount;
		mExtractSucceededLock.unlock();

		mExtractFailedLock.lock();
		int failedCount = mResourceFailedCount;
		mExtractFailedLock.unlock();

		if (Utile.isDebug()) {
			String message = "CheckAllExtractFinished, " + succeededCount + " + " + failedCount + "/" + mResourceTotalCount;
			Log.d("MobaGameMainActivity", message);
		}

		if ((succeededCount + failedCount) < mResourceTotalCount) {
			return;
		}

		if (failedCount > 0) {
			String message = "MobaGameMainActivity, CheckAllExtractFinished, failedCount: " + failedCount;
			ShowNoSpaceError(message);
		} else {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						{
							String message = "";
							try {
								boolean hasError = false;
								if (!RenameUnityData()) {
									message = "MobaGameMainActivity, CheckAllExtractFinished, RenameUnityData failed";
									ShowNoSpaceError(message);
									hasError = true;
								}
								if (!Utils.CopyAsset(MobaGameMainActivityWithExtractor.this.getAssets(), "version/android/realversion.xml",
										MobaGameMainActivityWithExtractor.this.mPersistentAssetsDataPath + "version/android", "realversion.xml")) {
									message = "MobaGameMainActivity, CheckAllExtractFinished, Utils.CopyAsset realversion.xml failed";
									ShowNoSpaceError(message);
									hasError = true;
								}

								String apkUUId = AppInfo.getAPKUUId();
								String apkVersion = AppInfo.getAPKVersion();
								String realVersion = AppInfo.getRealVersion();
								String engineFullVersion = AppInfo.getEngineFullVersion();
								String uuid = apkUUId + "_"
										+ apkVersion + "_"
										+ realVersion + "_"
										+ engineFullVersion;

								try {
									File tmpFile = new File(MobaGameMainActivityWithExtractor.this.mExtractorPath);

									try {
									    if (tmpFile.exists()) {
									        tmpFile.delete();
                                        }
                                    } catch (Throwable throwable) {
									}

									// The marker holds a single byte; only its existence is
									// checked anywhere.
									tmpFile.createNewFile();
									FileOutputStream fos = new FileOutputStream(tmpFile, true);
									try {
										fos.write(1);
										fos.flush();
									} finally {
										fos.close();
									}
									if (Utile.isDebug()) {
										message = "Extract Stop, write _extractor_: " + MobaGameMainActivityWithExtractor.this.mExtractorPath;
										Log.d("MobaGameMainActivity", message);
									}
								} catch (Throwable throwable) {
									message = "MobaGameMainActivity, CheckAllExtractFinished, write extrator Throwable: " + throwable.toString();
									Log.e("MobaGameMainActivity", message);
									SDKReportClient.SendError(message);
									ShowNoSpaceError(message);
									hasError = true;
								}

								if (hasError) {
									File file = new File(MobaGameMainActivityWithExtractor.this.mExtractorPath);
									try {
										if (file.exists()) {
											file.delete();
										}
									} catch (Throwable throwable) {

									}
									// This return leaves run() entirely, so a failed finish also
									// skips the preferences, the report, the progress completion
									// and the background notification.
									return;
								}

								// The "0" result and the cached uuid of apkUUId, apkVersion,
								// realVersion and engineFullVersion are stored only after the
								// marker was written.
								Utile.SetSharedPreferences(MobaGameMainActivityWithExtractor.this, "__Extracted_Result__", "0", true);
                                Utile.SetSharedPreferences(MobaGameMainActivityWithExtractor.this, "__CheckOverrideInstall_Cached_UUID__", uuid, true);

								try {
									File onceflag = new File(MobaGameMainActivityWithExtractor.this.mPersistentAssetsDataPath + "/onceflag.dat");
									if (onceflag.exists()) {
										onceflag.delete();
									}
									onceflag.createNewFile();
									FileOutputStream fos = new FileOutputStream(onceflag, true);
									try {
										fos.write(1);
										fos.flush();
									} finally {
										fos.close();
									}
								} catch (Throwable throwable) {
									String error = "MobaGameMainActivity, CheckAllExtractFinished, write onceflag Throwable: " + throwable.toString();
									Log.e("MobaGameMainActivity", error);
									SDKReportClient.SendError(error);
								}


								mEndExtractTime = System.currentTimeMillis();
								// The unzip timestamp is stored in seconds, for example
								// 1700000000123 ms becomes 1700000000.
								Utile.SetUnzipTimestamp(MobaGameMainActivityWithExtractor.this, mEndExtractTime / 1000L);
								if (Utile.GetAndroidVersionCode() <= 28) {
									mEndExtractPSS = Utile.GetTotalPSS(MobaGameMainActivityWithExtractor.this);
								}

								long totalTime = mEndExtractTime - mBeginExtractTime;
								Log.d("MobaGameMainActivity", "Extract Stop. Total time: " + totalTime + " MS, extractBeginPss: " + mBeginExtractPSS
										+ " MB, extractEndPss: " + mEndExtractPSS + " MB, threadCount: "
										+ Utile.kZ7RESOURCE_COUNT + ", currentAPKUUId: " + apkUUId + ", currentAPKVersion: "
										+ apkVersion+ ", currentRealVersion: " + realVersion + ", currentEngineFullVersion: "
										+ engineFullVersion);
								SDKReportManager.getInstance().reportExtract(MobaGameMainActivityWithExtractor.this,
										"Extract Stop", totalTime, mExtractorPath, mBeginExtractPSS, mEndExtractPSS,
										Utile.kZ7RESOURCE_COUNT, mZ7Version);

								// The wait runs on its own thread so the UI thread is not held
								// while it polls SDKReportClient every 50 ms, giving up after 5000
								// ms.
								Thread threadCheckReport = new Thread(new Runnable() {
									@Override
									public void run() {
										long temp = System.currentTimeMillis();
										if (SDKReportClient.IsRunning()) {
											Log.w("MobaGameMainActivity", "MobaGameMainActivity, Extract Stop. SDKReportClient is running...");
										}
										while (SDKReportClient.IsRunning()) {
											try {
												Thread.sleep(50);
											} catch (Throwable t) {
											}

											long tmp11 = System.currentTimeMillis();
											if ((tmp11 - temp) >= 5000) {
												Log.w("MobaGameMainActivity", "Extract Stop. Has been waiting for "
														+ ((tmp11 - temp) / 1000)
														+ " seconds, there may be a network error!");
												break;
											}
										}
										if (Utile.isDebug()) {
											Utile.LogDebug("MobaGameMainActivity", "set mTargetPercent to 100");
										}

										// mTargetPercent is set to 100 last, after the flags are
										// cleared, because mRunnable acts on it as soon as it sees
										// it.
										mIsPercentChecked = false;
										mIsExtracting = false;
										mResourceTotalCount = 0;
										mResourceSucceededCount = 0;
										mResourceFailedCount = 0;
										mNeedWaitExtrat = false;
										mNeedExtratDataAndShowLoadingAnimation = false;
										mTargetPercent = 100;
									}
								});
								threadCheckReport.setName("MobaGameMainActivityCheckReport");
								threadCheckReport.start();
							} catch (Throwable throwable) {
								message = "MobaGameMainActivity, CheckAllExtractFinished, 2 Throwable: " + throwable.toString();
								Log.e("MobaGameMainActivity", message);
								SDKReportClient.SendError(message);
								ShowNoSpaceError(message);
							}
						}

						try {
						    // A local notification is queued only when the app is not in the
						    // foreground; the title and body come from the app_name and
						    // resource_unpack_finished_push string resources, with built-in texts
						    // when they cannot be found.
						    if (!Utile.isAppInForeground(MobaGameMainActivityWithExtractor.this, getPackageName())) {
								final String packageName = getPackageName();
								final Context context = MobaGameMainActivityWithExtractor.this;
								Log.d("MobaGameMainActivity", "CheckAllExtractFinished, create background push notification");

                                PushNotification.getInstance().init(MobaGameMainActivityWithExtractor.this);
								HashMap<String, String> customContentMap = new HashMap<String, String>();
								customContentMap.put("name", "99");

								String title = "";
								try {
									int title_id = context.getResources().getIdentifier("app_name", "string", packageName);
									title = context.getResources().getString(title_id);
									customContentMap.put("title", title);
								} catch (Throwable t) {
									customContentMap.put("title", "Mobile Legends: Bang Bang");
								}

								String msg = "";
								try {
									int msg_id = context.getResources().getIdentifier("resource_unpack_finished_push", "string", packageName);
									msg = context.getResources().getString(msg_id);
									customContentMap.put("body", msg);
								} catch (Throwable t) {
									customContentMap.put("body", "Resources extract completed. Log in the game now!>>>");
								}

								customContentMap.put("delay", "1");
								customContentMap.put("repeat", "false");
								customContentMap.put("priority", "2");
								customContentMap.put("sound", "");
								customContentMap.put("badge", "1");

								PushNotifacationManager.AddPush(customContentMap);
							}
                        } catch (Throwable throwable) {
                            String message = "MobaGameMainActivity, CheckAllExtractFinished, create background push notification Throwable: " + throwable.toString();
                            Log.e("MobaGameMainActivity", message);
                            SDKReportClient.SendError(message);
                        }
					}
				});
			} catch (Throwable throwable) {
				String message = "MobaGameMainActivity, CheckAllExtractFinished, 1 Throwable: " + throwable.toString();
				Log.e("MobaGameMainActivity", message);
				SDKReportClient.SendError(message);
				ShowNoSpaceError(message);
			}
		}
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * While an extraction runs, this returns false; otherwise it defers to the superclass.
	 */
	@Override
	protected boolean canProcessUnity() {
		if (mIsExtracting) {
			return false;
		}

		return super.canProcessUnity();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogService.I("MobaGameMainActivity", "onNewIntent");
	}

	/**
	 * Chains the splash animations: the end of the fade-in starts the fade-out, and the end of the
	 * fade-out either switches to the loading screen when extraction is still pending or moves on
	 * to the next load step.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == mAnimationFadeIn) {
			SDKReportManager.getInstance().reportColdStartApp(this, "Main-AnimationFadeIn");
			mViewSlpash.startAnimation(mAnimationFadeOut);
		} else if (animation == mAnimationFadeOut) {
			SDKReportManager.getInstance().reportColdStartApp(this, "Main-AnimationFadeOut");
			mNeedWaitSplashFinished = false;
			if (mNeedExtratDataAndShowLoadingAnimation) {
				if (Utile.isDebug()) {
					Log.d("MobaGameMainActivity", "onAnimationEnd, Wait extracting...");
				}

				mViewSlpash.setVisibility(View.INVISIBLE);
				ShowLoadAnimation("onAnimationEnd");
				// The flag is cleared after the loading screen is shown, so a later fade-out end
				// goes to CheckNextLoadStep instead.
				mNeedExtratDataAndShowLoadingAnimation = false;
			} else {
				CheckNextLoadStep("onAnimationEnd");
				mViewSlpash.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * new Handler() binds to the calling thread's looper, so this must be called on a thread that
	 * has one, normally the UI thread.
	 */
	void PostDelayAnimation(final int iResourceID, int ms) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Animator set = AnimatorInflater.loadAnimator(
						MobaGameMainActivityWithExtractor.this,
						R.anim.position_animation);
				set.setTarget((ImageView) findViewById(iResourceID));
				set.start();
			}
		}, ms);
	}

	/**
	 * Does nothing when the view's layout params do not support margins.
	 */
	public static void setMargins(View v, int l, int t, int r, int b) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}

	/**
	 * mScreenWidth is pixels divided by density, truncated; for example 1080 px at density 2.75
	 * gives 392.
	 */
	protected void InitScreenWidth() {
		WindowManager windowManager = (WindowManager) this
				.getSystemService(WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		mWidthPixels = dm.widthPixels;
		mHeightPixels = dm.heightPixels;
		mDensity = dm.density;
		mScreenWidth = (int) (mWidthPixels / mDensity);
	}

	/**
	 * Replaces the whole content view with the splash layout and resets the bar progress; if the
	 * splash view is not found, no animation starts and onAnimationEnd is never reached through
	 * it.
	 */
	void ShowSplashScreen() {
		if (Utile.isDebug()) {
			Log.d("MobaGameMainActivity", "ShowSplashScreen");
		}

		mCurrentProgress = 0;
		setContentView(R.layout.splash_screen);

		mViewSlpash = findViewById(R.id.my_relative_layout_id);
		if (mViewSlpash == null) {
			Log.d("MobaGameMainActivity", "mViewSlpash is nill");
			return;
		}

		mViewSlpash.setAlpha(1.0f);

		mAnimationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);
		mAnimationFadeOut = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_out);

		mViewSlpash.startAnimation(mAnimationFadeIn);
		mAnimationFadeIn.setAnimationListener(this);
		mAnimationFadeOut.setAnimationListener(this);
		SDKReportManager.getInstance().reportColdStartApp(this, "Main-ShowSplashScreen");
	}

	/**
	 * Starts the progress loop at most once at a time: while mHandler is set it returns at once.
	 * It is reached from the end of the splash fade-out and from progress of 25% or more,
	 * whichever comes first, and it resets the bar and target to 0 before the first tick.
	 */
	void ShowLoadAnimation(String info) {
		if (mHandler != null) {
		    Log.d("MobaGameMainActivity", "ShowLoadAnimation, info: " + info + ", 1");
			return;
		}

		if (info == null) {
			info = "";
		}

		if (Utile.isDebug()) {
			Log.d("MobaGameMainActivity", "ShowLoadAnimation, info: " + info);
		}

		InitScreenWidth();

		setContentView(R.layout.extrat_screen);
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in);
		View extratorParent = findViewById(R.id.extrator_parent);
		extratorParent.startAnimation(fadeOutAnimation);

		ImageView imageView = (ImageView) findViewById(R.id.progress_bar);
		mProgressBar = (ClipDrawable) imageView.getDrawable();
		mProgressBar.setLevel(0);
		mCurrentProgress = 0;
		mIsPercentChecked = false;
		mTargetPercent = 0;
		mProgressBar.setLevel(0);

		mProgressBarLabel = (TextView) findViewById(R.id.progress_number_label);
		mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 100);
	}

	/**
	 * Both the down and the up event of the back key are consumed while the flag is set.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mDisableBackButton && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Keyed by the task id as a string, so each task's latest report replaces its earlier one and
	 * the sums below count each task once.
	 */
	private Map<String, SevenZipTask> mExtractTaskMap = new HashMap<String, SevenZipTask>();
	private ReentrantLock mExtractTaskMapLock = new ReentrantLock();
	private int mExtractTaskCount = 0;
	private int mExtractTotalFileCount = 0;
	private int mExtractProgressFileCount = 0;

	private ReentrantLock mExtractFailedLock = new ReentrantLock();
	private ReentrantLock mExtractSucceededLock = new ReentrantLock();

	/**
	 * Stores the task's latest state and recomputes the task count and the summed total and done
	 * file counts under the lock. For example, tasks with 1000 and 200 files, of which 250 and 50
	 * are done, give 1200 total and 300 done.
	 */
	private void insertOrReplaceTask(SevenZipTask task) {
		try {
			mExtractTaskMapLock.lock();
			try {
				mExtractTaskMap.put(String.valueOf(task.getId()), task);
				int taskCount = mExtractTaskMap.size();
				int totalFileCount = 0;
				int fileCount = 0;
				for(Map.Entry<String, SevenZipTask> entry : mExtractTaskMap.entrySet()) {
					SevenZipTask value = entry.getValue();
					totalFileCount += value.getTotalFileCount();
					fileCount += value.getCurrentFileCount();
				}

				mExtractTaskCount = taskCount;
				mExtractTotalFileCount = totalFileCount;
				mExtractProgressFileCount = fileCount;
			} catch (Throwable throwable) {
				String message = "insertOrReplaceTask, Map, Throwable: " + throwable.toString();
				Log.e("MobaGameMainActivity", message);
			}
			// The inner catch makes sure an error in the map work still reaches unlock.
			mExtractTaskMapLock.unlock();
		} catch (Throwable ignored) {
			String message = "insertOrReplaceTask, Throwable: " + ignored.toString();
			Log.e("MobaGameMainActivity", message);
		}
	}

	@Override
	public void onSevenZipTaskStart(SevenZipTask task) {
		if (Utile.isDebug()) {
			String message = "onSevenZipTaskStart, id: " + task.getId()
					+ ", filePath: " + task.getFilePath();
			Log.d("MobaGameMainActivity", message);
		}

		String info = "Extract With: " + task.getFilePath();
		LogService.I("MobaGameMainActivity", info);
	}

	/**
	 * A task counts toward mExtractTaskCount only once it has reported here or in a progress
	 * event.
	 */
	@Override
	public void onSevenZipTaskSetTotalFileCount(SevenZipTask task) {
		insertOrReplaceTask(task);
		if (Utile.isDebug()) {
			String message = "onSevenZipTaskSetTotalFileCount, id: "
					+ task.getId() + ", filePath: " + task.getFilePath()
					+ ", totalFileCount: " + task.getTotalFileCount()
					+ "/" + mExtractTotalFileCount
					+ ", taskCount: " + mExtractTaskCount
					+ "/" + mResourceTotalCount
					;
			Log.d("MobaGameMainActivity", message);
		}
	}

	/**
	 * Derives the overall percent only after every queued task has reported at least once, because
	 * until then the total file count is incomplete. For example, 300 of 1200 files gives 25,
	 * which opens the loading screen if no loop is running. Values of 100 or more are capped at
	 * 99, so only CheckAllExtractFinished can complete the bar. With a total of 0, the float
	 * division gives NaN, which casts to 0, or infinity, which casts to Integer.MAX_VALUE and is
	 * capped at 99.
	 */
	@Override
	public void onSevenZipTaskSetProgress(SevenZipTask task) {
		insertOrReplaceTask(task);
		if (mExtractTaskCount < mResourceTotalCount) {
			return;
		}
		int progress = (int) ((mExtractProgressFileCount * 100f) / mExtractTotalFileCount);
		mTargetPercent = progress;
		if (progress >= 100) {
			Log.d("MobaGameMainActivity", "Extract Progress is 100");
			mTargetPercent = 99;
		} else if (progress >= 25) {
			if (mHandler == null) {
				ShowLoadAnimation("SetExtractProgress");
			}
		}
	}

	/**
	 * Counts the failure and, while still holding the lock, probes the disk by writing a marker
	 * file; a "No space left on device" failure is shortened to that text for the report. The
	 * message strips the persistent path from the task's error, the report is sent, completion is
	 * checked, and a toast with the SpaceTips string is shown on every failure.
	 */
	@Override
	public void onSevenZipTaskFailed(SevenZipTask task) {

		mExtractFailedLock.lock();
		mResourceFailedCount++;
		int errorCode = task.getErrorCode();
		String errMsg = task.getErrorMsg();
		if (errMsg == null) {
			errMsg = "";
		}
		String check_msg = "";
		try {
			// Probe the disk by writing a small marker file
			File file = new File(this.mPersistentAssetsDataPath + "/checkDiskMsg.dat");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file, true);
			try {
				fos.write(1);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Throwable throwable) {
			check_msg = throwable.toString();
			if (check_msg.contains("No space left on device")) {
				check_msg = "No space left on device";
			}
		}
		// The lock is released only after the probe, so a second failure waits until this probe
		// has finished.
		mExtractFailedLock.unlock();

		String logInfo = "Extract Failed. (ErrorCode: "
				+ errorCode
				+ ", ErrorMessage: "
				+ errMsg.replace(this.mPersistentAssetsDataPath, "")
				+ ", CheckDisk: [" + check_msg + "]"
				+ ", RetryCount: " + task.getRetryCount() + "/" + task.getMaxRetryCount()
				+ ")";
		final String message = "onSevenZipTaskFailed, id: "
				+ task.getId() + ", filePath: " + task.getFilePath()
				+ ", " + logInfo;

		Log.e("MobaGameMainActivity", message);

		long totalTime = System.currentTimeMillis() - mBeginExtractTime;
		int extractEndPss = Utile.GetAndroidVersionCode() <= 28 ? Utile
				.GetTotalPSS(this) : 0;
		SDKReportManager.getInstance().reportExtract(this, logInfo, totalTime,
				task.getFilePath(), mBeginExtractPSS, extractEndPss,
				Utile.kZ7RESOURCE_COUNT, mZ7Version);

		LogService.E("MobaGameMainActivity", logInfo);
		CheckAllExtractFinished();
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Toast.makeText(MobaGameMainActivityWithExtractor.this, R.string.SpaceTips, Toast.LENGTH_LONG).show();
					} catch (Throwable throwable) {
						Log.e("MobaGameMainActivity", "onSevenZipTaskFailed, makeText, Throwable: " + throwable.toString());
					}
				}
			});
		} catch (Throwable throwable) {
			Log.e("MobaGameMainActivity", "onSevenZipTaskFailed, Throwable: " + throwable.toString());
		}
	}

	/**
	 * Counts the success under its own lock, reports the elapsed time and the PSS (0 above version
	 * code 28), and then checks whether this was the last task.
	 */
	@Override
	public void onSevenZipTaskSucceeded(SevenZipTask task) {
		mExtractSucceededLock.lock();
		mResourceSucceededCount++;
		mExtractSucceededLock.unlock();

		if (Utile.isDebug()) {
			String message = "onSevenZipTaskSucceeded, id: "
					+ task.getId() + ", filePath: " + task.getFilePath();
			if (task.getRetryCount() > 0) {
				message += ", retryCount: "
						+ task.getRetryCount() + "/" + task.getMaxRetryCount();
			}
			Log.d("MobaGameMainActivity", message);
		}

		long totalTime = System.currentTimeMillis() - mBeginExtractTime;
		int extractEndPss = Utile.GetAndroidVersionCode() <= 28 ? Utile
				.GetTotalPSS(this) : 0;
		SDKReportManager.getInstance().reportExtract(this, "Extract Succeeded",
				totalTime, task.getFilePath(), mBeginExtractPSS, extractEndPss,
				Utile.kZ7RESOURCE_COUNT, mZ7Version);

		String info = "Extract Succeeded: " + task.getFilePath();
		LogService.I("MobaGameMainActivity", info);

		CheckAllExtractFinished();
	}
}
