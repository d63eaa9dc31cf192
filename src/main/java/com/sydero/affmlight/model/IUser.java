/*
 * Declares what a user object must offer beyond attachments: identifiers, contact details,
 * location, profile picture handling, network or update checks and saving.
 */
package com.sydero.affmlight.model;

import com.sydero.affmlight.view.activity.BaseActivity;

public interface IUser extends POWithAttachment
{
	Long getAD_User_ID ();

	Long getC_BPartner_ID();

	String getEmail ();

	BPartnerLocation getLocation ();

	String getName ();

	String getName2 ();

	String getPhone ();

	AttachmentExternal getProfilePicture ();

	boolean hasProfilePicture();

	boolean isNetworkAvailable(BaseActivity activity);

	boolean isUpdateAvailable();

	void setProfilePicture_ID(Long ad_Image_ID);

	boolean update ();
}
