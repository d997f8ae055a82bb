/*
 * Maps a one-byte HCI event code to an enum constant that holds a short display name and an
 * ordered list of parameter names. Each name in a list is the name() string of an
 * EHciCmdParameters constant, given in the order the fields appear in the event payload. getEvent
 * is the lookup entry point: it scans the constants by code and returns EVT_LE_UNKNOW when no code
 * matches. getLiteral and getEventParameters then give the name and the field layout of the
 * matched event. Each constant is fixed when the enum class loads, and none of its fields is
 * changed afterwards.
 */
package com.st.mtt.bletoolaciprotocol;

public enum EHCIEvents {
    /**
     * Three fields in the order Status, Connection_Handle, Reason. Reason is listed even though it
     * matters only when Status reports success.
     */
    HCI_DISCONNECTION_COMPLETE_EVENT((byte)0x05,"Disconnection Complete","The Disconnection Complete event occurs when a connection is terminated.\n"
            +"The status parameter indicates if the disconnection was successful or not. The\n"
            +"reason parameter indicates the reason for the disconnection if the\n"
            +"disconnection was successful. If the disconnection was not successful, the\n"
            +"value of the reason parameter can be ignored by the Host. For example, this\n"
            +"can be the case if the Host has issued the Disconnect command and there was\n"
            +"a parameter error, or the command was not presently allowed, or a\n"
            +"Connection_Handle that didn’t correspond to a connection was given.\n"
            +"Note: When a physical link fails, one Disconnection Complete event will be\n"
            +"returned for each logical channel on the physical link with the corresponding\n"
            +"Connection_Handle as a parameter.",new String[]{
            EHciCmdParameters.STATUS.name(),
			EHciCmdParameters.CONNECTION_HANDLE.name(),
            EHciCmdParameters.REASON.name()}),
    /**
     * The comma after the last name is legal in a Java array initializer and adds no element, so
     * this list still has exactly three entries.
     */
    HCI_ENCRYPTION_CHANGE_EVENT((byte)0x08,"Encryption Change","The Encryption Change event is used to indicate that the change of the\nencryption mode has been completed. The Connection_Handle will be a\nConnection_Handle for an ACL connection and is used to identify the remote\ndevice. The Encryption_Enabled event parameter specifies the new\nEncryption_Enabled parameter for the Connection_Handle specified by the\nConnection_Handle event parameter. This event will occur on both devices to\nnotify the Hosts when Encryption has changed for all connections between the\ntwo devices. Note: This event shall not be generated if encryption is paused or\nresumed; during a role switch, for example.\n"
            +"The meaning of the Encryption_Enabled parameter depends on whether the\nHost has indicated support for Secure Connections in the\nSecure_Connections_Host_Support parameter. When\nSecure_Connections_Host_Support is ‘disabled’ or the Connection_Handle\nrefers to an LE link, the Controller shall only use Encryption_Enabled values\n0x00 (OFF) and 0x01 (ON). When Secure_Connections_Host_Support is\n‘enabled’ and the Connection_Handle refers to a BR/EDR link, the Controller\nshall set Encryption_Enabled to 0x00 when encryption is off, to 0x01 when\nencryption is on and using E0 and to 0x02 when encryption is on and using\nAES-CCM.",new String[]{
			EHciCmdParameters.STATUS.name(),
			EHciCmdParameters.CONNECTION_HANDLE.name(),
			EHciCmdParameters.ENCRYTION_ENABLED.name(),
    }),
    /**
     * Five fields. Version, Manufacturer_Name and Subversion follow Status and Connection_Handle,
     * so a reader that walks this list gets the three version values last.
     */
    HCI_READ_REMOTE_VERSION_INFORMATION_COMPLETE_EVENT((byte)0x0C,"Read Remote Version Information Complete","The Read Remote Version Information Complete event is used to indicate the\ncompletion of the process obtaining the version information of the remote\nController specified by the Connection_Handle event parameter. The\nConnection_Handle shall be for an ACL connection.\n"
            +"The Version event parameter defines the specification version of the BR/EDR\nor LE Controller. The Manufacturer_Name event parameter indicates the\nmanufacturer of the remote Controller. The Subversion event parameter is\ncontrolled by the manufacturer and is implementation dependent. The\nSubversion event parameter defines the various revisions that each version of\nthe Bluetooth hardware will go through as design processes change and errors\nare fixed. This allows the software to determine what Bluetooth hardware is\nbeing used and, if necessary, to work around various bugs in the hardware.\n"
            +"When the Connection_Handle is associated with a BR/EDR ACL-U logical link,\nthe Version event parameter shall be LMP VersNr parameter, the\nManufacturer_Name event parameter shall be the CompId parameter, and the\nSubversion event parameter shall be the LMP SubVersNr parameter.\n"
            +"When the Connection_Handle is associated with an LE-U logical link, the\nVersion event parameter shall be Link Layer VersNr parameter, the\nManufacturer_Name event parameter shall be the CompId parameter, and the\nSubversion event parameter shall be the SubVersNr parameter.",new String[]{
    		EHciCmdParameters.STATUS.name(),
            EHciCmdParameters.CONNECTION_HANDLE.name(),
    		EHciCmdParameters.VERSION.name(),
            EHciCmdParameters.MANUFACTURER_NAME.name(),
    		EHciCmdParameters.SUBVERSION.name()}),
    /**
     * There is no Status entry here, unlike Command Status. Everything after Command_Opcode is
     * grouped under RETURN_PARAMETERS, because its layout depends on which command the opcode
     * names.
     */
    HCI_COMMAND_COMPLETE_EVENT((byte)0x0E,"Command Complete","The Command Complete event is used by the Controller for most commands\nto transmit return status of a command and the other event parameters that are\nspecified for the issued HCI command.\n"
            +"The Num_HCI_Command_Packets event parameter allows the Controller to\nindicate the number of HCI command packets the Host can send to the\nController. If the Controller requires the Host to stop sending commands, the\nNum_HCI_Command_Packets event parameter will be set to zero. To indicate\nto the Host that the Controller is ready to receive HCI command packets, the\nController generates a Command Complete event with the Command_Opcode\nset to 0x0000 and the Num_HCI_Command_Packets event parameter set to 1\nor more. Command_Opcode 0x0000 is a special value indicating that this\nevent is not associated with a command sent by the Host. The Controller can\nsend a Command Complete event with Command Opcode 0x0000 at any time\nto change the number of outstanding HCI command packets that the Host can\nsend before waiting. See each command for the parameters that are returned\nby this event.",new String[]{
    		EHciCmdParameters.NUM_HCI_COMMAND_PACKETS.name(),
            EHciCmdParameters.COMMAND_OPCODE.name(),
    		EHciCmdParameters.RETURN_PARAMETERS.name()}),
    /**
     * Status comes first here, while Command Complete starts with Num_HCI_Command_Packets. Reading
     * one event with the other's list would shift every field by one.
     */
    HCI_COMMAND_STATUS_EVENT((byte)0x0F,"Command Status","The Command Status event is used to indicate that the command described by\nthe Command_Opcode parameter has been received, and that the Controller\nis currently performing the task for this command. This event is needed to\nprovide mechanisms for asynchronous operation, which makes it possible to\nprevent the Host from waiting for a command to finish. If the command cannot\nbegin to execute (a parameter error may have occurred, or the command may\ncurrently not be allowed), the Status event parameter will contain the\ncorresponding error code, and no complete event will follow since the\ncommand was not started. The Num_HCI_Command_Packets event\nparameter allows the Controller to indicate the number of HCI command\npackets the Host can send to the Controller. If the Controller requires the Host\nto stop sending commands, the Num_HCI_Command_Packets event\nparameter will be set to zero. To indicate to the Host that the Controller is ready\nto receive HCI command packets, the Controller generates a Command Status\nevent with Status 0x00 and Command_Opcode 0x0000 and the\nNum_HCI_Command_Packets event parameter set to 1 or more.\nCommand_Opcode 0x0000 is a special value indicating that this event is not\nassociated with a command sent by the Host. The Controller can send a\nCommand Status event with Command Opcode 0x0000 at any time to change\nthe number of outstanding HCI command packets that the Host can send\nbefore waiting.",new String[]{
			EHciCmdParameters.STATUS.name(),
			EHciCmdParameters.NUM_HCI_COMMAND_PACKETS.name(),
			EHciCmdParameters.COMMAND_OPCODE.name()}),
    /**
     * The list has a single entry, the hardware code reported by the controller.
     */
    HCI_HARDWARE_ERROR_EVENT((byte)0x10,"Hardware Error","The Hardware Error event is used to notify the Host that a hardware failure has\noccurred in the Controller.",new String[]{
    		EHciCmdParameters.HARDWARE_CODE.name()}),
    /**
     * The handle and the count repeat once per handle. With Number_of_Handles = 2, the event holds
     * two connection handles followed by two completed-packet counts, since HCI packs each array in
     * turn; the list names the fields of one handle, so only the first handle is read.
     */
    HCI_NUMBER_OF_COMPLETED_PACKETS_EVENT((byte)0x13,"Number Of Completed Packets","The Number Of Completed Packets event is used by the Controller to indicate\n" +
			"to the Host how many HCI Data Packets have been completed (transmitted or\n" +
			"flushed) for each Connection_Handle since the previous Number Of\n" +
			"Completed Packets event was sent to the Host. This means that the\n" +
			"corresponding buffer space has been freed in the Controller. Based on this\n" +
			"information, and the HC_Total_Num_ACL_Data_Packets and\n" +
			"HC_Total_Num_Synchronous_Data_Packets return parameter of the\n" +
			"Read_Buffer_Size command, the Host can determine for which\n" +
			"Connection_Handles the following HCI Data Packets should be sent to the\n" +
			"Controller. The Number Of Completed Packets event shall not specify a given\n" +
			"Connection_Handle before the Connection Complete event for the\n" +
			"corresponding connection or after an event indicating disconnection of the\n" +
			"corresponding connection. While the Controller has HCI data packets in its\n" +
			"buffer, it must keep sending the Number Of Completed Packets event to the\n" +
			"Host at least periodically, until it finally reports that all the pending ACL Data\n" +
			"Packets have been transmitted or flushed. The rate with which this event is\n" +
			"sent is manufacturer specific.",new String[]{
			EHciCmdParameters.NUMBER_OF_HANDLES.name(),
			EHciCmdParameters.CONNECTION_HANDLE.name(),
			EHciCmdParameters.HC_NUM_OF_COMPLETED_PACKETS.name()}),
    /**
     * The list has only Link_Type, which tells whether ACL or synchronous data caused the
     * overflow.
     */
    HCI_DATA_BUFFER_OVERFLOW_EVENT((byte)0x1A,"Data Buffer Overflow","This event is used to indicate that the Controller’s data buffers have been\noverflowed. This can occur if the Host has sent more packets than allowed.\nThe Link_Type parameter is used to indicate that the overflow was caused by\nACL or synchronous data.",new String[]{
    		EHciCmdParameters.LINK_TYPE.name()}),
    /**
     * Two fields, Status then Connection_Handle, the same prefix as the Disconnection Complete
     * list without Reason.
     */
    HCI_ENCRYPTION_KEY_REFRESH_COMPLETE_EVENT((byte)0x30,"Encryption Key Refresh Complete","The Encryption Key Refresh Complete event is used to indicate to the Host\n" +
			"that the encryption key was refreshed on the given Connection_Handle any\n" +
			"time encryption is paused and then resumed. The BR/EDR Controller shall\n" +
			"send this event when the encryption key has been refreshed due to encryption\n" +
			"being started or resumed.\n" +
			"If the Encryption Key Refresh Complete event was generated due to an\n" +
			"encryption pause and resume operation embedded within a change connection\n" +
			"link key procedure, the Encryption Key Refresh Complete event shall be sent\n" +
			"prior to the Change Connection Link Key Complete event.\n" +
			"If the Encryption Key Refresh Complete event was generated due to an\n" +
			"encryption pause and resume operation embedded within a role switch\n" +
			"procedure, the Encryption Key Refresh Complete event shall be sent prior to\n" +
			"the Role Change event.",new String[]{
			EHciCmdParameters.STATUS.name(),
			EHciCmdParameters.CONNECTION_HANDLE.name()
			}),
    /**
     * The description argument is empty. The payload is described only as a subevent code followed
     * by one block of return parameters, so the meaning of that block depends on the subevent
     * code.
     */
    HCI_LE_META_EVENT((byte)0x3E,"LE Meta Event","",new String[]{
    		EHciCmdParameters.SUBEVENT_CODE.name(),
    		EHciCmdParameters.RETURN_PARAMETERS.name()}),
    /**
     * As a Java byte, (byte)0xFF is -1. getEvent compares two bytes, so a caller must pass the raw
     * byte and not the int 255, which would not convert to byte without a cast.
     */
    HCI_VENDOR_EVENT((byte)0xFF,"Vendor Specific Event","",new String[]{
    		EHciCmdParameters.ECODE.name(),
    		EHciCmdParameters.RETURN_PARAMETERS.name()}),
    /**
     * Serves as the fallback from getEvent and has a null parameter list. Because its code is
     * 0x00, getEvent((byte)0x00) returns this constant by matching it, not through the fallback.
     */
    EVT_LE_UNKNOW((byte)0x00,"Event Unknow","",null);

