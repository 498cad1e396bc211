/*
 * Three-button sheet offering camera, gallery or cancel. Each source button dismisses the sheet
 * first. It then starts capture or picking through PicGetHelper when its permission check passes,
 * or else requests that permission under its own request code. The hosting Activity has to pass
 * the permission result to onRequestPermissionsResult on this same instance, which then resumes
 * the chosen source.
 */
package qsbk.app.core.widget.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;

import app.common.PermissionUtils;
import common.PicGetHelper;
import qsbk.app.live.R;

/**
 * Lets the user take a picture or pick one from the gallery.
 */
public class UserPicSelectDialog extends Dialog {
    /**
     * These request codes tell onRequestPermissionsResult which source was waiting, so the
     * Activity must not reuse them for other requests.
     */
    public static final int REQUEST_CAMERA = 1000;
    public static final int REQUEST_STORAGE = 1001;

    private final Activity mActivity;
    private final PicGetHelper mPicGetHelper;

    public UserPicSelectDialog(Activity activity, PicGetHelper picGetHelper) {
        super(activity);
        mActivity = activity;
        mPicGetHelper = picGetHelper;
        setContentView(R.layout.user_pic_select_dialog);
        findViewById(R.id.btn_pic_camera).setOnClickListener(v -> {
            dismiss();
            if (PermissionUtils.checkPermission(mActivity, Manifest.permission.CAMERA)) {
                mPicGetHelper.getPicFromCapture();
            } else {
                PermissionUtils.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
        });
        findViewById(R.id.btn_pic_gallery).setOnClickListener(v -> {
            dismiss();
            if (PermissionUtils.checkPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                mPicGetHelper.getPicFromContent();
            } else {
                PermissionUtils.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            }
        });
        findViewById(R.id.btn_pic_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * Goes on with the chosen source once its permission is granted.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Only the first result counts, and an empty array, as a cancelled request returns, is
        // treated as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            return;
        }
        // Any other request code is ignored.
        if (requestCode == REQUEST_CAMERA) {
            mPicGetHelper.getPicFromCapture();
        } else if (requestCode == REQUEST_STORAGE) {
            mPicGetHelper.getPicFromContent();
        }
    }
}
