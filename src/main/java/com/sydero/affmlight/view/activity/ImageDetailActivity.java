/*
 * Displays one locally stored attachment and, when the attachment allows it, deletes it. onCreate
 * loads the attachment once into a field that the click handler and the delete callback share. A
 * delete click disables the button and starts an AttachmentDeleteTask. Its callback either reports
 * failure and re-enables the button, or returns the id to the caller and closes.
 */
package com.sydero.affmlight.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.AttachmentExternal;
import com.sydero.affmlight.task.AttachmentDeleteTask;

/**
 * Shows the attachment with the extra "Local_ID". A deletable one can be deleted on the server and
 * locally; the activity then returns result code 1 with that "Local_ID".
 */
public class ImageDetailActivity extends BaseActivity {
    /**
     * Set in onCreate before the delete listener is attached, so both delete methods always see a
     * loaded attachment.
     */
    private AttachmentExternal attachment;

    private void onDeleteClicked(View view) {
        // Disabled so that a second tap cannot start another delete while the first one is
        // running.
        view.setEnabled(false);
        new AttachmentDeleteTask(attachment, this::onDeleted).execute(this);
    }

    private void onDeleted(Boolean result) {
        // Only null is handled as failure. Any non-null Boolean takes the deleted path below.
        if (result == null) {
            Toast.makeText(this, R.string.attachment_delete_failed, Toast.LENGTH_SHORT).show();
            findViewById(R.id.delete_button).setEnabled(true);
            return;
        }
        Intent data = new Intent();
        data.putExtra("Local_ID", attachment.getLocal_ID());
        // The result code is 1, not RESULT_OK (-1), so the caller has to test for 1.
        setResult(1, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        // -1 is used when the extra is missing. A null lookup closes the screen before any view is
        // touched.
        attachment = AttachmentExternal.get(getIntent().getLongExtra("Local_ID", -1L));
        if (attachment == null) {
            finish();
            return;
        }
        ImageView imageView = findViewById(R.id.image);
        // Boolean.TRUE.equals treats a null flag as not downloaded, which leaves the image view
        // empty.
        if (Boolean.TRUE.equals(attachment.isIsDownloaded())) {
            attachment.getImage(this, null, -1, -1, imageView::setImageBitmap);
        }
        View deleteButton = findViewById(R.id.delete_button);
        // The button is hidden unless the flag is exactly TRUE; a null flag hides it as well.
        deleteButton.setVisibility(Boolean.TRUE.equals(attachment.isIsDeletable()) ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(this::onDeleteClicked);
    }
}
