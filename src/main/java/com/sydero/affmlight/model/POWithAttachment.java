/*
 * Declares how a persistent object exposes its table id, record id and attachment, so attachment
 * code can handle different record types the same way.
 */
package com.sydero.affmlight.model;

public interface POWithAttachment
{
	Long getAD_Table_ID ();

	AttachmentExternal getAttachment ();

	Long getRecord_ID ();

	boolean hasAttachment ();

	void setAttachment_ID(Long ad_Attachment_ID);
}
