/*
 * Saves a time sheet line by posting its JSON to the server's time sheet line endpoint and
 * building a new line from the response JSON. A non-success response becomes an error with the
 * response description, and I/O, JSON and HTTP exceptions become error resources, so save does not
 * throw them.
 */
package com.sydero.affmlight.afts.source;

import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.repository2.Saver;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.net.http.ApiResponse;
import com.sydero.affmlight.net.http.ApiService;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;

import org.json.JSONException;

public class RemoteTimeSheetLineSource implements Saver<TimeSheetLine> {

	private final ApiService apiClient;

	public RemoteTimeSheetLineSource(ApiService apiClient) {
		this.apiClient = apiClient;
	}

	@Override
	public Resource<TimeSheetLine> save(TimeSheetLine timeSheetLine) {

		try {

			ApiResponse response = apiClient.postJson(
					"/resource/afts/v3/timesheetline",
					timeSheetLine.getJSONObject()
			);

			if (response.isSuccess()) {

				// The returned line takes its sheet ID from the line that was sent, not from the
				// response.
				return Resource.success(new TimeSheetLine(response.getJson(), timeSheetLine.getAFTS_TimeSheet_ID()));
			} else {

				return Resource.errorWithMessage(response.describe());
			}

		} catch (IOException | JSONException | HttpException e) {

			return Resource.error(e);
		}
	}
}
