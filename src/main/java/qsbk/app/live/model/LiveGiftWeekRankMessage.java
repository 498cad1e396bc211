package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * The gift week rank (p 57).
 */
public class LiveGiftWeekRankMessage extends LiveMessage {
}
