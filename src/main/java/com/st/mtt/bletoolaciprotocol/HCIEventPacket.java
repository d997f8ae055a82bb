/*
 * Decodes one raw HCI event frame from the BLE controller into lists of parameter names, raw
 * values, literal texts and info strings. The constructor runs fixed steps in order: read the
 * three-byte header, identify the event and the command or sub-event it answers, read the event's
 * fixed parameters, then read the return parameters through either the command path or the
 * asynchronous path. Every step shares the read cursor iteratorRaw and the remaining-length
 * counter iteratorLengthOfParameters, so a step only works after the steps before it have moved
 * them. The resolved command or event name in commandOpcode becomes the literal text for
 * opcode-like parameters.
 */
package com.st.mtt.bletoolaciprotocol;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HCIEventPacket {
	private static final Logger logger = LogManager.getLogger(HCIEventPacket.class.getName());
	private byte[]  rawValue;
	private EHCIPacketIndicator packetType;
	private byte eventCode;
	private byte lengthOfParameters;
	/**
	 * Return-parameter names chosen by eventIdentify from the code tables; left null when no table
	 * matches, and then no return parameters are read.
	 */
	private String[]  returnParam;
	/**
	 * Fixed parameter names of the event, taken from EHCIEvents; a "Return_Parameters" entry marks
	 * where returnParam takes over.
	 */
	private String[]  hciEventParameter;
	private byte[] opCode;
	private byte[] eCode;
	private byte subEventCode;
	/**
	 * Resolved name of the command or event, used as the literal for Command_Opcode, Ecode and
	 * Subevent_code parameters.
	 */
	private String commandOpcode;
	private byte ogf;
	private byte ocf;
	private byte cgid;
	private byte cid;
	private byte egid;
	private byte eid;
	private EHCIEvents hciEvent;
	private LinkedList<String> hciEventParameterList;
	private LinkedList<byte[]> hciEventValueList;
	private LinkedList<String> hciEventLiteralList;
	private LinkedList<String> hciEventInfoList;
	private boolean returnParameter;
	/**
	 * Index of the next unread byte in rawValue; it is 3 once the header has been read.
	 */
	private int iteratorRaw;
	/**
	 * Bytes of the parameter area still unread, counted down from the header length byte;
	 * return-parameter reads stop when it reaches 0.
	 */
	private int iteratorLengthOfParameters;
	private String byteToString;
	private Version bleStackVersion;
	/**
	 * Constructor
	 * @param rawValue: Raw value rebuild from the consumer
	 * @param version: BLE stack version used to resolve the command opcodes
	 */
	public HCIEventPacket(byte[] rawValue, Version version) {		
		this.bleStackVersion = version;
		this.returnParameter = false;
		this.hciEventParameterList = new LinkedList<>();
		this.hciEventValueList = new LinkedList<>();
		this.hciEventLiteralList = new LinkedList<>();
		this.hciEventInfoList = new LinkedList<>();
		this.rawValue = rawValue;
		this.iteratorRaw = 0;
		// The header must be read first because eventIdentify needs eventCode and uses iteratorRaw
		// (3) as the base offset when it peeks at opcode bytes.
		hciEventHeader();
		eventIdentify();		
		hciEventParameters();	
		// Return parameters come from per-event tables for LE meta and vendor events, and from
		// per-command tables for all other events.
		if (this.returnParameter) {
			if (this.hciEvent == EHCIEvents.HCI_LE_META_EVENT || this.hciEvent == EHCIEvents.HCI_VENDOR_EVENT) {				 
				returnEventAsynchronousParameters();
			} else {
				returnEventParametersFromCommand();
			}			
		}
	}
	/**
	 * @return: The raw value rebuild from the consumer
	 */
	public byte[] getRawValue() {
		return this.rawValue;
	}
	/**
	 * @return: The code of the event
	 */
	public byte getEventcode() {
		return this.eventCode;
	}	
	/**
	 * return: An enum "EHCIEvent" with the information of the BLE command received from the raw value.
	 */
	public EHCIEvents getHCIEvent() {
		return this.hciEvent;
	}

	/**
	 * @return The name of the HCI Event type
	 */
	public EHCIPacketIndicator getPacketType() {
		return this.packetType;
	}
	/**
	 * @return The length of the parameters
	 */
	public byte getLengthOfParameters() {
		// The length is a signed byte, so lengths above 127 come back negative; callers need to
		// mask with 0xFF.
		return this.lengthOfParameters;
	}
	/**
	 * @return A list of raw value of each parameter
	 */
	public LinkedList<byte[]> getHCIEventValueList() {
		// Returns the list object itself, so changes made by a caller show up in this packet.
		return this.hciEventValueList;
	}
	/**
	 * @return A list of each name parameter of the event HCI
	 */
	public LinkedList<String> getHCIEventParameterList() {
		return this.hciEventParameterList;
	}
	/**
	 * @return A list of each info value (output value) of the event HCI
	 */
	public LinkedList<String> getHCIEventInfoList() {
		return this.hciEventInfoList;
	}
	/**
	 * @return A list of each info literal value (output value) of the event HCI
	 */
	public LinkedList<String> getHCIEventLiteralList() {
		return this.hciEventLiteralList;
	}

	//***********************************//
	//*************************************//
	//*********Private method *************//
	//*************************************//
	//***********************************//
	/**
	 * Get subevent code for LE META command
	 */
	private void subEventCode() {
		if (this.hciEventParameter != null) {
			for (int i=0;i<this.hciEventParameter.length; i++) {
				if ("Subevent_code".equalsIgnoreCase(this.hciEventParameter[i])) {
					// The offset is the parameter's index past the header, which counts each
					// parameter before it as one byte; the cursor is not moved, so the byte is
					// read again later.
					this.subEventCode = rawValue[i+iteratorRaw];
				}
			}
		}
	}
	/**
	 * Get the opCode of rawValue
	 */
	private void opCode() {
		if (this.hciEventParameter != null) {
			for (int i=0;i<this.hciEventParameter.length; i++) {
				if ("Command_Opcode".equalsIgnoreCase(this.hciEventParameter[i])) {
					// Two bytes starting at the Command_Opcode position; opCode[0] is the low byte
					// and opCode[1] the high byte, and the cursor is not advanced.
					this.opCode =  new byte[]{rawValue[i+iteratorRaw],rawValue[i+iteratorRaw+1]};
					this.ocf = ocfValue();
					this.ogf = ogfValue();
					this.cgid = cgidValue();
					this.cid = cidValue();
					logger.debug("OCF value : [" + formatByteValue(this.ocf) + "] OGF value : [" + formatByteValue(this.ogf) 
					+ "] CGID value : [" + formatByteValue(this.cgid) + "] CID value : [" + formatByteValue(this.cid)
					+"]");
				}
			}			
		}
	}	
	/**
	 * Get the ogf for opCode of rawValue returns the OGF to one byte
	 */
	private byte ogfValue() {		
		// The shift binds tighter than the mask, so this is the top six bits of the high byte; the
		// mask removes sign extension, e.g. 0xFD gives 0x3F.
		return (byte) (0x3F & this.opCode[1] >> 2);
	}	
	/**
	 * Get the ocf for opCode of rawValue returns the OCF to one byte.
	 */
	private byte ocfValue() {
		// The OCF is the whole low byte; the mask has no effect after the cast back to byte.
		return (byte) (0xFF & this.opCode[0]);
	}	
	/**
	 * Get the CGID value of the vendor specific packet
	 */
	private byte cgidValue() {
		// Three-bit group id: bit 0 is bit 7 of the low byte and bits 1-2 are bits 0-1 of the high
		// byte. Example: low 0x81, high 0xFD gives 1 + 2 = 3.
		return (byte) ((0x01 & (this.ocf  >> 7)) + (0x06 & (this.opCode[1] << 1)));
	}	
	/**
	 * Get the CID value of the vendor specific packet
	 */
	private byte cidValue() {
		// Command id is the low seven bits of the low byte, e.g. 0x81 gives 0x01.
		return (byte) (this.ocf & 0x7F);
	}
	/**
	 * Get the ECode from HCI vendor event
	 */
	private void eCode() {
		if (this.hciEventParameter != null) {
			for (int i=0;i<this.hciEventParameter.length; i++) {
				if ("Ecode".equalsIgnoreCase(this.hciEventParameter[i])) {
					// Same two-byte layout as the command opcode, peeked without moving the
					// cursor.
					this.eCode =  new byte[]{rawValue[i+iteratorRaw],rawValue[i+iteratorRaw+1]};
				}
			}
			this.egid = egidValue();
			this.eid = eidValue();
			logger.debug("EGID value : [" + formatByteValue(this.egid) + "] EID value : [" + formatByteValue(this.eid)
			+"]");
		}
	}
	/**
	 * Get the EGID value of the vendor specific packet
	 */
	private byte egidValue() {		
		// Same split as the OGF: the top six bits of the eCode high byte.
		return (byte) (0x3F & this.eCode[1] >> 2);
	}	
	/**
	 * Get the EID value of the vendor specific packet
	 */
	private byte eidValue() {
		return (byte) (0xFF & this.eCode[0]);
	}
	/**
	 * Analyse the header of the raw event: packet type, event code and length of parameters
	 */
	private void hciEventHeader () {
		// Byte 0 is the packet indicator, byte 1 the event code, byte 2 the parameter length, so
		// rawValue needs at least three bytes.
		this.packetType = EHCIPacketIndicator.getPacketIndicator(rawValue[0]);
		iteratorRaw++;
		this.eventCode = rawValue[1];
		iteratorRaw++; 
		this.lengthOfParameters = rawValue[2];
		// Masked to unsigned so a length byte of 0xC8 counts as 200, not -56.
		this.iteratorLengthOfParameters = rawValue[2] & 0xFF;
		iteratorRaw++;
	}

	/**
	 * Check out the parameters and how many.
	 */
	private void hciEventParameters() {
		for (int i=0;hciEventParameter != null && i<hciEventParameter.length; i++) {
			if ("Return_Parameters".equalsIgnoreCase(hciEventParameter[i])) {
				// This entry is not a real parameter; it only switches the constructor to read the
				// return parameters afterwards.
				this.returnParameter = true;				
			} else {				
				this.hciEventParameterList.add(EHciCmdParameters.valueOf(hciEventParameter[i]).getName());
				byte[] hciEventParameterRaw = new byte[EHciCmdParameters.valueOf(hciEventParameter[i]).getLength()];
				// Bytes are stored from the last index down, reversing wire order, so a
				// little-endian pair 0x0C 0xFC is stored as {0xFC, 0x0C}.
				for (int j= EHciCmdParameters.valueOf(hciEventParameter[i]).getLength(); j>0;j--) {
					hciEventParameterRaw[j-1] = rawValue[iteratorRaw];					
					iteratorRaw++;
					this.iteratorLengthOfParameters--;
				}
				this.hciEventValueList.add(hciEventParameterRaw);
				literalValue(EHciCmdParameters.valueOf(hciEventParameter[i]).getName(),hciEventParameterRaw);
				this.hciEventInfoList.add(EHciCmdParameters.valueOf(hciEventParameter[i]).getInfo());
				logger.debug(" Parameter name: " + hciEventParameter[i] +
						" - Value: " + byteToString(hciEventParameterRaw));
			}
		}
	}
	/**
	 * Return a list of parameters and his values from HCI_Cmd response
	 */
	private void returnEventParametersFromCommand() {	
		boolean continueReturnParamAcquisition = true;
		int lengthOfTable;
		// The loop stops when the list ends; the continue flag is never cleared in this method.
		for (int i=0;  this.returnParam != null && continueReturnParamAcquisition && i < this.returnParam.length ; i++) {			
			this.hciEventParameterList.add(EHciCmdParameters.valueOf(this.returnParam[i]).getName());
			// A parameter whose info is the unknown marker still gets a name, gets value {0} and
			// an info entry, but no literal entry.
			if (!EHciCmdParameters.PARAM_CODE_UNKNOW.name().equalsIgnoreCase(EHciCmdParameters.valueOf(this.returnParam[i]).getInfo())) {
				// Clamps the read to what the header says is left. Example: a 6-byte table entry
				// with 4 bytes left gives a 4-byte array.
				if ((EHciCmdParameters.valueOf(this.returnParam[i]).getLength() & 0xFF) > this.iteratorLengthOfParameters) {
					lengthOfTable = this.iteratorLengthOfParameters;
				} else {
					lengthOfTable = (EHciCmdParameters.valueOf(this.returnParam[i]).getLength() & 0xFF);
				}
				// A parameter cut off by a short event gets {0}, as in the asynchronous path.
				byte[] hciReturnParamRaw = (lengthOfTable != 0) ? new byte[lengthOfTable] : new byte[]{0};
				while(lengthOfTable>0) {
					// Stops reading at the end of rawValue or of the declared length; slots not
					// read stay 0.
					if (this.iteratorRaw < this.rawValue.length && this.iteratorLengthOfParameters > 0) {
						// Same reversed fill as the fixed parameters, so multi-byte values end up
						// most significant byte first.
						hciReturnParamRaw[lengthOfTable-1] = rawValue[this.iteratorRaw];
						this.iteratorRaw++;
						this.iteratorLengthOfParameters--;
						logger.debug("iterator raw :" + this.iteratorRaw + " - iterator Length of param:" + this.iteratorLengthOfParameters);
					}
					lengthOfTable--;
				}
				this.hciEventValueList.add(hciReturnParamRaw);
				literalValue(EHciCmdParameters.valueOf(this.returnParam[i]).getName(), hciReturnParamRaw);
				logger.debug("HCIEventPacket : - Value of return parameter: [" + 
						EHciCmdParameters.valueOf(this.returnParam[i]).name() + 
						"] - Index : [" + i +
						"] - Length : [" + (EHciCmdParameters.valueOf(this.returnParam[i]).getLength() & 0xFF) + 
						"] - Parameter value: [" + byteToString(hciReturnParamRaw) + "]" +
						" - Raw length: ["+ ((byte) this.rawValue.length & 0xFF) + 
						"] - Raw Value from UART: ["+ byteToString(this.rawValue) + "]");				
			} else {
				this.hciEventValueList.add(new byte[]{0});	
			}
			this.hciEventInfoList.add(EHciCmdParameters.valueOf(this.returnParam[i]).getInfo());
		}	
	}
	/**
	 * Return a list of parameters and values from asynchronous events
	 */
	private void returnEventAsynchronousParameters() {	
		boolean continueReturnParamAcquisition = true;
		int lengthOfTable;
		int nextSizeParam = 0;
		String nameOfParamSizing = null;
		byte[] hciReturnParamRaw;
		for (int i=0;  this.returnParam != null && continueReturnParamAcquisition && i < this.returnParam.length ; i++) {
			this.hciEventParameterList.add(EHciEventParameters.valueOf(this.returnParam[i]).getName());
			if (!EHciEventParameters.PARAM_CODE_UNKNOW.name().equalsIgnoreCase(EHciEventParameters.valueOf(this.returnParam[i]).getInfo())) {
				if ("Status".equalsIgnoreCase(EHciEventParameters.valueOf(this.returnParam[i]).getName())) {
					// Peeks at the status byte without moving the cursor; the byte is read again
					// below as the parameter's value.
					ErrorCode statusCode = new ErrorCode(0xFF & rawValue[this.iteratorRaw]);
					if ("Status".equalsIgnoreCase(EHciEventParameters.valueOf(this.returnParam[i]).getName()) && 
							!"SUCCESS".equalsIgnoreCase(statusCode.getErrorCode())) {
						// A failed status only logs a warning; the rest of the parameters are
						// still parsed.
						continueReturnParamAcquisition = true;
						logger.warn("!!! The status of return command is not success !!! ");
					}
				}
				// A length announced by the previous parameter overrides the table length once.
				// Example: a count byte of 5 makes the next parameter read 5 bytes.
				if (nameOfParamSizing != null) {
					lengthOfTable = nextSizeParam;
					nameOfParamSizing = null;
				} else if ((EHciEventParameters.valueOf(this.returnParam[i]).getLength() & 0xFF) > this.iteratorLengthOfParameters) {
					lengthOfTable = this.iteratorLengthOfParameters;
				} else {
					lengthOfTable = (EHciEventParameters.valueOf(this.returnParam[i]).getLength() & 0xFF);
				}
				// A zero length, from a count of 0 or from no bytes left, stores {0} so every
				// listed parameter keeps a value entry.
				if(lengthOfTable !=0 ){	
					hciReturnParamRaw = new byte[lengthOfTable];
					while(lengthOfTable>0) {
						if (this.iteratorRaw < this.rawValue.length && this.iteratorLengthOfParameters > 0) {
							hciReturnParamRaw[lengthOfTable-1] = rawValue[this.iteratorRaw];
							this.iteratorRaw++;
							this.iteratorLengthOfParameters--;
							logger.debug("iterator raw :" + this.iteratorRaw + " - iterator Length of param:" + this.iteratorLengthOfParameters);
						}
						lengthOfTable--;
					}
					this.hciEventValueList.add(hciReturnParamRaw);
					if (EHciEventParameters.valueOf(this.returnParam[i]).getSizingParam() != null) {
						// Index 0 is the last wire byte after the reversed fill, which is the
						// count itself when the sizing parameter is one byte.
						nextSizeParam = (hciReturnParamRaw[0] & 0xFF);
						nameOfParamSizing = EHciEventParameters.valueOf(this.returnParam[i]).getSizingParam();
					}
					literalValue(EHciEventParameters.valueOf(this.returnParam[i]).getName(), hciReturnParamRaw);
				} else {
					hciReturnParamRaw = new byte[]{0};
					this.hciEventValueList.add(hciReturnParamRaw);	
					literalValue(EHciEventParameters.valueOf(this.returnParam[i]).getName(), hciReturnParamRaw);
				}
				logger.debug("HCIEventPacket : - Value of return parameter: [" + 
						EHciEventParameters.valueOf(this.returnParam[i]).name() + 
						"] - Index : [" + i +
						"] - Length : [" + (EHciEventParameters.valueOf(this.returnParam[i]).getLength() & 0xFF) + 
						"] - Parameter value: [" + byteToString(hciReturnParamRaw) + "]" +
						" - Raw length: ["+ ((byte) this.rawValue.length & 0xFF) + 
						"] - Raw Value from UART: ["+ byteToString(this.rawValue) + "]");				
			} else {
				this.hciEventValueList.add(new byte[]{0});	
			}
			this.hciEventInfoList.add(EHciEventParameters.valueOf(this.returnParam[i]).getInfo());
		}		
	}
	/**
	 * Return the literal value of the parameter
	 * @param paramName: name of the parameter
	 * @param valueOfRaw: raw value of the parameter
	 */
	private void literalValue(String paramName, byte[] valueOfRaw) {
		// Status uses the HCI error-code table, the ATT error response uses the ATT table,
		// opcode-like parameters use the resolved name, and anything else uses LiteralValue.
		if (paramName.equals(EHciCmdParameters.STATUS.getName())) {
			this.hciEventLiteralList.add(new ErrorCode(valueOfRaw[0] & 0xFF).getErrorCode());
		} else if (EHciEventParameters.ERROR_CODE_RESP.getName().equalsIgnoreCase(paramName) ){
			this.hciEventLiteralList.add(new ErrorCodeATT(valueOfRaw[0] & 0xFF).getErrorCode());
		} else if (EHciCmdParameters.COMMAND_OPCODE.getName().equalsIgnoreCase(paramName)  || 
				EHciCmdParameters.ECODE.getName().equalsIgnoreCase(paramName)  || 
				EHciCmdParameters.SUBEVENT_CODE.getName().equalsIgnoreCase(paramName))  {
			this.hciEventLiteralList.add(this.commandOpcode);
		} else {
			// Only the first stored byte is looked up; LiteralValue gives "" for names or codes
			// not in its tables.
			this.hciEventLiteralList.add(new LiteralValue(paramName, valueOfRaw[0] & 0xFF).getLiteralValue());
		}		
	}
	/**
	 * Recover value describing the return value of the BLE command.
	 */
	private void eventIdentify() {		
		// The event code picks the EHCIEvents entry, and its parameter list decides which
		// extractor below finds the codes that key the tables.
		this.hciEvent = EHCIEvents.getEvent(this.eventCode);
		this.hciEventParameter = hciEvent.getEventParameters();
		if (hciEvent == EHCIEvents.HCI_LE_META_EVENT) {
			subEventCode();
		} else if (hciEvent == EHCIEvents.HCI_VENDOR_EVENT ) {
			eCode();
		} else {
			opCode();
		}	
		if (this.hciEvent == EHCIEvents.HCI_VENDOR_EVENT) {
			// Vendor events are grouped by EGID name and resolved by EGID and EID; an unknown
			// group only logs and leaves returnParam null.
			switch (EEGIDValue.getEGIDName(this.egid)) {
			case "L2CAP" :
				this.returnParam =  EL2CAPEvent.valueOf(EL2CAPEvent.getECodeName(this.egid,this.eid)).getEventParam();
				this.commandOpcode = EL2CAPEvent.getECodeName(this.egid,this.eid);
				break;
			case "GAP" :
				this.returnParam =  EGAPEvent.valueOf(EGAPEvent.getECodeName(this.egid,this.eid)).getEventParam();
				this.commandOpcode = EGAPEvent.getECodeName(this.egid,this.eid);
				break;
			case "HAL" :
				this.returnParam =  EHalEvent.valueOf(EHalEvent.getECodeName(this.egid,this.eid)).getEventParam();
				this.commandOpcode = EHalEvent.getECodeName(this.egid,this.eid);
				break;
			case "GATT" :
				this.returnParam =  EGATTEvent.valueOf(EGATTEvent.getECodeName(this.egid,this.eid)).getEventParam();
				this.commandOpcode = EGATTEvent.getECodeName(this.egid,this.eid);
				break;
			default:
				logger.info("!!!!!!!! WARNING !!!!!!! - " + EEGIDValue.getEGIDName(this.egid) + " - Controler not found");
				break;
			}
		} else if (this.hciEvent == EHCIEvents.HCI_LE_META_EVENT ) {
			// LE meta events are resolved by event code plus the sub-event code peeked earlier.
			this.returnParam =  EHCIEventsLeMeta.valueOf(EHCIEventsLeMeta.getEventName(this.eventCode, this.subEventCode)).
					getEventParameters();
			this.commandOpcode = EHCIEventsLeMeta.getEventName(this.eventCode, this.subEventCode);
		} 
		else if (this.ogf == EOFGValue.VENDOR_SPECIFIC_COMMANDS.getOGF()) {
			switch (ECGIDValue.getCGIDName(this.cgid)) {
			case "HAL" :
				this.returnParam =  EHalCmd.valueOf(EHalCmd.getOpCodeName(this.cgid,this.cid, this.bleStackVersion)).getEventParam();
				this.commandOpcode = EHalCmd.valueOf(EHalCmd.getOpCodeName(this.cgid,this.cid, this.bleStackVersion)).getName();
				break;
			case "GAP" :
				this.returnParam =  EGAPCmd.valueOf(EGAPCmd.getOpCodeName(this.cgid,this.cid, this.bleStackVersion)).getEventParam();
				this.commandOpcode = EGAPCmd.valueOf(EGAPCmd.getOpCodeName(this.cgid,this.cid, this.bleStackVersion)).getName();
				break;
			case "GATT" :
				this.returnParam =  EGATTCmd.valueOf(EGATTCmd.getOpCodeName(this.cgid,this.cid, this.bleStackVersion)).getEventParam();
				this.commandOpcode = EGATTCmd.valueOf(EGATTCmd.getOpCodeName(this.cgid,this.cid, this.bleStackVersion)).getName();
				break;
			case "L2CAP" :
				this.returnParam =  EL2CAPCmd.valueOf(EL2CAPCmd.getOpCodeName(this.cgid,this.cid, this.bleStackVersion)).getEventParam();
				this.commandOpcode = EL2CAPCmd.valueOf(EL2CAPCmd.getOpCodeName(this.cgid,this.cid, this.bleStackVersion)).getName();
				break;
			default:
				logger.warn("!!!!!!!! WARNING !!!!!!! - " + ECGIDValue.getCGIDName(this.cgid) + " - Controler not found");
				break;
			}
		} else {
			// Standard HCI commands are looked up by OGF and OCF for the given stack version.
			this.returnParam = EHciCmd.valueOf(EHciCmd.getOpCodeName(this.ogf, this.ocf, this.bleStackVersion)).getEventParam();
			this.commandOpcode = EHciCmd.valueOf(EHciCmd.getOpCodeName(this.ogf, this.ocf, this.bleStackVersion)).getName();
		}		
	}
	/**
	 * Method return a String from a byte[] value .
	 */
	private String byteToString(byte[] theByte) {
		// Concatenates signed decimal byte values with no separator, e.g. {0x0C, (byte) 0xFC}
		// gives "12-4"; used only for debug logs.
		StringBuilder bld = new StringBuilder();
		for( int i = 0;i<theByte.length;i++) {
			bld.append(theByte[i]);
		}
		return  bld.toString();
	}
	/** 
	 * Return 1 byte to 0x__ format.
	 * @param byteParam: byte parameter to convert in String
	 * @return String value
	 */
	private String formatByteValue(byte byteParam) {
		// With a byte argument, %02X prints the unsigned value, so (byte) 0xFC gives "0xFC".
		return String.format("0x%02X", byteParam);
	}
}
