/*
 * Holds the red envelope feature switch as a single public flag, which is false unless it is set.
 */
package entity;

/**
 * 红包功能配置。
 */
public class RedEnvelopesConfig {

    public boolean enable;
}
