package com.st.mtt.rfthreadplugin.dtcmd;

import com.google.gson.Gson;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.DeviceCmd.DeviceCmdId;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfcommonplugin.Parameter.ParameterId;
import com.st.mtt.rfthreadplugin.explorer.Link;
import com.st.mtt.rfthreadplugin.explorer.Network;
import com.st.mtt.rfthreadplugin.explorer.Router;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class managing the network explorer Datatreatment command: reads the router list, the board's
 * RLOC16 and address, then asks each router for its diagnostic (MAC address, children, links,
 * leader). The result is the Network as JSON; a board in no network gives
 * CMD_ERROR_DISCONNECTED.
 */
public class DtCmdExplorer extends DtCmdThreadAbstract {

	private static final Logger LOGGER = LogManager.getLogger(DtCmdExplorer.class.getName());

	/** Interface identifier of a routing locator, before its RLOC16 */
	private static final String RLOC_IID = ":0:ff:fe00:";

	private final Network network = new Network();

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {
		LOGGER.trace("BEGIN");
		dtCmdCurrent = currentDtCmd;
		sendNextCommand(null);
		LOGGER.trace("END");
	}

	@Override
	protected void sendNextCommand(DeviceCmdResult result) {
		switch (step) {
			case 0:
				send(DeviceCmdId.ROUTERLIST, ParameterId.ROUTERLIST);
				break;
			case 1:
				String routers = result.getParam(ParameterId.ROUTERLIST).getString();
				if (routers.isEmpty()) {
					sendError(ConstantsDef.CMD_ERROR_DISCONNECTED);
				} else {
					network.rList(routers + " ");
					send(DeviceCmdId.RLOC16, ParameterId.RLOC16);
				}
				break;
			case 2:
				network.rloc16(result.getParam(ParameterId.RLOC16).getString());
				send(DeviceCmdId.IPADDR, ParameterId.IPADDR);
				break;
			case 3:
				network.ipAddr(result.getParam(ParameterId.IPADDR).getString().split("\n")[0]);
				askDiagnostic(0);
				break;
			default:
				int routerIndex = step - 4;
				readDiagnostic(result, routerIndex);
				if (routerIndex + 1 < network.getRouterList().size()) {
					askDiagnostic(routerIndex + 1);
				} else {
					for (Router router : network.getRouterList()) {
						for (Link link : router.getLinkList()) {
							link.refreshTargetMacAddress();
						}
					}
					setResult(new Gson().toJson(network));
				}
				break;
		}
	}

	private void askDiagnostic(int routerIndex) {
		String address = network.getMeshPrefix() + RLOC_IID + network.getRouterList().get(routerIndex).getRloc16();
		send(DeviceCmdId.DIAGNOSTIC, ParameterId.UNDEF, new Parameter(ParameterId.IPADDR, address));
	}

	/**
	 * The MAC address comes first: the links of the router take it as their source address.
	 */
	private void readDiagnostic(DeviceCmdResult result, int routerIndex) {
		Parameter mac = result.getParam(ParameterId.MACEXTADDR);
		if (mac != null) {
			network.getRouterList().get(routerIndex).setMacExAddr(mac.getString());
		}
		Parameter children = result.getParam(ParameterId.CHILDREN);
		if (children != null) {
			network.childrenSetting(children.getString(), routerIndex);
		}
		Parameter links = result.getParam(ParameterId.LINKS);
		if (links != null) {
			network.linkSetting(links.getString(), routerIndex);
		}
		Parameter leader = result.getParam(ParameterId.LEADER);
		if (leader != null) {
			network.leaderSetting(leader.getString());
		}
	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdExplorer();
	}
}
