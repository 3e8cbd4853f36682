/*
 * Gives ButterKnife a binding for AudioRecordActivity by constructing
 * AudioRecordActivity_ViewBinding from the target, finder and source.
 */
package com.sollavio.apple.card.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AudioRecordActivity_ViewBinder implements ViewBinder<AudioRecordActivity> {
  @Override
  public Unbinder bind(Finder finder, AudioRecordActivity target, Object source) {
    return new AudioRecordActivity_ViewBinding<>(target, finder, source);
  }
}
