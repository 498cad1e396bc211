/*
 * Opens a chat with the contact whose id arrives in EXTRA_CONTACT_ID and registers three message
 * processors on the shared IMKit client while the screen lives. It also acts as their ChatView:
 * gift payloads go to the large animation layout, and level changes go to the user info provider
 * and the gift box. A gift picked in the gift box is wrapped into a sent chat message and fed to
 * the client's onMessageGet. onDestroy must remove the same processor instances that onCreate
 * added.
 */
package qsbk.app.message.chat;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

import app.common.AppRuntime;
import app.common.Logger;
import app.im.base.MessageProcessor;
import app.im.chat.ChatView;
import app.im.processor.FreeCardMessageProcessor;
import app.im.processor.GiftReceiveProcessor;
import app.im.processor.UserUpgradeProcessor;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import qsbk.app.core.model.GiftData;
import qsbk.app.im.model.IMBaseMessage;
import qsbk.app.live.widget.gift.IMGiftBox;
import qsbk.app.live.widget.gift.IMGiftLargeAnimLayout;
import qsbk.app.message.IMKit;
import qsbk.app.message.model.IMChatMessage;
import qsbk.app.message.model.IMContact;
import qsbk.app.message.model.IMGiftData;
import qsbk.app.remix.R;
import session.UserSession;

/**
 * One conversation's chat screen: while it is open, received messages of the contact play their
 * gifts and update the user's level; the gift button opens the gift box.
 */
public class ChatDetailActivity extends AppCompatActivity implements ChatView {

    private static final String TAG = "ChatDetailActivity";
    public static final String EXTRA_CONTACT_ID = "contact_id";

    private IMGiftLargeAnimLayout mGiftAnimLayout;
    private IMGiftBox mGiftBox;
    private List<MessageProcessor> mProcessors;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_detail_activity);
        mGiftAnimLayout = findViewById(R.id.gift_large_anim);
        mGiftBox = findViewById(R.id.gift_box);
        findViewById(R.id.chat_gift).setOnClickListener(v -> mGiftBox.show());
        // A missing extra gives contact id 0; the contact is captured by both the send listener
        // and the gift processor.
        IMContact contact = new IMContact(getIntent().getLongExtra(EXTRA_CONTACT_ID, 0));
        mGiftBox.setOnGiftSendListener((gift, count) -> sendGift(contact, gift));
        // Kept in a field so onDestroy removes exactly these instances; Arrays.asList gives a
        // fixed-size list.
        mProcessors = Arrays.asList(new GiftReceiveProcessor(this, contact), new FreeCardMessageProcessor(this),
                new UserUpgradeProcessor(this));
        for (MessageProcessor processor : mProcessors) {
            IMKit.client().addReceiveProcessor(processor);
        }
    }

    /**
     * The gift goes to the IM client as a sent message of this conversation, and plays here as a
     * received one does.
     */
    private void sendGift(IMContact contact, GiftData gift) {
        IMGiftData data = new IMGiftData();
        data.setGift(gift);
        IMChatMessage message = new IMChatMessage();
        message.setType(IMBaseMessage.TYPE_CHAT);
        // The message comes from the current user with STATE_SENT, so both
        // isFromMe(UserSession.getUserId()) and isSent are true for it.
        message.setFrom(UserSession.getUserId());
        message.setContactId(contact.getContactId());
        message.setState(IMChatMessage.STATE_SENT);
        message.setGift(data);
        IMKit.client().onMessageGet(message);
    }

    @Override
    protected void onDestroy() {
        // The IMKit client outlives this activity, so every processor built with this activity is
        // taken off it before the activity goes.
        for (MessageProcessor processor : mProcessors) {
            IMKit.client().removeReceiveProcessor(processor);
        }
        super.onDestroy();
    }

    @Override
    public void scheduleUISafe(Function0<Unit> block) {
        // Work from the processors is posted to the main thread, and the block is dropped if
        // AppRuntime.isActive reports the activity inactive when it runs.
        runOnUiThread(() -> {
            if (AppRuntime.isActive(this)) {
                block.invoke();
            }
        });
    }

    @Override
    public void handleFreeCardMessage(IMChatMessage message) {
        Logger.d(TAG, "free card message " + message);
    }

    @Override
    public void handleGiftMessage(IMGiftData data) {
        // A gift message without a GiftData plays nothing.
        if (data.getGift() != null) {
            mGiftAnimLayout.addGift(data.getGift().giftId);
        }
    }

    @Override
    public void updateUserLevel(int level) {
        AppRuntime.getInstance().getUserInfoProvider().setLevel(level);
        mGiftBox.onUpdateLevel(level);
    }
}
