package com.st.mtt.bletooljavafxui;

import com.google.gson.Gson;
import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.rfthreadplugin.explorer.Child;
import com.st.mtt.rfthreadplugin.explorer.Link;
import com.st.mtt.rfthreadplugin.explorer.Network;
import com.st.mtt.rfthreadplugin.explorer.Router;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tab of the Thread network explorer. The PAN id and the channel of the board are set here (the
 * channel needs a PAN id first, and starts the board's thread), and an exploration draws the
 * network the board is in from the result of the explorer command, the Network written as JSON:
 * the routers on a circle, the leader marked, the links between routers with their outgoing and
 * incoming quality (0 to 3) written near their source, the children around their router, and the
 * board the tool is connected to outlined. A device drawn by an earlier exploration and missing
 * from the last one stays drawn in grey at its last place, as a ResidualDevice, until it comes
 * back.
 */
public class MeshTabController extends AnchorPane {

    private static final Logger LOGGER = LogManager.getLogger(MeshTabController.class.getName());

    private static final String BTN_EXPLORE = "EXPLORE";
    private static final String BTN_STOP = "STOP";
    /** Centre of the drawing while the pane has no size yet. */
    private static final double CENTER_X = 450;
    private static final double CENTER_Y = 300;
    private static final double ROUTER_CIRCLE = 200;
    private static final double CHILD_CIRCLE = 70;
    private static final double ROUTER_RADIUS = 22;
    private static final double CHILD_RADIUS = 12;
    /** Where the quality of a link is written, as a share of the way from its source router. */
    private static final double QUALITY_POSITION = 0.3;
    private static final Color[] QUALITY_COLOURS = {Color.LIGHTGREY, Color.web("#d4007a"), Color.ORANGE,
        Color.web("#3cb44b")};

    @FXML
    public Button exploreButton;
    @FXML
    public TextField channelField;
    @FXML
    private TextField panidField;
    @FXML
    private Label panidLabel;
    @FXML
    private Label channelLabel;
    @FXML
    private Pane networkPane;

    private Controller controller;
    private ModelFx model;
    private boolean exploring = false;
    private Network network;
    /** Devices of the last exploration, by MAC address (the RLOC16 for a child). */
    private Map<String, ResidualDevice> shownDevices = new HashMap<>();
    private final Map<String, ResidualDevice> residualDevices = new LinkedHashMap<>();

    public MeshTabController() {
        final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/MeshTab.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            LOGGER.error("Could not Load MeshTab.fxml file" + exception);
        }
    }

    private final ChangeListener<String> panidListener = (observable, oldValue, newValue) -> {
        panidLabel.setText(newValue);
    };

    private final ChangeListener<String> channelListener = (observable, oldValue, newValue) -> {
        channelLabel.setText(newValue);
    };

    private final ChangeListener<String> explorerListener = (observable, oldValue, newValue) -> {
        if (!newValue.isEmpty()) {
            exploring = false;
            exploreButton.setText(BTN_EXPLORE);
            showNetwork(newValue);
        }
    };

    /**
     * Listens to the results of the board's PAN id, channel and explorer commands.
     */
    void init(Controller controller, ModelFx model) {
        this.controller = controller;
        this.model = model;
        ModelFx.panidResultPropty.addListener(panidListener);
        ModelFx.channelResultPropty.addListener(channelListener);
        ModelFx.explorerResultPropty.addListener(explorerListener);
    }

    void removeListeners() {
        ModelFx.panidResultPropty.removeListener(panidListener);
        ModelFx.channelResultPropty.removeListener(channelListener);
        ModelFx.explorerResultPropty.removeListener(explorerListener);
    }

    @FXML
    private void handlePanidBtn(ActionEvent event) {
        controller.panidConfig(model.getComPortSelected(), panidField.getText().trim());
    }

    @FXML
    private void handleChannelBtn(ActionEvent event) {
        controller.channelConfig(model.getComPortSelected(), channelField.getText().trim());
    }

    /**
     * Starts an exploration; pressed again before its result (or fired on its error), it is given
     * up.
     */
    @FXML
    private void handleExploreButton(ActionEvent event) {
        exploring = !exploring;
        exploreButton.setText(exploring ? BTN_STOP : BTN_EXPLORE);
        if (exploring) {
            controller.exploreThreadNetwork(model.getComPortSelected());
        }
    }

    /**
     * Reads the explorer result into the network and draws it.
     */
    void showNetwork(String result) {
        network = new Gson().fromJson(result, Network.class);
        networkPane.getChildren().clear();
        Map<String, ResidualDevice> devices = new HashMap<>();
        List<Router> routers = network.getRouterList();
        Map<Integer, double[]> routerPlaces = new HashMap<>();
        double centerX = (networkPane.getWidth() > 0) ? networkPane.getWidth() / 2 : CENTER_X;
        double centerY = (networkPane.getHeight() > 0) ? networkPane.getHeight() / 2 : CENTER_Y;
        for (int i = 0; i < routers.size(); i++) {
            double angle = 2 * Math.PI * i / routers.size() - Math.PI / 2;
            double distance = (routers.size() > 1) ? ROUTER_CIRCLE : 0;
            routerPlaces.put(routers.get(i).getID(), new double[] {centerX + distance * Math.cos(angle),
                centerY + distance * Math.sin(angle)});
        }
        for (Router router : routers) {
            double[] from = routerPlaces.get(router.getID());
            for (Link link : router.getLinkList()) {
                double[] to = routerPlaces.get(link.getIdDest());
                if (to != null) {
                    drawLink(from, to, link);
                }
            }
        }
        for (Router router : routers) {
            double[] place = routerPlaces.get(router.getID());
            List<Child> children = router.getChList();
            // away from the centre; above a lone router, whose name is written below it
            double outward = (routers.size() > 1) ? Math.atan2(place[1] - centerY, place[0] - centerX) : -Math.PI / 2;
            for (int j = 0; j < children.size(); j++) {
                Child child = children.get(j);
                double angle = outward + (j - (children.size() - 1) / 2.0) * Math.PI / 6;
                double x = place[0] + CHILD_CIRCLE * Math.cos(angle);
                double y = place[1] + CHILD_CIRCLE * Math.sin(angle);
                Line line = new Line(place[0], place[1], x, y);
                line.getStyleClass().add("child-link");
                line.setStroke(Color.GREY);
                networkPane.getChildren().add(line);
                String rloc16 = String.format("%04x", child.getParentId() << 10 | child.getID());
                boolean connected = network.getConnectedParentId() == router.getID()
                        && network.getConnectedId() == child.getID();
                String name = "Child 0x" + rloc16;
                drawDevice(x, y, CHILD_RADIUS, "child", Color.web("#39a9dc"), name, connected);
                devices.put("child " + rloc16, new ResidualDevice(x, y, "child " + rloc16, name));
            }
        }
        for (Router router : routers) {
            double[] place = routerPlaces.get(router.getID());
            boolean leader = router.getRole() == -1;
            boolean connected = network.getConnectedParentId() == -1 && network.getConnectedId() == router.getID();
            String mac = (router.getMacExAddr() != null) ? router.getMacExAddr() : "router " + router.getID();
            String name = (leader ? "Leader " : "Router ") + router.getID();
            drawDevice(place[0], place[1], ROUTER_RADIUS, leader ? "leader" : "router",
                    Color.web(leader ? "#d4007a" : "#002052"), name + "\n" + mac, connected);
            devices.put(mac, new ResidualDevice(place[0], place[1], mac, name));
        }
        for (Map.Entry<String, ResidualDevice> shown : shownDevices.entrySet()) {
            if (!devices.containsKey(shown.getKey())) {
                residualDevices.put(shown.getKey(), shown.getValue());
            }
        }
        residualDevices.keySet().removeAll(devices.keySet());
        for (ResidualDevice gone : residualDevices.values()) {
            drawDevice(gone.getX(), gone.getY(), CHILD_RADIUS, "residual", Color.LIGHTGREY,
                    gone.getNickName() + " (gone)\n" + gone.getMacAddress(), false);
        }
        shownDevices = devices;
    }

    private void drawLink(double[] from, double[] to, Link link) {
        Line line = new Line(from[0], from[1], to[0], to[1]);
        line.getStyleClass().add("link");
        line.setStroke(QUALITY_COLOURS[Math.min(link.getOQuality(), link.getIQuality())]);
        line.setStrokeWidth(3);
        Label quality = new Label(link.getOQuality() + "/" + link.getIQuality());
        quality.getStyleClass().add("link-quality");
        quality.setLayoutX(from[0] + (to[0] - from[0]) * QUALITY_POSITION);
        quality.setLayoutY(from[1] + (to[1] - from[1]) * QUALITY_POSITION);
        networkPane.getChildren().addAll(line, quality);
    }

    private void drawDevice(double x, double y, double radius, String kind, Color colour, String text,
            boolean connected) {
        Circle circle = new Circle(x, y, radius, colour);
        circle.getStyleClass().add(kind);
        if (connected) {
            circle.getStyleClass().add("connected");
            circle.setStroke(Color.web("#39a9dc"));
            circle.setStrokeWidth(5);
        } else if ("residual".equals(kind)) {
            circle.setStroke(Color.GREY);
            circle.getStrokeDashArray().addAll(4.0, 4.0);
        }
        Label label = new Label(connected ? text + "\n(connected)" : text);
        label.setLayoutX(x - radius);
        label.setLayoutY(y + radius + 2);
        networkPane.getChildren().addAll(circle, label);
    }

    /**
     * The network of the last exploration.
     */
    Network getNetwork() {
        return network;
    }

    /**
     * The devices seen by an earlier exploration and missing from the last one.
     */
    List<ResidualDevice> getResidualDevices() {
        return new ArrayList<>(residualDevices.values());
    }
}
