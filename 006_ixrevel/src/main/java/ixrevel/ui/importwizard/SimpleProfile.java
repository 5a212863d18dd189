/*
 * Holds a profile's title, comment and parameter set in plain fields with no checks or copying;
 * each getter returns null until its setter has been called.
 */
package ixrevel.ui.importwizard;

import java.util.Properties;

/**
 * {@link Profile} that keeps its title, comment and parameters in memory.
 */
public final class SimpleProfile implements Profile {

    private Properties properties;

    private String title;

    private String comment;

    @Override
    public void setProperties(Properties parameters) {
        // Keeps the passed object itself, so later changes to it show through getProperties.
        this.properties = parameters;
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String getComment() {
        return comment;
    }

}
