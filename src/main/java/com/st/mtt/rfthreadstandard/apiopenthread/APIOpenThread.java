package com.st.mtt.rfthreadstandard.apiopenthread;

import com.st.mtt.rfthreadstandard.api.API;
import com.st.mtt.rfthreadstandard.api802154.ResponseCLI;
import com.st.mtt.rfthreadstandard.rfapi.Cmd;
import com.st.mtt.rfthreadstandard.rfapi.Elements;
import com.st.mtt.rfthreadstandard.rfapi.Param;
import com.st.mtt.rfthreadstandard.rfapi.Version;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads the OpenThread command table from XML and answers command lookups for one API version,
 * with a base version as fallback. The parameter values it stores are written back to the backup
 * XML by terminate().
 */
public class APIOpenThread implements API {

    private final static Logger LOGGER = LogManager.getLogger(APIOpenThread.class.getName());
    private final static String CONTEXT_PATH = "com.st.mtt.rfthreadstandard.rfapi";

    protected Elements apiOpenThreadElements; //xml File
    private boolean versionSupported;
    private String versionNB;
    private String versionBaseNB;
    private List listOfCommands;

    private final static String NAME_OF_THREAD_XML_FILE = "openthreadapi.xml";
    private final static String BACKUP_PATH = "BackupPath";
    private final static String SEPARATOR = ";";

    /**
     * Construct object to manage OpenThread API
     *
     * @param versionVCOM version of VCOM, if VCOM version in API is not
     * available the default version is used
     */
    public APIOpenThread(String versionVCOM) {
        // The local backup file is tried first and the jar resource only if that fails, so values
        // saved by terminate() win over the packaged defaults. If both fail, listOfCommands stays
        // null and no version is checked.
        if(openXmlFromLocalFile() || openXmlFromJar()) {
            checkVersion(versionVCOM);
            listOfCommands = apiOpenThreadElements.getCommands().getCmd();
        } else {
            LOGGER.error("XML file not found");
        }
    }

    /**
     * create the api "openthreadapi.xml"file from the jar or jframework
     * @return true or false whether "openthreadapi.xml"file was found
     */
    private boolean openXmlFromJar() {

        boolean success = false;
        try {
            JAXBContext jc = JAXBContext.newInstance(CONTEXT_PATH);
            Unmarshaller unmarshaller = jc.createUnmarshaller();
            // Get the class loader which loaded this class.
            ClassLoader classLoader = getClass().getClassLoader();
            // Ask the class loader for the resource URL.
            URL url = classLoader.getResource(NAME_OF_THREAD_XML_FILE);
            if(url != null) {
                LOGGER.info("XML used : " + url.getPath());
                apiOpenThreadElements = (Elements) unmarshaller.unmarshal( url );
                success = true;
            } else {
                LOGGER.error("XML file not found " + NAME_OF_THREAD_XML_FILE);
            }
        } catch (JAXBException ex) {
            LOGGER.error("OpenThread - unmarshaling OpenThread API issue" + ex);
        }
        return success;
    }

    /**
     * load the "openthreadapi.xml" file stored in the backup path
     * @return whether "openthreadapi.xml"file was found
     */
    private boolean openXmlFromLocalFile() {
        boolean success = false;
        // The system property "BackupPath" names the directory. When it is absent this returns
        // false and the caller falls back to the jar.
        String backupDir = System.getProperty(BACKUP_PATH);
        if(backupDir == null) {
            LOGGER.info("Local XML file not found " + NAME_OF_THREAD_XML_FILE);
            return false;
        }
        Path backupFilePath = Paths.get(backupDir, NAME_OF_THREAD_XML_FILE);
        File xmlFile = new File(backupFilePath.toString());
        // A missing or unreadable file gives false rather than an exception, so the jar copy is
        // used instead.
        if(xmlFile.canRead()) {
            try {
                JAXBContext jc = JAXBContext.newInstance(CONTEXT_PATH);
                Unmarshaller unmarshaller = jc.createUnmarshaller();
                LOGGER.info("Local XML used : " + xmlFile.getName());
                apiOpenThreadElements = (Elements) unmarshaller.unmarshal(xmlFile);
                success = true;
            } catch (JAXBException ex) {
                LOGGER.error("OpenThread - unmarshaling local OpenThread xml issue" + ex);
            }
        } else {
            LOGGER.info("Local XML file not found " + NAME_OF_THREAD_XML_FILE);
        }
        return success;
    }

