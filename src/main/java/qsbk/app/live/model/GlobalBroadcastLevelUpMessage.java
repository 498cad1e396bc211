package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A level-up broadcast to every room (p 304).
 */
public class GlobalBroadcastLevelUpMessage extends LiveMessage {
}
