/*
 * Refreshes the service domains at runtime. refreshDomain fetches a remote config whose entry is
 * an encrypted key and hands it to getDomainConfig. That method decrypts the key (URL-safe Base64,
 * then AES) into a config URL, or falls back to the URL cached in AppPrefs. It then requests that
 * URL, and updateDomain writes the returned domains into UrlUtils and the OkHttpDns whitelist.
 * Every step is an asynchronous request, and failures are only reported as stat events.
 */
package app.remix;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.utils.UrlSafeBase64;

import app.common.AesCipher;
import app.common.AppInfo;
import app.common.AppPrefs;
import app.common.AppRuntime;
import app.common.ConfigManager;
import app.common.Logger;
import app.stats.StatFacade;

import http.HttpRequest;
import net.UrlSigner;
import net.UrlUtils;

import org.json.JSONObject;

import qsbk.app.core.net.okhttp.OkHttpDns;

import java.util.Set;

public class DomainManager {
    private static final String AES_KEY = "AES_KEY_PLACEHOLDER";
    private static final String IV = "IV_PLACEHOLDER";

    /**
     * Not final: setDefaultUrl replaces it, and getDomainConfig passes it to getDomainConfigCustom
     * on each run when it reads the cached config URL.
     */
    private static String DEFAULT_URL = "https://api.sample-live.example/v1/domain/conf";

    private static final String TAG = "iknow";

    private static String addProtocolIfNeed(String domain) {
        if (!UrlUtils.isValidUrl(domain) && !domain.startsWith("wss://")) {
            return "https://" + domain;
        }
        return domain;
    }

    private static void getDomainConfig(String key) {
        String cacheUrl = AppPrefs.INSTANCE.getDomainConfigCustom(DEFAULT_URL);
        Logger.e(TAG, "decode cache url " + cacheUrl);
        String url = null;
        try {
            StatFacade.onEvent("domain_online_key", key);
            Log.e(TAG, "decode key " + key);
            // An empty key skips decryption, and a decode or decrypt failure leaves url null, so
            // both cases fall back to the cached URL below.
            if (!TextUtils.isEmpty(key)) {
                byte[] decodeKey = UrlSafeBase64.decode(key);
                byte[] decrypt = AesCipher.decrypt(AES_KEY.getBytes(), decodeKey, IV);
                url = new String(decrypt);
                Logger.e(TAG, "decode key result " + url);
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "decode error " + throwable);
            StatFacade.onEvent("domain_online_key_parse_error", key, throwable.getMessage());
        }
        if (TextUtils.isEmpty(url)) {
            url = cacheUrl;
        }
        if (!TextUtils.isEmpty(url)) {
            if (UrlUtils.isInTestEnvironment()) {
                // Every occurrence of //api. is rewritten to //test1.
                url = url.replace("//api.", "//test1.");
                Logger.e(TAG, "getDomainConfig: in test env, update second domain: url = %s", url);
            }
            final String finalUrl = url;
            // The request is signed by UrlSigner with a salt chosen from the URL's subdomain and
            // carries a tag stamped with the current time.
            HttpRequest.get(
                            UrlSigner.convertParams(
                                    url, null, 0, UrlSigner.getSaltBySubdomain(url)))
                    .tag("domain_conf_" + System.currentTimeMillis())
                    .silent()
                    .onSuccess(
                            result -> {
                                updateDomain(result.optJSONObject("domain"));
                                // Only a URL that differs from the cached one is saved and
                                // followed by a forced config refresh.
                                if (!TextUtils.equals(finalUrl, cacheUrl)) {
                                    AppPrefs.INSTANCE.setDomainConfig(finalUrl);
                                    ConfigManager.instance().updateConfigInfo(true);
                                }
                            })
                    .onFailed(
                            (code, msg) -> {
                                StatFacade.onEvent("domain_conf_failed", code, msg);
                            })
                    .request();
        }
    }

    private static void getOnlineKeyFromOss(Context context) {
        HttpRequest.get("https://config.sample-live.example/remix.conf")
                .tag("online_key_" + System.currentTimeMillis())
                .silent()
                .onSuccess(
                        result -> {
                            // An entry keyed by the app's channel prefix takes priority over the
                            // generic key entry. If both are empty, getDomainConfig still runs and
                            // uses the cached URL.
                            String embeddedDomain =
                                    result.optString(
                                            AppInfo.getAppChannelPrefix(context));
                            if (TextUtils.isEmpty(embeddedDomain)) {
                                embeddedDomain = result.optString("key");
                            }
                            getDomainConfig(embeddedDomain);
                        })
                .onFailed(
                        (code, msg) -> {
                            StatFacade.onEvent("domain_online_key_failed", code, msg);
                        })
                .request();
    }

    public static void refreshDomain(Context context) {
        if (AppPrefs.INSTANCE.getLocalNetworkConfigFirst() && UrlUtils.isInTestEnvironment()) {
            Logger.e(TAG, "refreshDomain: local network config first, return");
            return;
        }
        // Calls that isFastCall reports within its 60,000 ms window for this key are dropped.
        if (AppRuntime.isFastCall("DU_refreshDomain", 60 * 1000)) {
            return;
        }
        getOnlineKeyFromOss(context);
    }

    public static void setDefaultUrl(String url) {
        DEFAULT_URL = url;
    }

    private static void updateDomain(JSONObject domain) {
        if (domain != null) {
            try {
                Logger.d(TAG, domain.toString(4));
            } catch (Exception ignored) {
            }

            // Each of api, live, pay and static is set only when present and non-empty, so a
            // partial response keeps the current values of the missing ones.
            String api = domain.optString("api");
            if (!TextUtils.isEmpty(api)) {
                UrlUtils.setApiDomain(addProtocolIfNeed(api));
            }

            String live = domain.optString("live");
            if (!TextUtils.isEmpty(live)) {
                UrlUtils.setLiveDomain(addProtocolIfNeed(live));
            }

            String pay = domain.optString("pay");
            if (!TextUtils.isEmpty(pay)) {
                UrlUtils.setPayDomain(addProtocolIfNeed(pay));
            }

            String sta = domain.optString("static");
            if (!TextUtils.isEmpty(sta)) {
                UrlUtils.setStaticDomain(addProtocolIfNeed(sta));
            }

            OkHttpDns.addDomainWhite(UrlUtils.getApiDomain());
            OkHttpDns.addDomainWhite(UrlUtils.getLiveDomain());
            OkHttpDns.addDomainWhite(UrlUtils.getPayDomain());
            OkHttpDns.addDomainWhite(UrlUtils.getStaticDomain());

            Set<String> extensionDomains = UrlUtils.getExtensionDomain().keySet();
            for (String key : extensionDomains) {
                // The part after the first underscore names the field in the response, so a key
                // cdn_img reads domain.img. A key with no underscore, or one starting with an
                // underscore, is looked up whole.
                int index = key.indexOf("_");
                String domainKey = key;
                if (index > 0) {
                    domainKey = key.substring(index + 1);
                }
                String extensionDomain = domain.optString(domainKey);
                if (!TextUtils.isEmpty(extensionDomain)) {
                    UrlUtils.setExtensionDomainCache(key, extensionDomain);
                    OkHttpDns.addDomainWhite(extensionDomain);
                }
            }
        }
    }
}
