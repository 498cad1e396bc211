package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * Noble privilege data (p 142).
 */
public class LiveNoblePrivilegeDataMessage extends LiveMessage {
}
