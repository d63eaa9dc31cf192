/*
 * Shows the results of a BPSearch as list rows. The constructor hands the search's result list to
 * ArrayAdapter together with the item_member layout. getView then fills one row per BPResult with
 * the user's contact name, the BPartner's name and the profile picture. It inflates the layout
 * only when no recycled row is passed in.
 */
package com.sydero.affmlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.BPResult;
import com.sydero.affmlight.model.BPSearch;
import com.sydero.affmlight.model.User;
import com.sydero.affmlight.view.fragment.BPartnerInfoFragment;
import com.sydero.affmlight.view.view.AttachmentLayout;

public class BPartnerSearchAdapter extends ArrayAdapter<BPResult> {


    public BPartnerSearchAdapter(BPartnerInfoFragment fragment, BPSearch search) {
        // The fragment serves only as the source of the activity that ArrayAdapter uses as its
        // context.
        super(fragment.getActivity(), R.layout.item_member, search.getResults());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the item_member views, so only a null convertView needs a
        // fresh inflate.
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_member, parent, false);
        }

        // The user and its BPartner are dereferenced without checks, so each result must carry
        // both.
        User user = getItem(position).getUser();

        TextView textView = convertView.findViewById(R.id.title);
        textView.setText(user.getContactName());

        TextView descriptionView = convertView.findViewById(R.id.description_et);
        descriptionView.setText(user.getBPartner().getName());

        AttachmentLayout profileView = convertView.findViewById(R.id.profilePicture);
        profileView.setAttachment(user.getProfilePicture());

        return convertView;
    }
}
