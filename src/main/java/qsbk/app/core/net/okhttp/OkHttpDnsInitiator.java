package qsbk.app.core.net.okhttp;

import android.app.Application;

import net.UrlUtils;

/**
 * 启动时把当前业务域名加入解析白名单。
 */
public class OkHttpDnsInitiator {

    public static void init(Application application) {
        OkHttpDns.addDomainWhite(UrlUtils.getApiDomain());
        OkHttpDns.addDomainWhite(UrlUtils.getLiveDomain());
        OkHttpDns.addDomainWhite(UrlUtils.getPayDomain());
        OkHttpDns.addDomainWhite(UrlUtils.getStaticDomain());
    }
}
