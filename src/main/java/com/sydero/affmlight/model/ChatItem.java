/*
 * Common view of a chat message: its text, author name, creation time and the bubble background to
 * draw it with.
 */
package com.sydero.affmlight.model;

import com.sydero.affmlight.view.activity.BaseActivity;

/**
 * One message shown as a speech bubble by the ChatAdapter.
 */
public interface ChatItem
{
	int getBackgroundResourceId(BaseActivity activity);

	String getComment();

	Long getCreated();

	String getUsername();
}
