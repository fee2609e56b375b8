/*
 * Queues analytics reports from the app and sends each one over its own TCP connection on a
 * background worker thread. SendReport and SendColdStartReport stamp a report with the time since
 * app start and add it to mWaitSendList under mWaitSendLock, then call CheckSendReportThread to
 * start a worker if none is running. The worker moves queued reports into mNewSendList and frames
 * each as a pipe-separated line. It sends each frame to AppInfo's report address and then discards
 * the batch, whether or not the sends worked. Producers only take mWaitSendLock, so they are not
 * blocked while the worker does network I/O.
 */
package com.privotix.unityplugin;

import android.app.Activity;

import com.lanrevo.sdk.DeviceInformation;
import com.lanrevo.sdk.Util;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SDKCommonReport {
	private static final String TAG = "SDKCommonReport";

	/**
	 * Read and written only while mWaitSendLock is held, so at most one worker is running at a
	 * time.
	 */
	private static boolean mThreadIsRunning = false;
	private static SendReportThread mSendReportThread = null;
	private static ReentrantLock mWaitSendLock = new ReentrantLock();
	private static List<SDKCommonReportInfo> mWaitSendList = new ArrayList<SDKCommonReportInfo>();
	/**
	 * Batch the worker is sending; guarded by mNewSendLock, which the worker holds for a whole
	 * pass.
	 */
	private static List<SDKCommonReportInfo> mNewSendList = new ArrayList<SDKCommonReportInfo>();
	private static ReentrantLock mNewSendLock = new ReentrantLock();
	
	public static class SDKCommonReportInfo
	{
		public String mBasicInfo;
		public long mCurrentTime;
		public String mReportName;
		public String mContent;
		public SDKCommonReportInfo()
		{
			
		}
	}
	
	public static void SendReport(String mBasicInfo, String mReportName, String mContent)
	{
		try
		{
			mWaitSendLock.lock();

			SDKCommonReportInfo mReport = new SDKCommonReportInfo();
			mReport.mBasicInfo = mBasicInfo;
			mReport.mReportName = mReportName;
			mReport.mContent = mContent;
			// Milliseconds since the app began, not wall-clock time.
			mReport.mCurrentTime = System.currentTimeMillis() - AppInfo.getAppBeginTime();
			mWaitSendList.add(mReport);
			CheckSendReportThread();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			mWaitSendLock.unlock();
		}
	}
	
	/**
	 * Builds the cold-start report from device and app data and queues it like SendReport does,
	 * under the same lock.
	 */
	public static void SendColdStartReport(Activity unityActivity, String mReportName, String mChannelInnerInfo)
	{
		try
		{
			mWaitSendLock.lock();
			{
				// Each device value comes from DeviceInformation first and falls back to Util when
				// it is null or empty.
				String  mMACInfo = DeviceInformation.GetParams("mac_md5");
				if ( mMACInfo == null || mMACInfo.isEmpty() )
					mMACInfo = Util.getMACMD5(unityActivity);
				String mAndroidId = DeviceInformation.GetParams("android_id");
				if ( mAndroidId == null || mAndroidId.isEmpty() )
					mAndroidId = Util.getAndroidId(unityActivity);
				String mDeviceName = DeviceInformation.GetParams("device_name");
				if ( mDeviceName == null || mDeviceName.isEmpty() )
					mDeviceName = Util.getDeviceModel();
				String mDeviceManufacturer = DeviceInformation.GetParams("device_manufacturer");
				if ( mDeviceManufacturer == null || mDeviceManufacturer.isEmpty() )
					mDeviceManufacturer = Util.getManufacturer();
				String mCPUType = Util.getCPUType(unityActivity);

				// Basic info is "apkVersionCode|clientVersion|0".
				StringBuilder mBasicInfo = new StringBuilder();
				mBasicInfo.append(AppInfo.getAPKVersionCode());
				mBasicInfo.append("|");
				mBasicInfo.append(AppInfo.getClientVersion());
				mBasicInfo.append("|0");
				// Content is
				// channelInner|adId|mac|androidId|channel&installUUID|cpu|deviceName&manufacturer|osVersion|engineVersion|engineInnerversion|extractAll
				// as 1 or 0|launchCount.
				StringBuilder mColdStartInfo = new StringBuilder();
				mColdStartInfo.append(mChannelInnerInfo);
				mColdStartInfo.append("|");
				mColdStartInfo.append(AppInfo.getGPSAdId());
				mColdStartInfo.append("|");
				mColdStartInfo.append(mMACInfo);
				mColdStartInfo.append("|");
				mColdStartInfo.append(mAndroidId);
				mColdStartInfo.append("|");
				mColdStartInfo.append(AppInfo.getChannel());
				mColdStartInfo.append("&");
				mColdStartInfo.append(AppInfo.getInstallUUID());
				mColdStartInfo.append("|");
				mColdStartInfo.append(mCPUType);
				mColdStartInfo.append("|");
				mColdStartInfo.append(mDeviceName); 
				mColdStartInfo.append("&");
				mColdStartInfo.append(mDeviceManufacturer); 
				mColdStartInfo.append("|");
				mColdStartInfo.append(AppInfo.getOSVersion());
				mColdStartInfo.append("|");
				mColdStartInfo.append(AppInfo.getEngineVersion());
				mColdStartInfo.append("|");
				mColdStartInfo.append(AppInfo.getEngineInnerversion());
				mColdStartInfo.append("|");
				mColdStartInfo.append(AppInfo.getExtractAll() ? "1" : "0" );
				mColdStartInfo.append("|");
				mColdStartInfo.append(AppInfo.getLaunchCount());
				
				SDKCommonReportInfo mReport = new SDKCommonReportInfo();
				mReport.mBasicInfo = mBasicInfo.toString();
				mReport.mCurrentTime = System.currentTimeMillis() - AppInfo.getAppBeginTime();
				mReport.mReportName = mReportName;
				mReport.mContent = mColdStartInfo.toString();
				mWaitSendList.add(mReport);
				CheckSendReportThread();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			mWaitSendLock.unlock();
		}
	}
	
	/**
	 * Callers must hold mWaitSendLock; the flag test and set are not atomic without it.
	 */
	private static void CheckSendReportThread()
	{
		if ( mThreadIsRunning )
			return;
		mThreadIsRunning = true;
		mSendReportThread = new SendReportThread();
		mSendReportThread.start();
	}
	
	private static class SendReportThread extends Thread
	{
		/**
		 * Builds "basic|time|name|content"; null fields print as "null". Example: ("1|2|0", 1500,
		 * "cold", "x") gives "1|2|0|1500|cold|x".
		 */
		protected String WrapLog(String mBasicInfo, long currentTime, String mReportName, String mContent)
		{
			StringBuilder mLog = new StringBuilder(String.valueOf(mBasicInfo));
			mLog.append("|");
			mLog.append(currentTime);
			mLog.append("|");
			mLog.append(mReportName);
			mLog.append("|");
			mLog.append(mContent);
			return mLog.toString();
		}
		
		// Packet layout: 0x02, "<length>,", payload, 10 zero bytes of padding
		private byte[] WrapBuffer(String buffer)
		{
			// The length in the header counts encoded bytes, not chars. Example: "abc" gives
			// header "3," and a 16-byte array (1+3+2+10): 0x02, '3', ',', 'a', 'b', 'c', then ten
			// zeros left by array initialisation.
			byte[] mContent = buffer.getBytes();
			byte[] mContentHeader = (new StringBuilder()).append(mContent.length).append(",").toString().getBytes();
			byte[] mPackageContent = new byte[ 1+mContent.length + mContentHeader.length+10];
			mPackageContent[0] = 0x02;
			System.arraycopy(mContentHeader, 0, mPackageContent, 1, mContentHeader.length);
			System.arraycopy(mContent, 0, mPackageContent, 1+mContentHeader.length, mContent.length);
			return mPackageContent;
		}
		
		@Override
		public void run()
		{			
			try
			{
				try
				{
					// Priority failures are ignored; sending works at any priority.
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				} catch (Throwable ex) {}
				
				// Four passes (tryCount 0 to 3). Each moves the queued reports into mNewSendList
				// and sends them. Reports queued after the last drain are handed to a new worker
				// started from the finally block below.
				for (int tryCount = 0; tryCount <= 3; ++tryCount)
				{
					try
					{
						// Lock order is mWaitSendLock then mNewSendLock. The wait list is cleared
						// before mWaitSendLock is released, so no report can be added between the
						// copy and the clear and then lost.
						mWaitSendLock.lock();
						mNewSendLock.lock();
						{
							mNewSendList.addAll(mWaitSendList);
						}
						mNewSendLock.unlock();
						mWaitSendList.clear();
					}
					finally
					{
						mWaitSendLock.unlock();
					}					
					
					// Held through every send and the pause below, then released at the end of the
					// pass.
					mNewSendLock.lock();
					for ( int i = 0; i < mNewSendList.size(); ++i)
					{
						// Each report gets its own connection, opened and closed inside this
						// iteration.
						Socket sendSocket = null;
						
                        try 
                        {
                        	// A failed connect or an unknown host throws here and lands in the
                        	// outer catch. That report is skipped and the loop moves on to the
                        	// next index.
                        	sendSocket = new Socket(AppInfo.getReportIP(), AppInfo.getReportPort());   
                        	try
                        	{
                            	sendSocket.setKeepAlive(true);
                        	}
                        	catch (Throwable e)
                        	{
                        		
                        	}
                        	try
                        	{
                            	sendSocket.setTcpNoDelay(true);
                        	}
                        	catch (Throwable e)
                        	{
                        		
                        	}    
                        	try
                        	{
                        		sendSocket.setSoTimeout(1000);
                        	}
                        	catch (Throwable e)
                        	{
                        		
                        	}
                        	
                        	// Sleeps one second per check while unconnected, at most 11 times
                        	// (connectCount 0 through 10), so this waits up to about 11 seconds.
                        	int connectCount = 0;
                        	while ( !sendSocket.isConnected() && connectCount <= 10 )
                        	{
                        		try {
                                    Thread.sleep(1000L);
                                } 
                        		catch (Throwable e) 
                        		{

                                }
                        		connectCount++;
                        	}
                        	
                            // Only a connected socket gets the frame; otherwise the report is
                            // dropped with no retry.
                            if ( sendSocket.isConnected() )
                            {
                        		try
                        		{
		                            SDKCommonReportInfo mReport = mNewSendList.get(i);
		                            byte buff[] = WrapBuffer(WrapLog(mReport.mBasicInfo, mReport.mCurrentTime, mReport.mReportName, mReport.mContent));
		                                                        
		                            OutputStream outsocket = sendSocket.getOutputStream();  
		                        	outsocket.write(buff); 
		                        	outsocket.flush();
		                        	// Closing a socket's output stream also closes the socket, so
		                        	// the later close has no further effect.
		                        	outsocket.close();
                        		}
                        		catch (Throwable e)
                        		{
                        			e.printStackTrace();
                        		}
                        		
                        		try
                        		{
                        			sendSocket.close();
                        		}
                        		catch (Throwable e)
                        		{
                        			e.printStackTrace();
                        		}
                        		sendSocket = null;
                            }
                            else
                            {
                            	try
                            	{
                            		sendSocket.close();
                            	}
                            	catch (Throwable e)
                            	{
                            		
                            	}
                            	sendSocket = null;
                            }
                        } 
                        catch (Throwable e) 
                        {
                        	// Closes any socket that was opened so a failure does not leak the
                        	// connection.
                        	e.printStackTrace();
                        	try
                        	{
                        		if ( null != sendSocket )
                        			sendSocket.close();
                        	}
                        	catch (Throwable cE)
                        	{
                        		
                        	}                          
                            sendSocket = null;
                        }                        
					}
                    
					try
					{
						// Pauses 500 ms between passes, so four passes take at least two seconds.
						Thread.sleep(500);	
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					// The batch is cleared even after failed sends, so undelivered reports are
					// discarded.
					mNewSendList.clear();
					mNewSendLock.unlock();
				}
			}
			finally
			{
				// Lets the next CheckSendReportThread call start a new worker, and starts one now
				// if reports were queued after the last drain.
				mWaitSendLock.lock();
				try
				{
					// Reset under mWaitSendLock, so a producer either saw the flag still true and
					// its report is caught by the check below, or sees it false and starts its own
					// worker.
					mThreadIsRunning = false;
					if ( !mWaitSendList.isEmpty() )
						CheckSendReportThread();
				}
				finally
				{
					mWaitSendLock.unlock();
				}
			}
		}
	}	
	
}
