/*
 * Holds a retweet's id, time and retweeting user as private fields with no accessors, and toString
 * prints all three. It extends WeiboResponse and is Serializable.
 */
package com.dalroro.android.common.weibo.bean;

import java.io.Serializable;
import java.util.Date;

public class RetweetDetails extends WeiboResponse implements Serializable {
    static final long serialVersionUID = 1957982268696560598L;

    private long retweetId;
    private Date retweetedAt;
    private User retweetingUser;

    @Override
    public String toString() {
        return "RetweetDetails{" +
                "retweetId=" + retweetId +
                ", retweetedAt=" + retweetedAt +
                ", retweetingUser=" + retweetingUser +
                '}';
    }
}
