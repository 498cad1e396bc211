/*
 * Supplies the images and texts that a VAP animation draws into its named placeholders. On each
 * fetchImage or fetchText call it asks the subclass for a FetchItem holding the current user and
 * anchor data. It then matches the resource tag in bracketed or bare form and answers through the
 * result callback: avatars load asynchronously from the app image provider, while texts are built
 * directly. Unknown tags, missing data and load failures answer null. releaseResource recycles the
 * bitmaps the player hands back, and FetchItem is a plain holder built from a User pair or from a
 * LiveMessage plus an anchor.
 */
package qsbk.app.live.widget.vap;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.mix.Resource;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.stream.model.LiveMessage;

import app.common.AppRuntime;
import app.common.Logger;

import image.ImageProvider;

/**
 * 重写IFetchResource，在fetchImage与fetchText方法提供图片或文案
 */
public abstract class VapFetchResource implements IFetchResource {
    private final String TAG = "VapFetchResource";

    /**
     * This is called afresh on every fetch, so the result reflects whatever the subclass holds at
     * that moment; a null return makes every tag answer null.
     */
    @Nullable
    public abstract FetchItem getFetchItem();

    @Override
    public void fetchImage(Resource resource, Function1<? super Bitmap, Unit> result) {
        String tag = resource.getTag();
        Logger.d(TAG, "fetchImage " + tag);
        // 业务逻辑获取信息
        FetchItem fetchItem = getFetchItem();

        String imageUrl = null;
        // Each tag is accepted with or without square brackets, and only the user and anchor
        // avatars are image tags.
        if (TextUtils.equals(tag, "[imgUser]") || TextUtils.equals(tag, "imgUser")) {
            imageUrl = fetchItem != null ? fetchItem.getUserAvatar() : null;
        } else if (TextUtils.equals(tag, "[imgAnchor]") || TextUtils.equals(tag, "imgAnchor")) {
            imageUrl = fetchItem != null ? fetchItem.getAnchorAvatar() : null;
        }
        // A null item, an unmatched tag or an empty avatar URL all answer null at once, without
        // starting a load.
        if (!TextUtils.isEmpty(imageUrl)) {
            // The bitmap arrives later through the provider callback; each of its two methods
            // invokes result once, with the bitmap or with null on failure.
            AppRuntime.getInstance().getImageProvider().getCacheBitmap(AppRuntime.getInstance().getAppContext(), imageUrl, new ImageProvider.ImageLoadCallback() {
                @Override
                public void call(@Nullable Bitmap bitmap) {
                    result.invoke(bitmap);
                    Logger.d(TAG, "fetchImage success " + tag + " -> bitmap " + (bitmap != null));
                }

                @Override
                public void fail() {
                    result.invoke(null);
                    Logger.d(TAG, "fetchImage fail " + tag);
                }
            });
        } else {
            result.invoke(null);
            Logger.d(TAG, "fetchImage error: not match " + tag);
        }
    }

