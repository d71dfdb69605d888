/*
 * Builds reply rows in code under a comment: each call clears the layout, adds a row per reply up
 * to a cap, and adds a "查看更多" line when replies exceed that cap. Row taps report the reply and its
 * index in the list, while the more line reports the comment position given by the caller.
 */
package com.mivenia.zoo.commentdialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import lib.app.core.comment.model.ReplyItem;

/**
 * The replies under a comment, one line each with its like count; more than three fold behind
 * "查看更多".
 */
public class VerticalCommentLayout extends LinearLayout {
    public interface OnCommentActionListener {
        void onLikeClick(View v, ReplyItem replyItem, int position);

        void onItemClick(View v, ReplyItem replyItem, int position);

        void onMoreClick(View v, int position);
    }

    private static final int SHOWN = 3;

    public VerticalCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setReplies(List<ReplyItem> replies, final int position, final OnCommentActionListener listener) {
        // Rows are rebuilt on every call, so a recycled comment row doesn't keep another comment's
        // replies.
        removeAllViews();
        // With 5 replies, i runs 0 to 2, giving three rows, and the check below adds the more
        // line; with 2 replies there are two rows and no more line.
        for (int i = 0; i < replies.size() && i < SHOWN; i++) {
            final ReplyItem reply = replies.get(i);
            final int index = i;
            LinearLayout row = new LinearLayout(getContext());
            TextView text = new TextView(getContext());
            text.setText(reply.getNickname() + "：" + reply.getContent());
            text.setTextColor(Color.parseColor("#333333"));
            // Width 0 with weight 1 gives the text all the space the like label leaves, so the
            // label sits at the row's right end.
            text.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // index is the reply's place in replies, not the comment's adapter position; the
            // listener is called without a null check.
            text.setOnClickListener(v -> listener.onItemClick(v, reply, index));
            TextView like = new TextView(getContext());
            like.setText((reply.getLiked() == 1 ? "已赞 " : "赞 ") + reply.getLikeCount());
            like.setTextColor(Color.parseColor("#FF5404"));
            like.setOnClickListener(v -> listener.onLikeClick(v, reply, index));
            row.addView(text);
            row.addView(like);
            addView(row);
        }
        if (replies.size() > SHOWN) {
            TextView more = new TextView(getContext());
            more.setText("查看更多");
            more.setTextColor(Color.parseColor("#3366CC"));
            more.setOnClickListener(v -> listener.onMoreClick(v, position));
            addView(more);
        }
    }
}
