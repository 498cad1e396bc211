package qsbk.app.stream.model;

public class LiveGiftMessageContent extends LiveMessageContent {
    public LiveGift gift;
}
