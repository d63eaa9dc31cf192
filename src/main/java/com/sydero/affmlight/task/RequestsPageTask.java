/*
 * Fetches one page of requests for a BPartner and merges the reply into that partner. doRequest
 * sends page, pageSize and the partner id as a GET to /resource/main/request. onResult passes a
 * non-null reply to addRequests with the same paging values. No callback is set and the start and
 * cancel hooks are empty, so the partner object is the only place the result ends up.
 */
package com.sydero.affmlight.task;

import android.content.Context;

import com.sydero.affmlight.model.BPartner;
import com.sydero.affmlight.util.HttpClient.HttpMethod;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.view.fragment.RequestUpdateFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestsPageTask extends ApiTask<JSONObject> {

  private final int page;
  private final int pageSize;
  private final BPartner partner;

  public RequestsPageTask(RequestUpdateFragment fragment, BPartner partner,
      int pageSize, int page) {
    super(null);
    this.partner = partner;
    this.pageSize = pageSize;
    this.page = page;
  }

  @Override
  protected JSONObject doRequest(Object... args)
      throws MissingArgumentException, HttpException, IOException {
    Context ctx = requireContext(args);
    Map<String, String> params = new HashMap<String, String>();
    params.put("pageSize", "" + pageSize);
    params.put("page", "" + page);
    params.put("C_BPartner_ID", "" + partner.getId());
    return requestJson(ctx, "/resource/main/request", params, HttpMethod.GET);
  }
 
  @Override
  protected void onStart() {
  }

  @Override
  protected void logCancelled() {
  }

  @Override
    protected void onResult(JSONObject json) {
      // A null reply leaves the partner's requests as they were.
      if (json != null) {
        partner.addRequests(json, page, pageSize);
      }
    }


}
