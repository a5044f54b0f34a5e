/*
 * Checks, as an install4j step that behaves the same on install and on uninstall, whether the
 * forum set up in the base action reports a version matching a configured one. Both entry points
 * call checkForumVersion, which rejects blank settings and shows a status message. It then fetches
 * the forum configuration JSON through the inherited getForumConfigurationJsonObject, reads
 * systemInformation.forumVersion and compares it part by part in isVersionCompatible. Every
 * failure, including an exception thrown during the comparison, ends as a logged error and a false
 * result.
 */
package de.melledor.i4j.extension.action.installuninstall.forum;

import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

import de.melledor.i4j.extension.action.installuninstall.forum.base.ForumConfigurationBaseAction;
import de.melledor.i4j.extension.util.ResourceLoader;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONObject;

public class ForumVersionCheckAction extends ForumConfigurationBaseAction {
	
	/**
	 * Keys of the JSON path systemInformation.forumVersion, which is read from the forum
	 * configuration response.
	 */
	private static final String JSON_OBJECT_FORUM_VERSION = "forumVersion";
	private static final String JSON_OBJECT_SYSTEM_INFORMATION = "systemInformation";

	/**
	 * Message keys resolved through ResourceLoader for the error log and the progress status text.
	 */
	private static final String ERRORS_MISSING_FORUM_URL = "errors.actions.missingForumUrl";
	private static final String ERRORS_MISSING_FORUM_VERSION_NUMBER_TO_CHECK = "errors.forumVersionCheckAction.missingVersion";
	private static final String ERRORS_MISSING_PARAMETERS = "exceptionMessages.missingParameter";
	private static final String ERRORS_EXCEPTION = "errors.forumVersionCheckAction.exception";
	private static final String STATUS_MESSAGE = "statusMessages.forumVersionCheckAction";
	
	// Properties
	private String versionToMatchAgainst;
	
	/**
	 * Installer variables in the configured value are replaced on every call, so a variable
	 * reference is resolved at run time rather than when the property is set.
	 */
	public String getVersionToMatchAgainst() {
		return replaceVariables(versionToMatchAgainst);
	}

	public void setVersionToMatchAgainst(String versionToMatchAgainst) {
		this.versionToMatchAgainst = versionToMatchAgainst;
	}

	@Override
	public boolean install(InstallerContext installerContext) throws UserCanceledException {
		return checkForumVersion(installerContext);
	}
	
	@Override
	public boolean uninstall(UninstallerContext context) throws UserCanceledException {
		return checkForumVersion(context);
	}

	
	private boolean checkForumVersion(Context currentContext) {
		if(StringUtils.isBlank(getForumUrl())){
			Util.logError(this, ResourceLoader.getMessage(ERRORS_MISSING_FORUM_URL));
			return false;
		}
		if(StringUtils.isBlank(getVersionToMatchAgainst())){
			Util.logError(this, ResourceLoader.getMessage(ERRORS_MISSING_FORUM_VERSION_NUMBER_TO_CHECK));
			return false;
		}
		// Stays false when the configuration object is null, so a missing response counts as a
		// mismatch.
		boolean retValue = false;
		ProgressInterface progressInterface = currentContext.getProgressInterface();
		if(progressInterface != null){
			progressInterface.setIndeterminateProgress(false);
			progressInterface.setStatusMessage(ResourceLoader.getMessage(STATUS_MESSAGE));
		}
		// A missing systemInformation object or forumVersion key, a value that is not a String, a
		// blank version or a non-numeric part all throw here and end in the catch below, which
		// logs the error and returns false.
		try{
			JSONObject responseObject = getForumConfigurationJsonObject();
			if(responseObject != null){
				JSONObject sysConfigObj = responseObject.getJSONObject(JSON_OBJECT_SYSTEM_INFORMATION);
				String forumVersion = (String) sysConfigObj.get(JSON_OBJECT_FORUM_VERSION);
				retValue = isVersionCompatible(forumVersion, getVersionToMatchAgainst());
			}
		}
		catch (Exception ex) {
			Util.logError(this, ResourceLoader.getMessage(ERRORS_EXCEPTION, ex.getMessage()));
			retValue = false;
		}
		return retValue;
	}
	
	/**
	 * Compares only as many dot-separated parts as forumVersionToMatch has, so it works as a
	 * prefix match, and parts missing from the forum version count as 0. For example, 4.1.2
	 * against 4.1 gives true, 4 against 4.0 gives true because the missing part is 0, and 4.2
	 * against 4.1 gives false at the second part.
	 */
	private boolean isVersionCompatible(String forumVersion, String forumVersionToMatch){
		if(StringUtils.isBlank(forumVersion)){
			throw new IllegalArgumentException(ResourceLoader.getMessage(ERRORS_MISSING_PARAMETERS, "forumVersion"));
		}
		if(StringUtils.isBlank(forumVersionToMatch)){
			throw new IllegalArgumentException(ResourceLoader.getMessage(ERRORS_MISSING_PARAMETERS, "forumVersionToMatch"));
		}
		String[] forumVersionParts = forumVersion.split("\\.");
		String[] forumVersionToMatchParts = forumVersionToMatch.split("\\.");
		
		boolean check = true;
		for (int i = 0; i < forumVersionToMatchParts.length; i++) {
			// Integer.parseInt throws NumberFormatException for a part such as 1a, or for the
			// empty part produced by 4..1.
			int thisPart = i < forumVersionParts.length ? Integer.parseInt(forumVersionParts[i]) : 0;
			int thatPart = i < forumVersionToMatchParts.length ? Integer.parseInt(forumVersionToMatchParts[i]) : 0;
			if(thisPart != thatPart){
				check = false;
				break;
			}
		}
		return check;
	}

}
