/*
 * Displays one attachment as a thumbnail or type icon, with a red or green status background
 * showing whether it is uploaded, and offers static helpers for launching the camera or an image
 * picker and for turning a picked Uri into a stored attachment. setAttachment stores the
 * attachment and starts a repository download or upload if one is still needed. It observes the
 * result on the host activity, and a success triggers refreshDisplay again. A click opens
 * downloaded images in ImageDetailActivity and other types through ACTION_VIEW. The helpers use
 * request code 1 for the camera, 2 for the picker and 4 for the camera permission, so callers'
 * result handlers must use the same codes.
 */
package com.sydero.affmlight.view.view;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sydero.affmlight.R;
import com.sydero.affmlight.attachment.AttachmentRepository;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.attachment.impl.AttachmentRepositoryImpl;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.AttachmentExternal;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.activity.BaseActivity;
import com.sydero.affmlight.view.activity.ImageDetailActivity;

import java.io.File;
import java.util.List;

public class AttachmentLayout extends RelativeLayout {
    private static final String TAG = AttachmentLayout.class.getSimpleName();

    /* Repository */
    private final AttachmentRepository repository = AttachmentRepositoryImpl.getInstance();

    /* Widgets */
    private final ImageView imageView;
    private ImageView statusView;
    private final boolean showStatus;
    private final boolean circleCrop;
    private final int placeholderRes;

    private AttachmentExternal attachment;
    private ImageView backgroundView;

