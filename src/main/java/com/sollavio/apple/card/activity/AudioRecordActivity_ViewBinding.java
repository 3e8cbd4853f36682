/*
 * Fills AudioRecordActivity's five view fields by id from the source, and unbind clears them again
 * so the activity no longer holds those views.
 */
package com.sollavio.apple.card.activity;

import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.HeadBar;
import com.melnykov.fab.FloatingActionButton;

public class AudioRecordActivity_ViewBinding<T extends AudioRecordActivity> implements Unbinder {
  protected T target;

  public AudioRecordActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view is not of the given type;
    // the quoted field name only labels that error.
    target.mRecordButton = finder.findRequiredViewAsType(source, R.id.btnRecord, "field 'mRecordButton'", FloatingActionButton.class);
    target.mChronometer = finder.findRequiredViewAsType(source, R.id.chronometer, "field 'mChronometer'", Chronometer.class);
    target.mRecordingPrompt = finder.findRequiredViewAsType(source, R.id.recording_status_text, "field 'mRecordingPrompt'", TextView.class);
    target.headBar = finder.findRequiredViewAsType(source, R.id.headBar, "field 'headBar'", HeadBar.class);
    target.recordProgressBar = finder.findRequiredViewAsType(source, R.id.recordProgressBar, "field 'recordProgressBar'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails fast here instead of clearing an already released target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecordButton = null;
    target.mChronometer = null;
    target.mRecordingPrompt = null;
    target.headBar = null;
    target.recordProgressBar = null;

    // Dropping the reference marks this binding as used up, which is what the check above detects.
    this.target = null;
  }
}
