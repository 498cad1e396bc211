/*
 * Dialog fragment showing an UpgradeInfo passed under the "upgrade_info" argument. newInstance
 * stores it, initViews binds the views, and onViewCreated fills them through setUpgradeContent, or
 * dismisses when no arguments exist. A tap on the container either opens the jump URL or, once
 * storage permission is granted, starts UpdateService with the download link. Forced upgrades hide
 * the close icon, block cancelling, and keep the dialog open after either action.
 */
package qsbk.app.remix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;

import qsbk.app.core.widget.ShadowContainer;
import qsbk.app.core.widget.dialog.BaseDialogFragment;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.remix.R;
import qsbk.app.remix.model.UpgradeInfo;
import qsbk.app.remix.net.update.UpdateService;

import app.common.AppPrefs;
import app.common.AppRuntime;
import app.common.SettingsJumper;
import app.config.AppConfig;
import tracker.ClickAgent;

public class UpgradeDialog extends BaseDialogFragment {

  private ImageView closeIv;
  private TextView titleTv;
  private TextView subTitleTv;
  public TextView contentTv;
  private TextView upgradeTv;

  public ShadowContainer container;

  public static UpgradeDialog newInstance(UpgradeInfo info) {
    Bundle args = new Bundle();
    args.putParcelable("upgrade_info", info);
    UpgradeDialog dialog = new UpgradeDialog();
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public int getWidthLayout() {
    // 80% of the screen width, e.g. 1080 px gives 864 px; the height wraps the content.
    return (int) (ScreenUtils.getScreenWidth() * 0.8f);
  }

  @Override
  public int getHeightLayout() {
    return ViewGroup.LayoutParams.WRAP_CONTENT;
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_upgrade;
  }

  @Override
  public void initViews(@Nullable View view) {
    // A null view leaves every view field null, which setUpgradeContent detects through closeIv.
    if (view != null) {
      container = view.findViewById(R.id.dialog_upgrade);
      closeIv = view.findViewById(R.id.close);
      titleTv = view.findViewById(R.id.dialog_title);
      subTitleTv = view.findViewById(R.id.dialog_sub_title);
      contentTv = view.findViewById(R.id.content);
      upgradeTv = view.findViewById(R.id.btn_upgrade);
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Arguments present but without a parcelable info leave the views unfilled and the dialog
    // still shown.
    if (getArguments() != null) {
      UpgradeInfo upgradeInfo = getArguments().getParcelable("upgrade_info");
      if (upgradeInfo != null) {
        setUpgradeContent(upgradeInfo);
      }
    } else {
      dismiss();
    }
  }

  public void setUpgradeContent(@NonNull UpgradeInfo upgradeInfo) {
    // Only closeIv is checked; initViews assigns all views together, so it stands for the rest.
    if (closeIv == null) {
      return;
    }
    // A null forceUpgrade counts as not forced here, so the close icon shows, but the FALSE.equals
    // checks below treat null as forced: not cancelable and not dismissed after an action.
    closeIv.setVisibility(Boolean.TRUE.equals(upgradeInfo.getForceUpgrade()) ? View.GONE : View.VISIBLE);
    closeIv.setOnClickListener(v -> {
      ClickAgent.onClick(v);
      dismiss();
    });
    // 强制更新时，不可点返回键取消对话框显示。
    setCancelable(Boolean.FALSE.equals(upgradeInfo.getForceUpgrade()));
    titleTv.setText(upgradeInfo.getTitle());
    subTitleTv.setText(upgradeInfo.getSubTitle());
    contentTv.setText(upgradeInfo.getContent());
    upgradeTv.setText(upgradeInfo.getButton());
    // The whole container reacts to taps, not just the upgrade button text.
    container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ClickAgent.onClick(v);
        // With no download link, the jump URL opens in another app. A forced upgrade keeps the
        // dialog open.
        if (TextUtils.isEmpty(upgradeInfo.getDownloadLink())) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(upgradeInfo.getJumpUrl()));
          startActivity(intent);
          if (Boolean.FALSE.equals(upgradeInfo.getForceUpgrade())) {
            dismiss();
          }
        } else {
          // Storage permission is needed before UpdateService starts the download.
          PermissionUtils.permission("STORAGE")
              .callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                  UpdateService.startService(v.getContext(), upgradeInfo.getDownloadLink());
                  // Clears the stored update flag as soon as a download starts.
                  AppPrefs.INSTANCE.setUpdate(false);
                  if (Boolean.FALSE.equals(upgradeInfo.getForceUpgrade())) {
                    dismiss();
                  }
                }

                @Override
                public void onDenied() {
                  // On denial, a dialog explains the need, and its positive action opens this
                  // app's system settings page.
                  SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                      super.onPositiveActionClicked(fragment);
                      SettingsJumper.jumpAppDetailSettings(UpgradeDialog.this.getActivity());
                    }
                  };
                  builder.message(getString(R.string.need_storage_permission_hint, getString(R.string.upgrade_download)))
                      .positiveAction(getActivity().getString(R.string.permission_to_setting))
                      .negativeAction(getActivity().getString(R.string.setting_cancel));
                  AppRuntime.showDialogFragment(getActivity(), builder);
                }
              }).request();
        }
      }
    });

  }
}
