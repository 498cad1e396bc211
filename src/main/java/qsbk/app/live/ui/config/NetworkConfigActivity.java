/*
 * A debug settings screen that lets the user switch the app's network endpoints between a
 * production set and six numbered test sets, or edit the live, API and pay hosts by hand. It also
 * changes several stored preferences through toggles and input dialogs. Every environment switch
 * writes domains through UrlUtils, reloads the host fields with refreshHost and notifies the IM
 * provider through onEnvChange. mSelect holds the current spinner position, so picking the entry
 * that is already active does nothing. refreshHost uses the host fields assigned in initView, so
 * initData has to run after initView.
 */
package qsbk.app.live.ui.config;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.facade.annotation.Route;

import router.ARouterManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.UrlUtils;

import qsbk.app.core.im.IMProvider;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

import app.common.AppPrefs;
import app.common.ConfigManager;
import app.common.Logger;
import app.common.ToastUtils;

import tracker.ClickAgent;

@Route(path = "/live/network/config")
public class NetworkConfigActivity extends BaseActivity {
	private static final String TAG = "NetworkConfigActivity";

	private EditText mLiveHostEt;
	private EditText mApiHostEt;
	private EditText mPayHostEt;
	private Button mShowLiveInfo;
	/**
	 * Spinner position of the active environment: 0 is production and 1 to 6 match test
	 * environments test1 to test6.
	 */
	private int mSelect = 0;

	private void changeToTest(String env) {
		String host = "https://test1.appdomain.example";
		host = host.replace("test1", env);
		UrlUtils.setApiDomain(host);

		host = "https://livetest1.appdomain.example";
		host = host.replace("test1", env);
		UrlUtils.setLiveDomain(host);

		host = "https://pay.appdomain.example/paytest";
		UrlUtils.setPayDomain(host);

		// Each extension entry pairs a production host (first) with a test template (second). The
		// marker in the template is replaced and the result is cached under the same key.
		// requireNonNull throws if a key maps to null, which stops the loop part way.
		Map<String, Pair<String, String>> domains = UrlUtils.getExtensionDomain();
		for (String key : domains.keySet()) {
			Pair<String, String> pair = domains.get(key);
			Objects.requireNonNull(pair);
			host = pair.second;
			host = host.replace("test1", env);
			UrlUtils.setExtensionDomainCache(key, host);
		}
		ToastUtils.Short(getString(R.string.network_config_switch_test) + env);
		refreshHost();
	}

	/**
	 * Restores the fixed production hosts. Each extension key goes back to the first value of its
	 * pair, the counterpart of the test template that changeToTest uses.
	 */
	private void changeToNormal() {
		UrlUtils.setLiveDomain("https://live.appdomain.example");
		UrlUtils.setApiDomain("https://api.appdomain.example");
		UrlUtils.setPayDomain("https://pay.appdomain.example");

		Map<String, Pair<String, String>> domains = UrlUtils.getExtensionDomain();
		for (String key : domains.keySet()) {
			Pair<String, String> pair = domains.get(key);
			Objects.requireNonNull(pair);
			UrlUtils.setExtensionDomainCache(key, pair.first);
		}
		ToastUtils.Short(R.string.network_config_switch_normal);
		refreshHost();
	}

	/**
	 * Only a field with non-blank trimmed text overrides its domain. refreshHost then rewrites
	 * every field from UrlUtils, so a field left blank shows the current domain again.
	 */
	private void doSave() {
		String liveDomain = mLiveHostEt.getText().toString().trim();
		String apiDomain = mApiHostEt.getText().toString().trim();
		String payDomain = mPayHostEt.getText().toString().trim();

		if (!TextUtils.isEmpty(liveDomain)) {
			UrlUtils.setLiveDomain(liveDomain);
		}

		if (!TextUtils.isEmpty(apiDomain)) {
			UrlUtils.setApiDomain(apiDomain);
		}

		if (!TextUtils.isEmpty(payDomain)) {
			UrlUtils.setPayDomain(payDomain);
		}
		refreshHost();
		ToastUtils.Short(R.string.live_save_success);
	}

	private void doShowLiveInfo() {
		boolean isShow = AppPrefs.INSTANCE.getShowLiveInfo();
		// The toast is chosen from the value before the flip, then the preference is inverted and
		// the button label is brought in line.
		ToastUtils.Short(isShow ? R.string.show_live_info_no : R.string.show_live_info);
		AppPrefs.INSTANCE.setShowLiveInfo(!isShow);
		updateShowLiveInfo();
	}

