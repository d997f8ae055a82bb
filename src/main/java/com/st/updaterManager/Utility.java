package com.st.updaterManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.Properties;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.ini4j.Wini;

public class Utility {

	// Update servers
	public static String SERVER_URL=System.getProperty("updater.server.url", "https://updates.example/packs/CubePrg_Test/Updater/");
	
	public static String PROD_SERVER_URL=System.getProperty("updater.server.url", "https://updates.example/packs/CubePrg/Updater/");
	
	/**
	 * check which Server has been selected by user
	 * @Server=0 Test Server is selected
	 * @Server=1 Prod Server is selected
	 */
	public static String getUrlServer () {
		String Server=FileManager.getUpdateIniParameter("Server","Prod");
		
		if (Server==null || Server.isEmpty() || Server.equals("0")) {
			System.out.println("TEST Server URL : " +SERVER_URL);
			return SERVER_URL; // Test Server will be selected
		} else {
			System.out.println("PROD Server URL : " +PROD_SERVER_URL);
			return PROD_SERVER_URL; // Prod Server will be selected
		}
		
	}
	
	/**
     * @param type The alert type (information, confirmation, waring, ...).
     * @param title The dialog title.
     * @param headerText The headline text of the dialog.
     * @param message The content text of the dialog.
     * @param optOutMessage The text of the checkbox displayed in the dialog.
     * @param buttonTypes The buttons to be displayed.
     * @return The created alert.
     */
    public static Alert createAlertWithOptOut(Alert.AlertType type, String title, String headerText,
            String message, String optOutMessage, ButtonType... buttonTypes) {
        Alert alert = new Alert(type);
        // Need to force the alert to layout in order to grab the graphic,
        // as we are replacing the dialog pane with a custom pane
        alert.getDialogPane().applyCss();
        Node graphic = alert.getDialogPane().getGraphic();
        // Create a new dialog pane that has a checkbox instead of the hide/show details button
        alert.setDialogPane(new DialogPane() {
            @Override
            protected Node createDetailsButton() {
                CheckBox optOut = new CheckBox();
                optOut.setText(optOutMessage);
                
                return optOut;
            }
        });
        alert.getDialogPane().getButtonTypes().addAll(buttonTypes);
        alert.getDialogPane().setContentText(message);
        // Fool the dialog into thinking there is some expandable content
        // a Group won't take up any space if it has no children
        alert.getDialogPane().setExpandableContent(new Group());
        alert.getDialogPane().setExpanded(true);
        // Reset the dialog graphic using the default style
        alert.getDialogPane().setGraphic(graphic);
        alert.setTitle(title);
        alert.setHeaderText(headerText);
        
        return alert;
    }
	
	/**
	 * Show an Error Message with Informations + OK & Cancel Buttons
	 * @param title Title Windows
	 * @param text Message to display
	 * @return true if the user chose OK with "Do not show this message again" selected
	 */
	public static Boolean showError(String title, String text) {
		
		boolean ret=false;
		
		// Create the custom dialog.
		Dialog<ButtonType> dialog = new Dialog<>();
		
		VBox vBox = new VBox();
		
		HBox stBox = new HBox();
		stBox.setId("error");
		
		vBox.setId("vError");
		
		// add image to info box
		ImageView stImage = new ImageView(new Image(Utility.class.getResource("/images/ProgrammerAbout.png").toString()));

		Text stLabel = new Text(text);
		stLabel.setId("Error");
		
		Label dummy = new Label("     ");
		
		CheckBox checkBox = new CheckBox("Do not show this message again");
		
		vBox.getChildren().addAll(dummy,stLabel,checkBox);
		VBox.setMargin(checkBox, new Insets(10, 0, 10, 0));
		
		stBox.getChildren().addAll(stImage,vBox);
		HBox.setMargin(stImage, new Insets(0, 10, 0, 0));
		

		ButtonType buttonOK = new ButtonType("OK");
		ButtonType buttonCancel = new ButtonType("Cancel");

		dialog.getDialogPane().setContent(stBox);
		
		dialog.getDialogPane().getButtonTypes().add(buttonOK);
		dialog.getDialogPane().getButtonTypes().add(buttonCancel);
		
		dialog.initModality(Modality.APPLICATION_MODAL);
		
		dialog.setTitle(title);
		
		Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
		stage.getIcons().add(new
				Image(Utility.class.getResource("/images/Icon32.png").toString()));

		
		Optional<ButtonType> result = dialog.showAndWait();
		
		System.out.println("=============== result.get() = " +result.get() +" ==================");
		
        if(result.isPresent()) {
        	
        	
            if (result.get() == buttonOK) {

            	ret=checkBox.isSelected();
            	
            	if (checkBox.isSelected()) {
            		// Do not show again
            		 FileManager.setUpdateIniParameter("Windows", "ShowAgain", "0");

            	} else {
            		// Show again dialog
            		FileManager.setUpdateIniParameter("Windows", "ShowAgain", "1");
            	}

            } else if (result.get() == buttonCancel) {
            	ret=false;
            }
            

        } 

        return ret;
        
	}
	
