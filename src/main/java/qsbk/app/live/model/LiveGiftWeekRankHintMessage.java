package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A gift week rank hint (p 58).
 */
public class LiveGiftWeekRankHintMessage extends LiveMessage {
}
