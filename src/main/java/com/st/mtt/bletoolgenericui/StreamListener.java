/*
 * Turns events from data-treatment data streams into updates of a shared Model, always written
 * through setDataStream keyed by item name. The constructor creates the two inner listeners. The
 * item-changed listener dispatches on the stream id and copies named items into the model. The
 * item-sent listener copies result values and counters. For the command-line stream, each printed
 * line is matched against the head of the OT script manager's command queue to decide whether that
 * command finished, failed or is still printing, which sets SCRIPT_LINE_RESPONSE_DONE and pops the
 * queue. ACI log events also cancel the model's command timer for some command types and pass
 * Status values to the BLE script manager.
 */
package com.st.mtt.bletoolgenericui;

import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemChangedEvent;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemChangedListener;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemSentEvent;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemSentListener;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StreamListener {

	private static final Logger logger = LogManager.getLogger(StreamListener.class.getName());
	/**
	 * Used three ways: as the substring that marks a failed CLI line, as the status passed to
	 * changeStatus, and as the model key that receives the ACI Status result.
	 */
	private static final String ERROR = "Error";

	private final Model genericModel;

	protected DTDataStreamItemChangedListener dtItemChangedListener;
	protected DTDataStreamItemSentListener dtItemSentListener;

	// Script manager
	private Timer scriptWaitingDone;

	/**
	 * Both listeners are inner classes, so they share this instance's genericModel and timer
	 * field.
	 */
	public StreamListener(Model model) {
		this.genericModel = model;
		dtItemChangedListener = new DTItemChangedListener();
		dtItemSentListener = new DTItemSentListener();
	}

	/**
	 * length is the stream's item count, and integer division by the per-parameter item count
	 * gives the number of parameters. For example, a length three times that constant gives i = 0,
	 * 1, 2, and any leftover items are ignored. Keys are built as P<i>_<field>, for example
	 * P0_ACI_Value.
	 */
	protected void setDetails(int length, DTDataStream dataStream) {
		// ACI_Parameter is reset to empty before the loop. When length is below the constant, the
		// loop never runs and this reset is the only write.
		genericModel.setDataStream("ACI_Parameter", "");
		for (int i = 0; i < length / Constant.DATASTREAM_CMD_DETAILS_ACI_ITEM_NB; i++) {
			String value = dataStream.getStringValue("P" + i + "_" + "ACI_Parameter");
			genericModel.setDataStream("ACI_Parameter", value);
			value = dataStream.getStringValue("P" + i + "_" + "ACI_Value");
			genericModel.setDataStream("ACI_Value", value);
			value = dataStream.getStringValue("P" + i + "_" + "ACI_Literal");
			genericModel.setDataStream("ACI_Literal", value);
			value = dataStream.getStringValue("P" + i + "_" + "ACI_Info");
			genericModel.setDataStream("ACI_Info", value);
			value = dataStream.getStringValue("P" + i + "_" + "ACI_Min_value");
			genericModel.setDataStream("ACI_Min_value", value);
			value = dataStream.getStringValue("P" + i + "_" + "ACI_Max_value");
			genericModel.setDataStream("ACI_Max_value", value);
			value = dataStream.getStringValue("P" + i + "_" + "ACI_Default_value");
			genericModel.setDataStream("ACI_Default_value", value);
			value = dataStream.getStringValue("P" + i + "_" + "ACI_Picklist_values");
			genericModel.setDataStream("ACI_Picklist_values", value);
			value = dataStream.getStringValue("P" + i + "_" + "ACI_Is_enumerable");
			genericModel.setDataStream("ACI_Is_enumerable", value);
			value = dataStream.getStringValue("P" + i + "_" + "ACI_Is_editable");
			genericModel.setDataStream("ACI_Is_editable", value);
			value = dataStream.getStringValue("P" + i + "_" + "ACI_Need_check");
			genericModel.setDataStream("ACI_Need_check", value);
			value = dataStream.getStringValue("P" + i + "_" + "ACI_Escape_char");
			genericModel.setDataStream("ACI_Escape_char", value);
		}
	}

	/**
	 * class that is managing DataStream "dtDataStreamItemChanged" events and, corresponding callbacks
	 */
	public class DTItemChangedListener implements DTDataStreamItemChangedListener {

		@Override
		public void dtDataStreamItemChanged(DTDataStreamItemChangedEvent e) {
			// The event source is cast without a check, so a source that is not a DTDataStream
			// throws ClassCastException.
			DTDataStream dataStream = (DTDataStream) e.getSource();
			String dataStreamName = dataStream.getId();
			switch (dataStreamName) {
			case "CMD_LINE": {
				logger.info("COMMAND LINE datastream changed");
				String value = dataStream.getStringValue("CLI LINE");
				genericModel.setDataStream("CLI LINE", value);
				// Every line is mirrored to CLI LINE first. The queue logic only runs while a
				// scripted command is pending.
				if (!genericModel.getOTScriptManager().getCmdLineList().isEmpty()) {
					// The head stays in the queue until one of the branches below calls pollFirst,
					// so each later line is judged against the same command.
					String cmdOnGoing = genericModel.getOTScriptManager().getCmdLineList().peekFirst();
					if (cmdOnGoing.contains("coap")) {
						// start, stop and resource finish on ": Done", get finishes on "Received
						// coap response", a non-con put on "Received coap request" and a con put
						// on "Received coap response". The con check needs spaces on both sides,
						// so " non-con " does not match it, because '-' precedes "con". The last
						// three cases also require the line itself to contain "coap".
						if ((value.contains(": Done") && cmdOnGoing.contains("coap")
								&& (cmdOnGoing.contains("start") || cmdOnGoing.contains("stop")
										|| cmdOnGoing.contains("resource")))
								|| (value.contains("coap")
										&& genericModel.getOTScriptManager().getCmdLineList().peekFirst()
												.contains("get")
										&& value.contains("Received coap response"))
								|| (value.contains("coap")
										&& genericModel.getOTScriptManager().getCmdLineList().peekFirst()
												.contains("put")
										&& genericModel.getOTScriptManager().getCmdLineList().peekFirst()
												.contains(" non-con ")
										&& value.contains("Received coap request"))
								|| (value.contains("coap")
										&& genericModel.getOTScriptManager().getCmdLineList().peekFirst()
												.contains("put")
										&& genericModel.getOTScriptManager().getCmdLineList().peekFirst()
												.contains(" con ")
										&& value.contains("Received coap response"))) {
							// The order is to record the response, raise Done, then pop, so the
							// next command becomes the head only after Done is set.
							genericModel.getOTScriptManager().putCommandLineResponse(value);
							genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Done");
							genericModel.getOTScriptManager().getCmdLineList().pollFirst();
						} else if (value.contains(ERROR)) {
							// A failing line is recorded, the script status becomes Error, and the
							// command is still closed and popped so the script can move on.
							genericModel.getOTScriptManager().putCommandLineResponse(value);
							genericModel.getOTScriptManager().changeStatus(ERROR);
							genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Done");
							genericModel.getOTScriptManager().getCmdLineList().pollFirst();
						} else if ((value.contains("> " + cmdOnGoing) || value.equals(cmdOnGoing))) {
						} else {
							// Any other line is kept as partial output. The empty branch above
							// drops the echo of the command itself.
							genericModel.getOTScriptManager().putCommandLineResponse(value);
						}
						return;
					} else {
						// Error is checked before Done, so a line containing both counts as a
						// failure.
						if (value.contains(ERROR)) {
							genericModel.getOTScriptManager().putCommandLineResponse(value);
							genericModel.getOTScriptManager().changeStatus(ERROR);
							genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Done");
							genericModel.getOTScriptManager().getCmdLineList().pollFirst();
						} else if ((value.contains("Done") && !cmdOnGoing.contains("coap"))
								|| "reset".equals(cmdOnGoing)
								|| "factoryreset".equals(cmdOnGoing)) {
							// reset and factoryreset enter here on any line, with no Done needed,
							// because the condition above matches them by name.
							switch (cmdOnGoing) {
							case "reset":
							case "factoryreset":
								// The reset leaves the queue at its first line, so the lines the
								// device prints while it restarts end no other command. The Done
								// flag is deferred 150 ms on a daemon timer thread.
								genericModel.getOTScriptManager().getCmdLineList().pollFirst();
								// A new daemon Timer is made for each reset and replaces the
								// field, so the JVM can exit without waiting for it.
								scriptWaitingDone = new Timer(true);
								scriptWaitingDone.schedule(new TimerTask() {
									@Override
									public void run() {
										genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Done");
									}
								}, 150);
								break;
							default:
								// Done is set before the pop, the same order as the coap branch.
								genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Done");
								genericModel.getOTScriptManager().getCmdLineList().pollFirst();
								break;
							}
						} else if ((value.contains("version") && cmdOnGoing.contains("help"))) {
							// help completes on the first line containing "version".
							genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Done");
							genericModel.getOTScriptManager().getCmdLineList().pollFirst();
						} else {
							// The command is still running: Done is switched to Waiting and the
							// line is stored as output.
							genericModel.setDataStream("SCRIPT_LINE_RESPONSE_DONE", "Waiting");
							if ((value.contains("> " + cmdOnGoing) || value.equals(cmdOnGoing))) {
							} else if (value.contains("> ")) {
								// Prompt markers are removed with replace, which strips every "> "
								// in the line, not just a leading one.
								genericModel.getOTScriptManager()
										.putCommandLineResponse(value.replace("> ", ""));
							} else {
								genericModel.getOTScriptManager().putCommandLineResponse(value);
							}
						}
					}
				}
				break;
			}
			case "AVAILABLE_ACICMDS":
				logger.info("AVAILABLE ACI COMMANDS datastream changed");
				break;
			case "ACI_LOGS": {
				logger.info("ACI LOG datastream changed");
				// For these four command types an ACI log answers the pending command, so the
				// model's command timer is cancelled and then reset. A null timer only logs.
				if (genericModel.getCurrCmdIndex() == CommandType.GET_OTA_DEVICES_CMD.ordinal() ||
						genericModel.getCurrCmdIndex() == CommandType.FLASH_OTA_DEVICE_CMD.ordinal() ||
						genericModel.getCurrCmdIndex() == CommandType.CONFIGURE_OTA_DEVICE_CMD.ordinal() ||
						genericModel.getCurrCmdIndex() == CommandType.PEER_CONNECT_CMD.ordinal()) {

					if(genericModel.getDtCmdTimer() != null) {
						genericModel.getDtCmdTimer().cancel();
						genericModel.resetDtCmdTimer();
					} else {
						logger.info("Timer unexpected state / already disabled");
					}
				}
				int length = dataStream.listItemIds().length;
				// Five fixed items (Number, Time, Type, Raw, COM PORT) come first, and each
				// parameter adds four more.
				if (length >= 5) {
					String value = dataStream.getStringValue("Number");
					genericModel.setDataStream("Number", value);
					value = dataStream.getStringValue("Time");
					genericModel.setDataStream("Time", value);
					value = dataStream.getStringValue("Type");
					genericModel.setDataStream("Type", value);
					value = dataStream.getStringValue("Raw");
					genericModel.setDataStream("Raw", value);
					value = dataStream.getStringValue("COM PORT");
					genericModel.setDataStream("COM PORT", value);

					// With length = 5 + 4n, length / 4 - 1 equals n. For example, length 13 gives
					// 13 / 4 - 1 = 2, so P0 and P1.
					for (int i = 0; i < length / 4 - 1; i++) {
						value = dataStream.getStringValue("P" + i + "_" + "Parameter");
						// matches uses the whole string as a regular expression, so only a
						// parameter named exactly Status is picked. The Error key receives "true"
						// only when its value is exactly 0x00.
						if (value.matches("Status")) {
							value = dataStream.getStringValue("P" + i + "_" + "Value");
							genericModel.setDataStream(ERROR, Boolean.toString(value.matches("0x00")));
							genericModel.getBleScriptManager().putAciLogStatus(value);
							genericModel.getBleScriptManager().putAciLogData(dataStream.getStringValue("Raw"));
						}
					}
					// A second pass streams every parameter's four fields in index order, whether
					// or not it was a Status.
					for (int i = 0; i < length / 4 - 1; i++) {
						value = dataStream.getStringValue("P" + i + "_" + "Parameter");
						genericModel.setDataStream("Parameter", value);
						value = dataStream.getStringValue("P" + i + "_" + "Value");
						genericModel.setDataStream("Value", value);
						value = dataStream.getStringValue("P" + i + "_" + "Literal");
						genericModel.setDataStream("Literal", value);
						value = dataStream.getStringValue("P" + i + "_" + "Info");
						genericModel.setDataStream("Info", value);
						// For the three advertising commands, each parameter's Literal is also
						// sent to DATASTREAM_ADV_RESPONSE.
						if (genericModel.getCurrCmdIndex() == CommandType.ADVERTISING_ENABLE.ordinal() ||
								genericModel.getCurrCmdIndex() == CommandType.ADVERTISING_INIT_DEVICE.ordinal() ||
								genericModel.getCurrCmdIndex() == CommandType.ADVERTISING_SETUP.ordinal()) {
							value = dataStream.getStringValue("P" + i + "_" + "Literal");
							genericModel.setDataStream("DATASTREAM_ADV_RESPONSE", value);
						}
					}
				} else {
					logger.warn("Missing ACI LOG Number of parameters");
				}
				break;
			}
			case "ACICMD_DETAILS":
				logger.info("ACI COMMAND DETAILS datastream changed");
				// The full item count is passed, and setDetails divides it into parameters.
				setDetails(dataStream.listItemIds().length, dataStream);
				break;
			case "SCAN_SERVICES": {
				logger.info("SCAN SERVICES datastream changed");
				String value = dataStream.getStringValue("DEVICE_ID");
				genericModel.setDataStream("DEVICE_ID", value);
				break;
			}
			case "RX_RESULT": {
				logger.info("802154 RX datastream changed");
				break;
			}

			case "TX_RESULT": {
				logger.info("802154 TX datastream changed");
				break;
			}

			case "OTA_FLASH_PROGRESS": {
				logger.info("OTA Flash progress indication received");
				String value = dataStream.getStringValue("Flash_Progress");
				genericModel.setDataStream("Flash_Progress", value);
				break;
			}
			case "CMD_STREAM": {
				logger.info("802154 RX datastream changed");
				String value = dataStream.getStringValue("CMD LINE");
				genericModel.setDataStream("CMD LINE", value);
				break;
			}

			case "GATT_ATTRIBUTE_VALUE": {
				logger.info("GATT attribute value datastream changed");
				String handle = "";
				String attrValue = "";
				handle = dataStream.getStringValue("Attribute Handle");
				attrValue = dataStream.getStringValue("Attribute Value");
				// The model is notified only when both handle and value are non-empty. The empty
				// initialisers above are always overwritten.
				if ((!"".equals(attrValue)) && (!"".equals(handle))) {
					genericModel.notifyAttr(handle, attrValue);
				}
				break;
			}
			case "PEER_DISCONNECTION": {
				String value = dataStream.getStringValue("Connection_Handle");
				logger.info("Asynchronous Peer disconnection");
				// The connection handle string is passed on as read, with no emptiness check.
				genericModel.notifyDisconnect(value);
				break;
			}
			case "THREAD_CMD_LIST":
				logger.info("Open Thread command list datastream changed");
				// Sub-commands are cleared first and closed at the end with the "Last command
				// sent" marker, so the receiver can tell where one command's list ends.
				genericModel.setDataStream("DSI_THREAD_SUBCMD", "");
				String value = dataStream.getStringValue("DSI_THREAD_CMD_NAME");
				genericModel.setDataStream("DSI_THREAD_CMD_NAME", value);
				value = dataStream.getStringValue("DSI_THREAD_CMD_IS_GETTER");
				genericModel.setDataStream("DSI_THREAD_CMD_IS_GETTER", value);
				value = dataStream.getStringValue("DSI_THREAD_CMD_INFO");
				genericModel.setDataStream("DSI_THREAD_CMD_INFO", value);
				int length = dataStream.listItemIds().length;
				// Three fixed items precede the sub-commands, so length 5 reads
				// DSI_THREAD_SUBCMD_0 and DSI_THREAD_SUBCMD_1.
				for (int i = 0; i < length - 3; i++) {
					value = dataStream.getStringValue("DSI_THREAD_SUBCMD" + "_" + i);
					genericModel.setDataStream("DSI_THREAD_SUBCMD", value);
				}
				genericModel.setDataStream("DSI_THREAD_SUBCMD", "Last command sent");
				break;

			case "THREAD_CMD_PARAM":
				logger.info("Open Thread command param datastream changed");
				// length and value are the variables declared in the THREAD_CMD_LIST case. They
				// share the switch block's scope and are only assigned here, so putting braces
				// around that case would break this one.
				length = dataStream.listItemIds().length;
				genericModel.setDataStream("DSI_THREAD_CMD_PARAM_NAME", "");
				// Each parameter uses the constant's number of items, indexed by suffix. PICKLIST
				// is cleared once per parameter after its other fields.
				for (int i = 0; i < length / Constant.DATASTREAM_CMD_PARAM_ITEM_NB; i++) {
					value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_NAME" + "_" + i);
					genericModel.setDataStream("DSI_THREAD_CMD_PARAM_NAME", value);
					value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_TYPE" + "_" + i);
					genericModel.setDataStream("DSI_THREAD_CMD_PARAM_TYPE", value);
					value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_MIN" + "_" + i);
					genericModel.setDataStream("DSI_THREAD_CMD_PARAM_MIN", value);
					value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_MAX" + "_" + i);
					genericModel.setDataStream("DSI_THREAD_CMD_PARAM_MAX", value);
					value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_DEFAULT" + "_" + i);
					genericModel.setDataStream("DSI_THREAD_CMD_PARAM_DEFAULT", value);
					value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_OPTIONAL" + "_" + i);
					genericModel.setDataStream("DSI_THREAD_CMD_PARAM_OPTIONAL", value);
					value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_INFO" + "_" + i);
					genericModel.setDataStream("DSI_THREAD_CMD_PARAM_INFO", value);
					value = dataStream.getStringValue("DSI_THREAD_CMD_PARAM_CURRENT_VALUE" + "_" + i);
					genericModel.setDataStream("DSI_THREAD_CMD_PARAM_CURRENT_VALUE", value);
					genericModel.setDataStream("DSI_THREAD_CMD_PARAM_PICKLIST","");
				}
				break;

			default:
				logger.warn("Unknown Changed datastream Name: " + dataStreamName);
				break;
			}
		}
	}

	/**
	 * class that is managing DataStream "dtDataStreamItemSent" events and, corresponding callbacks
	 */
	public class DTItemSentListener implements DTDataStreamItemSentListener {

		@Override
		public void dtDataStreamItemSent(DTDataStreamItemSentEvent e) {

			// The item-sent listener dispatches on the stream id the same way and uses the same
			// unchecked cast.
			DTDataStream dataStream = (DTDataStream) e.getSource();
			String dataStreamName = dataStream.getId();
			switch (dataStreamName) {
			case "CCA_RESULT": {
				String value = dataStream.getStringValue("cca");
				genericModel.setDataStream("cca", value);
				break;
			}

			case "ED_RESULT": {
				String value = dataStream.getStringValue("ed");
				genericModel.setDataStream("ed", value);
				break;
			}

			case "LQI_RESULT": {
				String value = dataStream.getStringValue("lqi");
				genericModel.setDataStream("lqi", value);
				break;
			}

			case "AVAILABLE_ACICMDS": {
				logger.info("AVAILABLE ACI COMMANDS datastream changed");
				String value = dataStream.getStringValue("ACI commands name");
				genericModel.setDataStream("ACI commands name", value);
				break;
			}
			case "AVAILABLE_COM_PORTS": {
				logger.info("AVAILABLE COM PORTS datastream");
				String value = dataStream.getStringValue("List");
				genericModel.setDataStream("List", value);
				break;
			}

			case "TX_RESULT": {
				logger.info("802154 TX datastream sent");
				// Each TX counter and status is copied under its own item name, in a fixed order.
				String value = dataStream.getStringValue("nbOfTxComplete");
				genericModel.setDataStream("nbOfTxComplete", value);
				value = dataStream.getStringValue("nbOfTxCompleteButFailed");
				genericModel.setDataStream("nbOfTxCompleteButFailed", value);
				value = dataStream.getStringValue("nbOfTxWithCSMAFailed");
				genericModel.setDataStream("nbOfTxWithCSMAFailed", value);
				value = dataStream.getStringValue("nbOfTxTimeout");
				genericModel.setDataStream("nbOfTxTimeout", value);
				value = dataStream.getStringValue("lastTxResult");
				genericModel.setDataStream("lastTxResult", value);
				value = dataStream.getStringValue("continuousModeState");
				genericModel.setDataStream("continuousModeState", value);
				value = dataStream.getStringValue("result");
				genericModel.setDataStream("result", value);
				break;
			}

			case "RX_RESULT": {
				logger.info("802154 RX datastream sent");
				// RX results copy the last frame's LQI, the RSSI and the packet count.
				String value = dataStream.getStringValue("lqiLastFrame");
				genericModel.setDataStream("lqiLastFrame", value);
				value = dataStream.getStringValue("rssi");
				genericModel.setDataStream("rssi", value);
				value = dataStream.getStringValue("nbPacket");
				genericModel.setDataStream("nbPacket", value);
				break;
			}
			case "ACICMD_DETAILS":
			case "SCAN_SERVICES":
			case "OTA_FLASH_PROGRESS":
			case "CMD_LINE":
			case "ACI_LOGS":
			case "THREAD_CMD_LIST":
			case "THREAD_CMD_PARAM":
			case "GATT_ATTRIBUTE_VALUE":
			case "PEER_DISCONNECTION": {
				// These streams are handled on item change, so a sent event is only logged.
				logger.info("Datastream sent : " + dataStreamName);
				break;
			}

			default:
				// Ids not listed here only produce a warning, and the model is left unchanged.
				logger.warn("Unknown Sent datastream Name: " + dataStreamName);
				break;

			}

		}

	}

}
