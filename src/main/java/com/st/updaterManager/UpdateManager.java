/*
 * Decides whether the server holds a newer updater package and installs it into a temporary
 * updater folder. checkForUpdate compares the version in config_updater.json with updater.ini, or
 * with a package already downloaded to the temp folder, and returns one of the three UPDATES_
 * codes. copyUpdater runs that check, then unzips the cached package, downloads and unzips a new
 * one, or falls back to FileManager.copyUpdater. All state is static and shared, including the
 * single JsonManager, so each check overwrites the versions left by the previous one.
 */
package com.st.updaterManager;

import com.st.controllers.MainWindowController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.util.Duration;

import org.apache.commons.lang3.SystemUtils;
import org.controlsfx.control.Notifications;

public class UpdateManager
{
	public static int UPDATES_DONE  = 0;	
	public static int UPDATES_AVAILABLE  = 1;	
	public static int UPDATES_NOK  = 2;	
	
	/**
	 * First word of the OS name, lower-cased, used as the package's server folder: "Windows 10"
	 * gives "windows".
	 */
	private static String OS_NAME = SystemUtils.OS_NAME.split(" ")[0].toLowerCase();
	private static String currentUpdaterVersion = "";
	private static String availableUpdaterVersion = "";
	private static int iavailableUpdaterVersion = 0;
	private static int icurrentUpdaterVersion = 0;
	private static JsonManager jsonManager = new JsonManager();
	
