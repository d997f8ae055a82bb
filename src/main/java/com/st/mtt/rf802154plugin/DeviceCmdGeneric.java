/*
 * Turns a generic device command into the raw text sent to the board and parses the board's reply
 * into a result. getRaw asks the API object for a template for the command id and fills its %NAME%
 * placeholders from this command's parameters. processDeviceResult has the API object decode the
 * reply, then keeps the key/value pairs whose keys map to a parameter id.
 */
package com.st.mtt.rf802154plugin;

import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfthreadstandard.api.API;
import com.st.mtt.rfthreadstandard.api802154.ResponseCLI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeviceCmdGeneric extends DeviceCmd { 
	
	private static final Logger LOGGER = LogManager.getLogger(DeviceCmdGeneric.class.getName());
	private boolean logToUI = false;
	/**
	 * Starts true, so promptIsWaiting reports a waiting prompt until setPrompt(false) is called.
	 */
	private boolean prompt = true;

	public DeviceCmdGeneric(DeviceCmdId id, ItfCmdRequester requester) {
		super(id, requester);
	}
	
	 @Override
	 public DeviceCmdResult processDeviceResult(String result, API standard) {
		 LOGGER.trace("BEGIN");
		 DeviceCmdResult cmdResult =  new DeviceCmdResult(id);
		 
		 // Completeness is asked of the same API object right after decoding. A null decode and an
		 // unfinished reply both give RESULT_INCOMPLETE with no parameters.
		 ResponseCLI myResponse  = standard.decodAPIResp(result);
		 
		 if ((myResponse != null) && standard.isRespComplete()){
			 // complete
			 cmdResult.setResStatus(DeviceCmdResult.ResultStatus.RESULT_COMPLETE);			 
			 if (myResponse.isSuccess()){
				 // Success
				 if (myResponse.getResponseCli() != null){
					 Iterator<HashMap> hmit = myResponse.getResponseCli().iterator();
					 while (hmit.hasNext()) {
						 Map<String, String> resp = hmit.next();
						 for (Map.Entry<String, String> entry : resp.entrySet()) {
							 String key = entry.getKey();
							 String value = entry.getValue();
							 // Keys with no parameter id are dropped; each known key adds one
							 // parameter.
							 Parameter.ParameterId paramId = Parameter.getId(key);
							 if (paramId != null){
								 cmdResult.addParam(new Parameter(paramId, value));
							 }							 
						 }
					 }
				 }
				 
			 } else {
				 // Failed
				 cmdResult.setResStatus(DeviceCmdResult.ResultStatus.RESULT_ERROR);
				 // The error message travels as an ERROR_CODE parameter, and the status set to
				 // complete above is overwritten with error.
				 cmdResult.addParam(new Parameter(Parameter.ParameterId.ERROR_CODE, myResponse.getErrorMessage()));         
			 }
		 } else {
			 // incomplete
			 cmdResult.setResStatus(DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
		 }
		 LOGGER.trace("END");
		 return cmdResult;
	 }
		 
	@Override
	public String getRaw(API standard) {
		LOGGER.trace("BEGIN");
		StringBuilder rawWithParam = new StringBuilder("");
		Parameter.ParameterId paramId;
		
		String command = id.getName();	
		String rawCmd = standard.getAPIRaw(command);
		
		// A missing template yields the literal text "not found", not null.
		if (rawCmd == null) { return  "not found";}
		
		StringBuilder paramName = new StringBuilder("");
		Boolean inParameter = false;
		
		// Replace each %NAME% placeholder with the value of the matching parameter
		for (int i = 0; i < rawCmd.length(); i++) {
			char currentChar = rawCmd.charAt(i);
			
			// For the template "a %N% b", "a " is copied, N is collected between the two '%', N's
			// value is appended if N is a known id (otherwise nothing is), and then " b" is
			// copied. Text after an unmatched last '%' is dropped.
			if ('%' == currentChar) {
				if (inParameter) {
					paramId = Parameter.getId(paramName.toString());
					if (paramId != null) {
						// These five go in as plain strings; every other known parameter goes in
						// as its hex string.
						if ((paramId == Parameter.ParameterId.CHANNEL) || (paramId == Parameter.ParameterId.TX_LEVEL) || (paramId == Parameter.ParameterId.TX_FRAME) || (paramId == Parameter.ParameterId.NB_FRAME) || (paramId == Parameter.ParameterId.FRAME_OPTION)){
							rawWithParam.append(getParam(paramId).getString());							
						} else {
							rawWithParam.append(getParam(paramId).getHexString());
						}
					}
					inParameter = false;
				}
				else{
					paramName = new StringBuilder("");
					inParameter = true;
				}
			}
			else {
				if (inParameter) {
					paramName.append(currentChar);
				}
				else{
					rawWithParam.append(currentChar);
				}
			}
        }
		LOGGER.debug("Raw data : " + rawWithParam.toString());
		LOGGER.trace("END");
		// Trimming removes spaces left when a placeholder at either end expands to nothing; the
		// debug log above shows the untrimmed text.
		return rawWithParam.toString().trim();
	}

	@Override
	public boolean isLogToUi() {
		return logToUI;
	}

	@Override
	public void setLogToUI(boolean logToUi) {
		logToUI = logToUi;
	}

	@Override
	public void setPrompt(boolean prompt){
		this.prompt = prompt;
	}

	@Override
	public boolean promptIsWaiting(){
		return prompt;
	}
}
