/*
 * Plain mutable bean like CommentItem: each field has an unchecked getter and setter, and unset
 * fields stay null for strings and 0 for numbers. Unlike a comment it holds no list, so replies do
 * not nest under one another here.
 */
package lib.app.core.comment.model;

/**
 * One reply under a comment.
 */
public class ReplyItem {
    private String replyTo;
    private int flag;
    private String content;
    private String userId;
    private long time;
    private int liked;
    private String nickname;
    /**
     * parentId and parentIndex are only stored; nothing in this class ties them to a CommentItem.
     */
    private String parentId;
    private int parentIndex;
    private int index;
    private int likeCount;

    public String getReplyTo() { return replyTo; }
    public void setReplyTo(String replyTo) { this.replyTo = replyTo; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public int getLiked() { return liked; }
    public void setLiked(int liked) { this.liked = liked; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public int getParentIndex() { return parentIndex; }
    public void setParentIndex(int parentIndex) { this.parentIndex = parentIndex; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public int getLikeCount() { return likeCount; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
}
