/*
 * Lets code query a live page's PK punishment state without knowing the page's class.
 */
package live;

/**
 * A live page that can be in a PK punishment: whether the punishment runs and whether the
 * anchor has escaped it.
 */
public interface PkPunishable {
    boolean pkInPunish();

    boolean getPkPunishResult();
}