    /**
     * @return API version number
     */
    @Override
    public String getAPIVersion() {
        if(isVersionSupported()) {
            return versionNB;
        }
        return null;
    }

    /**
     * return the raw command according to the command discription
     *
     * @param cmdDescription
     * @return raw command of the matching command, null when no command matches
     */
    @Override
    public String getAPIRaw(String cmdDescription) {
        Cmd selectedOTCmd = getOtCmd(cmdDescription);
        return selectedOTCmd == null ? null : selectedOTCmd.getCMDRAW();
    }

    /**
     * Not supported for thread
     */
    @Override
    public ResponseCLI decodAPIResp(String byteStream) {
        throw new UnsupportedOperationException("Not supported for thread.");
    }

    /**
     * @return do you support the version of the API?
     */
    public boolean isVersionSupported() {
        return versionSupported;
    }
    //************************** PRIVATE METHODS *****************************

    /**
     * check version number and calculate base version
     *
     * @param versionVCOM
     */
    private void checkVersion(String versionVCOM) {
        // Only the text before the first ";" is matched. For "1.2;abc" apiVersion is "1.2";
        // without a ";" the whole string is used.
        String[] versionFields = versionVCOM.split(SEPARATOR); //Look if version of vcom is supported
        String apiVersion = versionFields[0]; //Extract the version

        List listOfVersions = apiOpenThreadElements.getVersions().getVersion();
        Iterator<Version> it = listOfVersions.iterator();
        versionSupported = false;

        while (it.hasNext()) {
            Version v = it.next();
            // This is a substring test, not equality. Every matching entry overwrites the previous
            // one, so the last match in the XML wins.
            if (apiVersion.contains(v.getVersionNB())) {
                versionSupported = true;
                versionNB = v.getVersionNB();
                versionBaseNB = v.getBaseVersion();
            }
        }
        // With no match, the entry whose defaultVersion is "true" supplies the version numbers
        // (again the last one wins). versionSupported stays false, so getAPIVersion() still
        // returns null.
        if (!versionSupported) {
            it = listOfVersions.iterator();

            while (it.hasNext()) {
                Version v = it.next();
                if ("true".equals(v.getDefaultVersion())) {
                    versionNB = v.getVersionNB();
                    versionBaseNB = v.getBaseVersion();
                }
            }
        }
    }

    /**
     * get a list of subcommands availale for the provided base command
     * (eg: provide "kvs" as input will result in a list "delete, get, get_next,
     * set" as return
     *
     * @param baseCommand base commanf to be sent to CLI
     * @return list of subcomands
     */
    public List<String> getSubCommandList(String baseCommand) {
        // Keyed by full command name so each command appears once. Current-version entries go in
        // with put, and base-version entries only with putIfAbsent, so the current version wins
        // for a shared name.
        HashMap<String, Cmd> buildList = new HashMap<>();
        Iterator<Cmd> it = listOfCommands.iterator();

        while (it.hasNext()) {
            Cmd cmd = it.next();
            String cmdName = cmd.getCMDNAME();

            if (versionNB != null && versionNB.contains(cmd.getVersionNB())) {
                // Only names that continue with a space after baseCommand are kept, so "kvs"
                // itself is excluded while "kvs set <id>" is kept. An empty baseCommand accepts
                // every command of the version.
                if (cmdName.startsWith(baseCommand) && (cmdName.startsWith(baseCommand + " ") || "".equals(baseCommand))) {
                    //find base command in command name - add to hasmap
                    buildList.put(cmdName, cmd);
                }
            }
        }

        it = listOfCommands.iterator();
        while (it.hasNext()) {
            Cmd cmd = it.next();
            String cmdName = cmd.getCMDNAME();

            if (versionBaseNB != null && versionBaseNB.contains(cmd.getVersionNB())) {
                if (cmdName.startsWith(baseCommand) && (cmdName.startsWith(baseCommand + " ") || "".equals(baseCommand))) {
                    //find base command in command name - if the cmd is not already present add it
                    buildList.putIfAbsent(cmdName, cmd);
                }
            }
        }

        //extract the subkeys - remove BAse command ; remove others commnands after the subcommand
        HashSet<String> filteredList = new HashSet<>();
        for (Map.Entry<String, Cmd> e : buildList.entrySet()) {
            //only commands with a raw command are kept
            if (!e.getValue().getCMDRAW().isEmpty()) {
                // Several commands can reduce to the same subcommand, for example "kvs set <id>"
                // and "kvs set <id> <v>". The set keeps one copy.
                filteredList.add(extractSubcommand(baseCommand, e.getKey()));
            }
        }

        //returns the string list
        List<String> returnList = new ArrayList<>();

        for (String subCmd : filteredList) {
            returnList.add(subCmd);
        }

        // The result is sorted alphabetically, because HashSet order is not defined.
        Collections.sort(returnList);
        return returnList;
    }

