/*
 * Shows a read-only panel for one request: its document number, business partner, summary, total
 * logged time and icon. newInstance stores the request id in the arguments under "request".
 * onCreateView reads that id, loads an AFTSRequest by it and fills the bound views, formatting the
 * time total taken from TimeSheetLine. The icon glyph and the background tint are set only when a
 * request was loaded and it has an icon code.
 */
package com.sydero.affmlight.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.AFTSRequest;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.DrawableUtils;
import com.sydero.affmlight.view.view.TextViewAwesome;

public class RequestDetailInfoFragment extends Fragment {

  @BindView(R.id.request_detail_icon_container)
  LinearLayout containerLogo;
  @BindView(R.id.request_detail_icon)
  TextViewAwesome requestDetailIcon;
  @BindView(R.id.request_detail_bp)
  TextView requestDetailBP;
  @BindView(R.id.request_detail_summary)
  TextView requestDetailSummary;
  @BindView(R.id.request_detail_doc_no)
  TextView requestDetailDocNo;
  @BindView(R.id.request_detail_quantity)
  TextView requestDetailQuantity;

  /**
   * Boxed, but compared with -1 after unboxing; -1 skips loading, and request then stays null.
   */
  private Long requestId;
  private AFTSRequest request;

  /**
   * The "request" key must match the one onCreateView reads back.
   */
  public static RequestDetailInfoFragment newInstance(long reqId) {
    RequestDetailInfoFragment fragment = new RequestDetailInfoFragment();

    Bundle args = new Bundle();
    args.putLong("request", reqId);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_request_detail_info, container, false);
    ButterKnife.bind(this, view);
    // Arguments must be set, as newInstance does; an absent key yields 0, which passes the -1
    // check.
    requestId = getArguments().getLong("request");
    if (requestId != -1) {
      request = new AFTSRequest(requestId);
      requestDetailDocNo.setText(request.getDocumentNo());
      requestDetailBP.setText(request.getBPName());
      requestDetailSummary.setText(request.getSummary());
      // The double from getTimeSpent is shown only through AppUtils.formatDecimalHours.
      double timeSpent = TimeSheetLine.getTimeSpent(requestId);
      requestDetailQuantity.setText(AppUtils.formatDecimalHours(timeSpent));
    }
    // request is still null when the id was -1, so this guard skips the icon step.
    if (request != null && request.getIconCode() != null) {
      // The icon code is a hexadecimal code point of the icon font
      String uniChar = new String(Character.toChars(Integer.parseInt(request.getIconCode(), 16)));
      requestDetailIcon.setText(uniChar);
      // An unparsable, empty or missing colour leaves the background untinted.
      DrawableUtils.setColorFilterOrClear(containerLogo.getBackground(), request.getIconColor());
    }
    return view;
  }
}
