package qsbk.app.core.net.okhttp;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 允许走自定义解析的域名白名单。
 */
public class OkHttpDns {

    private static final Set<String> sWhiteHosts = Collections.synchronizedSet(new HashSet<>());

    /**
     * domain 可带协议，只记录主机名。
     */
    public static void addDomainWhite(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        String host = domain.contains("://") ? Uri.parse(domain).getHost() : domain;
        if (!TextUtils.isEmpty(host)) {
            sWhiteHosts.add(host);
        }
    }

    public static boolean isInWhiteList(String host) {
        return sWhiteHosts.contains(host);
    }
}