	/**
	 * The HCI event code. Within this enum it is read only through event(), and no two constants
	 * share a value.
	 */
	private byte event;
    private String literal; //description
    private String info;
    /**
     * Null only for EVT_LE_UNKNOW, so a caller of getEventParameters must check for null before it
     * iterates.
     */
    private String[] eventParameters;

    /**
     * Keeps the code, the short name and the parameter array, and stores the array reference as
     * passed. getEventParameters returns that same array, so writing into it changes the list for
     * every later lookup.
     */
    private EHCIEvents(byte _event, String _literal, String _info, String _eventParameters[]){
        this.event = _event;
        this.literal = _literal;
        this.eventParameters= _eventParameters;
    }
    
    /**
     * Private, so it can be called only inside this enum; getEvent is its only caller.
     */
    private byte event(){
        return this.event;
    }

    /**
     * Returns the short name given as the second constructor argument, for example "Command
     * Complete" for code 0x0E.
     */
    public String getLiteral (){
        return this.literal;
    }
    
    /**
     * Returns the stored array itself, not a copy, and returns null for EVT_LE_UNKNOW.
     */
    public String[] getEventParameters(){
        return this.eventParameters;
    }

    //Return the enum correspondent of byte code of the event
    public static EHCIEvents getEvent(byte _event){
        // Scans the constants in declaration order. The codes are all distinct, so at most one
        // constant can match: 0x0E gives HCI_COMMAND_COMPLETE_EVENT and 0x3E gives
        // HCI_LE_META_EVENT.
        for(EHCIEvents index : EHCIEvents.values())
            if(index.event()==_event)
                return index;
        // Reached for any code with no constant, such as 0x42. The caller gets the same constant
        // it would get for 0x00, so the two cases cannot be told apart.
        return EVT_LE_UNKNOW;
    }
}
