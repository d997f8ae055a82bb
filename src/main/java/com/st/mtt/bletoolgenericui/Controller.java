/*
 * Turns GUI requests into plugin commands for the device under test and the tester, and separately
 * checks whether a local packet sniffer can run. init builds the Model and empty maps. setMode
 * then picks or builds a DataTreatmentManager for the tool mode and refills the command and
 * data-stream maps from it. Each request method records its command index on the model, clones a
 * template from listCommand, fills its parameters and hands it to sendCommand, or reports "ERROR"
 * to the model when the plugin lacks the command. sendCommand arms a response watchdog, except in
 * 802.15.4 and Thread modes, and routes 802.15.4 commands to one of two plugin instances. The
 * tx/rx fields remember the last test settings so channel changes can stop and restart a test, and
 * the measurement fields drive the 802.15.4 test sequencers through nextMeasurement and
 * interruptionTest.
 */
package com.st.mtt.bletoolgenericui;

import com.st.mtt.bletoolrfplugin.DataTreatmentRFPlugin;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentmanager.DataTreatmentManager;
import com.st.mtt.rf802154plugin.DataTreatment802154Plugin;
import com.st.mtt.rfthreadplugin.DataTreatmentThreadPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds one Model and one DataTreatmentManager per cached tool mode; init must run before setMode,
 * and setMode before any request, because the maps and the active manager are null until then.
 */
public class Controller {

	// Logger
	private static final Logger LOGGER = LogManager.getLogger(Controller.class.getName());
	/** Object containing all information */
	private Model model;
	/** Object containing all command */
	private HashMap<String, DTCommand> listCommand;
	/** Object containing all data stream */
	private HashMap<String, DTDataStream> listDataStream;

	/**
	 * Active manager for the current mode; every command from sendCommand and every stream opened
	 * by storeDataStream goes to it.
	 */
	protected DataTreatmentManager dtTreatment;
	/**
	 * Cache of running managers keyed by mode, so switching back to a mode reuses its manager and
	 * thread; TEST_MODE managers are never put here.
	 */
	protected HashMap<ModelAbstract.ToolMode, DataTreatmentManager> dtList;
	/**
	 * Tester port of the last startTx or continuous PER setup; changeTxFreq stops this port and
	 * startTxOnNewChannel restarts on it.
	 */
	protected String txComPort;
	/**
	 * Last PA level, set by startTone, startTx and the continuous PER setup, and replayed when a
	 * tone or transmitter is restarted.
	 */
	protected int txLevel;
	/**
	 * Shared by startTone and startTx, so the tone and transmitter restarts both read whichever
	 * channel was written last.
	 */
	protected int txChannel;
	/**
	 * Last receiver channel; changeRxFreq compares against it to decide whether a restart is
	 * needed.
	 */
	protected int rxChannel;
	// Channels last chosen while a test runs; a change in progress moves on to them once done
	int txChannelChosen;
	int rxChannelChosen;

	/**
	 * Frame count of a continuous PER run, stored by start802154PERTestContinuous along with
	 * frameValue.
	 */
	protected int nbOfFrame = 0;
	protected String frameValue = "";
	/**
	 * Port of the device under test for continuous PER, LQI, ED and CCA runs.
	 */
	protected String dutComPort = "";

	// Last receiver and transmitter test parameters
	private int rxPhy;
	private int rxModulation;
	private int txDataLength;
	private int txPacketPayload;
	private int txPhy;

	/**
	 * Non-null only while a continuous PER run is active; nextMeasurement prefers it over
	 * testReceiver802154, and interruptionTest stops and clears it.
	 */
	private TestSequencer802154PER testPER;
	/**
	 * Sequencer created by getLQIContinuous, getEDContinuous and getCCAContinuous; nextMeasurement
	 * reaches it only when testPER is null.
	 */
	private TestSequencer802154RX testReceiver802154;
	
	// List of channels during test execution
	protected List<Integer> channelList; 
	/**
	 * Counter of measurements in the current run, sent to the model as the
	 * "LOCAL_DATASTREAM_NEW_MEAS" value; newTest adds one, and each continuous start and
	 * interruptionTest set it back to 0.
	 */
	private int measNB = 0;	
	/**
	 * When true, an empty channelList makes nextMeasurement end the run; single-channel runs keep
	 * it false so they repeat until interrupted.
	 */
	protected boolean measMultiChann = false;
	/**
	 * When false, nextMeasurement only signals the end of the measurement and drives no sequencer.
	 */
	protected boolean measContinuous = false;
	
	/**
	 * Report file of a continuous PER run; when non-null, interruptionTest passes its absolute
	 * path to the model. The LQI, ED and CCA starts clear it.
	 */
	File fileReport=null;
	// Current application mode (BLE, THREAD)
	private ModelAbstract.ToolMode myMode;

    /**
     * Optional frame parameter stored by start802154PERTestContinuous for the PER run.
     */
    protected String frameOption;
    
	/****
	 * Initializes all parameters and creates the object containing the Model main
	 * classes.
	 * 
	 * @param modelGui (Model GUI view)
	 */
	public void init(ModelAbstract modelGui) {
		// The Model gets this controller and the view; it must exist before setMode, because
		// storeDTCommand and storeDataStream build their listeners on it.
		model = new Model(this, modelGui);

		// Set model in MVC
		if (modelGui != null) {
			// With a null view the model is still built, and only the view wiring is skipped.
			modelGui.setModel(model);
		}
		// Created here, so calling setMode before init throws a NullPointerException on dtList.
		dtList = new HashMap<>();
		// Create an empty list of commands
		listCommand = new HashMap<>();
		// Create an empty list of data stream
		listDataStream = new HashMap<>();
	}

	/**
	 * Set the mode of current application.
	 * 
	 * @param mode
	 *            (BLE TOOL(DATA TREATMENT), THREAD TOOL(DATA TREATMENT))
	 */
	public void setMode(ModelAbstract.ToolMode mode) {
		// Stored first because sendCommand reads myMode to decide on the watchdog and on plugin
		// routing.
		myMode = mode;
		// A cached manager is reused as is; its thread is already running, so no new thread is
		// started.
		if (dtList.get(mode) != null) {
			dtTreatment = dtList.get(mode);
		} else {
			switch (mode) {
			// The 802.15.4 manager holds two instances of the same plugin, "802154_PI" and
			// "802154_PI_2"; sendCommand chooses between them by comparing the command's port with
			// the selected port.
			case IEEE_802_15_4:
				dtTreatment = new DataTreatmentManager(new DataTreatment802154Plugin("802154_PI"),
						new DataTreatment802154Plugin("802154_PI_2") );
				break;
			case OPEN_THREAD:
				dtTreatment = new DataTreatmentManager(new DataTreatmentThreadPlugin("THREAD_PI"));
				break;
			// Uses the same plugin as the default branch; only the warning differs.
			case TEST_MODE:
				LOGGER.warn("No Plugin");
				dtTreatment = new DataTreatmentManager(new DataTreatmentRFPlugin("BLE_PI"));
				break;
			default:
				dtTreatment = new DataTreatmentManager(new DataTreatmentRFPlugin("BLE_PI"));
				break;
			}
			// Only non-test managers are cached and run on a "DTManager" thread, so each switch to
			// TEST_MODE builds a new manager that runs no thread of its own.
			if (mode != ModelAbstract.ToolMode.TEST_MODE) {
				dtList.put(mode, dtTreatment);
				Thread thTreatmentManager = new Thread(dtTreatment, "DTManager");
				thTreatmentManager.start();
			}
		}
		// Update list Command and Datastream
		storeDTCommand();
		// Both maps are rebuilt even when the manager came from the cache, so the templates and
		// streams in use always belong to the manager just selected.
		storeDataStream();
	}

	/**
	 * Close all data treatments and their data streams
	 */
	public void closeDataTreatment() {
		// The null check lets this run before init; an empty cache skips all work.
		if (dtList != null && !dtList.isEmpty()) {
			for (ModelAbstract.ToolMode mode : dtList.keySet()) {
				DataTreatmentManager dt = dtList.get(mode);

				// Every stream the manager still reports is closed before terminate is called on
				// the manager.
				List<DTDataStream> availableDataStream = dt.dtGetAvailableDataStreams();
				for (DTDataStream dataStream : availableDataStream) {
					dt.dtCloseDataStream(dataStream);
				}
				dt.terminate();
				LOGGER.info("dtTreatment terminate: " + mode.name());
			}
			// With the cache cleared, a later setMode builds and starts new managers instead of
			// reusing terminated ones.
			dtList.clear();
		}

	}

