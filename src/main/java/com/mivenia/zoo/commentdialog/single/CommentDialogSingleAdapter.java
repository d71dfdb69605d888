/*
 * Binds each comment row: the text fields, the avatar image and the reply block, with taps on the
 * like area routed through the adapter's child-click mechanism.
 */
package com.mivenia.zoo.commentdialog.single;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivenia.zoo.R;
import com.mivenia.zoo.commentdialog.widget.VerticalCommentLayout;

import java.util.ArrayList;

import common.base.app.ImageLoader;
import lib.app.core.comment.model.CommentItem;

/**
 * The comments of the comment sheet: avatar, name, text, a like button (ll_like) and the replies.
 */
public class CommentDialogSingleAdapter extends BaseQuickAdapter<CommentItem, BaseViewHolder> {
    private final VerticalCommentLayout.OnCommentActionListener listener;

    public CommentDialogSingleAdapter(VerticalCommentLayout.OnCommentActionListener listener) {
        super(R.layout.item_comment_new, new ArrayList<CommentItem>());
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentItem item) {
        // The like label is "已赞 " when liked is 1 and "赞 " otherwise, followed by the count, so
        // liked 1 with count 5 gives "已赞 5"; addOnClickListener makes a tap on ll_like reach the
        // adapter's item-child click listener.
        helper.setText(R.id.tv_user_name, item.getNickname())
                .setText(R.id.tv_content, item.getContent())
                .setText(R.id.tv_like_count, (item.getLiked() == 1 ? "已赞 " : "赞 ") + item.getLikeCount())
                .addOnClickListener(R.id.ll_like);
        ImageView avatar = helper.getView(R.id.iv_header);
        // The member drawable is shown while the avatar loads, and the request is tied to the
        // avatar's context.
        ImageLoader.withContext(avatar.getContext()).load(item.getAvatar()).placeholder(R.drawable.member).into(avatar);
        ((VerticalCommentLayout) helper.getView(R.id.verticalCommentLayout))
                .setReplies(item.getReplies(), helper.getAdapterPosition(), listener);
    }
}
