/*
 * Checks the CSV that TestReportBuilder writes. An anonymous subclass fills myReport and myTest
 * with one packet error rate table, then createReportFile writes it into a JUnit temporary folder
 * and the file's lines are compared. A second test drives TestReportBle with single-measurement
 * saving on, where each addTestMeasurement puts a row in the file. A third test aims the path into
 * a folder that does not exist.
 */
package com.st.mtt.bletoolgenericui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.testreport.Test;
import com.st.mtt.testreport.TestReport;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.io.TempDir;

class TestReportBuilderTest {

    /** Builds one 802.15.4-like test table the way the report classes do. */
    private static TestReportBuilder builderWithOneRow() {
        // The override builds the report, the setup info and a one-row table itself, so the first
        // test checks only how createReportFile lays them out.
        TestReportBuilder builder = new TestReportBuilder() {
            @Override
            public void addTestMeasurement(String per, Map myParameters) {
                myReport = new TestReport() {
                };
                myReport.setTitleOfReport("IEEE 802.15.4 - RF measurment");
                initSetupInfo();
                myTest = new Test();
                myTest.setNumber(1);
                myTest.setTestName("Packet error rate");
                myTest.setTestCondition("");
                myTest.setHeaderOfTable(new String[] { "Channel", "Frequency (MHz)", "PER(%)" });
                List<String[]> rows = new LinkedList<>();
                rows.add(new String[] { "11", "2405", per });
                myTest.setLineOfResult(rows);
            }
        };
        // The PER value "1,5" holds a comma, so the row check below expects it quoted ("\"1,5\"")
        // to stay one CSV cell.
        builder.addTestMeasurement("1,5", Map.of());
        return builder;
    }

    @org.junit.jupiter.api.Test
    void reportFileHoldsTitleSetupAndTableRows(@TempDir Path dir) throws Exception {
        TestReportBuilder builder = builderWithOneRow();
        Path file = dir.resolve("myRFReport.csv");
        builder.setTestFilePath(file.toString());

        assertTrue(builder.createReportFile());

        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        assertEquals("IEEE 802.15.4 - RF measurment", lines.get(0));
        assertTrue(lines.contains("Document information"));
        assertTrue(lines.contains("Author," + System.getProperty("user.name")));
        assertTrue(lines.contains("Temperature (°c),"));
        // Sections are ordered by comparing indexOf results: Test conditions must follow Tester
        // information, and the table header must follow Test conditions.
        assertTrue(lines.indexOf("Test conditions") > lines.indexOf("Tester information"));
        assertTrue(lines.contains("Test name,Packet error rate"));
        int header = lines.indexOf("Channel,Frequency (MHz),PER(%)");
        assertTrue(header > lines.indexOf("Test conditions"));
        assertEquals("11,2405,\"1,5\"", lines.get(header + 1));
    }

    @org.junit.jupiter.api.Test
    void singleMeasurementIsAddedToTheFileAlreadyWritten(@TempDir Path dir) throws Exception {
        TestReportBle report = new TestReportBle(null) {
        };
        Path file = dir.resolve("myRFReport.csv");
        report.setTestFilePath(file.toString());
        // The expected rows show how the parameters are written: the % of the PER is dropped ("2%"
        // gives 2), PA level 31 is followed by +6, payload 0 becomes the PRBS9 text and PHY 1 the
        // LE 1M text.
        report.setSaveSingleMeasurement("true");
        Map<String, String> params = Map.of("Channel", "1", "PA level", "31", "Length of data (bytes)", "37",
                "Packet payload", "0", "PHY", "1");
        report.addTestMeasurement("0%", params);
        report.setTestReportFileExist(true);
        // With the file marked as existing, this second measurement lands after the first, so the
        // file's last two lines are the 0% and 2% rows in call order.
        report.addTestMeasurement("2%", params);

        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String row = ",-,31,+6,37,0x00 - Pseudo-Random bit sequence 9,Receiver set to use the LE 1M PHY";
        assertEquals(List.of("0,2404,0" + row, "0,2404,2" + row), lines.subList(lines.size() - 2, lines.size()));
    }

    @org.junit.jupiter.api.Test
    void unwritablePathGivesFalse(@TempDir Path dir) {
        TestReportBuilder builder = builderWithOneRow();
        // The parent folder is never created, so the write fails: createReportFile must answer
        // false and leave no file behind.
        Path file = dir.resolve("no-such-dir").resolve("report.csv");
        builder.setTestFilePath(file.toString());

        assertFalse(builder.createReportFile());
        assertFalse(Files.exists(file));
    }
}