    @Override
    public void fetchText(Resource resource, Function1<? super String, Unit> result) {
        String tag = resource.getTag();
        Logger.d(TAG, "fetchText " + tag);
        FetchItem fetchItem = getFetchItem();
        if (fetchItem != null) {
            // Exact tags are tested first, then prefixes. textUserLevelContent must be checked
            // before textUserLevel because it also starts with that prefix; reversing the two
            // would drop the content.
            if (TextUtils.equals(tag, "[textUser]") || TextUtils.equals(tag, "textUser")) {
                result.invoke(fetchItem.getUserName());
            } else if (TextUtils.equals(tag, "[textAnchor]") || TextUtils.equals(tag, "textAnchor")) {
                result.invoke(fetchItem.getAnchorName());
            } else if (TextUtils.equals(tag, "[content]") || TextUtils.equals(tag, "content")) {
                result.invoke(fetchItem.getContent());
            } else if (TextUtils.equals(tag, "[textFamily]") || TextUtils.equals(tag, "textFamily")) {
                result.invoke(fetchItem.getMessageBadge());
            } else if (TextUtils.equals(tag, "[levelUser]") || TextUtils.equals(tag, "levelUser")) {
                // Levels are prefixed with LV., so a level of 12 renders as LV.12. Prefix tags
                // join their parts with single spaces: textUserLevelContent with level 5, name A
                // and content hi gives LV.5 A hi.
                result.invoke("LV." + fetchItem.getUserLevel());
            } else if (tag.startsWith("textUserContent")) {
                // 用户名 + 内容
                result.invoke(fetchItem.getUserName() + " " + fetchItem.getContent());
            } else if (tag.startsWith("textUserLevelContent")) {
                // level + 用户名 + 内容
                result.invoke("LV." + fetchItem.getUserLevel() + " " + fetchItem.getUserName() + " " + fetchItem.getContent());
            } else if (tag.startsWith("textUserLevel")) {
                // level + 用户名
                result.invoke("LV." + fetchItem.getUserLevel() + " " + fetchItem.getUserName());
            } else {
                // A tag with no match answers null, as does a null FetchItem below.
                result.invoke(null);
            }
        } else {
            result.invoke(null);
        }
    }

    @Override
    public void releaseResource(List<Resource> list) {
        Logger.d(TAG, "releaseResource " + list);
        // Recycles every non-null bitmap the player returns; once recycled, a bitmap can no longer
        // be drawn.
        for (Resource resource : list) {
            Bitmap bitmap = resource.getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Mutable holder of the values the tags read; unset strings stay null and the level stays 0.
     */
    public static class FetchItem {
        public String userName;
        public String userAvatar;
        public String content;
        public int userLevel;
        public String textFamily;
        public String anchorName;
        public String anchorAvatar;

        public FetchItem() {
        }

        public String getUserName() {
            return userName;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public String getContent() {
            return content;
        }

        public int getUserLevel() {
            return userLevel;
        }

        /**
         * Serves the textFamily tag from the badge stored in textFamily.
         */
        public String getMessageBadge() {
            return textFamily;
        }

        public String getAnchorName() {
            return anchorName;
        }

        public String getAnchorAvatar() {
            return anchorAvatar;
        }

        /**
         * This constructor leaves the anchor name and avatar null.
         */
        public FetchItem(String userName, String userAvatar, String content, int userLevel, String textFamily) {
            this.userName = userName;
            this.userAvatar = userAvatar;
            this.content = content;
            this.userLevel = userLevel;
            this.textFamily = textFamily;
        }

        /**
         * user 提供用户信息，anchor 提供主播信息
         */
        public static FetchItem convert(User user, User anchor, String content) {
            // Content is set even when user is null, and the user's badge fills textFamily.
            FetchItem fetchItem = new FetchItem();
            if (user != null) {
                fetchItem.userName = user.getName();
                fetchItem.userAvatar = user.getAvatar();
                fetchItem.userLevel = user.level;
                fetchItem.textFamily = user.badge;
            }
            if (anchor != null) {
                fetchItem.anchorName = anchor.getName();
                fetchItem.anchorAvatar = anchor.getAvatar();
            }
            fetchItem.content = content;
            return fetchItem;
        }

        /**
         * 从消息构建，主播信息取自 anchor
         *
         * @param message 用户消息
         * @param anchor  指定一个anchor
         */
        public static FetchItem convert(LiveMessage message, User anchor) {
            // A null message leaves the user fields and content empty; anchor only supplies the
            // anchor name and avatar.
            FetchItem fetchItem = new FetchItem();
            if (message != null) {
                fetchItem.userName = message.getUserName();
                fetchItem.userAvatar = message.getUserAvatar();
                fetchItem.content = message.getContent();
                fetchItem.userLevel = message.getUserLevel();
                fetchItem.textFamily = message.getMessageBadge();
            }
            if (anchor != null) {
                fetchItem.anchorName = anchor.getName();
                fetchItem.anchorAvatar = anchor.getAvatar();
            }
            return fetchItem;
        }
    }
}