    /**
     * extract subcommand from a candidate commande based on the provided
     * baseCommand baseCOmmand input has to be part of candidateCommand if that
     * is not the case, the sting is still created but can result incorrectly
     *
     * @param baseCommand base command searched
     * @param candidateCommand extended command where baseCommand was found
     * @return subcommand that begin next character after baseCOmmand
     */
    private String extractSubcommand(String baseCommand, String candidateCommand) {
        String cmdName;
        // The base command is cut by length, not by searching for it. For "kvs" and "kvs set <id>
        // <type>" this leaves " set <id> <type>", which becomes "set" after the trim and the cut
        // at the first space.
        cmdName = candidateCommand.substring(baseCommand.length()); //remove first occurrence of baseCommand
        cmdName = cmdName.trim(); // remove leading space and remove trailing space
        int separatorPosition = cmdName.indexOf(' ');

        // After trim() there is no leading space, so a positive index means parameters follow. A
        // value of -1 means the whole string is the subcommand.
        if (separatorPosition > 0) {
            //if subcommand has parameters remove it (case 3 : {set <id> <type..> <value..>})
            cmdName = cmdName.substring(0, separatorPosition);
        }

        return cmdName;
    }

    /**
     * return the OTCmd current found in the hasmap of the Thread API
     * @param name
     * @return
     */
    public Cmd getOtCmd(String name){

        // The name must match exactly. The current version is searched before the base version,
        // and the result is null when neither has the command.
        Cmd returnCmd = null;

        //field names to determine properties
        Iterator<Cmd> it = listOfCommands.iterator();
        while (it.hasNext()) {
            Cmd cmd = it.next();
            String cmdName = cmd.getCMDNAME();

            // Version matching is a substring test, as in checkVersion. Within a version the first
            // matching entry in the XML is returned.
            if (versionNB != null && versionNB.contains(cmd.getVersionNB())) {
                if (cmdName.equals(name)) {
                    returnCmd = cmd;
                    break;
                }
            }
        }

        //test with base version on returnCMD not in the first Hash Map
        if (returnCmd == null) {
            //getting data if returnCMD not found with the current version ====> with the base version
            it = listOfCommands.iterator();
            while (it.hasNext()) {
                Cmd cmd = it.next();
                String cmdName = cmd.getCMDNAME();

                if (versionBaseNB != null && versionBaseNB.contains(cmd.getVersionNB())) {
                    if (cmdName.equals(name)) {
                        returnCmd = cmd;
                        break;
                    }
                }
            }

        }

        return returnCmd;
    }

