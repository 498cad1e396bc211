package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A beauty setting notice (p 16).
 */
public class LiveBeautyMessage extends LiveMessage {
}
