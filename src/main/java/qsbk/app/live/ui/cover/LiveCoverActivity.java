/*
 * Lets a logged-in user choose a live-stream cover from the camera or gallery, preview the cropped
 * result, upload it, and then continue to the next setup screen. The picture helper is built in
 * onCreate, and both the button clicks and onActivityResult feed into it. A crop result sets
 * mLocalCoverUrl, and the upload button needs that value. When the upload succeeds, toStartLive
 * uses the "status" flag read in initData to pick the name screen or the new-live screen, then
 * closes this one. initData also fetches the current server cover and shows it, and onResume
 * closes the screen if the user has logged out.
 */
package qsbk.app.live.ui.cover;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import http.HttpRequest;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.live.R;

import app.common.AppRuntime;
import app.common.PermissionUtils;
import common.PicGetHelper;
import app.common.SettingsJumper;
import app.common.ToastUtils;
import tracker.ClickAgent;
import router.ARouterManager;

@Route(path = "/live/cover", extras = 1)
public class LiveCoverActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "LiveCoverActivity";

    /**
     * Remote cover URL from requestCover, written only when the response carries a non-empty
     * "cover_url".
     */
    private String mCoverUrl;
    /**
     * Device path of the last successful crop; it stays null until a crop returns, and upload is
     * refused while it is empty.
     */
    private String mLocalCoverUrl = null;

    private SimpleDraweeView ivCover;
    /**
     * When true, toStartLive sends the user through the name screen before the new-live screen.
     */
    private boolean mUpdateAnchorNameRequired;

    private PicGetHelper mPicGetHelper;

    /**
     * Request codes for the permission prompts, so onRequestPermissionsResult can tell a camera
     * reply from a storage reply.
     */
    private static final int REQUEST_FOR_CAMERA = 1000;
    private static final int REQUEST_FOR_STORAGE = 1001;

    @Override
    public int getLayoutId() {
        return R.layout.live_cover_activity;
    }

    @Override
    public boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    public void initView() {
        View container = findViewById(R.id.container);
        AppRuntime.addSupportForTransparentStatusBar(container);

        ivCover = findViewById(R.id.iv_cover);
        ivCover.setOnClickListener(this);

        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_upload).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // A missing extra defaults to false, which skips the name screen.
        mUpdateAnchorNameRequired = getIntent().getBooleanExtra("status", false);

        requestCover();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return before super or the helper see them, so backing out
        // of a crop keeps any earlier local cover.
        if (RESULT_OK != resultCode) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // A crop result replaces the local cover and previews it from its file; an empty output
        // path leaves the previous choice unchanged.
        if (requestCode == Crop.REQUEST_CROP && null != data) {
            Uri uri = Crop.getOutput(data);
            String cropPath = uri.getPath();
            if (!TextUtils.isEmpty(cropPath)) {
                mLocalCoverUrl = cropPath;
                ivCover.setImageURI(UriUtil.getUriForFile(new File(mLocalCoverUrl)));
            }
        }
        // Every OK result, the crop one included, is also passed to the picture helper, since the
        // helper is what started the camera and gallery flows.
        mPicGetHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        ClickAgent.onClick(v);
        if (v.getId() == R.id.btn_upload) {
            KeyBoardUtils.hideSoftInput(this);
            // Upload runs only once a cropped local file exists; without one the user just sees a
            // prompt to choose a cover.
            if (!TextUtils.isEmpty(mLocalCoverUrl)) {
                mPicGetHelper.submitPicture("https://api.liveapp.example/v1/anchorcover/cover/upload", mLocalCoverUrl, getString(R.string.live_cover_uploading), new PicGetHelper.SubmitCallback() {
                    @Override
                    public void onSuccess(String locationUri) {
                        // This is reached only after the helper reports success, so a failed
                        // upload leaves the user on this screen to retry.
                        toStartLive();
                    }
                });
            } else {
                ToastUtils.Short(R.string.live_push_choose_cover);
            }
        } else if (v.getId() == R.id.iv_cover) {
            // tapping the cover itself does nothing
        } else if (v.getId() == R.id.btn_camera) {
            // If camera permission is missing, only the request is sent; the permission callback
            // never starts the capture, so the user must tap again after granting.
            if (PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
                mPicGetHelper.getPicFromCapture();
            } else {
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_FOR_CAMERA);
            }
        } else if (v.getId() == R.id.btn_gallery) {
            // The gallery path is gated on write-storage permission in the same way, and after a
            // grant it also needs a second tap.
            if (PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                mPicGetHelper.getPicFromContent();
            } else {
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_FOR_STORAGE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Created here with the saved state, so the helper exists before any click or activity
        // result can reach it.
        mPicGetHelper = new PicGetHelper(this, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A camera denial shows an explanation; a grant does nothing more here.
            if (requestCode == REQUEST_FOR_CAMERA && grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.askForPermission(this, this.getString(qsbk.app.core.R.string.permission_need_camera));
                return;
            }

            // Storage is re-checked against the actual permission state rather than grantResults;
            // if it is still missing, the dialog's positive action opens this app's system
            // settings page.
            if (requestCode == REQUEST_FOR_STORAGE) {
                if (!PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionUtils.askForPermission(this, getString(qsbk.app.core.R.string.live_permission_storage_desc), new PermissionUtils.DialogCallback() {
                        @Override
                        public void onPositiveAction() {
                            super.onPositiveAction();
                            SettingsJumper.jumpAppDetailSettings(LiveCoverActivity.this.getActivity());
                        }
                    }, "去开启", null);
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This check runs on every resume, so logging out elsewhere closes the screen when the
        // user comes back to it.
        if (!AppRuntime.getInstance().getUserInfoProvider().isLogin()) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fetches the anchor's current cover and shows it; a failure or an empty "cover_url" leaves
     * both the field and the preview unchanged.
     */
    public void requestCover() {
        HttpRequest.get("https://api.liveapp.example/v1/anchorcover/cover/data").onSuccessCallback(response -> {
            String coverUrl = response.getSimpleDataStr("cover_url");
            if (!TextUtils.isEmpty(coverUrl)) {
                mCoverUrl = coverUrl;
                ivCover.setImageURI(coverUrl);
            }
        }).request();
    }

    /**
     * The screen finishes after navigating, so going back from the next screen does not return
     * here.
     */
    public void toStartLive() {
        if (mUpdateAnchorNameRequired) {
            ARouterManager.getInstance().build("/live/name").navigation(this);
        } else {
            ARouterManager.getInstance().build("/live/new").navigation(this);
        }
        finish();
    }
}
