/*
 * Downloads files over HTTP or HTTPS for an updater, checks whether a server or file can be
 * reached, and sets up the process-wide proxy and authentication state that each request needs.
 * Every method here that opens a connection goes through openHttpConnexion. That method first
 * rereads the stored proxy settings through applyProxySettingsAndAuthentication and defineProxy.
 * It then opens the connection, follows up to four redirections, and turns the HTTP status or
 * exception into a numeric code and message kept in shared fields. readHttpFile and
 * getHttpFileSize read those fields and may retry once on retryable codes. readHttpFile also
 * streams the body to disk while feeding an MD5 digest and firing progress events, and a volatile
 * stop flag set by stopReadHttpFile cancels it between reads.
 */
package com.st.updaterManager;

import com.github.markusbernhardt.proxy.ProxySearch;
import com.github.markusbernhardt.proxy.selector.misc.BufferedProxySelector;

import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.codec.binary.Base64;

/**
 * openHttpConnexion leaves its outcome in instance fields that the caller reads right after the
 * call, so two requests running at once on one instance would overwrite each other's codes and
 * messages; only stopReadHttpFile is meant to be called from another thread.
 */
public class ServerAccessManage implements EngineConstants, GuiConstants{

	// ------------------ Attribute -----------------------
	
	//String constants
	private static final String MX_BROWSER_HTTP_AGENT = "User-Agent";
	/**
	 * Value of the User-Agent header that setConnectionProperties adds to every request.
	 */
	private static final String MX_BROWSER_AGENT_ID   = "STM32CubeMX/4.x";
	
	//Time out
	private static final int DEFAULT_HTTP_CONNECTION_TIMEOUT = 5000; 
	/**
	 * Connect and read timeouts in milliseconds, applied to each connection by
	 * setConnectionProperties; a timeout becomes code 8 while opening and code 16 while
	 * downloading.
	 */
	private static final int DEFAULT_HTTP_READ_TIMEOUT       = 5000; 

	//Http method
	public  static final int USE_GET_REQUEST_METHOD  = 1; 
	/**
	 * Selectors for openHttpConnexion: USE_HEAD_REQUEST_METHOD sends HEAD, and any other value
	 * sends GET.
	 */
	public  static final int USE_HEAD_REQUEST_METHOD = 2; 
	/**
	 * Number of extra open attempts allowed for a retryable code; with retry on timeout disabled
	 * the callers start their counter at 1, so no retry happens.
	 */
	private static final int MAX_RETRY_COUNT = 1;

	//Error Code
	private static final int USER_REQUEST_CANCEL = -1; 

	// Http access Code
	private static final int MAX_REDIRECT_COUNT = 4; 
	/**
	 * Status 307, handled together with 301, 302 and 303 as a redirect, since HttpURLConnection
	 * has no named constant for it.
	 */
	private static final int HTTP_TEMP_REDIRECT = 307;

	//read buffer size (8K)
	private static final int BUFFER_SIZE = 8192;

	/** List of temporary error code we do a few retry when facing these errors */
	private static final List<Integer> RETRYABLE_ERROR_LIST = Arrays.asList(8, 13, 15, 14);

	//Variable
	private MessageDigest messageMD5;
	/**
	 * Size in bytes of the read buffer allocated for each download, taken from setBufferSize.
	 */
	private int bufferSize;

	/**
	 * Proxy host and port, filled by readProxyParameters, by the first HTTP system proxy found in
	 * defineProxy, or by setProxySettings.
	 */
	private String httpProxyName;
	private String httpProxyPort;
	/**
	 * Proxy credentials; every openHttpConnexion reloads them from FileManager, so values passed
	 * to setProxySettings are replaced at the next connection.
	 */
	private String userLoggin;
	private String userPassword;

	/**
	 * Message for the caller, returned by getErrorMessage and set by readHttpFile and
	 * getHttpFileSize.
	 */
	private String errorSentence;
	/**
	 * Message from the most recent openHttpConnexion call, emptied at its start; the callers copy
	 * it into errorSentence.
	 */
	private String openErrorSentence;
	/**
	 * 0 selects no proxy, 1 the system proxy and 2 a manual proxy, as handled in defineProxy; any
	 * other value behaves like 0.
	 */
	private int proxyType;

	private int proxyUse;
	/**
	 * Only the manual case of defineProxy assigns this, and applyProxySettingsAndAuthentication
	 * installs the credential authenticator only when it is 1.
	 */
	private int proxyAuth; //  0=No, 1=Authentication

	//error code of the connection
	private int openConnectionErrorCode;
	/**
	 * True only when the platform provides MD5; every use of messageMD5 is guarded by it.
	 */
	private boolean hashPossible;
	/**
	 * Written by stopReadHttpFile, possibly from another thread, and polled by the download loop
	 * and by openHttpConnexion; volatile makes the change visible without locking.
	 */
	private volatile boolean stopDownLoad;
	/**
	 * When false, readHttpFile and getHttpFileSize start their retry counter at MAX_RETRY_COUNT
	 * and so make no second attempt.
	 */
	private boolean retryOnTimeout = true;

	/**
	 * MD5 digest from the last readHttpFile that reached the transfer step; null until then.
	 */
	private byte[] byteHashCode;

	/* Use a proxy finder to search for a system proxy */
	private ProxyFinder proxyFinder = null;

	// ------------------ Constructor -----------------------

	public ServerAccessManage(){
		//default error
		errorSentence ="";
		// Starts with no error message and code -1; the buffer size and the MD5 digest are
		// prepared below, each with a fallback if it can't be obtained.
		openConnectionErrorCode = -1;
		//Allocate reading Buffer
		try{
			// setBufferSize only catches NumberFormatException itself, so this catch handles any
			// other failure, such as a SecurityException from reading the environment, and falls
			// back to 8192 bytes.
			bufferSize = setBufferSize();
		} catch (Exception e) {
			System.out.println("Buffer size value not changed, keeping default one");
			bufferSize = BUFFER_SIZE;
		}
		byteHashCode = null;
		//Manaage Hash MD5
		hashPossible = false;
		stopDownLoad = false;
		//Calculate MD5 information
		try {
			// One digest instance is kept and reused; readHttpFile resets it before each download.
			messageMD5 = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			hashPossible = true;
		} catch (NoSuchAlgorithmException e) {
			// Without MD5, hashPossible stays false and getLastMD5 returns an empty string.
			System.out.println("MD5 Calculation is not possible.");
		}	
	}

