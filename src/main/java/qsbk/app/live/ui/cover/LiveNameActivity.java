/*
 * Lets the user confirm or edit their display name before going live. The field is filled with the
 * session name and capped at 16 characters, and submitting is allowed only while it is non-empty.
 * Submitting posts the name to the server and shows a saving dialog during the request. On success
 * the cached user's name is updated, then the new-live screen opens and this one finishes. As on
 * the cover screen, resuming while logged out closes the activity.
 */
package qsbk.app.live.ui.cover;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;

import http.HttpRequest;

import session.UserSession;

import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.live.R;

import app.common.AppRuntime;
import common.MaxLengthFilter;
import app.common.ToastUtils;

import tracker.ClickAgent;
import router.ARouterManager;

@Route(path = "/live/name", extras = 1)
public class LiveNameActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "LiveNameActivity";

    private EditText etContent;
    private View btnSubmit;

    @Override
    public int getLayoutId() {
        return R.layout.live_name_activity;
    }

    @Override
    public boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    public void initView() {
        View container = findViewById(R.id.container);
        AppRuntime.addSupportForTransparentStatusBar(container);

        etContent = findViewById(R.id.et_content);
        // Both focus calls put the cursor in the field straight away, so the user can type without
        // tapping it first.
        etContent.requestFocus();
        etContent.requestFocusFromTouch();
        // The watcher uses btnSubmit, which is assigned below; it must be set before any text
        // change fires, including the prefill in initData.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button stays disabled while the field is empty, and any typed character
                // enables it.
                btnSubmit.setEnabled(s.length() > 0);
            }
        });

        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Fills the field with the session name and places the cursor at its end for editing.
        etContent.setText(UserSession.getUserName());
        etContent.setSelection(etContent.getText().length());

        // The filter is installed after the prefill, so it acts on later edits; it is given a
        // limit of 16 and a message resource.
        etContent.setFilters(new InputFilter[]{new MaxLengthFilter(16, R.string.comment_too_long)});
    }

    @Override
    public void onClick(View v) {
        ClickAgent.onClick(v);

        if (v.getId() == R.id.btn_submit) {
            String newName = etContent.getText().toString();
            // This guards the empty case even though the watcher already disables the button for
            // empty text.
            if (!TextUtils.isEmpty(newName)) {
                KeyBoardUtils.hideSoftInput(this);

                HttpRequest.post("https://api.liveapp.example/v1/user/modify")
                        .param("name", newName)
                        .onPreExecute(LiveNameActivity.this::showSavingDialog)
                        .onSuccessCallback(response -> {
                            // The name is changed only in the locally cached user, and only if one
                            // exists; the toast and navigation happen either way.
                            User user = AppRuntime.getInstance().getUserInfoProvider().getUser();
                            if (user != null) {
                                user.name = newName;
                                AppRuntime.getInstance().getUserInfoProvider().setUser(user);
                            }
                            ToastUtils.Short(R.string.request_committed);
                            toStartLive();
                        })
                        .onFinished(LiveNameActivity.this::hideSavingDialog)
                        .request();
            } else {
                ToastUtils.Short("请输入昵称");
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes the screen on resume if the user is no longer logged in.
        if (!AppRuntime.getInstance().getUserInfoProvider().isLogin()) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Opens the new-live screen and finishes, so going back does not return to name editing.
     */
    public void toStartLive() {
        ARouterManager.getInstance().build("/live/new").navigation(this);
        finish();
    }
}
