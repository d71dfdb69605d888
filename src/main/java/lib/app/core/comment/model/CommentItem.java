/*
 * Plain mutable bean: each field has a getter and setter that pass the value through unchecked.
 * Fields that are never set stay at Java defaults, null for strings and 0 for numbers.
 */
package lib.app.core.comment.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One comment of the comment sheet, with its replies.
 */
public class CommentItem {
    private String content;
    private long time;
    private String avatar;
    private String floor;
    private String userId;
    private int liked;
    private int index;
    private int likeCount;
    private String nickname;
    /**
     * Starts as an empty list, so getReplies gives a list to read or add to before any setter
     * runs. setReplies stores the caller's list itself, not a copy.
     */
    private List<ReplyItem> replies = new ArrayList<>();

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getFloor() { return floor; }
    public void setFloor(String floor) { this.floor = floor; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public int getLiked() { return liked; }
    public void setLiked(int liked) { this.liked = liked; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public int getLikeCount() { return likeCount; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public List<ReplyItem> getReplies() { return replies; }
    public void setReplies(List<ReplyItem> replies) { this.replies = replies; }
}