	/**
	 * Reads a size in kilobytes from the MX_UPDATER_BUFFER_SIZE environment variable, or from the
	 * system property of that name when the variable is absent, and returns it in bytes. A value
	 * outside 1 to 4096, or one that can't be parsed, gives the default of 8 KB. For example, "16"
	 * yields 16 * 1024 = 16384 bytes and "5000" yields 8192.
	 */
	private int setBufferSize(){
		int blockSize = 8;
		String userDefinedValue = System.getenv("MX_UPDATER_BUFFER_SIZE");
		if (userDefinedValue == null){
			userDefinedValue = System.getProperty("MX_UPDATER_BUFFER_SIZE");
		}
		if (userDefinedValue != null){
			System.out.println("User defined value: " + userDefinedValue);
			try {
				blockSize = Integer.parseInt(userDefinedValue);
				if (blockSize > 4096 || blockSize < 1){
					System.out.println("Incorrect user defined value: default value to be used instead");
					blockSize = 8;
				}
			} catch(NumberFormatException ne){
				System.out.println("Wrong value defined: " + userDefinedValue);
			}
		}
		System.out.println("Buffer size finally used for transfers: " + blockSize * 1024 + " bytes");
		return blockSize*1024;
	}


	/**
	 * Set time out management
	 * */
	public void enableRetryOnTimeOut(boolean retry){
		// Read at the start of each readHttpFile and getHttpFileSize call, so a change applies
		// from the next request.
		retryOnTimeout = retry;
	}

	/**
	 * return time out retry setting
	 * @return {@code true} if a retry is done on timeout 
	 * */
	public boolean isRetryOnTimeOutEnabled(){
		return retryOnTimeout;
	}


	// --------------------  Server connection -----------------------


	/**
	 * apply Proxy parameters and authentification
	 */
	public void applyProxySettingsAndAuthentication(){
		// Passes an empty address, which makes the system proxy lookup fall back to a fixed
		// placeholder URL.
		applyProxySettingsAndAuthentication("");
	}

