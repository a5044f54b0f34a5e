/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.context;

/** The progress display of the running installer. */
public interface ProgressInterface {
    void setStatusMessage(String message);

    void setDetailMessage(String message);

    void setIndeterminateProgress(boolean indeterminate);
}
