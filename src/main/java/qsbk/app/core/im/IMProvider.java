/*
 * Implementations are looked up through ARouter and expose only envChange.
 */
package qsbk.app.core.im;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Router service of the IM module; told when the server environment changes.
 */
public interface IMProvider extends IProvider {
    void envChange();
}
