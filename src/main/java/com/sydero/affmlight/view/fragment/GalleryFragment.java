/*
 * Shows a grid of attachments whose ids come in the hosting activity's intent under
 * "attachmentIds". The grid is rebuilt on every resume, so it reflects the attachments that exist
 * at that moment.
 */
package com.sydero.affmlight.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.AttachmentExternal;
import com.sydero.affmlight.adapter.AttachmentGridAdapter;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends BaseFragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.verbose(GalleryFragment.class.getCanonicalName(), "onCreateView()");
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getActivity().getIntent();
        final long[] attachmentIds = intent.getLongArrayExtra("attachmentIds");

        List<AttachmentExternal> attachments = new ArrayList<>();
        // Ids that no longer match an attachment are skipped, so the grid can hold fewer items
        // than ids.
        for (long id : attachmentIds) {
            AttachmentExternal att = AttachmentExternal.get(id);
            if (att != null) {
                attachments.add(att);
            }
        }
        GridView gallery = rootView.findViewById(R.id.gallery);

        // Columns are 158 dp wide, while the adapter gets 150 by 150 dp plus a further 8 dp value,
        // all turned into pixels for this screen.
        gallery.setColumnWidth(AppUtils.dpToPixels(getActivity(), 158));

        AttachmentGridAdapter adapter = new AttachmentGridAdapter(this, attachments, AppUtils.dpToPixels(getActivity(), 150), AppUtils.dpToPixels(getActivity(), 150), AppUtils.dpToPixels(getActivity(), 8));
        gallery.setAdapter(adapter);

    }

}
