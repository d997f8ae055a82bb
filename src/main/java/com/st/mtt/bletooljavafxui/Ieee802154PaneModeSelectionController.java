/*
 * Shows a JavaFX pane that loads its own FXML layout, lets the user pick a TX, RX or PER test, and
 * swaps the matching sub-pane into rfTestAnchor. The radio handlers only record the choice in step
 * and testModetxt; handleSelectTestModeBtn then builds the sub-pane and sets which result fields,
 * charts and containers are visible. Static ModelFx properties feed listeners registered in
 * initialize, and the shared transition property drives manageControls, which locks and unlocks
 * controls as the DUT, tester and test state change. Sub-panes call back into the public setters
 * and the initiateChart methods to push measurements, which end up in text fields, large labels
 * and chart series. Nearly every UI change is posted through Platform.runLater, and
 * removeListeners detaches this pane and its current sub-pane from the transition property.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Side;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ScatterChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Ieee802154PaneModeSelectionController extends Ieee802154Pane implements Initializable {

	private static final Logger LOGGER = LogManager.getLogger(Ieee802154PaneModeSelectionController.class.getName());

	// Select Test Mode Labels
	@FXML
	private Label rfTestArianeLabel;
	@FXML
	private Label rfTestArianeModeLabel;
	@FXML
	private Label rfTestArianeTesterLabel;
	@FXML
	private Label rfTestArianeDutLabel;
	@FXML
	private Label rfTestAraineSettingLabel;
	@FXML
	private AnchorPane rfTestAnchor;
	@FXML
	private BorderPane testModePane;
	@FXML
	private RadioButton txRadioBtn;
	@FXML
	private RadioButton rxRadioBtn;
	@FXML
	private RadioButton advRadioBtn;
	@FXML
	private Label selectTestModeLbl;
	@FXML
	private Button testModeBtn;

	// Tool Title Pane
	@FXML
	private BorderPane testTitlePane;
	@FXML
	private TextField lqiValue;
	@FXML
	private TextField rssiValue;
	@FXML
	private TextField nbPacket;

	// Rx Measurements
	@FXML
	private TextField lqiRXValue;
	@FXML
	private TextField rssiRXValue;
	@FXML
	private TextField nbRXPacket;

	// Tool Title Pane Labels
	@FXML
	private TextField perTextField;
	@FXML
	private Label perLbl;
	@FXML
	private Label channelTestedLbl;
	@FXML
	private ProgressIndicator testProgressIcon;
	@FXML
	private Label testProgressIconLbl;
	@FXML
	private ImageView largeDisplayGraphIcon;

	// measurements pane elements
	@FXML
	private StackPane measurementStackPane;
	@FXML
	private BorderPane lqiMeasContainer;
	@FXML
	private BorderPane edMeasContainer;
	@FXML
	private BorderPane ccaMeasContainer;
	@FXML
	private VBox rssiLQIContainer;
	@FXML
	private BorderPane rssiLQIGridPane;
	@FXML
	private BorderPane largeDispaly;
	@FXML
	private BorderPane graphPane;

	@FXML
	private Label largeLqiLbl;
	@FXML
	private Label largeRssiLbl;
	@FXML
	private Label largePerLbl;
	@FXML
	private Label largeDisplayLbl;
	@FXML
	private Label largeChannelbl1;
	@FXML
	private Label previousScreenLbl;
	@FXML
	private Label nextScreenLbl;

	@FXML
	private TextArea rxLogWindow;

	// Tx mode screen elements
	@FXML
	private TextArea txResultTextArea;
	@FXML
	private TextField nbOfTXComplete;
	@FXML
	private TextField nbOfTxFailed;
	@FXML
	private TextField nbOfCSMAFaled;
	@FXML
	private TextField nbOfTxPacketTimeout;
	@FXML
	private TextField lastTxResult;
	@FXML
	private TextField continuousModeState;
	@FXML
	private TextField result;
	@FXML
	private Label labelNbOfTxComplete;
	@FXML
	private Label labelNbOfTXFailed;
	@FXML
	private Label labelNbOfCSMAFailed;
	@FXML
	private Label labelNbOfTxTimeout;
	@FXML
	private Label labelLastTxResult;
	@FXML
	private Label labelContinuousModeState;
	@FXML
	private Label labelResult;
	@FXML
	private Label labelLQI;
	@FXML
	private Label labelED;
	@FXML
	private Label labelCCA;

	@FXML
	private GridPane txResultGridPane;
	@FXML
	private BorderPane txResultPane;

	/**
	 * Step titles passed to the PER pane's goBack by the breadcrumb handlers to choose which
	 * configuration step to return to.
	 */
	protected static final String PANE_CONNECT_TESTER = "Connect tester";
	protected static final String PANE_CONFIGURE_TESTER = "Configure tester";
	protected static final String PANE_CONFIGURE_DUT = "Configure Device Under Test (DUT)";
	protected static final String PANE_CONFIGURE_PARAM = "Configure Additionnal Settings";

	protected static final String BTN_CONFIGURE_TESTER = "CONFIGURE TESTER";
	protected static final String BTN_CONFIGURE_DUT = "CONFIGURE DUT";
	protected static final String BTN_CONFIGURE_PARAM = "CONFIGURE PARAM";
	protected static final String BTN_START_TEST = "START TEST";
	protected static final String BTN_STOP_TEST = "STOP TEST";
	protected static final String BTN_CONNECT = "CONNECT";
	protected static final String BTN_DISCONNECT = "DISCONNECT";

	/**
	 * Created by initiateChart and set to null when RX mode is selected; addDataToSerie skips a
	 * null series, so PER, RSSI and LQI values that arrive before a chart exists are dropped.
	 */
	private XYChart.Series rssiSerie;
	private XYChart.Series perSerie;
	private XYChart.Series lqiSerie;
	/**
	 * Created by initiateChartOfReceiverTest and fed by setLqi, setED and setCCA; getSerieName
	 * reports its name.
	 */
	private XYChart.Series rxSerie;
	
	private static final String RF_TEST_EXTENSION_DESC = "Test Files";
	private static final String RF_TEST_EXTENSION_VAL = "*.csv";
	private static final String USER_HOME = "user.home";

	/**
	 * Possible values of step; setRssi, setLqiLastFrame and addDataToSerie compare against them
	 * with equals to choose target fields and the x-axis value.
	 */
	static final String TX_TEST = "TX_TEST";
	static final String RX_TEST = "RX_TEST";
	static final String PER_TEST = "PER_TEST";
	static final String CHANNEL_PREFIX = "Channel ";

	/**
	 * Set together with step by the radio handlers and shown in the mode breadcrumb when the
	 * selection is confirmed; both start in the TX state to match the default.
	 */
	private String testModetxt = "Transmitter (TX)";
	private String step = TX_TEST;

	private Controller controller;
	private ModelFx modelFx;
	/**
	 * Sub-pane of the selected test mode; null until a mode is confirmed and again after
	 * handleChangeTestMode, and dereferenced by several transitions in manageControls.
	 */
	private Ieee802154Pane currentRFPanelBox = null;

	/**
	 * Created on first recording and reused, so later save dialogs open in the folder of the last
	 * chosen report.
	 */
	private FileChooser rfReportFileChooser;
	private File rfReportFile;

	private Image barsIcon = new Image("styles/bars-solid.png");
	private Image barChartIcon = new Image("styles/chart-bar-solid.png");
	private Image arrowsAltIcon = new Image("styles/arrows-alt-solid.png");

	/**
	 * Bound to label fonts in the constructor's deferred block and recomputed from pane widths by
	 * the listeners in initialize, so the labels resize with the window.
	 */
	private ObjectProperty<Font> bigFontValueProp = new SimpleObjectProperty<Font>(Font.getDefault());
	private ObjectProperty<Font> mediumFontValueProp = new SimpleObjectProperty<Font>(Font.getDefault());
	private Number widthOfChart;
	private ObservableValue<Number> widthOfMeas;
	/**
	 * Cap on points per series: once a series holds 150 points the oldest is removed before each
	 * add, keeping it at 150.
	 */
	private static final int MAXDATAPERSERIES = 150;

	// chart
	private ChartMultiAxes chart;
	/**
	 * Maps each toggle icon to the stack-pane child it reveals; lookups compare images by
	 * identity, so only these exact Image instances match.
	 */
	private Map<Image, Node> measStackPaneMap;
	/**
	 * Index order of the toggle icons, which updateButtonImage cycles through: bar chart (0),
	 * arrows (1), bars (2), then back to 0.
	 */
	private final Map<Integer, Image> buttonStackPaneMap;
	/**
	 * Measurement names in the order the previous and next arrows step through: PER (0), RSSI (1),
	 * LQI (2).
	 */
	private final Map<Integer, String> largeMeasScrollMap;
	static final boolean RESET_IS_AVAILABLE = false;

	private final FXMLController mainFxmlCtrl;

	/**
	 * Held in a field so removeListeners can detach the same instance; valueOf throws
	 * IllegalArgumentException for a string that is not an enumTransitions constant name.
	 */
	private ChangeListener<String> transitionProptyListener = new ChangeListener<String>() {

		// manage ui
		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			manageControls((ModelAbstract.enumTransitions.valueOf(newValue)));
		}
	};

	/**
	 * Builds the test mode selection pane and loads its FXML layout.
	 * 
	 * @param mainController   main FXML controller
	 * @param parentController application controller
	 * @param model            model of the application
	 * @param rfPanelBox       pane holding the test mode selection
	 */
	public Ieee802154PaneModeSelectionController(FXMLController mainController,
			com.st.mtt.bletoolgenericui.Controller parentController, ModelFx model, BorderPane rfPanelBox) {
		
		// Built before the FXML is loaded; the icon fields they reference are already initialised
		// because field initialisers run before this constructor body.
		buttonStackPaneMap = new HashMap<Integer, Image>();
		largeMeasScrollMap = new HashMap<Integer, String>();
		buttonStackPaneMap.put(0, barChartIcon);
		buttonStackPaneMap.put(1, arrowsAltIcon);
		buttonStackPaneMap.put(2, barsIcon);
		largeMeasScrollMap.put(0, "PER");
		largeMeasScrollMap.put(1, "RSSI");
		largeMeasScrollMap.put(2, "LQI");

		this.modelFx = model;
		this.testModePane = rfPanelBox;
		mainFxmlCtrl = mainController;
		// Passing this as both root and controller means load() injects the @FXML fields and then
		// calls initialize on this instance.
		final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/Ieee802154PaneModeSelection.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);

		try {
			// Loading runs initialize, so controller is still null during initialize; if loading
			// fails the error is logged, controller stays null and construction carries on.
			fxmlLoader.load();

			this.controller = parentController;
		} catch (IOException exception) {
			LOGGER.error("Could not Load Ieee802154PaneModeSelection.fxml file" + exception);
		}
		
		
		// Deferred so the labels have been placed in a scene by the time it runs, since getScene()
		// is dereferenced. Each value label's preferred width tracks a tenth of the scene width,
		// for example 100 px in a 1000 px scene.
		Platform.runLater(() -> {
			largePerLbl.fontProperty().bind(bigFontValueProp);
			largeRssiLbl.fontProperty().bind(bigFontValueProp);
			largeLqiLbl.fontProperty().bind(bigFontValueProp);
			
			labelLQI.fontProperty().bind(mediumFontValueProp);
			labelED.fontProperty().bind(mediumFontValueProp);
			labelCCA.fontProperty().bind(mediumFontValueProp);
			
			labelLQI.prefWidthProperty().bind(labelLQI.getParent().getScene().widthProperty().multiply(0.1));
			labelED.prefWidthProperty().bind(labelED.getParent().getScene().widthProperty().multiply(0.1));
			labelCCA.prefWidthProperty().bind(labelCCA.getParent().getScene().widthProperty().multiply(0.1));
		});
		
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// Called by the FXMLLoader once every @FXML field has been injected.
		channelTestedLbl.setVisible(true);
		testProgressIconLbl.setText("");
		// Registers on a static property shared with other panes; removeListeners is the matching
		// detach.
		ModelFx.transitionPropty.addListener(transitionProptyListener);
		largeDisplayGraphIcon.setImage(barChartIcon);
		largeDisplayGraphIcon.setVisible(false);
		// Identity-keyed icon to node map used by updateMeasStackPane, built here because the
		// target nodes exist only after injection.
		measStackPaneMap = new HashMap<Image, Node>();
		measStackPaneMap.put(barChartIcon, rssiLQIGridPane);
		measStackPaneMap.put(arrowsAltIcon, graphPane);
		measStackPaneMap.put(barsIcon, largeDispaly);

		// Tx mode screen listeners
		ModelFx.nbOfTxPacket.addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> nbOfTXComplete.setText(newValue));
		});

		ModelFx.nbOfTxPacketFailed.addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> nbOfTxFailed.setText(newValue));
		});

		ModelFx.nbOfCSMAFailed.addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> nbOfCSMAFaled.setText(newValue));
		});

		ModelFx.nbOfTxPacketTimeout.addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> nbOfTxPacketTimeout.setText(newValue));
		});

		ModelFx.lastTxResult.addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> lastTxResult.setText(newValue));
		});

		ModelFx.continuousModeState.addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> continuousModeState.setText(newValue));
		});

		ModelFx.result.addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> result.setText(newValue));
		});
		// These setters do their own runLater posting, so the listeners call them directly.
		ModelFx.lqiProperty.addListener((observable, oldValue, newValue) -> {
			setLqi(newValue);
		});
		ModelFx.edProperty.addListener((observable, oldValue, newValue) -> {
			setED(newValue);
		});
		ModelFx.ccaProperty.addListener((observable, oldValue, newValue) -> {
			setCCA(newValue);
		});
		ModelFx.cmdLinePropty.addListener((observable, oldValue, newValue) -> {
			setCmdLine(newValue);
		});

		// Large measurement font is a sixth of the stack-pane width, for example 100 for a 600 px
		// pane.
		measurementStackPane.widthProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observableValue, Number oldWidth, Number newWidth) {
				bigFontValueProp.set(Font.font(newWidth.doubleValue() / 6));
			}

		});

		// Medium font is (width - 1) / 20 of the title pane, for example 50 for a 1001 px pane.
		testTitlePane.widthProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observableValue, Number oldSceneWidth,
					Number newSceneWidth) {
				mediumFontValueProp.set(Font.font((newSceneWidth.doubleValue() - 1) / 20));
			}

		});

		// Shows the RX log window and lets its vertical scroll bar appear only when the text
		// overflows.
		Platform.runLater(() -> {
			rxLogWindow.setVisible(true);
			rxLogWindow.setStyle("-fx-vbar-policy : as-needed;");
		});
	}

	@Override
	public Ieee802154Pane getCurrentRFPanelBox() {
		return currentRFPanelBox;
	}

	/**
	 * Precondition: the current sub-pane must be the PER pane, as the cast requires it; a null
	 * event makes this do nothing. After stepping back, the transition property is set, which also
	 * triggers manageControls.
	 */
	@FXML
	private void handleBacktoSelectMode(MouseEvent event) {
		if (event != null) {
			((Ieee802154PaneAdvController) currentRFPanelBox).goBack(PANE_CONNECT_TESTER);
			ModelFx.transitionPropty.setValue(ModelAbstract.enumTransitions.TESTER_CONNECTION.name());
		}
	}

	@FXML
	private void handleBackToConfigDut(MouseEvent event) {
		if (event != null) {
			((Ieee802154PaneAdvController) currentRFPanelBox).goBack(PANE_CONFIGURE_DUT);
			ModelFx.transitionPropty.setValue(ModelAbstract.enumTransitions.CONFIGURE_DUT.name());
		}
	}

	@FXML
	private void handleBacktoConfigTester(MouseEvent event) {
		if (event != null) {
			((Ieee802154PaneAdvController) currentRFPanelBox).goBack(PANE_CONFIGURE_TESTER);
			ModelFx.transitionPropty.setValue(ModelAbstract.enumTransitions.CONFIGURE_TESTER.name());
		}
	}

	/**
	 * Returns to mode selection only when neither a TX nor an RX test is running and the tester is
	 * not open; otherwise the click is ignored.
	 */
	@FXML
	private void handleTestModeClick(MouseEvent event) {
		if (!ModelFx.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_TX.name())
				&& !ModelFx.transitionPropty.getValue().equals(ModelAbstract.enumTransitions.START_RX.name())) {
			if (!modelFx.isTesterOpenned()) {
				handleChangeTestMode(event);
			}
		}
	}

	// radio buttons
	@FXML
	private void handleTXRadioBtn(ActionEvent event) {
		// The three radio buttons are kept mutually exclusive by hand here; nothing is built until
		// the select button is pressed.
		txRadioBtn.setSelected(true);
		rxRadioBtn.setSelected(false);
		advRadioBtn.setSelected(false);

		testModetxt = "Transmitter (TX)";
		step = TX_TEST;
	}

	@FXML
	private void handleRXRadioBtn(ActionEvent event) {
		rxRadioBtn.setSelected(true);
		txRadioBtn.setSelected(false);
		advRadioBtn.setSelected(false);

		testModetxt = "Receiver (RX)";
		step = RX_TEST;
	}

	@FXML
	private void handleAdvRadioBtn(ActionEvent event) {
		advRadioBtn.setSelected(true);
		rxRadioBtn.setSelected(false);
		txRadioBtn.setSelected(false);

		testModetxt = "Packet Error Rate (PER)";
		step = PER_TEST;
	}

	/**
	 * Hides the mode selection, shows the result area, and builds a new sub-pane for the chosen
	 * step; the previous sub-pane is replaced in rfTestAnchor at the end. The sub-pane's flags
	 * decide which result containers are shown.
	 */
	@FXML
	private void handleSelectTestModeBtn(ActionEvent event) {
		testModePane.setVisible(false);
		testTitlePane.setVisible(true);
		rfTestArianeModeLabel.setText("> " + testModetxt);
		switch (step) {
		case TX_TEST:
			rssiLQIGridPane.setVisible(false);
			channelTestedLbl.setVisible(false);
			measurementStackPane.setVisible(false);
			txResultGridPane.setVisible(true);
			largeDisplayGraphIcon.setVisible(false);
			largeDisplayGraphIcon.setMouseTransparent(true);
			perTextField.setVisible(false);
			perLbl.setVisible(false);
			// A new transmitter pane is built on each selection; its isFrameMode flag decides
			// whether the TX counters and their labels are shown.
			currentRFPanelBox = new Ieee802154PaneTransmitterController(controller, this, modelFx);
			txResultPane.setVisible(currentRFPanelBox.isFrameMode());
			nbOfTXComplete.setVisible(currentRFPanelBox.isFrameMode());
			nbOfTxFailed.setVisible(currentRFPanelBox.isFrameMode());
			nbOfCSMAFaled.setVisible(currentRFPanelBox.isFrameMode());
			nbOfTxPacketTimeout.setVisible(currentRFPanelBox.isFrameMode());
			lastTxResult.setVisible(currentRFPanelBox.isFrameMode());
			continuousModeState.setVisible(currentRFPanelBox.isFrameMode());
			result.setVisible(currentRFPanelBox.isFrameMode());
			labelNbOfTxComplete.setVisible(currentRFPanelBox.isFrameMode());
			labelNbOfTXFailed.setVisible(currentRFPanelBox.isFrameMode());
			labelNbOfCSMAFailed.setVisible(currentRFPanelBox.isFrameMode());
			labelNbOfTxTimeout.setVisible(currentRFPanelBox.isFrameMode());
			labelLastTxResult.setVisible(currentRFPanelBox.isFrameMode());
			labelContinuousModeState.setVisible(currentRFPanelBox.isFrameMode());
			labelResult.setVisible(currentRFPanelBox.isFrameMode());
			lqiMeasContainer.setVisible(currentRFPanelBox.isLQI());
			edMeasContainer.setVisible(currentRFPanelBox.isED());
			ccaMeasContainer.setVisible(currentRFPanelBox.isCCA());
			rssiLQIContainer.setVisible(currentRFPanelBox.isPER());
			setRfTestBreadcrumbsModeLabel(true);
			LOGGER.info("TX test selected");

			break;

		case RX_TEST:
			rssiLQIGridPane.setVisible(false);
			txResultGridPane.setVisible(false);
			channelTestedLbl.setVisible(false);
			// Makes the grid pane the front child of the stack pane before the stack pane itself
			// is hidden.
			updateMeasStackPane(barChartIcon);
			measurementStackPane.setVisible(false);
			largeDisplayGraphIcon.setVisible(false);
			largeDisplayGraphIcon.setMouseTransparent(true);
			perTextField.setVisible(false);
			perLbl.setVisible(false);
			currentRFPanelBox = new Ieee802154PaneReceiverController(controller, this, modelFx);
			lqiMeasContainer.setVisible(currentRFPanelBox.isLQI());
			edMeasContainer.setVisible(currentRFPanelBox.isED());
			ccaMeasContainer.setVisible(currentRFPanelBox.isCCA());
			rssiLQIContainer.setVisible(currentRFPanelBox.isPER());
			setRfTestBreadcrumbsModeLabel(true);

			// Remove previous measurements if any
			perSerie = null;
			rssiSerie = null;
			lqiSerie = null;
			lqiRXValue.setText("");
			rssiRXValue.setText("");
			nbRXPacket.setText("");
			// Seeds the medium font from the scene width, for example 60 for a 1200 px scene,
			// before any resize fires the title-pane listener.
			mediumFontValueProp.set(Font.font(testTitlePane.getScene().widthProperty().doubleValue() / 20));
			// The log window is hidden only when the model reports exactly that version string.
			rxLogWindow.setVisible(!modelFx.getVersions().equals("PHY CLI version : 1.0"));
			LOGGER.info("RX test selected");
			break;

		case PER_TEST:
			rssiLQIGridPane.setVisible(true);
			txResultGridPane.setVisible(false);
			channelTestedLbl.setVisible(true);
			measurementStackPane.setVisible(true);
			largeDisplayGraphIcon.setImage(barChartIcon);
			updateMeasStackPane(barChartIcon);
			largeDisplayGraphIcon.setVisible(false);
			perTextField.setVisible(true);
			perLbl.setVisible(true);
			// The PER pane takes the model before this pane, unlike the TX and RX panes.
			currentRFPanelBox = new Ieee802154PaneAdvController(controller, modelFx, this);
			lqiMeasContainer.setVisible(currentRFPanelBox.isLQI());
			edMeasContainer.setVisible(currentRFPanelBox.isED());
			ccaMeasContainer.setVisible(currentRFPanelBox.isCCA());
			rssiLQIContainer.setVisible(currentRFPanelBox.isPER());
			setRfTestBreadcrumbsModeLabel(true);
			// Seeds the large font from the current display width, the same width / 6 rule as the
			// resize listener.
			bigFontValueProp.set(Font.font(largeDispaly.getWidth() / 6));
			lqiValue.setText("");
			rssiValue.setText("");
			nbPacket.setText("");
			perTextField.setText("");
			LOGGER.info("PER test selected");
			break;
		default:
			LOGGER.warn("Invalid Step");
			break;

		}

		// step is only ever assigned one of the three constants by the radio handlers, so one of
		// the cases above has set currentRFPanelBox before it is added here.
		rfTestAnchor.getChildren().clear();
		rfTestAnchor.getChildren().add(currentRFPanelBox);

	}

	@FXML
	public void showDefaultCursor(MouseEvent event) {
		testModePane.getParent().getScene().setCursor(Cursor.DEFAULT);
	}

	@FXML
	public void showHandCursor(MouseEvent event) {
		testModePane.getParent().getScene().setCursor(Cursor.HAND);
	}

	/**
	 * Advances the toggle icon to the next one in the cycle, then shows the stack-pane child
	 * mapped to the new icon; from the bar chart icon this reveals graphPane.
	 */
	@FXML
	private void handleNextPane(MouseEvent event) {
		updateButtonImage(largeDisplayGraphIcon.getImage());
		updateMeasStackPane(largeDisplayGraphIcon.getImage());
	}

	@FXML
	private void handleNextScreen(MouseEvent event) {
		// The arrow label holds the name of the measurement to show, so clicking it makes that
		// measurement current.
		updateMeasPane(nextScreenLbl.getText());
	}

	@FXML
	private void handlePreviewScreen(MouseEvent event) {
		updateMeasPane(previousScreenLbl.getText());
	}

	/**
	 * The state of some Ui elements (for instance lock/unlock ui) depends on the
	 * dut and tester state. Every time a transition happens this method is called
	 * to update the ui elements according to the new state.
	 *
	 * @param transition current transition
	 */
	private void manageControls(ModelAbstract.enumTransitions transition) {
		// Posted with runLater because the transition property may be set from any thread; the
		// lambda captures the transition value, so a later change does not affect it.
		Platform.runLater(() -> {
			switch (transition) {
			case OPEN_DUT: {
				testModeBtn.setDisable(false);
				selectTestModeLbl.setVisible(false);
				// The first breadcrumb ignores clicks while the tester is open.
				rfTestArianeLabel.setMouseTransparent(modelFx.isTesterOpenned());
				rfTestArianeModeLabel.setMouseTransparent(true);
				LOGGER.info("802154 DUT is opened");
			}
				break;

			case CLOSE_DUT: {
				testModeBtn.setDisable(true);
				selectTestModeLbl.setVisible(true);
				rfTestArianeLabel.setMouseTransparent(!modelFx.isTesterOpenned());
				testProgressIcon.setVisible(false);
				// The channel label stays visible after the DUT closes only in PER mode.
				channelTestedLbl.setVisible(step == PER_TEST);
				testProgressIconLbl.setText("");
				LOGGER.info("802154 DUT is closed");
			}
				break;

			case OPEN_TESTER: {
				LOGGER.debug("Entering OPEN TESTER transition");
				lockUi(false);
				rfTestArianeLabel.setMouseTransparent(modelFx.isDutOpenned());
			}
				break;

			case CLOSE_TESTER: {
				LOGGER.debug("Entering CLOSE TESTER transition");
				lockUi(false);
				rfTestArianeLabel.setMouseTransparent(!modelFx.isDutOpenned());
			}
				break;

			// Requires a mode to have been selected, since currentRFPanelBox is dereferenced; the
			// TX counters follow the frame-mode flag and the measurement containers follow the
			// LQI, ED, CCA and PER flags of the sub-pane.
			case START_TX:
			case START_RX: {
				rfTestArianeLabel.setMouseTransparent(modelFx.isDutOpenned());
				testProgressIcon.setVisible(true);
				testProgressIconLbl.setText("Testing");
				// set Tx Transition
				nbOfTXComplete.setVisible(currentRFPanelBox.isFrameMode());
				nbOfTxFailed.setVisible(currentRFPanelBox.isFrameMode());
				nbOfCSMAFaled.setVisible(currentRFPanelBox.isFrameMode());
				nbOfTxPacketTimeout.setVisible(currentRFPanelBox.isFrameMode());
				lastTxResult.setVisible(currentRFPanelBox.isFrameMode());
				continuousModeState.setVisible(currentRFPanelBox.isFrameMode());
				result.setVisible(currentRFPanelBox.isFrameMode());
				labelNbOfTxComplete.setVisible(currentRFPanelBox.isFrameMode());
				labelNbOfTXFailed.setVisible(currentRFPanelBox.isFrameMode());
				labelNbOfCSMAFailed.setVisible(currentRFPanelBox.isFrameMode());
				labelNbOfTxTimeout.setVisible(currentRFPanelBox.isFrameMode());
				labelLastTxResult.setVisible(currentRFPanelBox.isFrameMode());
				labelContinuousModeState.setVisible(currentRFPanelBox.isFrameMode());
				labelResult.setVisible(currentRFPanelBox.isFrameMode());
				// set Rx Transition
				measurementStackPane.setVisible(false);
				lqiMeasContainer.setVisible(currentRFPanelBox.isLQI());
				edMeasContainer.setVisible(currentRFPanelBox.isED());
				ccaMeasContainer.setVisible(currentRFPanelBox.isCCA());
				rssiLQIContainer.setVisible(currentRFPanelBox.isPER());
				// Clears the log of the previous run before a new test starts.
				rxLogWindow.clear();

			}

				break;

			case STOP_ADV_TEST:
			case STOP_TX:
			case STOP_RX: {
				// After any test stops, the first breadcrumb is clickable again and the progress
				// display is reset.
				rfTestArianeLabel.setMouseTransparent(false);
				testProgressIcon.setVisible(false);
				channelTestedLbl.setVisible(step == PER_TEST);
				testProgressIconLbl.setText("");
			}

				break;

			case BEING_STOPPING_TEST:
				testProgressIconLbl.setText("Being stopping");
				break;

			// A TX mode change re-evaluates the frame-mode flag, so counters appear only in frame
			// mode.
			case FRAME_MODE:
			case ALTERNATE_MODE:
			case CONTINUOUS_MODE: {
				txResultPane.setVisible(currentRFPanelBox.isFrameMode());
				nbOfTXComplete.setVisible(currentRFPanelBox.isFrameMode());
				nbOfTxFailed.setVisible(currentRFPanelBox.isFrameMode());
				nbOfCSMAFaled.setVisible(currentRFPanelBox.isFrameMode());
				nbOfTxPacketTimeout.setVisible(currentRFPanelBox.isFrameMode());
				lastTxResult.setVisible(currentRFPanelBox.isFrameMode());
				continuousModeState.setVisible(currentRFPanelBox.isFrameMode());
				result.setVisible(currentRFPanelBox.isFrameMode());
				labelNbOfTxComplete.setVisible(currentRFPanelBox.isFrameMode());
				labelNbOfTXFailed.setVisible(currentRFPanelBox.isFrameMode());
				labelNbOfCSMAFailed.setVisible(currentRFPanelBox.isFrameMode());
				labelNbOfTxTimeout.setVisible(currentRFPanelBox.isFrameMode());
				labelLastTxResult.setVisible(currentRFPanelBox.isFrameMode());
				labelContinuousModeState.setVisible(currentRFPanelBox.isFrameMode());
				labelResult.setVisible(currentRFPanelBox.isFrameMode());
			}
				break;
			// Switching the RX measurement type shows the container matching the sub-pane's flags
			// and hides the stack pane.
			case LQI_TEST:
			case ED_TEST:
			case CCA_TEST:
			case PER_TEST:
				measurementStackPane.setVisible(false);
				lqiMeasContainer.setVisible(currentRFPanelBox.isLQI());
				edMeasContainer.setVisible(currentRFPanelBox.isED());
				ccaMeasContainer.setVisible(currentRFPanelBox.isCCA());
				rssiLQIContainer.setVisible(currentRFPanelBox.isPER());
				rxLogWindow.setVisible(!modelFx.getVersions().equals("PHY CLI version : 1.0"));
				break;
			case NEXT_MEAS:
				// clear fields from old test before launching the next measurement
				lqiRXValue.setText(" ... ");
				rssiRXValue.setText(" ... ");
				nbRXPacket.setText(" ... ");
				ModelFx.nbOfTxPacket.setValue(" ... ");
				ModelFx.nbOfTxPacketFailed.setValue(" ... ");
				ModelFx.nbOfCSMAFailed.setValue(" ... ");
				ModelFx.nbOfTxPacketTimeout.setValue(" ... ");
				ModelFx.lastTxResult.setValue(" ... ");
				ModelFx.continuousModeState.setValue(" ... ");
				ModelFx.result.setValue(" ... ");
				break;

			default: {
				LOGGER.info("Unknow transition in this Iee802154PaneModeSelectionController");
			}
				break;
			}
		});
	}

	/**
	 * Shows or hides the mode breadcrumb without changing whether it takes clicks.
	 */
	protected void setRfTestBreadcrumbsModeLabel(boolean enable) {
		rfTestArianeModeLabel.setVisible(enable);
	}

	/**
	 * Each breadcrumb step shows its own crumb and blocks clicks on it while the previous crumb
	 * takes clicks; for example enabling the tester crumb makes the mode crumb clickable.
	 */
	protected void setRfTestBreadcrumbsTesterLabel(boolean enable) {
		rfTestArianeTesterLabel.setVisible(enable);
		rfTestArianeTesterLabel.setMouseTransparent(enable);
		rfTestArianeModeLabel.setMouseTransparent(!enable);
	}

	/**
	 * Enabling the DUT crumb shows it unclickable and makes the tester crumb clickable again.
	 */
	protected void setRfTestBreadcrumbsDutLabel(boolean enable) {
		rfTestArianeDutLabel.setVisible(enable);
		rfTestArianeDutLabel.setMouseTransparent(enable);
		rfTestArianeTesterLabel.setMouseTransparent(!enable);
	}

	/**
	 * Enabling the settings crumb blocks clicks on it and reopens both the DUT and tester crumbs.
	 */
	protected void setRfTestBreadcrumbsSettingLabel(boolean enable) {
		rfTestAraineSettingLabel.setVisible(enable);
		rfTestAraineSettingLabel.setMouseTransparent(enable);
		rfTestArianeDutLabel.setMouseTransparent(!enable);
		rfTestArianeTesterLabel.setMouseTransparent(!enable);
	}

	/**
	 * The settings crumb always takes clicks after this; the other three take clicks only when
	 * enable is true.
	 */
	protected void setBreadcrumbs(boolean enable) {
		rfTestAraineSettingLabel.setMouseTransparent(false);
		rfTestArianeDutLabel.setMouseTransparent(!enable);
		rfTestArianeTesterLabel.setMouseTransparent(!enable);
		rfTestArianeModeLabel.setMouseTransparent(!enable);
	}

	public void handleChangeTestMode(MouseEvent event) {
		// The pane left stops listening to the shared properties.
		if (currentRFPanelBox != null) {
			currentRFPanelBox.removeListeners();
		}
		// With the sub-pane cleared, transitions that dereference currentRFPanelBox must not
		// arrive until a new mode is selected.
		currentRFPanelBox = null;
		testModePane.setVisible(true);
		testTitlePane.setVisible(false);
		rfTestArianeModeLabel.setText("");
		rfTestArianeModeLabel.setMouseTransparent(true);
	}

	public ModelFx getModel() {
		return modelFx;
	}

	/**
	 * Precondition: value must contain at least one '-'. The part before the first '-' is shown
	 * and plotted as y and the part after it is the x category; for example "85-t1" shows 85 and
	 * adds point (t1, 85).
	 */
	public void setLqi(String value) {

		Platform.runLater(() -> {

			labelLQI.setText(value.split("-")[0]);

		});
		// Each time that new LQI value arrives, add new plot to the serie
		addDataToSerie(rxSerie, value.split("-")[0], value.split("-")[1]);
	}

	/**
	 * Same value format as setLqi; the ED value goes to the ED label and to the same rxSerie.
	 */
	public void setED(String value) {
		Platform.runLater(() -> {
			labelED.setText(value.split("-")[0]);

		});
		// Each time that new ED value arrives, add new plot to the serie
		addDataToSerie(rxSerie, value.split("-")[0], value.split("-")[1]);
	}

	/**
	 * Same value format as setLqi; the CCA value goes to the CCA label and to the same rxSerie.
	 */
	public void setCCA(String value) {
		Platform.runLater(() -> {
			labelCCA.setText(value.split("-")[0]);

		});
		// Each time that new CCA value arrives, add new plot to the serie
		addDataToSerie(rxSerie, value.split("-")[0], value.split("-")[1]);

	}

	public void setCmdLine(String value) {
			
			Platform.runLater(() -> {
				// A newline is added only when the value has none, so each command line ends up on
				// its own line.
				rxLogWindow.appendText(value.contains("\n")?value:value+"\n");
			});
	}

	// set RSSI
	public void setRssi(String value) {
		// In RX mode only the RX field changes; in other modes the PER field, the large label with
		// a dBm suffix and the RSSI series are updated.
		Platform.runLater(() -> {
			if (step.equals(RX_TEST)) {
				rssiRXValue.setText(value);
			} else {
				rssiValue.setText(value);
				largeRssiLbl.setText(value + " dBm");
				addDataToSerie(rssiSerie, value);

			}
		});
	}

	public void setPER(String value) {
		Platform.runLater(() -> {

			perTextField.setText(value);
			largePerLbl.setText(value + " %");
		});
		// Called outside the runLater block; addDataToSerie posts its own update, so ordering with
		// the label update is kept by the JavaFX queue.
		addDataToSerie(perSerie, value);
	}

	// set LQI
	public void setLqiLastFrame(String value) {

		// In RX mode only the RX field changes; in other modes the PER-screen field, the large
		// label and the LQI series are updated.
		Platform.runLater(() -> {
			if (step.equals(RX_TEST)) {
				lqiRXValue.setText(value);
			} else {
				lqiValue.setText(value);
				largeLqiLbl.setText(value);
				addDataToSerie(lqiSerie, value);
			}
		});
	}

	public void setTXResult(String value) {
		Platform.runLater(() -> txResultTextArea.setText(value));
	}

	/**
	 * The x category depends on the mode: in multi-channel PER it is "Channel N\n " plus the
	 * frequency, in single-channel PER and other modes it is the measurement number, and in RX it
	 * is the current time. The y value accepts a decimal comma, so "12,5" plots as 12.5.
	 */
	private void addDataToSerie(XYChart.Series serie, String value) {
		Platform.runLater(() -> {
			if (serie != null) {
				Ieee802154Frequency frequency = new Ieee802154Frequency();
				String xAxisValue;
				if (step.equals(PER_TEST)) {
					// Requires the PER pane to be current whenever step is PER_TEST, as the cast
					// relies on it.
					if (((Ieee802154PaneAdvController) currentRFPanelBox).isMultiChannelSelected()) {
						xAxisValue = CHANNEL_PREFIX + modelFx.getlastMeasurement()
								.get(ModelAbstract.enumSetValue.MDL_CHANNEL_UNDER_TEST) + "\n "
								+ frequency.getFrequency(modelFx.getlastMeasurement()
										.get(ModelAbstract.enumSetValue.MDL_CHANNEL_UNDER_TEST));
					} else {
						xAxisValue = modelFx.getlastMeasurement()
								.get(ModelAbstract.enumSetValue.MDL_SET_NEW_MEAS_NB);
					}
				} else if (step.equals(RX_TEST)) {
					xAxisValue = LocalTime.now().toString();
				} else {
					xAxisValue = modelFx.getlastMeasurement()
							.get(ModelAbstract.enumSetValue.MDL_SET_NEW_MEAS_NB);
				}

				// Removing before adding keeps a full series at exactly MAXDATAPERSERIES points.
				if (MAXDATAPERSERIES <= serie.getData().size()) {
					serie.getData().remove(0);
				}
				serie.getData().add(new XYChart.Data(xAxisValue, Double.parseDouble(value.replace(",", "."))));
			}
		});
	}
	
	/**
	 * Takes the x category and y value from the caller instead of deriving x from the mode; the
	 * null check runs when the posted task executes.
	 */
	private void addDataToSerie(XYChart.Series serie, String yValue, String xValue) {
		Platform.runLater(() -> {
		
			if (serie != null) {

			if (MAXDATAPERSERIES <= serie.getData().size()) {
				serie.getData().remove(0);
			}
			serie.getData().add(new XYChart.Data(xValue, Double.parseDouble(yValue.replace(",", "."))));
		}
	});
	}

	// set LQI packet nb
	public void setPacketNb(String value) {
		Platform.runLater(() -> {
			// Both the PER and RX packet fields get the same count, whichever screen is showing.
			nbPacket.setText(value);
			nbRXPacket.setText(value);
		});
	}

	

	public void setChannelUnderTest(String value) {
		// Builds the label once, for example "Channel 11", shown plainly and in brackets on the
		// large display.
		String channelTested = CHANNEL_PREFIX + value;

		Platform.runLater(() -> {
			channelTestedLbl.setText(channelTested);
			largeChannelbl1.setText("(" + channelTested + ")");
		});
	}

	// RF record mode
	public boolean recordRFReport(boolean startVerdict) {
		// On start, returns true only if the user picks a file; the model then records and the
		// chooser remembers that folder. Cancelling logs a warning, returns false and leaves
		// recording unchanged. On stop, the chosen file is passed to the model, cleared, recording
		// is switched off and false is returned.
		if (startVerdict) {

			if (rfReportFileChooser == null) {
				rfReportFileChooser = new FileChooser();
				rfReportFileChooser.setTitle("Save RF report");
				// Set extension filter
				FileChooser.ExtensionFilter fileExtensions = new FileChooser.ExtensionFilter(RF_TEST_EXTENSION_DESC,
						RF_TEST_EXTENSION_VAL);
				rfReportFileChooser.getExtensionFilters().add(fileExtensions);
				// Set default directory as user home
				rfReportFileChooser.setInitialDirectory(new File(System.getProperty(USER_HOME)));
				rfReportFileChooser.setInitialFileName("myRFReport.csv");

			} else {
				File savefolder = rfReportFileChooser.getInitialDirectory();
				// Falls back to the home folder when the remembered folder no longer exists before
				// the dialog opens.
				if (!savefolder.exists()) {
					rfReportFileChooser.setInitialDirectory(new File(System.getProperty(USER_HOME)));
				}
			}
			// Open the file selection dialog box
			rfReportFile = rfReportFileChooser.showSaveDialog(null);

			if (rfReportFile != null) {
				modelFx.setRFRecord(true);
				rfReportFileChooser.setInitialDirectory(rfReportFile.getParentFile());
				return true;
			} else {
				LOGGER.warn("Report file is null");
			}

		} else {
			if (rfReportFile != null) {
				modelFx.setStopTestReport(rfReportFile.getAbsoluteFile());
			}
			rfReportFile = null;
			modelFx.setRFRecord(false);
		}
		return false;
	}

	public File getRfReportFile() {
		return rfReportFile;
	}

	@Override
	public void removeListeners() {
		// Only the transition listener and the sub-pane's listeners are detached here; the
		// property listeners added in initialize are not removed by this method.
		ModelFx.transitionPropty.removeListener(transitionProptyListener);
		if (currentRFPanelBox != null) {
			currentRFPanelBox.removeListeners();
		}
	}

	/**
	 * Update the stack pane of measurements
	 *
	 * @param image refers to current measurement
	 */
	private void updateMeasStackPane(Image image) {
		// Only a matching icon hides the stack-pane children, so an unknown image leaves the
		// display unchanged; otherwise every visible child is hidden and the mapped node is shown
		// and brought to the front.
		Node nodeToBeUpdate = null;

		// search the node that will be updated according to the image
		for (Map.Entry<Image, Node> paneOfStack : measStackPaneMap.entrySet()) {
			if (image == paneOfStack.getKey()) {
				for (Node node : measurementStackPane.getChildren()) {

					if (node.isVisible()) {
						node.setVisible(false);
					}
					if (node == paneOfStack.getValue()) {
						nodeToBeUpdate = node;
					}
				}
			}
		}

		if (nodeToBeUpdate != null) {
			nodeToBeUpdate.setVisible(true);
			nodeToBeUpdate.toFront();
		}
	}

	/**
	 * Update the button image on the measurements pane
	 *
	 * @param image refers to current measurement
	 */
	private void updateButtonImage(Image image) {
		// Moves the icon to the next index, wrapping from the last to the first: bars at index 2
		// becomes the bar chart icon at 0. An image not in the map leaves the icon as it is.
		for (Map.Entry<Integer, Image> imageOfMap : buttonStackPaneMap.entrySet()) {
			if (image == imageOfMap.getValue()) {
				if (imageOfMap.getKey() + 1 == buttonStackPaneMap.size()) {
					largeDisplayGraphIcon.setImage(buttonStackPaneMap.get(0));
				} else {
					largeDisplayGraphIcon.setImage(buttonStackPaneMap.get(imageOfMap.getKey() + 1));
				}
			}
		}
	}

	/**
	 * Update the label of next arrow of the measurements pane
	 *
	 * @param label refers to current measurement
	 */
	private void updateNextLabel(String label) {
		// Wraps after the last entry: "LQI" at index 2 gives 3, which is not below the map size of
		// 3, so the next label becomes "PER". Both maps hold three entries.
		int indexNext;
		for (Map.Entry<Integer, String> measurement : largeMeasScrollMap.entrySet()) {
			if (label.equals(measurement.getValue())) {
				if (measurement.getKey() + 1 >= buttonStackPaneMap.size()) {
					indexNext = 0;
				} else {
					indexNext = measurement.getKey() + 1;
				}
				nextScreenLbl.setText(largeMeasScrollMap.get(indexNext));
			}

		}
	}

	/**
	 * Update the label of previous arrow of the measurements pane
	 *
	 * @param label refers to current measurement
	 */
	private void updatePreviousLabel(String label) {
		// Wraps before the first entry: "PER" at index 0 gives -1, so the previous label becomes
		// the last entry, "LQI". Posted again with runLater, so it runs after the calling block
		// finishes.
		Platform.runLater(() -> {

			for (Map.Entry<Integer, String> measurement : largeMeasScrollMap.entrySet()) {
				if (label.equals(measurement.getValue())) {
					int indexPrevious;
					if (measurement.getKey() - 1 < 0) {
						indexPrevious = largeMeasScrollMap.size() - 1;
					} else {
						indexPrevious = measurement.getKey() - 1;
					}
					previousScreenLbl.setText(largeMeasScrollMap.get(indexPrevious));
				}
			}

		});
	}

	/**
	 * Update the measurements pane
	 *
	 * @param value refers to current measurement
	 */
	private void updateMeasPane(String value) {
		// Hides all three large values, then shows only the one named; an unsupported name leaves
		// none visible and is logged. The arrow labels are then recomputed around the new current
		// measurement.
		Platform.runLater(() -> {
			largePerLbl.setVisible(false);
			largeRssiLbl.setVisible(false);
			largeLqiLbl.setVisible(false);
			largeDisplayLbl.setText(value);
			switch (value) {
			case "PER":
				largePerLbl.setVisible(true);
				break;
			case "RSSI":
				largeRssiLbl.setVisible(true);
				break;
			case "LQI":
				largeLqiLbl.setVisible(true);
				break;
			default:
				LOGGER.info("Measurement type not supported: " + value);
				break;
			}
			updatePreviousLabel(value);
			updateNextLabel(value);
		});
	}

	/**
	 * Initiate the PER test measurements chart of multiple axis (LineChart and
	 * ScatterChart in our case)
	 *
	 * @param titleOfchart refers to the chart title
	 */
	protected void initiateChart(String titleOfchart) {
		// Category x axis, so each point's x value is a label string such as a measurement number
		// or channel text.
		Axis xAxis = new CategoryAxis();
		xAxis.setAutoRanging(false);
		xAxis.setSide(Side.BOTTOM);

		// set axis of the chart
		NumberAxis yAxisPer = new NumberAxis();
		yAxisPer.setSide(Side.LEFT);
		yAxisPer.setLowerBound(0d);
		yAxisPer.setUpperBound(100);
		// Auto ranging is switched on after the bounds are set, so the axis range follows the data
		// while zero stays in range.
		yAxisPer.autoRangingProperty().set(true);
		yAxisPer.forceZeroInRangeProperty().setValue(true);

		// Creating a chart
		perSerie = new XYChart.Series<>();
		perSerie.setName("PER (%)");
		LineChart perChart = new LineChart<>(xAxis, yAxisPer);

		// put the yAxes label into the corresponding chart one
		yAxisPer.setLabel(perSerie.getName());
		perChart.backgroundProperty().setValue(null);
		perChart.setLegendSide(Side.BOTTOM);

		perChart.setAnimated(false);
		perChart.getData().add(perSerie);

		// Makes the plot area transparent as well as the chart itself.
		Node contentBackgroundPer = perChart.lookup(".chart-content").lookup(".chart-plot-background");
		contentBackgroundPer.setStyle("-fx-background-color: transparent;");
		perChart.setStyle("-fx-background-color: transparent;");

		perChart.setVerticalZeroLineVisible(true);
		perChart.setHorizontalZeroLineVisible(true);
		perChart.setVerticalGridLinesVisible(true);
		perChart.setHorizontalGridLinesVisible(false);

		perChart.setTitle(titleOfchart);
		// Held in a local variable, so the chart field used by the RX charts is not changed here.
		ChartMultiAxes chart = new ChartMultiAxes(perChart, COLOR_DARK_BLUE, 1.2);

		rssiSerie = new XYChart.Series<>();
		rssiSerie.setName("RSSI (dBm)");
		chart.addSeries(rssiSerie, COLOR_LIGHT_BLUE, LineChart.class.getSimpleName(), true);

		lqiSerie = new XYChart.Series<>();
		lqiSerie.setName("LQI");
		chart.addSeries(lqiSerie, COLOR_RED, ScatterChart.class.getSimpleName(), false);

		// Replaces any chart from an earlier run and moves the legend below it.
		graphPane.getChildren().clear();
		graphPane.setCenter(chart);
		graphPane.setBottom(chart.getLegend());
		for (Node node : chart.getChildren()) {
			node.setVisible(true);
		}

	}

	/**
	 * Initiate chart of RX test measurements pane
	 *
	 * @param typeOfTest   Type of test chart (LQI/ED/CCA)
	 * @param titleOfChart refers to the chart title
	 */

	protected void initiateChartOfReceiverTest(String typeOfTest, String titleOfChart) {

		// For any other type, rxSerie keeps its previous series, or null if none was created yet.
		switch (typeOfTest) {
		// Each of the three recognised types starts a fresh series, so points from an earlier run
		// are dropped.
		case "IEEE_802_15_4_LQI":
			rxSerie = new XYChart.Series<>();
			rxSerie.setName("LQI");
			break;
		case "IEEE_802_15_4_ED":
			rxSerie = new XYChart.Series<>();
			rxSerie.setName("ED");
			break;
		case "IEEE_802_15_4_CCA":
			rxSerie = new XYChart.Series<>();
			rxSerie.setName("CCA");
			break;
		default:
			LOGGER.info("Measurement type not supported: " + typeOfTest);
			break;
		}

		// set axis of the chart
		Axis xAxis = new CategoryAxis();
		xAxis.setAutoRanging(false);
		xAxis.setSide(Side.BOTTOM);

		NumberAxis yAxis = new NumberAxis();
		yAxis.setSide(Side.LEFT);
		yAxis.setLowerBound(0d);
		yAxis.setUpperBound(100);
		yAxis.autoRangingProperty().set(true);
		yAxis.forceZeroInRangeProperty().setValue(true);

		// Creating a chart
		LineChart myChart = new LineChart<>(xAxis, yAxis);

		// put the yAxes label into the corresponding chart one
		yAxis.setLabel(rxSerie.getName());
		myChart.backgroundProperty().setValue(null);

		myChart.setAnimated(false);
		myChart.getData().add(rxSerie);

		Node contentBackgroundPer = myChart.lookup(".chart-content").lookup(".chart-plot-background");
		contentBackgroundPer.setStyle("-fx-background-color: transparent;");
		myChart.setStyle("-fx-background-color: transparent;");

		myChart.setVerticalZeroLineVisible(true);
		myChart.setHorizontalZeroLineVisible(true);
		myChart.setVerticalGridLinesVisible(true);
		myChart.setHorizontalGridLinesVisible(false);

		myChart.setTitle(titleOfChart);
		// Unlike initiateChart, this stores the chart in the field so the deferred width binding
		// below can reach it.
		chart = new ChartMultiAxes(myChart, COLOR_DARK_BLUE, 1.2);

		Platform.runLater(() -> {
			// Deferred until the chart is in a scene, since getScene() is dereferenced; its
			// preferred width then tracks 80% of the scene width, for example 800 px in a 1000 px
			// scene.
			chart.prefWidthProperty().bind(chart.getParent().getScene().widthProperty().multiply(0.8));
		}

		);
		// Clearing the container first removes any previous chart; the value label is placed to
		// the right of the new chart.
		switch (typeOfTest) {
		case "IEEE_802_15_4_LQI":
			lqiMeasContainer.getChildren().clear();
			lqiMeasContainer.setCenter(chart);
			lqiMeasContainer.setRight(labelLQI);
			break;
		case "IEEE_802_15_4_ED":
			edMeasContainer.getChildren().clear();
			edMeasContainer.setCenter(chart);
			edMeasContainer.setRight(labelED);
			break;
		case "IEEE_802_15_4_CCA":
			ccaMeasContainer.getChildren().clear();
			ccaMeasContainer.setCenter(chart);
			ccaMeasContainer.setRight(labelCCA);
			break;
		default:
			break;
		}

	}

	protected void setLargeDisplayButtonVisible(Boolean visible) {
		Platform.runLater(() -> {

			// The icon always takes clicks after this call. When hiding it, passing the bars icon
			// wraps the toggle back to the bar chart icon, and the grid pane is brought to the
			// front of the stack pane.
			largeDisplayGraphIcon.setVisible(visible);
			largeDisplayGraphIcon.setMouseTransparent(false);
			if (visible == false) {
				updateButtonImage(barsIcon);
				updateMeasStackPane(barChartIcon);
			}
		});
	}

	public String getSerieName() {
		// Returns null until an RX chart has created a series.
		if (rxSerie != null) {
			return rxSerie.getName();
		}
		return null;
	}

}