	/**
	 * Returns UPDATES_NOK when the remote JSON cannot be read or either version is missing or
	 * converts to 0.
	 */
	public static int checkForUpdate(MainWindowController oMainController)
	{
		String sServer = Utility.getUrlServer();
		String sUpdaterJsonFile = sServer + "Config/config_updater.json";
		
		boolean bReadStatus =jsonManager.readUpdaterFile(sUpdaterJsonFile);
		if(!bReadStatus)
		{
			System.out.println("Can't read config_updater.json from URL:\n" +sUpdaterJsonFile);
			return UPDATES_NOK;
		}
		availableUpdaterVersion = jsonManager.getUpdaterVersion();
		
		if(availableUpdaterVersion == null || availableUpdaterVersion.isEmpty())
			return UPDATES_NOK;
		
		iavailableUpdaterVersion = Utility.convertVersionToInt(availableUpdaterVersion);
		if(iavailableUpdaterVersion ==0)
			return UPDATES_NOK;
		
		currentUpdaterVersion = FileManager.getUpdateIniParameter("Updater", "UpdaterVersion");
		
		if(currentUpdaterVersion == null || currentUpdaterVersion.isEmpty())
			return UPDATES_NOK;
		
		icurrentUpdaterVersion = Utility.convertVersionToInt(currentUpdaterVersion);
		if(icurrentUpdaterVersion ==0)
			return UPDATES_NOK;
		
		// The temp folder is /tmp/updater on macOS and Linux, FileManager.UPDATER_PATH elsewhere.
		// A version file there switches the comparison from updater.ini to the downloaded package.
		String versionTmpUpdater = FileManager.UPDATER_PATH+"/version";
		if(SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_LINUX)
			versionTmpUpdater = "/tmp/updater/version";
				
		File versionFile = new File(versionTmpUpdater);
		String sTmpVersion=null;
		int iTmpUpdaterVersion = 0;
		long localFileSize = 0;
		long remoteFileSize = 0;
         		 			
		if(versionFile.exists())
		{
			 //read version file, get version number
			 try
			 {
				 BufferedReader fileBuffer=new BufferedReader(new FileReader(versionFile)); 
				 sTmpVersion= fileBuffer.readLine();
				 fileBuffer.close();
				 String updaterFile = jsonManager.getUpdaterInfo(SystemUtils.OS_NAME).get("file");
				 String sRemoteUpdaterFile =Utility.getUrlServer() +OS_NAME+ "/"+updaterFile;
				 String sTmpUpdater = "";
				 if(SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_LINUX)
					 sTmpUpdater = "/tmp/updater/";
				 else
					 sTmpUpdater = FileManager.UPDATER_PATH + "/";
		
				 ServerAccessManage serverAccessManage = new ServerAccessManage();	
				 
				 // The package is downloaded only when absent. If that download leaves no file,
				 // Files.size throws and the method returns UPDATES_NOK. getContentLength gives -1
				 // when the server sends no length, which never equals a real file size.
				 if(!Files.exists(Paths.get(sTmpUpdater+updaterFile)))
					serverAccessManage.readHttpFile(sRemoteUpdaterFile,sTmpUpdater, MainWindowController.progressBarDialogSignal);  
				 
				 localFileSize = Files.size(Paths.get(sTmpUpdater+updaterFile));
				 String serverFileAddress =Utility.getUrlServer() +OS_NAME+ "/"+updaterFile;
				 HttpURLConnection urlConnection = serverAccessManage.openHttpConnexion(serverFileAddress,ServerAccessManage.USE_GET_REQUEST_METHOD,0);
				 
				 if(urlConnection!=null)
				 {
					 remoteFileSize = urlConnection.getContentLength();
					 urlConnection.disconnect();
				 }
				 
				 System.out.println("Local Updater file size : " + localFileSize);
				 System.out.println("Remote Updater file size : " + remoteFileSize);
				} 
			 	catch (FileNotFoundException e)
			 	{
			 		e.printStackTrace();
			 	} 
			 	catch (IOException e) 
			 	{
			 		e.printStackTrace();
			 		return UPDATES_NOK;
			 	}

				if(sTmpVersion!= null && !sTmpVersion.isEmpty())
				{
					// The downloaded package's version is written to updater.ini before the
					// comparison, whatever the result.
					FileManager.setUpdateIniParameter("Updater", "UpdaterVersion", sTmpVersion); 
					iTmpUpdaterVersion = Utility.convertVersionToInt(sTmpVersion);
				}
				// Equal nonzero sizes and a package version equal to the server's mean the
				// download is complete. For example, 1024 bytes on both sides with matching
				// versions returns UPDATES_DONE.
				if(remoteFileSize==localFileSize && remoteFileSize!=0 && localFileSize !=0 && iavailableUpdaterVersion == iTmpUpdaterVersion)
				{
					System.out.println("Updater: New package already downloaded");
					System.out.println("set UpdaterVersion in updater.ini: " + availableUpdaterVersion); 
					FileManager.setUpdateIniParameter("Updater", "UpdaterVersion", availableUpdaterVersion); 
					return UPDATES_DONE;
				}
				else
				{
					if(iavailableUpdaterVersion > iTmpUpdaterVersion)
					{
						System.out.println("Updater: New version available: "+ availableUpdaterVersion); 
						return UPDATES_AVAILABLE;
					}
					else
					{
						System.out.println("Updater: Already up-to-date"); 
						return UPDATES_DONE;
					}
				}
			}
			else
			{
				// Without a downloaded package, the installed version from updater.ini decides. A
				// greater server number returns UPDATES_AVAILABLE, and an equal or smaller one
				// returns UPDATES_DONE.
				if(iavailableUpdaterVersion > icurrentUpdaterVersion)
				{
					System.out.println("Updater: New version available: "+ availableUpdaterVersion); 
					return UPDATES_AVAILABLE;
				}
				else
				{
					System.out.println("Updater: Already up-to-date");
					return UPDATES_DONE;
				}
			}
	}
	  