	/**
	 * Request an exploration of the Thread network
	 * 
	 * @param comPort
	 *            target Com Port
	 */
	public void exploreThreadNetwork(String comPort) {
		// The command index is set before the lookup, so the "ERROR" result below and a later
		// watchdog timeout both refer to this command.
		model.setCurrCmdIndex(CommandType.EXPLORER_CMD.ordinal());
		if (listCommand.get(CommandType.EXPLORER_CMD.toString()) != null) {
			
			// The stored template is never filled in; each request works on its own clone, so
			// parameters from one request don't leak into the next.
			DTCommand cmd = listCommand.get(CommandType.EXPLORER_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command EXPLORE THREAD NETWORK not supported");
			// No command is sent in this case; the model gets the "ERROR" result straight away,
			// with empty port and detail fields.
			model.setCommandResult(CommandType.EXPLORER_CMD, "ERROR", "", "");
		}		 
	}
	
	/**
	 * Request a new PAN ID configuration
	 * 
	 * @param comPort
	 *            target Com Port
	 * @param newPanid
	 *            new PAN ID
	 */
	public void panidConfig(String comPort, String newPanid) {
		model.setCurrCmdIndex(CommandType.PANID_CONFIG_CMD.ordinal());
		if (listCommand.get(CommandType.PANID_CONFIG_CMD.toString()) != null) {			
			DTCommand cmd = listCommand.get(CommandType.PANID_CONFIG_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			// Parameter names such as "New_Panid" must match the plugin's parameter names exactly;
			// the value is passed as the caller's string.
			cmd.updateParameterValue("New_Panid", newPanid);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command PANID CONFIG not supported");
			model.setCommandResult(CommandType.PANID_CONFIG_CMD, "ERROR", "", "");					
		}		 
	}
	
	/**
	 * Request a new channel configuration
	 * 
	 * @param comPort
	 *            target Com Port
	 * @param newChannel
	 *            new channel
	 */
	public void channelConfig(String comPort, String newChannel) {
		model.setCurrCmdIndex(CommandType.CHANNEL_CONFIG_CMD.ordinal());
		if (listCommand.get(CommandType.CHANNEL_CONFIG_CMD.toString()) != null) {			
			DTCommand cmd = listCommand.get(CommandType.CHANNEL_CONFIG_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			// The new channel goes through as a string, with no hex conversion, unlike the test
			// commands further down.
			cmd.updateParameterValue("New_Channel", newChannel);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command CHANNEL CONFIG not supported");
			model.setCommandResult(CommandType.CHANNEL_CONFIG_CMD, "ERROR", "", "");					
		}		 
	}

	/**
	 * Request the list of available Com Ports
	 */
	public void getComPorts() {
		model.setCurrCmdIndex(CommandType.GET_COM_PORTS_CMD.ordinal());
		if (listCommand.get(CommandType.GET_COM_PORTS_CMD.toString()) != null) {
			// Send GetComPort Command

			DTCommand cmd = listCommand.get(CommandType.GET_COM_PORTS_CMD.toString()).clone();
			// No COM PORT is set here, so the clone keeps whatever value the template holds.
			sendCommand(cmd);
		} else {
			LOGGER.error("Command GET COM PORTS Not supported");
			model.setCommandResult(CommandType.GET_COM_PORTS_CMD, "ERROR", "", "");
		}
	}

	/**
	 * Ask to open a Com Port
	 * 
	 * @param comPort
	 *            target Com Port
	 */
	public void openComPort(String comPort, String mode, String role) {
		model.setCurrCmdIndex(CommandType.OPEN_COM_PORT_CMD.ordinal());
		if (listCommand.get(CommandType.OPEN_COM_PORT_CMD.toString()) != null) {
			// Send Open Com Port Command

			DTCommand cmd = listCommand.get(CommandType.OPEN_COM_PORT_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			// Mode and role are passed through as strings; the "ERROR" path reports the requested
			// port.
			cmd.updateParameterValue("RF_Mode", mode);
			cmd.updateParameterValue("Device_Role", role);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command OPEN COM PORT Not supported");
			model.setCommandResult(CommandType.OPEN_COM_PORT_CMD, "ERROR", comPort, "");
		}
	}

	/**
	 * Ask to get versions.
	 * 
	 * @param comPort
	 *            target Com Port
	 */
	public void getVersions(String comPort) {
		model.setCurrCmdIndex(CommandType.GET_VERSIONS_CMD.ordinal());
		if (listCommand.get(CommandType.GET_VERSIONS_CMD.toString()) != null) {
			// Send Get Versions Command

			DTCommand cmd = listCommand.get(CommandType.GET_VERSIONS_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			// If this command gets no answer before the watchdog fires, noDtCmdResponse closes the
			// selected port instead of showing a timeout error.
			sendCommand(cmd);
		} else {
			LOGGER.error("Command GET VERSIONS Not supported");
			model.setCommandResult(CommandType.GET_VERSIONS_CMD, "ERROR", comPort, "");
		}
	}

	/**
	 * Ask to close a Com Port
	 * 
	 * @param comPort
	 *            target Com Port
	 */
	public void closeComPort(String comPort) {
		model.setCurrCmdIndex(CommandType.CLOSE_COM_PORT_CMD.ordinal());
		if (listCommand.get(CommandType.CLOSE_COM_PORT_CMD.toString()) != null) {

			DTCommand cmd = listCommand.get(CommandType.CLOSE_COM_PORT_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			// Also sent by noDtCmdResponse after a GET_VERSIONS timeout; this command arms its own
			// watchdog in turn.
			sendCommand(cmd);
		} else {
			LOGGER.error("Command CLOSE COM PORT Not supported");
			model.setCommandResult(CommandType.CLOSE_COM_PORT_CMD, "ERROR", comPort, "");
		}
	}

	/**
	 * Request DUT to reset locally on host board.
	 */
	public void resetHwAction() {
		model.setCurrCmdIndex(CommandType.RESET_HW_CMD.ordinal());
		if (listCommand.get(CommandType.RESET_HW_CMD.toString()) != null) {

			DTCommand cmd = listCommand.get(CommandType.RESET_HW_CMD.toString()).clone();
			// Targets the port selected in the model rather than a port given by the caller.
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			sendCommand(cmd);
		} else {
			LOGGER.error("Command HCI_RESET Not supported");
			model.setCommandResult(CommandType.RESET_HW_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Requests to get sniffer interface informations
	 */
	public void startSniffer() {
		// "python" is tried first; "python3" is tried only when no version was found, and
		// pythonCmd then switches to "python3 ".
		String command = "python --version";
		String pythonCmd = "python ";
		List<String> pythonVersion = null;
		List<String> wiresharkVersion = null;
		List<String> pyserialVersion = null;
		BufferedReader reader = null;
		String comport = null;


		// An interim "-FF" result is published before the slow checks; the final result at the end
		// replaces it.
		model.setCommandResult(CommandType.START_SNIFFER_CMD, "-FF", "", "");


		try {
			//Get python version if installed
			Process process = Runtime.getRuntime().exec(command);
			reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				// The version is what follows the 7-character "Python " prefix; for example
				// "Python 3.10.4" gives "3.10.4", split into ["3", "10", "4"].
				if(line.contains("Python ")) {
					String version = line.substring(7);
					pythonVersion = new ArrayList<String>(Arrays.asList(version.split("\\.")));
					LOGGER.info("Python version: "+pythonVersion);
					break;
				}
			}
			reader.close();
			//Python 2 prints its version on the error stream
			if(pythonVersion==null) {
				reader = new BufferedReader(
						new InputStreamReader(process.getErrorStream()));
				while ((line = reader.readLine()) != null) {
					// Only lines starting with "Python 2." are accepted from the error stream.
					if(line.startsWith("Python 2.")) {
						String version = line.substring(7);
						pythonVersion = new ArrayList<String>(Arrays.asList(version.split("\\.")));
						LOGGER.info("Python version: "+pythonVersion);
						break;
					}
				}
				reader.close();
			}

		} catch (IOException e) {
			// This is reached when the command cannot be started; the null version then leads to
			// the python3 attempt.
			LOGGER.error("Could not execute command line to get python version");
			pythonVersion = null;
		}

		//Get python3 version if installed
		if(pythonVersion==null) {
			// Only when this succeeds does pythonCmd become "python3 ", which later also rewrites
			// the sniffer script's interpreter line.
			command = "python3 --version";
			try {
				Process process = Runtime.getRuntime().exec(command);
				reader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					if(line.contains("Python ")) {
						String version = line.substring(7);
						pythonVersion = new ArrayList<String>(Arrays.asList(version.split("\\.")));
						pythonCmd = "python3 ";
						LOGGER.info("Python version: "+pythonVersion);
						break;
					}
				}
				reader.close();

			} catch (IOException e) {
				LOGGER.info("No python3 version found");
			}
		}

		// The scripts below are written to and run from a new folder of the temp directory that
		// only this user can write.
		String tmpDir = null;
		// The temp folder is made only when some Python was found; without it the pyserial and
		// device checks are skipped and both report "None".
		if(pythonVersion!=null && !pythonVersion.isEmpty()) {
			try {
				// createTempDirectory gives a new, uniquely named folder with the "sniffer" prefix
				// for each call, so separate runs don't share files.
				tmpDir = Files.createTempDirectory(Paths.get(System.getProperty("java.io.tmpdir")), "sniffer").toString();
			} catch (IOException e) {
				LOGGER.error("Could not create a folder in the temp directory because: "+e);
			}
		}

		//Check if a Nucleo board is plugged
		if(tmpDir!=null) {

			//Get serial module version if installed
			try {
				// A throwaway script writes the serial module version into out.log in that
				// folder. The first line of that file without "Traceback " is taken as the
				// version.
				FileWriter myWriter = new FileWriter(tmpDir+File.separator+"script.py");
				myWriter.write("import serial\n");
				myWriter.write("import sys\n");
				myWriter.write("f = open(sys.argv[1],'w')\n");
				myWriter.write("f.write(serial.__version__)\n");
				myWriter.write("f.close()\n");
				myWriter.close();

				// The array form keeps paths with spaces as single arguments, and trim drops the
				// trailing space of pythonCmd; waitFor blocks until the script exits, so out.log
				// is complete before it is read.
				Runtime.getRuntime().exec(new String[] {pythonCmd.trim(), tmpDir+File.separator+"script.py",
						tmpDir+File.separator+"out.log"}).waitFor();

				reader = new BufferedReader(
						new FileReader(tmpDir+File.separator+"out.log"));
				String line;
				while ((line = reader.readLine()) != null) {
					if(!line.contains("Traceback ")) {
						// The pyserial version is split on dots, and the result below uses its
						// first two parts; for example "3.5" gives ["3", "5"].
						pyserialVersion = new ArrayList<String>(Arrays.asList(line.split("\\.")));
						LOGGER.info("pyserial version: "+pyserialVersion);
						break;
					}
				}
				reader.close();
			} catch (IOException | InterruptedException e) {
				// If the script never writes out.log, opening it throws FileNotFoundException,
				// which lands here and leaves pyserialVersion null.
				LOGGER.error("Could not execute command line to get pyserial install status because: "+e);
			}
			//delete file
			new File(tmpDir+File.separator+"script.py").delete();
			new File(tmpDir+File.separator+"out.log").delete();


			//copy sniffer script to temp directory
			String src = System.getProperty("user.dir")+File.separator+"sniffer";

			Path srcPath = Paths.get(src+File.separator+"stm32cubeMonRf_sniffer.py");

			//if python3 on the machine, replace first line of python script in sources
			if("python3 ".equals(pythonCmd))
				replacePythonInterpreter();

			Path dstPath = Paths.get(tmpDir+File.separator+"stm32cubeMonRf_sniffer.py");

			try {
				// Files.copy without REPLACE_EXISTING fails when the target already exists. The
				// copy and its folder are deleted after use further down.
				Files.copy(srcPath, dstPath);
			} catch (IOException ex) {
				LOGGER.error("Could not copy python sniffer script from "+srcPath+" to temp directory "+dstPath);
			}

			//launch command with python script in temp directory
			String path = tmpDir;
			// Backslashes become forward slashes; for example "C:\Temp\sniffer1" gives
			// "C:/Temp/sniffer1", which is then joined with File.separator.
			path = path.replaceAll("\\\\", "/");


			try {
				// The "--extcap-interfaces" run lists the capture interfaces; only the first line
				// containing "interface {value=" is used.
				Process process = Runtime.getRuntime().exec(new String[] {pythonCmd.trim(),
						path+File.separator+"stm32cubeMonRf_sniffer.py", "--extcap-interfaces"});
				reader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					if(line.contains("interface {value=")) {
						int indx = line.indexOf("}");
						// "interface {value=" is 17 characters long, so the port is the text up to
						// the first "}"; for example "interface {value=COM5}..." gives "COM5".
						comport = line.substring(17, indx);
						LOGGER.info("Compatible device connected to: "+comport);
						break;
					}
				}
				reader.close();
			} catch (IOException e) {
				LOGGER.error("Could not execute command line to verify a device is plugged");
			}

			new File(tmpDir+File.separator+"stm32cubeMonRf_sniffer.py").delete();
			// File.delete removes a folder only when it is empty, which is why the script and the
			// two helper files are deleted first.
			new File(tmpDir).delete();
		}

		//Get wireshark version if installed
		if(System.getProperty("os.name").toLowerCase().startsWith("mac")) {
			command = "/Applications/Wireshark.app/Contents/MacOS/wireshark --version";
		}
		else {
			command = "wireshark --version";
		}

		try {
			Process process = Runtime.getRuntime().exec(command);
			reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				if(line.contains("Wireshark ")) {
					int indx = line.indexOf("(");
					// The version lies between the 10-character "Wireshark " prefix and the space
					// before "("; for example "Wireshark 3.6.2 (v3.6.2)" gives "3.6.2".
					String version = line.substring(10, indx-1);
					wiresharkVersion = new ArrayList<String>(Arrays.asList(version.split("\\.")));
					LOGGER.info("Wireshark version: "+wiresharkVersion);
					break;
				}

			}
			reader.close();

		} catch (IOException e) {
			LOGGER.error("Could not execute command line to get wireshark version");
		}

		// The result has four fields, each ending in ";": Python, pyserial, Wireshark and the
		// device port, with "None" for any missing one; for example "3.10.4;3.5;3.6.2;COM5;" or
		// "None;None;3.6.2;None;".
		String result = null;
		if(pythonVersion!=null && !pythonVersion.isEmpty()) {
			result = pythonVersion.get(0)+"."+pythonVersion.get(1)+"."+pythonVersion.get(2)+";";			
		}
		else {
			result = "None;";
		}
		if(pyserialVersion!=null && !pyserialVersion.isEmpty()) {
			result += pyserialVersion.get(0)+"."+pyserialVersion.get(1)+";";
		}
		else {
			result += "None;";
		}
		if(wiresharkVersion!=null && !wiresharkVersion.isEmpty()) {
			result += wiresharkVersion.get(0)+"."+wiresharkVersion.get(1)+"."+wiresharkVersion.get(2)+";";			
		}
		else {
			result += "None;";
		}
		if(comport==null) {
			result += "None;";
		}
		else {
			result += comport+";";
		}
		
		// This final result replaces the interim "-FF" result; the method runs every external
		// check on the calling thread before getting here.
		model.setCommandResult(CommandType.START_SNIFFER_CMD, result, "", "");
	}

	/**
	 * Request DUT to start Tone.
	 * 
	 * @param level
	 *            PA level
	 * @param channel
	 *            Channel
	 */
	public void startTone(int level, int channel) {
		model.setCurrCmdIndex(CommandType.START_TONE_CMD.ordinal());
		if (listCommand.get(CommandType.START_TONE_CMD.toString()) != null) {
			// Send Start Tone Command

			DTCommand cmd = listCommand.get(CommandType.START_TONE_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			// Level and channel are sent as lowercase hex without padding; for example level 10
			// becomes "a" and channel 39 becomes "27".
			cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(level));
			cmd.updateParameterValue("CHANNEL_ID", Integer.toHexString(channel));
			// These are recorded only when the command exists, so changeToneFreq and
			// startToneOnNewChannel can replay the tone.
			txLevel = level;
			txChannel = channel;
			sendCommand(cmd);
		} else {
			LOGGER.error("Command START_TONE Not supported");
			model.setCommandResult(CommandType.START_TONE_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Request DUT to stop Tone.
	 * 
	 */
	public void stopTone() {

		model.setCurrCmdIndex(CommandType.STOP_TONE_CMD.ordinal());
		if (listCommand.get(CommandType.STOP_TONE_CMD.toString()) != null) {
			// Send Stop Tone Command

			DTCommand cmd = listCommand.get(CommandType.STOP_TONE_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			// The tone is stopped on the selected port, which is the port startTone used.
			sendCommand(cmd);
		} else {
			LOGGER.error("Command STOP_TONE Not supported");
			model.setCommandResult(CommandType.STOP_TONE_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Request DUT to start transmitter.
	 * 
	 * @param level
	 *            PA level
	 * @param channel
	 *            TX channel
	 * @param dataLength
	 *            Length of test data
	 * @param packetPayload
	 *            Packet payload
	 * @param phy
	 *            PHY
	 */
	public void startTx(String comPort, int level, int channel, int dataLength, int packetPayload, int phy) {
		model.setCurrCmdIndex(CommandType.START_TX_CMD.ordinal());
		if (listCommand.get(CommandType.START_TX_CMD.toString()) != null) {
			// Send Start Tx Command

			DTCommand cmd = listCommand.get(CommandType.START_TX_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			// All numeric parameters are hex strings, as in startTone.
			cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(level));
			cmd.updateParameterValue("TX_Channel", Integer.toHexString(channel));
			cmd.updateParameterValue("Length_Of_Test_Data",
					Integer.toHexString(dataLength));
			cmd.updateParameterValue("Packet_Payload",
					Integer.toHexString(packetPayload));
			cmd.updateParameterValue("PHY", Integer.toHexString(phy));
			// All six values are kept so that startTxOnNewChannel can repeat the test with only
			// txChannel changed.
			txComPort = comPort;
			txLevel = level;
			txChannel = channel;
			txDataLength = dataLength;
			txPacketPayload = packetPayload;
			txPhy = phy;
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BLE START_TRANSMITTER Not supported");
			model.setCommandResult(CommandType.START_TX_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Request DUT to stop transmitter.
	 */
	public void stopTx(String comPort) {
		model.setCurrCmdIndex(CommandType.STOP_TX_CMD.ordinal());
		if (listCommand.get(CommandType.STOP_TX_CMD.toString()) != null) {
			// Send Stop Tx Command

			DTCommand cmd = listCommand.get(CommandType.STOP_TX_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			// Used by changeTxFreq to begin a channel change and by stopPerTest to end the
			// tester's transmission.
			sendCommand(cmd);
		} else {
			LOGGER.error("Command STOP_TRANSMITTER Not supported");
			model.setCommandResult(CommandType.STOP_TX_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * Send ACI Command with parameters
	 */
	public void sendAciCmd() {
		// A negative index means no ACI command is selected, and the method then does nothing and
		// reports nothing.
		if (model.getAciCommandIndex() >= 0) {
			if (listCommand.get(CommandType.DT_ACI_CMD.toString()) != null) {
				// The GUI path always asks the plugin to adjust the parameter lengths.
				sendAciCmd(model.getAciCommandName(model.getAciCommandIndex()),
						model.getAciCommandParams(), true);
			} else {
				LOGGER.error("Command ACI generic Not supported");
				model.setCommandResult(CommandType.DT_ACI_CMD, "ERROR", model.getComPortSelected(), "");
			}
		}
	}

	/**
	 * Send ACI Command with parameters
	 * 
	 * @param name
	 *            Name of ACI
	 * @param params
	 *            Parameters
	 */
	public void sendAciCmd(String name, String params, boolean adjustParameterLength) {

		model.setCurrCmdIndex(CommandType.DT_ACI_CMD.ordinal());
		// There is no availability check here, so direct callers must make sure DT_ACI_CMD exists;
		// otherwise clone is called on null.
		DTCommand cmd = listCommand.get(CommandType.DT_ACI_CMD.toString()).clone();
		cmd.updateParameterValue("COM PORT", model.getComPortSelected());
		cmd.updateParameterValue("ACI_CMD_NAME", name);
		cmd.updateParameterValue("ACI_CMD_PARAMS", params);
		// The flag travels as the text "true" or "false".
		cmd.updateParameterValue("ACI_CMD_ADJUST_PARAMS", String.valueOf(adjustParameterLength));
		sendCommand(cmd);
		// The command is added to the script being recorded only after it has been sent.
		if (model.isInScriptRecording()) {
			model.registerNewCmd(name, params);
		}
	}

	/**
	 * Request DUT to start receiver test.
	 * 
	 * @param channel
	 *            RX channel
	 * @param phy
	 *            PHY
	 * @param modulationIndex
	 *            Modulation index
	 */
	public void startReceiverTest(int channel, int phy, int modulationIndex) {
		model.setCurrCmdIndex(CommandType.START_RECEIVER_TEST_CMD.ordinal());
		if (listCommand.get(CommandType.START_RECEIVER_TEST_CMD.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.START_RECEIVER_TEST_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("RX_Channel", Integer.toHexString(channel));
			cmd.updateParameterValue("PHY", Integer.toHexString(phy));
			cmd.updateParameterValue("Modulation_Index",
					Integer.toHexString(modulationIndex));
			// The receiver settings are stored before the send, so a later startRxOnNewChannel
			// repeats them.
			rxChannel = channel;
			rxPhy = phy;
			rxModulation = modulationIndex;

			try {
				// The send runs 40 ms later on a daemon timer thread, so this method returns
				// before the command is sent; the timer isn't kept, so the send can't be
				// cancelled.
				Timer waitingTimer = new Timer(true);
				waitingTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						sendCommand(cmd);

					}
				}, 40);

			} catch (NumberFormatException ex) {
				LOGGER.error(ex);
			}
		} else {
			LOGGER.error("Command START_RECEIVER Not supported");
			model.setCommandResult(CommandType.START_RECEIVER_TEST_CMD, "ERROR", model.getComPortSelected(),
					"");
		}
	}

	/**
	 * Request DUT to stop receiver test.
	 */
	public void stopReceiverTest() {
		model.setCurrCmdIndex(CommandType.STOP_RECEIVER_TEST_CMD.ordinal());
		if (listCommand.get(CommandType.STOP_RECEIVER_TEST_CMD.toString()) != null) {

			DTCommand cmd = listCommand.get(CommandType.STOP_RECEIVER_TEST_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			// Like the start, this targets the port selected in the model.
			sendCommand(cmd);
		} else {
			LOGGER.error("Command STOP_RECEIVER Not supported");
			model.setCommandResult(CommandType.STOP_RECEIVER_TEST_CMD, "ERROR", model.getComPortSelected(),
					"");
		}
	}

	/**
	 * Request DUT to return ACI details (parameter type and size)
	 * 
	 * @param cmdName
	 *            Name of ACI
	 */
	public void getCmdDetails(String cmdName) {
		model.setCurrCmdIndex(CommandType.GET_ACI_DETAILS_CMD.ordinal());
		if (listCommand.get(CommandType.GET_ACI_DETAILS_CMD.toString()) != null) {

			DTCommand cmd = listCommand.get(CommandType.GET_ACI_DETAILS_CMD.toString()).clone();
			// Sent with an empty COM PORT rather than the selected port.
			cmd.updateParameterValue("COM PORT", "");
			cmd.updateParameterValue("ACI_CMD_NAME", cmdName);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command GET ACI DETAILS Not supported");
			model.setCommandResult(CommandType.GET_ACI_DETAILS_CMD, "ERROR", model.getComPortSelected(),
					"");
		}
	}

	/**
	 * Request DUT to verify ACI details (parameter type and size)
	 * 
	 * @param cmdName
	 *            Name of ACI
	 */
	public void checkCmdDetails(String cmdName) {
		model.setCurrCmdIndex(CommandType.CHECK_ACI_DETAILS_CMD.ordinal());
		if (listCommand.get(CommandType.CHECK_ACI_DETAILS_CMD.toString()) != null) {

			DTCommand cmd = listCommand.get(CommandType.CHECK_ACI_DETAILS_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", "");
			cmd.updateParameterValue("ACI_CMD_NAME", cmdName);
			// The parameters to check come from the model's current ACI parameter text.
			cmd.updateParameterValue("ACI_CMD_PARAMS", model.getAciCommandParams());
			sendCommand(cmd);
		} else {
			LOGGER.error("Command CHECK ACI DETAILS Not supported");
			model.setCommandResult(CommandType.CHECK_ACI_DETAILS_CMD, "ERROR", model.getComPortSelected(),
					"");
		}
	}

	/**
	 * Send a command to the PI
	 * 
	 * @param cmd
	 *            Command
	 */
	private synchronized void sendCommand(DTCommand cmd) {

		// Only modes other than 802.15.4 and Thread get a response watchdog; commands in those two
		// modes never time out here.
		if (myMode != ModelAbstract.ToolMode.IEEE_802_15_4 && myMode != ModelAbstract.ToolMode.OPEN_THREAD) {
			// Any pending watchdog is reset first, so at most one timeout is pending, and it
			// belongs to the latest command.
			model.resetDtCmdTimer();
			
			try {
				model.setDtCmdTimer(new Timer("UI watchdog", true));
				// If nothing resets the timer within Constant.DT_CMD_TIMEOUT, the task resets it
				// itself and calls noDtCmdResponse on the timer thread.
				model.getDtCmdTimer().schedule(new TimerTask() {
					@Override
					public void run() {
						model.resetDtCmdTimer();
						noDtCmdResponse();
					}
				}, Constant.DT_CMD_TIMEOUT);
	
			} catch (NumberFormatException ex) {
				LOGGER.warn(ex);
				model.getDtCmdTimer().cancel();
				model.setDtCmdTimer(new Timer("UI watchdog", true));
				model.getDtCmdTimer().schedule(new TimerTask() {
					@Override
					public void run() {
						model.resetDtCmdTimer();
						noDtCmdResponse();
					}
				}, Constant.DT_CMD_TIMEOUT);
			}
		}
		LOGGER.info("Sending command: " + cmd.getId());
		// In 802.15.4 mode, a command aimed at the selected port goes to "802154_PI" and any other
		// port, such as the tester's, goes to "802154_PI_2"; the command must carry a COM PORT
		// value.
		if (myMode == ModelAbstract.ToolMode.IEEE_802_15_4) {
			if(cmd.getParameterValue("COM PORT").equals(model.getComPortSelected())) 
				cmd.setPluginName("802154_PI");
			else
				cmd.setPluginName("802154_PI_2");
		}
		
		// The command is only handed over here; its result comes back later through the listener
		// that storeDTCommand attached to the template.
		dtTreatment.dtSendCommand(cmd);
	}

	/**
	 * Store all PI command.
	 */
	protected void storeDTCommand() {

		// Clear list command
		listCommand.clear();

		// Get all command available
		List<DTCommand> availableCommands = dtTreatment.dtGetAvailableCommands();
		// A single CommandListener on the model serves every kept template; its result listener is
		// attached to each one.
		CommandListener myCommandListener = new CommandListener(model);

		// Create listener with command
		for (DTCommand receivedDTCommand : availableCommands) {
			String receivedCommandName = receivedDTCommand.getId();
			// Check if command is needed in GUI
			if (CommandType.getEnum(receivedCommandName) != CommandType.DEFAULT) {
				receivedDTCommand.addCommandEventListener(myCommandListener.myResultListener);
				// Callers look templates up by CommandType.toString(), so a template is found only
				// when its plugin id matches that string.
				listCommand.put(receivedCommandName, receivedDTCommand);
				LOGGER.info("Command " + CommandType.getEnum(receivedCommandName).toString() + " is available");
			}
		}
		// This only logs each expected command the plugin lacks; the request methods report those
		// later as "ERROR".
		for (CommandType cmd : CommandType.values()) {
			if (!listCommand.containsKey(cmd.toString()) && cmd != CommandType.DEFAULT) {
				LOGGER.info("Command " + cmd.toString() + " is not available");
			}
		}

	}

	/***
	 * Store all PI Data Stream.
	 */
	protected void storeDataStream() {
		// Clear list data stream
		listDataStream.clear();

		// Get all data stream available
		List<DTDataStream> availableDataStream = dtTreatment.dtGetAvailableDataStreams();

		StreamListener myDataStreamListener = new StreamListener(model);
		// Create list with data stream
		for (DTDataStream receivedDataStream : availableDataStream) {
			// The clone, not the plugin's own stream, gets the listeners and is the one opened.
			DTDataStream myDTDataStream = receivedDataStream.clone();
			// Only the stream ids listed here are subscribed, each with both listeners of one
			// StreamListener; any other id is only logged.
			switch (receivedDataStream.getId()) {
			case "AVAILABLE_COM_PORTS":
			case "ACI_LOGS":
			case "AVAILABLE_ACICMDS":
			case "ACICMD_DETAILS":
			case "SCAN_SERVICES":
			case "CMD_LINE":
			case "OTA_FLASH_PROGRESS":
			case "RX_RESULT":
			case "TX_RESULT":
			case "THREAD_CMD_LIST":
			case "THREAD_CMD_PARAM":
			case "GATT_ATTRIBUTE_VALUE":
			case "PEER_DISCONNECTION":
			case "LQI_RESULT":
			case "ED_RESULT":
			case "CCA_RESULT":
			case "CMD_STREAM":
				// Create listener
				myDTDataStream.addDataStreamListener(myDataStreamListener.dtItemChangedListener);
				myDTDataStream.addDataStreamListener(myDataStreamListener.dtItemSentListener);
				listDataStream.put(receivedDataStream.getId(), myDTDataStream);
				// Each stream is opened as soon as it is stored, so data can arrive while the loop
				// is still running.
				dtTreatment.dtOpenDataStream(myDTDataStream);
				break;
			default:
				// Do Nothing
				LOGGER.info("Unknown Data Stream Id " + receivedDataStream.getId());
				break;
			}
		}

	}

	/**
	 * Send an error in the dialog if the DUT didn't answer to the command
	 */
	public void noDtCmdResponse() {
		// A timeout on GET_VERSIONS closes the selected port; a timeout on any other command shows
		// the command-timeout error for the selected port.
		if (model.getCurrCmdIndex() == CommandType.GET_VERSIONS_CMD.ordinal()) {
			LOGGER.warn("No response on get Version");
			closeComPort(model.getComPortSelected());
		} else {
			model.setError(ModelAbstract.enumErrId.MDL_ERROR_CMD_TIMEOUT, model.getComPortSelected(), "");
		}
	}

	///////// Test Per
	public void startPerTest(int level, int rxChannel, int txChannel, int dataLength, int packetPayload,
			int perRXPhy, int rxModulationIndex, int txPhy) {

		// Only the device under test's receiver is started here, after the 40 ms delay in
		// startReceiverTest; the tester's transmit settings are handed to the model.
		startReceiverTest(rxChannel, perRXPhy, rxModulationIndex);
		model.setInTest(true, level, txChannel, dataLength, packetPayload, txPhy);

		model.setParametersOfTest(rxChannel, level, dataLength, packetPayload, txPhy);

	}

	public void stopPerTest(String testerComPort) {

		// Only the tester's transmitter is stopped; the receiver on the device under test is left
		// running.
		stopTx(testerComPort);
	}

	public void scanOtaDevices(boolean otaADVFilter, boolean otaServiceFilter) {
		// Uses a fixed level of 4 and a fixed device-name string, passed through as given.
		scanDevices(otaADVFilter, otaServiceFilter, 4, "0x4f54412055706461746572");
	}

	public void scanDevices(boolean otaADVFilter, boolean otaServiceFilter, int level, String devName) {

		model.setCurrCmdIndex(CommandType.GET_OTA_DEVICES_CMD.ordinal());
		if (listCommand.get(CommandType.GET_OTA_DEVICES_CMD.toString()) != null) {

			DTCommand cmd = listCommand.get(CommandType.GET_OTA_DEVICES_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("HAL_WCD_Role", String.valueOf(2));
			// PA_LEVEL is decimal here, unlike the hex used by startTx; for example level 10 is
			// sent as "10" here but as "a" there.
			cmd.updateParameterValue("PA_LEVEL", Integer.toString(level));
			cmd.updateParameterValue("GAP_Role", "0x04");

			// The name is passed as given, in the hex-text form the parameter name describes.
			cmd.updateParameterValue("ASCII Name of the device (in hexa)", devName);
			cmd.updateParameterValue("LE_Scan_Interval", "07D0");
			cmd.updateParameterValue("LE_Scan_Window", "07D0");
			cmd.updateParameterValue("Own_Address_Type", String.valueOf(1));
			cmd.updateParameterValue("Filter_Duplicates", String.valueOf(1));
			// The service filter wins over the advertising filter; with both true the mode is
			// "Profile", and with neither it is "All".
			if (otaServiceFilter) {
				cmd.updateParameterValue("Ota_Scan_Mode", "Profile");
			} else if (otaADVFilter) {
				cmd.updateParameterValue("Ota_Scan_Mode", "Adv");
			} else {
				cmd.updateParameterValue("Ota_Scan_Mode", "All");
			}
			sendCommand(cmd);

		} else {
			LOGGER.error("Command SCAN_OTA_DEVICES Not supported");
			model.setCommandResult(CommandType.GET_OTA_DEVICES_CMD, "ERROR", model.getComPortSelected(), "");
		}

	}

	public void stopScan() {

		// Unlike most requests, a missing template is neither logged nor reported.
		model.setCurrCmdIndex(CommandType.STOP_SCAN_CMD.ordinal());
		if (listCommand.get(CommandType.STOP_SCAN_CMD.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.STOP_SCAN_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			sendCommand(cmd);
		}
	}

	public void flashOtaDevices(String deviceAddress, String imageFile, String baseAddress, String targetCPU) {

		model.setCurrCmdIndex(CommandType.FLASH_OTA_DEVICE_CMD.ordinal());
		if (listCommand.get(CommandType.FLASH_OTA_DEVICE_CMD.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.FLASH_OTA_DEVICE_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			// The device address goes into the parameter named "ASCII Name of the device (in
			// hexa)", the same parameter the scan uses for the name filter.
			cmd.updateParameterValue("ASCII Name of the device (in hexa)", deviceAddress);
			cmd.updateParameterValue("File Name", imageFile);
			cmd.updateParameterValue("Ota_Flash_Base_Address", baseAddress);
			cmd.updateParameterValue("Ota_Cpu_Target", targetCPU);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command FLASH_OTA_DEVICE_CMD Not supported");
			model.setCommandResult(CommandType.FLASH_OTA_DEVICE_CMD, "ERROR", model.getComPortSelected(),
					"");
		}
	}

	/**
	 * Start to flash an OTA device with the selected image for the given target CPU
	 * 
	 * @param targetCpu
	 *            Target CPU
	 */
	public void flashOtaDevices(String targetCpu) {
		// The address, image file and base address all come from the model's current OTA
		// selection.
		flashOtaDevices(model.getOtaDeviceAddress(), model.getOtaImageFile(), model.getOtaBaseAddress(), targetCpu);
	}

	public void flashOtaDevices(String imageFile, String baseAddress, String targetCpu) {
		// Only the device address comes from the model here; image and base address are the
		// caller's.
		flashOtaDevices(model.getOtaDeviceAddress(), imageFile, baseAddress, targetCpu);
	}

	public void configureOtaDevices(String deviceAddress, String imageFile, String baseAddress) {

		model.setCurrCmdIndex(CommandType.CONFIGURE_OTA_DEVICE_CMD.ordinal());
		if (listCommand.get(CommandType.CONFIGURE_OTA_DEVICE_CMD.toString()) != null) {
			// Same parameters as the flash command, but without a target CPU.
			DTCommand cmd = listCommand.get(CommandType.CONFIGURE_OTA_DEVICE_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("ASCII Name of the device (in hexa)", deviceAddress);
			cmd.updateParameterValue("File Name", imageFile);
			cmd.updateParameterValue("Ota_Flash_Base_Address", baseAddress);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command CONFIGURE_OTA_DEVICE_CMD Not supported");
			model.setCommandResult(CommandType.CONFIGURE_OTA_DEVICE_CMD, "ERROR", model.getComPortSelected(),
					"");
		}

	}

	public void configureOtaDevices() {
		// All three values come from the model's current OTA selection.
		configureOtaDevices(model.getOtaDeviceAddress(), model.getOtaImageFile(), model.getOtaBaseAddress());
	}

	public void configureOnLineBeacon(String ownAddress, String addressType, int level,
			String formatRawBeaconData) {
		model.setCurrCmdIndex(CommandType.BEACON_ONLINE_CONFIG_CMD.ordinal());
		if (listCommand.get(CommandType.BEACON_ONLINE_CONFIG_CMD.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.BEACON_ONLINE_CONFIG_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("Device_Own_Address", ownAddress);
			cmd.updateParameterValue("Own_Address_Type", addressType);
			// The level is hex, as in the other BLE commands.
			cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(level));
			cmd.updateParameterValue("Beacon_Data", formatRawBeaconData);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BEACON_ONLINE_CONFIGURATION Not supported");
			model.setCommandResult(CommandType.BEACON_ONLINE_CONFIG_CMD, "ERROR", model.getComPortSelected(),
					"");
		}

	}

	public void configureOffLineBeacon(String fileName, Boolean isTLMRequested, String ownAddress, String addressType,int level,
			String formatRawBeaconData) {
		model.setCurrCmdIndex(CommandType.BEACON_OFFLINE_CONFIG_CMD.ordinal());
		if (listCommand.get(CommandType.BEACON_OFFLINE_CONFIG_CMD.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.BEACON_OFFLINE_CONFIG_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("Device_Own_Address", ownAddress);
			cmd.updateParameterValue("Own_Address_Type", addressType);
			cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(level));
			cmd.updateParameterValue("Beacon_Data", formatRawBeaconData);
			cmd.updateParameterValue("File Name", fileName);
			// isTLMRequested is unboxed here, so a null value throws a NullPointerException; true
			// is sent as "1" and false as "0".
			cmd.updateParameterValue("Beacon_Extension", isTLMRequested?"1":"0");
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BEACON_OFFLINE_CONFIGURATION Not supported");
			model.setCommandResult(CommandType.BEACON_OFFLINE_CONFIG_CMD, "ERROR", model.getComPortSelected(),
					"");
		}

	}

	public void getRssi() {
		model.setCurrCmdIndex(CommandType.GET_RSSI_CMD.ordinal());
		if (listCommand.get(CommandType.GET_RSSI_CMD.toString()) != null) {

			DTCommand cmd = listCommand.get(CommandType.GET_RSSI_CMD.toString()).clone();
			// The measurement runs on the selected port; its values come back through the
			// data-stream listeners.
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			sendCommand(cmd);

		} else {
			LOGGER.error("Command START RSSI measurement Not supported");
			model.setCommandResult(CommandType.GET_RSSI_CMD, "ERROR", model.getComPortSelected(),
					"");
		}
	}

	/********************
	 * Send an OpenThread command line
	 *
	 * @param line the OpenThread command line
	 */
	public void sendThreadCommandLine(String line) {
		model.setCurrCmdIndex(CommandType.THREAD_CMD_LINE.ordinal());
		if (listCommand.get(CommandType.THREAD_CMD_LINE.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.THREAD_CMD_LINE.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			// The line goes as typed, and the plugin's reply arrives through the data streams.
			cmd.updateParameterValue("Command_Line", line);
			// Every line sent is added to the history, and it goes into the recorded script only
			// while recording is on. It is listed before it is sent, so that its answer, however
			// quick, finds it in progress.
			model.getOTScriptManager().addCmdLineInList(line);
			if(model.isInScriptRecording()) {
				model.registerNewCmd(line);
			}
			sendCommand(cmd);
		} else {
			LOGGER.error("Thread Command Line Not supported");
			model.setCommandResult(CommandType.THREAD_CMD_LINE, "ERROR", model.getComPortSelected(),
					"");
		}
	}
	
	
	/**
	 * Request to transmit constant modulation waiting to receive a stop
	 * command
	 * 
	 * @param level
	 *            TX power level
	 * @param channel
	 *            TX channel
	 */
	
	public void start802154TxContinuous(int level, int channel) {		
		// The measurement type and the new-measurement stream are set before the lookup, so the
		// model changes even when the command is missing.
		model.setValue(ModelAbstract.enumSetValue.MDL_802154_MEAS_TYPE, ModelAbstract.TestType.IEEE_802_15_4_TRANSMITTER_ALTERNAT_WAVE.name());
		
		model.setDataStream("LOCAL_DATASTREAM_NEW_MEAS", Integer.toString(measNB));
		
		model.setCurrCmdIndex(CommandType.START_TX_802154_CMD_CONTINUOUS.ordinal());
		if (listCommand.get(CommandType.START_TX_802154_CMD_CONTINUOUS.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.START_TX_802154_CMD_CONTINUOUS.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			// Level and channel are decimal strings in all 802.15.4 commands, unlike the hex used
			// by the BLE ones.
			cmd.updateParameterValue("PA_LEVEL", Integer.toString(level));
			cmd.updateParameterValue("TX_Channel", Integer.toString(channel));
			sendCommand(cmd);
			}
			else {
		LOGGER.error("Command 802.15.4 START_CONTINUOUS TRANSMITTER Not supported");
		model.setCommandResult(CommandType.START_TX_802154_CMD_CONTINUOUS, "ERROR", model.getComPortSelected(), "");
			}
	}
	
	/**
	 * Request to transmit constant Wave
	 * 
	 * @param level
	 *            TX power level
	 * @param channel
	 *            TX channel
	 */
	public void start802154TxContinuousWave(int level, int channel) {
		model.setValue(ModelAbstract.enumSetValue.MDL_802154_MEAS_TYPE,
				ModelAbstract.TestType.IEEE_802_15_4_TRANSMITTER_CONTINUOUS_WAVE.name());

		// Marks a new measurement with the current measNB, as the modulated variant does.
		model.setDataStream("LOCAL_DATASTREAM_NEW_MEAS", Integer.toString(measNB));
		model.setCurrCmdIndex(CommandType.START_TX_802154_CMD_CONTINUOUS_WAVE.ordinal());
		if (listCommand.get(CommandType.START_TX_802154_CMD_CONTINUOUS_WAVE.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.START_TX_802154_CMD_CONTINUOUS_WAVE.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("PA_LEVEL", Integer.toString(level));
			cmd.updateParameterValue("TX_Channel", Integer.toString(channel));			  
			// Same parameters as the modulated variant; only the command and the measurement type
			// differ.
			sendCommand(cmd);
			}
		else {
		LOGGER.error("Command 802.15.4 START_CONTINUOUS TRANSMITTER WAVE Not supported");
		model.setCommandResult(CommandType.START_TX_802154_CMD_CONTINUOUS_WAVE, "ERROR", model.getComPortSelected(), "");
			}
	}
	
	
	
	public void start802154Tx(String comPort, int level, int channel, String frame) {
		model.setValue(ModelAbstract.enumSetValue.MDL_802154_MEAS_TYPE,
				ModelAbstract.TestType.IEEE_802_15_4_TRANSMITTER.name());

		// A plain transmission is marked as a finished single measurement before it is sent.
		model.setDataStream("LOCAL_DATASTREAM_END_MEAS", Boolean.toString(true));
		model.setCurrCmdIndex(CommandType.START_TX_802154_CMD.ordinal());
		model.setMeasType(ModelAbstract.MeasType.SINGLE);
		if (listCommand.get(CommandType.START_TX_802154_CMD.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.START_TX_802154_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			cmd.updateParameterValue("PA_LEVEL", Integer.toString(level));
			cmd.updateParameterValue("TX_Channel", Integer.toString(channel));
			cmd.updateParameterValue("TX_Frame", frame);
			// Frame count and option are left empty, unlike the PER test, which fills them.
			cmd.updateParameterValue("NB_Frame", "");
			cmd.updateParameterValue("Optionnal_Parameter", "");
			sendCommand(cmd);
		}
		else {
			LOGGER.error("Command 802.15.4 START_TRANSMITTER Not supported");
			model.setCommandResult(CommandType.START_TX_802154_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	public void stop802154Tx(String comPort) {
		model.setCurrCmdIndex(CommandType.STOP_TX_802154_CMD.ordinal());
		if (listCommand.get(CommandType.STOP_TX_802154_CMD.toString()) != null) {
			// Send Stop Tx Command

			DTCommand cmd = listCommand.get(CommandType.STOP_TX_802154_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			// The caller's port is used, so with two boards this can stop the tester rather than
			// the selected one.
			sendCommand(cmd);
		} else {
			LOGGER.error("Command STOP_TRANSMITTER Not supported");
			model.setCommandResult(CommandType.STOP_TX_802154_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}

	// Note Controller method Start802154Rx(int channel, int phy, int modulation)
	// doesn't exist as this is the same
	// Method as BLE
	public void start802154Rx(String comPort, int channel) {
		model.setValue(ModelAbstract.enumSetValue.MDL_802154_MEAS_TYPE,
				ModelAbstract.TestType.IEEE_802_15_4_RECIEVER.name());
		// Starts a new measurement numbered with measNB, and the received frames are printed.
		model.setDataStream("LOCAL_DATASTREAM_NEW_MEAS", Integer.toString(measNB));
		model.setCurrCmdIndex(CommandType.START_RX_802154_CMD.ordinal());
		if (listCommand.get(CommandType.START_RX_802154_CMD.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.START_RX_802154_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			cmd.updateParameterValue("RX_Channel", Integer.toString(channel));
			// Printing of received frames is on here, while the PER test turns it off.
			cmd.updateParameterValue("Print_Frame_Received", Boolean.toString(true));			
			sendCommand(cmd);
		} else {
			LOGGER.error("Command START_RX_802154 Not supported");
			model.setCommandResult(CommandType.START_RX_802154_CMD, "ERROR", model.getComPortSelected(),
					"");
		}
	}

	/**
	 * Get LQI
	 * 
	 * @param comPort
	 *            DUT's COM port
	 * @param channel
	 *            RX channel
	 */
	public void getLQI(String comPort, int channel) {
		// Both the receive and the LQI templates must exist, although only the LQI command is
		// sent.
		if (listCommand.get(CommandType.START_RX_802154_CMD.toString()) != null
				&& listCommand.get(CommandType.GET_LQI_802154_CMD.toString()) != null) {
			model.setValue(ModelAbstract.enumSetValue.MDL_802154_MEAS_TYPE,
					ModelAbstract.TestType.IEEE_802_15_4_LQI.name());
			model.setCurrCmdIndex(CommandType.GET_LQI_802154_CMD.ordinal());
			// Start get LQI
			DTCommand cmdLQI = listCommand.get(CommandType.GET_LQI_802154_CMD.toString()).clone();
			cmdLQI.updateParameterValue("COM PORT", comPort);
			cmdLQI.updateParameterValue("RX_Channel", Integer.toString(channel));
			cmdLQI.updateParameterValue("COM PORT", comPort);
			// The current command index is set only on this path, unlike most other requests.
			sendCommand(cmdLQI);
		} else {
			LOGGER.error("Command GET_LQI_802154_CMD Not supported");
			model.setCommandResult(CommandType.GET_LQI_802154_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}
	
	

	/**
	 * Start a continuous LQI measurement on one channel
	 * 
	 * @param comPortDUT
	 *            DUT port
	 * @param channel
	 *            Channel to measure
	 */
	public void getLQIContinuous(String comPortDUT,Integer channel) {		
		model.setValue(ModelAbstract.enumSetValue.MDL_802154_MEAS_TYPE, ModelAbstract.TestType.IEEE_802_15_4_LQI.name());
		model.setMeasType(ModelAbstract.MeasType.CONTINOUS);
		
		// A one-channel list with measMultiChann false means nextMeasurement never ends the run
		// for an empty list; it repeats until interruptionTest.
		channelList = new ArrayList<Integer>();
		channelList.add(channel);
		dutComPort = comPortDUT;
		measMultiChann=false;
		measContinuous = true;
		fileReport = null;
		measNB = 0;
		// Sequencing is left to TestSequencer802154RX, which nextMeasurement drives through
		// next(); testPER is not cleared, and nextMeasurement prefers it when set.
		testReceiver802154 = new TestSequencer802154RX(this);
	}
	
	
	/**
	 * Get ED
	 * 
	 * @param comPort
	 *            DUT's COM port
	 * @param channel
	 *            RX channel
	 */
	public void getED(String comPort, int channel) {
		// Needs the receive template as well as the ED one, as getLQI does.
		if (listCommand.get(CommandType.START_RX_802154_CMD.toString()) != null
				&& listCommand.get(CommandType.GET_ED_802154_CMD.toString()) != null) {
			model.setValue(ModelAbstract.enumSetValue.MDL_802154_MEAS_TYPE,
					ModelAbstract.TestType.IEEE_802_15_4_ED.name());
			model.setCurrCmdIndex(CommandType.GET_ED_802154_CMD.ordinal());
			// Start get ED
			DTCommand cmdED = listCommand.get(CommandType.GET_ED_802154_CMD.toString()).clone();
			cmdED.updateParameterValue("COM PORT", comPort);
			cmdED.updateParameterValue("RX_Channel", Integer.toString(channel));
			// As in getLQI, the command index is set only when both templates exist.
			sendCommand(cmdED);
		} else {
			LOGGER.error("Command GET_ED_802154_CMD Not supported");
			model.setCommandResult(CommandType.GET_ED_802154_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}	
	
	public void getEDContinuous(String comPortDUT,Integer channel) {
		model.setValue(ModelAbstract.enumSetValue.MDL_802154_MEAS_TYPE, ModelAbstract.TestType.IEEE_802_15_4_ED.name());
		model.setMeasType(ModelAbstract.MeasType.CONTINOUS);
		
		// Same setup as getLQIContinuous, for energy detection.
		channelList = new ArrayList<Integer>();
		channelList.add(channel);
		dutComPort = comPortDUT;
		measMultiChann=false;
		measContinuous = true;
		fileReport = null;
		measNB = 0;
		testReceiver802154 = new TestSequencer802154RX(this);
	}
	
	/**
	 * Get CCA
	 * 
	 * @param comPort
	 *            DUT's COM port
	 * @param channel
	 *            RX channel
	 */
	public void getCCA(String comPort, int channel) {
		// Needs the receive template as well as the CCA one.
		if (listCommand.get(CommandType.START_RX_802154_CMD.toString()) != null
				&& listCommand.get(CommandType.GET_CCA_802154_CMD.toString()) != null) {
			model.setValue(ModelAbstract.enumSetValue.MDL_802154_MEAS_TYPE,
					ModelAbstract.TestType.IEEE_802_15_4_CCA.name());
			model.setCurrCmdIndex(CommandType.GET_CCA_802154_CMD.ordinal());
			// Start get CCA
			DTCommand cmdCCA = listCommand.get(CommandType.GET_CCA_802154_CMD.toString()).clone();
			cmdCCA.updateParameterValue("COM PORT", comPort);
			cmdCCA.updateParameterValue("RX_Channel", Integer.toString(channel));
			sendCommand(cmdCCA);
		} else {
			LOGGER.error("Command GET_CCA_802154_CMD Not supported");
			model.setCommandResult(CommandType.GET_CCA_802154_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}
	
	public void getCCAContinuous(String comPortDUT,Integer channel) {
		model.setValue(ModelAbstract.enumSetValue.MDL_802154_MEAS_TYPE, ModelAbstract.TestType.IEEE_802_15_4_CCA.name());
		model.setMeasType(ModelAbstract.MeasType.CONTINOUS);
		
		// Same setup as getLQIContinuous, for clear channel assessment.
		channelList = new ArrayList<Integer>();
		channelList.add(channel);
		dutComPort = comPortDUT;
		measMultiChann=false;
		measContinuous = true;
		fileReport = null;
		measNB = 0;
		testReceiver802154 = new TestSequencer802154RX(this);
	}
	
	public void stop802154Rx(String comPort, String typeOfResult, boolean printFrameReceived) {
		model.setCurrCmdIndex(CommandType.STOP_RX_802154_CMD.ordinal());
		if (listCommand.get(CommandType.STOP_RX_802154_CMD.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.STOP_RX_802154_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", comPort);
			cmd.updateParameterValue("Type_Of_Result", typeOfResult);
			// The result type and the print flag go through as strings; the flag is "true" or
			// "false".
			cmd.updateParameterValue("Print_Frame_Received", Boolean.toString(printFrameReceived));
			sendCommand(cmd);
		} else {
			LOGGER.error("Command STOP_RECEIVER Not supported");
			model.setCommandResult(CommandType.STOP_RX_802154_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}
	
	public void start802154PERTestSingle(String comPortDUT, String comPortTester, int rxChannel, int txChannel,
			int powerLevel, int nbFrame, String frame, String option) {
		model.setValue(ModelAbstract.enumSetValue.MDL_802154_MEAS_TYPE,
				ModelAbstract.TestType.IEEE_802_15_4_PER.name());
		// Both the receive and transmit templates must exist before anything is sent.
		if (listCommand.get(CommandType.START_RX_802154_CMD.toString()) != null
				&& listCommand.get(CommandType.START_TX_802154_CMD.toString()) != null) {

			// The measurement number, power level and frame count go to the model before either
			// command is sent.
			model.setDataStream("LOCAL_DATASTREAM_NEW_MEAS", Integer.toString(measNB));
			model.setDataStream("LOCAL_DATASTREAM_POWER_LEVEL", Integer.toString(powerLevel));
			model.setDataStream("LOCAL_DATASTREAM_FRAME_NUMBER", Integer.toString(nbFrame));
			
			DTCommand cmdDUT = listCommand.get(CommandType.START_RX_802154_CMD.toString()).clone();
			cmdDUT.updateParameterValue("COM PORT", comPortDUT);
			
			DTCommand cmdTester = listCommand.get(CommandType.START_TX_802154_CMD.toString()).clone();
			cmdTester.updateParameterValue("COM PORT", comPortTester);
			
			//Launch DUT RX
			model.setCurrCmdIndex(CommandType.START_RX_802154_CMD.ordinal());
			model.setDataStream("LOCAL_DATASTREAM_CHANNEL_UNDER_TEST", Integer.toString(rxChannel));
			cmdDUT.updateParameterValue("RX_Channel", Integer.toString(rxChannel));
			cmdDUT.updateParameterValue("Print_Frame_Received", Boolean.toString(false));
			sendCommand(cmdDUT);
			//Launch Tester TX
			model.setCurrCmdIndex(CommandType.START_TX_802154_CMD.ordinal());
			cmdTester.updateParameterValue("PA_LEVEL", Integer.toString(powerLevel));
			cmdTester.updateParameterValue("TX_Channel", Integer.toString(txChannel));
			cmdTester.updateParameterValue("TX_Frame", frame);
			cmdTester.updateParameterValue("NB_Frame", Integer.toString(nbFrame));
			cmdTester.updateParameterValue("Optionnal_Parameter", option);
			sendCommand(cmdTester);
		} else {
			LOGGER.error("Command START_RX_802154 or START_TX_802154 Not supported");
			// When both templates are missing, the error names the receive command.
			model.setCommandResult(listCommand.get(CommandType.START_RX_802154_CMD.toString()) == null
					? CommandType.START_RX_802154_CMD : CommandType.START_TX_802154_CMD, "ERROR", model.getComPortSelected(), "");
		}
	}
	
	
	
	/*****************
	 * Thread Command List request (to OT Cube)
	 */
	public void getOtCmdList(String command) {
		model.setCurrCmdIndex(CommandType.GET_OT_CMD_LIST.ordinal());
		if (listCommand.get(CommandType.GET_OT_CMD_LIST.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.GET_OT_CMD_LIST.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			// The Thread command name goes as given, and the list arrives on the "THREAD_CMD_LIST"
			// stream.
			cmd.updateParameterValue("Thread_Command", command);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command GET THREAD COMMAND LIST Not supported");
			model.setCommandResult(CommandType.GET_OT_CMD_LIST, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**********************
	 * Thread Command parameter request (to OT Cube)
	 */
	public void getOtCmdParam(String command) {
		model.setCurrCmdIndex(CommandType.GET_OT_CMD_PARAM.ordinal());
		if (listCommand.get(CommandType.GET_OT_CMD_PARAM.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.GET_OT_CMD_PARAM.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			// Parameter details arrive on the "THREAD_CMD_PARAM" stream.
			cmd.updateParameterValue("Thread_Command", command);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command GET THREAD COMMAND PARAM Not supported");
			model.setCommandResult(CommandType.GET_OT_CMD_PARAM, "ERROR", model.getComPortSelected(), "");
		}
	}

	/******** To check if the command is available in the Data Treatment */
	public boolean isAvailableCommand(String aciCmd) {
		// Availability is decided by the model, not by listCommand.
		return model.isAvailableCommand(aciCmd);

	}

	/********
	 * To check if the command is available in the tester with ACI interpreter
	 */
	public boolean isAvailableTesterCommand(String aciCmd) {		
		// The tester-side check is also left to the model.
		return model.isAvailableTesterCommand(aciCmd);

	}

	/*******
	 * Change current TX channel on test mode
	 */
	public void changeTxFreq(int channel) {
		// This only stops the transmitter and records the new channel. Restarting is left to
		// startTxOnNewChannel. It needs a prior startTx or PER setup so that txComPort is set. The
		// same channel is a no-op. While a change is in progress the channel is only recorded, and
		// the model changes to it once the restart is confirmed.
		txChannelChosen = channel;
		if (channel != txChannel && !model.isInFreqChange()) {
			model.setInFreqChange();
			txChannel = channel;
			// Example: with txChannel 5, changing to 10 sets txChannelChosen and txChannel to 10
			// and stops the tester; a call with 12 before the restart is confirmed only sets
			// txChannelChosen to 12.
			stopTx(txComPort);
		}
	}

	public void startTxOnNewChannel() {
		// Replays the last startTx with the updated channel; startTx stores all the values again.
		startTx(txComPort, txLevel, txChannel, txDataLength, txPacketPayload, txPhy);
	}

	public void changeRxFreq(int channel) {
		// This stops the receiver and records the new channel, and startRxOnNewChannel restarts
		// it. The same channel is a no-op. A channel chosen while a change is in progress is taken
		// once the restart is confirmed, as for the transmitter.
		rxChannelChosen = channel;
		if (channel != rxChannel && !model.isInFreqChange()) {
			model.setInFreqChange();
			rxChannel = channel;
			stopReceiverTest();
		}
	}

	public void startRxOnNewChannel() {
		// Goes through startReceiverTest, so the restart is sent after the same 40 ms delay.
		startReceiverTest(rxChannel, rxPhy, rxModulation);
	}

	public void changeToneFreq(int channel) {
		// This shares txChannel with the transmitter, so a tone change and a TX change overwrite
		// each other's channel. While a change is in progress the channel is only recorded: the
		// restart takes the last one.
		if (channel != txChannel) {
			txChannel = channel;
			if (!model.isInFreqChange()) {
				model.setInFreqChange();
				stopTone();
			}
		}
	}

	void startToneOnNewChannel() {
		// Package-private; replays the tone with the last level and the current txChannel.
		startTone(txLevel, txChannel);
	}

	/**
	 * @return the model
	 */
	public Model getModel() {
		return model;
	}

	/**
	 * Enables/disables advertising
	 * 
	 * @param advEnable
	 */
	public void advertisingEnable(boolean advEnable) {
		model.setCurrCmdIndex(CommandType.ADVERTISING_ENABLE.ordinal());
		if (listCommand.get(CommandType.ADVERTISING_ENABLE.toString()) != null) {

			DTCommand cmd = listCommand.get(CommandType.ADVERTISING_ENABLE.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			// The flag travels as "true" or "false".
			cmd.updateParameterValue("Enable_Advertise", String.valueOf(advEnable));
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BLE ADVERTISING_ENABLE Not supported");
			model.setCommandResult(CommandType.ADVERTISING_ENABLE, "ERROR", model.getComPortSelected(), "");
		}
	}

	/**
	 * The txLevel parameter shadows the field, so this command leaves the stored transmit level
	 * unchanged.
	 */
	public void advertisingInitDevice(int txLevel, String publicAddress, int role, String serviceHandle,
			String charHandle, String valOffset, String localNameLength, String localName) {
		model.setCurrCmdIndex(CommandType.ADVERTISING_INIT_DEVICE.ordinal());
		if (listCommand.get(CommandType.ADVERTISING_INIT_DEVICE.toString()) != null) {

			DTCommand cmd = listCommand.get(CommandType.ADVERTISING_INIT_DEVICE.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("PA_LEVEL", Integer.toHexString(txLevel));
			cmd.updateParameterValue("Public Address of the device", publicAddress);
			// Level and role are hex; the string arguments are passed as they are.
			cmd.updateParameterValue("Device_Role", Integer.toHexString(role));
			cmd.updateParameterValue("Service_Handle", String.valueOf(serviceHandle));
			cmd.updateParameterValue("Dev_Name_Char_Handle", String.valueOf(charHandle));
			cmd.updateParameterValue("Val_Offset", String.valueOf(valOffset));
			cmd.updateParameterValue("Local_Name_Length", String.valueOf(localNameLength));
			cmd.updateParameterValue("Local_Name", String.valueOf(localName));
			
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BLE ADVERTISING_INIT_DEVICE Not supported");
			model.setCommandResult(CommandType.ADVERTISING_INIT_DEVICE, "ERROR", model.getComPortSelected(), "");
		}
	}

	/***
	 * Configure advertising
	 * 
	 * @param advEventType
	 * @param advIntervalMin
	 * @param advIntervalMax
	 * @param ownAddressType
	 * @param advFilterPolicy
	 * @param localNameLength
	 * @param localName
	 * @param serviceUUIDLength
	 * @param serviceUUIDList
	 * @param slaveConnectionIntervalMin
	 * @param slaveConnectionIntervalMax
	 * @param advData
	 * @param advChannelMap
	 * @param peerAddressType
	 * @param peerAddress
	 */
	public void advertisingSetup(int advEventType, String advIntervalMin,
			String advIntervalMax, String ownAddressType, String advFilterPolicy, String localNameLength,
			String localName, String serviceUUIDLength, String serviceUUIDList,
			String slaveConnectionIntervalMin, String slaveConnectionIntervalMax,
			String advData, int advChannelMap, String peerAddressType, String peerAddress) {
		model.setCurrCmdIndex(CommandType.ADVERTISING_SETUP.ordinal());
		if (listCommand.get(CommandType.ADVERTISING_SETUP.toString()) != null) {

			DTCommand cmd = listCommand.get(CommandType.ADVERTISING_SETUP.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			// The event type and channel map are sent as decimal text; String.valueOf turns a null
			// string argument into the text "null".
			cmd.updateParameterValue("Advertising_Event_Type", String.valueOf(advEventType));
			cmd.updateParameterValue("Adv_Interval_Min",
					String.valueOf(advIntervalMin));
			cmd.updateParameterValue("Adv_Interval_Max",
					String.valueOf(advIntervalMax));
			cmd.updateParameterValue("Own_Address_Type",
					String.valueOf(ownAddressType));
			cmd.updateParameterValue("Adv_Filter_Policy",
					String.valueOf(advFilterPolicy));
			cmd.updateParameterValue("Local_Name_Length",
					String.valueOf(localNameLength));
			cmd.updateParameterValue("Local_Name", String.valueOf(localName));
			
			cmd.updateParameterValue("Service_UUID_Length",
					String.valueOf(serviceUUIDLength));
			cmd.updateParameterValue("Service_UUID_List",
					String.valueOf(serviceUUIDList));
			cmd.updateParameterValue("Slave_Conn_Interval_Min",
					String.valueOf(slaveConnectionIntervalMin));
			cmd.updateParameterValue("Slave_Conn_Interval_Max",
					String.valueOf(slaveConnectionIntervalMax));
			

			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("Advertising_Event_Type", String.valueOf(advEventType));
			cmd.updateParameterValue("Adv_Interval_Min",
					String.valueOf(advIntervalMin));
			cmd.updateParameterValue("Adv_Interval_Max",
					String.valueOf(advIntervalMax));
			cmd.updateParameterValue("Adv_Filter_Policy",
					String.valueOf(advFilterPolicy));
			
			cmd.updateParameterValue("Advertising_Data", String.valueOf(advData));
			// The channel map is decimal text, for example 7 gives "7".
			cmd.updateParameterValue("Advertising_Channel_Map", String.valueOf(advChannelMap));
			cmd.updateParameterValue("Peer_Address_Type", String.valueOf(peerAddressType));
			cmd.updateParameterValue("Peer_Address", String.valueOf(peerAddress));
			
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BLE ADVERTISING_SETUP Not supported");
			model.setCommandResult(CommandType.ADVERTISING_SETUP, "ERROR", model.getComPortSelected(), "");
		}
	}
	
	public void connectDevice(String peerAddress) {
		model.setCurrCmdIndex(CommandType.PEER_CONNECT_CMD.ordinal());
		if (listCommand.get(CommandType.PEER_CONNECT_CMD.toString()) != null) {

			DTCommand cmd = listCommand.get(CommandType.PEER_CONNECT_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("Peer_Address", peerAddress);
			// A missing template is only logged; the model gets no "ERROR" result, unlike in the
			// test commands.
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BLE CONNECT PEER DEVICE Not supported");
		}
	}
	
	public void disconnectRemote(String peerAddress) {
		model.setCurrCmdIndex(CommandType.PEER_DISCONNECT_CMD.ordinal());
		if (listCommand.get(CommandType.PEER_DISCONNECT_CMD.toString()) != null) {

			DTCommand cmd = listCommand.get(CommandType.PEER_DISCONNECT_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			// As with connecting, a missing template is only logged.
			cmd.updateParameterValue("Peer_Address", peerAddress);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BLE DISCONNECT PEER DEVICE Not supported");
		}
	}
	
	public void readCharac(String peer, String characHandle) {
		model.setCurrCmdIndex(CommandType.PEER_READ_CMD.ordinal());
		if (listCommand.get(CommandType.PEER_READ_CMD.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.PEER_READ_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("Peer_Address", peer);
			// The handle goes as given; the value read comes back through the data streams.
			cmd.updateParameterValue("Peer_Charac_Handle", characHandle);
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BLE READ PEER CHARACTERISTIC  Not supported");
		}
	}
	
	public void writeCharac(String peer, String characHandle,String characValue) {
		model.setCurrCmdIndex(CommandType.PEER_WRITE_CMD.ordinal());
		if (listCommand.get(CommandType.PEER_WRITE_CMD.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.PEER_WRITE_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("Peer_Address", peer);
			cmd.updateParameterValue("Peer_Charac_Handle", characHandle);
			// The data is passed as given, with no conversion here.
			cmd.updateParameterValue("Peer_Charac_Data", characValue);
			
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BLE WRITE PEER CHARACTERISTIC  Not supported");
		}
	}
	
	public void notifyCharac(String peer, String characHandle, ModelAbstract.RegisterType type) {
		model.setCurrCmdIndex(CommandType.PEER_NOTIFY_CMD.ordinal());
		if (listCommand.get(CommandType.PEER_NOTIFY_CMD.toString()) != null) {
			DTCommand cmd = listCommand.get(CommandType.PEER_NOTIFY_CMD.toString()).clone();
			cmd.updateParameterValue("COM PORT", model.getComPortSelected());
			cmd.updateParameterValue("Peer_Address", peer);
			cmd.updateParameterValue("Peer_Charac_Handle", characHandle);
			// NOTIFY gives "0x01", INDICATE gives "0x02", and any other value, null included,
			// gives "0x00".
			cmd.updateParameterValue("Peer_Charac_Config",
					(type == ModelAbstract.RegisterType.NOTIFY)  ?   "0x01" : (type == ModelAbstract.RegisterType.INDICATE) ? "0x02" : "0x00" );
			
			sendCommand(cmd);
		} else {
			LOGGER.error("Command BLE NOTIFY PEE CHARACTERISTIC  Not supported");
		}
	}

	public void setReportFileMeas(boolean value) {
		// Only forwards the flag to the model as "true" or "false".
		model.setValue(ModelAbstract.enumSetValue.MDL_SET_REPORT_FILE, Boolean.toString(value));
	}
	
	/**
	 * Select channels to measure PER
	 * 
	 * @param comPortDUT
	 *            DUT port
	 * @param comPortTester
	 *            Tester port
	 * @param channelsList
	 *            Channels list to measure
	 * @param powerLevel
	 *            TX power level
	 * @param nbFrame
	 *            Number of frames to transmit
	 * @param frame
	 *            The frame transmitted
	 * @param multichannel
	 *            True for a multi channel measurement
	 * @param fileReport
	 *            PER report file (to write result during the measurement) Null if
	 *            no file
	 * @param frameOption
	 *            Optional frame parameter
	 */
	public void start802154PERTestContinuous(String comPortDUT, String comPortTester,
			List<Integer> channelsList, int powerLevel, int nbFrame, String frame, boolean multichannel, File fileReport, String frameOption) {
		// The caller's list is kept by reference, not copied; when measMultiChann is true,
		// nextMeasurement ends the run once that list is empty.
		channelList = channelsList;
		txLevel = powerLevel;
		nbOfFrame = nbFrame;
		frameValue = frame;
		txComPort = comPortTester;
		dutComPort = comPortDUT;
		measMultiChann=multichannel;
		measContinuous = true;
		// The fileReport parameter shadows the field, hence this.; null means interruptionTest
		// reports no file.
		this.fileReport = fileReport;
		this.frameOption = frameOption;
		
		model.setMeasType(ModelAbstract.MeasType.CONTINOUS);
		measNB = 0;
		// The new sequencer replaces any earlier one; testReceiver802154 is left as it is.
		testPER = new TestSequencer802154PER(this);
	}
	
	public void nextMeasurement() {
		// Outside a continuous run this only signals the end of the measurement.
		if(!measContinuous) {
			model.setDataStream("LOCAL_DATASTREAM_END_MEAS", Boolean.toString(true));
			LOGGER.info("Controller next measurement stopped: not continuous measurment");
		}
		else if( (measMultiChann) && channelList.isEmpty() ) {
			// A multi-channel run with no channels left is stopped and then marked as ended.
			interruptionTest();
			model.setDataStream("LOCAL_DATASTREAM_END_MEAS", Boolean.toString(true));
			LOGGER.info("Controller next measurement stopped: Multi channel list is empty");
		}
		else if(testPER!=null) {
			// The PER sequencer takes priority whenever it is set.
			testPER.next();
		}
		else {
			testReceiver802154.next();
		}
		LOGGER.info("Controller next measurement launched: Multi channel or continuous measurement");
	}
	
	public void interruptionTest() {
		// Each sequencer is stopped and then dropped, so a later nextMeasurement can't drive it.
		if(testPER!=null) {
			testPER.disableRunning();
			testPER = null;
		}
		if(testReceiver802154!=null){
			testReceiver802154.disableRunning();
			testReceiver802154 = null;
		}
		
		measMultiChann = false;
		measContinuous = false;
		measNB =0;	
		// The flags and the counter return to single-measurement values before the model is told.
		model.setMeasType(ModelAbstract.MeasType.SINGLE);
		if(fileReport!=null) {
			// The report path goes to the model only when the run was started with a file.
			model.setValue(ModelAbstract.enumSetValue.MDL_SET_RF_TEST_STOPPED, fileReport.getAbsolutePath());
		}
		
		// Always tells the model that no PER measurement is running, even after an LQI, ED or CCA
		// run.
		model.setValue(ModelAbstract.enumSetValue.MDL_802154_PER_MEAS, "false");
	}
	
	//To differentiate each measurement in the current test
	public void newTest() {
		// Gives the next measurement its own number; the continuous starts and interruptionTest
		// set it back to 0.
		measNB++;
	}
	
	
	/*
	 * Method replaces first line of python interpreter in sniffer script
	 */
	private void replacePythonInterpreter() {
		try {    
			String src = System.getProperty("user.dir")+File.separator+"sniffer";
			// The source script in the working directory is changed on disk, not just the temp
			// copy, so the edit stays for later runs.
			Path srcPath = Paths.get(src+File.separator+"stm32cubeMonRf_sniffer.py");

			//read content of python sniffer script and replace first line
			List<String> fileContent = new ArrayList<>(Files.readAllLines(srcPath, StandardCharsets.UTF_8));
			for (int i = 0; i < fileContent.size(); i++) {
				// Only the first line that is exactly "#!/usr/bin/env python" is replaced; after
				// one run there is no such line, so later runs change nothing.
				if (fileContent.get(i).equals("#!/usr/bin/env python")) {
					fileContent.set(i, "#!/usr/bin/env python3");
					break;
				}
			}
			// The file is written back even when no line matched.
			Files.write(srcPath, fileContent, StandardCharsets.UTF_8);
		} catch (IOException ex) {
			LOGGER.error("Could not modify python script because of error: ",ex);
		}
	}
	
}
