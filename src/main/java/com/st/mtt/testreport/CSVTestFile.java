/*
 * Buffers the report as CSV lines in memory and writes them in one go. createReportFile only makes
 * or empties the file, the add methods append lines to the buffer, and saveFile replaces the file
 * with the whole buffer. newFile clears the buffer so one instance can make several reports.
 * setTotalPath must come before createReportFile and saveFile.
 */
package com.st.mtt.testreport;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Report file in CSV form (comma separated, UTF-8): the title, each setup block (its title, then
 * one "name,value" line per entry), then each test (number, name and condition lines, the header
 * row and the result rows). Blocks are separated by an empty line.
 */
public class CSVTestFile implements TestFile {

    private static final Logger LOGGER = LogManager.getLogger(CSVTestFile.class.getName());

    private static final String SEPARATOR = ",";

    private String totalPath;
    /**
     * Holds lines without line ends; Files.write adds the platform line separator after each one.
     */
    private final List<String> lines = new ArrayList<>();

    @Override
    public void setTotalPath(String totalPath) {
        this.totalPath = totalPath;
    }

    @Override
    public void newFile() {
        lines.clear();
    }

    @Override
    public boolean createReportFile() {
        try {
            // A writer opened with default options creates the file or truncates it to zero
            // length, and closing it at once leaves it empty.
            Files.newBufferedWriter(Paths.get(totalPath), StandardCharsets.UTF_8).close();
            return true;
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Report file " + totalPath + " cannot be created: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void addTitleOfDocument(String title) {
        lines.add(toCsv(title));
        // The empty string becomes a blank line after the title.
        lines.add("");
    }

    @Override
    public void addTestSetupInformation(List<SetupInformation> setupInfoList) {
        for (SetupInformation setupInfo : setupInfoList) {
            lines.add(toCsv(setupInfo.getTitle()));
            for (String[] info : setupInfo.getInfoSetup()) {
                lines.add(toCsv(info));
            }
            lines.add("");
        }
    }

    @Override
    public void addTest(Test test) {
        // Each heading line is a two-cell row, for example Test number,3.
        lines.add(toCsv("Test number", Integer.toString(test.getNumber())));
        lines.add(toCsv("Test name", test.getTestName()));
        lines.add(toCsv("Test condition", test.getTestCondition()));
        lines.add(toCsv(test.getHeaderOfTable()));
        // Rows go through addTableLine, so a later call to addTableLine extends the table of this
        // test.
        for (String[] line : test.getLineOfResult()) {
            addTableLine(line);
        }
    }

    @Override
    public void addTableLine(String[] line) {
        lines.add(toCsv(line));
    }

    @Override
    public void saveFile() {
        Path path = Paths.get(totalPath);
        try {
            // A failed write is only logged, and the caller gets no status back.
            Files.write(path, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Report file " + totalPath + " cannot be written: " + e.getMessage());
        }
    }

    /**
     * Joins the cells, quoting a cell that holds a separator, a quote or a line end.
     */
    private static String toCsv(String... cells) {
        StringBuilder csvLine = new StringBuilder();
        for (int i = 0; i < cells.length; i++) {
            // A null cell becomes an empty field, so the cells a and null give "a,".
            String cell = cells[i] == null ? "" : cells[i];
            if (i > 0) {
                csvLine.append(SEPARATOR);
            }
            // The cells a,b and say "hi" become "a,b","say ""hi""": the cell is wrapped in quotes
            // and each inner quote is doubled.
            if (cell.contains(SEPARATOR) || cell.contains("\"") || cell.contains("\n") || cell.contains("\r")) {
                cell = "\"" + cell.replace("\"", "\"\"") + "\"";
            }
            csvLine.append(cell);
        }
        return csvLine.toString();
    }
}