	private void onEnvChange() {
		// If no IMProvider is registered with the router, the environment change goes unannounced.
		IMProvider provider = ARouterManager.getInstance().navigation(IMProvider.class);
		if (provider != null) {
			provider.envChange();
		}
	}

	private void refreshHost() {
		mLiveHostEt.setText(UrlUtils.getLiveDomain());
		mApiHostEt.setText(UrlUtils.getApiDomain());
		mPayHostEt.setText(UrlUtils.getPayDomain());
	}

	/**
	 * Replaces the whole content of the "channel" file in the app's files directory with the
	 * entered text and stores the same value in AppPrefs. On success the activity closes. The
	 * dialog cannot be dismissed by back press or by tapping outside.
	 */
	private void toModifyChannel() {
		final EditText editText = new EditText(this);
		editText.setGravity(Gravity.CENTER);
		editText.setHint(getString(R.string.live_channel));
		editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		editText.requestFocus();

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppcompatDialog);
		AlertDialog dlg = builder.setTitle(getString(R.string.live_channel_change))
				.setView(editText)
				.setPositiveButton(getString(R.string.setting_confirm), (dialog, which) -> {
					String channel = editText.getText().toString();
					// Empty input writes nothing and only shows a hint toast.
					if (TextUtils.isEmpty(channel)) {
						ToastUtils.Short(R.string.live_channel_change_tips);
					} else {
						try {
							File file = new File(getFilesDir() + "/channel");
							FileOutputStream out = new FileOutputStream(file);
							// getBytes uses the platform default charset, and the file is opened
							// without append, so earlier content is dropped.
							out.write(channel.getBytes());
							out.close();
							AppPrefs.INSTANCE.setChannelOfFirstInstall(channel);
							ToastUtils.Short(R.string.live_channel_change_success);

							dialog.dismiss();
							NetworkConfigActivity.this.finish();
						} catch (Throwable throwable) {
							throwable.printStackTrace();
							ToastUtils.Short(getString(R.string.live_channel_change_fail) + throwable.getLocalizedMessage());
						}
					}
				})
				.setCancelable(false)
				.create();
		dlg.show();
	}

	private void toModifyMainVerifyFactor() {
		final EditText editText = new EditText(this);
		editText.setGravity(Gravity.CENTER);
		editText.setHint("更新间隔/天(可为小数)");
		editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		editText.requestFocus();

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppcompatDialog);
		AlertDialog dlg = builder.setTitle(getString(R.string.network_config_change_main_verify_factor))
				.setView(editText)
				.setPositiveButton(getString(R.string.setting_confirm), (dialog, which) -> {
					try {
						// For example, "0.5" stores 0.5f. Empty or non-numeric text throws
						// NumberFormatException, whose message is toasted, and the stored factor
						// is left unchanged.
						float factor = Float.parseFloat(editText.getText().toString());
						AppPrefs.INSTANCE.setMainVerifyFactor(factor);
					} catch (Exception e) {
						ToastUtils.Short(e.getMessage());
					}
				})
				.setCancelable(true)
				.create();
		dlg.show();
	}

	private void toModifyTrtcAppId() {
		final EditText editText = new EditText(this);
		editText.setGravity(Gravity.CENTER);
		editText.setTextSize(12);
		String appID;
		// Only a positive stored id is shown in the hint. A value of 0 or below counts as unset
		// and shows the placeholder text.
		if (AppPrefs.INSTANCE.getLiveTrtcAppId() > 0) {
            appID = "" + AppPrefs.INSTANCE.getLiveTrtcAppId();
        } else {
		    appID = "无";
        }
		editText.setHint(getString(R.string.live_trtc_app_id, appID));
		editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		editText.requestFocus();

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppcompatDialog);
		AlertDialog dlg = builder.setTitle(getString(R.string.live_trtc_app_id_change))
				.setView(editText)
				.setPositiveButton(getString(R.string.setting_confirm), (dialog, which) -> {
					try {
						String appId = editText.getText().toString();
						// Clearing the field stores 0, which the hint check above treats as unset.
						if (TextUtils.isEmpty(appId)) {
							AppPrefs.INSTANCE.setLiveTrtcAppId(0);
							ToastUtils.Short(R.string.live_trtc_app_id_change_tips);
						} else {
							// Non-integer text throws NumberFormatException. The catch below
							// reports it with the channel-failure prefix, and the activity stays
							// open.
							AppPrefs.INSTANCE.setLiveTrtcAppId(Integer.parseInt(appId));
							ToastUtils.Short(R.string.live_trtc_app_id_change_success);
						}

						dialog.dismiss();
						NetworkConfigActivity.this.finish();
					} catch (Throwable throwable) {
						throwable.printStackTrace();
						ToastUtils.Short(getString(R.string.live_channel_change_fail) + throwable.getLocalizedMessage());
					}
				})
				.setCancelable(false)
				.create();
		dlg.show();
	}

	private void toModifyVideoEncoderParam() {
		ARouterManager.getInstance().build("/live/video/encoder/param/config").navigation();
	}

	private void updateShowLiveInfo() {
		boolean showLiveInfo = AppPrefs.INSTANCE.getShowLiveInfo();
		// The label reflects the current stored flag, so it stays correct after doShowLiveInfo and
		// on every resume.
		mShowLiveInfo.setText(showLiveInfo ? R.string.show_live_info_no_tips : R.string.show_live_info_tips);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_network_config;
	}

	@Override
	public void initData() {
		refreshHost();
	}

	@Override
	public void initView() {
		setUp();
		setTitle(getString(R.string.network_config_title));

		ToggleButton tgNetwork = findViewById(R.id.network_config_atv_tg_network);
		// Each toggle is loaded from AppPrefs and writes its change back immediately. There is no
		// separate save step.
		tgNetwork.setChecked(AppPrefs.INSTANCE.getLocalNetworkConfigFirst());
		tgNetwork.setOnCheckedChangeListener((buttonView, isChecked) -> {
			Logger.e(TAG, "NetworkConfigActivity:::onCheckedChanged: isChecked = %b", isChecked);
			AppPrefs.INSTANCE.setLocalNetworkConfigFirst(isChecked);
		});

		ToggleButton datingToggleButton = findViewById(R.id.network_config_atv_tg_dating);
		datingToggleButton.setChecked(AppPrefs.INSTANCE.getDatingIsAudio());
		datingToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
			Logger.e(TAG, "datingToggleButton:::onCheckedChanged: isChecked = %b", isChecked);
			AppPrefs.INSTANCE.setDatingIsAudio(isChecked);
			ToastUtils.Short(R.string.live_channel_change_success);
		});

		// List index equals the test number (index 0 is production, 1 to 6 are tests), which lets
		// onItemSelected build the env name as "test" plus the position.
		List<String> dataList = new ArrayList<>();
		dataList.add("正式环境");
		for (int i = 1; i <= 6; i++) {
			dataList.add("测试环境" + i);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner, dataList);
		adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);

		Spinner spinner = findViewById(R.id.spinner);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int which, long id) {
				ClickAgent.onItemSelected(parent, view, which, id);
				// Skips the callback that the Spinner delivers for its initial or restored
				// selection, and any reselection of the active entry, so the domains are not
				// rewritten and the IM provider is not notified again.
				if (mSelect != which) {
					if (which == 0) {  //正式环境
						changeToNormal();
					} else {
						changeToTest("test" + which);
					}
					onEnvChange();
					mSelect = which;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		String env = UrlUtils.getEnv();
		// An env such as "test4" becomes position 4. mSelect is set to match, so the selection
		// callback the Spinner delivers later is ignored by the guard above. Any env not starting
		// with "test" leaves position 0.
		if (env.startsWith("test")) {
			spinner.setSelection(Integer.parseInt(env.replace("test", "")));
            mSelect = Integer.parseInt(env.replace("test", ""));
        }
		// These fields are assigned after the spinner setup. The spinner's selection callback
		// arrives later, so refreshHost finds them set when it runs.
		mLiveHostEt = findViewById(R.id.et_live_host);
		mApiHostEt = findViewById(R.id.et_api_host);
		mPayHostEt = findViewById(R.id.et_pay_host);

		View save = findViewById(R.id.btn_save);
		save.setOnClickListener(view -> doSave());

		mShowLiveInfo = findViewById(R.id.btn_show_live_info);
		mShowLiveInfo.setOnClickListener(view -> doShowLiveInfo());

		findViewById(R.id.btn_modify_video_encoder_param).setOnClickListener(view -> toModifyVideoEncoderParam());
		findViewById(R.id.btn_modify_channel).setOnClickListener(view -> toModifyChannel());

		findViewById(R.id.btn_modify_trtc_app_id).setOnClickListener(view -> toModifyTrtcAppId());
		findViewById(R.id.btn_modify_main_verify_factory).setOnClickListener(view -> toModifyMainVerifyFactor());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaving this screen deletes the current config and triggers an update, so the changes
		// made here take effect through ConfigManager.
		ConfigManager.instance().deleteConfigAndUpdate();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the live-info label each time the screen comes back, for example after
		// returning from the encoder parameter screen.
		updateShowLiveInfo();
	}
}