	/**
	 * Returns true only after a successful unzip of the cached or the freshly downloaded package.
	 * The check reruns here and rereads config_updater.json, and the file name comes from that
	 * read. An empty name fails unless the check itself failed.
	 */
	public static boolean copyUpdater(MainWindowController oMainContoller) throws IOException
	{
		String sTmpUpdater = FileManager.UPDATER_PATH;
		if(SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_LINUX)
			sTmpUpdater = "/tmp/updater";
		
		System.out.println("temp Updater Path: "+sTmpUpdater);
		
		int iCheckStatus = checkForUpdate(oMainContoller);
		
		String updaterFileName = null;
		if(jsonManager != null && jsonManager.getUpdaterInfo(SystemUtils.OS_NAME) != null)
			updaterFileName = jsonManager.getUpdaterInfo(SystemUtils.OS_NAME).get("file");
		
		if(iCheckStatus != UPDATES_NOK && (updaterFileName==null || updaterFileName.isEmpty()))
		{
			System.out.println("Remote Updater file name is empty");
			return false;
		}
		if(iCheckStatus == UPDATES_DONE)
		{
			System.out.println("New Updater version is already downloaded in the temp folder.");
			boolean bStatus = FileManager.unzipFile(sTmpUpdater +"/"+updaterFileName,sTmpUpdater,MainWindowController.progressBarDialogSignal);
			
			if(!bStatus)
			{
				System.out.println("Can't Unzip the existing zip file");
				return false;
			}
		}
		else if(iCheckStatus == UPDATES_NOK)
		{
			System.out.println("Connection error !");
			if(MainWindowController.progressBarDialogSignal!=null)
			{
		        MainWindowController.progressBarDialogSignal.firePropertyChange("Dialog_SetProgress", null,0);
		        MainWindowController.progressBarDialogSignal.firePropertyChange("Dialog_SetProgressText",0, "Connection error !");
			}
			return false;
		}
		else
		{
			System.out.println("start download new version of updater...");  
			ServerAccessManage serverAccessMng = new ServerAccessManage();
			String remoteUpdaterPath = Utility.getUrlServer()+ OS_NAME+ "/"+ updaterFileName;
			
			System.out.println("Remote Updater Path: "+remoteUpdaterPath);
			System.out.println("Local Updater Path: "+sTmpUpdater+ "/"+ updaterFileName);
			
	        int iErrorCode = serverAccessMng.readHttpFile(remoteUpdaterPath, sTmpUpdater, MainWindowController.progressBarDialogSignal);
			// Code 10 marks a finished download. Any other code, like a failed unzip, falls back
			// to FileManager.copyUpdater and returns false.
			if(iErrorCode == 10) // download is done
			{
				boolean bStatus = FileManager.unzipFile(sTmpUpdater +"/"+updaterFileName,sTmpUpdater,MainWindowController.progressBarDialogSignal);
				if(!bStatus)
				{
					FileManager.copyUpdater();
					return false;
				 }
				else 
				{ 
					System.out.println("unzip updater file done");
					
					System.out.println("set UpdaterVersion in updater.ini: "+ availableUpdaterVersion);  
				 	// updater.ini receives the new version only after the unzip succeeded.
				 	FileManager.setUpdateIniParameter("Updater", "UpdaterVersion", availableUpdaterVersion);   			 	
				 }
			}
				else
				{      
					System.out.println("Copy updater from Local Path");  
					FileManager.copyUpdater();
					return false;	       						
				}
		}
		return true;
	}
	
	
	/**
	 * Display a notification
	 */
	public static void  displayNotification(String sContent)
	{
	 
	        // Shows an information popup at the bottom right that hides after 10 seconds; clicking
	        // it runs an empty handler.
	        Notifications notificationBuilder = Notifications.create()
	        										.title("STM32CubeProgrammer Updates")
	        										.text(sContent)
	        										.graphic(null)
	        										.hideAfter(Duration.seconds(10))
	        										.position(Pos.BOTTOM_RIGHT)
	        										.onAction(new EventHandler<ActionEvent>() {
	            @Override
	            public void handle(ActionEvent event) {
	            }
	        });
	        notificationBuilder.showInformation();
	    }

	/**
	 * Returns true only when the server's programmer version converts to a larger number than the
	 * installed one; a failed download or parse returns false.
	 */
	public static boolean checkPrgNewVersion()
	{
		String urlFile = Utility.getUrlServer()+ "Config/config.json";
		
		if(jsonManager != null)
		{
			if(!jsonManager.readProgrammerFile(urlFile))
			{
				return false;
			}	
			System.out.println("Prg version available on server :"+ jsonManager.prgServerVersion);
			
			String softwarePath =null;
			try
			{
				softwarePath = new File(".").getCanonicalPath();
			}catch (IOException e)
			{
				e.printStackTrace();
			}
			System.out.println(softwarePath);
			
			// Strips a trailing bin folder while keeping the separator before it, then turns
			// backslashes into slashes: C:\Prg\bin becomes C:/Prg/.
			softwarePath = softwarePath.replaceAll("(?<=[/\\\\])bin$", "");
			softwarePath = softwarePath.replace("\\", "/");
		
			String softVersion = Utility.getProgrammerVersion(softwarePath);
			
			int iRemoteVer = Utility.convertPrgVersionToInt(jsonManager.prgServerVersion);
			int iLocalVer = Utility.convertPrgVersionToInt(softVersion);

			if(iRemoteVer > iLocalVer)
				return true;
						
		}
		else
			return false;
		
		return false;
		
	}
}