	/**
	 * Show a Message with Informations + OK Button
	 * @param title Title Windows
	 * @param text Message to display
	 */
	public static void showMsg(String title, String text) {
		
		// Create the custom dialog.
		Dialog<ButtonType> dialog = new Dialog<>();
		
		VBox vBox = new VBox();
		
		HBox stBox = new HBox();
		stBox.setId("Msg");
		
		vBox.setId("vMsg");
		
		// add image to info box
		ImageView stImage = new ImageView(new Image(Utility.class.getResource("/images/ProgrammerAbout.png").toString()));

		Text stLabel = new Text(text);
		stLabel.setId("Msg");
		
		Label dummy = new Label("     ");
		
		vBox.getChildren().addAll(dummy,stLabel);
		
		stBox.getChildren().addAll(stImage,vBox);
		HBox.setMargin(stImage, new Insets(0, 10, 0, 0));
		

		ButtonType buttonOK = new ButtonType("OK");

		dialog.getDialogPane().setContent(stBox);
		
		dialog.getDialogPane().getButtonTypes().add(buttonOK);
		
		dialog.initModality(Modality.APPLICATION_MODAL);
		
		dialog.setTitle(title);
		
		Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
		stage.getIcons().add(new
				Image(Utility.class.getResource("/images/Icon32.png").toString()));

		
		dialog.showAndWait();
		
	}
	 // Method to show the Message Alert Box
    public static boolean showConfirmDialog(String title, String content,
            Alert.AlertType alertType) {
		
		Alert alert = new Alert(alertType);
		// Need to force the alert to layout in order to grab the graphic,
		// as we are replacing the dialog pane with a custom pane
		alert.getDialogPane().applyCss();
		Node graphic = alert.getDialogPane().getGraphic();
		// Create a new dialog pane that has a checkbox instead of the hide/show details button
		
		 
		CheckBox checkbox = new CheckBox();
		
		alert.setDialogPane(new DialogPane() {
		    @Override
		    protected Node createDetailsButton() {
		

		        checkbox.setText("Do not show this message again");
		        return checkbox;
		    }
		});
		alert.getDialogPane().getButtonTypes().addAll(ButtonType.OK);
		alert.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL);
		alert.getDialogPane().setContentText(content);
		// Fool the dialog into thinking there is some expandable content
		// a Group won't take up any space if it has no children
		alert.getDialogPane().setExpandableContent(new Group());
		alert.getDialogPane().setExpanded(true);
		// Reset the dialog graphic using the default style
		alert.getDialogPane().setGraphic(graphic);
		alert.setTitle(title);
		alert.setHeaderText(null);
		Optional<ButtonType> useranswer = alert.showAndWait();
		
