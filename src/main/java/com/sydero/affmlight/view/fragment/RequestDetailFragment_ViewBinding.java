/*
 * Binds three text labels of a RequestDetailFragment from its inflated view and wires three
 * clickable views to the fragment's handler methods. The constructor does every lookup and
 * listener setup at once. The clickable views are kept in this object so that unbind can later
 * detach their listeners. unbind nulls the fragment's fields and listeners and may run only once.
 */
package com.sydero.affmlight.view.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;

public class RequestDetailFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses it as its one-shot flag.
   */
  private RequestDetailFragment target;

  /**
   * Kept only so unbind can remove the listener, since the fragment has no field for this view.
   */
  private View viewAddFromCamera;

  private View viewAddFromGallery;

  private View viewCreateSignature;

  public RequestDetailFragment_ViewBinding(final RequestDetailFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or has another class; the
    // quoted text names the field in that error.
    target.requestInfoLabel = Utils.findRequiredViewAsType(source, R.id.request_info_label, "field 'requestInfoLabel'", TextView.class);
    target.requestInfoTimerLabel = Utils.findRequiredViewAsType(source, R.id.request_info_timer_label, "field 'requestInfoTimerLabel'", TextView.class);
    target.requestInfoAttachmentsLabel = Utils.findRequiredViewAsType(source, R.id.request_info_attachments_label, "field 'requestInfoAttachmentsLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_from_camera, "method 'onAddFromCameraClick'");
    viewAddFromCamera = view;
    // The debounced listener ignores further clicks until it re-enables itself on the main thread,
    // so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddFromCameraClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_from_gallery, "method 'onAddFromGalleryClick'");
    viewAddFromGallery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddFromGalleryClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.create_signature, "method 'onCreateSignatureClick'");
    viewCreateSignature = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateSignatureClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RequestDetailFragment target = this.target;
    // A second unbind finds target already null and throws instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.requestInfoLabel = null;
    target.requestInfoTimerLabel = null;
    target.requestInfoAttachmentsLabel = null;

    viewAddFromCamera.setOnClickListener(null);
    viewAddFromCamera = null;
    viewAddFromGallery.setOnClickListener(null);
    viewAddFromGallery = null;
    viewCreateSignature.setOnClickListener(null);
    viewCreateSignature = null;
  }
}
