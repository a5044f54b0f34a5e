/*
 * Uploads each given file to the plugin REST service as a multipart POST and returns one
 * PluginUploadFile per input file that records how its upload ended. uploadFiles builds a single
 * client from the base class, which adds basic authentication when a username is set, and reuses
 * it for every file before destroying it. For each file, verifyResponse turns the HTTP status into
 * an UploadState and logs it, while exceptions raised during a file's upload are mapped to failure
 * states in uploadFiles itself.
 */
package de.melledor.i4j.extension.controller;

import com.install4j.api.Util;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.WebResource.Builder;
import com.sun.jersey.multipart.FormDataMultiPart;
import com.sun.jersey.multipart.file.StreamDataBodyPart;

import de.melledor.forum.rest.model.plugin.PluginDescriptor.NotValidPluginJarException;
import de.melledor.i4j.extension.model.PluginUploadFile;
import de.melledor.i4j.extension.model.PluginUploadFile.UploadState;
import de.melledor.i4j.extension.util.ResourceLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;

/**
 * This class provides for uploading plugin(s) into plugin rest service
 */
public class PluginUploadClient extends PluginClient
{
	/**
	 * Message keys resolved through ResourceLoader.getMessage, which formats log text for
	 * successes and failures.
	 */
	private static final String	INSTALL_ERROR					= "plugin.install.error";
	private static final String	INSTALL_ERROR_UNEXPECTED		= "plugin.error.unexpected";
	private static final String	INSTALL_ERROR_IO				= "plugin.install.ioError";
	private static final String	INSTALL_ERROR_INVALID_FILE		= "plugin.install.invalidFile";
	private static final String	INSTALL_ERROR_UNAUTHORIZED		= "plugin.install.unauthorized";
	private static final String	INSTALL_ERROR_FILE_EXISTS		= "plugin.install.fileAlreadyExists";
	private static final String	INSTALL_ERROR_INTERFACE_NOT_AVAILABLE	= "plugin.install.uploadInterfaceNotAvailable";
	private static final String	INSTALL_SUCCESS_LOG_MESSAGE		= "plugin.install.successLogMessage";

	/**
	 * Name of the multipart form field that carries the file, passed to each StreamDataBodyPart.
	 */
	private String				_bodyPartLabel;

	public PluginUploadClient(String url, String bodyPartLabel, String username, String password, boolean usernameEncodingEnabled)
	{
		super(url, username, password, usernameEncodingEnabled);
		_bodyPartLabel = bodyPartLabel;
	}

	/**
	 * called to upload all plugins into plugin rest service
	 * 
	 * @param files
	 *            - List of files
	 * @return list of {@link PluginUploadFile}
	 */
	public List<PluginUploadFile> uploadFiles(List<File> files)
	{
		// Null or empty input returns an empty list without creating a client or sending any
		// request.
		if (files == null || files.isEmpty())
		{
			return new ArrayList<PluginUploadFile>();
		}

		List<PluginUploadFile> uploadFiles = new ArrayList<PluginUploadFile>();

		// One client serves the whole batch; the finally block destroys it even if the loop exits
		// early.
		Client client = createRestClient();
		try
		{
			WebResource webResource = client.resource(_url);

			for (File file : files)
			{
				// A fresh result per file, added at the end of the iteration even on failure, so
				// the returned list matches the input files one to one and in order.
				PluginUploadFile uploadFile = new PluginUploadFile();

				try
				{
					uploadFile.setData(file);

					// Try-with-resources closes the file stream after its POST, so a batch of many
					// files does not keep streams open.
					try (InputStream fis = new FileInputStream(file))
					{

						FormDataMultiPart multiPart = new FormDataMultiPart();
						// the body part label identifies the file field of the multipart POST body

						multiPart.bodyPart(new StreamDataBodyPart(_bodyPartLabel, fis, file.getName()));
						
						// Sets the Content-Type of the request to multipart/form-data.
						Builder b = webResource.type(MediaType.MULTIPART_FORM_DATA_TYPE);
						ClientResponse clientResponse = b.post(ClientResponse.class,
								multiPart);

						// verify the response
						verifyResponse(clientResponse, uploadFile);
					}

				}
				catch (IOException e)
				{
					// A missing or unreadable file surfaces here, since FileInputStream throws
					// FileNotFoundException, a subclass of IOException.
					Util.logError(null,
							ResourceLoader.getMessage(INSTALL_ERROR_IO, file.getName(), e));
					uploadFile.setUploadState(UploadState.FAILED_IO);
				}
				catch (NotValidPluginJarException e)
				{
					Util.logError(null, e.getMessage());
					uploadFile.setUploadState(UploadState.FAILED_INVALID);
				}
				catch (Throwable e)
				{
					// Any other error is caught per file, so later files in the list are still
					// uploaded.
					Util.logError(null, e.getMessage());
					uploadFile.setUploadState(UploadState.FAILED_UNEXPECTED);
				}

				uploadFiles.add(uploadFile);
			}

		}
		finally
		{
			client.destroy();
		}

		return uploadFiles;
	}

	/**
	 * Verify the response of the plugin rest-service.
	 * 
	 * @param clientResponse
	 *            {@link ClientResponse}
	 * @param uploadFile
	 *            - plugin file
	 */
	private void verifyResponse(ClientResponse clientResponse, PluginUploadFile uploadFile)
	{
		// Statuses below 300 count as success, for example 200 or 201; a status of exactly 300
		// falls through to the default case and fails as unexpected.
		if (clientResponse.getStatus() < 300)
		{
			Util.logInfo(null, ResourceLoader.getMessage(INSTALL_SUCCESS_LOG_MESSAGE,
					uploadFile.getBundleName(), uploadFile.getType().toString().toLowerCase(),
					uploadFile.getFullVersion(),
					uploadFile.isHost(), uploadFile.getName()));
			uploadFile.setUploadState(UploadState.SUCCESS);
		}
		else
		{
			String reason;
			// 401 and 403 share a state; 404 gets its own message but the same FAILED_UNEXPECTED
			// state as unlisted codes such as 500.
			switch (clientResponse.getStatus())
			{
				case 401:
				case 403:
					// 401 missing authentication (username or password are incorrect)
					// 403 missing authorization
					reason = ResourceLoader.getMessage(INSTALL_ERROR_UNAUTHORIZED);
					uploadFile.setUploadState(UploadState.FAILED_UNAUTHORIZED);
					break;
				case 400:
					// 400 the uploaded jar is not a valid plugin
					reason = ResourceLoader.getMessage(INSTALL_ERROR_INVALID_FILE);
					uploadFile.setUploadState(UploadState.FAILED_INVALID);
					break;
				case 409:
					// 409 plugin version was already uploaded
					reason = ResourceLoader.getMessage(INSTALL_ERROR_FILE_EXISTS);
					uploadFile.setUploadState(UploadState.FAILED_DUPLICATE);
					break;
				case 404:
					reason = ResourceLoader.getMessage(INSTALL_ERROR_INTERFACE_NOT_AVAILABLE);
					uploadFile.setUploadState(UploadState.FAILED_UNEXPECTED);
					break;
				default:
					reason = ResourceLoader.getMessage(INSTALL_ERROR_UNEXPECTED);
					uploadFile.setUploadState(UploadState.FAILED_UNEXPECTED);
					break;
			}

			// Every non-success status is logged with the file name, the resolved reason and the
			// response's string form.
			Util.logError(null, ResourceLoader.getMessage(INSTALL_ERROR,
					uploadFile.getName(), reason, clientResponse.toString()));
		}
	}

}
