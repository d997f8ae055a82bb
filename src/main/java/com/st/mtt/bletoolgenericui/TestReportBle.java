/*
 * Builds a packet-error-rate report for BLE RF tests, adding one table row per addTestMeasurement
 * call. The first call, and the first after a save, creates the report, its single Test, a fresh
 * row list and the lookup tables, and fills the setup sections through the inherited
 * initSetupInfo; later calls only append rows. Index values in the parameter map are turned into
 * channel, frequency, TX level, payload and PHY text through those tables. The RSSI setters apply
 * to the next call, and setSaveSingleMeasurement decides whether each row is written to its own
 * file at once through createReportFile.
 */
package com.st.mtt.bletoolgenericui;

import com.st.mtt.testreport.Test;
import com.st.mtt.testreport.TestReport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Classed used to create ble test report
 *
 */
public abstract class TestReportBle extends TestReportBuilder {

	/* list of result of multiple tests */
	private List<String[]> listOfResult;

	private int numOfTest;
	/**
	 * Cleared after a single-measurement save, so the next call builds a new report, test, row
	 * list and tables, and numOfTest restarts at 1.
	 */
	private boolean testReportExist = false;
	private BleChannelFrequency frequencies;
	private BlePower txLevel;
	private PacketPayload payLoad;
	private String rssiIsMeasured;
	/**
	 * Replaced by "-" when rssiIsMeasured is not "true" in any case (null included), so a measured
	 * value must be set again before each measured call.
	 */
	private String rssiValue;
	private boolean saveSingleMeasurement = false;
        private PHY phy;
        
        /**
         * A PHY parameter equal to this text gives the eight-column layout without PHY; any other
         * value is parsed as 1 to 4 and looked up in the PHY table.
         */
        private static final String PHY_2MB_NOT_SUPPORTED = "99";

	public TestReportBle(Model model) {

		super();
		this.testExist = false;

	}

	/**
	 * private class to link the channel to frequency
	 *
	 */
	private class BleChannelFrequency extends ArrayList {

		public BleChannelFrequency() {
			super();
                        // Entries are "frequency,channel"; index i holds 2402 + 2*i MHz and the
                        // Channel parameter is that index, e.g. index 12 gives "2426,38". The
                        // substring(5) and substring(0, 4) splits need four-digit frequencies.
                        add("2402," + 37);
			add("2404," + 0);
			add("2406," + 1);
			add("2408," + 2);
			add("2410," + 3);
			add("2412," + 4);
			add("2414," + 5);
			add("2416," + 6);
			add("2418," + 7);
			add("2420," + 8);
			add("2422," + 9);
			add("2424," + 10);
                        add("2426," + 38);
                        add("2428," + 11);
			add("2430," + 12);
			add("2432," + 13);
			add("2434," + 14);
			add("2436," + 15);
			add("2438," + 16);
			add("2440," + 17);
			add("2442," + 18);
			add("2444," + 19);
			add("2446," + 20);
			add("2448," + 21);
			add("2450," + 22);
			add("2452," + 23);
			add("2454," + 24);
			add("2456," + 25);
			add("2458," + 26);
			add("2460," + 27);
			add("2462," + 28);
			add("2464," + 29);
			add("2466," + 30);
			add("2468," + 31);
			add("2470," + 32);
			add("2472," + 33);
			add("2474," + 34);
			add("2476," + 35);
			add("2478," + 36);
                        add("2480," + 39);

		}
	}

	/**
	 * private class to link the payload values to calue of string
	 *
	 */
	private class PacketPayload extends ArrayList {

		public PacketPayload() {
			super();
                        // The index equals the code at the start of each entry, so Packet payload
                        // "3" gives the "0x03" text.
                        add("0x00 - Pseudo-Random bit sequence 9"); 
                        add("0x01 - Pattern of alternating bits '11110000'"); 
                        add("0x02 - Pattern of alternating bits '10101010'"); 
                        add("0x03 - Pseudo-Random bit sequence 15"); 
                        add("0x04 - Pattern of all '1' bits");
                        add("0x05 - Pattern of all '0' bits");
                        add("0x06 - Pattern of alternating bits '00001111'");
                        add("0x07 - Pattern of alternating bits '01010101'");
		}
	}

	/**
	 * private class to link the power values
	 *
	 */
	private class BlePower extends ArrayList {

		public BlePower() {
			super();
                        // Indexed by the PA level parameter, 0 to 31; e.g. PA level "25" reads
                        // "0".
                        add("-34");
			add("-20.85");
			add("-19.75");
			add("-18.85");
			add("-17.60");
			add("-16.50");
			add("-15.25");
			add("-14.10");
			add("-13.15");
			add("-12.05");
			add("-10.90");
			add("-9.90");
			add("-8.85");
			add("-7.80");
			add("-6.90");
			add("-5.90");
			add("-4.95");
			add("-4.00");
			add("-3.15");
			add("-2.45");
			add("-1.80");
			add("-1.30");
			add("-0.85");
			add("-0.505");
			add("-0.15");
                        add("0");
			add("+1");
			add("+2");
			add("+3");
			add("+4");
			add("+5");
			add("+6");
		}
	}
        /**
        * private class to link Phy values
        *
        */
       private class PHY extends ArrayList {

