package com.st.mtt.testreport;

import java.util.List;

/**
 * A report file: after newFile and createReportFile, the title, the setup information and the
 * tests are added in that order, and saveFile writes them to the path given.
 */
public interface TestFile {

    void setTotalPath(String totalPath);

    /**
     * Starts an empty document.
     */
    void newFile();

    /**
     * Creates the file at the path.
     *
     * @return false when the file cannot be created
     */
    boolean createReportFile();

    void addTitleOfDocument(String title);

    void addTestSetupInformation(List<SetupInformation> setupInfoList);

    void addTest(Test test);

    /**
     * Adds one result row to the table of the last test.
     */
    void addTableLine(String[] line);

    void saveFile();
}