		if (useranswer.get() == ButtonType.OK) {
			if (checkbox.isSelected()) {
				System.out.println("Selected");
			}else
			System.out.println("Not Selected");

			System.out.println("User chose OK");
		}
		else
			System.out.println("User chose Cancel or closed the dialog-box");
		return useranswer.get() == ButtonType.OK;
    }
    
    /**
	 * @brief Get CubePrg path
	 */
	public static String cubePrgPath() {
		
		String softwarePath=null;
		try {
			softwarePath = new File(".").getCanonicalPath();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		System.out.println(softwarePath);
		softwarePath = softwarePath.replaceAll("(?<=[/\\\\])bin$", "");
		softwarePath = softwarePath.replace("\\", "/");
		
		System.out.println("Analytics - Current Software Path: "+softwarePath);
		
		return softwarePath;
	}
	/**
	 * @brief Get Version of CubeProgrammer
	 *        
	 */
	public static String getProgrammerVersion(String softwarePath) {
		String currentVersion = "";
		try {
			  File versionFile = new File(softwarePath + "/bin/version");
			  Scanner myReader = new Scanner(versionFile);
			  while (myReader.hasNextLine()) {
			    currentVersion = myReader.nextLine();
			    System.out.println("CubeProgrammer version: "+currentVersion);
			    System.out.println("Path CubeProgrammer version: : "+versionFile);
			  }
			  myReader.close();
		} 	catch (FileNotFoundException e) {
			System.out.println("An error occurred.");
			e.printStackTrace();
		}
		return currentVersion;
	}
	/**
	 * @brief Get the Updater Version from InstallationPath
	 *        
	 */
	public static String getUpdaterVersion() {
		String updaterVersion = "";

		String installationPath = Paths.get("").toAbsolutePath().toString();
		installationPath = installationPath.replaceAll("(?<=[/\\\\])bin$", "");

		try {
			File versionFile = new File(installationPath + "/updater/version");
			Scanner myReader = new Scanner(versionFile);
			while (myReader.hasNextLine()) {
				updaterVersion = myReader.nextLine();
				System.out.println("Updater version:" + updaterVersion);
			}
			myReader.close();
		} catch (FileNotFoundException e) {
			System.out.println("An error occurred.");
			e.printStackTrace();
		}

		return updaterVersion;
	}
	/**
	 * @brief Get Path of CubeProgrammer
	 */
	public static String getProgrammerPath () {
		String userProfile =  SystemUtils.USER_HOME;
		String programmerPath="";
		
		if(SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_MAC){
			programmerPath=userProfile+"/.STM32CubeProgrammer/";
	    }else {
	        programmerPath=userProfile+"/STMicroelectronics/STM32CubeProgrammer/";
	    }

		return programmerPath;
	}
	/**
	 * @brief create directory
	 */
	public static boolean createDirectory (String directoryPath) {
		try{
			    Path path= Paths.get(directoryPath);
			    
			    boolean isDir = Files.isDirectory(path);
			    if(isDir){
			        System.out.println("File is a Directory");
			        return true;
			    } else{
			        System.out.println("Directory doesn't exist!!");
			        Files.createDirectories(path);
			        System.out.println("Directory is created!");
			        return true;
			    }
			} catch(IOException e){
			    System.err.println("Failed to create directory!" + e.getMessage());
			    return false;
			}
	}
	
	/**
	 * @brief find out path of Ini file
	 */
	public static String getIniFilePath() {
		String iniFilePath = getProgrammerPath() +  getProgrammerVersion(cubePrgPath());

		String jreArchitecture = System.getProperty("sun.arch.data.model");
		if (jreArchitecture.equals("32"))
			iniFilePath = iniFilePath + "/x86/updater.ini";
		if (jreArchitecture.equals("64"))
			iniFilePath = iniFilePath + "/x64/updater.ini";
		
		return iniFilePath;
	}

	/**
	 * @brief Write Log to file
	 */
	public static boolean writeLog(String log) {
		String logFile = SystemUtils.getJavaIoTmpDir()+"/updater/log.txt";

        try {
          FileWriter myWriter = new FileWriter(logFile, true);
          myWriter.write(log+"\n");
          myWriter.close();
          System.out.println("Successfully wrote to the file.");
          
        } catch (IOException e) {
          System.out.println("An error occurred.");
          e.printStackTrace();
          return false;
        }
        return true;
  }
	
	
	/**
	 * @brief Run a command line
	 * 
	 * @param cmd command line to run
	 * @return true if the command exited with code 0
	 */
	public static boolean runCommand(String cmd) {

		boolean result = false;
		ProcessBuilder processBuilder = new ProcessBuilder();
		processBuilder.redirectErrorStream(true);

		// Run a command
		if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_MAC) {
			String[] cmdStart = { "sh", "-c", cmd };
			processBuilder.command(cmdStart);
		} else
			processBuilder.command("cmd", "/c", cmd);

		try {

			Process process = processBuilder.start();

			StringBuilder output = new StringBuilder();

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line;
			while ((line = reader.readLine()) != null) {
				output.append(line + "\n");
			}

			int exitVal = process.waitFor();
			if (exitVal == 0) {
				System.out.println("Success!");
				System.out.println(output);
				result = true;
			} else {
				System.out.println("There is a problem in running command with error code : " + exitVal);
			}

		} catch (IOException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Set all parameters for updater.ini
	 */
	public static void setIniParameters() {
		// current directory
		String softwarePath = null;
		try {
			softwarePath = new File(".").getCanonicalPath();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		System.out.println(softwarePath);
		softwarePath = softwarePath.replaceAll("(?<=[/\\\\])bin$", "");
		softwarePath = softwarePath.replace("\\", "/");

		// Get Current Version of CubeProgrammer
		String softVersion = getProgrammerVersion(softwarePath);

		// Get Java version
		String jreVersion = System.getProperty("java.version");

		// Get Java architecture
		String jreArchitecture = System.getProperty("sun.arch.data.model");

		String updaterVersion = getUpdaterVersion();
		File iniFile = new File(FileManager.PROGRAMMER_PATH + FileManager.INI_FILE);
		try {

			// If file doesn't exists, then create it
			if (!iniFile.exists()) {
				iniFile.createNewFile();
			}

			Wini ini = new Wini(iniFile);

			ini.put("Path", "SoftwarePath", softwarePath);
			ini.put("Path", "UpdaterPath", Paths.get(FileManager.UPDATER_PATH).toAbsolutePath().toString().replace("\\", "/"));

			if (ini.get("TimeDate") != null) {
				if (!ini.get("TimeDate").containsKey("LastUpdate")) {
					ini.put("TimeDate", "LastUpdate", "");
				}
			}

			ini.put("Programmer", "SoftVersion", softVersion);
			ini.put("Programmer", "JreVersion", jreVersion);
			ini.put("Programmer", "JreArchitecture", jreArchitecture);
			if (ini.get("Programmer") != null) {
				ini.put("Programmer", "EnableUpdater", "true");
			}
			ini.put("Updater", "UpdaterVersion", updaterVersion);

			if (ini.get("Proxy") != null) {
				if (!ini.get("Proxy").containsKey("Type")) {
					ini.put("Proxy", "Type", 1);
				}

				if (!ini.get("Proxy").containsKey("HttpName")) {
					ini.put("Proxy", "HttpName", "");
				}

				if (!ini.get("Proxy").containsKey("HttpPort")) {
					ini.put("Proxy", "HttpPort", 80);
				}

				if (!ini.get("Proxy").containsKey("User")) {
					ini.put("Proxy", "User", "");
				}

				if (!ini.get("Proxy").containsKey("Password")) {
					ini.put("Proxy", "Password", "");
				}

				if (!ini.get("Proxy").containsKey("Test")) {
					ini.put("Proxy", "Test", 0);
				}

			} else {
				ini.put("Proxy", "Type", 1);
				ini.put("Proxy", "HttpName", "");
				ini.put("Proxy", "HttpPort", 80);
				ini.put("Proxy", "Password", "");
				ini.put("Proxy", "User", "");
				ini.put("Proxy", "Test", 0);
			}
			
			if (ini.get("Server") != null) {
				if (!ini.get("Server").containsKey("Prod")) {
					ini.put("Server", "Prod", 1);
				}
				
			} else {
				ini.put("Server", "Prod", 1);
			}
			
			if (ini.get("Windows") != null) {
				if (!ini.get("Windows").containsKey("ShowAgain")) {
					ini.put("Windows", "ShowAgain", 1);
				}
				
			} else {
				ini.put("Windows", "ShowAgain", 1);
			}

			ini.store();

		}

		catch (Exception e) {

			System.err.println(e.getMessage());

		}

	}
	
	/**
	 * @param version - CubeProgrammer version 
	 * @return int version value
	 */
	public static int convertPrgVersionToInt(String version) {
		
		int iVersion=0;
		
		Pattern versionPattern = Pattern.compile("(\\d+)\\.{1}(\\d+)\\.{1}(\\d+)(?:\\.{1}(\\w+))?");
        Matcher m = versionPattern.matcher(version);
        if (!m.find()) {
            throw new IllegalArgumentException("Version must be in form <major>.<minor>.<micro>.<qualifier>");
        }
        int groups=m.groupCount();
        
        if (groups != 4) {
            throw new IllegalArgumentException("Version must be in form <major>.<minor>.<micro>.<qualifier>");
        }

        int major = Integer.parseInt(m.group(1));
        int minor = Integer.parseInt(m.group(2));
        int micro = Integer.parseInt(m.group(3));
        String qualifier = m.group(4);
		
		iVersion=(major*10000)+(minor*100)+micro;
		
		return iVersion;
	}
	
	/**
	 * @param version - version value
	 * @return int version value
	 */
	public static int convertVersionToInt(String version) {
		
		int iVersion=0;
		
		if (version!=null && !version.isEmpty()) {
			String[] element = (version + ".0.0").split("\\.");
			iVersion = NumberUtils.toInt(element[0])*10000 + NumberUtils.toInt(element[1])*100 + NumberUtils.toInt(element[2]);
					
		}
		
		return iVersion;
	}
	
	/**
	 * @param none
	 * @return OS Architecture value
	 */
	public static String getOsArch() {

		String sOsArch = "";
		String jreArchitecture = System.getProperty("sun.arch.data.model");

		if (SystemUtils.IS_OS_WINDOWS) {
			if (jreArchitecture.equals("32"))
				sOsArch="Win32";
			else if (jreArchitecture.equals("64"))
				sOsArch="Win64";
		} 

		return sOsArch;
	}
	
	/**
	 * @param none
	 * @return OS 
	 */
	public static String getOs() {

		String sOs = "";

		if (SystemUtils.IS_OS_WINDOWS) {
			Properties sysProps = System.getProperties();
			if (sysProps!=null) {
				if (sysProps.get("os.name")!=null)
			    sOs = sysProps.get("os.name").toString();
			}
		} else if (SystemUtils.IS_OS_LINUX) {
			sOs = "Linux";
		} else if (SystemUtils.IS_OS_MAC) {
			sOs = "Mac";
		}

		return sOs;
	}
}
