/*
 * Keeps the accounts signed in on this device as one JSON list in the user prefs file, newest
 * first. Each change reads the whole list, edits it and writes all of it back. Entries are matched
 * by User.isSame on their user, so one account appears once.
 */
package app.common;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import login.LoginData;
import qsbk.app.core.model.User;

/**
 * 本机登录过的账号，用于切换账号。
 */
public class LoginDataStore {

    private static final String KEY = "login_data_list";
    private static final LoginDataStore sInstance = new LoginDataStore();

    public static LoginDataStore getInstance() {
        return sInstance;
    }

    public List<LoginData> getLoginDataList() {
        List<LoginData> list = AppRuntime.fromJson(AppPrefs.INSTANCE.getValue(KEY, "", AppPrefs.USER_FILE_NAME),
                new TypeToken<List<LoginData>>() {
                });
        // A null parse result becomes an empty, writable list, so the save paths can add to it.
        return list != null ? list : new ArrayList<>();
    }

    public void saveLoginData(LoginData loginData) {
        List<LoginData> list = getLoginDataList();
        remove(list, loginData);
        // Saving an account again moves it to the front instead of adding a second entry.
        list.add(0, loginData);
        AppPrefs.INSTANCE.setValue(KEY, AppRuntime.toJson(list), AppPrefs.USER_FILE_NAME);
    }

    public void deleteLoginData(LoginData loginData) {
        List<LoginData> list = getLoginDataList();
        remove(list, loginData);
        AppPrefs.INSTANCE.setValue(KEY, AppRuntime.toJson(list), AppPrefs.USER_FILE_NAME);
    }

    private static void remove(List<LoginData> list, LoginData loginData) {
        Iterator<LoginData> it = list.iterator();
        // With a null loginData nothing is removed.
        while (loginData != null && it.hasNext()) {
            if (User.isSame(it.next().user, loginData.user)) {
                it.remove();
            }
        }
    }
}
