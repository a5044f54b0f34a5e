/*
 * Turns a list of upload files into one outcome. The constructor counts the files by UploadState
 * once and fixes a localized summary, an error code and whether per-file reports should be shown.
 * Later state changes on the files reach getReports, which rebuilds its lines on each call, but
 * not the summary or the code. Code 0 means all succeeded; 1 means some succeeded or all were
 * duplicates; 2 means there were no files, or none succeeded and not all were duplicates.
 */
package de.melledor.i4j.extension.model;

import de.melledor.i4j.extension.util.ResourceLoader;

import java.util.ArrayList;
import java.util.List;

public class PluginUploadResult {

    private static final String UPLOAD_RESULT_NO_PLUGINS_FOUND = "uploadResult.noPluginsFound";
    private static final String UPLOAD_RESULT_PLUGIN_ALREADY_INSTALLED = "uploadResult.pluginAlreadyInstalled";
    private static final String UPLOAD_RESULT_ALL_PLUGINS_ALREADY_INSTALLED = "uploadResult.allPluginsAlreadyInstalled";
    private static final String UPLOAD_RESULT_SUCCESS = "uploadResult.success";
    private static final String UPLOAD_RESULT_SUCCESS_ALL = "uploadResult.successAll";
    private static final String UPLOAD_RESULT_NOT_ALL_INSTALLED = "uploadResult.notAllPluginsInstalled";
    private static final String UPLOAD_RESULT_ERROR = "uploadResult.error";
    private static final String UPLOAD_RESULT_ERROR_ALL = "uploadResult.errorAll";

    private int _errorCode;
    private boolean _showReports;
    private String _summaryText;
    private final List<PluginUploadFile> _pluginUploadFiles;

    public PluginUploadResult(List<PluginUploadFile> pluginUploadFiles) {
        // The list is kept as passed and must not be null, since evaluateResult calls size on it.
        _pluginUploadFiles = pluginUploadFiles;

        evaluateResult();
    }

    public int getErrorCode() {
        return _errorCode;
    }

    public List<String> getReports() {
        List<String> reports = new ArrayList<>();
        for (PluginUploadFile uploadFile : _pluginUploadFiles) {
            reports.add(uploadFile.report());
        }

        return reports;
    }

    public String getSummaryText() {
        return _summaryText;
    }

    public boolean getShowReports() {
        return _showReports;
    }

    private void evaluateResult() {
        int total = _pluginUploadFiles.size();
        int succeeded = getCount(PluginUploadFile.UploadState.SUCCESS);
        int skipped = getCount(PluginUploadFile.UploadState.FAILED_DUPLICATE);
        // Anything not SUCCESS or FAILED_DUPLICATE counts as failed, OPEN included: SUCCESS,
        // FAILED_DUPLICATE and OPEN give 1 succeeded, 1 skipped and 1 failed.
        int failed = total - succeeded - skipped;

        if (total == 0) {
            _summaryText = ResourceLoader.getMessage(UPLOAD_RESULT_NO_PLUGINS_FOUND);
            _errorCode = 2;
        } else if (total == 1 && skipped == 1) {
            _summaryText = ResourceLoader.getMessage(UPLOAD_RESULT_PLUGIN_ALREADY_INSTALLED);
            _errorCode = 1;
        } else if (total > 1 && total == skipped) {
            _summaryText = ResourceLoader.getMessage(UPLOAD_RESULT_ALL_PLUGINS_ALREADY_INSTALLED);
            _errorCode = 1;
        } else if (total == 1 && succeeded == total) {
            _summaryText = ResourceLoader.getMessage(UPLOAD_RESULT_SUCCESS);
            _errorCode = 0;
        } else if (total > 1 && succeeded == total) {
            _summaryText = ResourceLoader.getMessage(UPLOAD_RESULT_SUCCESS_ALL);
            _errorCode = 0;
        } else if (succeeded > 0){
            _summaryText = ResourceLoader.getMessage(UPLOAD_RESULT_NOT_ALL_INSTALLED, succeeded, total);
            _errorCode = 1;
            _showReports = true;
        } else if (total == 1 && failed == 1) {
            _summaryText = ResourceLoader.getMessage(UPLOAD_RESULT_ERROR);
            _errorCode = 2;
            _showReports = true;
        } else {
            _summaryText = ResourceLoader.getMessage(UPLOAD_RESULT_ERROR_ALL);
            _errorCode = 2;
            _showReports = true;
        }
    }

    private int getCount(PluginUploadFile.UploadState uploadState) {
        int count = 0;
        if (_pluginUploadFiles != null) {
            for (PluginUploadFile pluginUploadFile : _pluginUploadFiles) {
                if (uploadState.equals(pluginUploadFile.getUploadState())) {
                    count++;
                }
            }
        }
        return count;
    }

}