	/**
	 * apply Proxy parameters and authentification
	 * @param address target URL 
	 */
	private void applyProxySettingsAndAuthentication(String address){
		// Called at the start of every openHttpConnexion. defineProxy rereads the stored
		// parameters and sets the proxy system properties, then user and password are reloaded
		// here whatever the proxy type is.
		defineProxy(address);
		userLoggin = FileManager.getProxyParameter().get("User").toString();
		// A password whose bytes are all Base64 characters is treated as encrypted and passed to
		// FieldCrypt.decryptData; any other string is used as is. If decryption throws, the stack
		// trace is printed and userPassword keeps its previous value.
		boolean isEncryptedPassword = Base64.isArrayByteBase64(FileManager.getProxyParameter().get("Password").toString().getBytes());  //check if password is encrypted or not
		if (isEncryptedPassword == false) { // plain password
			userPassword = FileManager.getProxyParameter().get("Password").toString();
		} else { // encrypted password
			try {
				userPassword = FieldCrypt.decryptData(FileManager.getProxyParameter().get("Password").toString());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
		}
		// Authenticator.setDefault is JVM-wide: the authenticator answers every credential request
		// in the process, and passing null removes it.
		if (proxyAuth == 1){
			Authenticator.setDefault(new SimpleAuthenticator(userLoggin,userPassword));
		} else {
			Authenticator.setDefault(null);    
		}

	}

	/**
	 * Only stores the fields. openHttpConnexion later reloads user and password from FileManager,
	 * and also host and port when a proxy type other than 0 is configured.
	 */
	public void setProxySettings(String sHost,String sPort, String sUser, String sPassword) {
		httpProxyName = sHost;
		httpProxyPort = sPort;
		userLoggin = sUser;
		userPassword = sPassword;
	}

	/**
	 * Probes a server by requesting Config/config.json under the given base URL, so the base needs
	 * a trailing slash: a base ending in updates/ is probed at updates/Config/config.json. Returns
	 * true only for status 200.
	 */
	public boolean checkConnection(String sUrl, int iRequestMethod) {

		boolean bStatus = false;

		//Check Config.json access to check connection
		String sConfigFilePath = sUrl + "Config/config.json";
		// Depth 0 allows up to four redirections; a null return means the open failed, with its
		// code left in openConnectionErrorCode.
		HttpURLConnection  urlConnection = openHttpConnexion(sConfigFilePath,iRequestMethod,0); 

		int iCode = 0;
		if (urlConnection == null) {
			System.out.println("Not connected");
			return false;
		}
		// If reading the status throws, iCode stays 0 and the result is false.
		try {
			iCode = urlConnection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}

		urlConnection.disconnect();

		if (iCode == HttpURLConnection.HTTP_OK) {
			bStatus = true;
			System.out.println("Connected");
		} else System.out.println("Not connected");

		return bStatus;
	}

	/**
	 * In case of success full file is fully loaded 
	 * @param serverFileAddress url http file 
	 * @param fullFilePath path of file to create
	 * @return status code of the download, -1 if the destination folder can't be created
	 */
	public int readHttpFile(String serverFileAddress,String fullFilePath, PropertyChangeSupport signalSupport){ 
		// initialize variable
		int timeoutRetryCount = 0; 
		// Downloads serverFileAddress into the directory fullFilePath, under the name after the
		// last slash of the address, and returns a code. The code is 10 on success, 9 on cancel,
		// 11 or 16 on transfer errors, 8 or 5 when reading the status fails, and -1 when the
		// folder can't be created. When no connection is made it is the code from
		// openHttpConnexion. signalSupport may be null; otherwise it receives Dialog_* property
		// events for text, progress and errors.
		BufferedOutputStream bufferWriter = null;
		BufferedInputStream  bufferReader = null;

		// Buffer length comes from setBufferSize, 8192 bytes by default.
		byte [] byteBuffer = new byte[bufferSize];;

		String totalSize = "";
		Integer counter = 0;
		// Starts at -1, which is what a failed folder creation returns. After opening, it takes
		// openConnectionErrorCode, where 0 means the transfer may start.
		int errorCode = -1;

		// progressBarNumber is sent as the old value of every progress event; percent starts at 1
		// and is sent in the first progress event once connected.
		Integer progressBarNumber = 1;
		Integer percent = 1;

		float fTotalSize = 0;
		float totalCount = 0;

		//check if we retry on time out
		if (retryOnTimeout == true)
			timeoutRetryCount = 0;
		else 
			timeoutRetryCount = 1; 

		//------------------------------------
		//  display and check parameter
		//------------------------------------
		// display current step of update
		if (signalSupport != null){
			signalSupport.firePropertyChange("Dialog_SetText",progressBarNumber,"Connection to HTTP Server ...");
		}

		if (serverFileAddress == null || serverFileAddress.isEmpty()){
			System.out.println("Invalid url address for read file request");
		}else{    
			System.out.println("readHttpFile  :"+ serverFileAddress);
		}
		//check directory exists
		File destDir = new File(fullFilePath);
		// mkdir creates only the last path element, so the parent must already exist; on failure
		// the method returns -1 before any network access.
		if(!destDir.exists()){
			boolean bStatus = destDir.mkdir();
			if(!bStatus){
				System.out.println("Can't create destination folder: "+fullFilePath);
				return errorCode;
			}
			System.out.println("Create destination folder: "+fullFilePath);
		}

		//----------------------------------------
		//       name of file from address
		//----------------------------------------
		String fileName = serverFileAddress.substring( serverFileAddress.lastIndexOf("/") + 1);
		// For an address ending in pkg.zip the file is written to fullFilePath/pkg.zip, and
		// FileOutputStream overwrites any existing file of that name.
		System.out.println("Zip file name: "+ fileName);

		// return: path + file name
		String fullFileName = fullFilePath + "/" + fileName;
		System.out.println("full file name of zip file: "+ fullFileName);

		//------------------------------------
		//  open connexion
		//------------------------------------
		errorSentence = "";
		// Clears a cancel left from a previous download so it doesn't abort this one;
		// stopReadHttpFile may set the flag again at any point from here on.
		stopDownLoad = false;
		//Open http connection
		System.out.println("open Http Connexion...");
		HttpURLConnection urlConnection = openHttpConnexion(serverFileAddress,USE_GET_REQUEST_METHOD,0);
		errorCode = openConnectionErrorCode;

		// Retries only while there is no connection, no cancel has been requested and the code is
		// retryable (8, 13, 14 or 15). With MAX_RETRY_COUNT at 1 this means at most one retry, and
		// none when retry on timeout is disabled, because the counter then starts at 1.
		while(stopDownLoad == false && urlConnection == null && isRetryAbleError(errorCode) && timeoutRetryCount < MAX_RETRY_COUNT) {
			// retry to establish Connection
			System.out.println("Retrying access on timeout...");
			urlConnection = openHttpConnexion(serverFileAddress,USE_GET_REQUEST_METHOD,0);
			errorCode = openConnectionErrorCode;
			timeoutRetryCount++;
		}

		//  connection done and get the size to manage the progress bar 
		if (urlConnection != null){

			//display for connecting
			if (signalSupport != null)
				signalSupport.firePropertyChange("Dialog_SetProgress",progressBarNumber,percent);

			// getContentLengthLong gives -1 when the server sends no length, which selects the
			// indeterminate progress display below.
			fTotalSize = urlConnection.getContentLengthLong();

			//first check response return code
			try{
				//read http response code
				int responseCode = urlConnection.getResponseCode();
				// openHttpConnexion has already read the status, so HttpURLConnection returns the
				// stored value here; any status other than 200 becomes code 11 and skips the
				// transfer.
				System.out.println("response Code: "+responseCode );

				if (responseCode != HttpURLConnection.HTTP_OK){
					System.out.println("Unexpected HTTP response Code ("+ responseCode+")");
					errorCode = 11;
					errorSentence = "Problem during Download of File";
				}

			}catch(SocketTimeoutException timeOutException){
				System.out.println("Timeout " + timeOutException.getMessage() + " for url : "+ serverFileAddress);
				// A non-zero code here means the transfer block below is skipped; no retry follows
				// from this point.
				errorCode = 8;
				errorSentence = "Problem, Http timeout";
			}catch(Exception ex){
				System.out.println("Unexpected Exception " + ex.getMessage() + " for url : "+ serverFileAddress);
				errorCode = 5;
				errorSentence ="Unknown or unsuppoorted protocol.";
			}
			//------------------------------------
			// loop to download
			//------------------------------------
			if (errorCode == 0){

				// Only code 0 from opening reaches the transfer. With an unknown length a
				// Dialog_SetInde event puts the dialog into indeterminate mode. Otherwise the
				// total is formatted in 1000-based units, so 2500000 bytes is shown as 2.5 MBytes.
				if (signalSupport != null){
					if (fTotalSize <= 0){
						signalSupport.firePropertyChange("Dialog_SetInde",progressBarNumber,true);
					}
					else{
						signalSupport.firePropertyChange("Dialog_SetProgress",progressBarNumber,percent);

						//display size to download
						totalSize = " / " + valueString(fTotalSize,false);

						String sizeDisplay = "Download new Updater package : 0 Bytes" + totalSize;
						signalSupport.firePropertyChange("Dialog_SetProgressText",0,sizeDisplay);
					}
				}
				try{
					String sentence = "Download File " + fileName;
					System.out.println(sentence);
					// display current step of update
					if (signalSupport != null)
						signalSupport.firePropertyChange("Dialog_SetText",true,sentence);

					// Resetting makes the digest cover only this file's bytes.
					if (hashPossible)
						messageMD5.reset();

					System.out.println("Start download");
					//source buffer
					bufferReader = new BufferedInputStream(urlConnection.getInputStream());
					//destination buffer
					bufferWriter = new BufferedOutputStream(new FileOutputStream(new File(fullFileName)));

					// Each chunk is written and hashed before the stop flag is checked, so a
					// cancel takes effect after the current buffer; read returns -1 at the end of
					// the stream.
					do {
						counter = bufferReader.read(byteBuffer);
						if (counter != -1) {
							//output buffer serving file
							bufferWriter.write(byteBuffer, 0, counter);
							//MD5 if possible
							if (hashPossible)
								messageMD5.update(byteBuffer, 0, counter);
						}
						//-----------------------------------
						//   download progression managing
						//-----------------------------------
						if (signalSupport != null && counter != -1){
							// totalCount accumulates the bytes read; for example, 250000 bytes of
							// a 1000000-byte file gives percent (int)(250000 * 100 / 1000000) =
							// 25.
							totalCount = totalCount + counter;
							if (signalSupport != null && fTotalSize > 0){
								//set progress value
								percent = (int) (totalCount * 100 / fTotalSize);
								signalSupport.firePropertyChange("Dialog_SetProgress",progressBarNumber,percent);
								String sizeDisplay = "Download new package: " + valueString(totalCount, true) + totalSize;

								signalSupport.firePropertyChange("Dialog_SetProgressText",progressBarNumber,sizeDisplay);
							}
						}

					} while (counter != -1 && stopDownLoad == false);

					//---------------------------------
					//       downLoad evaluation
					//---------------------------------
					if (stopDownLoad == false){
						// Reaching the end of the stream without a cancel gives code 10; leaving
						// the loop through the stop flag gives 9.
						System.out.println("download succeed");
						errorCode = 10;
					}
					else{
						System.out.println("download canceled");
						errorCode = 9;
					}
				} catch (java.net.SocketTimeoutException timeOutException) {
					System.out.println("Timeout Exception during http download :"+ timeOutException.getMessage());
					System.out.println("Timeout value : "+ urlConnection.getReadTimeout());
					errorSentence = "Problem, Http timeout";
					// Code 16 marks a read timeout during the transfer, as distinct from a timeout
					// while opening, which is code 8.
					errorCode = 16;
				}catch (IOException ioException){
					System.out.println("IOException during http download : "+ioException.getMessage());
					errorSentence = "Problem during Download of File";
					errorCode = 11;
					ioException.printStackTrace();
					if (signalSupport != null)
						signalSupport.firePropertyChange("Dialog_SetErrorText",progressBarNumber,errorSentence);
				}catch (Exception ex){
					System.out.println("Exception during http download :"+ex.getMessage());
					errorSentence = "Problem during Download of File";
					errorCode = 11;
					ex.printStackTrace();
					if (signalSupport != null)
						signalSupport.firePropertyChange("Dialog_SetErrorText",progressBarNumber,errorSentence);
				} finally{
					//----------------------------------
					//  clear resource and File link
					//----------------------------------

					if (signalSupport != null){
						// Runs after both success and failure. It reports the outcome to the
						// dialog, computes the digest, and closes both streams, then lets a
						// pending cancel replace the code with 9.
						String msg;
						if (errorCode == 10){
							percent = 100;
							signalSupport.firePropertyChange("Dialog_SetProgress",progressBarNumber,percent); 
							msg ="Downloading new version of Updater succeed: " + fileName;
							signalSupport.firePropertyChange("Dialog_SetProgressText",progressBarNumber,msg);
						} else {
							msg ="Downloading new version of Updater failed: " + fileName;
							signalSupport.firePropertyChange("Dialog_SetProgressText",progressBarNumber,msg);
						}
						// The empty text clears the progress line after the outcome message.
						msg ="";
						signalSupport.firePropertyChange("Dialog_SetProgressText",progressBarNumber,msg);
					}

					// calculate Hash code for Debug
					if (hashPossible) 
						byteHashCode = messageMD5.digest();

					// file  stream resource
					try{
						// Flushing writes the buffered bytes to disk; a failure here turns an
						// earlier success into code 11.
						if (bufferWriter != null){
							bufferWriter.flush();
							bufferWriter.close();
						}
					}catch (Exception ex){
						System.out.println("Exception during buffer flush :"+ex.getMessage());
						errorSentence = "Problem during Download of File";
						errorCode = 11;
						ex.printStackTrace();
					}

					try{
						if (bufferReader != null){
							bufferReader.close();
						}
					}catch (Exception ex){
						System.out.println("Exception during buffer close :"+ ex.getMessage());
						ex.printStackTrace();
					}

					//User cancel management
					if (stopDownLoad){
						// Checked last, so a cancel overrides any code set above, including a
						// flush failure.
						errorSentence = "User Cancel Download"; 
						errorCode = 9; 
					}
				}
			}
		}else
		{
			//error during open connection
			errorCode = openConnectionErrorCode;
			// display error  message
			if (!(openErrorSentence.isEmpty())){
				// The message from opening is preferred; the generic proxy hint is used only when
				// openHttpConnexion left none.
				errorSentence = openErrorSentence;
			}else{
				errorSentence = "Error during Access to HTTP Server.\nPlease check Proxy settings under 'Help > Updater Settings > Connection Parameters'.";
			}
			if (signalSupport != null){
				signalSupport.firePropertyChange("Dialog_SetInde",progressBarNumber,true); 
				signalSupport.firePropertyChange("Dialog_SetProgressText",progressBarNumber,errorSentence);
			}
		}

		// display error message  
		if (!errorSentence.isEmpty()){
			System.out.println(errorSentence + " : " + fileName + "." );
		}
		//-------------------------------
		//disconnect from server
		//-------------------------------
		if (urlConnection!= null){
			try{
				// The connection is released whatever the outcome, and errors from disconnect are
				// ignored.
				urlConnection.disconnect();
			}catch(Exception e){
				// nothing
			}
		}
		return errorCode;
	}


	// Cancel the download in progress 
	public void stopReadHttpFile() {
		// Only sets the flag. The download loop or a pending openHttpConnexion acts on it at its
		// next check, and readHttpFile clears it when the next download starts.
		stopDownLoad = true;
	}

	/**
	 * open http connection and get file size (File exist Test)
	 * @param serverFileAddress  http file address
	 * @return -2  unexpected error
	 * 		   -1  size unknown  
	 * 		   0...  number of bytes 
	 */
	public long getHttpFileSize(String serverFileAddress) {

		// Sends a HEAD request and returns the Content-Length: -2 for an empty address or a failed
		// open, -1 when the server gives no length, otherwise the byte count. After a failed open,
		// getErrorMessage returns the message from openHttpConnexion. Unlike readHttpFile, this
		// method does not clear stopDownLoad, so a cancel that is still pending makes the open end
		// with code 9.
		long size = -2;
		long dateStart = new Date().getTime();
		HttpURLConnection urlConnection = null;
		errorSentence ="";
		int timeoutRetryCount = (retryOnTimeout)? 0:1;

		if (serverFileAddress == null || serverFileAddress.isEmpty()){
			//no address
			System.out.println("Invalid url address for size request");
			errorSentence = "HTTP Problem, invalid URL.";
		}else{
			System.out.println("getHttpFile size :"+ serverFileAddress);
			urlConnection = openHttpConnexion(serverFileAddress,USE_HEAD_REQUEST_METHOD,0);

			// Same single-retry rule as readHttpFile, testing openConnectionErrorCode directly.
			while(stopDownLoad == false && urlConnection == null && isRetryAbleError(openConnectionErrorCode) && timeoutRetryCount < MAX_RETRY_COUNT) {
				// retry to establish Connection
				System.out.println("Retrying access on timeout...");
				urlConnection = openHttpConnexion(serverFileAddress,USE_HEAD_REQUEST_METHOD,0);
				timeoutRetryCount++;
			}

			if (urlConnection != null){
				try{
					size = urlConnection.getContentLengthLong();
				}catch(Exception ex){
					System.out.println("Unexpected Exception " + ex.getMessage() + " for url : "+ serverFileAddress);
				}
			} else {
				errorSentence = openErrorSentence; 
			}	
			System.out.println("Size found : "+ size + " for "+ serverFileAddress);
		}

		if (urlConnection != null){
			try{
				urlConnection.disconnect();

			}catch (Exception ex){
				System.out.println("Unexpected disconnect error... " + ex.getMessage());
			}
		}
		long dateStop = new Date().getTime();
		System.out.println("Get http file size execution time : "+ (dateStop-dateStart) + " ms." );
		return size;
	}


	// -------------------- Error management -----------------------
	/** 
	 * return error message when connection is lost during open or reading
	 * @return Last error message
	 * */
	public String  getErrorMessage(){
		// Holds what the last readHttpFile or getHttpFileSize call set; openHttpConnexion on its
		// own does not change it.
		return errorSentence;
	}

	// -------------------- Hash Management -----------------------
	public boolean getHashPossible(){
		// False when MD5 is unavailable; readHttpFile then skips hashing and getLastMD5 returns an
		// empty string.
		return hashPossible;
	}

	/**
	 * getter of last downloaded file hash MD 
	 * @return hash string 
	 */
	public String getLastMD5(){
		// Formats the digest as lowercase hex, two characters per byte. Integer.toHexString
		// sign-extends negative bytes, so only the last two characters are kept: byte -1 gives
		// ffffffff, cut to ff, and byte 5 gives 5, padded to 05.
		String md5Code ="";
		if (hashPossible){
			for (int counter=0;  counter< byteHashCode.length; counter++){
				String hexa = Integer.toHexString (byteHashCode[counter]);
				if (hexa.length() == 1)
					md5Code = md5Code +  "0" + hexa;
				else
					md5Code = md5Code +   hexa.substring(hexa.length() -2);
			}
		}
		return md5Code;
	}


	// -------------------- openHttpConnexion -------------
	/**
	 * open Http Connection accordingly type and Proxy 
	 * @param address disired target address
	 * @param requestMethod USE_GET_REQUEST_METHOD or USE_HEAD_REQUEST_METHOD
	 * @param depth current redirection depth
	 * @return HttpUrlConnection to use
	 */
	HttpURLConnection  openHttpConnexion(String address, int requestMethod, int depth){
		// Opens a GET or HEAD connection to address and reads its status. It returns the
		// connection only when the final status is 200, possibly after redirects, and null
		// otherwise. The outcome is left in openConnectionErrorCode and openErrorSentence: 0
		// success, 1 not found, 2 proxy authentication, 3 other, 4 bad URL, 5 protocol, 6 unknown
		// host, 7 unknown service, 8 timeout, 9 cancel, 13, 14 and 15 temporary unavailability, 17
		// forbidden.
		final String GET_REQUEST_METHOD="GET";
		final String HEAD_REQUEST_METHOD="HEAD";

		HttpURLConnection  urlConnection = null;
		// Start time for the duration logged before returning.
		long dateStart = new Date().getTime(); 


		System.out.println("Connection to HTTP Server ...");

		openErrorSentence ="";
		// Both results are reset on every call, including each recursive redirect call. The proxy
		// settings are then reapplied for the current address, so a redirect to another host can
		// get a different system proxy.
		openConnectionErrorCode = -1;
		//Apply authentication parameter before connection. 
		this.applyProxySettingsAndAuthentication(address);

		//--------------------------
		//    HTTP connection
		//--------------------------
		try {
			//open UrlConnection
			URL url = new URL(address);
			//Check protocol to use
			String urlProtocol = url.getProtocol();

			//Https protocol
			if (urlProtocol.equalsIgnoreCase("HTTPS")) {
				System.out.println("Url protocol : " + urlProtocol);
				// setSSLContext must succeed, or the ProtocolException below gives code 5. A
				// second context seeded with SecureRandom then replaces the default socket factory
				// that setSSLContext installed; if creating it fails, the earlier factory stays.
				if (setSSLContext() == false) {
					System.out.println("HTTPS context setup.");
					throw new ProtocolException(urlProtocol);
				}

				// Setup the default trust manager, which checks the server certificates
				try {
					SSLContext sslContext = SSLContext.getInstance("SSL");
					sslContext.init(null, null, new SecureRandom());
					HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
				} catch (GeneralSecurityException gse) {
					System.out.println("Unable to install the trust manager\n "+gse.getMessage());
				}
				urlConnection =(HttpsURLConnection) url.openConnection();
			}
			else if (urlProtocol.equalsIgnoreCase("HTTP")) {
				System.out.println("Url protocol : " + urlProtocol);
				urlConnection =(HttpURLConnection)  url.openConnection(); 
			}
			else {
				// Any scheme other than HTTP or HTTPS, compared case-insensitively, is rejected
				// with code 5.
				System.out.println("Unsupported Url protocol : " + urlProtocol);
				throw new ProtocolException(urlProtocol);
			}
			// Timeouts, cache flags, User-Agent and method are all set before getResponseCode,
			// because a connection can't be configured once it has connected.
			setConnectionProperties(urlConnection);

			if (requestMethod==USE_HEAD_REQUEST_METHOD)
				urlConnection.setRequestMethod(HEAD_REQUEST_METHOD);
			else
				urlConnection.setRequestMethod(GET_REQUEST_METHOD);

			System.out.println("urlConnection getResponse.");

			int responseCode;

			// getResponseCode connects, sends the request and blocks for up to the timeouts. It is
			// skipped when a cancel is already pending, and USER_REQUEST_CANCEL (-1) is used in
			// its place.
			if (stopDownLoad == false)
				responseCode = urlConnection.getResponseCode();
			else 
				responseCode = USER_REQUEST_CANCEL;

			System.out.println("urlConnection getResponse done.");
			switch (responseCode) {
			case USER_REQUEST_CANCEL:
				System.out.println("User Cancel");
				openConnectionErrorCode = 9;
				openErrorSentence = "User Cancel Download";
				break;
			case HttpURLConnection.HTTP_OK:
				System.out.println("Connection Successful http " + HttpURLConnection.HTTP_OK );
				openConnectionErrorCode = 0;
				break;
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case HttpURLConnection.HTTP_MOVED_PERM:
			case HttpURLConnection.HTTP_SEE_OTHER:
			case HTTP_TEMP_REDIRECT:
				{
					System.out.println("Connection Redirect request http " + responseCode);
					// The Location header is read before disconnecting; the redirected request
					// uses the same method with a depth one higher.
					String redirectionLocation = urlConnection.getHeaderField("Location");
					try{
						urlConnection.disconnect();
					}catch(Exception ex){
						System.out.println("Exception while disconnecting.." + ex.getMessage() );
					}
					urlConnection=null;
					if (redirectionLocation != null && !redirectionLocation.isEmpty()) {
						System.out.println("Redirection location : " + redirectionLocation);
						// A redirect is followed only below depth 4, so from depth 0 up to four
						// redirects are followed and a fifth gives code 3.
						if (depth < MAX_REDIRECT_COUNT) {
							urlConnection = openHttpConnexion(redirectionLocation, requestMethod, depth+1);
						} else {
							System.out.println("Too many Connection Redirection ");
							openConnectionErrorCode = 3;
							openErrorSentence = "Error during Access to HTTP Server.";
						}
					}
					// When the recursive call returns null, the code it left stands. An empty or
					// missing Location leaves the code at -1, which the cleanup below treats as a
					// failure.
					if (urlConnection != null){
						openConnectionErrorCode = 0;
						System.out.println("Connection Redirection successful ");
					}
					break;
				}

			// A 404 gives code 1, the same code as FileNotFoundException below.
			case HttpURLConnection.HTTP_NOT_FOUND:
				System.out.println("Problem, file not found on Server"); 
				openErrorSentence = "Problem, file not found on Server";
				openConnectionErrorCode  = 1;
				break;

			case HttpURLConnection.HTTP_FORBIDDEN:
				System.out.println("Problem, Http access forbiden"); 
				openErrorSentence = "Problem, Http access forbiden";
				openConnectionErrorCode  = 17;
				break;

			case HttpURLConnection.HTTP_PROXY_AUTH:
				System.out.println("Proxy authentication required  for: " + address); 
				openErrorSentence ="Proxy authentication required ";
				openConnectionErrorCode = 2;
				break;

			// Statuses 503, 408 and 504 map to codes 13, 15 and 14, which the callers treat as
			// retryable.
			case HttpURLConnection.HTTP_UNAVAILABLE:
				System.out.println("HTTP Service Unavailable " + address); 
				openErrorSentence ="Error HTTP Service temporary unavailable.";
				openConnectionErrorCode = 13;
				break;

			case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
				System.out.println("HTTP Client timeout " + address); 
				openErrorSentence ="Error HTTP Service temporary unavailable.";
				openConnectionErrorCode = 15;
				break;

			case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
				System.out.println("HTTP Gateway Timeout " + address); 
				openErrorSentence ="Error HTTP Service temporary unavailable.";
				openConnectionErrorCode = 14;
				break;

			default:
				System.out.println("HTTP unexpected response ("+ responseCode + ") for " + address); 
				openErrorSentence = "Error during Access to HTTP Server.";
				openConnectionErrorCode  = 3;
				break;
			}
		} catch(MalformedURLException malException){
			// Each exception maps to its own code; the specific IOException subclasses are caught
			// before IOException so that none of them falls into the generic code 3.
			System.out.println("Warning during Server Connexion :  Invalid URL " + malException.getMessage()); 
			openConnectionErrorCode = 4;
			openErrorSentence = "HTTP Problem, invalid URL.";
			malException.printStackTrace();
		} 
		catch(UnknownHostException unkHException){
			System.out.println("Warning during Server Connexion :  Unknown host " + unkHException.getMessage()); 
			openConnectionErrorCode = 6;
			openErrorSentence ="Unknown host server name.";
		} 
		catch(UnknownServiceException unkSException){
			System.out.println("Warning during Server Connexion :  Invalid Service " + unkSException.getMessage()); 
			openConnectionErrorCode = 7;
			openErrorSentence ="Unknown or unsuppoorted service.";
			unkSException.printStackTrace();
		} 
		catch(ProtocolException unkPException){
			System.out.println("Warning during Server Connexion :  Invalid protocol " + unkPException.getMessage()); 
			openConnectionErrorCode = 5;
			openErrorSentence ="Unknown or unsuppoorted protocol.";
			unkPException.printStackTrace();
		} 
		catch(FileNotFoundException fnfException){
			System.out.println("Problem, file not found on Server" + fnfException.getMessage()); 
			openErrorSentence = "Problem, file not found on Server";
			openConnectionErrorCode  = 1;
		}
		catch(SocketTimeoutException timeException){
			// A connect or read timeout while getting the status; code 8 is retryable by the
			// callers.
			System.out.println("Warning during Server Connexion :  timeout " + timeException.getMessage()); 
			openConnectionErrorCode = 8;
			openErrorSentence = "Problem, Http timeout";
		}
		catch(IOException ioException){
			System.out.println("Problem during Server Connection :  IO error " + ioException.getMessage());  
			openConnectionErrorCode = 3;
			openErrorSentence = "Problem during Server Connection : ";
			ioException.printStackTrace();
		}
		catch(Exception exception){
			System.out.println("Problem during Server Connection : " + exception.getMessage());  
			openConnectionErrorCode = 3;
			openErrorSentence = "Problem during Server Connection : "; 
			exception.printStackTrace();
		}
		//clear connection in case of problem
		if ((openConnectionErrorCode != 0) && (urlConnection != null)) {
			// On any non-zero code the connection is disconnected and null is returned, so a
			// non-null result always comes with code 0.
			try{
				urlConnection.disconnect();
			} catch (Exception ex){
				System.out.println("Error cleaning connection : " + ex.getMessage());
			}
			urlConnection = null;
		}

		long dateStop = new Date().getTime();
		System.out.println("Open Http connection execution time : "+ (dateStop-dateStart) + " ms." );

		return urlConnection;
	}

	/**
	 * set common connection properties to the HttpUrlConnection
	 * @param urlConnection
	 */
	private static void setConnectionProperties(HttpURLConnection urlConnection) {
		// Applies the 5000 ms connect and read timeouts, turns off caching for this connection and
		// the default for later ones, and sets the User-Agent header.
		System.out.println("Define connection properties timeout=" + DEFAULT_HTTP_CONNECTION_TIMEOUT);
		urlConnection.setConnectTimeout(DEFAULT_HTTP_CONNECTION_TIMEOUT);
		urlConnection.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);

		urlConnection.setUseCaches(false);
		urlConnection.setDefaultUseCaches(false);
		urlConnection.setRequestProperty(MX_BROWSER_HTTP_AGENT, MX_BROWSER_AGENT_ID);

	}

