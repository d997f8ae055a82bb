/*
 * Records commands and pauses as script lines in memory, then writes them to a file. createFile
 * sets the target, and initScriptRecord starts a fresh list with a timestamped header and flags
 * the model as recording. registerNewCmd and registerNewPause append Send(...) and Wait(...)
 * lines, so both need initScriptRecord first or the list is null. saveCmdsInScriptFile adds an end
 * header, drains the list into the file and clears the recording flag.
 */
package com.st.mtt.bletoolgenericui;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScriptRecording {

    private static final Logger logger = LogManager.getLogger(ScriptRecording.class.getName());

    private final Model model;
    private LinkedList<String> scriptLineRegister;
    private File fileNameToRegisterScript;
    int sizeOfScriptRegistering;

    public ScriptRecording(Model model){
        this.model = model;
        sizeOfScriptRegistering = 0;
    }

    public void createFile(String newPath){
        fileNameToRegisterScript = new File(newPath);
    }

    /**
     * Replaces any earlier list, discarding lines that were never saved.
     */
    public void initScriptRecord(){
        scriptLineRegister = new LinkedList<>();
        DateFormat dateFormat  = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        scriptLineRegister.add("# Script recording starts on " + dateFormat.format(new Date()));
        model.setInScriptRecording(true);
    }

    public void saveCmdsInScriptFile() {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        scriptLineRegister.add("# Script recording ends on " + dateFormat.format(new Date()));
        // Without a prior createFile the File is null, and FileWriter throws NullPointerException,
        // which the catch below logs.
        try(FileWriter fos = new FileWriter(fileNameToRegisterScript)){
            // pollFirst empties the list while writing, so a second save writes only a new end
            // header.
            while(!scriptLineRegister.isEmpty()){
                String line = scriptLineRegister.pollFirst();
                fos.write(line + System.getProperty("line.separator"));
            }
        } catch (IOException | NullPointerException ex) {
            logger.error(ex);
        }
        // The recording flag is cleared even when writing failed.
        model.setInScriptRecording(false);
    }

    /**
     * Drops the first three ';'-separated fields and keeps the rest; for example "a;b;c;d;e" with
     * name X records "Send(X;d;e)", while three or fewer fields record just "Send(X)".
     */
    public void registerNewCmd(String name, String stringParam){
        String[] scriptParam;
        scriptParam = stringParam.split(";");
        if(scriptParam.length <=3) {
            scriptLineRegister.addLast("Send(" + name + ")");
            }
        else {
            String ret  = "";
            for (int i=3; i<scriptParam.length ; i++){
                ret = ret.concat(";"+scriptParam[i]);
            }
            scriptLineRegister.addLast("Send(" + name + ret + ")");
        }
    }

    public void registerNewCmd(String line){
        scriptLineRegister.addLast("Send(" + line+ ")");
    }

    void  registerNewPause(String time){
        scriptLineRegister.addLast("Wait("+time+")");
    }

    /**
     * Counts every pending line, headers included, so it is 1 right after initScriptRecord.
     */
    public int getSizeOfScriptRegistering(){
        return scriptLineRegister.size();
    }
}
