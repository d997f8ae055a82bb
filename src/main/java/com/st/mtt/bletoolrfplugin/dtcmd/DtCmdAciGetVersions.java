package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmdParameters;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ble.AciDeviceMaster;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used by the display to get the version of the BLE stack (by ACI commands HCI_READ_LOCAL_VERSION_INFORMATION
 * and VS_HCI_C1_DEVICE_INFORMATION) and the device used to build the list of operation authorized.
 *
 */

public class DtCmdAciGetVersions extends  DtCmdAciAbstract implements ItfAciCmd, ConstantsDef {
	
	/**
	 * Logger instantiation
	 */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdAciGetVersions.class.getName());
	
	/**
	 * Holds a four-byte firmware version: bytes 0 to 2 give major, minor and sub-version, and byte
	 * 3 packs the branch in its high nibble and the build in its low nibble. The array needs at
	 * least four bytes.
	 */
	private class VersionInfo{
		private int major;
		private int minor;
		private int subVersion;
		private int branch;
		private int build;
		
		VersionInfo(byte[] info){
			major = info[0]&0xFF;
			minor = info[1]&0xFF;
			subVersion = info[2]&0xFF;
			branch = (info[3]&0xf0)>>4;
			build = info[3]&0xF;
		}
		public String getValue() {
			String version="";
			if(branch>0) {
				version = "/"+(char)(branch+'a');
			}
			if((build!=0xf)&&(build!=0)) {
				version = "."+Integer.toString(build)  + version;
			}
			return ""+major+"."+minor+"."+subVersion+version;
		}
	}
	
	private enum revisionStringInfo{
		DEVICE_NAME,
		DEVICE_ID,
		DEVICE_REVISION_IDENTIFICATION,
		DEVICE_PACKAGE,
		MANUFACTURER_INFO,
		VERSION_CM4_FW_INFO,
		CM0_WIRELESS_VERSION,
		SAFE_BOOT_INFO_VERSION,
		RSS_INFORMATION_VERSION,
		STACK_INFO,
		
		/**
		 * used to count the number of elements
		 */
		VERSION_LAST_ELEMENT;
	}
	/* HCI version of the BLE chipset */
	private byte[] hciVersion = new byte[1];
	/* HCI revision of the BLE chipset*/
	private byte[] hciRevision = new byte[2];
	/* manufacturer code of the BLE chipset */
	private byte[] manufacturerBytes= new byte[2];
	/**
	 * HCI version byte in bits 16 and up, HCI revision below it; compared against the known values
	 * in updateProtocolVersion.
	 */
	private int deviceGetVersionResult=0;
	/* package used for the device */
	private int devicePackage ;
	/* family id used example STM32WBxx 		*/
	private int deviceCodeId =0;
	/* specific MCU within a device family */
	private int deviceRevisionId =0;
	private VersionInfo safeBootVersion;
	private VersionInfo rssVersion;
	private VersionInfo cm0Version;
	private VersionInfo cm4Version;
	
	private int reservedCM0=0;
	private int stackInfo=0;
	
	/* protocol supported  version information from manufacturerBytes, hciVersion and hciRevision */
	private Version bleStackVersion;

	/* new instance of this command */
	@Override
	public  ItfDtCmd newCopy() {
		// A fresh instance, so no device results carry over from an earlier run.
		return new DtCmdAciGetVersions();
	}
	
	/**
	 * Get the ACI command list for this display type.
	 * @return ACI command list for this display type.
	 */
	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace("Get AciCmd BEGIN");
		// Only the first request is listed here; the device information request is added to
		// aciCmdList later, once the stack version is known.
		List<AciCmd> aciCmds = new LinkedList<>();
		/*
		 * we have to send exclusively a basic set of request as we have to discover the used protocol.
 		*/
		aciCmds.add(new AciCmd(EHciCmd.HCI_READ_LOCAL_VERSION_INFORMATION)); 
		LOGGER.trace("Get AciCmd END");
		return aciCmds;
	}

	/**
	 * Set the result in the current DtCmd object
	 * @param result Result to set.
	 */
	@Override
	public void setResult(String result) {		
		// The given string is ignored; the result is always rebuilt from the decoded fields.
		dtCmdCurrent.setResult(buildVersionString());
	}

	/**
	 * Send ACI result to the current DtCmd object
	 * @param originAciCmd Origin ACI command to decode <code>aciResp</code> ACI response.
	 * @param aciResp ACI response to send to the current DtCmd object.
	 * @return True if the ACI reponse <code>aciResp</code> was successfully send, false otherwise
	 */
	@Override
	public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
		LOGGER.trace("Send ACI result to dtCmdObject BEGIN : ["+originAciCmd.getName()+"].");
		if (AciRespManager.isDecodedCmd(aciResp)) {
			typeToDisplay=originAciCmd.getName();
		}		
		if (AciRespManager.isEvent(aciResp)) {
			if (EHciCmd.HCI_READ_LOCAL_VERSION_INFORMATION.getName().equals(originAciCmd.getName())) {
				// Decoding must come before updateProtocolVersion, and that must come before
				// isCompatible, because bleStackVersion stays null until updateProtocolVersion
				// sets it.
				decodeHciVersionResult(aciResp);
				updateProtocolVersion();
				if(bleStackVersion.isCompatible(Version.BLE_STACK_V2)) {
					// V2 and V3 stacks use different command definitions for the same device
					// information request.
					aciCmdList.add(new AciCmd(EHciCmd.VS_HCI_C1_DEVICE_INFORMATION)); 
				} else if(bleStackVersion.isCompatible(Version.BLE_STACK_V3)) {
					aciCmdList.add(new AciCmd(EGATTCmd.VS_HCI_C1_DEVICE_INFORMATION)); 
				} else {
					//tell the framework to start other commands
					dataStreamItf.dtFeedAvailAciCmdsDataStream(dtCmdCurrent.getParameterValue("COM PORT"), bleStackVersion);
				}
			} else {
				// we have an event but maybe a no response
				if(ACI_RESP_SUCCESS.equals(AciRespManager.getStatus(aciResp)))
				{
					// if we get this event with the good status we can decode the aciResp
					decodeC1InfoResult(aciResp);		// decode value here and update the stack information here
					// deviceGetVersionResult is unchanged here, so this saves the same device
					// information again under the version now set.
					updateProtocolVersion();
				}			
				
				dataStreamItf.dtFeedAvailAciCmdsDataStream(dtCmdCurrent.getParameterValue("COM PORT"), bleStackVersion);
			}			
		}
		if (dataStreamItf!=null) {
			dataStreamItf.feedAciLogDataStream(dtCmdCurrent.getParameterValue("COM PORT"),typeToDisplay,aciResp);
		}else {
			LOGGER.error("DtCmdGetVersions :\t ERROR unknown plugin toset the display of the ACI LOG");
		}
		// matches("") is true only when errorCode is empty.
		if(errorCode.matches("")) {
			LOGGER.trace("Send ACI result to dtCmdObject END");
			return AciRespManager.isDecodedCmd(aciResp);
		} else {
			LOGGER.trace("Send ACI result to dtCmdObject END");
			return false;
		}
	}
	
	//convert big-endian bytes in int value
	private int convByteToInt( byte[] myByte){
		int value=0;
		// Example: {0x04, 0x95} gives 0x495 (1173). An empty array gives 0. Past four bytes the
		// oldest bytes are shifted out of the int.
		for(int i=0; i<myByte.length; i++ ) value = (value << 8)| (myByte[i]& 0xFF);
	    return value;
	}

	private void decodeHciVersionResult(AciResp aciResp) {
		// Clear any earlier error so a successful reply can still set the version.
		errorCode = "";
		for(AciRespElement line_parameter: aciResp.getAciPacketResp()) {
			if(line_parameter.getParameters().equals("HCI_Revision")) {
				hciRevision = line_parameter.getValue();
			}
			if(line_parameter.getParameters().equals("HCI_Version")) {
				hciVersion = line_parameter.getValue();
			}
			if(line_parameter.getParameters().equals("LMP/PAL_Subversion")) {
				LOGGER.debug("LMP Subversion: "+line_parameter.getValue());
			}
			if(line_parameter.getParameters().equals("Manufacturer_Name")) {
				manufacturerBytes = line_parameter.getValue();
			}
			if(line_parameter.getParameters().equals("Event_Code")) {
				typeToDisplay = line_parameter.getLiteral();
			}
			if(line_parameter.getParameters().equals("Status")) {
				// matches needs the whole literal to be SUCCESS.
				if (!line_parameter.getLiteral().matches("SUCCESS")) {
					errorCode = "No response";
				}
			}
		}
		// This compares references, so it only matches because errorCode is set to this same
		// literal above.
		if ("No response" != errorCode ) {
			// Only the first byte of hciVersion is used. Example: version 0x09 and revision {0x00,
			// 0x18} give 0x00090018.
			deviceGetVersionResult = ((hciVersion[0]&0xFF)<<16)+convByteToInt(hciRevision) ;
		} else {
			LOGGER.warn("Error in Get version command");
		}
	}
	/**
	 * Unlike decodeHciVersionResult, this does not clear errorCode first.
	 */
	private void decodeC1InfoResult(AciResp aciResp) {
		for(AciRespElement line_parameter: aciResp.getAciPacketResp()) {
			if(line_parameter.getParameters().equals("Event_Code")) {
				typeToDisplay = line_parameter.getLiteral();
			}
			if(line_parameter.getParameters().equals("Status")) {
				if (!line_parameter.getLiteral().matches("SUCCESS")) {
					errorCode = "No response";
				}
			}
			if(line_parameter.getParameters().equals(EHciCmdParameters.DEVICE_CODE_ID.getName())) {
				deviceCodeId = convByteToInt(line_parameter.getValue());
			}
			if(line_parameter.getParameters().equals(EHciCmdParameters.DEVICE_REVISION_ID.getName())) {
				deviceRevisionId = convByteToInt(line_parameter.getValue());
			}
			if(line_parameter.getParameters().equals(EHciCmdParameters.DEVICE_PACKAGE.getName())) {
				devicePackage= line_parameter.getValue()[0];
			}
			if(line_parameter.getParameters().equals(EHciCmdParameters.SAFE_BOOT_INFORMATION_FROM_SRAM2.getName())) {
				safeBootVersion = new VersionInfo(line_parameter.getValue());
			}
			if(line_parameter.getParameters().equals(EHciCmdParameters.RSS_INFORMATION_FROM_SRAM2.getName())) {
				rssVersion = new VersionInfo(line_parameter.getValue());
			}
			// Both CM0 parameters write cm0Version, so the one that comes later in the reply wins.
			if(line_parameter.getParameters().equals(EHciCmdParameters.CM0_AND_WIRELESS_FW_INFORMATION_FROM_SRAM2.getName())) {
				cm0Version = new VersionInfo(line_parameter.getValue());
			}
			if(line_parameter.getParameters().equals(EHciCmdParameters.CM0_AND_WIRELESS_FW_VERSION.getName())) {
				cm0Version = new VersionInfo(line_parameter.getValue());
			}
			if(line_parameter.getParameters().equals(EHciCmdParameters.CM4_FW_INFORMATION.getName())) {
				cm4Version = new VersionInfo(line_parameter.getValue());
			}
			if(line_parameter.getParameters().equals(EHciCmdParameters.CM0_AND_WIRELESS_FW_THREAD_INFO.getName())) {
				stackInfo = convByteToInt(line_parameter.getValue());
			}
			if(line_parameter.getParameters().equals(EHciCmdParameters.CM0_AND_WIRELESS_FW_BLE_INFO.getName())) {
				reservedCM0 = convByteToInt(line_parameter.getValue());
			}
		}
	}
	
	private void updateProtocolVersion() {	
		// The known version values are only used when the manufacturer code is {0x00, 0x30} and no
		// error was seen. Any other case falls back to V1.
		if(errorCode.isEmpty() && manufacturerBytes[0]==0x00 && manufacturerBytes[1]==0x30) {			
			switch (deviceGetVersionResult) {
			case 0x00073107:
			case 0x00081011:
			case 0x00081012:
				bleStackVersion = Version.BLE_STACK_V1;
				break;
			// 0x00090017 is below the 0x90018 limit in the default branch, so it has to be listed
			// here to map to V2.
			case 0x00090017 :
				bleStackVersion = Version.BLE_STACK_V2;
				break;
			case 0x00090018 :
			// 0x0009001B is above 0x90018, so without this case it would map to VLAST instead of
			// V3.
			case 0x0009001B :
				bleStackVersion = Version.BLE_STACK_V3;
				break;
			default:
				// Any unlisted value above 0x90018 is treated as the newest stack.
				bleStackVersion = deviceGetVersionResult > 0x90018 ? Version.BLE_STACK_VLAST: Version.BLE_STACK_V1;
				break;				
			}			
		}
		else {
			bleStackVersion = Version.BLE_STACK_V1;
		}
		
		LOGGER.info("version information : "+deviceGetVersionResult+" protocol used : "+bleStackVersion.toString());
		/* store the device information for the current port and for the default entry */
		AciDeviceMaster aciMaster=AciDeviceMaster.getAciDeviceMaster();
		aciMaster.saveDeviceInformation(Integer.toHexString(deviceGetVersionResult), dtCmdCurrent.getParameterValue("COM PORT"),bleStackVersion);
		aciMaster.saveDeviceInformation(Integer.toHexString(deviceGetVersionResult), "", bleStackVersion);
}

	private String buildVersionString() {
		StringBuilder versionInfo = new StringBuilder();
		// There is one slot per enum entry before VERSION_LAST_ELEMENT, so the output order
		// follows the enum and not the order of the assignments below.
		String[] versionInfos = new String[revisionStringInfo.VERSION_LAST_ELEMENT.ordinal()];
		if (1173 == deviceCodeId) {
			versionInfos[revisionStringInfo.DEVICE_NAME.ordinal()]="Device : STM32WBxx";
		} else if (1174 == deviceCodeId) {
			versionInfos[revisionStringInfo.DEVICE_NAME.ordinal()]="Device : STM32WBxx";
		} else if (1172 == deviceCodeId) {
			versionInfos[revisionStringInfo.DEVICE_NAME.ordinal()]="Device : STM32WB1x";
		} else if (bleStackVersion.equals(Version.BLE_STACK_V2) && 0 !=deviceCodeId )	 {
				versionInfos[revisionStringInfo.DEVICE_NAME.ordinal()]="Unknown device";
		} else {
			versionInfos[revisionStringInfo.DEVICE_NAME.ordinal()]="Unknown device";
		}
		
			if(manufacturerBytes[0]==0x00 && manufacturerBytes[1]==0x30) {
				versionInfos[revisionStringInfo.MANUFACTURER_INFO.ordinal()]="Manufacturer : STMicroelectronics";
			}else {
				versionInfos[revisionStringInfo.MANUFACTURER_INFO.ordinal()]="Undefined manufacturer code";
			}
		
		versionInfos[revisionStringInfo.DEVICE_ID.ordinal()]="Device Id : 0x" + Integer.toHexString(deviceCodeId);
		versionInfos[revisionStringInfo.DEVICE_REVISION_IDENTIFICATION.ordinal()]="Device Revision : 0x"+Integer.toHexString(deviceRevisionId);
		versionInfos[revisionStringInfo.DEVICE_PACKAGE.ordinal()]="Device package type : "+Integer.toHexString(devicePackage);
		
		if(cm4Version!= null) {
			versionInfos[revisionStringInfo.VERSION_CM4_FW_INFO.ordinal()]="CM4 version : "+cm4Version.getValue();
		} else {
			versionInfos[revisionStringInfo.VERSION_CM4_FW_INFO.ordinal()]="CM4 version : No information";
		}
		
		if(cm0Version!= null) {
			versionInfos[revisionStringInfo.CM0_WIRELESS_VERSION.ordinal()]="CM0 version : "+cm0Version.getValue();
		} else {
			versionInfos[revisionStringInfo.CM0_WIRELESS_VERSION.ordinal()]="CM0 version : No information";
		}
		
		if(safeBootVersion!= null) {
			versionInfos[revisionStringInfo.SAFE_BOOT_INFO_VERSION.ordinal()]="CM0 Safeboot version : "+safeBootVersion.getValue();
		} else {
			versionInfos[revisionStringInfo.SAFE_BOOT_INFO_VERSION.ordinal()]="CM0 Safeboot version : No information";
		}
		if(rssVersion!= null) {
			versionInfos[revisionStringInfo.RSS_INFORMATION_VERSION.ordinal()]="CM0 RSS version : "+rssVersion.getValue();
		} else {
			versionInfos[revisionStringInfo.RSS_INFORMATION_VERSION.ordinal()]="CM0 RSS version :  No information";
		}
		// Only the low byte of stackInfo is passed.
		versionInfos[revisionStringInfo.STACK_INFO.ordinal()]="Stack info : "+STACK_INFO.getStackName((byte)stackInfo);
		
		for (String s:versionInfos) {
			// Every entry, including the last one, is followed by ";".
			versionInfo.append(s).append(";");
		}
		return versionInfo.toString();
	}
	
	
}
