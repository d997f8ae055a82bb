package com.st.mtt.bletooljavafxui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.st.mtt.rfthreadplugin.explorer.Network;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.scene.Node;
import javafx.scene.control.Label;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The explorer view read from the explorer result (the Network as JSON, built here as the Thread
 * plugin builds it): routers, leader, children, links with their quality, the connected board,
 * and the devices gone since an earlier exploration.
 */
class MeshTabControllerTest {

    private static final String MAC_5 = "1111111111111111";
    private static final String MAC_12 = "2222222222222222";

    @BeforeAll
    static void startFx() {
        RfFx.start();
    }

    /**
     * Routers 5 and 12 (leader) linked both ways; router 5 has child 1 unless childless; the board
     * has this RLOC16.
     */
    private static String network(String rloc16, boolean withRouter12, boolean withChild) {
        Network network = new Network();
        network.rList(withRouter12 ? "5 12 " : "5 ");
        network.rloc16(rloc16);
        network.getRouterList().get(0).setMacExAddr(MAC_5);
        String routerMask = String.format("%016x", (1L << (63 - 5)) | (withRouter12 ? 1L << (63 - 12) : 0));
        if (withChild) {
            // one 3-byte child table entry: timeout and child id 1, mode
            network.childrenSetting("03" + "4001" + "0b", 0);
        }
        if (withRouter12) {
            network.getRouterList().get(1).setMacExAddr(MAC_12);
            // route entries in router id order; the high digit holds the link qualities out and in
            network.linkSetting(routerMask + "01" + "b1", 0);
            network.linkSetting(routerMask + "e1" + "01", 1);
            network.leaderSetting("0c");
        } else {
            network.leaderSetting("05");
        }
        return new Gson().toJson(network);
    }

    private static List<String> labels(MeshTabController tab, String styleClass) {
        List<String> texts = new ArrayList<>();
        for (Node node : tab.lookupAll("." + styleClass)) {
            texts.add(((Label) node).getText());
        }
        return texts;
    }

    private static int count(MeshTabController tab, String styleClass) {
        return tab.lookupAll("." + styleClass).size();
    }

    @Test
    void drawsRoutersLeaderChildrenLinksAndTheConnectedBoard() throws Exception {
        MeshTabController tab = RfFx.call(() -> {
            MeshTabController meshTab = new MeshTabController();
            meshTab.showNetwork(network("1400", true, true));
            return meshTab;
        });
        assertEquals(1, count(tab, "router"));
        assertEquals(1, count(tab, "leader"));
        assertEquals(1, count(tab, "child"));
        assertEquals(2, count(tab, "link"));
        assertEquals(List.of("2/3", "3/2"), labels(tab, "link-quality"));
        Set<Node> connected = tab.lookupAll(".connected");
        assertEquals(1, connected.size());
        assertTrue(connected.iterator().next().getStyleClass().contains("router"));

        // the board is the child of router 5
        RfFx.run(() -> tab.showNetwork(network("1401", true, true)));
        assertTrue(tab.lookupAll(".connected").iterator().next().getStyleClass().contains("child"));
    }

    @Test
    void devicesGoneAreKeptUntilTheyComeBack() throws Exception {
        MeshTabController tab = RfFx.call(() -> {
            MeshTabController meshTab = new MeshTabController();
            meshTab.showNetwork(network("1400", true, true));
            meshTab.showNetwork(network("1400", false, false));
            return meshTab;
        });
        List<ResidualDevice> gone = tab.getResidualDevices();
        assertEquals(List.of("Child 0x1401", "Leader 12"), gone.stream().map(ResidualDevice::getNickName).sorted().toList());
        assertTrue(gone.stream().anyMatch(device -> MAC_12.equals(device.getMacAddress())));
        assertEquals(2, count(tab, "residual"));
        assertEquals(0, count(tab, "link"));

        // still gone after another exploration, then back
        RfFx.run(() -> tab.showNetwork(network("1400", false, false)));
        assertEquals(2, tab.getResidualDevices().size());
        RfFx.run(() -> tab.showNetwork(network("1400", true, false)));
        assertEquals(List.of("Child 0x1401"), tab.getResidualDevices().stream().map(ResidualDevice::getNickName).toList());
        assertEquals(1, count(tab, "leader"));
    }
}
