/*
 * Drives PeerDeviceBuilder through a whole connect-and-discover sequence. An ItfAciCmd records, as
 * upper-case hex, each command the builder asks to send, and answer feeds one event frame and
 * returns the builder's status. The test checks the commands requested, the status after each
 * step, and the services, characteristics and descriptors left in the peer device's profile.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bleservices.GATTCharacteristics;
import com.st.mtt.bleservices.GATTServices;
import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf.Status;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A whole profile discovery, answered with the events a device sends, and the GATT entries it
 * leaves in the profile.
 */
class PeerDeviceBuilderTest {

    /**
     * The index is the order of requests: 0 is the one made by takeOver.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * Only setAdditionnalCommand records anything; the other two methods return fixed values.
     */
    private final ItfAciCmd dtCmd = new ItfAciCmd() {
        @Override
        public List<AciCmd> getAciCommands() {
            return List.of();
        }

        @Override
        public void setAdditionnalCommand(AciCmd aciCmd) {
            sent.add(HexFormat.of().withUpperCase().formatHex(aciCmd.getRawValue()));
        }

        @Override
        public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
            return false;
        }
    };

    private Status answer(PeerDeviceBuilder builder, String hex) {
        // Frames are parsed as BLE_STACK_V3.
        return builder.nextAction(new AciResp(HexFormat.of().parseHex(hex), Version.BLE_STACK_V3)).getStatus();
    }

    @Test
    void discoveryFillsTheProfileWithServicesCharacteristicsAndDescriptors() {
        PeerDeviceBuilder builder = new PeerDeviceBuilder("0x665544332211", "0x00", "", dtCmd);
        // takeOver requests the first command at once, before any event.
        builder.takeOver();
        assertEquals("019CFC18D001D00100112233445566001400280000006400020002" + "00", sent.get(0));

        // A command status alone keeps the builder waiting; the connection complete event then
        // moves it on to the next command.
        assertEquals(Status.WAIT_MORE_EVENT, answer(builder, "040F0400019CFC"));
        assertEquals(Status.SEND_NEXT_CMD, answer(builder, "043E130100010800001122334455662800000064000" + "0"));
        // the handle learnt is the device's handle too
        assertEquals("0x0801", builder.getPeerDevice().getConnectionHandle());
        // The command requested after the connection.
        assertEquals("0112FD020108", sent.get(1));

        // services 0x0001-0x0005 (0x1800), 0x000C-0x0012 (0x180F), then the 128-bit OTA service
        answer(builder, "04FF120A0C0108060C010005000018" + "0C0012000F18");
        answer(builder, "04FF1A0A0C01081414" + "20002A00" + "8FE5B3D52E7F4A982A487ACC20FE0000");
        // A procedure complete event ends each discovery step with SEND_NEXT_CMD and a new
        // request.
        assertEquals(Status.SEND_NEXT_CMD, answer(builder, "04FF05100C010800"));
        assertEquals("0115FD0601080100FFFF", sent.get(2));
        // Set by the 128-bit service in the second event above.
        assertTrue(builder.isOtaServices());

        // characteristic 0x0002 (value 0x0003, 0x2A00), then the OTA reboot request one at 0x0021
        answer(builder, "04FF0D060C010807070200030300002A");
        answer(builder, "04FF1B060C01081515" + "2100042200" + "19ED82AEED214C9D4145228E11FE0000");
        assertEquals(Status.SEND_NEXT_CMD, answer(builder, "04FF05100C010800"));
        // Set by the 128-bit characteristic at 0x0021.
        assertTrue(builder.isOtaCharacteristics());

        // descriptors: the declaration 0x0021 (already known) and the configuration 0x0023
        answer(builder, "04FF0E040C01080108" + "21000328" + "23000229");
        // Ending the descriptor step requests a further command; sent.get(3) is not checked.
        assertEquals(Status.SEND_NEXT_CMD, answer(builder, "04FF05100C010800"));
        assertEquals("0193FC03010813", sent.get(4));
        // The disconnection complete event ends the sequence.
        assertEquals(Status.PEER_DISCONNECTION, answer(builder, "04050400010816"));

        List<String> entries = new ArrayList<>();
        // Each service line is followed by its characteristic lines, which start with a space.
        for (GATTServices service : builder.getPeerDevice().profile.getServices()) {
            entries.add(service.getUUID() + " " + service.getAttributeHandle() + "-" + service.getEndGroupHandle());
            for (GATTCharacteristics charac : service.getCharacteristicsList()) {
                entries.add(" " + charac.getUuidOfCharacteristics() + " " + charac.getCharHandle() + "/" + charac.getCharValueHandle()
                        + " descriptors " + charac.getDescriptorsList().size());
            }
        }
        // the profile puts each service found at its head
        assertEquals(List.of("0000FE20CC7A482A984A7F2ED5B3E58F 0020-002A",
                " 0000FE118E2245419D4C21EDAE82ED19 0021/0022 descriptors 1", "180F 000C-0012",
                "1800 0001-0005", " 2A00 0002/0003 descriptors 0"), entries);
        // The configuration descriptor found at 0x0023 becomes the CCCD handle of the OTA
        // characteristic.
        assertEquals("0023", builder.getPeerDevice().profile.getMyCharacteristicCCCDHandle("0000FE118E2245419D4C21EDAE82ED19"));

        // a 128-bit descriptor batch whose format is written in capitals: handle 0x0024
        builder.getPeerDevice().profile.addDescriptors("0x" + "0000FE128E2245419D4C21EDAE82ED19" + "0024", "0X02");
        // A format written "0X02" is accepted and adds a second descriptor to the first
        // characteristic of the head service.
        assertEquals(2, builder.getPeerDevice().profile.getServices().get(0).getCharacteristicsList().get(0).getDescriptorsList().size());
    }
}
