/*
 * Carries an uninstall outcome: a success flag and summary text fixed at construction, plus a
 * client response code set afterwards.
 */
package de.melledor.i4j.extension.model;

public class PluginUninstallResult {

    private boolean _result;
    private String _summaryText;
    private int _clientResponse;

    public PluginUninstallResult(boolean result, String summaryText) {
        _summaryText = summaryText;
        _result = result;
    }

    /**
     * Returns 0 until setClientResponse has been called.
     */
    public int getClientResult() {
        return _clientResponse;
    }

    public boolean getResult() {
        return _result;
    }

    public String getSummaryText() {
        return _summaryText;
    }

    public void setClientResponse(int response) {
        _clientResponse = response;
    }

}