    /**
     * @return do you are ready to send command?
     */
    @Override
    public boolean isRespComplete() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Closes and stores information for the next start
     */
    @Override
    public void terminate() {

        // Writes the in-memory table, including values stored by updateParameterValue, to
        // BackupPath/openthreadapi.xml. openXmlFromLocalFile reads that file on the next start.
        try {

            // Create a JAXBContext capable of handling classes.
            JAXBContext jc = JAXBContext.newInstance(CONTEXT_PATH);
            // Create the marshaller, this is the nifty little thing that will
            // actually transform the object into XML.
            Marshaller marshaller = jc.createMarshaller();

            String tmpStrPath = System.getProperty(BACKUP_PATH);
            // Without the property nothing is written, and the next start loads the jar copy
            // again.
            if(tmpStrPath == null) {
                LOGGER.error("OpenThread - BACKUP_PATH not defined");
                return;
            }
            Path backupPath = Paths.get(tmpStrPath);
            // Creates the backup directory if it is missing, so that marshal can create the file.
            new File(backupPath.toString()).mkdirs();

            Path backupFilePath = Paths.get(System.getProperty(BACKUP_PATH), NAME_OF_THREAD_XML_FILE);
            File outputFile = new File(backupFilePath.toString());

            // This sets the property for the marshaller so that the
            // output will be formatted correctly.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(apiOpenThreadElements, outputFile);

            LOGGER.info("XML written : " + outputFile.getPath());

        } catch (JAXBException ex) {
            LOGGER.error("OpenThread - marshaling OpenThread API issue" + ex);
        }

    }

    /**
     * Stores the parameter values of the command line in the matching command
     * @param commandLine full command line with its parameters
     */

    public void updateParameterValue(String commandLine) {
        // otCmd is the command with the longest name that prefixes the line. The text after that
        // name is taken as its parameters.
        Cmd otCmd = findBestCmdMatch(commandLine);
        if(null != otCmd){

        //Get the parameters values
        //removes the base command from the full command line to parse the parameters value
        //subtract the length of the base command name from the length of the command line
        String paramLine = commandLine.substring(otCmd.getCMDNAME().length());
        paramLine = StringUtils.trim(paramLine);
        // Values are split on single spaces and assigned by position. An empty remainder gives
        // [""], so nothing is stored. Empty tokens from double spaces are skipped but still use up
        // their position.
        String[] parametersValue = paramLine.split(" ");//split the other command line according to the arguments;

        if(otCmd.getCmdParams() != null) {
            //Get the parameters name
            //Set the parameters value in the parameter list
            List<Param> paramList = otCmd.getCmdParams().getParam();
            int maxParameterCount = paramList.size();

            // For "udp send" with a token count other than 3, only the first token is stored, and
            // it goes into the third parameter (index 2). This requires the command to declare at
            // least three parameters.
            if ("udp send".equals(otCmd.getCMDID()) && (parametersValue.length != 3)) {
                if (!parametersValue[0].isEmpty()) {
                    paramList.get(2).setPARAMVALUE(parametersValue[0]);
                }
            } else {
                for (int i = 0; i < maxParameterCount; i++) {
                    // Tokens beyond the declared parameter count are ignored. Parameters without a
                    // token keep their previous value.
                    if (i < parametersValue.length && !parametersValue[i].isEmpty()) {
                        paramList.get(i).setPARAMVALUE(parametersValue[i]);
                    }
                }
            }
        }
        }
    }

    /**
     * compare the configuration line with the Cmd available in the hashmap
     * and get the best matching one
     * @param rawcmd is the configuration line
     * @return best match in the map or null if no match found
     */
    private Cmd findBestCmdMatch(String rawcmd){
        //looking for the base command
        int matchLength = 0;
        // The current and base versions compete on equal terms: the longest matching name wins.
        // Because the comparison is strict, the earlier entry is kept on a tie. For "udp send 1 2
        // 3", "udp send" beats "udp".
        Cmd bestCmd = null;

        //field names to determine properties
        Iterator<Cmd> it = listOfCommands.iterator();
        while (it.hasNext()) {
            Cmd cmd = it.next();
            String cmdName = cmd.getCMDNAME();

            if (versionNB != null && versionNB.contains(cmd.getVersionNB())) {

                //search in Map for the current version
                if (rawcmd.startsWith(cmdName)) {
                    if(cmdName.length() > matchLength) {
                        matchLength = cmdName.length();
                        bestCmd = cmd;
                    }
                }
            }

            if (versionBaseNB != null && versionBaseNB.contains(cmd.getVersionNB())) {
                //search in Map for the base version

                if (rawcmd.startsWith(cmdName)) {
                    if(cmdName.length() > matchLength) {
                        matchLength = cmdName.length();
                        bestCmd = cmd;
                    }
                }
            }
        }

        return bestCmd;
    }

    @Override
    public String getEchoIdentifier() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setNewPhyValidCli(Boolean value){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Boolean getNewPhyValidCli(){
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
