/*
 * Looks up each view of a moments row by resource id and assigns it to the holder's field, then
 * clears them all on unbind. The constructor does every lookup at once, so the holder is usable as
 * soon as it returns. The holder stays referenced in target until unbind.
 */
package com.sollavio.apple.circle.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.apple.circle.view.FourPalaceImageView;

public class PersonalCircleMomentsVH_ViewBinding<T extends PersonalCircleMomentsVH> implements Unbinder {
  protected T target;

  public PersonalCircleMomentsVH_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required. An id missing from the layout, or a view of another class, fails at
    // once with an error that names the field from the quoted description.
    target.tvDay = finder.findRequiredViewAsType(source, R.id.tv_day, "field 'tvDay'", TextView.class);
    target.tvMonth = finder.findRequiredViewAsType(source, R.id.tv_month, "field 'tvMonth'", TextView.class);
    target.imgContent = finder.findRequiredViewAsType(source, R.id.img_content, "field 'imgContent'", FourPalaceImageView.class);
    target.ivLock = finder.findRequiredViewAsType(source, R.id.ivLock, "field 'ivLock'", ImageView.class);
    // These four fields are typed as View, so they are found without a type cast.
    target.vMedia = finder.findRequiredView(source, R.id.vMedia, "field 'vMedia'");
    target.tvContent = finder.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvNoImgContent = finder.findRequiredViewAsType(source, R.id.tv_noimg_content, "field 'tvNoImgContent'", TextView.class);
    target.tvPicSize = finder.findRequiredViewAsType(source, R.id.tv_pic_size, "field 'tvPicSize'", TextView.class);
    target.layoutContent = finder.findRequiredView(source, R.id.layout_content, "field 'layoutContent'");
    target.lineBottom = finder.findRequiredView(source, R.id.line_bottom, "field 'lineBottom'");
    target.imgVideo = finder.findRequiredView(source, R.id.img_video, "field 'imgVideo'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDay = null;
    target.tvMonth = null;
    target.imgContent = null;
    target.ivLock = null;
    target.vMedia = null;
    target.tvContent = null;
    target.tvNoImgContent = null;
    target.tvPicSize = null;
    target.layoutContent = null;
    target.lineBottom = null;
    target.imgVideo = null;

    // Dropping target lets the holder be collected and marks this binding as spent.
    this.target = null;
  }
}
