package entity;

/**
 * The red envelope part of the config.
 */
public class RedEnvelopesConfig {
    public boolean enable;
}
