/*
 * Contract for building list row views: one from a plain target view, one showing a single
 * Comment, each under a parent.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.twapi.model.Comment;

interface ViewFactory {

	View createView(View target, ViewGroup parent);

	View createCommentView(Comment comment, View target, ViewGroup parent);
}
