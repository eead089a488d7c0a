package com.cyvotor.android.comments.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.cyvotor.android.api.model.Comment;

import java.util.ArrayList;

/**
 * Java, so presenters may read activity and content as properties while CommentsAdapter
 * overrides the getters as functions.
 */
public interface CommentsAdapterView {

    Activity getActivity();

    ArrayList<Comment> getContent();

    RecyclerView.Adapter<?> getAdapter();

    void onLoadedComments(ArrayList<Comment> comments);

    void scrollToPosition(int position);
}
