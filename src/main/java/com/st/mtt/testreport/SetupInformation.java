package com.st.mtt.testreport;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled block of the report setup: name and value pairs, in the order they were added.
 */
public class SetupInformation {

    private String title;
    private final List<String[]> infoSetup = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addInfoSetup(String name, String value) {
        infoSetup.add(new String[] { name, value });
    }

    /**
     * @return the pairs, each as { name, value }
     */
    public List<String[]> getInfoSetup() {
        return infoSetup;
    }
}
