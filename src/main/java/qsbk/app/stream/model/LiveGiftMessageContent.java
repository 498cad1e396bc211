/*
 * Gift payload: the gift and how many were sent; count is 0 when absent.
 */
package qsbk.app.stream.model;

public class LiveGiftMessageContent {
    public LiveGift gift;
    public int count;
}
