/*
 * A mutable holder of one login's user, token and time, all set by its constructor.
 */
package login;

import qsbk.app.core.model.User;

/**
 * 一次登录：用户、令牌与登录时间。
 */
public class LoginData {

    public User user;
    public String token;
    public long time;

    public LoginData(User user, String token, long time) {
        this.user = user;
        this.token = token;
        this.time = time;
    }
}
