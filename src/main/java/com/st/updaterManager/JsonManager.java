/*
 * Downloads JSON configuration documents over HTTP and keeps their values for later lookups.
 * readProgrammerFile and readUpdaterFile both fetch text through readRemoteJson, parse it with the
 * shared JSONParser, and fill per-host maps whose entries each hold the host, file and version of
 * one element of the "os" array. The lookup methods return null until a read has stored an entry
 * for the requested key, so a read must come first.
 */
package com.st.updaterManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.stage.Modality;

import org.apache.commons.lang3.SystemUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JsonManager
{
	private JSONParser jsonParser = null;
	/**
	 * Scratch map for one "os" entry; readProgrammerFile replaces it for each element so every
	 * host keeps its own map.
	 */
	private HashMap<String, String> mapOs = null;
	private HashMap<String, String> mapUpdater = null;
	/**
	 * Host name exactly as written in config.json, mapped to that host's host/file/version map.
	 */
	private HashMap<String, HashMap<String,String>> mapProgrammerInfo = null;
	private HashMap<String, HashMap<String,String>> mapUpdaterInfo = null;
	private String device="" ;
	private String device_id="" ;
	private String registrySpec="" ;
	private String updaterVersion="";
	/**
	 * Version of the last element of the "os" array read by readProgrammerFile; null until a read
	 * succeeds.
	 */
	public  String prgServerVersion;

	public JsonManager()
	{
		jsonParser= new JSONParser();
		mapOs = new HashMap<String, String>();	
		mapProgrammerInfo = new HashMap<String,HashMap<String,String>>();
		mapUpdater = new HashMap<String, String>();	
		mapUpdaterInfo = new HashMap<String,HashMap<String,String>>();
	}
	
	/**
	 * Blocks on an application-modal dialog with an image, the message and one OK button; returns
	 * true when closing it produced a button result.
	 */
	private Boolean showError(String title, String text)
	{
		Dialog<ButtonType> dialog =  new Dialog<>();
		HBox stBox = new HBox();
		stBox.setId("error");
		ImageView stImage = new ImageView(new Image(getClass().getResource("/images/ProgrammerAbout.png").toString()));
	
		Text stLabel = new Text(text);
		stLabel.setId("Error");
		Label dummy = new Label("     ");
		stBox.getChildren().addAll(new Node[]{stImage,dummy,stLabel});
		ButtonType buttonType = new ButtonType("OK");
		
		dialog.getDialogPane().setContent(stBox);
		
		dialog.getDialogPane().getButtonTypes().add(buttonType);
		
	     dialog.initModality(Modality.APPLICATION_MODAL);
		     
		dialog.setTitle(title);
		 
		Optional<ButtonType> result = dialog.showAndWait();
		
		if (result.isPresent()) 
		{
			return true;
        }
		return false;
	}
	
	
	/**
	 * Returns the response body with its line breaks removed, or null when no connection opens,
	 * the status is not 200 or a read fails. ConnectException and FileNotFoundException must be
	 * caught before IOException because both are its subclasses.
	 */
	public StringBuffer readRemoteJson(String urlFile)
	{
		StringBuffer response = null;
		HttpURLConnection connection = null;
			
		try
		{		
			ServerAccessManage serverMng = new ServerAccessManage();
			connection = serverMng.openHttpConnexion(urlFile,ServerAccessManage.USE_GET_REQUEST_METHOD,0);
			
			if(connection==null)
				return null;
			
			int responseCode = connection.getResponseCode();

			System.out.println("responseCode : " + responseCode);
			
			if (responseCode != HttpURLConnection.HTTP_OK) // 200
				return null;
		
				BufferedReader in = new BufferedReader(
				new InputStreamReader(	connection.getInputStream()));
				String inputLine;
			   response = new StringBuffer();
	
				while ((inputLine = in.readLine()) != null)
				{
					response.append(inputLine);
				}
				
				in.close();
		}
				 
		catch (ConnectException e)
		{
			System.out.println("ConnectException : " + e.getMessage());
			e.printStackTrace();
		} 
		catch (FileNotFoundException e)
		{
			System.out.println("FileNotFoundException : " + e.getMessage());
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			System.out.println("IOException : " + e.getMessage());
			e.printStackTrace();
			response = null;
		}
		finally
		{
			// Disconnect runs on every path that opened a connection, including the non-200 early
			// return.
			if(connection!=null)
				connection.disconnect();
		}
		return response;
	}
	
	
	/**
	 * Fills device, device_id, registrySpec, prgServerVersion and mapProgrammerInfo, returning
	 * false when the download or the parse fails. Entries from earlier reads stay unless a host
	 * repeats, in which case the later entry replaces it.
	 */
	public boolean readProgrammerFile(String urlFile)
	{
		System.out.println("Read CubePrg version on server");
		StringBuffer response = readRemoteJson(urlFile);	
		if(response == null)
			return false;
	
		try 
		{
			if(jsonParser!=null)
			{
				JSONObject jsonObject = (JSONObject) jsonParser.parse(response.toString());
	
				device = (String) jsonObject.get("device");
				device_id = (String) jsonObject.get("device_id");
				registrySpec = (String) jsonObject.get("registrySpec");
				
				JSONArray objectsArray=(JSONArray)jsonObject.get("os");

				for(Object obj:objectsArray)
				{
					mapOs = new HashMap<String, String>();	
					JSONObject jsonObj = (JSONObject) obj;
					String host=(String) jsonObj.get("host");
					String file=(String) jsonObj.get("file");
					String version=(String) jsonObj.get("version");
					System.out.println("host : "+ host);
					System.out.println("file : "+ file);
					System.out.println("version : "+ version);
					
					mapOs.put("host", host);
					mapOs.put("file", file);
					mapOs.put("version", version);
					
					mapProgrammerInfo.put(host, mapOs);
					prgServerVersion = version;
				}	
			}
		}
		catch (ParseException e)
		{
			System.out.println(e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Same flow as readProgrammerFile but for the updater config. Hosts are stored upper-cased, so
	 * a host of "Windows" is found under "WINDOWS".
	 */
	public Boolean readUpdaterFile(String urlFile)
	{
		StringBuffer response = readRemoteJson(urlFile);
		if(response == null)
			return false;

		try
		{
			JSONObject jsonObject = (JSONObject) jsonParser.parse(response.toString());
			
			updaterVersion = (String) jsonObject.get("updaterVersion");
						
			JSONArray objectsArray=(JSONArray)jsonObject.get("os");
			
			for(Object obj:objectsArray)
			{
				mapUpdater = new HashMap<String, String>();	
				JSONObject jsonObj = (JSONObject) obj;
				String host=(String) jsonObj.get("host");
				String file=(String) jsonObj.get("file");
				String version=(String) jsonObj.get("version");
				System.out.println("host : "+ host);
				System.out.println("file : "+ file);
				System.out.println("version : "+ version);

				mapUpdater.put("host", host);
				mapUpdater.put("file", file);
				mapUpdater.put("version", version);
				
				mapUpdaterInfo.put(host.toUpperCase(), mapUpdater);
			}	
		} 
		catch (ParseException e) 
		{
			System.out.println(e.getMessage());
			return false;
		}
		return true;
	}
	public HashMap<String, HashMap<String,String>> getProgrammerInfo()
	{
		return mapProgrammerInfo;
	}

	/**
	 * The key is the first word of the OS name, upper-cased: "Windows 10" becomes "WINDOWS". Hosts
	 * in mapProgrammerInfo are stored unchanged, so the JSON must already use that form.
	 */
	public HashMap<String, String> getProgrammerInfo(String os)
	{
		 os = os.split(" ")[0].toUpperCase();
		if(mapProgrammerInfo.containsKey(os))
		{
			return mapProgrammerInfo.get(os);
		}
		return null;
	}
	
	/**
	 * Same key derivation, e.g. "Mac OS X" becomes "MAC"; null when no updater file was read or
	 * the OS has no entry.
	 */
	public HashMap<String, String> getUpdaterInfo(String os)
	{
		 os = os.split(" ")[0].toUpperCase();
		 if(!mapUpdaterInfo.isEmpty())
		 {
			 if(mapUpdaterInfo.containsKey(os))
			{
				return mapUpdaterInfo.get(os);
			}
		}
		
		return null;
	}
	
	public String getDevice()
	{
		return device;
	}
	
	public String getDevice_id()
	{
		return device_id;
	}

	public String getRegistrySpec()
	{
		return registrySpec;
	}
	public String getUpdaterVersion()
	{
		return updaterVersion;
	}

	/**
	 * The key comes from the running platform: LINUX, MAC, or otherwise WIN32 or WIN64 for a
	 * jreArchitecture of "32" or "64". Any other architecture string leaves the key empty.
	 */
	public String getVersion(String jreArchitecture)
	{
		String os = "";
		
		if (SystemUtils.IS_OS_LINUX)
			os="LINUX";
		else if (SystemUtils.IS_OS_MAC)
			os="MAC";
		else 
		{
			if(jreArchitecture.equals("32"))
				os="WIN32";
			if(jreArchitecture.equals("64"))
				os="WIN64";
		}
		
		if(mapProgrammerInfo.containsKey(os))
		{
			return mapProgrammerInfo.get(os).get("version");
		}
		return null;
	}

}