             public PHY() {
                   super();
                   // Read with the PHY parameter minus one, so PHY "1" gives the first entry.
                   add("Receiver set to use the LE 1M PHY");
                   add("Receiver set to use the LE 2M PHY");
                   add("Transmitter set to use the LE Coded PHY with S=8 data coding");
                   add("Transmitter set to use the LE Coded PHY with S=2 data coding");
             }
       }


	/**
	 * when measurement are saved in a single file this method creates the
	 * setup information, the table and the result of a test. After that the
	 * file will be saved.
	 */
	@Override
	public void addTestMeasurement(String valueOfPER,
			Map myParameters) {
		if (!testReportExist) {
			numOfTest = 1;
			myReport = new TestReport() {
			};

			myReport.setTitleOfReport("BLE - RF measurment");

			/* create the first Test */
			myTest = new Test();
			listOfResult = new LinkedList<>();

			frequencies = new BleChannelFrequency();

			txLevel = new BlePower();

			payLoad = new PacketPayload();
                        
                        phy = new PHY();

			initSetupInfo();
			testReportExist = true;

		}
		if (!testExist) {
			myTest.setNumber(numOfTest++);
			myTest.setTestName("Packet error rate");
			myTest.setTestCondition("");
                        
                        // The header width must match the rows built below: eight columns for the
                        // marker PHY value, nine otherwise.
                        if (PHY_2MB_NOT_SUPPORTED.equals(myParameters.get("PHY"))) {
                            myTest.setHeaderOfTable(new String[] { "Channel", "Frequency (MHz)", "PER(%)",
                                            "RSSI (dBm)", "PA level", "TX level (dBm)", "Length of data (bytes)", "Packet payload" });
                        } else {
                            myTest.setHeaderOfTable(new String[] { "Channel", "Frequency (MHz)", "PER(%)",
                                            "RSSI (dBm)", "PA level", "TX level (dBm)", "Length of data (bytes)", "Packet payload", "PHY" });
                        }

			testExist = true;

		}
		if (!"true".equalsIgnoreCase(rssiIsMeasured)) {
			rssiValue = "-";
		}
                if (PHY_2MB_NOT_SUPPORTED.equals(myParameters.get("PHY"))) {
                    // Channel "1" reads "2404,0", giving channel "0" and frequency "2404". Each
                    // index goes through Integer.parseInt, so a missing or non-numeric value
                    // throws NumberFormatException and an out-of-range one throws
                    // IndexOutOfBoundsException; the raw ArrayList tables return Object, hence
                    // toString().
                    listOfResult.add(new String[] { frequencies.get(
                                    Integer.parseInt((String) myParameters.get("Channel"))).toString().substring(5),
                                    frequencies.get(Integer.parseInt((String) myParameters.get("Channel"))).toString()
                                            .substring(0, 4),
                                    valueOfPER.replace("%", ""), rssiValue, (String) myParameters.get("PA level"),
                                    txLevel.get(Integer.parseInt((String) myParameters.get("PA level"))).toString(),
                                    (String) myParameters.get("Length of data (bytes)"),
                                    payLoad.get(Integer.parseInt((String) myParameters.get("Packet payload"))).toString()});
                } else {
                    listOfResult.add(new String[] { frequencies.get(
                                    Integer.parseInt((String) myParameters.get("Channel"))).toString().substring(5),
                                    frequencies.get(Integer.parseInt((String) myParameters.get("Channel"))).toString()
                                            .substring(0, 4),
                                    valueOfPER.replace("%", ""), rssiValue, (String) myParameters.get("PA level"),
                                    txLevel.get(Integer.parseInt((String) myParameters.get("PA level"))).toString(),
                                    (String) myParameters.get("Length of data (bytes)"),
                                    payLoad.get(Integer.parseInt((String) myParameters.get("Packet payload"))).toString(), phy.get(Integer.parseInt((String) myParameters.get("PHY") ) - 1).toString() });
                }
		// myTest gets the whole growing list each time, so its table holds every row since the
		// report began.
		myTest.setLineOfResult(listOfResult);
		// Clearing both flags after the write makes the next call start over; createReportFile
		// also clears its own file flag, so each saved row starts a new file with setup
		// information.
		if (saveSingleMeasurement) {
			createReportFile();
			testReportExist = false;
			testExist = false;
		}
	}

	public void setRssiIsMeasured(String rssiIsMeasured) {
		this.rssiIsMeasured = rssiIsMeasured;

	}

	public void setRssiValue(String rssiValue) {
		this.rssiValue = rssiValue;
	}

	/**
	 * Only "true", in any case, enables per-measurement saving; any other text or null disables
	 * it.
	 */
	public void setSaveSingleMeasurement(String boolValue) {
		if ("true".equalsIgnoreCase(boolValue)) {
			this.saveSingleMeasurement = true;
		} else {
			this.saveSingleMeasurement = false;
		}
	}

}
