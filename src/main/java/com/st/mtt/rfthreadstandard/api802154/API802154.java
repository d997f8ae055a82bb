/*
 * Decodes the text lines that an 802.15.4 device CLI prints, using command, event and version
 * definitions that JAXB unmarshals from an XML file. The file is read from the BackupPath
 * directory when readable, otherwise from the classpath. The constructor maps the firmware version
 * text to an API version, and only commands and events whose version number is contained in the
 * chosen versionNB are used. decodAPIResp is fed one line at a time into one shared ResponseCLI: a
 * line matching an event ID starts a response, later lines are matched against that event's
 * expected lines until one containing "[End]" completes it, and the next non-empty line resets the
 * state.
 */
package com.st.mtt.rfthreadstandard.api802154;

import com.st.mtt.rfthreadstandard.api.API;
import com.st.mtt.rfthreadstandard.rfapi.Cmd;
import com.st.mtt.rfthreadstandard.rfapi.Elements;
import com.st.mtt.rfthreadstandard.rfapi.ErrorValue;
import com.st.mtt.rfthreadstandard.rfapi.Event;
import com.st.mtt.rfthreadstandard.rfapi.EventFields;
import com.st.mtt.rfthreadstandard.rfapi.Field;
import com.st.mtt.rfthreadstandard.rfapi.Version;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class API802154 implements API {

    private static final Logger LOGGER = LogManager.getLogger(API802154.class.getName());

    private static final String CONTEXT_PATH = "com.st.mtt.rfthreadstandard.rfapi";

    /**
     * Root of the unmarshalled XML, holding the command, event and version lists; set only by a
     * successful open.
     */
    protected Elements apiRF802154;

    /**
     * True only when checkVersion found the mapped API version among the XML versions;
     * getAPIVersion returns null otherwise.
     */
    private boolean versionSupported;

    /**
     * Version number used to filter commands and events by substring containment; set to
     * lastVersion when the firmware text is unknown.
     */
    private String versionNB;

    /**
     * Last decoding stage reached: Echo, Response or Done; null before the first decoded line.
     */
    private String eventType;

    /**
     * Set when a response ends; the next non-empty line passed to decodAPIResp clears it and
     * resets respCli before decoding.
     */
    private boolean respComplete = false;

    // Echo Identifiers.
    private String ECHO_IDENTIFIER = "802.15.4 valid cli > ";
    private static final String ECHO = "Echo";
    /**
     * The prompt in ECHO_IDENTIFIER starts as the second form and is switched to the first form by
     * checkVersion for firmware mapped to V0.0.1; both echo matching and response matching use it.
     */
    private static final String ECHO_IDENTIFIER_1 = "PHY_CLI>";
    private static final String ECHO_IDENTIFIER_2 = "802.15.4 valid cli > ";
    private static final String RESPONSE = "Response";
    private static final String DONE = "Done";
    private static final String DONE_IDENTIFIER = "[End]";

    /**
     * One instance is reused for every response and returned by each decodAPIResp call; respReset
     * clears its contents rather than replacing it.
     */
    private ResponseCLI respCli = new ResponseCLI();

    /**
     * Expected response lines of the current event; null while waiting for an echo, and non-null
     * routes decodAPIResp to response matching.
     */
    private List<String> listOfResponse = null;

    /**
     * Fields of the event being decoded, kept so setError can find the Result field's error
     * values.
     */
    private EventFields eventFields = null;
    private java.util.List listOfCommands;
    private java.util.List listOfEvents;

    private static final String NAME_OF_SOURCE_FILE = "802-15-4-RFAPI.xml";
    private final static String SEPARATOR = ";";
	private static final String ERROR_MSG_NOT_FOUND = "Error message not found";
	private static final String INVALID_COMMAND = "Invalid command";
    private static final String RESULT = "Result";

    private static final String BACKUP_PATH = "BackupPath";

    /**
     * Static map from firmware version text to API version; each constructor call puts the same
     * entries again.
     */
    private static final Map<String, String> API_VERSION = new HashMap<>();

	private String apiVersion = null;
	
	/**
	 * Set to true by the constructor for "PHY_VALID_CLI", a path that loads no XML and leaves the
	 * command and event lists unset.
	 */
	private Boolean useNewPhyValidCli = false;

	// Fall back to the last version when the firmware version is unknown
	private String lastVersion = "V0.0.2";

    public API802154(String version) {
    	
    	API_VERSION.put("Firmware version", "API version");
    	API_VERSION.put("PHY CLI version : 1.0", "V0.0.1");
    	API_VERSION.put("PHY validation CLI version: v1.5.8", "V0.0.2");
    	API_VERSION.put("PHY validation CLI version: v1.7.0", "V0.0.2");
    	API_VERSION.put("PHY valid CLI version : v1.8", "V0.0.2");
    	API_VERSION.put("PHY valid CLI version : v1.8.0", "V0.0.2");
    	
        if(version != null) {
        	if (version.equals("PHY_VALID_CLI")) {
        		setNewPhyValidCli(true);
        	}
        	else {        		
	            // The && stops at the first success, so the classpath copy is read only when the
	            // local file is missing, unreadable or fails to unmarshal.
	            if (!openXmlFromLocalFile() && !openXmlFromJar()) {
	                LOGGER.error("XML file not found");
	            } else {
	                // checkVersion reads the versions from apiRF802154, so it can only run after
	                // one of the opens succeeded.
	                checkVersion(version);
	                listOfCommands = apiRF802154.getCommands().getCmd();
	                listOfEvents = apiRF802154.getEvents().getEvent();
	            }
        	}
        }
    }

    /**
     * Returns false and leaves apiRF802154 unchanged when the resource is not on the classpath or
     * unmarshalling throws JAXBException.
     */
    private boolean openXmlFromJar() {
        boolean success = false;
        try {
            JAXBContext jc;
            jc = JAXBContext.newInstance(CONTEXT_PATH);
            Unmarshaller unmarshaller = jc.createUnmarshaller();

            ClassLoader classLoader = getClass().getClassLoader();
            URL url = classLoader.getResource(NAME_OF_SOURCE_FILE);
            if (url != null) {
                LOGGER.info("XML used : " + url.getPath());
                apiRF802154 = (Elements) unmarshaller.unmarshal(url);
                success = true;
            } else {
                LOGGER.error("XML file not found " + NAME_OF_SOURCE_FILE);
            }
        } catch (JAXBException ex) {
            LOGGER.error("802.15.4 - unmarshaling 802154 API issue" + ex);
        }
        return success;
    }

    private boolean openXmlFromLocalFile() {
        boolean success = false;
        // Without the BackupPath system property there is no local file, and the jar copy is used.
        if (System.getProperty(BACKUP_PATH) == null) {
            LOGGER.info("Local XML file not found " + NAME_OF_SOURCE_FILE);
            return false;
        }
        // The file is expected directly inside the BackupPath directory under NAME_OF_SOURCE_FILE.
        Path backupFilePath = java.nio.file.Paths.get(System.getProperty(BACKUP_PATH), NAME_OF_SOURCE_FILE);
        File xmlFile = new File(backupFilePath.toString());

        // An absent or unreadable file returns false so the constructor falls back to the
        // classpath copy.
        if (xmlFile.canRead()) {
            try {
                JAXBContext jc;
                jc = JAXBContext.newInstance(CONTEXT_PATH);
                Unmarshaller unmarshaller = jc.createUnmarshaller();

                LOGGER.info("Local XML used : " + xmlFile.getName());
                apiRF802154 = (Elements) unmarshaller.unmarshal(xmlFile);
                success = true;
            } catch (JAXBException ex) {
                LOGGER.error("802-15-4 - unmarshaling local 802-15-4 xml issue" + ex);
            }
        } else {
            LOGGER.info("Local XML file not found " + NAME_OF_SOURCE_FILE);
        }
        return success;
    }

    @Override
    public String getAPIVersion() {
        // Returns null for unknown firmware even though versionNB then holds lastVersion and still
        // filters commands and events.
        if (isVersionSupported()) {
            return versionNB;
        }
        return null;
    }

    @Override
    public String getAPIRaw(String commandID) {
        // Linear scan returning the first command whose version number is contained in versionNB,
        // whose ID equals commandID exactly (case-sensitive) and whose raw text is not null.
        Iterator<Cmd> it = listOfCommands.iterator();
        while (it.hasNext()) {
            Cmd cmd = it.next();
            if (versionNB.contains(cmd.getVersionNB())) {
                if (commandID.equals(cmd.getCMDID())) {
                    String cmdRaw = cmd.getCMDRAW();
                    if (cmdRaw != null) {
                        return cmdRaw;
                    }
                }
            }
        }
        LOGGER.error("802-15-4 - GetAPIRaw command not found");
        return null;
    }

    @Override
    public ResponseCLI decodAPIResp(String eventFromDevice) {
        // CR and LF are removed anywhere in the line; a line that is empty afterwards returns null
        // and changes no state.
        String deviceEvent = eventFromDevice.replaceAll("[\n\r]", "");
        if (!deviceEvent.isEmpty()) {

            // Reset the state left by the previous completed response ----------------------------
            if (respComplete) {
                respComplete = false;
                respCli.respReset();
                eventType = ECHO;
                listOfResponse = null;
            }
            // While a response is pending, the line is compared only with the expected lines and
            // no event lookup is done.
            if (listOfResponse != null) {
                Iterator<String> itResp = listOfResponse.iterator();
                
                while (itResp.hasNext()) {//Response loop management for each response
                    String resp = itResp.next();
                    if (!resp.contains(ECHO_IDENTIFIER)) {
                        // An expected line with a colon matches when its text before the first
                        // colon, trimmed and without brackets, '%' and "End", equals the device
                        // line's trimmed text before its first colon; for example "Tx status:
                        // [%status]" and "Tx status: [OK]" both give "Tx status". An expected line
                        // without a colon matches when it contains that device prefix. Every
                        // matching line adds its own map, as the loop does not stop at the first
                        // match.
                        if ((resp.split(":").length > 1 && resp.split(":")[0].trim().replace("[", "").replace("]","").replace("%", "").replace("End", "").equals(deviceEvent.split(":")[0].trim()))
                        		|| (!resp.contains(":") && resp.contains(deviceEvent.split(":")[0].trim()))) {
                        	createResp(resp, deviceEvent);
                            // Completion is only flagged here; the reset is deferred to the next
                            // non-empty call so the caller can still read respCli after
                            // isRespComplete turns true.
                            if (resp.contains(DONE_IDENTIFIER)) {//final of response loop management
                                respComplete = true;
                                eventType = DONE;
                            }
                        }
                    }
                }
                // The same respCli is returned even when no expected line matched.
                return respCli;
            }

            // ---------------------------------------------------------------------------------------
            // Checking the received event
            // ---------------------------------------------------------------------------------------
            Iterator<Event> it = listOfEvents.iterator();
            // Every event of the current version is checked without stopping, so a later matching
            // event overwrites the fields set by an earlier one.
            while (it.hasNext()) {
                Event evtFromStandard = it.next();
                if (versionNB.contains(evtFromStandard.getVersionNB())) {
                    checkEvent(deviceEvent, evtFromStandard);
                }
            }
            return respCli;
        }
        return null;
    }

    private void patchRSSI(String resp, String eventFromDevice) {
        // RSSI events: the value used is the part after the last "0x"
        if (resp.contains("RSSI") && eventFromDevice.split(":").length > 2 && eventFromDevice.contains("RSSI:[")) {
            String[] eventTable = eventFromDevice.split("0x");
            createResp(resp, eventTable[eventTable.length - 1]);
        }
    }

    public boolean isVersionSupported() {
        return versionSupported;
    }

    /**
     * Returns Echo, Response or Done, or null before any line was decoded.
     */
    public String getEventType() {
        return eventType;
    }

    @Override
    public boolean isRespComplete() {
        return respComplete;
    }

    /**
     * Returns the recorded CMD_RAW value once a CMD_ID equal to commandID, ignoring case, has been
     * seen and a non-empty CMD_RAW has been recorded, in either order; returns null when the list
     * ends first.
     */
    private String getRaw(java.util.List nodes, String commandID) {
        Boolean cmdFound = false;
        String element, value, cmdRaw = "";

        for (Object o : nodes) {
            if (o instanceof JAXBElement) {
                element = ((JAXBElement) o).getName().getLocalPart();
                value = ((JAXBElement) o).getValue().toString();
                if ("CMD_ID".equalsIgnoreCase(element) && commandID.equalsIgnoreCase(value)) {
                    cmdFound = true;
                }
                if ("CMD_RAW".equalsIgnoreCase(element)) {
                    cmdRaw = value;
                }
                if (!"".equalsIgnoreCase(cmdRaw) && cmdFound) {
                    return cmdRaw;
                }
            }
        }
        return null;
    }

    private void checkVersion(String version) {
        String thisVersion = version;
        // Example: "PHY valid CLI version : v1.8.0" has three parts on '.', and removing ".0"
        // leaves "PHY valid CLI version : v1.8", which is a key of API_VERSION. The full text is
        // matched as well, for the keys with three parts.
        String[] arrayOfVersion = thisVersion.split("\\.");
        if (thisVersion.split("\\.").length > 2) { // drop the third version digit
            thisVersion = thisVersion.replace("." + arrayOfVersion[2], "");
        }
        versionSupported = false;
        // All entries are scanned, matching either the shortened or the full text; "PHY valid CLI
        // version : v1.8.0" matches two keys, and both map to V0.0.2.
        for (Map.Entry<String, String> myVersion : API_VERSION.entrySet()) {
            if (thisVersion.equals(myVersion.getKey()) || version.equals(myVersion.getKey())) {
                apiVersion = myVersion.getValue();
                // Firmware mapped to V0.0.1 prints "PHY_CLI>" as its prompt, so echo detection
                // switches to that identifier.
                if (apiVersion == "V0.0.1")
                	{
                	ECHO_IDENTIFIER = ECHO_IDENTIFIER_1;
                	}
            }
        }
        // apiVersion is an instance field set only on a match, so null here means unknown
        // firmware, which gets versionNB = lastVersion while versionSupported stays false.
        if (apiVersion != null) {
	        java.util.List listOfVersions = apiRF802154.getVersions().getVersion();
	        Iterator<Version> it = listOfVersions.iterator();
	        while (it.hasNext()) {
	            Version v = it.next();
	            // Each XML version contained in the mapped API version sets versionNB; the last
	            // one listed wins.
	            if (apiVersion.contains(v.getVersionNB())) {
	                versionSupported = true;
	                versionNB = v.getVersionNB();
	            }
	        }
        }
        else {
        	versionNB = lastVersion;    	
        }
    }

    /**
     * Fills the echo part of respCli: no elements when the line is exactly the event name, the
     * text after the first '>' when a prompt is present ("802.15.4 valid cli > tx 10" gives [" tx
     * 10"]), otherwise the words after the first ("tx 10 5" gives ["10", "5"]).
     */
    private void createEchoResp(String nameOfEcho, String echoEvent) {
        java.util.List<String> elements = new java.util.LinkedList<>();

        respCli.setEchoName(nameOfEcho);
        if (echoEvent.equals(nameOfEcho)) {
            respCli.setEchoElements(null);
        } else {
            if (echoEvent.contains(">")) {
                elements.add(echoEvent.split(">")[1]);
                respCli.setEchoElements(elements);
            } else {
                String[] tabOFElements = echoEvent.split(" ");
                for (int i = 1; i < tabOFElements.length; i++) {
                    elements.add(tabOFElements[i]);
                }
                respCli.setEchoElements(elements);
            }
        }
    }

    /**
     * Adds one map to respCli for a device line matched against the expected line resp, and sets
     * eventType to Response.
     */
    private void createResp(String resp, String respEvent) {
        eventType = RESPONSE;
        HashMap<String, String> myHashMap = new HashMap<>();// to get all response elements
        // && binds tighter than ||, so this is three alternatives: colon with both brackets, "
        // results " with colon and " is ", or ".......:".
        if (respEvent.contains(":") && respEvent.contains("[") && respEvent.contains("]")
                || respEvent.contains(" results ") && respEvent.contains(":") && respEvent.contains(" is ")
                    || respEvent.contains(".......:")) {//Event carrying a verdict
            String verdictName = respEvent.split(":")[0];//verdict name ex: "Get Application Status"
            String key;
            if (resp.contains(":") && resp.contains("%")) {
                // The key is the text after the first '%' in the expected line: "Tx status:
                // [%status]" gives "status", and with device line "Tx status: [OK]" the map
                // becomes {status=OK}.
                key = resp.split("%")[1].trim().replace("[", "").replace("]", "").replace("%", "");
            } else {
                key = "result";
                LOGGER.error("Response not matching with the expexted format: " + respEvent
                		+ " - The default key value used is 'result'");
            }
            // The value is the device text between the first and second colon, trimmed and without
            // brackets.
            myHashMap.put(key, respEvent.split(":")[1].trim().replace("[", "").replace("]", ""));
            respCli.setResponseCli(myHashMap);//ex: if verdict = Response X and Status is FAIL Y => (X, Y) 
            // Event contain in the format
            // [xxx] % description : command response [xxx]
            setError(resp, myHashMap, verdictName);
        } else {//Best effort: verdict without additional response information
            // Lines of no verdict format are stored whole as the key with an empty value.
            myHashMap.put(respEvent, "");
            respCli.setResponseCli(myHashMap);
        }
    }

    private void checkEvent(String eventFromDevice, Event eventFromStandard) {
        // Matches while no response is complete when the prompt is present and the rest of the
        // line, or its first word, equals the event ID ("802.15.4 valid cli > tx 10" leaves "tx
        // 10", whose first word "tx" matches an ID "tx"), or when the whole line equals the event
        // ID.
        if (!respComplete && eventFromDevice.contains(ECHO_IDENTIFIER) // Check for ECHO signature, sometimes we get the echo
                && ((eventFromDevice.replace(ECHO_IDENTIFIER, "").equals(eventFromStandard.getEVENTID()))
                        // echo + arg split
                        || (eventFromDevice.replace(ECHO_IDENTIFIER, "").split(" ")[0]
                                .equals(eventFromStandard.getEVENTID())))
                || // Check for ECHO signature, also
                !respComplete
                        && (eventFromDevice.equals(eventFromStandard.getEVENTID()))) { // simple Echo command

            // Creation of ECHO response: name and arguments of the echoed command
            createEchoResp(eventFromStandard.getEVENTNAME(), eventFromDevice);

            // ID, description and raw lines of the matched event are copied into respCli.
            respCli.setId(eventFromStandard.getEVENTID());
            respCli.setDescription(eventFromStandard.getEVENTDESC());
            respCli.setRaw(eventFromStandard.getEVENTRAW());
            eventType = ECHO;
            // The event's raw lines serve both as respCli's raw list and as the expected lines
            // that later calls match against.
            listOfResponse = eventFromStandard.getEVENTRAW(); // not empty for response event
            // An event without response lines is complete with its echo
            respComplete = listOfResponse.isEmpty();
            // Kept for setError, which reads this event's Result field when a verdict is decoded.
            eventFields = eventFromStandard.getEventFields();
            // A new response succeeds unless an error verdict is decoded before its end
            respCli.setSuccess(true);
            // Invalid command is Event with Err Status
            if (INVALID_COMMAND.equalsIgnoreCase(eventFromStandard.getEVENTNAME())) {
                respCli.setErrorMessage(INVALID_COMMAND);
                respCli.setSuccess(false);
            }
        }
    }

    /**
     * Acts only when the map has an entry under the verdict name, i.e. the text after '%' in the
     * expected line equals the device prefix before ':'; then each field named Result is checked,
     * and when no error value matches, success is forced true with ERROR_MSG_NOT_FOUND.
     */
    private void setError(String resp, HashMap result,String nameOfVerdict) {
        if (result.get(nameOfVerdict) != null) {
            Iterator<Field> it = eventFields.getField().iterator();
            while (it.hasNext()) {
                Field field = it.next();
                if (RESULT.equalsIgnoreCase(field.getFIELDNAME())){
                    boolean errorFound = getResultError(field.getErrorValue(), result,nameOfVerdict);
                    if (!errorFound) {
                        respCli.setErrorMessage(ERROR_MSG_NOT_FOUND);
                        respCli.setSuccess(true);
                    }
                }
            }
            return;
        }
    }

    /**
     * The first error value equal to the decoded verdict, ignoring case, sets the message and the
     * success flag; Boolean.valueOf yields true only for "true" in any case, so any other
     * ERRORSTATUS marks failure.
     */
    private boolean getResultError(java.util.List errorValues, HashMap result,String nameOfVerdict) {
        Iterator<ErrorValue> it = errorValues.iterator();
        while (it.hasNext()) {
            ErrorValue errorValue = it.next();
            if (((String) result.get(nameOfVerdict)).equalsIgnoreCase(errorValue.getValue())) {
                respCli.setErrorMessage(errorValue.getERRORMSG());
                respCli.setSuccess(Boolean.valueOf(errorValue.getERRORSTATUS()));
                return true;
            }
        }
        return false;
    }

    @Override
    public void terminate() {
        // Always throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getEchoIdentifier() {
        // Returns "PHY_CLI>" for firmware mapped to V0.0.1, otherwise the default prompt text.
        return ECHO_IDENTIFIER;
    }

	@Override
	public void setNewPhyValidCli(Boolean value) {
		useNewPhyValidCli = value;
	}

	@Override
	public Boolean getNewPhyValidCli() {
		return useNewPhyValidCli;
	}
}
