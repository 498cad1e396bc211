package liveutil;

/**
 * 直播间消息的接收方。
 */
public interface LiveMessageListener {
}
