/*
 * Plain holder for a friend's picture path, openId and nickname, filled only through its
 * package-private constructor.
 */
package com.alnelia.nuan3.core;

public class Friend {
    String pic_path;
    String openId;
    String nickname;

    Friend(String pic_path, String openId, String nickname) {
        this.pic_path = pic_path;
        this.openId = openId;
        this.nickname = nickname;
    }
}
