/*
 * Checks server reachability on a background thread and reports the result to the UI on the JavaFX
 * application thread. start wraps this object in a new Thread once, and run makes the blocking
 * HEAD request. Platform.runLater then hands bConnStatus to the main window, the settings window
 * and the analytics sync.
 */
package com.st.updaterManager;

import com.st.Analytics.AnalyticsManager;
import com.st.controllers.MainWindowController;
import com.st.controllers.SettingsWindowController;

import javafx.application.Platform;

public class NetworkThread extends Thread{
	  private Thread oThread;
	   private String sThreadName;
	   ServerAccessManage serverAccess = new ServerAccessManage();
	   MainWindowController oMainContoller;	
	   SettingsWindowController oSettingsController;
	   /**
	    * Either controller may be null; run skips the updates for a null one.
	    */
	   public NetworkThread(MainWindowController oMaincontoller,SettingsWindowController oSetting, String name) 
	   {
		   sThreadName=name;
		   System.out.println("Creating " +  sThreadName);
		   oMainContoller=oMaincontoller;
		   oSettingsController=oSetting;
	   }
	   public void run() 
	   {
	      System.out.println("Running " +  sThreadName);

	      boolean bConnStatus=serverAccess.checkConnection(Utility.getUrlServer(), ServerAccessManage.USE_HEAD_REQUEST_METHOD);
		  // UI nodes must be changed on the JavaFX thread, so the result is posted here; the
		  // exiting message below can print before this block runs.
		  Platform.runLater(new Runnable()
		  { 
	            @Override 
	            public void run() 
	            { 
	            	if(oMainContoller!=null)
	            	{	            	 
	            	if(!bConnStatus)
	            	{
	            		// The popup appears only when the ShowAgain setting under Windows is
	            		// exactly "1"; the status is set to false either way.
	            		String sShowPopup=FileManager.getUpdateIniParameter("Windows","ShowAgain");
	            		if(sShowPopup!=null && sShowPopup.equals("1"))
	            			Utility.showError("Connection Error",
	        					"The server connection is not established.\nThe network connection is required to download updates.\nPlease check your Proxy Settings.");            		
	            		oMainContoller.setConnectionStatus(false);
	            	}  
	            	else
	            	{
	            		oMainContoller.setConnectionStatus(true);
	            		oMainContoller.updatesItem.setDisable(false);
	            	}
	            	}
	            	if(oSettingsController!=null)
	            	{
	            		oSettingsController.updateUi(bConnStatus);
	            	}	
					AnalyticsManager.synchronizeAnalyticsWithUpdater();
	            }
		  });		  
		  	  
	      System.out.println("Thread " +  sThreadName + " exiting.");
	   }
	   
	   public void start ()
	   {
	      System.out.println("Starting " +  sThreadName );
	      if (oThread == null) 
	      {
	         oThread = new Thread (this, sThreadName);
	      }
	      oThread.start ();
	   }
	   
		/**
		 * Changes the proxy of serverAccess, so it affects the check only when called before run
		 * reaches checkConnection.
		 */
		public void setProxySettings(String host, String port, String user, String password)
		{
			serverAccess.setProxySettings(host, port, user, password);
		}

}