	/**
	 * Installs a default HTTPS socket factory from a context with default key and trust managers
	 * and returns true if that worked. The https.protocols system property is set on every call,
	 * whether or not the context was created.
	 */
	boolean setSSLContext(){
		boolean status = false;

		//-------------------------------------
		//   Define trust manager for SSL
		//-------------------------------------
		try {
			// install the default trust manager
			SSLContext sslContext = SSLContext.getInstance("SSLV3");
			sslContext.init(null, null, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			status = true;
		} catch (Exception ex) {
			System.out.println("HTTPS unsuppored trust manager : " + ex.getMessage());
			ex.printStackTrace();
		}

		//Enable TLS protocols
		System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");

		return status;
	}

	// ----------------------- Proxy Management -----------------------
	/**
	 * Define proxy server
	 * @param String address server 
	 */
	private void defineProxy(String address){
		//read if or no proxy to use and parameters
		readProxyParameters();
		//Define proxy type according to parameters
		switch(proxyType){
		// readProxyParameters has run first, so proxyType and the proxy fields are current. Type 0
		// and unknown types turn off system proxies and clear the host and port properties; type 1
		// uses the system proxy; type 2 uses the stored host, port and credentials.
		case 0:
			System.out.println("Using No Proxy");
			System.setProperty("java.net.useSystemProxies","false");
			clearProxyProperties();
			break;
		case 1:
			System.out.println("Using System Proxy");
			System.setProperty("java.net.useSystemProxies","true");
			// Old properties are cleared first, so none is set if no HTTP proxy is found. The list
			// is scanned in order. The first HTTP entry with an address has its host and port
			// copied into the fields and properties with empty credentials. A DIRECT entry ends
			// the scan without setting a proxy, and other types such as SOCKS are skipped.
			clearProxyProperties();
			/** If the System Proxy setting is selected, get the list and find the first available HTTP proxy with the selected address */
			List<Proxy> proxyList = getExtendedSystemProxyList(address);
			boolean systemProxyFound = false;
			if (proxyList != null) {
				int lindex =0;
				int lsize = proxyList.size();
				while ((systemProxyFound == false) && (lindex < lsize)) {
					Proxy proxyLoop = proxyList.get(lindex);
					Proxy.Type proxyType = proxyLoop.type();
					System.out.println("System Proxy : "+ proxyType);
					switch (proxyType) {
					case HTTP:
						InetSocketAddress socketAddress = (InetSocketAddress) proxyLoop.address();
						if (socketAddress != null) {
							httpProxyName = socketAddress.getHostName();
							httpProxyPort = Integer.toString(socketAddress.getPort());
							System.out.println("System Proxy : host (" + httpProxyName + ") port (" + httpProxyPort+")");
							//User and password not retrieved from system
							setProxyProperties(httpProxyName,httpProxyPort, "","");
							systemProxyFound = true;
						}
						break;
					case DIRECT:
						systemProxyFound = true;
						break;
					default:
						//nothing
						break;
					}
					lindex++;
				}
			}
			if (systemProxyFound == false) {
				System.out.println("No System Proxy  available");
			}
			break;
		case 2:
			System.out.println("Using manual Proxy : host (" + httpProxyName + ") port (" + httpProxyPort+")");
			System.setProperty("java.net.useSystemProxies","false");
			// This is the only place proxyAuth is assigned, and it makes
			// applyProxySettingsAndAuthentication install the credential authenticator.
			proxyAuth =1;
			setProxyProperties(httpProxyName,httpProxyPort, userPassword,userLoggin);
			break;
		default: 
			System.out.println("Using No Proxy");
			System.setProperty("java.net.useSystemProxies","false");
			clearProxyProperties();
			break; 
		}
	}
	
	/**
	 * get the type of the first proxy found for the given address
	 * @param address target address
	 * @return proxy type
	 */
	public Proxy.Type getProxyType(String address){
		// Looks up the proxy list for address, then runs defineProxy, which changes the proxy
		// system properties as a side effect. Returns the type of the first entry, or DIRECT when
		// the lookup gives nothing.
		List<Proxy> proxyList = getExtendedSystemProxyList(address);
		defineProxy(address);
		if (proxyList == null || proxyList.isEmpty())
			return Proxy.Type.DIRECT;
		return proxyList.get(0).type();
	}
	
	/**
	 * set connection proxy parameters
	 * @param proxyHostName
	 * @param proxyPort
	 */
	private static void setProxyProperties(String proxyHostName, String proxyPort, String password, String user) {
		// Sets the same host, port, user and password for both http and https. It also empties the
		// disabled-scheme properties, so no authentication scheme, Basic included, is excluded
		// from proxy tunneling or proxying.
		System.setProperty("http.proxyHost", proxyHostName);
		System.setProperty("http.proxyPort",  proxyPort);
		System.setProperty("http.proxyUser",  user);
		System.setProperty("http.proxyPassword", password);
		System.setProperty("https.proxyHost", proxyHostName);
		System.setProperty("https.proxyPort", proxyPort);
		System.setProperty("https.proxyUser",  user);
		System.setProperty("https.proxyPassword", password);
		System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
		System.setProperty("jdk.http.auth.proxying.disabledSchemes", "");
		System.setProperty("jdk.https.auth.tunneling.disabledSchemes", "");
		System.setProperty("jdk.https.auth.proxying.disabledSchemes", "");
	}

	/**
	 * Clear connection proxy parameters  
	 */
	private static void clearProxyProperties() {
		// Removes host and port only; user and password properties set for an earlier manual proxy
		// remain.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/**
	 * Get Basic System proxy list
	 * @return List of found proxies or null if none.
	 */
	private List<Proxy> getSystemProxyList(){
		// Queries the JVM default ProxySelector with a fixed placeholder URL, so the result
		// doesn't depend on the real target. When there is no default selector, the
		// NullPointerException is caught and null is returned.
		List<Proxy> resultProxyList = null;
		try {
			resultProxyList = ProxySelector.getDefault().select(new URI("http://foo.com/bar"));
		} catch (URISyntaxException | NullPointerException e) {
			System.out.println("Error during System Proxy discovery.");
		} 
		return resultProxyList;
	}

	/**
	 * Get Extended System proxy list for the given address
	 * @return List of found proxies or null if none (or error).
	 */
	private List<Proxy> getExtendedSystemProxyList(String address){
		// Creates the ProxyFinder on first use and keeps it, so its selector and cache serve every
		// later lookup. If the finder returns null, for example when no selector could be built,
		// the basic JVM lookup is used instead.
		List<Proxy> resultProxyList = null;
		try {
			if (proxyFinder == null) {
				proxyFinder = new ProxyFinder();
			}
			resultProxyList = proxyFinder.getProxyList(address);
		} catch (IllegalArgumentException e) {
			System.out.println("Error during Extended System Proxy discovery.");
		} 
		/** In case of problem, fall back to basic proxy detection */
		if (resultProxyList == null) {
			resultProxyList = getSystemProxyList();
		}
		return resultProxyList;
	}

	/**
	 * Read parameters from FileManager getProxyParameter
	 */
	private void readProxyParameters(){
		// A non-empty value from ProxyManager.proxyType() takes precedence over the stored Type
		// parameter. Credentials, host and port are loaded only when a proxy is used; with type 0
		// these fields keep their earlier values.
		HashMap<String, String> proxyParameter = FileManager.getProxyParameter();
		// set proxy type
		if ( ProxyManager.proxyType().isEmpty() )
			proxyType = Integer.parseInt(proxyParameter.get("Type"));
		else
			proxyType =Integer.parseInt(ProxyManager.proxyType());
		//only read user parameters if a proxy is used
		if ( proxyType != 0 ){
			// Same Base64 test as in applyProxySettingsAndAuthentication: a string made only of
			// Base64 characters is decrypted, and anything else is used directly.
			boolean isEncryptedPassword = Base64.isArrayByteBase64(proxyParameter.get("Password").getBytes());
			if (isEncryptedPassword == false) { // plain password
				userPassword = proxyParameter.get("Password");
			} else { // encrypted password
				try {
					userPassword = FieldCrypt.decryptData(proxyParameter.get("Password"));
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				}
			}
			httpProxyName =proxyParameter.get("HttpName");
			httpProxyPort = proxyParameter.get("HttpPort");
			userLoggin = proxyParameter.get("User");
		}
	}

	/**
	 * convert a number of bytes to a kilo or mega Byte string
	 * @param value number of bytes
	 * @param hexa if true use 1024 else use 1000 as divider
	 * @return the string to display  K Bytes / mega bytes
	 */
	private String valueString(float value, boolean hexa){
		// Formats a byte count with one decimal place, using 1000-based units when the flag is
		// false and 1024-based units when it is true. For example, 1500000 with false gives
		// round(15000000 / 1000000) / 10 = 1.5 MBytes, and 2048 with true gives 2.0 KBytes. Values
		// below the kilo divider stay in Bytes.
		String finalText = "";
		String unit   = "Bytes";
		long megaDivider = 1000000;
		long kiloDivider = 1000;

		if (hexa ){
			megaDivider = 1024*1024;
			kiloDivider = 1024;
		}

		if (value >= megaDivider){
			value = Math.round(value*10 / megaDivider)/ 10f; 
			finalText = value + " M" + unit;
		}else if (value >= kiloDivider){
			value = Math.round(value*10/ kiloDivider)/10f;
			finalText = value + " K" + unit;
		}else{
			value = Math.round(value*10)/10f;  
			finalText = value + " "+ unit;
		}
		return finalText;
	}


	/**
	 * Proxy finder to the ProxySelector class
	 */
	private class ProxyFinder{
		/**
		 * Wraps a ProxySelector built by ProxySearch's default search; the field stays null if
		 * building it fails, and getProxyList then returns null.
		 */
		private ProxySelector proxySelector = null;

		public ProxyFinder() {
			try {
				ProxySearch proxySearch =  ProxySearch.getDefaultProxySearch();
				// PAC script results are cached for up to 32 entries, each kept 30000 ms, with one
				// cache entry per host.
				proxySearch.setPacCacheSettings(32, 30000L,BufferedProxySelector.CacheScope.CACHE_SCOPE_HOST);
				proxySelector = proxySearch.getProxySelector();
			} catch (Exception ex) {
				System.out.println("Unexpected error while initializing ProxyFinder.");
			}
			if (proxySelector == null) {
				System.out.println("No proxySelector available.");
			}
		}

		/**
		 * Returns the selector's proxies for address, or null when there is no selector or the
		 * address isn't a valid URI; a null or empty address is replaced by a placeholder URL.
		 */
		private List<Proxy> getProxyList(String address){
			List<Proxy> resultProxyList = null;
			if ((address == null) || (address.isEmpty())) {
				System.out.println("Use dummy url for proxy detection");
				address = "http://foo.com/bar";
			}

			try {
				if (proxySelector != null) {
					resultProxyList = proxySelector.select(new URI(address));
				}
			} catch (URISyntaxException | IllegalArgumentException | NullPointerException e) {
				System.out.println("Error during Extended System Proxy discovery.");
			} 
			return resultProxyList;
		}
	}

	/**
	 * Define the common method  to access proxy.
	 * Not used if configuration done by getSystem
	 */
	private class SimpleAuthenticator  extends Authenticator {
		/**
		 * Once installed with Authenticator.setDefault, answers every credential request in the
		 * process with the stored user name and password.
		 */
		private String userName;
		private String password;

		public SimpleAuthenticator(){}
		public SimpleAuthenticator(String userName, String password){
			this.userName = userName;
			this.password = password;
		}

		@Override
		public  PasswordAuthentication getPasswordAuthentication(){
			// A new PasswordAuthentication is built for each request from the characters of the
			// stored password.
			return new PasswordAuthentication(userName, password.toCharArray());
		}
	}

	/** Utility function to check if the error is a retryable one*/
	private static boolean isRetryAbleError(int errorCode){
		// Codes 8, 13, 14 and 15 from RETRYABLE_ERROR_LIST count as retryable: a timeout, and
		// statuses 503, 504 and 408 as mapped in openHttpConnexion.
		boolean retryable = false;
		if (RETRYABLE_ERROR_LIST.contains(errorCode)){
			retryable = true;
		}
		return retryable;
	}
}