    public AttachmentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.view_attachment, this);
        imageView = findViewById(R.id.imageView);
        statusView = findViewById(R.id.status);
        backgroundView = findViewById(R.id.ic_background);
        RelativeLayout syncStatusWrapper = findViewById(R.id.sync_status_container);

        /* Get styled attributes */
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AttachmentLayout, 0, 0);
        ImageView.ScaleType scaleType;
        int minSize;
        boolean clickable;
        // Reads all attributes before recycling the TypedArray, because its values cannot be read
        // after recycle.
        try {
            // The defaults are FIT_CENTER, a 16dp status size, status shown, clickable, and no
            // circle crop.
            placeholderRes = a.getResourceId(R.styleable.AttachmentLayout_placeholder, R.drawable.ic_image_thme_primary_24dp);
            scaleType = scaleTypeFor(a.getInt(R.styleable.AttachmentLayout_scaleType, 1));
            // The 16dp default is converted to pixels using the screen density: at density 2.0 it
            // becomes 32 px.
            minSize = a.getDimensionPixelSize(R.styleable.AttachmentLayout_statusSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
            showStatus = a.getBoolean(R.styleable.AttachmentLayout_showStatus, true);
            clickable = a.getBoolean(R.styleable.AttachmentLayout_clickable, true);
            circleCrop = a.getBoolean(R.styleable.AttachmentLayout_circleCrop, false);
        } finally {
            a.recycle();
        }

        /* Apply attributes */
        imageView.setScaleType(scaleType);
        statusView.setVisibility(showStatus ? VISIBLE : INVISIBLE);
        backgroundView.setVisibility(showStatus ? VISIBLE : INVISIBLE);
        if (clickable) {
            this.setOnClickListener(v -> openAttachment(v));
        }
        if (circleCrop) {
            imageView.setBackgroundResource(R.drawable.bg_icon_contact_detail);
        }
        // Changes the status container's existing LayoutParams object in place, setting a square
        // of minSize pixels. It does this only when the status is shown.
        if (showStatus) {
            ViewGroup.LayoutParams swParams = syncStatusWrapper.getLayoutParams();
            swParams.height = minSize;
            swParams.width = minSize;
        }
    }

    /* Static public methods */

    public static void openCameraForUri(Fragment fragment, Uri uri) {
        // Without the camera permission, this only requests it with code 4 and launches nothing,
        // so the caller has to call again once the permission is granted.
        boolean permission = ContextCompat.checkSelfPermission(fragment.requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!permission) {
            ActivityCompat.requestPermissions(
                    fragment.requireActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    4);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("return-data", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            fragment.startActivityForResult(intent, 1);
        }
    }

    /**
     * Returns the Uri of a new timestamped temp file that the camera writes to, so the caller can
     * read the photo when result code 1 arrives. It returns null when the permission is missing
     * (after requesting it) or when no camera app exists.
     */
    public static Uri openCamera(Activity activity, Fragment fragment) {
        boolean permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!permission) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 4);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("return-data", true);
            Uri uri = AppUtils.getFileUri(activity, "tmp_img_" + System.currentTimeMillis() + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            try {
                // When a fragment is given, it receives the result; otherwise the activity does.
                if (fragment != null) {
                    fragment.startActivityForResult(intent, 1);
                } else {
                    activity.startActivityForResult(intent, 1);
                }
                return uri;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, activity.getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
            }
        }
        return null;
    }

    /* Static helper methods */

    public static void pickImage(Activity activity, Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, 2);
            } else {
                activity.startActivityForResult(intent, 2);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.no_image_picker), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks an image with a fragment only, using the same request code 2 as pickImage.
     */
    public static void pickImageFallback(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            fragment.startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.requireContext(), R.string.no_image_picker, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Crops the bitmap to a centred square of its shorter side and paints that square through a
     * shader into a circle. For a 300x200 bitmap, the crop starts at x 50, y 0, is 200x200, and
     * the circle radius is 100. A null bitmap gives null.
     */
    private Bitmap toCircle(Bitmap bm) {
        if (bm == null) return null;
        int min = Math.min(bm.getWidth(), bm.getHeight());
        bm = Bitmap.createBitmap(bm, (bm.getWidth() - min) / 2, (bm.getHeight() - min) / 2, min, min);
        Bitmap circleBitmap = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bm, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = min / 2f;
        canvas.drawCircle(r, r, r, paint);

        return circleBitmap;
    }

    private void loadImage(AttachmentExternal attachment) {
        // Uses the declared layout-param sizes rather than measured sizes. The decoded bitmap
        // arrives in the callback and is shaped by setBitmap.
        int h = imageView.getLayoutParams().height;
        int w = imageView.getLayoutParams().width;
        attachment.getImage(getContext(), null, h, w, bm -> setBitmap(bm));
    }

    private ImageView.ScaleType scaleTypeFor(int xml) {
        switch (xml) {
            case 1:
                return ImageView.ScaleType.FIT_CENTER;
            case 2:
                return ImageView.ScaleType.CENTER_CROP;
        }
        return null;
    }

    private void setBitmap(Bitmap bm) {
        // Shapes the bitmap to a circle when circleCrop is set and to a centred square otherwise,
        // so the image view always gets a square image.
        bm = circleCrop ? toCircle(bm) : toSquare(bm);
        this.imageView.setImageBitmap(bm);
    }

    private void openAttachment(View v) {
        // Nothing happens until the file is downloaded locally. The MIME string is first mapped to
        // a number, with -1 meaning any type not listed.
        if (attachment != null && attachment.isIsDownloaded()) {
            int checkMime = -1;
            switch (attachment.getMimeType()) {
                case "image/bmp":
                    checkMime = 0;
                    break;
                case "image/gif":
                    checkMime = 1;
                    break;
                case "image/jpeg":
                    checkMime = 2;
                    break;
                case "image/png":
                    checkMime = 3;
                    break;
                case "application/pdf":
                    checkMime = 4;
                    break;
                default:
                    break;
            }
            switch (checkMime) {
                // BMP, GIF, JPEG and PNG are shown in-app, and the activity finds the attachment
                // through its local id.
                case 0:
                case 1:
                case 2:
                case 3:
                    Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                    intent.putExtra("Local_ID", attachment.getLocal_ID());
                    getActivity().startActivity(intent);
                    break;
                // PDF and unlisted types both land here.
                default:
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = attachment.getImageUri();
                    viewIntent.setDataAndType(uri, attachment.getMimeType());
                    List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Grants read access on the Uri to every app that can handle the intent before
                    // starting it, so whichever viewer the user picks can open the file.
                    for (ResolveInfo app : resInfoList) {
                        String packageName = app.activityInfo.packageName;
                        getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    try {
                        getActivity().startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                    }
            }
        }
    }

    /**
     * Only SUCCESS and ERROR are acted on; any other status is ignored. On success the view is
     * redrawn from the attachment's updated flags.
     */
    private void onDownloadResult(AttachmentExternal attachment, Resource resource) {
        switch (resource.status) {
            case SUCCESS:
                refreshDisplay();
                break;
            case ERROR:
                imageView.setImageResource(R.drawable.ic_block_theme_negative_24dp);
                Logger.verbose(TAG, "Download failed: " + attachment.getURL());
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same handling as onDownloadResult, but for upload results.
     */
    private void onUploadResult(AttachmentExternal attachment, Resource resource) {
        switch (resource.status) {
            case SUCCESS:
                refreshDisplay();
                break;
            case ERROR:
                imageView.setImageResource(R.drawable.ic_block_theme_negative_24dp);
                Logger.verbose(TAG, "Download failed: " + attachment.getURL());
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new attachment record marked as downloaded, not uploaded and deletable, with a
     * random local id. Its file lives in the app directory under the Uri's last path segment.
     */
    public static AttachmentExternal createAttachment(Context context, Uri imageUri, Long AD_Table_ID, Long Record_ID, String Category, String URL) {
        File imageFile = new File(AppUtils.getAppDirectory(context), imageUri.getLastPathSegment());

        AttachmentExternal attachment = new AttachmentExternal();
        attachment.setAD_Table_ID(AD_Table_ID);
        attachment.setRecord_ID(Record_ID);
        attachment.setCategory(Category);
        attachment.setURL(URL);
        attachment.setIsDownloaded(true);
        attachment.setIsUploaded(false);
        attachment.setIsDeletable(true);
        attachment.setLocal_ID(Model.getRandomLong());

        // When saveFile returns true, the save-failed toast is shown and null is returned before
        // anything is inserted.
        if (attachment.saveFile(imageFile)) {
            Toast.makeText(context, R.string.file_save_failed, Toast.LENGTH_SHORT).show();
            return null;
        }

        attachment.insert();

        return attachment;
    }

    public static AttachmentExternal createAttachmentFromUri(Context context, Uri uri, long AD_Table_ID, long Record_ID, String Category, String URL) {
        // Copies the content into a cache file first and returns null if the copy yields no Uri.
        uri = AppUtils.copyUriToCacheFile(context, URL, uri);
        if (uri == null)
            return null;
        return createAttachment(context, uri, AD_Table_ID, Record_ID, Category, URL);
    }

    /**
     * Crops to a centred square of the shorter side: a 200x300 bitmap becomes 200x200 starting at
     * y 50.
     */
    private Bitmap toSquare(Bitmap bm) {
        if (bm == null) return null;
        int min = Math.min(bm.getWidth(), bm.getHeight());
        return Bitmap.createBitmap(bm, (bm.getWidth() - min) / 2, (bm.getHeight() - min) / 2, min, min);
    }

    /**
     * Redraws the view from the current attachment's state. Downloaded images are loaded
     * asynchronously, PDFs get a PDF icon, other types get a generic icon, and files not yet
     * downloaded show the placeholder.
     */
    public void refreshDisplay() {
        statusView.setVisibility(showStatus ? VISIBLE : INVISIBLE);

        /* Leave the image displayed unloaded if the attachment is null */
        if (attachment == null) {
            Logger.warn(TAG, "displayAttachment: null attachment");
            return;
        }

        if (attachment.isIsDownloaded()) {
            switch (attachment.getMimeType()) {
                case "image/bmp":
                case "image/gif":
                case "image/jpeg":
                case "image/png":
                    loadImage(attachment);
                    break;
                case "application/pdf":
                    imageView.setImageResource(R.drawable.file_pdf);
                    break;
                default:
                    imageView.setImageResource(R.drawable.help_circle);
            }

            // A red background means the attachment is not uploaded yet; green means it is
            // uploaded.
            if (!attachment.isIsUploaded()) {
                backgroundView.setImageResource(R.drawable.bg_icon_red);
            } else {
                backgroundView.setImageResource(R.drawable.bg_icon_green);
            }
        } else {
            imageView.setImageResource(placeholderRes);
        }
    }

    /**
     * Walks down the ContextWrapper chain until it finds a BaseActivity, and returns null if the
     * chain ends without one.
     */
    public BaseActivity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof BaseActivity) {
                return (BaseActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public synchronized void setAttachment(AttachmentExternal attachment) {
        // A null attachment clears the field and shows the placeholder without touching the
        // repository.
        if (attachment == null) {
            this.attachment = null;
            imageView.setImageResource(placeholderRes);
            return;
        }

        // If the new attachment equals the current one, the method returns before any download,
        // upload or redraw starts again.
        if (attachment.equals(this.attachment)) {
            return;
        }

        this.attachment = attachment;

        // At most one transfer starts: a download when the file is missing locally, otherwise an
        // upload if it is not uploaded yet.
        if (!attachment.isIsDownloaded()) {
            repository.download(attachment).observe(getActivity(), resource -> onDownloadResult(attachment, resource));
        } else if (!attachment.isIsUploaded()) {
            repository.upload(attachment).observe(getActivity(), resource -> onUploadResult(attachment, resource));
        }

        refreshDisplay();
    }
}
