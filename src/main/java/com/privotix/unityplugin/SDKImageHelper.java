/*
 * Lets a Unity game get an image from the camera or gallery, optionally cropped or resized, and
 * saves video frames as JPEG files. TakePhoto and OpenAlbum store their options in static fields
 * and launch a chooser on the UI thread. Results for request codes 11, 12 and 13 come back through
 * onActivityResult, which hands them to postOnActivityResult on a new thread. From there a capture
 * or pick goes either to startPhotoZoom, whose crop returns as code 13, or, with crop disabled, to
 * onGetOriginPhoto; finished paths reach the game object set in Init or SetImageHelper through
 * sendMessage2Unity. The video-frame methods are independent and run synchronously on the caller's
 * thread.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class SDKImageHelper {
	private static String TAG = "SDKImageHelper";
	/**
	 * Used for intents, permissions and UI-thread posts, and as the null check in reportException
	 * and sendMessage2Unity; null until Init or SetImageHelper runs.
	 */
	private static Activity mActivity;
	
	public static final int V = 1;
	private static final String SAVE_FILE_NAME = "sdk_image.jpg";
	private static final String SAVE_HDFILE_NAME = "sdk_image_hd.jpg";
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final String SAVE_ORIGIN_BACKUP_NAME = "sdk_image_origin_backup.jpg";
	private static final String SAVE_ORIGIN_NAME = "sdk_image_origin.jpg";
	/**
	 * Receiver name for every message sent to Unity; replaced by Init and SetImageHelper.
	 */
	private static String mGameObjectName = "SDKImageHelper";
	/**
	 * Holds the camera capture or the copy of a picked gallery image; recreated by each TakePhoto,
	 * but created by postOnActivityResult only while still null.
	 */
	private static File mTempFile;
	private static Uri mTempUri;
	/**
	 * Crop output target, recreated on each startPhotoZoom and read back when code 13 arrives.
	 */
	private static File mCropFile;
	private static Uri mCropFileUri;
	/**
	 * Stored with at most one trailing slash or backslash removed, so paths built as mSaveDir plus
	 * separator plus name do not double the separator.
	 */
	private static String mSaveDir = "";
	/**
	 * Side length passed as outputX and outputY to the crop activity.
	 */
	private static int mCropSize = 150;  //Default crop size
	private static boolean mCropHDImage = false;
	private static boolean mDisableCrop = false;
	/**
	 * Extra factor applied in onGetOriginPhoto only when the photo is larger than the screen.
	 */
	private static float mScale = 1.0f;
		
	/**
	 * Sets the activity and receiver; one of Init or SetImageHelper must run before any request
	 * method.
	 */
	public static void Init(Activity activity, String gameObjectName) {
		mActivity = activity;
		mGameObjectName = gameObjectName;
	}
	
	public static void SetImageHelper(String gameObjectName) {
		mActivity = UnityBridge.getCurrentActivity();
		mGameObjectName = gameObjectName;
	}
	
	public static void TakePhoto(String savePath, boolean isCropHDImage, int cropSize, boolean disableCrop, float scale) {
		mSaveDir = savePath;
		mCropHDImage = isCropHDImage;
		mDisableCrop = disableCrop;
		mScale = scale;
		// cropSize is taken only in HD mode; with isCropHDImage false the crop keeps the previous
		// size, 150 by default.
		if (isCropHDImage) {
			mCropSize = cropSize;
		}
		// Example: "/sdcard/pics/" becomes "/sdcard/pics"; only one separator is stripped, so
		// "a//" becomes "a/".
		if (mSaveDir.endsWith("/") || mSaveDir.endsWith("\\")) {
			mSaveDir = mSaveDir.substring(0, mSaveDir.length() - 1);
		}
		try {
			mTempFile = MediaUtil.createNewFile(mSaveDir, "temp_image.jpg");
			mTempUri = AndroidUtile.GetFileUri(mActivity, mTempFile);
			final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The camera writes the full-size picture to mTempUri, which later feeds the crop or
			// onGetOriginPhoto.
			intent.putExtra("output", mTempUri);
			if (Build.VERSION.SDK_INT >= 21) {
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); 
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			// Grants read and write on mTempUri to each package that can handle the capture
			// intent, in addition to the flags set on the intent above.
			List<ResolveInfo> resInfoList = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				mActivity.grantUriPermission(packageName, mTempUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			// startActivityForResult runs on the UI thread; a failure there is logged and reported
			// but not rethrown.
			mActivity.runOnUiThread( new Runnable(){
				
				@Override
				public void run() {
					try {
						// 11: take photo request
						mActivity.startActivityForResult(Intent.createChooser(intent,"Take Picture"), 11);
					}catch (Exception e) {
						if (Utile.isDebug()) {
							Utile.LogError(TAG, "TakePhoto, error: " + e.toString());
						}
						reportException("SDKImgHelper", "TakePhoto startActivity ", e.toString());
					}
				}
			});
		}catch (Throwable e) {
			// Also reached when mActivity is still null; reportException then returns without
			// reporting.
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "TakePhoto, error: " + e.toString());
			}
			reportException("SDKImgHelper", "TakePhoto", e.toString());
		}
	}
	
	public static void OpenAlbum(String savePath, boolean isCropHDImage, int cropSize, boolean disableCrop, float scale) {
		mSaveDir = savePath;
		mCropHDImage = isCropHDImage;
		mDisableCrop = disableCrop;
		mScale = scale;
		if (isCropHDImage) {
			mCropSize = cropSize;
		}
		if (mSaveDir.endsWith("/") || mSaveDir.endsWith("\\")) {
			mSaveDir = mSaveDir.substring(0, mSaveDir.length() - 1);
		}
		try {
			// Picks any image type from external media; the chosen content Uri comes back in the
			// result Intent and is copied in postOnActivityResult, so no output file is created
			// here.
			final Intent intent = new Intent("android.intent.action.PICK", null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			if (Build.VERSION.SDK_INT >= 21) {
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); 
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			mActivity.runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
					try {
						// 12: pick from album request
						mActivity.startActivityForResult(Intent.createChooser(intent,"Phone Gallery"), 12);
					}catch (Exception e) {
						if (Utile.isDebug()) {
							Utile.LogError(TAG, "OpenAlbum, error: " + e.toString());
						}
						reportException("SDKImgHelper", "OpenAlbum startActivity ", e.toString());
					}
				}
			});
		}catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "OpenAlbum, error: " + e.toString());
			}
			reportException("SDKImgHelper", "OpenAlbum", e.toString());
		}		
		
	}

	/**
	 * Posts a 60 ms delayed task to the main looper, which then starts a new thread, so the
	 * copying and decoding in postOnActivityResult never run on the UI thread, whichever thread
	 * calls this.
	 */
	public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Handle the result shortly afterwards on a worker thread
		Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        postOnActivityResult(requestCode, resultCode, data);
                    }
                }).start();
            }
        }, 60);
	}
	
	public static void postOnActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (Utile.isDebug()) {
				Utile.LogDebug(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
			}
			// Result code 0 matches Activity.RESULT_CANCELED and ends silently; any other code,
			// such as RESULT_OK (-1), is dispatched by request code.
			switch (resultCode) {
			case 0: //Canceled
				break;
			default:
				if (requestCode == 11) {
					if (Utile.isDebug()) {
						Utile.LogDebug(TAG, "onActivityResult, requestCode: Utile.PHOTOHRAPH");
					}
					if (mDisableCrop == true) {
						onGetOriginPhoto();
					}
					else {
						startPhotoZoom(mTempUri);
					}	
				}
				else if (requestCode == 12) {
					// A null Intent on a gallery result leaves no Uri to copy, so only a debug log
					// follows and Unity gets no message.
					if (data != null) {
						if (Utile.isDebug()) {
							Utile.LogDebug(TAG, "onActivityResult, requestCode: Utile.PHOTOZOOM");
						}
						Uri uri = data.getData();
						// Needed when the album is opened before any TakePhoto call, since
						// OpenAlbum creates no temp file.
						if (mTempFile == null) {
							mTempFile = MediaUtil.createNewFile(mSaveDir, "temp_image.jpg");
							mTempUri = AndroidUtile.GetFileUri(mActivity, mTempFile);
						}
						// Copying the pick into mTempUri lets the crop and onGetOriginPhoto work
						// from the same local file as the camera path.
						MediaUtil.copyFile(mActivity, uri, mTempUri);
						if (mDisableCrop == true) {
							onGetOriginPhoto();
						}
						else {
							startPhotoZoom(mTempUri);
						}
					}
					else {
						if (Utile.isDebug()) {
							Utile.LogError(TAG, "onActivityResult, requestCode: Utile.PHOTOZOOM, data is null");
						}
						
					}
					
				}
				else if (requestCode == 13) {
					// The regular image is written to SAVE_FILE_NAME and announced with OnGetImage
					// before any HD copy is made.
					String resultPath = mSaveDir + File.separator + SAVE_FILE_NAME;
					File imgFile = MediaUtil.createNewFile(mSaveDir, SAVE_FILE_NAME);
					
					// In HD mode the crop output is decoded with 150 and 150 passed to
					// getBitmapFromUri and saved as the regular image, while the crop file itself
					// later becomes the HD image; otherwise the crop file is copied unchanged.
					if (mCropHDImage == true) {
						Bitmap bitmap = MediaUtil.getBitmapFromUri(mActivity, mCropFileUri, 150, 150);
						MediaUtil.saveBitmapToFile(bitmap, imgFile);
					}
					else {
						MediaUtil.copyFile(mCropFile, imgFile);
						
						if (Utile.isDebug()) {
							File testFile = new File(resultPath);
							Utile.LogError(TAG, "postOnActivityResult_Utile.PHOTORESULT, path:" + resultPath + "   exist:"+testFile.exists() + "  length:" +testFile.length());
							testFile = new File(mCropFile.getAbsolutePath());
							Utile.LogError(TAG, "postOnActivityResult_Utile.PHOTORESULT, path:" + mCropFile.getAbsolutePath() + "   exist:"+testFile.exists() + "  length:" +testFile.length());
						}
					}
					
					sendMessage2Unity(mGameObjectName, "OnGetImage", resultPath);

					// HD mode sends a second message, OnGetHDImage, with the path of a copy of the
					// crop output, whose size was requested as mCropSize.
					if (mCropHDImage == true) {
						resultPath = mSaveDir + File.separator + SAVE_HDFILE_NAME;
						imgFile = MediaUtil.createNewFile(mSaveDir, SAVE_HDFILE_NAME);
						MediaUtil.copyFile(mCropFile, imgFile);
						sendMessage2Unity(mGameObjectName, "OnGetHDImage", resultPath);
					}
				}
			break;
			}
			
		}catch (Exception e) {
			// Any failure here is logged and reported, and Unity receives no message for this
			// request.
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "onActivityResult, Exception: " + e);
			}
			reportException("SDKImgHelper", "onActivityResult", e.toString());
		}
	}
		
	/**
	 * Creates a fresh crop_image.jpg target, builds a square crop intent on the given Uri, and
	 * launches it with request code 13.
	 */
	private static void startPhotoZoom(Uri uri) {
		try {
			mCropFile = MediaUtil.createNewFile(mSaveDir, "crop_image.jpg");
			mCropFileUri = AndroidUtile.GetFileUri(mActivity, mCropFile);
			final Intent intent = new Intent("com.android.camera.action.CROP");
			if (Build.VERSION.SDK_INT >= 24) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			
			intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
			intent.putExtra("output", mCropFileUri);
			intent.putExtra("crop", "true");
			// aspect 1 to 1 asks for a square; outputX and outputY set both sides to mCropSize, so
			// 150 requests a 150 by 150 result.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", mCropSize);
			intent.putExtra("outputY", mCropSize);
			intent.putExtra("return-data", false);//Save to file, no data
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());	
			intent.putExtra("noFaceDetection", true);
			
        	// Each package that resolves the crop intent gets read and write on both the source
        	// Uri and mCropFileUri; with no match the list is empty and the chooser is still
        	// started.
        	List<ResolveInfo> resInfoList = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        	for (ResolveInfo resolveInfo : resInfoList) {
        		String packageName = resolveInfo.activityInfo.packageName;
        		mActivity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        		mActivity.grantUriPermission(packageName, mCropFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        	}
        	
			if (Utile.isDebug()) {
				Utile.LogDebug(TAG, "startPhotoZoom, mCropFileUri: " + mCropFileUri);
			}
			mActivity.runOnUiThread( new Runnable(){
				@Override
				public void run() {
					try {
						// 13: crop result request
						mActivity.startActivityForResult(Intent.createChooser(intent,"Crop"), 13);
					}catch(Throwable e) {
						// Launch failures here are only logged, whereas TakePhoto and OpenAlbum
						// also report them.
						if (Utile.isDebug()) {
							Utile.LogError(TAG, "startPhotoZoom, startActivityForResult, error: " + e.toString());							
						}
					}
				}
			});
		}catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "startPhotoZoom, error: " + e.toString());
			}
			reportException("SDKImgHelper", "startPhotoZoom", e.toString());
		}
		
	}
	
	/**
	 * On a new thread, copies mTempFile to a backup, writes a version bounded by the screen to
	 * SAVE_ORIGIN_NAME, and sends both paths to Unity.
	 */
	private static void onGetOriginPhoto() {
		new Thread(new Runnable() {
			public void run() {
				try {
					File backupFile = MediaUtil.createNewFile(mSaveDir, SAVE_ORIGIN_BACKUP_NAME);
					MediaUtil.copyFile(mTempFile, backupFile);  //Backup the orin photo
					File orinImgfile = MediaUtil.createNewFile(mSaveDir, SAVE_ORIGIN_NAME);
					String orinPath = backupFile.getAbsolutePath();
					String resoizePath = orinImgfile.getAbsolutePath();
					
					// The limit is the longer side of the system display metrics.
					DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
					final int screenw = dm.widthPixels;
					final int screenh = dm.heightPixels;
					final int maxSrcValue = Math.max(screenw, screenh);
					int bitmapw = 0;
					int bitmaph = 0;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A bounds-only decode reads width and height without loading pixels.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(orinPath, opts);
					bitmapw = opts.outWidth;
					bitmaph = opts.outHeight;
					int maxDstValue = Math.max(bitmapw, bitmaph);
					// Example: a 1080 by 1920 screen gives a limit of 1920; a 4000 by 3000 photo
					// gets ratio 0.48 and becomes 1920 by 1440 with mScale 1, or 960 by 720 with
					// mScale 0.5. A photo within the limit is copied as is and mScale is not
					// applied.
					if (maxDstValue > maxSrcValue) {
						float ratio = maxSrcValue * 1.0f / maxDstValue * mScale;
						bitmapw = (int)(bitmapw * ratio); 
						bitmaph = (int)(bitmaph * ratio);
						// Height is passed before width to getBitmapFromPath.
						Bitmap targetbitmap = MediaUtil.getBitmapFromPath(orinPath, bitmaph, bitmapw);
						MediaUtil.saveBitmapToFile(targetbitmap, orinImgfile);
					}
					else {
						MediaUtil.copyFile(backupFile, orinImgfile);
					}
					
					// The receiver gets both paths in one string: the backup path, a newline, then
					// the resized path.
					StringBuilder pathsb = new StringBuilder();
					pathsb.append(orinPath);
					pathsb.append('\n');
					pathsb.append(resoizePath);
					String path = pathsb.toString();
					if (Utile.isDebug()) {
						Utile.LogDebug(TAG, "onGetOriginPhoto, path:" + path);
					}
					
					sendMessage2Unity(mGameObjectName, "OnGetOriginImage", path);
				}catch (Exception e) {
					if (Utile.isDebug()) {
						Utile.LogError(TAG, "onGetOriginPhoto, error: " + e.toString());
					}
					reportException("SDKImgHelper", "onGetOriginPhoto", e.toString());
				}
			};
		}).start();     
		
	}

	/**
	 * Reads mActivity once into a local so the check and the later call use the same value; does
	 * nothing before Init and ignores any error from the reporter.
	 */
	private static void reportException(final String className, final String functionName, final String msg) {
		Activity activity = mActivity;
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JavaExceptionReport.getInstance().Report(className, functionName, msg);
				}catch(Throwable e) {
					
				}
			}
		});
	}
	
	/**
	 * Delivers the message on the UI thread using the same pattern; failures in the bridge are
	 * ignored and never reach the caller.
	 */
	private static void sendMessage2Unity(final String gameObject, final String methodName, final String info) {
		Activity activity = mActivity;
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					UnityBridge.sendMessage(gameObject, methodName, info);
				}catch(Throwable e) {
					
				}
			}
		});
	}

	/**
	 * Saves the frame returned by getFrameAtTime() as a quality-100 JPEG; does nothing if the
	 * video file is missing or no frame is returned.
	 */
	public static void BitmapcreateImage(String videoPath, String imagePath) {
		File file = new File(videoPath);
		if (file.exists()) {
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			media.setDataSource(file.getAbsolutePath());
			Bitmap bitmap = media.getFrameAtTime();
			if (bitmap != null){
				try {
					//save original bitmap
					String saveDir = file.getParent();
					File dirFile = new File(saveDir);
					// Since the video exists, its directory exists too, so mkdirs normally does
					// nothing here.
					if (dirFile.exists() == false) {
						dirFile.mkdirs();
					}
					// imagePath is resolved relative to the video's directory, so a bare name like
					// frame.jpg lands next to the video.
					File bitmapFile = new File(saveDir, imagePath);
					FileOutputStream outbitmap = new FileOutputStream(bitmapFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outbitmap);
					outbitmap.flush();
					outbitmap.close();
				}catch(Throwable e) {
					e.printStackTrace();
				}finally {
					try {
						// The bitmap is recycled whether or not saving succeeded.
						bitmap.recycle();
					}catch(Throwable e) {
						e.printStackTrace();
					}
				}
			}
			// The retriever is released whenever the video exists, even if no frame came back.
			try {
				media.release();
			}catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as the two-argument BitmapcreateImage, but takes the frame closest to time, given in
	 * milliseconds.
	 */
	public static void BitmapFrameImage(String videoPath, String imagePath, int time) {
		File file = new File(videoPath);
		if (file.exists()) {
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			media.setDataSource(file.getAbsolutePath());
			// Milliseconds are converted to the microseconds that getFrameAtTime expects: 2500 ms
			// becomes 2,500,000 µs. The product is computed as a long, so it cannot overflow.
			Bitmap bitmap = media.getFrameAtTime(1000L * time, MediaMetadataRetriever.OPTION_CLOSEST);
			if (bitmap != null){
				try {
					//save original bitmap
					String saveDir = file.getParent();
					File dirFile = new File(saveDir);
					if (dirFile.exists() == false) {
						dirFile.mkdirs();
					}
					File bitmapFile = new File(saveDir, imagePath);
					FileOutputStream outbitmap = new FileOutputStream(bitmapFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outbitmap);
					outbitmap.flush();
					outbitmap.close();
				}catch(Throwable e) {
					e.printStackTrace();
				}finally {
					try {
						bitmap.recycle();
					}catch(Throwable e) {
						e.printStackTrace();
					}
				}
			}
			try {
				media.release();
			}catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Like the two-argument version, but shrinks the frame so that its longer side is at most
	 * scale pixels before saving.
	 */
	public static void BitmapcreateImage(String videoPath, String imagePath, int scale) {
		File file = new File(videoPath);
		if (file.exists()) {
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			media.setDataSource(file.getAbsolutePath());
			Bitmap bitmap = media.getFrameAtTime();
			if (bitmap != null){
				Bitmap targetBitmap = null ;
		        int width = bitmap.getWidth();
		        int height = bitmap.getHeight();
		        float f = 1.0f;
		        // Example: a 1920 by 1080 frame with scale 480 gives f = 0.25 and 480 by 270; a
		        // 400 by 300 frame is unchanged. Square frames match neither branch, so a 1000 by
		        // 1000 frame keeps its full size.
		        if(width > height && width > scale){
		            f = (float)scale / (float)width;
		        }
		        else if(height > width && height > scale) {
		            f = (float)scale / (float)height;
		        }
		        width = (int)(width * f);
		        height = (int)(height * f);
		        // Filter true makes createScaledBitmap use bilinear filtering while resizing.
		        targetBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				try {
					//save scaled bitmap
					String saveDir = file.getParent();
					File dirFile = new File(saveDir);
					if (dirFile.exists() == false) {
						dirFile.mkdirs();
					}
					File bitmapFile = new File(saveDir, imagePath);
					FileOutputStream outbitmap = new FileOutputStream(bitmapFile);
					targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outbitmap);
					outbitmap.flush();
					outbitmap.close();
				}catch(Throwable e) {
					e.printStackTrace();
				}finally {
					try {
						// Both the source frame and the scaled copy are recycled after the save
						// attempt.
						bitmap.recycle();
						targetBitmap.recycle();
					}catch(Throwable e) {
						e.printStackTrace();
					}
				}
			}
			try {
				media.release();
			}catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Combines both variants: the frame closest to time milliseconds, scaled so its longer side is
	 * at most scale pixels, with the same handling of square frames.
	 */
	public static void BitmapFrameImage(String videoPath, String imagePath, int time, int scale) {
		File file = new File(videoPath);
		if (file.exists()) {
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			media.setDataSource(file.getAbsolutePath());
			Bitmap bitmap = media.getFrameAtTime(1000L * time, MediaMetadataRetriever.OPTION_CLOSEST);
			if (bitmap != null) {
				Bitmap targetBitmap = null ;
		        int width = bitmap.getWidth();
		        int height = bitmap.getHeight();
		        float f = 1.0f;
		        if(width > height && width > scale){
		            f = (float)scale / (float)width;
		        }
		        else if(height > width && height > scale) {
		            f = (float)scale / (float)height;
		        }
		        width = (int)(width * f);
		        height = (int)(height * f);
		        targetBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				try {
					//save scaled bitmap
					String saveDir = file.getParent();
					File dirFile = new File(saveDir);
					if (dirFile.exists() == false) {
						dirFile.mkdirs();
					}
					File bitmapFile = new File(saveDir, imagePath);
					FileOutputStream outbitmap = new FileOutputStream(bitmapFile);
					targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outbitmap);
					outbitmap.flush();
					outbitmap.close();
				}catch(Throwable e) {
					e.printStackTrace();
				}finally {
					try {
						bitmap.recycle();
						targetBitmap.recycle();
					}catch(Throwable e) {
						e.printStackTrace();
					}
				}
			}
			try {
				media.release();
			}catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
